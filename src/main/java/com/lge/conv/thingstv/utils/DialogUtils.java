/*
 * Holds only string constants that name kinds of dialog and progress display; it keeps no state
 * and has no behaviour, so callers just pass or compare these keys.
 */
package com.lge.conv.thingstv.utils;

public class DialogUtils {

    public static final String FULLSCREEN_PROGRESS = "fullscreen_progress";
    public static final String TRANSITION_PROGRESS = "transition_progress";
    public static final String FRAME_PROGRESS = "frame_progress";
    public static final String COMMON = "common";
    public static final String LIST = "list";
    public static final String CHECKBOX = "checkbox";
    public static final String VOICE = "voice";
    public static final String PROGRESS = "progress";

}
