package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A problem the analysis found, with its severity.
 */
@Getter
@AllArgsConstructor
public class PerformanceIssue {
    private final IssueSeverity severity;
    private final String title;
    private final String description;
}
