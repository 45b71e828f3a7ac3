// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.scheduler;

/**
 * A task handed to the scheduler.
 */
public interface BukkitTask {
}
