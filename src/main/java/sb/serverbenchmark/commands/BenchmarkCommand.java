/*
 * Turns /benchmark into actions: the first argument, lower-cased, picks reload, clear, a plain
 * benchmark or a detailed one, and anything else yields false. Reload is handled before the sender
 * check, so the console can use it, while every other valid action needs a Player. A benchmark
 * runs asynchronously in BenchmarkService under the configured timeout, and its outcome goes to
 * MessageFormatter through the scheduler.
 */
package sb.serverbenchmark.commands;

import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import sb.serverbenchmark.services.BenchmarkService;
import sb.serverbenchmark.services.ConfigurationService;
import sb.serverbenchmark.utils.MessageFormatter;

/**
 * Runs /benchmark [detailed|clear|reload].
 */
public class BenchmarkCommand implements CommandExecutor {

    /**
     * Owner of the task scheduled with runTask when a benchmark ends.
     */
    private final Plugin plugin;
    private final BenchmarkService benchmarkService;
    private final MessageFormatter formatter;
    private final ConfigurationService config;

    public BenchmarkCommand(Plugin plugin, BenchmarkService benchmarkService,
                            MessageFormatter formatter, ConfigurationService config) {
        this.plugin = plugin;
        this.benchmarkService = benchmarkService;
        this.formatter = formatter;
        this.config = config;
    }

    /**
     * Reload works for anyone; a benchmark or clear only for players. Any other argument returns
     * false, so the server sends the usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Arguments after the first are ignored, and no argument means a plain benchmark.
        String action = args.length == 0 ? "" : args[0].toLowerCase();
        if (action.equals("reload")) {
            config.reload();
            if (sender instanceof Player player) {
                formatter.sendInfo(player, "Configuration reloaded");
            } else {
                sender.sendMessage("Configuration reloaded");
            }
            return true;
        }
        // This check comes before the player check, so the console sending an unknown argument
        // also gets the usage instead of the players-only error.
        if (!action.isEmpty() && !action.equals("detailed") && !action.equals("clear")) {
            return false;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(formatter.error("This command can only be used by players"));
            return true;
        }
        if (action.equals("clear")) {
            benchmarkService.clearCache(player);
            formatter.sendInfo(player, "Cached results cleared");
            return true;
        }
        // With detailed-by-default on, a plain /benchmark is detailed too, so the short report can
        // no longer be asked for.
        boolean detailed = action.equals("detailed") || config.isDetailedByDefault();
        // Read once, so the message below names the timeout the run started with, even after a
        // reload.
        int timeout = config.getBenchmarkTimeout();
        // The formatter is not thread-safe, so the outcome is shown on the server thread.
        benchmarkService.performBenchmark(player)
                .orTimeout(timeout, TimeUnit.SECONDS)
                .whenComplete((result, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                    if (error == null) {
                        formatter.displayBenchmarkResult(player, result, detailed);
                    } else {
                        // A failure may arrive bare, as the TimeoutException from orTimeout does,
                        // or wrapped in CompletionException when it comes from a dependent stage;
                        // unwrapping leaves one cause to test.
                        Throwable cause = error instanceof CompletionException ? error.getCause() : error;
                        formatter.sendError(player, cause instanceof TimeoutException
                                ? "Benchmark timed out after " + timeout + " seconds"
                                : cause.getMessage());
                    }
                }));
        // Returns at once; the report or the error reaches the player later, from the scheduled
        // task.
        return true;
    }
}
