/*
 * Wires the plug-in together when the server enables it: one ConfigurationService instance is
 * shared by the MessageFormatter, the BenchmarkService and the command, so all of them read the
 * same settings object. onDisable shuts the BenchmarkService down.
 */
package sb.serverbenchmark;

import org.bukkit.plugin.java.JavaPlugin;

import sb.serverbenchmark.commands.BenchmarkCommand;
import sb.serverbenchmark.services.BenchmarkService;
import sb.serverbenchmark.services.ConfigurationService;
import sb.serverbenchmark.services.MetricsCollector;
import sb.serverbenchmark.utils.MessageFormatter;

/**
 * The plug-in's main class: builds the services and registers /benchmark.
 */
public class ServerBenchmark extends JavaPlugin {

    private BenchmarkService benchmarkService;

    @Override
    public void onEnable() {
        ConfigurationService config = new ConfigurationService(this);
        MetricsCollector collector = new MetricsCollector(this);
        MessageFormatter formatter = new MessageFormatter(config);
        benchmarkService = new BenchmarkService(collector, formatter, config);
        // getCommand looks up the command declared in plugin.yml; the executor gets the plug-in so
        // it can schedule work back on the server thread.
        getCommand("benchmark").setExecutor(new BenchmarkCommand(this, benchmarkService, formatter, config));
    }

    @Override
    public void onDisable() {
        benchmarkService.shutdown();
    }
}
