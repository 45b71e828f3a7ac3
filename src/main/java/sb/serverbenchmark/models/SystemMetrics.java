/*
 * Groups one run's five kinds of readings; diskMetrics holds one entry per disk and may be empty,
 * which PerformanceAnalyzerTest expects to score 100.
 */
package sb.serverbenchmark.models;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * All readings of one benchmark run.
 */
@Getter
@Builder
@AllArgsConstructor
public class SystemMetrics {
    private final ServerMetrics serverMetrics;
    private final CPUMetrics cpuMetrics;
    private final MemoryMetrics memoryMetrics;
    private final List<DiskMetrics> diskMetrics;
    private final JVMMetrics jvmMetrics;
}
