// Part of the small replacement for the virtual-app engine (not served here): the packages installed
// into the virtual space, per virtual user, kept in memory. Installs run off the main thread, so every
// access takes the same lock.
package top.niunaijun.blackbox.fake.frameworks;

import android.content.pm.PackageInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BPackageManager {
    private final Map<Integer, Map<String, PackageInfo>> users = new HashMap<>();

    private Map<String, PackageInfo> packagesOf(int userId) {
        return users.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    public synchronized void add(PackageInfo info, int userId) {
        packagesOf(userId).put(info.packageName, info);
    }

    public synchronized void remove(String packageName, int userId) {
        packagesOf(userId).remove(packageName);
    }

    /** The packages of one virtual user, in the order they were installed. */
    public synchronized List<PackageInfo> getInstalledPackages(int userId) {
        return new ArrayList<>(packagesOf(userId).values());
    }

    public synchronized PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return packagesOf(userId).get(packageName);
    }
}
