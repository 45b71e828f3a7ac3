package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Readings of the game server: TPS, players, chunks, entities, versions and uptime in seconds.
 */
@Getter
@Builder
@AllArgsConstructor
public class ServerMetrics {
    private final double tps;
    private final int onlinePlayers;
    private final int maxPlayers;
    private final int loadedChunks;
    private final int totalEntities;
    private final String serverVersion;
    private final String bukkitVersion;
    private final long uptime;
}
