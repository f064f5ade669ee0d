// Part of the small replacement for the virtual-app engine (not served here): the outcome of an install.
package top.niunaijun.blackbox.entity.pm;

public class InstallResult {
    public final boolean success;

    public InstallResult(boolean success) {
        this.success = success;
    }
}
