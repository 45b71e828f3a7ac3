// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit;

/**
 * A loaded chunk of a world.
 */
public interface Chunk {
}
