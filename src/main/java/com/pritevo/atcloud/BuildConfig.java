package com.pritevo.atcloud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
