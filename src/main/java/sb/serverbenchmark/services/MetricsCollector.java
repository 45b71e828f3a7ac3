/*
 * Gathers one snapshot of host, JVM and server state. OSHI supplies CPU, memory, disk and uptime
 * figures, the management beans supply heap, thread and garbage-collection counters, and the
 * Bukkit API plus reflection supply players, chunks, entities and TPS. The OSHI handles are
 * created once in the constructor and shared by every collect method. BenchmarkService calls
 * collectServerMetrics on the calling thread, then runs the other four collectors in parallel on
 * its worker pool and joins them into one SystemMetrics.
 */
package sb.serverbenchmark.services;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.ServerMetrics;

/**
 * Servicio principal para recolectar métricas del sistema usando OSHI
 */
public class MetricsCollector {
    
    private final Plugin plugin;
    /**
     * Built once and reused; the hardware and os handles below come from it and are read on every
     * collection, including from several worker threads at once.
     */
    private final SystemInfo systemInfo;
    private final HardwareAbstractionLayer hardware;
    private final OperatingSystem os;
    
    public MetricsCollector(Plugin plugin) {
        this.plugin = plugin;
        this.systemInfo = new SystemInfo();
        this.hardware = systemInfo.getHardware();
        this.os = systemInfo.getOperatingSystem();
    }
    
    /**
     * Recolecta métricas de CPU usando OSHI
     */
    public CPUMetrics collectCPUMetrics() {
        CentralProcessor processor = hardware.getProcessor();
        
        // Obtener uso de CPU con muestreo
        long[] prevTicks = processor.getSystemCpuLoadTicks();
        // The tick array is a baseline: getSystemCpuLoadBetweenTicks compares the counters now
        // with prevTicks, so the sleep sets a one-second sampling window and blocks this worker
        // for that long. If interrupted, the window ends early and the interrupt flag is restored
        // for the caller.
        try {
            Thread.sleep(1000); // Esperar 1 segundo para medición precisa
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The load comes back as a fraction, so 0.42 becomes 42.0 percent.
        double cpuLoad = processor.getSystemCpuLoadBetweenTicks(prevTicks) * 100;
        
        // Obtener información detallada
        double[] loadAverage = processor.getSystemLoadAverage(3);
        // loadAverage holds the 1, 5 and 15 minute averages at indexes 0, 1 and 2, read in that
        // order by the builder below.
        int physicalCores = processor.getPhysicalProcessorCount();
        int logicalCores = processor.getLogicalProcessorCount();
        
        // Obtener frecuencias
        long[] frequencies = processor.getCurrentFreq();
        // Averages the per-processor frequencies: 3000000000, 3100000000 and 3300000000 Hz sum to
        // 9400000000, and dividing by 3 gives 3133333333 with the remainder dropped by long
        // division.
        long avgFrequency = 0;
        for (long freq : frequencies) {
            avgFrequency += freq;
        }
        avgFrequency /= frequencies.length;
        
        // Context switches and interrupts are cumulative counters, not rates over the one-second
        // sample.
        return CPUMetrics.builder()
                .processorName(processor.getProcessorIdentifier().getName())
                .physicalCores(physicalCores)
                .logicalCores(logicalCores)
                .currentLoad(cpuLoad)
                .loadAverage1Min(loadAverage[0])
                .loadAverage5Min(loadAverage[1])
                .loadAverage15Min(loadAverage[2])
                .currentFrequency(avgFrequency)
                .maxFrequency(processor.getMaxFreq())
                .contextSwitches(processor.getContextSwitches())
                .interrupts(processor.getInterrupts())
                .build();
    }
    
    /**
     * Recolecta métricas de memoria RAM
     */
    public MemoryMetrics collectMemoryMetrics() {
        GlobalMemory memory = hardware.getMemory();
        
        long total = memory.getTotal();
        long available = memory.getAvailable();
        // Used is derived rather than read: with 16 GiB total and 4 GiB available, used is 12 GiB
        // and the percentage below is 75.0.
        long used = total - available;
        
        // getVirtualMemory is called once per field, so the four virtual and swap figures are
        // separate reads.
        return MemoryMetrics.builder()
                .totalMemory(total)
                .availableMemory(available)
                .usedMemory(used)
                .usagePercentage((double) used / total * 100)
                .virtualMemoryTotal(memory.getVirtualMemory().getVirtualMax())
                .virtualMemoryUsed(memory.getVirtualMemory().getVirtualInUse())
                .swapTotal(memory.getVirtualMemory().getSwapTotal())
                .swapUsed(memory.getVirtualMemory().getSwapUsed())
                .pageSize(memory.getPageSize())
                .build();
    }
    
    /**
     * Recolecta métricas de disco
     */
    public List<DiskMetrics> collectDiskMetrics() {
        List<DiskMetrics> diskMetricsList = new ArrayList<>();
        
        // Adds one DiskMetrics per disk store OSHI reports, in its order; with no disks the list
        // is empty.
        for (HWDiskStore disk : hardware.getDiskStores()) {
            // Obtener información del disco
            long readBytes = disk.getReadBytes();
            long writeBytes = disk.getWriteBytes();
            long reads = disk.getReads();
            long writes = disk.getWrites();
            
            // Calcular bytes promedio por operación
            double readSpeed = reads > 0 ? (double) readBytes / reads : 0;
            // Both averages here and on the line above are bytes per operation, not per second:
            // 4096000 bytes over 1000 reads gives 4096.0. A disk with no reads or no writes gets 0
            // instead of a division by zero.
            double writeSpeed = writes > 0 ? (double) writeBytes / writes : 0;
            
            DiskMetrics metrics = DiskMetrics.builder()
                    .name(disk.getName())
                    .model(disk.getModel())
                    .serial(disk.getSerial())
                    .size(disk.getSize())
                    .readBytes(readBytes)
                    .writeBytes(writeBytes)
                    .readOperations(reads)
                    .writeOperations(writes)
                    .transferTime(disk.getTransferTime())
                    .queueLength(disk.getCurrentQueueLength())
                    .averageReadSpeed(readSpeed)
                    .averageWriteSpeed(writeSpeed)
                    .build();
            
            diskMetricsList.add(metrics);
        }
        
        return diskMetricsList;
    }
    
    /**
     * Recolecta métricas del servidor Minecraft
     */
    public ServerMetrics collectServerMetrics() {
        // Obtener TPS usando reflexión para compatibilidad
        double tps = getServerTPS();
        
        // Obtener información de jugadores
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        // These Bukkit calls run on whichever thread calls the method; BenchmarkService invokes it
        // directly rather than on its pool.
        int maxPlayers = Bukkit.getMaxPlayers();
        
        // Obtener información de mundos
        int loadedChunks = Bukkit.getWorlds().stream()
                .mapToInt(world -> world.getLoadedChunks().length)
                .sum();
        
        // Walks the world list a second time and sums entity counts over every loaded world.
        int entities = Bukkit.getWorlds().stream()
                .mapToInt(world -> world.getEntities().size())
                .sum();
        
        // The uptime comes from OSHI's operating system, so it is the host's uptime, not how long
        // the server has run.
        return ServerMetrics.builder()
                .tps(tps)
                .onlinePlayers(onlinePlayers)
                .maxPlayers(maxPlayers)
                .loadedChunks(loadedChunks)
                .totalEntities(entities)
                .serverVersion(Bukkit.getVersion())
                .bukkitVersion(Bukkit.getBukkitVersion())
                .uptime(os.getSystemUptime())
                .build();
    }
    
    /**
     * Recolecta métricas de JVM
     */
    public JVMMetrics collectJVMMetrics() {
        Runtime runtime = Runtime.getRuntime();
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        
        List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        // Sums time and count over every garbage collector bean, so the totals span all collectors
        // since the JVM started.
        long totalGCTime = 0;
        long totalGCCount = 0;
        
        for (GarbageCollectorMXBean gcBean : gcBeans) {
            totalGCTime += gcBean.getCollectionTime();
            totalGCCount += gcBean.getCollectionCount();
        }
        
        // usedMemory is total minus free from Runtime, read at a different moment from the
        // MemoryMXBean heap figures, so the two need not match.
        return JVMMetrics.builder()
                .maxMemory(runtime.maxMemory())
                .totalMemory(runtime.totalMemory())
                .freeMemory(runtime.freeMemory())
                .usedMemory(runtime.totalMemory() - runtime.freeMemory())
                .heapMemoryUsed(memoryBean.getHeapMemoryUsage().getUsed())
                .heapMemoryMax(memoryBean.getHeapMemoryUsage().getMax())
                .nonHeapMemoryUsed(memoryBean.getNonHeapMemoryUsage().getUsed())
                .threadCount(threadBean.getThreadCount())
                .peakThreadCount(threadBean.getPeakThreadCount())
                .totalStartedThreads(threadBean.getTotalStartedThreadCount())
                .gcCount(totalGCCount)
                .gcTime(totalGCTime)
                .availableProcessors(runtime.availableProcessors())
                .build();
    }
    
    /**
     * Obtiene el TPS del servidor usando reflexión para compatibilidad
     */
    private double getServerTPS() {
        try {
            // Reads the first element of the public recentTps array on the object returned by
            // getMinecraftServer and caps it at 20.0, so 20.3 is reported as 20.0.
            Object minecraftServer = getMinecraftServer();
            Field recentTpsField = minecraftServer.getClass().getField("recentTps");
            double[] recentTps = (double[]) recentTpsField.get(minecraftServer);
            return Math.min(recentTps[0], 20.0);
        } catch (Exception e) {
            // Any failure, such as a missing method, a missing field or a different field type, is
            // logged and reported as 20.0, the same value as a full-speed reading.
            plugin.getLogger().warning("Failed to retrieve TPS: " + e.getMessage());
            return 20.0; // Valor por defecto
        }
    }
    
    private Object getMinecraftServer() throws Exception {
        // getDeclaredMethod finds only a getServer declared on the runtime server class itself,
        // not one it inherits; any reflection error propagates to getServerTPS.
        Method getServerMethod = Bukkit.getServer().getClass().getDeclaredMethod("getServer");
        return getServerMethod.invoke(Bukkit.getServer());
    }
}
