// Part of the small replacement for the virtual-app engine (not served here): where the virtual space
// keeps its files, inside the host app's own storage.
package top.niunaijun.blackbox.core.env;

import java.io.File;
import top.niunaijun.blackbox.BlackBoxCore;

public class BEnvironment {
    public static String getExternalObbPath() {
        return new File(BlackBoxCore.get().getContext().getExternalFilesDir(null), "virtual/Android/obb").getPath();
    }
}
