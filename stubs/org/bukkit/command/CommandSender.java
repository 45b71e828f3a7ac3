// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.command;

/**
 * Who sends a command: a player or the console.
 */
public interface CommandSender {

    /** Sends a chat line to the sender. */
    void sendMessage(String message);
}
