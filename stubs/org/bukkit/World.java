// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

/**
 * A loaded world.
 */
public interface World {

    /** Returns the chunks loaded now. */
    Chunk[] getLoadedChunks();

    /** Returns the entities in the world, players included. */
    List<Entity> getEntities();
}
