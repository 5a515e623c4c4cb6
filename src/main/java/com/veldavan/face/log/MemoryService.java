package com.veldavan.face.log;

/**
 * 在流程关键点记录内存占用
 */
public class MemoryService {

    private static MemoryService instance;

    public static synchronized MemoryService getInstance() {
        if (instance == null) {
            instance = new MemoryService();
        }
        return instance;
    }

    public void trigger(String point) {
        Runtime runtime = Runtime.getRuntime();
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        RecordService.getInstance().recordEvent(2, "memory", "point", point, "usedKb", String.valueOf(usedKb),
                "maxKb", String.valueOf(runtime.maxMemory() / 1024));
    }
}
