// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.command;

/**
 * Runs a command; returning false makes the server send the command's usage.
 */
public interface CommandExecutor {

    /** Runs the command and tells whether its arguments were understood. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
