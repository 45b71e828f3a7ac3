// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running game server.
 */
public interface Server {

    /** Returns the players online now. */
    Collection<? extends Player> getOnlinePlayers();

    /** Returns how many players may join. */
    int getMaxPlayers();

    /** Returns the loaded worlds. */
    List<World> getWorlds();

    /** Returns the server's version. */
    String getVersion();

    /** Returns the version of the API the server implements. */
    String getBukkitVersion();

    /** Returns the scheduler that runs tasks on the server thread. */
    BukkitScheduler getScheduler();
}
