// Small replacement for the virtual-app engine (not served here): it installs packages into a virtual
// space per user and reports guest apps' start and end. Running a guest app in a sandbox is not rebuilt.
package top.niunaijun.blackbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import top.niunaijun.blackbox.entity.pm.InstallResult;
import top.niunaijun.blackbox.fake.frameworks.BPackageManager;

public class BlackBoxCore {
    private static final BlackBoxCore INSTANCE = new BlackBoxCore();
    private static final BPackageManager PACKAGE_MANAGER = new BPackageManager();

    private final Map<String, Long> startedAt = new HashMap<>();
    private Context context;
    private JojoyTimeLog timeTag;

    public static BlackBoxCore get() {
        return INSTANCE;
    }

    public static BPackageManager getBPackageManager() {
        return PACKAGE_MANAGER;
    }

    /** The host app hands its context over at start. */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setTimeTag(JojoyTimeLog timeTag) {
        this.timeTag = timeTag;
    }

    public InstallResult installPackageAsUser(File apk, int userId) {
        return record(context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0), userId);
    }

    /** Installs an app that the device already has. */
    public InstallResult installPackageAsUser(String packageName, int userId) {
        try {
            return record(context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES), userId);
        } catch (PackageManager.NameNotFoundException e) {
            return new InstallResult(false);
        }
    }

    private InstallResult record(PackageInfo info, int userId) {
        if (info == null) return new InstallResult(false);
        PACKAGE_MANAGER.add(info, userId);
        return new InstallResult(true);
    }

    public List<ApplicationInfo> getInstalledApplications(int flags, int userId) {
        List<ApplicationInfo> applications = new ArrayList<>();
        for (PackageInfo info : PACKAGE_MANAGER.getInstalledPackages(userId)) applications.add(info.applicationInfo);
        return applications;
    }

    public void uninstallPackageAsUser(String packageName, int userId) {
        PACKAGE_MANAGER.remove(packageName, userId);
    }

    public boolean launchApk(String packageName, int userId) {
        if (PACKAGE_MANAGER.getPackageInfo(packageName, 0, userId) == null) return false;
        startedAt.put(packageName, SystemClock.elapsedRealtime());
        if (timeTag != null) timeTag.startTime(packageName);
        return true;
    }

    /** Called when a guest app ends: reports how long it ran since its launch. */
    public void onAppEnded(String packageName) {
        Long start = startedAt.remove(packageName);
        if (start != null && timeTag != null) timeTag.endTime(packageName, SystemClock.elapsedRealtime() - start);
    }
}
