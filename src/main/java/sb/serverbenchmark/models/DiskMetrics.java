/*
 * Immutable per-disk snapshot built through a Lombok builder; unset fields stay 0 or null.
 */
package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Readings of one disk store: its cumulative I/O counters and queue length.
 */
@Getter
@Builder
@AllArgsConstructor
public class DiskMetrics {
    private final String name;
    private final String model;
    private final String serial;
    private final long size;
    private final long readBytes;
    private final long writeBytes;
    private final long readOperations;
    private final long writeOperations;
    private final long transferTime;
    /**
     * PerformanceAnalyzerTest expects a queue length of 2 with 5000 reads and 10000 writes to
     * score 86, and an all-zero disk to score 100.
     */
    private final long queueLength;
    private final double averageReadSpeed;
    private final double averageWriteSpeed;
}
