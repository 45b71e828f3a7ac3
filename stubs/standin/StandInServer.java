// Stand-in for the game server (stubs/, never packed into the plug-in's jar): the host's part only, so the plug-in can be started and tried here.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * A small runnable server: it loads the plug-in named by plugin.yml, runs 20 ticks a second and takes
 * console lines. "benchmark reload" runs as the console, "Steve: benchmark" as the player Steve, who
 * joins on first use; "stop" disables the plug-in and ends the main loop.
 */
public class StandInServer implements Server, BukkitScheduler {

    private static final int TICKS_PER_SECOND = 20;
    private static final int MAX_PLAYERS = 20;

    /** The measured tick rate, read by reflection through {@link #getServer()}. */
    public final double[] recentTps = new double[3];
    private final long[] tickTimes = new long[60 * TICKS_PER_SECOND];
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Chunk[] spawnChunks = Stream.generate(() -> new Chunk() { }).limit(25).toArray(Chunk[]::new);
    private final World world = new World() {
        @Override
        public Chunk[] getLoadedChunks() {
            return spawnChunks.clone();
        }

        @Override
        public List<Entity> getEntities() {
            return new ArrayList<>(players.values());
        }
    };
    private final PrintStream out;
    private final CommandSender console;
    private final JavaPlugin plugin;
    private volatile boolean running = true;

    /** Creates the plug-in's main class from plugin.yml, gives it a data folder in the plug-ins folder and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.console = out::println;
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((name, properties) -> commands.put(name, new PluginCommand(properties.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")), commands);
        plugin.onEnable();
    }

    /** Runs the server with its data under target/plugins, reading console lines from standard input. */
    public static void main(String[] args) throws ReflectiveOperationException {
        StandInServer server = new StandInServer(new File("target/plugins"), System.out);
        Thread input = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server::console);
            server.console("stop");
        });
        input.setDaemon(true);
        input.start();
        server.run();
    }

    /** Queues a console line for the server thread. */
    public void console(String line) {
        tasks.add(() -> dispatch(line));
    }

    /** Runs the main loop until "stop", then disables the plug-in. */
    public void run() {
        long start = System.nanoTime();
        for (long tick = 0; running; tick++) {
            long now = System.nanoTime();
            tickTimes[(int) (tick % tickTimes.length)] = now;
            if (tick > 0) {
                // The rate over the last minute of ticks (fewer at first), measured before any task runs.
                long span = Math.min(tick, tickTimes.length - 1);
                Arrays.fill(recentTps, span * 1e9 / (now - tickTimes[(int) ((tick - span) % tickTimes.length)]));
                for (Runnable task; running && (task = tasks.poll()) != null; ) {
                    task.run();
                }
            }
            LockSupport.parkNanos(start + (tick + 1) * 1_000_000_000L / TICKS_PER_SECOND - System.nanoTime());
        }
        plugin.onDisable();
    }

    private void dispatch(String line) {
        int colon = line.indexOf(':');
        String[] words = line.substring(colon + 1).trim().replaceFirst("^/", "").split("\\s+");
        if (colon < 0 && words[0].equals("stop")) {
            running = false;
            return;
        }
        CommandSender sender = colon < 0 ? console : players.computeIfAbsent(line.substring(0, colon).trim(),
                name -> new OnlinePlayer(name, UUID.randomUUID(), out));
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The object whose public recentTps field plug-ins read. */
    public StandInServer getServer() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public int getMaxPlayers() {
        return MAX_PLAYERS;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public String getVersion() {
        return "StandInServer";
    }

    @Override
    public String getBukkitVersion() {
        return "stand-in";
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        tasks.add(task);
        return new BukkitTask() { };
    }

    /** A player who prints each message it receives behind its name. */
    private record OnlinePlayer(String name, UUID uniqueId, PrintStream out) implements Player {

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }
    }
}
