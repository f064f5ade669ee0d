// Part of the small replacement for the virtual-app engine (not served here): which ABIs the native
// libraries (lib/<abi>/*.so) inside an APK file are built for.
package top.niunaijun.blackbox.utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AbiUtils {
    private static final List<String> ABIS_32 = List.of("armeabi", "armeabi-v7a", "x86");
    private static final List<String> ABIS_64 = List.of("arm64-v8a", "x86_64");

    private final Set<String> abis = new HashSet<>();

    public AbiUtils(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length == 3 && parts[0].equals("lib") && parts[2].endsWith(".so")) abis.add(parts[1]);
            }
        }
    }

    public boolean is32Bit() {
        return abis.stream().anyMatch(ABIS_32::contains);
    }

    public boolean is64Bit() {
        return abis.stream().anyMatch(ABIS_64::contains);
    }

    public boolean isEmptyAib() {
        return abis.isEmpty();
    }
}
