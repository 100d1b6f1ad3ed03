package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import phone.Midlet;

/**
 * A resource of key=value lines. A missing resource reads as empty, so every key takes its
 * default.
 */
public final class IniFile {

    /**
     * Trimmed keys mapped to trimmed values. A key that appears again replaces the earlier value.
     */
    private Hashtable values = new Hashtable();

    public IniFile(String name) {
        InputStream in = Midlet.openResource("/" + name);
        if (in == null) {
            Logger.log("No " + name);
            return;
        }
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // End of input also closes a line, so a last line without a newline is still read.
                if (c == -1 || c == '\n') {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    // Lines without '=' or starting with it are skipped.
                    if (eq > 0) {
                        values.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
            // A read error keeps the lines stored before it.
            Logger.log("error: " + e);
        }
    }

    /** The value of key as a number, or def when it is absent or not a number. */
    public int getInt(String key, int def) {
        String value = getString(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.log("Bad number " + key + "=" + value);
            }
        }
        return def;
    }

    /** The value of key, or null when it is absent. */
    public String getString(String key) {
        return (String) values.get(key);
    }

    /** The comma-separated items of list, trimmed; null when there are none. */
    public static String[] splitList(String list) {
        Vector items = new Vector();
        int start = 0;
        // <= lets the text after the last comma be read. "a,,b," gives {"a", "b"}, and "" gives
        // null.
        while (start <= list.length()) {
            int comma = list.indexOf(',', start);
            if (comma == -1) {
                comma = list.length();
            }
            String item = list.substring(start, comma).trim();
            if (item.length() > 0) {
                items.addElement(item);
            }
            start = comma + 1;
        }
        if (items.size() == 0) {
            return null;
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }
}
