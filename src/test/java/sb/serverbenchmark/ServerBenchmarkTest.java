/*
 * Drives the whole plug-in end to end: each test starts a StandInServer on its own thread with a
 * temporary plugins folder, sends console lines and waits for expected text in the captured
 * output. As the expectations show, a line prefixed with Steve: acts as that player and a bare
 * line acts as the console. Tests change settings by editing the written config.yml and sending
 * benchmark reload. Records from the ServerBenchmark logger are gathered to show that a normal run
 * logs nothing.
 */
package sb.serverbenchmark;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each job of the plug-in, through its main class on the stand-in server.
 */
class ServerBenchmarkTest {

    /**
     * Awaited after each benchmark, so a test reads the report only once this text has been
     * printed.
     */
    private static final String REPORT_END = "Processing Time";

    /**
     * The server's plugins folder; the plug-in keeps its config at ServerBenchmark/config.yml
     * inside it.
     */
    @TempDir
    Path plugins;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Logger.getLogger returns the same named logger to every test, so the handler is added and
     * removed per test to keep records from mixing.
     */
    private final Logger logger = Logger.getLogger("ServerBenchmark");
    private final List<String> warnings = new ArrayList<>();
    private final Handler warningHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            warnings.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private StandInServer server;
    private Thread mainThread;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // Attached before the server starts, so records logged while the plug-in enables are
        // caught too.
        logger.addHandler(warningHandler);
        server = new StandInServer(plugins.toFile(), new PrintStream(output, true, UTF_8));
        mainThread = new Thread(server::run);
        mainThread.start();
    }

    @AfterEach
    void stop() throws InterruptedException {
        server.console("stop");
        // The join has a 10-second limit, so a server that does not stop cannot hang the run.
        mainThread.join(10_000);
        logger.removeHandler(warningHandler);
    }

    @Test
    void enableWritesTheConfigAndDisableStopsTheThreads() throws Exception {
        // A benchmark runs first, so the plug-in is in use and its defaults are on disk before the
        // file is read.
        send("Steve: benchmark", REPORT_END);
        String config = Files.readString(config());
        assertTrue(config.contains("timeout: 30") && config.contains("tps-weight: 0.35")
                && config.contains("show-footer: true"), config);

        server.console("stop");
        mainThread.join(10_000);

        assertFalse(mainThread.isAlive());
        // onDisable must leave no live thread whose name starts with Benchmark.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.isAlive()
                && thread.getName().startsWith("Benchmark")));
    }

    @Test
    void aPlayerGetsTheReport() throws Exception {
        String report = send("Steve: benchmark", REPORT_END);

        for (String part : List.of("INITIALIZING BENCHMARK", "OVERALL PERFORMANCE", "Performance Grade",
                "SERVER STATUS", "Players §f§f1 §8/ §720", "SYSTEM RESOURCES", "RECOMMENDED PLAYER CAPACITY")) {
            assertTrue(report.contains(part), part);
        }
        // The written defaults have detailed-by-default off, so a plain run gets no breakdown.
        assertFalse(report.contains("DETAILED PERFORMANCE BREAKDOWN"));
        assertEquals(List.of(), warnings);
    }

    @Test
    void detailedAddsTheBreakdown() throws Exception {
        assertTrue(send("Steve: benchmark detailed", REPORT_END).contains("DETAILED PERFORMANCE BREAKDOWN"));
    }

    @Test
    void aRepeatIsCachedUntilCleared() throws Exception {
        send("Steve: benchmark", REPORT_END);
        // A run straight after the first is served from the cache.
        assertTrue(send("Steve: benchmark", REPORT_END).contains("Using cached results"));
        send("Steve: benchmark clear", "Cached results cleared");

        String fresh = send("Steve: benchmark", REPORT_END);

        assertTrue(fresh.contains("INITIALIZING BENCHMARK"));
        assertFalse(fresh.contains("Using cached results"));
    }

    @Test
    void reloadRereadsTheConfigAndWritesMissingKeysBack() throws Exception {
        // Turns detailed output on, deletes the timeout line and gives TPS all the weight, so the
        // overall score must equal the TPS score.
        Files.writeString(config(), Files.readString(config())
                .replace("detailed-by-default: false", "detailed-by-default: true")
                .replace("  timeout: 30\n", "")
                .replace("tps-weight: 0.35", "tps-weight: 1")
                .replaceAll("(cpu|memory|disk|jvm)-weight: .*", "$1-weight: 0"));

        send("benchmark reload", "Configuration reloaded");
        String report = send("Steve: benchmark", REPORT_END);

        // Reload writes the missing timeout back with its default value.
        assertTrue(Files.readString(config()).contains("timeout: 30"));
        assertTrue(report.contains("DETAILED PERFORMANCE BREAKDOWN"));
        assertEquals(percent(report, "OVERALL PERFORMANCE"), percent(report, "TPS Performance"));
    }

    @Test
    void theConsoleIsRefusedAndUnknownArgumentsGetTheUsage() throws Exception {
        // Bare lines come from the console, which may neither benchmark nor clear; the awaited
        // mark is expected in the formatter's error text.
        assertTrue(send("benchmark", "⬤").contains("This command can only be used by players"));
        assertTrue(send("benchmark clear", "⬤").contains("This command can only be used by players"));
        // An unknown argument makes the executor return false, so PluginCommand sends the usage
        // with <command> replaced by the label.
        send("Steve: benchmark nonsense", "[Steve] /benchmark [detailed|clear|reload]");
    }

    @Test
    void aTimedOutBenchmarkGivesAnErrorAndIsNotCached() throws Exception {
        // A zero timeout makes orTimeout fail the future almost at once, before the benchmark can
        // finish.
        Files.writeString(config(), Files.readString(config()).replace("timeout: 30", "timeout: 0"));
        send("benchmark reload", "Configuration reloaded");

        send("Steve: benchmark", "Benchmark timed out after 0 seconds");
        Thread.sleep(3000);// the timed-out run finishes in the background meanwhile

        assertFalse(send("Steve: benchmark", "Benchmark timed out").contains("Using cached results"));
    }

    private Path config() {
        return plugins.resolve("ServerBenchmark/config.yml");
    }

    /** Sends a console line and returns the output that follows it, once that holds the awaited text. */
    private String send(String line, String awaited) throws InterruptedException {
        // The offset is taken before the line is sent, so any reply is printed after it.
        int from = output.size();
        server.console(line);
        // The first check runs at once, with a 20 ms sleep between checks; after 20 seconds the
        // assertion fails and shows what did arrive.
        for (long deadline = System.currentTimeMillis() + 20_000; ; Thread.sleep(20)) {
            byte[] bytes = output.toByteArray();
            // The whole tail is decoded on every pass, so a multi-byte character split across
            // writes is read once it is complete.
            String after = new String(Arrays.copyOfRange(bytes, from, bytes.length), UTF_8);
            if (after.contains(awaited)) {
                return after;
            }
            assertTrue(System.currentTimeMillis() < deadline, "no \"" + awaited + "\" in:\n" + after);
        }
    }

    /** The first percentage printed after the heading. */
    private static String percent(String report, String heading) {
        // Matches digits and dots before a percent sign; the reload test compares the two numbers
        // as text, so their formatting must match as well.
        Matcher matcher = Pattern.compile("([\\d.]+)%").matcher(report);
        assertTrue(matcher.find(report.indexOf(heading)), heading);
        return matcher.group(1);
    }
}
