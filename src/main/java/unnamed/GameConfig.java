package unnamed;

/**
 * Global application configuration, loaded from config.ini and localized.ini.
 * Stores flags, screen dimensions, soft key codes, and the language list.
 */
public final class GameConfig {

    // ---- Runtime flags ----

    public static boolean debugMode = false;

    /** Whether the background sound is played. */
    public static boolean sound = false;

    public static boolean vibrate = true;

    public static boolean showFps = false;

    // ---- Language ----

    /** Index of the active language in the {@link #languages} array. */
    public static byte langIndex = -1;

    /** Language codes read from localized.ini. */
    public static String[] languages = {"en"};

    // ---- Screen dimensions ----

    /** Screen width, overridable by scr_width. */
    public static short screenWidth = 176;

    /** Screen height, overridable by scr_height. */
    public static short screenHeight = 208;

    // ---- Soft key bindings ----

    /** Key code for soft key 1. */
    public static int softkey1Code = -6;

    /** Value of softkey11. */
    public static int softkey11Code = 0;

    /** Key code for soft key 2. */
    public static int softkey2Code = -7;

    /** Value of softkey22. */
    public static int softkey22Code = 0;

    /** Key code for soft key 3. */
    public static int softkey3Code = 0;

    /** Key code for the delete key. */
    public static int deleteKeyCode = -8;

    // ---- Flags from config.ini ----

    /** Set by test_jvm_freeze. */
    public static boolean testJvmFreeze = false;

    /** Set by use_manual_repaint_wait. */
    public static boolean manualRepaintWait = false;

    /** Set by fatal_err_on_jpg_load. */
    public static boolean fatalOnJpgLoad = false;

    /** Set by redraw_splash. */
    public static boolean redrawSplash = false;

    /** Set by no_softkeys. */
    public static boolean noSoftkeys = false;

    /** Set by force_alpha. */
    public static boolean forceAlpha = false;

    /** Set by use_many_players. */
    public static boolean useManyPlayers = false;

    /** Set by use_reset_pos. */
    public static boolean useResetPos = true;

    /** Set by enable_stop. */
    public static boolean enableStop = false;

    /**
     * Mapped from use_thread: 1, 2 and 3 give 1, 5 and 10; anything else gives -1.
     */
    public static int threadCount = -1;

    /** Value of stop_wait. */
    public static long stopWait = 1000L;

    /** INI file currently being read. */
    private static IniFile configFile = null;

    /**
     * Loads all configuration from {@code config.ini} and {@code localized.ini}.
     */
    public static void loadConfig() {
        configFile = new IniFile("config.ini");

        // Soft key bindings
        softkey1Code = configFile.getInt("softkey1", -6);
        softkey11Code = configFile.getInt("softkey11", 0);
        softkey2Code = configFile.getInt("softkey2", -7);
        softkey22Code = configFile.getInt("softkey22", 0);
        softkey3Code = configFile.getInt("softkey3", 0);
        deleteKeyCode = configFile.getInt("deletekey", -8);

        // Profile identifiers
        Profile.seriesId = configFile.getInt("series_id", 0);
        Profile.avatarsId = configFile.getInt("avatars_id", 100);

        // Screen dimensions
        screenWidth = (short) configFile.getInt("scr_width", screenWidth);
        screenHeight = (short) configFile.getInt("scr_height", screenHeight);

        // Flags
        testJvmFreeze = configFile.getInt("test_jvm_freeze", 0) == 1;
        manualRepaintWait = configFile.getInt("use_manual_repaint_wait", 0) == 1;
        fatalOnJpgLoad = configFile.getInt("fatal_err_on_jpg_load", 0) == 1;
        redrawSplash = configFile.getInt("redraw_splash", 0) == 1;
        noSoftkeys = configFile.getInt("no_softkeys", 0) == 1;
        forceAlpha = configFile.getInt("force_alpha", 0) == 1;
        useManyPlayers = configFile.getInt("use_many_players", 0) == 1;
        // This one defaults to on, unlike the other flags.
        useResetPos = configFile.getInt("use_reset_pos", 1) == 1;
        enableStop = configFile.getInt("enable_stop", 0) == 1;

        // Thread setting
        switch (configFile.getInt("use_thread", -1)) {
            case 1:
                threadCount = 1;
                break;
            case 2:
                threadCount = 5;
                break;
            case 3:
                threadCount = 10;
                break;
            default:
                threadCount = -1;
                break;
        }

        stopWait = configFile.getInt("stop_wait", 1000);
        // The reader is dropped and a collection requested before the next file opens, which keeps
        // only one INI file in memory at once.
        configFile = null;
        System.gc();

        // Load localizations
        configFile = new IniFile("localized.ini");

        String langList;
        if ((langList = configFile.getString("localized")) != null) {
            languages = IniFile.splitList(langList);

            // If the list is empty or unparsable, languages is left null and currentLanguage will
            // fail.
            if (languages == null) {
                Logger.log("No localizations!");
            }
        } else {
            Logger.log("No loc. param!");
        }

        configFile = null;
        System.gc();
    }

    /**
     * Returns the language string for the current locale index.
     *
     * @return The current language code (e.g., "en")
     */
    public static String currentLanguage() {
        // langIndex starts at -1, so this must not be called until an index is chosen.
        return languages[langIndex];
    }
}
