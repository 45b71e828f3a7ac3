package sb.serverbenchmark.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The recommended range of online players.
 */
@Getter
@AllArgsConstructor
public class PlayerRecommendation {
    private final int minPlayers;
    private final int optimalPlayers;
    private final int maxPlayers;
}
