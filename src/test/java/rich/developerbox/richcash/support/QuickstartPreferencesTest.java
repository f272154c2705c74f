/*
 * Checks the key-per-file store behind prefs. Values left in the app's default SharedPreferences
 * move on first read into a file named after their key. A save removes any default-file copy of
 * that key, and a key found nowhere reads as a default without creating anything. Each test writes
 * legacy data with commit so it is on disk before prefs reads it.
 */
package rich.developerbox.richcash.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

import rich.developerbox.richcash.AppTestBase;

public class QuickstartPreferencesTest extends AppTestBase {

    private SharedPreferences legacy() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * A migrated key lives in a preferences file whose name is the key itself.
     */
    private boolean inOwnFile(String key) {
        return app.getSharedPreferences(key, 0).contains(key);
    }

    /** Reading moves a legacy value of each type into its per-key file, once. */
    @Test
    public void getMigratesLegacyValues() {
        legacy().edit().putInt("userbalance", 42).putString("user_id", "9400000001").putLong("installtime", 7L)
                .putFloat("rate", 1.5f).putBoolean("flag", true).commit();
        assertEquals(42, prefs.getInt("userbalance"));
        assertEquals("9400000001", prefs.getString("user_id"));
        assertEquals(7L, prefs.getLong("installtime"));
        assertEquals(1.5f, prefs.getFloat("rate"), 0f);
        assertTrue(prefs.getBool("flag"));
        // Each of the five reads removed its key from the legacy store.
        assertTrue(legacy().getAll().isEmpty());
        for (String key : new String[]{"userbalance", "user_id", "installtime", "rate", "flag"}) {
            assertTrue(key, inOwnFile(key));
        }
        // Migration is not repeated: a new legacy entry under another key leaves the migrated
        // userbalance still reading 42.
        legacy().edit().putInt("other", 1).commit();
        assertEquals(42, prefs.getInt("userbalance"));
    }

    /** Saving over a legacy value drops the legacy copy, so a later read cannot bring it back. */
    @Test
    public void saveDropsLegacyCopy() {
        legacy().edit().putInt("userbalance", 42).putString("user_id", "old").putLong("installtime", 7L)
                .putFloat("rate", 1.5f).putBoolean("flag", true).commit();
        prefs.saveInt("userbalance", 5);
        prefs.saveString("user_id", "new");
        prefs.saveLong("installtime", 8L);
        prefs.saveFloat("rate", 2.5f);
        prefs.saveBool("flag", false);
        // The saves alone empty the legacy store, with no read first.
        assertTrue(legacy().getAll().isEmpty());
        assertEquals(5, prefs.getInt("userbalance"));
        assertEquals("new", prefs.getString("user_id"));
        assertEquals(8L, prefs.getLong("installtime"));
        assertEquals(2.5f, prefs.getFloat("rate"), 0f);
        assertFalse(prefs.getBool("flag"));
    }

    /** A key in neither store reads as the default ("anything" for strings) and writes nothing. */
    @Test
    public void missingKeyReadsDefault() {
        assertEquals(0, prefs.getInt("userbalance"));
        // getUserBalance returns its argument when nothing is stored.
        assertEquals(3, prefs.getUserBalance(3));
        assertEquals("anything", prefs.getUserId());
        // The reads above created no per-key file.
        assertFalse(inOwnFile("userbalance"));
        assertFalse(inOwnFile("user_id"));
    }
}
