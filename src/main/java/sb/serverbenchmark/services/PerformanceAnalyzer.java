package sb.serverbenchmark.services;

import java.util.ArrayList;
import java.util.List;

import sb.serverbenchmark.models.CPUMetrics;
import sb.serverbenchmark.models.DiskMetrics;
import sb.serverbenchmark.models.IssueSeverity;
import sb.serverbenchmark.models.JVMMetrics;
import sb.serverbenchmark.models.MemoryMetrics;
import sb.serverbenchmark.models.PerformanceGrade;
import sb.serverbenchmark.models.PerformanceIssue;
import sb.serverbenchmark.models.PerformanceProfile;
import sb.serverbenchmark.models.PlayerRecommendation;
import sb.serverbenchmark.models.ServerMetrics;
import sb.serverbenchmark.models.SystemMetrics;

public class PerformanceAnalyzer {
    
    private final ConfigurationService config;
    
    public PerformanceAnalyzer(ConfigurationService config) {
        this.config = config;
    }
    
    /**
     * Analisa as métricas do sistema e retorna um perfil de performance completo
     */
    public PerformanceProfile analyze(SystemMetrics metrics) {
        // Calcular scores individuais
        double tpsScore = calculateTPSScore(metrics.getServerMetrics());
        double cpuScore = calculateCPUScore(metrics.getCpuMetrics());
        double memoryScore = calculateMemoryScore(metrics.getMemoryMetrics(), metrics.getJvmMetrics());
        double diskScore = calculateDiskScore(metrics.getDiskMetrics());
        double jvmScore = calculateJVMScore(metrics.getJvmMetrics());
        
        // Calcular nota ponderada
        double overallScore = (
            tpsScore * config.getTpsWeight() +
            cpuScore * config.getCpuWeight() +
            memoryScore * config.getMemoryWeight() +
            diskScore * config.getDiskWeight() +
            jvmScore * config.getJvmWeight()
        );
        
        // Determinar grau da nota
        PerformanceGrade grade = calculateGrade(overallScore);
        
        // Calcular número de jogadores recomendado
        PlayerRecommendation recommendation = calculatePlayerRecommendation(overallScore, metrics);
        
        // Identificar problemas
        List<PerformanceIssue> issues = detectPerformanceIssues(metrics);
        
        // Gerar sugestões de otimização
        List<String> optimizations = generateOptimizationSuggestions(metrics, issues);
        
        // All five sub-scores are stored along with the overall score, so callers can see which
        // category lowered it.
        return PerformanceProfile.builder()
            .overallScore(overallScore)
            .tpsScore(tpsScore)
            .cpuScore(cpuScore)
            .memoryScore(memoryScore)
            .diskScore(diskScore)
            .jvmScore(jvmScore)
            .grade(grade)
            .playerRecommendation(recommendation)
            .issues(issues)
            .optimizationSuggestions(optimizations)
            .build();
    }
    
    /**
     * Calcula score baseado no TPS do servidor
     * TPS ideal = 20.0, penalizações conforme TPS diminui
     */
    private double calculateTPSScore(ServerMetrics metrics) {
        double tps = metrics.getTps();
        
        // Each band is linear: 17.5 TPS gives 60 + 1.5 × 10 = 75, and 19.9 gives 99. Anything at
        // or above 19.95 counts as a full 100.
        if (tps >= 19.95) {
            return 100.0;
        } else if (tps >= 19.0) {
            // 90-100 para TPS entre 19-19.95
            return 90.0 + (tps - 19.0) * 10.0;
        } else if (tps >= 18.0) {
            // 80-90 para TPS entre 18-19
            return 80.0 + (tps - 18.0) * 10.0;
        } else if (tps >= 16.0) {
            // 60-80 para TPS entre 16-18
            return 60.0 + (tps - 16.0) * 10.0;
        } else if (tps >= 14.0) {
            // 40-60 para TPS entre 14-16
            return 40.0 + (tps - 14.0) * 10.0;
        } else {
            // 0-40 para TPS abaixo de 14
            return Math.max(0, tps * 2.86);
        }
    }
    
    /**
     * Calcula score baseado no uso da CPU
     */
    private double calculateCPUScore(CPUMetrics metrics) {
        double loadScore = 100.0 - Math.min(metrics.getCurrentLoad(), 100.0);
        
        // Penalizar se load average está muito alto
        double loadAvgScore = 100.0;
        // The 1-minute load average per logical core is penalized only above 1.0, at 50 points per
        // extra unit. A load of 6 on 4 cores gives a ratio of 1.5 and a score of 75, and a ratio
        // of 3 reaches 0.
        double coreRatio = metrics.getLoadAverage1Min() / metrics.getLogicalCores();
        if (coreRatio > 1.0) {
            loadAvgScore = Math.max(0, 100.0 - (coreRatio - 1.0) * 50);
        }
        
        // Considerar frequência atual vs máxima
        double frequencyScore = 100.0;
        // Without a known maximum frequency, the frequency part stays at 100.
        if (metrics.getMaxFrequency() > 0) {
            frequencyScore = (metrics.getCurrentFrequency() / (double) metrics.getMaxFrequency()) * 100;
        }
        
        return (loadScore * 0.5 + loadAvgScore * 0.3 + frequencyScore * 0.2);
    }
    
    /**
     * Calcula score baseado no uso de memória
     */
    private double calculateMemoryScore(MemoryMetrics memory, JVMMetrics jvm) {
        // Score baseado na memória disponível
        double systemMemoryScore = 100.0 - memory.getUsagePercentage();
        
        // Score baseado no uso do heap JVM
        double jvmMemoryScore = 100.0;
        // With no reported maximum, the JVM part keeps its full 100.
        if (jvm.getMaxMemory() > 0) {
            double jvmUsagePercent = (jvm.getUsedMemory() / (double) jvm.getMaxMemory()) * 100;
            jvmMemoryScore = 100.0 - jvmUsagePercent;
        }
        
        // Swap é ruim para performance
        double swapScore = 100.0;
        if (memory.getSwapTotal() > 0) {
            double swapUsagePercent = (memory.getSwapUsed() / (double) memory.getSwapTotal()) * 100;
            // Swap usage counts double: 25% swap gives 50, and 50% or more gives 0.
            swapScore = 100.0 - Math.min(swapUsagePercent * 2, 100.0); // Penalizar mais o swap
        }
        
        return (systemMemoryScore * 0.5 + jvmMemoryScore * 0.35 + swapScore * 0.15);
    }
    
    /**
     * Calcula score baseado no I/O de disco
     */
    private double calculateDiskScore(List<DiskMetrics> disks) {
        // With no disks the score is a neutral 100, and the division below is never reached.
        if (disks.isEmpty()) {
            return 100.0;
        }
        
        double totalScore = 0.0;
        
        for (DiskMetrics disk : disks) {
            // Score baseado na fila de I/O (queue length)
            double queueScore = 100.0 - Math.min(disk.getQueueLength() * 10, 100.0);
            
            // Score baseado na atividade de I/O
            double ioScore = 100.0;
            long totalOps = disk.getReadOperations() + disk.getWriteOperations();
            // Above 10000 combined operations, each extra 1000 costs one point. 15000 operations
            // give 95, and 110000 or more give 0.
            if (totalOps > 10000) { // Muita atividade de I/O
                ioScore = Math.max(0, 100.0 - (totalOps - 10000) / 1000.0);
            }
            
            totalScore += (queueScore * 0.6 + ioScore * 0.4);
        }
        
        // Every disk weighs the same in the average, whatever its size or load.
        return totalScore / disks.size();
    }
    
    /**
     * Calcula score baseado nas métricas da JVM
     */
    private double calculateJVMScore(JVMMetrics jvm) {
        // Score baseado no GC
        double gcScore = 100.0;
        if (jvm.getGcTime() > 0) {
            // GC time em relação a um minuto
            double gcTimePercent = (jvm.getGcTime() / 60000.0) * 100;
            gcScore = Math.max(0, 100.0 - gcTimePercent);
        }
        
        // Score baseado no heap usage
        double heapScore = 100.0;
        if (jvm.getHeapMemoryMax() > 0) {
            double heapUsagePercent = (jvm.getHeapMemoryUsed() / (double) jvm.getHeapMemoryMax()) * 100;
            // Heap only costs points above 90% usage, at 10 points per percent: 95% gives 50, and
            // 100% gives 0.
            if (heapUsagePercent > 90) {
                heapScore = Math.max(0, 100.0 - (heapUsagePercent - 90) * 10);
            }
        }
        
        // Score baseado na quantidade de threads
        double threadScore = 100.0;
        int threadCount = jvm.getThreadCount();
        if (threadCount > 1000) { // Muitas threads
            // Every 10 threads above 1000 cost one point. 1500 threads give 50, and 2000 or more
            // give 0.
            threadScore = Math.max(0, 100.0 - (threadCount - 1000) / 10.0);
        }
        
        return (gcScore * 0.4 + heapScore * 0.4 + threadScore * 0.2);
    }
    
    /**
     * Determina o grau baseado na nota geral
     */
    private PerformanceGrade calculateGrade(double score) {
        // Checked from highest to lowest, so each grade covers [threshold, next threshold). 84.9
        // is GOOD.
        if (score >= 95) return PerformanceGrade.EXCEPTIONAL;
        if (score >= 85) return PerformanceGrade.EXCELLENT;
        if (score >= 75) return PerformanceGrade.GOOD;
        if (score >= 60) return PerformanceGrade.FAIR;
        if (score >= 40) return PerformanceGrade.POOR;
        return PerformanceGrade.CRITICAL;
    }
    
    /**
     * Calcula recomendações de número de jogadores
     */
    private PlayerRecommendation calculatePlayerRecommendation(double score, SystemMetrics metrics) {
        // Base no score geral
        double baseCapacity = score * 2; // Score 50 = 100 jogadores base
        
        // Ajustes baseados nos recursos do sistema
        double memoryGB = metrics.getMemoryMetrics().getAvailableMemory() / (1024.0 * 1024.0 * 1024.0);
        int cores = metrics.getCpuMetrics().getLogicalCores();
        
        // Fatores de ajuste
        double memoryFactor = Math.min(memoryGB * 5, 100); // 5 jogadores por GB
        // Example: score 80 gives base 160, 8 GB available gives 40 and 4 cores gives 40. That
        // makes 80 + 12 + 8 = 100, so the result is min 30, optimal 70, max 120. The memory factor
        // stops growing at 20 GB.
        double coreFactor = cores * 10; // 10 jogadores por core
        
        // Calcular capacidades
        double adjustedCapacity = (baseCapacity * 0.5 + memoryFactor * 0.3 + coreFactor * 0.2);
        
        // Each value is floored (5, 10, 20) before the 300 cap and the low-TPS cut, so the cut can
        // take them below those floors. A maximum of 20 becomes 16.
        int minimum = Math.max(5, (int)(adjustedCapacity * 0.3));
        int optimal = Math.max(10, (int)(adjustedCapacity * 0.7));
        int maximum = Math.max(20, (int)(adjustedCapacity * 1.2));
        
        // Limites práticos
        maximum = Math.min(maximum, 300); // Máximo 300 jogadores
        
        // Ajustar baseado no TPS atual
        if (metrics.getServerMetrics().getTps() < 18) {
            // Casting to int truncates, so 70 × 0.8 becomes 56 and 29 × 0.8 becomes 23.
            minimum = (int)(minimum * 0.8);
            optimal = (int)(optimal * 0.8);
            maximum = (int)(maximum * 0.8);
        }
        
        return new PlayerRecommendation(minimum, optimal, maximum);
    }
    
    /**
     * Detecta problemas de performance baseados nas métricas
     */
    private List<PerformanceIssue> detectPerformanceIssues(SystemMetrics metrics) {
        List<PerformanceIssue> issues = new ArrayList<>();
        
        // Verificar TPS baixo
        if (metrics.getServerMetrics().getTps() < 18.0) {
            // This TPS limit (18) is stricter than the one for optimization suggestions (19). TPS
            // between 18 and 19 yields suggestions but no issue.
            issues.add(new PerformanceIssue(
                IssueSeverity.HIGH,
                "Low TPS detected",
                String.format("Server TPS is %.2f, which may cause lag", 
                    metrics.getServerMetrics().getTps())
            ));
        }
        
        // Verificar CPU sobrecarregada
        if (metrics.getCpuMetrics().getCurrentLoad() > 80) {
            // Issues start above 80% load, while CPU suggestions already start above 70%.
            issues.add(new PerformanceIssue(
                IssueSeverity.HIGH,
                "High CPU usage",
                String.format("CPU load is %.1f%%, consider optimizing plugins", 
                    metrics.getCpuMetrics().getCurrentLoad())
            ));
        }
        
        // Verificar memória insuficiente
        if (metrics.getMemoryMetrics().getUsagePercentage() > 85) {
            issues.add(new PerformanceIssue(
                IssueSeverity.MEDIUM,
                "High memory usage",
                "System memory usage is above 85%, consider allocating more RAM"
            ));
        }
        
        // Verificar GC excessivo
        if (metrics.getJvmMetrics().getGcTime() > 5000) { // Mais de 5 segundos de GC
            issues.add(new PerformanceIssue(
                IssueSeverity.MEDIUM,
                "Excessive garbage collection",
                "GC is taking significant time, consider JVM tuning"
            ));
        }
        
        return issues;
    }
    
    /**
     * Gera sugestões de otimização baseadas na análise
     */
    private List<String> generateOptimizationSuggestions(SystemMetrics metrics, List<PerformanceIssue> issues) {
        List<String> suggestions = new ArrayList<>();
        
        // Sugestões baseadas em TPS baixo
        if (metrics.getServerMetrics().getTps() < 19.0) {
            suggestions.add("Reduce view-distance in server.properties");
            suggestions.add("Optimize entity activation ranges");
            suggestions.add("Consider using performance optimization plugins");
        }
        
        // Sugestões baseadas em CPU alta
        if (metrics.getCpuMetrics().getCurrentLoad() > 70) {
            suggestions.add("Review and optimize heavy plugins");
            suggestions.add("Enable async chunk loading if available");
            suggestions.add("Consider upgrading CPU or adding more cores");
        }
        
        // Sugestões baseadas no uso do heap
        if (metrics.getJvmMetrics().getHeapMemoryUsed() > metrics.getJvmMetrics().getHeapMemoryMax() * 0.8) {
            // Reached when heap used exceeds 80% of heap max. Unlike the JVM score, there is no
            // check here for a zero maximum.
            suggestions.add("Increase allocated heap memory with -Xmx flag");
            suggestions.add("Enable G1GC garbage collector for better performance");
            suggestions.add("Add JVM flags: -XX:+UseG1GC -XX:+ParallelRefProcEnabled");
        }
        
        return suggestions;
    }
}
