/*
 * Keeps a copy of the bundled emoji database in the data folder under the app root and reads emoji
 * code points from it. init copies the asset when needed. init must run before emojiUnicodes,
 * which opens the file read-only. getEmojiString turns one code point into text.
 */
package garvavik.im.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import alvirix.tools.StreamTools;
import alvirix.util.PathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmojiTool {
    private static final int DB_VERSION = 1;

    private static void copyDb(Context AppContext) {
        // Same path as in init and emojiUnicodes; all three must stay in step.
        String path = PathUtil.getAppRootDir(AppContext) + "/data/emoji.db";
        try {
            // A failed copy leaves no partial file, so the next init copies again.
            if (!StreamTools.output(path, AppContext.getResources().getAssets().open("emoji.db")))
                FileTools.delete(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The asset is copied when the file is absent or when its user_version differs from DB_VERSION (1).
     * Raise DB_VERSION whenever the bundled database changes.
     */
    public static void init(Context AppContext) {
        String path = PathUtil.getAppRootDir(AppContext) + "/data/emoji.db";
        if (!FileTools.isExist(path)) {
            copyDb(AppContext);
        } else {
            SQLiteDatabase sqLiteDatabase = AppContext.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
            // getVersion reads the SQLite user_version stored in the file.
            if (DB_VERSION != sqLiteDatabase.getVersion()) {
                FileTools.delete(path);
                copyDb(AppContext);
            }
            sqLiteDatabase.close();
        }
    }

    public static List<Integer> emojiUnicodes(Context AppContext) {
        List<Integer> codes = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(PathUtil.getAppRootDir(AppContext) + "/data/emoji.db", null, SQLiteDatabase.OPEN_READONLY);
        // No ordering is requested, so codes come back in whatever row order SQLite returns.
        Cursor cursor = sqLiteDatabase.query("emoji", new String[]{"unicodeInt"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            codes.add(cursor.getInt(0));
        }
        cursor.close();
        sqLiteDatabase.close();
        return codes;
    }

    public static String getEmojiString(int unicodeInt) {
        // Character.toChars yields a surrogate pair for code points above 0xFFFF; for example,
        // 0x1F600 becomes two chars.
        return new String(Character.toChars(unicodeInt));
    }
}
