package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddEvent. getlogEvent presets level to LEVEL_NORMAL_TEXT; other fields
 * start at zero.
 */
public class LogWrappers$LogEvent {
    public int eventTextId;
    public int eventDataOffset;
    public int eventDataSize;
    public int level;
    public int userNameOffset;
    public int userNameSize;
    public int pluginId;
    public int size;
    final LogWrappers outer;

    public LogWrappers$LogEvent(LogWrappers ologWrappers) {
        this.outer = ologWrappers ;
    }
}
