package com.selvelix.tfun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
