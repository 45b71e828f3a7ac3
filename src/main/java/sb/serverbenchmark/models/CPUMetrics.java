/*
 * Immutable processor snapshot built through its Lombok builder; unset fields stay 0 or null, as
 * in the tests that set only load and cores.
 */
package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Processor readings: model, cores, load, load averages and frequencies.
 */
@Getter
@Builder
@AllArgsConstructor
public class CPUMetrics {
    private final String processorName;
    private final int physicalCores;
    private final int logicalCores;
    /**
     * A percentage from 0 to 100, as the tests use it.
     */
    private final double currentLoad;
    private final double loadAverage1Min;
    private final double loadAverage5Min;
    private final double loadAverage15Min;
    private final long currentFrequency;
    private final long maxFrequency;
    private final long contextSwitches;
    private final long interrupts;
}
