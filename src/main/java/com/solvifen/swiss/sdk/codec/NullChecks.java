package com.solvifen.swiss.sdk.codec;

/**
 * Null checks of the SDK, and the range every level parameter is brought into.
 */
public class NullChecks {
    public static final int PARAM_MIN = 0;
    public static final int PARAM_MAX = 100;

    /**
     * True when none of the objects is null.
     */
    public static boolean notNull(Object... objects) {
        if (objects == null) {
            return false;
        }
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean allNonNull(Object... objects) {
        return notNull(objects);
    }

    /**
     * Clamps a level (mic effect, reverb, monitor) into {@link #PARAM_MIN}..{@link #PARAM_MAX}.
     */
    public static int normalizeParam(int value) {
        return Math.max(PARAM_MIN, Math.min(PARAM_MAX, value));
    }
}
