package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapText;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.IniFile;
import unnamed.Logger;
import unnamed.Profile;
import unnamed.PuzzleGame;
import unnamed.SmsConfig;
import unnamed.SoundPlayer;
import unnamed.Sprite;

/**
 * The start class. Loads the configuration, texts, art and saved state once, then runs the game
 * canvas.
 */
public class Midlet extends MIDlet {

    /** Texts are read for the keys 0 up to this count. */
    private static final int TEXT_COUNT = 102;

    /** The running MIDlet. */
    public static Midlet instance = null;

    /** Milliseconds clock, refreshed once a frame by the game loop. */
    public static long currentTime = 0L;

    private GameCanvas canvas = null;

    protected void startApp() {

        // Loading runs only on the first start. A start after a pause skips it and only shows the
        // canvas again.
        if (canvas == null) {
            instance = this;
            currentTime = System.currentTimeMillis();
            // The config comes first: the language list, the screen size and the key codes used
            // below are read from it.
            GameConfig.loadConfig();
            SmsConfig.loadOverrides();

            // The first language whose code starts the phone's locale, else the first one.
            String locale = System.getProperty("microedition.locale");
            GameConfig.langIndex = 0;
            // Counting down means the lowest matching index is the one kept.
            for (int i = GameConfig.languages.length; --i >= 0;) {
                if (locale != null && locale.startsWith(GameConfig.languages[i])) {
                    GameConfig.langIndex = (byte) i;
                }
            }

            BitmapText.loadFonts(new String[]{"font"}, 1);
            IniFile textFile = new IniFile(GameConfig.currentLanguage() + ".ini");
            // Keys run "0" to "101". A key missing from the file leaves its slot null.
            GameCanvas.texts = new BitmapText[TEXT_COUNT];
            for (int i = 0; i < TEXT_COUNT; i++) {
                String text = textFile.getString("" + i);
                if (text != null) {
                    GameCanvas.texts[i] = new BitmapText(text);
                }
            }
            // If the art fails to load, puzzleSprite stays null and start-up goes on.
            try {
                GameCanvas.puzzleSprite = new Sprite(Image.createImage("/res/" + GameData.resourceNames[0]), GameData.spriteRects, GameData.animationTable);
            } catch (Exception e) {
                Logger.log("error: " + e);
            }
            GameCanvas.soundPlayer = new SoundPlayer();

            // The profile dialog reads texts and the font metrics, so both must be loaded first.
            GameCanvas.loadScores();
            Profile.load();
            new PuzzleGame();
            canvas = new GameCanvas();
            // This needs menuData, which the canvas constructor builds, so it comes after it.
            GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // Ends the game loop thread.
            canvas.stop();
        }
    }

    /** Vibrates for the given milliseconds while vibration is on. */
    public static void vibrate(int duration) {
        if (GameConfig.vibrate) {
            Display.getDisplay(instance).vibrate(duration);
        }
    }

    /** Opens a resource of the MIDlet's jar by its absolute path; null when there is none. */
    public static InputStream openResource(String path) {
        return Midlet.class.getResourceAsStream(path);
    }
}
