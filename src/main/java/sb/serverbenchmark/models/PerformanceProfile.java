/*
 * Immutable outcome of the analysis, built through Lombok; PerformanceAnalyzerTest expects
 * overallScore to be the sum of the five sub-scores, each multiplied by its configured weight.
 */
package sb.serverbenchmark.models;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * The analysis of one run: sub-scores, overall score, grade, capacity, issues and suggestions.
 */
@Getter
@Builder
@AllArgsConstructor
public class PerformanceProfile {
    private final double overallScore;
    private final double tpsScore;
    private final double cpuScore;
    private final double memoryScore;
    private final double diskScore;
    private final double jvmScore;
    /**
     * Follows overallScore: 85 is EXCELLENT and 84.9 is GOOD.
     */
    private final PerformanceGrade grade;
    private final PlayerRecommendation playerRecommendation;
    private final List<PerformanceIssue> issues;
    private final List<String> optimizationSuggestions;
}
