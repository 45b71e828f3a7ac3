// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the one running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /** Sets the running server; the server calls this when it starts. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    /** Returns the running server. */
    public static Server getServer() {
        return server;
    }

    /** Returns the players online now. */
    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /** Returns how many players may join. */
    public static int getMaxPlayers() {
        return server.getMaxPlayers();
    }

    /** Returns the loaded worlds. */
    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    /** Returns the server's version. */
    public static String getVersion() {
        return server.getVersion();
    }

    /** Returns the version of the API the server implements. */
    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    /** Returns the scheduler that runs tasks on the server thread. */
    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
