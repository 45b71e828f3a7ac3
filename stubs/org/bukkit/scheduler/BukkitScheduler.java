// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server thread.
 */
public interface BukkitScheduler {

    /** Runs the task on the server thread at its next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
