package com.welvaren.mogaiverity.interaction;

/**
 * Timing policy for the dialogue animation. The duration is derived from the response text itself.
 */
public final class TalkAnimationPolicy {
    public static final int FACE_TOGGLE_INTERVAL_TICKS = 4;

    private TalkAnimationPolicy() {
    }

    /** Returns 10 ticks plus 3 ticks per code point, clamped to 12..80; 0 for blank text. */
    public static int durationTicks(String message) {
        if (message == null || message.isBlank()) {
            return 0;
        }
        int chars = message.codePointCount(0, message.length());
        int estimated = 10 + chars * 3;
        return Math.max(12, Math.min(80, estimated));
    }
}
