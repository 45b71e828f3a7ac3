/*
 * Turns benchmark results and plain messages into Minecraft chat lines and sends them to a player
 * one line at a time, using § colour and format codes. displayBenchmarkResult is the main path. It
 * sends a header, then the overall score, server status, system resources and player capacity
 * sections, each split off by a blank line, a thin divider and another blank line. An optional
 * detailed part follows, then the processing time and a footer. The private helpers build strings
 * of coloured cells or pick a colour code from a value. centerText pads each heading by its
 * visible length, and both DecimalFormat fields are shared by every call on the instance.
 */
package sb.serverbenchmark.utils;

import java.text.DecimalFormat;
import java.util.List;

import org.bukkit.entity.Player;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.IssueSeverity;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceGrade;
import sb.serverbenchmark.models.PerformanceIssue;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;
import sb.serverbenchmark.services.ConfigurationService;

public class MessageFormatter {

    private final ConfigurationService config;
    /**
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros: 1.234 prints as "1.23"
     * and 19.50 as "19.5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * One-decimal pattern for percentages, so 87.0 prints as "87" and 42.36 as "42.4".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#.#");

    private static final String DIVIDER = "§8§l§m⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯";
    private static final String THIN_DIVIDER = "§8§m⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯";
    private static final String GRADIENT_BAR = "§8[§7▌§f▌§7▌§8]";

    public MessageFormatter(ConfigurationService config) {
        this.config = config;
    }

    /**
     * Two leading blank lines push the report away from earlier chat, and the title is uppercased
     * before it is centred.
     */
    public void sendHeader(Player player, String title) {
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage(DIVIDER);
        player.sendMessage("");
        player.sendMessage(centerText("§f§l" + title.toUpperCase()));
        player.sendMessage(centerText("§7§oServer Performance Analysis"));
        player.sendMessage("");
        player.sendMessage(DIVIDER);
    }

    public void sendFooter(Player player) {
        player.sendMessage(DIVIDER);
        player.sendMessage("");
    }

    /**
     * The detailed breakdown is always shown when detailed is true, but the issues and
     * optimization sections are added only when their lists are non-empty, so no empty heading is
     * sent.
     */
    public void displayBenchmarkResult(Player player, BenchmarkResult result, boolean detailed) {
        SystemMetrics metrics = result.getMetrics();
        PerformanceProfile profile = result.getProfile();

        sendHeader(player, "Analysis Complete");
        displayOverallScore(player, profile);

        player.sendMessage("");
        player.sendMessage(THIN_DIVIDER);
        player.sendMessage("");

        displayServerMetrics(player, metrics.getServerMetrics());

        player.sendMessage("");
        player.sendMessage(THIN_DIVIDER);
        player.sendMessage("");

        displaySystemMetrics(player, metrics);

        player.sendMessage("");
        player.sendMessage(THIN_DIVIDER);
        player.sendMessage("");

        displayRecommendations(player, profile.getPlayerRecommendation());

        if (detailed) {
            player.sendMessage("");
            player.sendMessage(THIN_DIVIDER);
            player.sendMessage("");

            displayDetailedScores(player, profile);

            if (!profile.getIssues().isEmpty()) {
                player.sendMessage("");
                player.sendMessage(THIN_DIVIDER);
                player.sendMessage("");
                displayIssues(player, profile.getIssues());
            }

            if (!profile.getOptimizationSuggestions().isEmpty()) {
                player.sendMessage("");
                player.sendMessage(THIN_DIVIDER);
                player.sendMessage("");
                displayOptimizations(player, profile.getOptimizationSuggestions());
            }
        }

        player.sendMessage("");
        // The duration is printed as-is with an "ms" suffix, so its unit is taken to be
        // milliseconds.
        player.sendMessage(centerText("§8Processing Time: §7" + result.getDuration() + "ms"));

        sendFooter(player);
    }

    private void displayOverallScore(Player player, PerformanceProfile profile) {
        String gradeColor = getGradeColor(profile.getGrade());
        // A 30-cell bar over a maximum of 100: a score of 72 gives 21.6 cells, rounded to 22
        // filled, drawn yellow because 72 is at least 60.
        String scoreBar = createProgressBar(profile.getOverallScore(), 100, 30);

        player.sendMessage(centerText("§f§lOVERALL PERFORMANCE"));
        player.sendMessage("");
        player.sendMessage(centerText(scoreBar));
        player.sendMessage(centerText("§f§l" + percentFormat.format(profile.getOverallScore()) + "%"));
        player.sendMessage("");
        player.sendMessage(centerText("§7Performance Grade"));
        player.sendMessage(centerText(gradeColor + "◆ " + profile.getGrade().getDisplayName().toUpperCase() + " ◆"));
    }

    private void displayServerMetrics(Player player, ServerMetrics metrics) {
        player.sendMessage(centerText("§f§lSERVER STATUS"));
        player.sendMessage("");

        String tpsIcon = getTpsIcon(metrics.getTps());
        // The icon and the value colour use the same TPS thresholds, and formatTPS caps the shown
        // number at 20.
        sendMetricRow(player, "§8│ §7TPS", tpsIcon + " " + formatTPS(metrics.getTps()), getTPSColor(metrics.getTps()));
        sendMetricRow(player, "§8│ §7Players", "§f" + metrics.getOnlinePlayers() + " §8/ §7" + metrics.getMaxPlayers(), "§f");
        sendMetricRow(player, "§8│ §7Loaded Chunks", formatNumber(metrics.getLoadedChunks()), "§e");
        sendMetricRow(player, "§8│ §7Active Entities", formatNumber(metrics.getTotalEntities()), "§e");
        sendMetricRow(player, "§8│ §7Server Uptime", formatUptime(metrics.getUptime()), "§b");
    }

    private void displaySystemMetrics(Player player, SystemMetrics metrics) {
        CPUMetrics cpu = metrics.getCpuMetrics();
        MemoryMetrics memory = metrics.getMemoryMetrics();
        JVMMetrics jvm = metrics.getJvmMetrics();

        player.sendMessage(centerText("§f§lSYSTEM RESOURCES"));
        player.sendMessage("");

        player.sendMessage("  §f§lPROCESSOR");
        sendMetricRow(player, "  §8├─ §7Model", shortenProcessorName(cpu.getProcessorName()), "§f");
        // The value colour is passed as empty because the mini bar and the number already carry
        // their own colour codes.
        sendMetricRow(player, "  §8├─ §7Current Load",
                createMiniBar(cpu.getCurrentLoad(), 100, 10, getCPUColor(cpu.getCurrentLoad())) + " §f" + percentFormat.format(cpu.getCurrentLoad()) + "%", "");
        sendMetricRow(player, "  §8└─ §7Cores", "§f" + cpu.getPhysicalCores() + " §7Physical §8/ §f" + cpu.getLogicalCores() + " §7Logical", "");

        player.sendMessage("");
        player.sendMessage("  §f§lMEMORY");

        // Integer division by 1024³ truncates, so 15.9 GiB shows as 15 and anything below 1 GiB
        // shows as 0.
        long totalGB = memory.getTotalMemory() / (1024 * 1024 * 1024);
        long usedGB = memory.getUsedMemory() / (1024 * 1024 * 1024);
        long availableGB = memory.getAvailableMemory() / (1024 * 1024 * 1024);

        sendMetricRow(player, "  §8├─ §7System RAM",
                createMiniBar(memory.getUsagePercentage(), 100, 10, getMemoryColor(memory.getUsagePercentage())) + " §f" + usedGB + "§7/§f" + totalGB + " GB", "");
        // The free percentage comes from 100 minus the usage percentage, not from availableGB, so
        // the two figures can disagree after rounding.
        sendMetricRow(player, "  §8├─ §7Available",
                "§a" + availableGB + " GB §7(" + percentFormat.format(100 - memory.getUsagePercentage()) + "% free)", "");

        long jvmMaxMB = jvm.getMaxMemory() / (1024 * 1024);
        long jvmUsedMB = jvm.getUsedMemory() / (1024 * 1024);
        // The cast to double avoids integer division. With 2048 MB used of 4096 the result is
        // 50.0, drawn green. A zero maximum gives NaN or Infinity instead of throwing.
        double jvmUsagePercent = ((double) jvmUsedMB / jvmMaxMB) * 100;
        sendMetricRow(player, "  §8└─ §7JVM Heap",
                createMiniBar(jvmUsagePercent, 100, 10, getMemoryColor(jvmUsagePercent)) + " §f" + jvmUsedMB + "§7/§f" + jvmMaxMB + " MB", "");
    }

    private void displayRecommendations(Player player, PlayerRecommendation rec) {
        player.sendMessage(centerText("§f§lRECOMMENDED PLAYER CAPACITY"));
        player.sendMessage("");

        player.sendMessage(centerText(createCapacityVisual(rec)));
        player.sendMessage("");

        player.sendMessage(centerText("§8[§7Minimum§8] §f" + rec.getMinPlayers() + " Players"));
        player.sendMessage(centerText("§8[§aOptimal§8] §f" + rec.getOptimalPlayers() + " Players"));
        player.sendMessage(centerText("§8[§cMaximum§8] §f" + rec.getMaxPlayers() + " Players"));
    }

    private void displayDetailedScores(Player player, PerformanceProfile profile) {
        player.sendMessage(centerText("§f§lDETAILED PERFORMANCE BREAKDOWN"));
        player.sendMessage("");

        sendDetailedScore(player, "§e⚡ §fTPS Performance", profile.getTpsScore());
        sendDetailedScore(player, "§b▣ §fCPU Performance", profile.getCpuScore());
        sendDetailedScore(player, "§a◈ §fMemory Efficiency", profile.getMemoryScore());
        sendDetailedScore(player, "§d◉ §fDisk Performance", profile.getDiskScore());
        sendDetailedScore(player, "§6☰ §fJVM Health", profile.getJvmScore());
    }

    /**
     * Each issue takes three lines: a severity icon with the title in the severity colour, the
     * description indented below it, and a blank separator.
     */
    private void displayIssues(Player player, List<PerformanceIssue> issues) {
        player.sendMessage(centerText("§c§l⚠ DETECTED ISSUES"));
        player.sendMessage("");

        for (PerformanceIssue issue : issues) {
            String severityIcon = getSeverityIcon(issue.getSeverity());
            String severityColor = getSeverityColor(issue.getSeverity());

            player.sendMessage("  " + severityIcon + " " + severityColor + issue.getTitle());
            player.sendMessage("    §7" + issue.getDescription());
            player.sendMessage("");
        }
    }

    private void displayOptimizations(Player player, List<String> suggestions) {
        player.sendMessage(centerText("§a§l✓ OPTIMIZATION SUGGESTIONS"));
        player.sendMessage("");

        // Numbering starts at 1 and follows the order of the list.
        int index = 1;
        for (String suggestion : suggestions) {
            player.sendMessage("  §8" + index + ". §f" + suggestion);
            index++;
        }
    }

    private void sendMetric(Player player, String label, String value, String valueColor) {
        player.sendMessage("§7" + label + ": " + valueColor + value);
    }

    /**
     * The colour goes straight before the value, so callers whose value already has codes pass an
     * empty string.
     */
    private void sendMetricRow(Player player, String label, String value, String valueColor) {
        player.sendMessage(label + " " + valueColor + value);
    }

    /**
     * Uses a 20-cell bar, narrower than the 30-cell overall bar, and ends with a blank line to
     * separate the scores.
     */
    private void sendDetailedScore(Player player, String label, double score) {
        String bar = createProgressBar(score, 100, 20);
        String scoreText = percentFormat.format(score) + "%";

        player.sendMessage("  " + label);
        player.sendMessage("  " + bar + " §f" + scoreText);
        player.sendMessage("");
    }

    private void sendScoreBar(Player player, String label, double score) {
        String bar = createProgressBar(score, 100, 15);
        player.sendMessage("§7" + label + ": " + bar + " §f" + percentFormat.format(score) + "%");
    }

    /**
     * The filled count is round(value / max × length). Every filled cell uses one colour, which
     * getProgressColor picks from the raw value, so its thresholds assume max is 100. For example,
     * 45 over 20 cells gives 9 filled in gold. A value above max still draws only length cells,
     * and a negative value draws all cells empty.
     */
    private String createProgressBar(double value, double max, int length) {
        int filled = (int) Math.round((value / max) * length);
        StringBuilder bar = new StringBuilder();

        bar.append("§8[");
        for (int i = 0; i < length; i++) {
            if (i < filled) {
                bar.append(getProgressColor(value)).append("▰");
            } else {
                bar.append("§7▱");
            }
        }
        bar.append("§8]");

        return bar.toString();
    }

    private String createMiniBar(double value, double max, int length, String color) {
        // Works the same way as createProgressBar, but without brackets and in the caller's colour,
        // since a usage bar turns red as it fills. Math.round rounds halves up: 45% over 10 cells
        // gives 4.5, which becomes 5 filled.
        int filled = (int) Math.round((value / max) * length);
        StringBuilder bar = new StringBuilder();

        for (int i = 0; i < length; i++) {
            if (i < filled) {
                bar.append(color).append("▮");
            } else {
                bar.append("§8▯");
            }
        }

        return bar.toString();
    }

    private String createCapacityBar(PlayerRecommendation rec) {
        int totalLength = 30;
        int minPos = 5;
        int optimalPos = 15;
        int maxPos = 25;

        StringBuilder bar = new StringBuilder();

        for (int i = 0; i < totalLength; i++) {
            if (i == minPos) {
                bar.append("§e▼");
            } else if (i == optimalPos) {
                bar.append("§a▼");
            } else if (i == maxPos) {
                bar.append("§c▼");
            } else if (i > minPos && i < optimalPos) {
                bar.append("§e─");
            } else if (i > optimalPos && i < maxPos) {
                bar.append("§a─");
            } else {
                bar.append("§8─");
            }
        }

        return bar.toString();
    }

    /**
     * Draws a fixed band of 30 cells between arrows: 10 grey, 10 green and 10 red. It looks the
     * same for any recommendation.
     */
    private String createCapacityVisual(PlayerRecommendation rec) {
        StringBuilder visual = new StringBuilder();

        visual.append("§8◄");
        for (int i = 0; i < 30; i++) {
            if (i < 10) {
                visual.append("§7░");
            } else if (i < 20) {
                visual.append("§a▒");
            } else {
                visual.append("§c▓");
            }
        }
        visual.append("§8►");

        return visual.toString();
    }

    /**
     * Values above 20 are clamped before formatting, so 20.3 prints as "20".
     */
    private String formatTPS(double tps) {
        return decimalFormat.format(Math.min(tps, 20.0));
    }

    /**
     * Seconds are dropped, and larger units appear only when non-zero. For 90061 s: 1 day, 3661 s
     * left gives 1 h, 90061 % 3600 = 61 gives 1 m, so the result is "1d 1h 1m". Anything under 60
     * s shows "0m".
     */
    private String formatUptime(long seconds) {
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            return minutes + "m";
        }
    }

    /**
     * Scales by thousands with up to two decimals: 1500 gives "1.5K" and 2345678 gives "2.35M".
     * Just under a boundary it can round up, so 999999 gives "1000K".
     */
    private String formatNumber(int number) {
        if (number >= 1000000) {
            return decimalFormat.format(number / 1000000.0) + "M";
        } else if (number >= 1000) {
            return decimalFormat.format(number / 1000.0) + "K";
        }
        return String.valueOf(number);
    }

    /**
     * Thresholds go from high to low and are inclusive: 19.5 and above is green, from 18 yellow,
     * from 16 gold, and below that red.
     */
    private String getTpsIcon(double tps) {
        if (tps >= 19.5) return "§a◉";
        if (tps >= 18.0) return "§e◉";
        if (tps >= 16.0) return "§6◉";
        return "§c◉";
    }

    /**
     * Names over 40 characters are cut to 37 and given "...", so the result is exactly 40
     * characters. A null name throws NullPointerException.
     */
    private String shortenProcessorName(String name) {
        if (name.length() > 40) {
            return name.substring(0, 37) + "...";
        }
        return name;
    }

    private String getSeverityIcon(IssueSeverity severity) {
        // Constants other than the four named ones fall through to grey.
        return switch (severity) {
            case CRITICAL -> "§4⬤";
            case HIGH -> "§c⬤";
            case MEDIUM -> "§6⬤";
            case LOW -> "§e⬤";
            default -> "§7⬤";
        };
    }

    private String getTPSColor(double tps) {
        if (tps >= 19.5) return "§a";
        if (tps >= 18.0) return "§e";
        if (tps >= 16.0) return "§6";
        return "§c";
    }

    /**
     * Bounds are inclusive and higher load is worse: 50 is green, while 50.1 is already yellow.
     */
    private String getCPUColor(double load) {
        if (load <= 50) return "§a";
        if (load <= 70) return "§e";
        if (load <= 85) return "§6";
        return "§c";
    }

    /**
     * Same shape as the CPU scale but with looser bounds: up to 60 is green, 75 yellow, 85 gold,
     * and above that red.
     */
    private String getMemoryColor(double usage) {
        if (usage <= 60) return "§a";
        if (usage <= 75) return "§e";
        if (usage <= 85) return "§6";
        return "§c";
    }

    /**
     * Unlike the load and memory scales, a higher value is better here, because it colours scores
     * rather than usage.
     */
    private String getProgressColor(double value) {
        if (value >= 80) return "§a";
        if (value >= 60) return "§e";
        if (value >= 40) return "§6";
        return "§c";
    }

    private String getGradeColor(PerformanceGrade grade) {
        // Each named grade returns a bold star and then the colour that stays active for the rest
        // of the line, so the grade line shows the star in front of its own diamond.
        return switch (grade) {
            case EXCEPTIONAL -> "§b§l✦ §b";
            case EXCELLENT -> "§a§l✦ §a";
            case GOOD -> "§e§l✦ §e";
            case FAIR -> "§6§l✦ §6";
            case POOR -> "§c§l✦ §c";
            case CRITICAL -> "§4§l✦ §4";
            default -> "§7";
        };
    }

    private String getSeverityColor(IssueSeverity severity) {
        return switch (severity) {
            case CRITICAL -> "§4§l";
            case HIGH -> "§c";
            case MEDIUM -> "§6";
            case LOW -> "§e";
            default -> "§7";
        };
    }

    /**
     * Colour and format codes are stripped so only visible characters are counted. The text then
     * gets half of the remaining 60-character width as left padding, and nothing on the right.
     * "OVERALL PERFORMANCE" is 19 characters, so (60 − 19) / 2 = 20 spaces. Text of 60 characters
     * or more gets no padding. Width is counted in characters, not rendered width.
     */
    private String centerText(String text) {
        String stripped = text.replaceAll("§[0-9a-fA-Fk-oK-OrR]", "");
        int maxWidth = 60;
        int textLength = stripped.length();
        int spaces = Math.max(0, (maxWidth - textLength) / 2);

        StringBuilder centered = new StringBuilder();
        for (int i = 0; i < spaces; i++) {
            centered.append(" ");
        }
        centered.append(text);

        return centered.toString();
    }

    /**
     * Sends the message unchanged, with no colour or centring added.
     */
    public void sendMessage(Player player, String message) {
        player.sendMessage(message);
    }

    /**
     * Frames the message between dark bars and sets it apart with a blank line before and after.
     */
    public void sendInfo(Player player, String message) {
        player.sendMessage("");
        player.sendMessage(centerText("§8▌ §f" + message + " §8▐"));
        player.sendMessage("");
    }

    public void sendError(Player player, String message) {
        player.sendMessage("");
        player.sendMessage(centerText("§c⬤ §f" + message));
        player.sendMessage("");
    }

    /**
     * Builds the same red-dot prefix that sendError uses, but returns the string for the caller to
     * send or embed rather than sending it.
     */
    public String error(String message) {
        return "§c⬤ §f" + message;
    }
}
