package com.brarelix.refguide4eo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
