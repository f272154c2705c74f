package rich.developerbox.richcash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored messages, one row per Contact. status "0" means the message has not been shown yet (the
 * tabs screen pops it up and sets "1"); count "0" means it has not been read on the notifications
 * screen yet (that screen sets "1"). Rows are returned in the order they were added. Every method
 * opens and closes the database itself.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "MessageDB";

    // Contacts table name
    private static final String TABLE_CONTACTS = "Messagetable";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_message = "message";
    private static final String KEY_date = "date";
    private static final String KEY_status = "status";
    private static final String KEY_count = "count";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, message, date, status, count. Readers use indexes 0 to 4 in this
        // order. id is not the key: the random ids callers give may repeat, and the implicit rowid
        // keeps the order the rows were added in.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER," + KEY_message + " TEXT," + KEY_date + " TEXT,"
                + KEY_status + " TEXT," + KEY_count + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }


    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */


    // Adding new contact
    public void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, contact.getID());
        values.put(KEY_message, contact.getMessage());
        values.put(KEY_date, contact.getDate());
        values.put(KEY_status, contact.getStatus());
        values.put(KEY_count, contact.getCount());

        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Contacts, oldest first
    public List<Contact> getAllContacts() {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " ORDER BY rowid";
        return getContacts(selectQuery, null);
    }

    // Getting the unread contacts (count 0), oldest first
    public List<Contact> getUnreadContacts() {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_count + "=? ORDER BY rowid";
        return getContacts(selectQuery, new String[]{"0"});
    }

    private List<Contact> getContacts(String selectQuery, String[] selectionArgs) {
        List<Contact> contactList = new ArrayList<Contact>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4));

                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        // return contact list
        return contactList;
    }

    // Updating status and count of every row with the contact's id
    public int updateContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_status, contact.getStatus());
        values.put(KEY_count, contact.getCount());

        try {
            // updating row
            return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(contact.getID())});
        } finally {
            db.close();
        }
    }

    // Getting the number of unread contacts (count 0): the bell badge
    public int getUnreadCount() {
        return getCount(KEY_count);
    }

    // Getting the number of contacts not shown yet (status 0)
    public int getNotShownCount() {
        return getCount(KEY_status);
    }

    private int getCount(String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + column + "=?";

        Cursor cursor = db.rawQuery(countQuery, new String[]{"0"});
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // return count
        return count;
    }
}
