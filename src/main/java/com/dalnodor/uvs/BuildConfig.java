package com.dalnodor.uvs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
