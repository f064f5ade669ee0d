package com.example.plugin;

/** The build's constants, as Android's build generates them; this build is the virtual flavor. */
public final class BuildConfig {
    public static final String FLAVOR = "virtual";
}
