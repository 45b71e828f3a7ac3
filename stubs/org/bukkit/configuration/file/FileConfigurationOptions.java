// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.configuration.file;

/**
 * How a configuration is saved.
 */
public class FileConfigurationOptions {

    boolean copyDefaults;

    /** With true, saving writes the defaults that the values lack too. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
