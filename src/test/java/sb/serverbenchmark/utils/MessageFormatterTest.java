/*
 * Renders a non-detailed report into an anonymous Player that records each line, then checks the
 * usage bars on the load, RAM and heap rows. The report helper sets only what those rows read,
 * plus a grade and a player range, and row picks one line out by its label.
 */
package sb.serverbenchmark.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceGrade;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;

/**
 * The report's rendering, through MessageFormatter.displayBenchmarkResult on built results.
 */
class MessageFormatterTest {

    /**
     * Bytes in a mebibyte; heap use is set in MB out of 100 MB, so it doubles as a percentage.
     */
    private static final long MB = 1L << 20;

    @Test
    void usageBarsTurnRedAsTheyFill() {
        String busy = report(95, 95, 95);
        String idle = report(10, 10, 10);

        for (String row : List.of("Current Load", "System RAM", "JVM Heap")) {
            // At 95% all ten cells are filled with one colour code; at 10% the row expects one
            // filled cell followed by an empty one, each with its own code.
            assertTrue(row(busy, row).contains("§c▮".repeat(10)), row(busy, row));
            assertTrue(row(idle, row).contains("§a▮§8▯"), row(idle, row));
        }
    }

    /** The report for the given processor load and system and heap usage, in percent. */
    private static String report(double load, double memoryUsage, long heapUsage) {
        SystemMetrics metrics = SystemMetrics.builder()
                .serverMetrics(ServerMetrics.builder().tps(20).build())
                .cpuMetrics(CPUMetrics.builder().processorName("CPU").currentLoad(load).build())
                .memoryMetrics(MemoryMetrics.builder().usagePercentage(memoryUsage).build())
                .jvmMetrics(JVMMetrics.builder().maxMemory(100 * MB).usedMemory(heapUsage * MB).build())
                .diskMetrics(List.of())
                .build();
        PerformanceProfile profile = PerformanceProfile.builder().grade(PerformanceGrade.GOOD)
                .playerRecommendation(new PlayerRecommendation(1, 2, 3)).build();
        List<String> lines = new ArrayList<>();
        // Overrides sendMessage to record lines and getUniqueId to return a fresh UUID on every
        // call.
        Player player = new Player() {
            @Override
            public void sendMessage(String message) {
                lines.add(message);
            }

            @Override
            public UUID getUniqueId() {
                return UUID.randomUUID();
            }
        };

        // With a null configuration, the test also fails if rendering a non-detailed report reads
        // any setting.
        new MessageFormatter(null).displayBenchmarkResult(player, new BenchmarkResult(metrics, profile, 0), false);
        return String.join("\n", lines);
    }

    private static String row(String report, String label) {
        // Takes the first line that contains the label; a missing row throws
        // NoSuchElementException.
        return report.lines().filter(line -> line.contains(label)).findFirst().orElseThrow();
    }
}
