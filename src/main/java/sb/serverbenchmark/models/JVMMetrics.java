/*
 * Immutable JVM snapshot built through its Lombok builder, with unset fields left at 0.
 */
package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Readings of the server's JVM: memory, threads and garbage collection.
 */
@Getter
@Builder
@AllArgsConstructor
public class JVMMetrics {
    /**
     * maxMemory and usedMemory feed the report's JVM Heap row; the analysis tests set heap
     * pressure through heapMemoryUsed over heapMemoryMax instead.
     */
    private final long maxMemory;
    private final long totalMemory;
    private final long freeMemory;
    private final long usedMemory;
    private final long heapMemoryUsed;
    private final long heapMemoryMax;
    private final long nonHeapMemoryUsed;
    private final int threadCount;
    private final int peakThreadCount;
    private final long totalStartedThreads;
    private final long gcCount;
    private final long gcTime;
    private final int availableProcessors;
}
