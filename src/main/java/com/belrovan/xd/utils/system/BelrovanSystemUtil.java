/*
 * Gathers device, runtime and process information, runs external commands, samples CPU and heap
 * usage on a background schedule, stores settings in SharedPreferences and keeps an in-memory
 * cache with expiry, each in its own static nested class. SystemTools and SystemConfigManager
 * reach a Context through BelrovanApplication.getInstance(), so the application instance must
 * exist before they are used. PerformanceMonitor's scheduled task writes atomic fields that its
 * getters read, so startMonitoring must run before the getters report anything but 0. The plain
 * classes at the end carry the results as public final fields.
 */
package com.belrovan.xd.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belrovan.xd.BelrovanApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Belrovan系统工具类
 * 提供系统级别的信息获取、配置管理和系统操作功能
 * 
 * 功能特性：
 * 💻 系统信息获取 - 设备信息、系统属性、硬件信息
 * ⚙️ 配置管理 - 系统配置读取、设置保存
 * 📊 性能监控 - CPU、内存、存储使用情况
 */
public class BelrovanSystemUtil {
    
    /**
     * Log tag used by every nested class when it catches and logs a failure.
     */
    private static final String TAG = "BelrovanSystemUtil";
    
    /**
     * 📱 系统信息工具
     */
    public static class SystemTools {
        
        /**
         * 获取系统时间信息
         * @return 时间信息
         */
        public static SystemTimeInfo getSystemTime() {
            // One Date backs all three formatted strings so they describe the same instant; the
            // two raw timestamps are read a moment later.
            Date now = new Date();
            
            // SimpleDateFormat is not thread-safe, so new instances on each call keep concurrent
            // callers apart; they use the default locale and time zone.
            SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            
            return new SystemTimeInfo(
                now,
                fullFormat.format(now),
                timeFormat.format(now),
                dateFormat.format(now),
                System.currentTimeMillis(),
                System.nanoTime()
            );
        }
        
        /**
         * 检查系统状态
         * @return 系统状态信息
         */
        public static SystemStatus checkSystemStatus() {
            // Each call queries the ActivityManager and the resources anew; nothing is cached
            // between calls.
            return new SystemStatus(
                isLowMemoryDevice(),
                isTabletDevice(),
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                getDeviceDensity()
            );
        }
        
        private static boolean isLowMemoryDevice() {
            ActivityManager activityManager = (ActivityManager) 
                getSystemContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // The limit is computed in int: 512 × 1024 × 1024 = 536,870,912, which fits below
            // Integer.MAX_VALUE, then widened to compare with totalMem in bytes. A device with
            // exactly 512 MiB does not count as low-memory.
            return memoryInfo.totalMem < 512 * 1024 * 1024; // 小于512MB
        }
        
        private static boolean isTabletDevice() {
            // screenLayout packs several fields; the mask keeps only the size bucket, and since
            // the constants order small < normal < large < xlarge, large and xlarge screens count
            // as tablets.
            return (getSystemContext().getResources().getConfiguration().screenLayout 
                    & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) 
                    >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        
        private static float getDeviceDensity() {
            // Density is the dp-to-pixel scale, so 2.0 means one dp covers two pixels.
            return getSystemContext().getResources().getDisplayMetrics().density;
        }
        
        /**
         * 执行系统命令
         * @param command 命令字符串
         * @return 命令输出
         */
        public static CommandResult executeCommand(String command) {
            try {
                // exec(String) splits the command on whitespace and starts the program directly
                // without a shell, so pipes, redirection and quotes reach it as literal arguments.
                Process process = Runtime.getRuntime().exec(command);
                
                BufferedReader outputReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                BufferedReader errorReader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
                
                StringBuilder output = new StringBuilder();
                StringBuilder error = new StringBuilder();
                
                // stderr is read on its own thread, so a command that fills it cannot block while
                // stdout is read to its end.
                Thread errorPump = new Thread(() -> {
                    try {
                        String errorLine;
                        while ((errorLine = errorReader.readLine()) != null) {
                            error.append(errorLine).append("\n");
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Command error stream failed", e);
                    }
                });
                errorPump.start();
                
                String line;
                while ((line = outputReader.readLine()) != null) {
                    output.append(line).append("\n");
                }
                // Joining the pump after stdout ends makes the error text complete and visible to
                // this thread before it is turned into a string.
                errorPump.join();
                
                // waitFor comes after both streams reached end of file, so the exit code is read
                // once the process has closed its output.
                int exitCode = process.waitFor();
                
                return new CommandResult(exitCode, output.toString(), error.toString());
            } catch (Exception e) {
                Log.e(TAG, "Command execution failed", e);
                // Any failure, including interruption during join or waitFor, gives exit code -1,
                // empty output and the exception message as error text, which may be null.
                return new CommandResult(-1, "", e.getMessage());
            }
        }
        
        /**
         * 获取系统进程列表
         * @return 进程信息列表
         */
        public static List<ProcessInfo> getRunningProcesses() {
            // One entry is added per line after the first that splits into at least two fields; if
            // anything fails, the entries parsed so far are returned.
            List<ProcessInfo> processes = new ArrayList<>();
            
            try {
                Process process = Runtime.getRuntime().exec("ps");
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                
                String line;
                boolean firstLine = true;
                while ((line = reader.readLine()) != null) {
                    if (firstLine) {
                        firstLine = false;
                        continue; // 跳过标题行
                    }
                    
                    // Fields are split on runs of whitespace. Only the first two fields and the
                    // last one are kept, so a command containing spaces keeps just its final
                    // token. ps prints USER before PID.
                    String[] parts = line.split("\\s+");
                    // For a line such as "root 1 0 ... init", pid is "1", user is "root" and
                    // command is "init".
                    if (parts.length >= 2) {
                        processes.add(new ProcessInfo(
                            parts[1], // PID
                            parts[0], // USER
                            parts[parts.length - 1] // COMMAND
                        ));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to get running processes", e);
            }
            
            return processes;
        }
        
        /**
         * 获取系统日志
         * @param maxLines 最大行数
         * @return 日志内容
         */
        public static List<String> getSystemLogs(int maxLines) {
            List<String> logs = new ArrayList<>();
            
            try {
                // logcat -d dumps the current log buffer and exits instead of following new
                // output.
                Process process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                
                String line;
                // The size check runs before each read, so maxLines of 0 or below reads nothing
                // and returns an empty list; with maxLines 3 at most three lines are read and the
                // rest of the dump stays unread.
                while (logs.size() < maxLines && (line = reader.readLine()) != null) {
                    logs.add(line);
                }
            } catch (Exception e) {
                // On failure the lines collected so far are returned.
                Log.e(TAG, "Failed to get system logs", e);
            }
            
            return logs;
        }
        
        private static Context getSystemContext() {
            // Every SystemTools method that touches services or resources goes through here, so
            // each needs the application instance set.
            return BelrovanApplication.getInstance();
        }
    }
    
    /**
     * 📊 性能监控工具
     */
    public static class PerformanceMonitor {
        /**
         * A single thread runs the sampling task; the executor is static and final, so shutting it
         * down in stopMonitoring lasts for the life of the class.
         */
        private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        /**
         * lastCpuTime and lastUpTime hold the previous sample; 0 in lastCpuTime means no sample
         * has been stored yet.
         */
        private static final AtomicLong lastCpuTime = new AtomicLong(0);
        private static final AtomicLong lastUpTime = new AtomicLong(0);
        /**
         * Latest percentages, written by the scheduler thread and read by the getters from any
         * thread; both start at 0.
         */
        private static final AtomicInteger cpuUsage = new AtomicInteger(0);
        private static final AtomicInteger memoryUsage = new AtomicInteger(0);
        
        /**
         * 开始性能监控
         */
        public static void startMonitoring() {
            // Samples at once and then every second. Each call schedules one more task, so two
            // calls sample twice per second. Exceptions are caught inside because a periodic task
            // that throws is not run again by the executor.
            scheduler.scheduleAtFixedRate(() -> {
                try {
                    updateCpuUsage();
                    updateMemoryUsage();
                } catch (Exception e) {
                    Log.e(TAG, "Performance monitoring failed", e);
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
        
        /**
         * 停止性能监控
         */
        public static void stopMonitoring() {
            // After shutdown no further periodic runs start, and the executor rejects a later
            // startMonitoring with RejectedExecutionException.
            scheduler.shutdown();
        }
        
        /**
         * 获取当前CPU使用率
         * @return CPU使用率(0-100)
         */
        public static int getCpuUsage() {
            // Last computed value; stays 0 until at least two samples have been taken.
            return cpuUsage.get();
        }
        
        /**
         * 获取当前内存使用率
         * @return 内存使用率(0-100)
         */
        public static int getMemoryUsage() {
            // Stays 0 until the first sample has run.
            return memoryUsage.get();
        }
        
        private static void updateCpuUsage() {
            try {
                // 简化的CPU使用率计算
                // The process's CPU time in milliseconds, against the time passed on all cores.
                long cpuTime = android.os.Process.getElapsedCpuTime();
                
                long currentTime = System.currentTimeMillis();
                // The first sample only stores a baseline, because a rate needs two readings.
                if (lastCpuTime.get() > 0) {
                    long timeDiff = currentTime - lastUpTime.get();
                    long cpuDiff = cpuTime - lastCpuTime.get();
                    
                    if (timeDiff > 0) {
                        // Example: 1,000 ms between samples, 400 ms more CPU time, 4 cores: 400 ×
                        // 100 / 1000 / 4 = 10. Integer division truncates at each step, and the
                        // clamp keeps the value within 0–100 if the wall clock jumps.
                        int usage = (int) ((cpuDiff * 100) / timeDiff / Runtime.getRuntime().availableProcessors());
                        cpuUsage.set(Math.max(0, Math.min(100, usage)));
                    }
                }
                
                // The baseline moves on even when timeDiff is 0 or negative, so a clock step back
                // costs only one reading.
                lastCpuTime.set(cpuTime);
                lastUpTime.set(currentTime);
            } catch (Exception e) {
                Log.e(TAG, "CPU usage update failed", e);
            }
        }
        
        private static void updateMemoryUsage() {
            try {
                Runtime runtime = Runtime.getRuntime();
                // The divisor is the heap limit, not the current heap size, so the value shows how
                // close the heap is to maxMemory; 64 MB used of a 256 MB limit gives 25.
                long totalMemory = runtime.maxMemory();
                long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                
                if (totalMemory > 0) {
                    int usage = (int) ((usedMemory * 100) / totalMemory);
                    memoryUsage.set(Math.max(0, Math.min(100, usage)));
                }
            } catch (Exception e) {
                Log.e(TAG, "Memory usage update failed", e);
            }
        }
        
        /**
         * 执行性能测试
         * @return 性能测试结果
         */
        public static PerformanceTestResult runPerformanceTest() {
            // Each phase is timed in milliseconds with currentTimeMillis, so a short phase can
            // show 0.
            long startTime = System.currentTimeMillis();
            long startNano = System.nanoTime();
            
            // CPU性能测试
            long cpuStart = System.currentTimeMillis();
            // The sum is returned in the result, which makes the loop's work visible to the
            // caller.
            double result = 0;
            // Starts at 1: log(0) is -Infinity, and 0 * -Infinity would make the sum NaN.
            for (int i = 1; i < 1000000; i++) {
                result += Math.sqrt(i) * Math.log(i);
            }
            long cpuTime = System.currentTimeMillis() - cpuStart;
            
            // 内存性能测试
            long memStart = System.currentTimeMillis();
            List<byte[]> memoryTest = new ArrayList<>();
            // 100 allocations of 102,400 bytes, 10,240,000 bytes in all, stay referenced by the
            // list until timing ends, then clear releases them.
            for (int i = 0; i < 100; i++) {
                memoryTest.add(new byte[1024 * 100]); // 100KB per allocation
            }
            long memTime = System.currentTimeMillis() - memStart;
            memoryTest.clear();
            
            // 磁盘IO测试
            long ioStart = System.currentTimeMillis();
            // 10,000 characters are written to a file at the external storage root, and the file
            // is deleted right after.
            String testData = "A".repeat(10000);
            try {
                File tempFile = new File(Environment.getExternalStorageDirectory(), "performance_test.tmp");
                try (FileWriter writer = new FileWriter(tempFile)) {
                    writer.write(testData);
                }
                tempFile.delete();
            } catch (Exception e) {
                // When the write fails, the time until the failure is still reported as ioTime.
                Log.w(TAG, "Disk IO test failed", e);
            }
            long ioTime = System.currentTimeMillis() - ioStart;
            
            // The millisecond and nanosecond totals cover the same span, including any logging of
            // an IO failure.
            long totalTime = System.currentTimeMillis() - startTime;
            long totalNano = System.nanoTime() - startNano;
            
            return new PerformanceTestResult(
                totalTime,
                totalNano,
                cpuTime,
                memTime,
                ioTime,
                result
            );
        }
    }
    
    /**
     * 🔧 系统信息收集器
     */
    public static class SystemInfoCollector {
        
        /**
         * 获取系统属性信息
         * @return 系统属性Map
         */
        public static Map<String, String> getSystemProperties() {
            // HashMap keeps no insertion order, so iterating the result yields the keys in hash
            // order.
            Map<String, String> properties = new HashMap<>();
            
            // Android 系统信息
            properties.put("Android Version", Build.VERSION.RELEASE);
            properties.put("SDK Level", String.valueOf(Build.VERSION.SDK_INT));
            properties.put("Device Model", Build.MODEL);
            properties.put("Manufacturer", Build.MANUFACTURER);
            properties.put("Brand", Build.BRAND);
            properties.put("Product", Build.PRODUCT);
            properties.put("Hardware", Build.HARDWARE);
            properties.put("Board", Build.BOARD);
            properties.put("Bootloader", Build.BOOTLOADER);
            properties.put("Fingerprint", Build.FINGERPRINT);
            properties.put("Serial", Build.SERIAL);
            
            return properties;
        }
        
        /**
         * 获取设备信息
         * @return 设备信息对象
         */
        public static DeviceInfo getDeviceInfo() {
            // Carries part of the same Build values as typed fields, with the SDK level as an int
            // instead of text.
            return new DeviceInfo(
                Build.MODEL,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                Build.HARDWARE,
                Build.BOARD
            );
        }
        
        /**
         * 获取系统架构信息
         * @return 架构信息
         */
        public static SystemArchitecture getSystemArchitecture() {
            // SUPPORTED_ABIS lists the device's ABIs in order of preference; the 32- and 64-bit
            // arrays split that list by word size.
            return new SystemArchitecture(
                Build.SUPPORTED_ABIS,
                Build.SUPPORTED_32_BIT_ABIS,
                Build.SUPPORTED_64_BIT_ABIS,
                System.getProperty("os.arch"),
                System.getProperty("os.name")
            );
        }
        
        /**
         * 获取运行时信息
         * @return 运行时信息
         */
        public static RuntimeInfo getRuntimeInfo() {
            Runtime runtime = Runtime.getRuntime();
            // totalMemory and freeMemory are read in separate calls, so usedMemory reflects the
            // current heap size at roughly one moment, while maxMemory is the limit the heap may
            // grow to.
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            long usedMemory = totalMemory - freeMemory;
            long maxMemory = runtime.maxMemory();
            
            return new RuntimeInfo(
                maxMemory,
                totalMemory,
                freeMemory,
                usedMemory,
                runtime.availableProcessors(),
                System.currentTimeMillis(),
                System.nanoTime()
            );
        }
        
        /**
         * 获取系统负载信息
         * @return 系统负载数据
         */
        public static SystemLoadInfo getSystemLoadInfo() {
            try {
                // CPU load is not measured; -1 marks it as unavailable
                double loadAverage = -1;
                int availableProcessors = Runtime.getRuntime().availableProcessors();
                
                // processCount comes from running ps and threadCount counts threads in this
                // process; each is -1 when its own lookup fails.
                return new SystemLoadInfo(
                    loadAverage,
                    availableProcessors,
                    getProcessCount(),
                    getThreadCount()
                );
            } catch (Exception e) {
                Log.e(TAG, "Failed to get system load info", e);
                // Fallback when building the result throws: load -1 and processors, processes and
                // threads 0.
                return new SystemLoadInfo(-1, 0, 0, 0);
            }
        }
        
        /**
         * Counts every line ps prints, the first included, while getRunningProcesses skips that
         * line; a first line plus 40 rows gives 41.
         */
        private static int getProcessCount() {
            try {
                Process process = Runtime.getRuntime().exec("ps");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                
                int count = 0;
                while (reader.readLine() != null) {
                    count++;
                }
                return count;
            } catch (Exception e) {
                // -1 marks that ps could not be run or read.
                return -1;
            }
        }
        
        private static int getThreadCount() {
            // Thread.getAllStackTraces returns one map entry per live thread in this process, so
            // its size is the thread count.
            try {
                // 获取当前进程的线程数
                return Thread.getAllStackTraces().size();
            } catch (Exception e) {
                return -1;
            }
        }
    }
    
    /**
     * ⚙️ 配置管理工具
     */
    public static class SystemConfigManager {
        /**
         * Name of the private preferences file; changing it starts from an empty store.
         */
        private static final String CONFIG_FILE = "belrovan_system_config";
        /**
         * Set when the class is first used, so BelrovanApplication.getInstance() must already
         * return the application then, or class initialization fails.
         */
        private static final SharedPreferences preferences = getSharedPreferences();
        
        /**
         * 保存配置
         * @param key 配置键
         * @param value 配置值
         */
        public static void saveConfig(String key, String value) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getConfig right after already sees the new value.
            preferences.edit().putString(key, value).apply();
        }
        
        /**
         * 读取配置
         * @param key 配置键
         * @param defaultValue 默认值
         * @return 配置值
         */
        public static String getConfig(String key, String defaultValue) {
            // Reading a key that was stored as another type, such as one saved with saveIntConfig,
            // throws ClassCastException.
            return preferences.getString(key, defaultValue);
        }
        
        /**
         * 保存布尔配置
         * @param key 配置键
         * @param value 配置值
         */
        public static void saveBooleanConfig(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }
        
        /**
         * 读取布尔配置
         * @param key 配置键
         * @param defaultValue 默认值
         * @return 配置值
         */
        public static boolean getBooleanConfig(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }
        
        /**
         * 保存整数配置
         * @param key 配置键
         * @param value 配置值
         */
        public static void saveIntConfig(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }
        
        /**
         * 读取整数配置
         * @param key 配置键
         * @param defaultValue 默认值
         * @return 配置值
         */
        public static int getIntConfig(String key, int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }
        
        /**
         * 清除所有配置
         */
        public static void clearConfig() {
            // Removes every key in this file, whatever typed saver wrote it.
            preferences.edit().clear().apply();
        }
        
        private static SharedPreferences getSharedPreferences() {
            return BelrovanApplication.getInstance().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        }
    }
    
    /**
     * 📁 系统缓存管理
     */
    public static class CacheManager {
        /**
         * Entries live only in process memory; an expired one stays until get touches its key or
         * cleanExpired runs.
         */
        private static final Map<String, CacheEntry> cache = new HashMap<>();
        /**
         * 5 × 60 × 1000 = 300,000 ms.
         */
        private static final long DEFAULT_TTL = 5 * 60 * 1000; // 5分钟
        
        /**
         * 设置缓存
         * @param key 缓存键
         * @param value 缓存值
         */
        public static void put(String key, Object value) {
            put(key, value, DEFAULT_TTL);
        }
        
        /**
         * 设置缓存(自定义过期时间)
         * @param key 缓存键
         * @param value 缓存值
         * @param ttl 生存时间(毫秒)
         */
        public static void put(String key, Object value, long ttl) {
            // Expiry is absolute, now plus ttl, and a put on an existing key replaces the entry. A
            // ttl of 0 keeps the value readable within the same millisecond; a negative ttl stores
            // an entry that get treats as expired.
            cache.put(key, new CacheEntry(value, System.currentTimeMillis() + ttl));
        }
        
        /**
         * 获取缓存值
         * @param key 缓存键
         * @param type 值类型
         * @param <T> 返回类型
         * @return 缓存值
         */
        public static <T> T get(String key, Class<T> type) {
            CacheEntry entry = cache.get(key);
            // An entry is still returned in its exact expiry millisecond and dropped after it;
            // removing a key that is not present does nothing.
            if (entry == null || System.currentTimeMillis() > entry.expiryTime) {
                cache.remove(key);
                return null;
            }
            // type.cast returns null for a stored null and throws ClassCastException for a value
            // of another type, leaving the entry in place.
            return type.cast(entry.value);
        }
        
        /**
         * 清理过期缓存
         */
        public static void cleanExpired() {
            long currentTime = System.currentTimeMillis();
            // Here an entry whose expiry equals the current millisecond is already removed.
            cache.entrySet().removeIf(entry -> entry.getValue().expiryTime <= currentTime);
        }
        
        /**
         * 清空所有缓存
         */
        public static void clearAll() {
            cache.clear();
        }
        
        /**
         * 获取缓存大小
         * @return 缓存条目数量
         */
        public static int getCacheSize() {
            return cache.size();
        }
        
        /**
         * Pairs a value with its absolute expiry in epoch milliseconds.
         */
        private static class CacheEntry {
            Object value;
            long expiryTime;
            
            CacheEntry(Object value, long expiryTime) {
                this.value = value;
                this.expiryTime = expiryTime;
            }
        }
    }
    
    // ==================== 数据类定义 ====================
    
    /**
     * 系统时间信息
     */
    public static class SystemTimeInfo {
        /**
         * The instant the three strings format; timestamp is epoch milliseconds read just after
         * it, and nanoTimestamp is only useful for measuring intervals.
         */
        public final Date now;
        public final String formattedDateTime;
        public final String formattedTime;
        public final String formattedDate;
        public final long timestamp;
        public final long nanoTimestamp;
        
        public SystemTimeInfo(Date now, String formattedDateTime, String formattedTime, 
                             String formattedDate, long timestamp, long nanoTimestamp) {
            this.now = now;
            this.formattedDateTime = formattedDateTime;
            this.formattedTime = formattedTime;
            this.formattedDate = formattedDate;
            this.timestamp = timestamp;
            this.nanoTimestamp = nanoTimestamp;
        }
    }
    
    /**
     * 系统状态信息
     */
    public static class SystemStatus {
        /**
         * isLowMemory is true below 512 MiB of total RAM; isTablet is true for large or xlarge
         * screens.
         */
        public final boolean isLowMemory;
        public final boolean isTablet;
        public final int sdkVersion;
        public final String osVersion;
        public final float density;
        
        public SystemStatus(boolean isLowMemory, boolean isTablet, int sdkVersion, 
                           String osVersion, float density) {
            this.isLowMemory = isLowMemory;
            this.isTablet = isTablet;
            this.sdkVersion = sdkVersion;
            this.osVersion = osVersion;
            this.density = density;
        }
    }
    
    /**
     * 进程信息
     */
    public static class ProcessInfo {
        /**
         * All three are raw text fields from one ps line.
         */
        public final String pid;
        public final String user;
        public final String command;
        
        public ProcessInfo(String pid, String user, String command) {
            this.pid = pid;
            this.user = user;
            this.command = command;
        }
    }
    
    /**
     * 命令执行结果
     */
    public static class CommandResult {
        /**
         * exitCode is -1 when the command could not be run or waited on; error then holds the
         * exception message.
         */
        public final int exitCode;
        public final String output;
        public final String error;
        
        public CommandResult(int exitCode, String output, String error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }
    }
    
    /**
     * 性能测试结果
     */
    public static class PerformanceTestResult {
        /**
         * totalTime is in milliseconds and nanoTime in nanoseconds over the same span; the three
         * durations are in milliseconds.
         */
        public final long totalTime;
        public final long nanoTime;
        public final long cpuTestDuration;
        public final long memoryTestDuration;
        public final long ioTestDuration;
        public final double cpuTestResult;
        
        public PerformanceTestResult(long totalTime, long nanoTime, long cpuTestDuration,
                                   long memoryTestDuration, long ioTestDuration, double cpuTestResult) {
            this.totalTime = totalTime;
            this.nanoTime = nanoTime;
            this.cpuTestDuration = cpuTestDuration;
            this.memoryTestDuration = memoryTestDuration;
            this.ioTestDuration = ioTestDuration;
            this.cpuTestResult = cpuTestResult;
        }
    }
    
    /**
     * 设备信息
     */
    public static class DeviceInfo {
        public final String model;
        public final String manufacturer;
        public final String brand;
        public final String androidVersion;
        public final int sdkLevel;
        public final String hardware;
        public final String board;
        
        public DeviceInfo(String model, String manufacturer, String brand, String androidVersion,
                         int sdkLevel, String hardware, String board) {
            this.model = model;
            this.manufacturer = manufacturer;
            this.brand = brand;
            this.androidVersion = androidVersion;
            this.sdkLevel = sdkLevel;
            this.hardware = hardware;
            this.board = board;
        }
    }
    
    /**
     * 系统架构信息
     */
    public static class SystemArchitecture {
        /**
         * Arrays as read from Build; the two names may be null.
         */
        public final String[] supportedAbis;
        public final String[] supported32BitAbis;
        public final String[] supported64BitAbis;
        public final String osArch;
        public final String osName;
        
        public SystemArchitecture(String[] supportedAbis, String[] supported32BitAbis,
                                 String[] supported64BitAbis, String osArch, String osName) {
            this.supportedAbis = supportedAbis;
            this.supported32BitAbis = supported32BitAbis;
            this.supported64BitAbis = supported64BitAbis;
            this.osArch = osArch;
            this.osName = osName;
        }
    }
    
    /**
     * 运行时信息
     */
    public static class RuntimeInfo {
        public final long maxMemory;
        public final long totalMemory;
        public final long freeMemory;
        /**
         * usedMemory is totalMemory minus freeMemory, measured against the current heap, not
         * maxMemory.
         */
        public final long usedMemory;
        public final int availableProcessors;
        public final long currentTime;
        public final long nanoTime;
        
        public RuntimeInfo(long maxMemory, long totalMemory, long freeMemory, long usedMemory,
                          int availableProcessors, long currentTime, long nanoTime) {
            this.maxMemory = maxMemory;
            this.totalMemory = totalMemory;
            this.freeMemory = freeMemory;
            this.usedMemory = usedMemory;
            this.availableProcessors = availableProcessors;
            this.currentTime = currentTime;
            this.nanoTime = nanoTime;
        }
    }
    
    /**
     * 系统负载信息
     */
    public static class SystemLoadInfo {
        /**
         * cpuLoad is -1 as produced by getSystemLoadInfo, since load is not measured.
         */
        public final double cpuLoad;
        public final int availableProcessors;
        public final int processCount;
        public final int threadCount;
        
        public SystemLoadInfo(double cpuLoad, int availableProcessors, int processCount, int threadCount) {
            this.cpuLoad = cpuLoad;
            this.availableProcessors = availableProcessors;
            this.processCount = processCount;
            this.threadCount = threadCount;
        }
    }
}
