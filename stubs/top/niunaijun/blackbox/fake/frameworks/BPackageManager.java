// Part of the small replacement for the virtual-app engine (not served here): the packages installed
// into the virtual space, per virtual user, kept in memory.
package top.niunaijun.blackbox.fake.frameworks;

import android.content.pm.PackageInfo;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BPackageManager {
    private final Map<Integer, Map<String, PackageInfo>> users = new HashMap<>();

    /** The packages of one virtual user, by package name; changes to it install or remove them. */
    public synchronized Map<String, PackageInfo> packagesOf(int userId) {
        return users.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return packagesOf(userId).get(packageName);
    }
}
