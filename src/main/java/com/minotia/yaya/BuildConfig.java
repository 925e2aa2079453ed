package com.minotia.yaya;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
