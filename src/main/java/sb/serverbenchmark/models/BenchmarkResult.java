package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One finished benchmark: its readings, their analysis and how long it took in milliseconds.
 */
@Getter
@AllArgsConstructor
public class BenchmarkResult {
    private final SystemMetrics metrics;
    private final PerformanceProfile profile;
    private final long duration;
}
