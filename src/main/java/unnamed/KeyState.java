package unnamed;

/**
 * Key state filled by the canvas. The Pressed flags are cleared by their readers, the Down flags
 * when the key is released.
 */
public final class KeyState {

    /**
     * Nothing clears these on release, so a held key counts once until its reader clears it.
     */
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;

    /** Fire, or soft key 1. */
    public static boolean firePressed = false;

    /** Soft key 2. */
    public static boolean backPressed = false;

    /** Whether the last raw key press in code is not handled yet. */
    public static boolean pending = false;

    /** The last raw key code pressed. */
    public static int code = 0;

    /** The delete key is held. */
    public static boolean deleteDown = false;

    /** Soft key 3 is held, where the config names one. */
    public static boolean clearDown = false;

    /** Marks the last raw key as handled; code stays readable. */
    public static void consume() {
        pending = false;
    }
}
