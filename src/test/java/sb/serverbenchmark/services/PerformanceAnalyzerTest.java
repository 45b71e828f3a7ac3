/*
 * Checks PerformanceAnalyzer's scoring on hand-built SystemMetrics, with each analyzer made from a
 * config.yml holding the five weights, written to a temporary data folder. Most tests give TPS all
 * the weight, so the overall score and grade follow the TPS score alone and each rule can be
 * probed separately. Expected values are worked out in the assertions, so a change to a threshold,
 * band or weight rule shows up as a wrong number.
 */
package sb.serverbenchmark.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceIssue;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;

/**
 * The analysis rules, through PerformanceAnalyzer.analyze on built metrics.
 */
class PerformanceAnalyzerTest {

    /**
     * Bytes in a gibibyte; the metrics helper reports 8 of them as available.
     */
    private static final long GB = 1L << 30;

    @TempDir
    Path dataFolder;

    @Test
    void overallScoreIsTheSumOfTheSubScoresWithTheConfiguredWeights() throws IOException {
        // Weights of 0.5, 0.3 and 0.2 with disk and JVM at 0, so only three sub-scores may count.
        PerformanceProfile profile = analyzer("0.5", "0.3", "0.2", "0", "0")
                .analyze(metrics(17, 40, 50, 0, 50, 4, List.of()));

        assertEquals(profile.getTpsScore() * 0.5 + profile.getCpuScore() * 0.3 + profile.getMemoryScore() * 0.2,
                profile.getOverallScore(), 1e-9);
    }

    @ParameterizedTest
    @CsvSource({"20, 100, EXCEPTIONAL", "19.5, 95, EXCEPTIONAL", "18.5, 85, EXCELLENT", "18.49, 84.9, GOOD",
            "17.5, 75, GOOD", "16, 60, FAIR", "15, 50, POOR", "14, 40, POOR", "10, 28.6, CRITICAL"})
    void tpsBandsAndGradeBoundaries(double tps, double score, String grade) throws IOException {
        PerformanceProfile profile = tpsOnlyAnalyzer().analyze(metrics(tps, 0, 0, 0, 0, 4, List.of()));

        assertEquals(score, profile.getTpsScore(), 1e-9);
        assertEquals(grade, profile.getGrade().name());
    }

    @Test
    void subScoresFollowTheirRules() throws IOException {
        SystemMetrics metrics = SystemMetrics.builder()
                .serverMetrics(ServerMetrics.builder().tps(20).build())
                .cpuMetrics(CPUMetrics.builder().currentLoad(40).loadAverage1Min(6).logicalCores(4)
                        .currentFrequency(2000).maxFrequency(4000).build())
                .memoryMetrics(MemoryMetrics.builder().usagePercentage(40).swapTotal(400).swapUsed(100).build())
                .jvmMetrics(JVMMetrics.builder().maxMemory(1024).usedMemory(512).gcTime(6000)
                        .heapMemoryMax(1000).heapMemoryUsed(950).threadCount(1500).build())
                .diskMetrics(List.of(disk(2, 5000, 10000), disk(0, 0, 0)))
                .build();

        PerformanceProfile profile = analyzer("0.35", "0.25", "0.20", "0.10", "0.10").analyze(metrics);

        // A load of 40 expects 60, and the other parts 75 and 50, weighted 0.5, 0.3 and 0.2: 30 +
        // 22.5 + 10 = 62.5.
        assertEquals(60 * 0.5 + 75 * 0.3 + 50 * 0.2, profile.getCpuScore(), 1e-9);
        // A usage of 40 expects 60; with the two 50s weighted 0.35 and 0.15, the memory score is
        // 30 + 17.5 + 7.5 = 55.
        assertEquals(60 * 0.5 + 50 * 0.35 + 50 * 0.15, profile.getMemoryScore(), 1e-9);
        // The JVM parts work out to 36 + 20 + 10 = 66.
        assertEquals(90 * 0.4 + 50 * 0.4 + 50 * 0.2, profile.getJvmScore(), 1e-9);
        // Disk scores are averaged over the disks: the busy one expects 80 and 95 weighted 0.6 and
        // 0.4, which is 86, and the idle one 100, so (86 + 100) / 2 = 93.
        assertEquals((80 * 0.6 + 95 * 0.4 + 100) / 2, profile.getDiskScore(), 1e-9);
        // No disks at all expects a full 100.
        assertEquals(100, tpsOnlyAnalyzer().analyze(metrics(20, 0, 0, 0, 0, 4, List.of())).getDiskScore());
    }

    @Test
    void playerCapacityIsFlooredCappedAndCutAtLowTps() throws IOException {
        PerformanceAnalyzer analyzer = tpsOnlyAnalyzer();

        assertCapacity(36, 84, 144, analyzer.analyze(metrics(20, 0, 0, 0, 0, 4, List.of())));
        // On the same 4 cores, dropping from 20 to 17.5 TPS lowers the optimum from 84 to 52.
        assertCapacity(22, 52, 91, analyzer.analyze(metrics(17.5, 0, 0, 0, 0, 4, List.of())));
        // 200 cores would go past the cap, so the maximum is held at 300.
        assertEquals(300, analyzer.analyze(metrics(20, 0, 0, 0, 0, 200, List.of()))
                .getPlayerRecommendation().getMaxPlayers());
        // Zero TPS, full load and a single core still expect the floor of 4, 8 and 16.
        assertCapacity(4, 8, 16, analyzer.analyze(SystemMetrics.builder()
                .serverMetrics(ServerMetrics.builder().tps(0).build())
                .cpuMetrics(CPUMetrics.builder().currentLoad(100).logicalCores(1).build())
                .memoryMetrics(MemoryMetrics.builder().build())
                .jvmMetrics(JVMMetrics.builder().build())
                .diskMetrics(List.of())
                .build()));
    }

    @Test
    void issuesAndSuggestionsStartPastTheirThresholds() throws IOException {
        PerformanceAnalyzer analyzer = tpsOnlyAnalyzer();

        // 19 TPS, 70% CPU, 85% memory, a GC time of 5000 and 80% heap raise no issue and no
        // suggestion.
        PerformanceProfile healthy = analyzer.analyze(metrics(19, 70, 85, 5000, 80, 4, List.of()));
        assertEquals(List.of(), titles(healthy));
        assertEquals(List.of(), healthy.getOptimizationSuggestions());

        // 18 TPS and 75% CPU raise no issue yet already bring six suggestions, so suggestions
        // start before issues do.
        PerformanceProfile busy = analyzer.analyze(metrics(18, 75, 50, 0, 50, 4, List.of()));
        assertEquals(List.of(), titles(busy));
        assertEquals(6, busy.getOptimizationSuggestions().size());

        // One step past each limit gives four issues in this order; the 81% heap adds no issue
        // title of its own.
        PerformanceProfile strained = analyzer.analyze(metrics(17.9, 81, 86, 5001, 81, 4, List.of()));
        assertEquals(List.of("Low TPS detected", "High CPU usage", "High memory usage", "Excessive garbage collection"),
                titles(strained));
        assertEquals("HIGH", strained.getIssues().get(0).getSeverity().name());
        assertEquals("MEDIUM", strained.getIssues().get(2).getSeverity().name());
        // Index 6 means six suggestions come before the heap one.
        assertEquals("Increase allocated heap memory with -Xmx flag", strained.getOptimizationSuggestions().get(6));
    }

    private PerformanceAnalyzer tpsOnlyAnalyzer() throws IOException {
        return analyzer("1.0", "0", "0", "0", "0");
    }

    private PerformanceAnalyzer analyzer(String tps, String cpu, String memory, String disk, String jvm)
            throws IOException {
        // Writes only the performance section and replaces the file on each call.
        Files.writeString(dataFolder.resolve("config.yml"), "performance:\n  tps-weight: " + tps
                + "\n  cpu-weight: " + cpu + "\n  memory-weight: " + memory
                + "\n  disk-weight: " + disk + "\n  jvm-weight: " + jvm + "\n");
        // A bare anonymous subclass, pointed by init at the folder that holds the file just
        // written.
        JavaPlugin plugin = new JavaPlugin() { };
        plugin.init(dataFolder.toFile(), Map.of());
        return new PerformanceAnalyzer(new ConfigurationService(plugin));
    }

    /** Metrics with 8 GB available, heap use in percent of a 1000-byte heap and no other load. */
    private static SystemMetrics metrics(double tps, double cpuLoad, double memoryUsage, long gcTime,
                                         long heapPercent, int cores, List<DiskMetrics> disks) {
        return SystemMetrics.builder()
                .serverMetrics(ServerMetrics.builder().tps(tps).build())
                .cpuMetrics(CPUMetrics.builder().currentLoad(cpuLoad).logicalCores(cores).build())
                .memoryMetrics(MemoryMetrics.builder().usagePercentage(memoryUsage).availableMemory(8 * GB).build())
                .jvmMetrics(JVMMetrics.builder().gcTime(gcTime).heapMemoryUsed(heapPercent * 10).heapMemoryMax(1000).build())
                .diskMetrics(disks)
                .build();
    }

    /**
     * Only the queue length and the operation counts are set; the rest of the disk stays 0 or
     * null.
     */
    private static DiskMetrics disk(long queueLength, long reads, long writes) {
        return DiskMetrics.builder().queueLength(queueLength).readOperations(reads).writeOperations(writes).build();
    }

    private static List<String> titles(PerformanceProfile profile) {
        return profile.getIssues().stream().map(PerformanceIssue::getTitle).toList();
    }

    private static void assertCapacity(int min, int optimal, int max, PerformanceProfile profile) {
        PlayerRecommendation recommendation = profile.getPlayerRecommendation();
        assertEquals(List.of(min, optimal, max), List.of(recommendation.getMinPlayers(),
                recommendation.getOptimalPlayers(), recommendation.getMaxPlayers()));
    }
}
