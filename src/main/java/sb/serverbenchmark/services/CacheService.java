package sb.serverbenchmark.services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sb.serverbenchmark.models.BenchmarkResult;

/**
 * Servicio de caché para almacenar resultados de benchmark
 */
public class CacheService {
    
    /**
     * Written from benchmark workers, read from the caller thread and swept by the cleanup thread,
     * hence a concurrent map.
     */
    private final Map<UUID, CachedResult> cache;
    private final ScheduledExecutorService cleanupExecutor;
    private final long cacheDuration;
    
    public CacheService(long cacheDurationSeconds) {
        this.cache = new ConcurrentHashMap<>();
        // For example, 300 seconds becomes 300000 ms.
        this.cacheDuration = cacheDurationSeconds * 1000; // Convertir a milisegundos
        // The sweep runs every 60 seconds on one daemon thread. get() checks expiry itself, so
        // stale entries are never returned between sweeps.
        this.cleanupExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("BenchmarkCache-Cleanup");
            thread.setDaemon(true);
            return thread;
        });
        
        // Programar limpieza periódica
        cleanupExecutor.scheduleAtFixedRate(
            this::cleanupExpired,
            60, 60, TimeUnit.SECONDS
        );
    }
    
    /**
     * Almacena un resultado en caché
     */
    public void store(UUID playerId, BenchmarkResult result) {
        cache.put(playerId, new CachedResult(result, System.currentTimeMillis()));
    }
    
    /**
     * Obtiene un resultado de la caché si existe y no ha expirado
     */
    public BenchmarkResult get(UUID playerId) {
        CachedResult cached = cache.get(playerId);
        // Expired entries stay in the map until the next sweep.
        if (cached != null && !cached.isExpired(cacheDuration)) {
            return cached.result;
        }
        return null;
    }
    
    /**
     * Invalida el caché para un jugador
     */
    public void invalidate(UUID playerId) {
        cache.remove(playerId);
    }
    
    /**
     * Invalida todo el caché
     */
    public void invalidateAll() {
        cache.clear();
    }
    
    /**
     * Limpia las entradas expiradas
     */
    private void cleanupExpired() {
        cache.entrySet().removeIf(entry -> entry.getValue().isExpired(cacheDuration));
    }
    
    /**
     * Apaga el servicio de caché
     */
    public void shutdown() {
        cleanupExecutor.shutdown();
        try {
            if (!cleanupExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                cleanupExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            cleanupExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Clase interna para resultados en caché
     */
    private static class CachedResult {
        final BenchmarkResult result;
        final long timestamp;
        
        CachedResult(BenchmarkResult result, long timestamp) {
            this.result = result;
            this.timestamp = timestamp;
        }
        
        boolean isExpired(long duration) {
            // The comparison is strict and uses wall-clock time. An entry stored at 1000 with
            // duration 300000 is still valid at 301000 and expires at 301001.
            return System.currentTimeMillis() - timestamp > duration;
        }
    }
}
