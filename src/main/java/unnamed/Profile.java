package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's profile, kept in an RMS store named from the series id: the name, the unlocked
 * slots and the order the SMS address forms are tried in.
 */
public final class Profile {

    /**
     * The record stores exactly this many flags. Changing it shifts every field read after them.
     */
    private static final int SLOT_COUNT = 8;

    public static int seriesId = 0;
    public static int avatarsId = 100;

    /** Indices into SmsConfig.smsUris in the order they are tried. */
    public static int[] smsOrder = {0, 1, 2, 3};

    public static String name = "";

    private static boolean[] unlockedSlots = new boolean[SLOT_COUNT];

    /** The profile view: page 0 the name, 1 the scores, 2 the unlocked slots. */
    public static Dialog dialog = null;

    /** The dialog that the dialog screen shows. */
    public static Dialog shown = null;

    /** Whether slot is unlocked; any index past the last slot answers false. */
    public static boolean isUnlocked(int slot) {
        return slot < SLOT_COUNT && unlockedSlots[slot];
    }

    public static void setUnlocked(int slot, boolean unlocked) {
        unlockedSlots[slot] = unlocked;
    }

    /** Reads the profile from its store and builds its dialog. */
    public static void load() {
        DataInputStream in = readRecord(storeName());
        if (in != null) {
            try {
                // Record layout is the name, SLOT_COUNT booleans, then one byte per smsOrder
                // entry, in save's order. A record cut short keeps the values read before the
                // failure.
                name = in.readUTF();
                for (int i = 0; i < SLOT_COUNT; i++) {
                    unlockedSlots[i] = in.readBoolean();
                }
                for (int i = 0; i < smsOrder.length; i++) {
                    // Bytes are read signed, so only indices up to 127 come back as written.
                    smsOrder[i] = in.readByte();
                }
            } catch (Exception e) {
                Logger.log("error: " + e);
            }
        }
        // Pages 1 and 2 stay null until showDialog fills them.
        dialog = new Dialog(new BitmapText[]{GameCanvas.texts[20], null, null}, new TextInput(name, Dialog.textWidth(), 10, false));
    }

    /** Writes the profile; withName first takes the name typed in the profile dialog. */
    public static void save(boolean withName) {
        if (withName) {
            name = dialog.input.text;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            for (int i = 0; i < SLOT_COUNT; i++) {
                out.writeBoolean(unlockedSlots[i]);
            }
            for (int i = 0; i < smsOrder.length; i++) {
                out.writeByte(smsOrder[i]);
            }
            writeRecord(storeName(), bytes.toByteArray());
        } catch (Exception e) {
            Logger.log("error: " + e);
        }
    }

    /** Shows dialog on the dialog screen under the title texts[titleText], at its current page. */
    public static void showDialog(byte titleText, Dialog dialog) {
        if (dialog == Profile.dialog) {
            // The scores and slot pages are rebuilt on every showing, so they reflect the current
            // stats.
            BitmapText scores = new BitmapText(GameCanvas.texts[21].codes);
            // A best of 100000 or more shows "-".
            scores.appendText(new BitmapText(" " + (PuzzleGame.bestScore < 100000 ? "" + PuzzleGame.bestScore : "-") + "^"));
            scores.appendText(GameCanvas.texts[22]);
            scores.appendText(new BitmapText(" " + PuzzleGame.solvedCount));
            dialog.pages[1] = scores;
            BitmapText slots = new BitmapText(GameCanvas.texts[23].codes);
            for (int i = 0; i < SLOT_COUNT; i++) {
                slots.appendText(new BitmapText("^" + (i + 1) + " "));
                slots.appendText(GameCanvas.texts[unlockedSlots[i] ? 24 : 25]);
            }
            dialog.pages[2] = slots;
        }
        dialog.title = GameCanvas.texts[titleText];
        // The current page is laid out again with its new content.
        dialog.setPage(dialog.page);
        shown = dialog;
    }

    private static String storeName() {
        // For example, seriesId 1 gives "profile1".
        return "profile" + seriesId;
    }

    /** Writes data as the one record of the named store. */
    static void writeRecord(String store, byte[] data) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            // Each store holds one record. The first record added to a store gets ID 1, which
            // setRecord overwrites later.
            if (records.getNumRecords() == 0) {
                records.addRecord(data, 0, data.length);
            } else {
                records.setRecord(1, data, 0, data.length);
            }
        } finally {
            records.closeRecordStore();
        }
    }

    /** The one record of the named store, or null when there is none. */
    static DataInputStream readRecord(String store) {
        try {
            // Opening with create set makes an empty store when none exists, and then null is
            // returned.
            RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                if (records.getNumRecords() > 0) {
                    // The record bytes are fetched before the store closes in finally, so the
                    // stream can be read afterwards.
                    return new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
                }
            } finally {
                records.closeRecordStore();
            }
        } catch (Exception e) {
            Logger.log("error: " + e);
        }
        return null;
    }
}
