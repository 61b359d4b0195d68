/*
 * Stores assets and debits in a single SQLite table, where the is_asset flag separates the two
 * kinds and owner separates the two people. get reads the rows of one kind and one owner, in id
 * order, into AssetDebit objects. add, update and delete write single rows. values maps an item's
 * fields to columns for both add and update. Every public method closes the helper when it is
 * done, so each call opens the database again.
 */
package drive.com.persistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import drive.com.model.AssetDebit;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the assets and debits in SQLite. Owner 0 is the husband, 1 the wife. Each call closes the
 * database after it.
 */
public class AssetDebitDB extends SQLiteOpenHelper {

    static final String TABLE = "asset_debit";

    public AssetDebitDB(Context context) {
        // Database file "assetdebit.db" at schema version 1, with no cursor factory.
        super(context, "assetdebit.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cost and date are kept as TEXT exactly as the item holds them; nothing here checks or
        // converts their format.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, is_asset INTEGER, owner INTEGER,"
                + " title TEXT, cost TEXT, date TEXT, description TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AssetDebit> getAssets(int owner) {
        return get(true, owner);
    }

    public List<AssetDebit> getDebits(int owner) {
        return get(false, owner);
    }

    List<AssetDebit> get(boolean isAsset, int owner) {
        List<AssetDebit> list = new ArrayList<>();
        // Selection arguments must be strings. The flag is passed as "1" or "0" to match the 1 or
        // 0 that add stores, and ordering by id returns rows in the order they were inserted.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "is_asset = ? AND owner = ?",
                new String[]{isAsset ? "1" : "0", String.valueOf(owner)}, null, null, "id");
        while (cursor.moveToNext()) {
            AssetDebit item = new AssetDebit();
            item.Id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            item.Owner = cursor.getInt(cursor.getColumnIndexOrThrow("owner"));
            item.Title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            item.Cost = cursor.getString(cursor.getColumnIndexOrThrow("cost"));
            item.DateStr = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            item.Description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            item.Image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            list.add(item);
        }
        cursor.close();
        // The cursor is closed before the helper, and the rows have already been copied into the
        // list. An empty result gives an empty list, not null.
        close();
        return list;
    }

    public long add(AssetDebit item, boolean isAsset) {
        ContentValues values = values(item);
        // is_asset is written only here. Because values() leaves it out, update never changes
        // whether a row is an asset or a debit.
        values.put("is_asset", isAsset ? 1 : 0);
        // SQLiteDatabase.insert returns the new row's id, or -1 if the insert fails. That value is
        // returned to the caller unchanged.
        long id = getWritableDatabase().insert(TABLE, null, values);
        close();
        return id;
    }

    public void update(AssetDebit item) {
        // The row is matched by item.Id, and every column that values() writes, owner included, is
        // overwritten with the item's current fields.
        getWritableDatabase().update(TABLE, values(item), "id = ?", new String[]{String.valueOf(item.Id)});
        close();
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        close();
    }

    /**
     * Leaves out id, so SQLite assigns it, and leaves out is_asset, so only add sets it.
     */
    static ContentValues values(AssetDebit item) {
        ContentValues values = new ContentValues();
        values.put("owner", item.Owner);
        values.put("title", item.Title);
        values.put("cost", item.Cost);
        values.put("date", item.DateStr);
        values.put("description", item.Description);
        values.put("image", item.Image);
        return values;
    }
}
