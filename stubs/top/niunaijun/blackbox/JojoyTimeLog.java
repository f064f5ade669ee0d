// Part of the small replacement for the virtual-app engine (not served here): what the engine tells the
// host when a guest app starts and ends.
package top.niunaijun.blackbox;

public interface JojoyTimeLog {
    void startTime(String packageName);

    void endTime(String packageName, long duration);
}
