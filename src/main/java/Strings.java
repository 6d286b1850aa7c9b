/*
 * Looks up UI texts by key. It loads the file at path on first use and again whenever path
 * changes, so switching language needs only a new path.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class Strings {

    static String path = "/lang/en/text.txt";
    private static String loadedPath;
    private static Hashtable texts = new Hashtable();

    static String get(String key) {
        if (!path.equals(loadedPath)) {
            load();
        }
        // A key missing from the file gives null.
        return (String) texts.get(key);
    }

    // Reads the UTF-8 file at path, one KEY=text per line; \n in a text is a line break
    private static void load() {
        texts.clear();
        String text;
        try {
            InputStream in = Strings.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // A missing resource gives a null stream and ends up here too. texts stays empty and
            // loadedPath is unchanged, so the next get tries again.
            throw new RuntimeException(path);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also drops a trailing carriage return. Lines without = or with an empty key are
            // skipped.
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                StringBuffer value = new StringBuffer(line.substring(eq + 1).trim());
                // Walks backwards so deleting a char never shifts one not yet checked; each
                // backslash followed by n becomes one line break.
                for (int i = value.length() - 2; i >= 0; i--) {
                    if (value.charAt(i) == '\\' && value.charAt(i + 1) == 'n') {
                        value.deleteCharAt(i + 1);
                        value.setCharAt(i, '\n');
                    }
                }
                texts.put(line.substring(0, eq).trim(), value.toString());
            }
            start = end + 1;
        }
        loadedPath = path;
    }
}
