// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.entity;

/**
 * Anything that lives in a world.
 */
public interface Entity {
}
