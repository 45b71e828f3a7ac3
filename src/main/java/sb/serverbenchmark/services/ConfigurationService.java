/*
 * Wraps the plugin's Bukkit configuration. The constructor registers a default for every key and
 * has Bukkit copy those defaults into the loaded config, and each getter then reads one key with a
 * matching fallback. reload replaces the config field, and getters read it on every call, so
 * holders of this object see the reloaded settings.
 */
package sb.serverbenchmark.services;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Servicio para manejar la configuración del plugin
 */
public class ConfigurationService {
    
    private final Plugin plugin;
    /**
     * Not final because reload swaps in the object Bukkit returns after re-reading the file.
     */
    private FileConfiguration config;
    
    public ConfigurationService(Plugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        loadDefaults();
    }
    
    private void loadDefaults() {
        config.addDefault("benchmark.timeout", 30);
        config.addDefault("benchmark.detailed-by-default", false);
        config.addDefault("benchmark.cache-duration", 300);
        
        // Pesos de análisis
        config.addDefault("performance.tps-weight", 0.35);
        // The five default weights sum to 1.0 (0.35 + 0.25 + 0.20 + 0.10 + 0.10); nothing here
        // checks that edited values still do.
        config.addDefault("performance.cpu-weight", 0.25);
        config.addDefault("performance.memory-weight", 0.20);
        config.addDefault("performance.disk-weight", 0.10);
        config.addDefault("performance.jvm-weight", 0.10);
        
        // Umbrales
        config.addDefault("thresholds.critical-tps", 14.0);
        // For TPS a lower value is worse, so the critical default (14.0) sits below the warning
        // one (18.0), while for CPU and memory the order is reversed; nothing here enforces either
        // order.
        config.addDefault("thresholds.warning-tps", 18.0);
        config.addDefault("thresholds.critical-cpu", 90.0);
        config.addDefault("thresholds.warning-cpu", 70.0);
        config.addDefault("thresholds.critical-memory", 90.0);
        config.addDefault("thresholds.warning-memory", 75.0);
        
        // Mensajes
        config.addDefault("messages.use-colors", true);
        config.addDefault("messages.show-header", true);
        config.addDefault("messages.show-footer", true);
        
        // copyDefaults(true) makes the registered defaults count as ordinary values, so a later
        // save writes them to the file; saveDefaultConfig only writes the plugin's bundled
        // config.yml when no file exists yet.
        config.options().copyDefaults(true);
        plugin.saveDefaultConfig();
    }
    
    /**
     * Each fallback repeats the default registered in loadDefaults, so a changed default must be
     * edited in both places.
     */
    public int getBenchmarkTimeout() {
        return config.getInt("benchmark.timeout", 30);
    }
    
    public boolean isDetailedByDefault() {
        return config.getBoolean("benchmark.detailed-by-default", false);
    }
    
    /**
     * Seconds; CacheService multiplies it by 1000 to get its expiry window, so 300 keeps a result
     * for five minutes.
     */
    public int getCacheDuration() {
        return config.getInt("benchmark.cache-duration", 300);
    }
    
    public double getTpsWeight() {
        return config.getDouble("performance.tps-weight", 0.35);
    }
    
    public double getCpuWeight() {
        return config.getDouble("performance.cpu-weight", 0.25);
    }
    
    public double getMemoryWeight() {
        return config.getDouble("performance.memory-weight", 0.20);
    }
    
    public double getDiskWeight() {
        return config.getDouble("performance.disk-weight", 0.10);
    }
    
    public double getJvmWeight() {
        return config.getDouble("performance.jvm-weight", 0.10);
    }
    
    public double getCriticalTps() {
        return config.getDouble("thresholds.critical-tps", 14.0);
    }
    
    public double getWarningTps() {
        return config.getDouble("thresholds.warning-tps", 18.0);
    }
    
    public double getCriticalCpu() {
        return config.getDouble("thresholds.critical-cpu", 90.0);
    }
    
    public double getWarningCpu() {
        return config.getDouble("thresholds.warning-cpu", 70.0);
    }
    
    public double getCriticalMemory() {
        return config.getDouble("thresholds.critical-memory", 90.0);
    }
    
    public double getWarningMemory() {
        return config.getDouble("thresholds.warning-memory", 75.0);
    }
    
    public boolean useColors() {
        return config.getBoolean("messages.use-colors", true);
    }
    
    public boolean showHeader() {
        return config.getBoolean("messages.show-header", true);
    }
    
    public boolean showFooter() {
        return config.getBoolean("messages.show-footer", true);
    }
    
    /**
     * The order matters: reloadConfig re-reads the file, the field is then refreshed from
     * getConfig, and copyDefaults is set on that new object before saveConfig writes it back.
     */
    public void reload() {
        plugin.reloadConfig();
        config = plugin.getConfig();
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }
}
