package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The grade given to an overall score.
 */
@Getter
@AllArgsConstructor
public enum PerformanceGrade {
    EXCEPTIONAL("Exceptional"),
    EXCELLENT("Excellent"),
    GOOD("Good"),
    FAIR("Fair"),
    POOR("Poor"),
    CRITICAL("Critical");

    private final String displayName;
}
