package sb.serverbenchmark.services;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

import sb.serverbenchmark.models.BenchmarkResult;
import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;
import sb.serverbenchmark.utils.MessageFormatter;

/**
 * Servicio principal que coordina todas las operaciones de benchmarking
 */
public class BenchmarkService {
    
    private final MetricsCollector metricsCollector;
    private final MessageFormatter formatter;
    private final ConfigurationService config;
    private final ExecutorService executorService;
    private final CacheService cacheService;
    private final Logger logger;
    
    public BenchmarkService(MetricsCollector metricsCollector, 
                          MessageFormatter formatter,
                          ConfigurationService config) {
        this.metricsCollector = metricsCollector;
        this.formatter = formatter;
        this.config = config;
        // Daemon threads keep the pool from holding the JVM open. The pool is unbounded on
        // purpose: each benchmark's outer task blocks on four collector tasks in this same pool,
        // so a fixed-size pool could deadlock with every thread waiting.
        this.executorService = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setName("Benchmark-Worker-" + thread.getId());
            thread.setDaemon(true);
            return thread;
        });
        // The duration is read once here, so a config reload does not change cache expiry until
        // the service is rebuilt.
        this.cacheService = new CacheService(config.getCacheDuration());
        this.logger = Logger.getLogger(BenchmarkService.class.getName());
    }
    
    /**
     * Realiza un benchmark completo de forma asíncrona
     */
    public CompletableFuture<BenchmarkResult> performBenchmark(Player player) {
        // Verificar caché
        BenchmarkResult cached = cacheService.get(player.getUniqueId());
        if (cached != null) {
            formatter.sendInfo(player, "Using cached results (expires in " + 
                               config.getCacheDuration() + " seconds)");
            return CompletableFuture.completedFuture(cached);
        }
        
        // Messages and server metrics happen on the calling thread. Server metrics read worlds,
        // chunks and entities through Bukkit, which is not meant to be touched from worker
        // threads.
        formatter.sendHeader(player, "Initializing Benchmark");
        formatter.sendInfo(player, "Collecting system metrics...");
        
        // Recolectar métricas del servidor en el hilo que llama
        ServerMetrics serverMetrics = metricsCollector.collectServerMetrics();
        
        // Realizar operaciones pesadas en hilo asíncrono
        CompletableFuture<BenchmarkResult> future = CompletableFuture.supplyAsync(() -> {
            try {
                // Timing covers only the async part (parallel collection plus analysis). It
                // includes the one-second CPU sample, so expect at least about 1000 ms.
                long startTime = System.currentTimeMillis();
                
                // Recolectar todas las métricas
                SystemMetrics metrics = collectComprehensiveMetrics(serverMetrics);
                
                // Analizar rendimiento
                PerformanceProfile profile = analyzePerformance(metrics);
                
                long duration = System.currentTimeMillis() - startTime;
                
                return new BenchmarkResult(metrics, profile, duration);
                
            } catch (Exception e) {
                // The future completes exceptionally and nothing is cached, so the next call runs
                // a fresh benchmark.
                logger.log(Level.SEVERE, "Error during benchmark execution", e);
                throw new RuntimeException("Benchmark failed: " + e.getMessage(), e);
            }
        }, executorService);
        
        // Cachear el resultado
        // Only a successful result is cached, once the returned future completes normally, so a
        // result that arrives after the caller timed the future out is dropped. Two calls for the
        // same player before the first finishes both miss the cache, and whichever stores last
        // wins.
        future.thenAccept(result -> cacheService.store(player.getUniqueId(), result));
        return future;
    }
    
    /**
     * Recolecta métricas comprehensivas usando procesamiento paralelo
     */
    private SystemMetrics collectComprehensiveMetrics(ServerMetrics serverMetrics) {
        // Procesar diferentes métricas en paralelo
        CompletableFuture<CPUMetrics> cpuFuture = CompletableFuture.supplyAsync(
            metricsCollector::collectCPUMetrics, executorService);
        
        // All four collectors run at once, so the total wait is roughly the slowest one, about one
        // second for CPU. If any collector throws, the join below rethrows it and the whole
        // benchmark fails.
        CompletableFuture<MemoryMetrics> memoryFuture = CompletableFuture.supplyAsync(
            metricsCollector::collectMemoryMetrics, executorService);
        
        CompletableFuture<List<DiskMetrics>> diskFuture = CompletableFuture.supplyAsync(
            metricsCollector::collectDiskMetrics, executorService);
        
        CompletableFuture<JVMMetrics> jvmFuture = CompletableFuture.supplyAsync(
            metricsCollector::collectJVMMetrics, executorService);
        
        // Esperar a que todas las métricas se completen
        CompletableFuture.allOf(cpuFuture, memoryFuture, diskFuture, jvmFuture).join();
        
        // Construir el objeto SystemMetrics
        return SystemMetrics.builder()
            .serverMetrics(serverMetrics)
            .cpuMetrics(cpuFuture.join())
            .memoryMetrics(memoryFuture.join())
            .diskMetrics(diskFuture.join())
            .jvmMetrics(jvmFuture.join())
            .build();
    }
    
    /**
     * Analiza las métricas y genera un perfil de rendimiento
     */
    private PerformanceProfile analyzePerformance(SystemMetrics metrics) {
        // A new analyzer per run picks up the current weights and thresholds.
        return new PerformanceAnalyzer(config).analyze(metrics);
    }
    
    /**
     * Limpia la caché de resultados
     */
    public void clearCache(Player player) {
        cacheService.invalidate(player.getUniqueId());
    }
    
    /**
     * Apaga el servicio y libera recursos
     */
    public void shutdown() {
        // The cache sweep stops first. Workers then get up to 5 seconds before being interrupted,
        // and an interrupt during the wait is restored on this thread.
        cacheService.shutdown();
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
