package com.lge.lms.lib;

public final class R {

    public static final class styleable {
    }
}
