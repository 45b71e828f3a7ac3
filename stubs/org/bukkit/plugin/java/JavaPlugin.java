// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The base class of a plug-in's main class: its data folder, config.yml and commands.
 */
public abstract class JavaPlugin implements Plugin {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Gives the plug-in its data folder and the commands of its plugin.yml; the server calls this before onEnable. */
    public final void init(File dataFolder, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    /** Called when the server enables the plug-in. */
    public void onEnable() {
    }

    /** Called when the server disables the plug-in. */
    public void onDisable() {
    }

    /** Returns the command of this name from plugin.yml. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        FileConfiguration fresh = new FileConfiguration();
        try (InputStream bundled = bundledConfig()) {
            fresh.load(configFile());
            fresh.addDefaults(bundled);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = fresh;
    }

    @Override
    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        try (InputStream bundled = bundledConfig()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(bundled, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void saveConfig() {
        try {
            Files.createDirectories(dataFolder.toPath());
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    private InputStream bundledConfig() {
        return getClass().getResourceAsStream("/config.yml");
    }
}
