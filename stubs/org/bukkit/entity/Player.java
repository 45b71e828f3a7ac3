// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * An online player.
 */
public interface Player extends Entity, CommandSender {

    /** Returns the player's unique id. */
    UUID getUniqueId();
}
