/*
 * Immutable system memory snapshot built through a Lombok builder; usagePercentage is kept next to
 * the byte counts, so a caller may set it alone, as the tests do.
 */
package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * System memory readings in bytes, with swap and virtual memory.
 */
@Getter
@Builder
@AllArgsConstructor
public class MemoryMetrics {
    private final long totalMemory;
    private final long availableMemory;
    private final long usedMemory;
    private final double usagePercentage;
    private final long virtualMemoryTotal;
    private final long virtualMemoryUsed;
    private final long swapTotal;
    private final long swapUsed;
    private final long pageSize;
}
