// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in the server has loaded.
 */
public interface Plugin {

    /** Returns the plug-in's logger. */
    Logger getLogger();

    /** Returns the current configuration, loading it on first use. */
    FileConfiguration getConfig();

    /** Writes the current configuration to config.yml in the data folder. */
    void saveConfig();

    /** Copies the bundled config.yml into the data folder when none is there. */
    void saveDefaultConfig();

    /** Reads config.yml anew into a new configuration, with the bundled one as its defaults. */
    void reloadConfig();
}
