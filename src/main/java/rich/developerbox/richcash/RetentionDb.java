package rich.developerbox.richcash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Retention bonuses waiting to be credited. A row is pending while its status is "0";
 * getContactsCount, getContact and getAllContacts all look at pending rows only, oldest first.
 * Every method opens and closes the database itself.
 */
public class RetentionDb extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "RetentionDB";

    // Contacts table name
    private static final String TABLE_CONTACTS = "Retentiontable";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_bal = "bal";
    private static final String KEY_message = "message";
    private static final String KEY_date = "date";
    private static final String KEY_status = "status";

    // The pattern callers stamp rows with. It also parses AlarmServiceRetNew's two-space form.
    private static final String DATE_PATTERN = "dd-MM-yyyy HH:mm:ss";

    public RetentionDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, bal, message, date, status. Readers use indexes 0 to 4 in this
        // order, so the two must change together.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " TEXT," + KEY_bal + " TEXT," + KEY_message + " TEXT,"
                + KEY_date + " TEXT," + KEY_status + " TEXT" + ")";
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
    public void addContact(Retention contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, contact.getId());
        values.put(KEY_bal, contact.getBal());
        values.put(KEY_message, contact.getMessage());
        values.put(KEY_date, contact.getDate());
        values.put(KEY_status, contact.getStatus());

        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }

    // Getting the oldest pending contact, or null when none is pending
    public Retention getContact() {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_status + "=? ORDER BY rowid LIMIT 1";

        List<Retention> contactList = getPending(selectQuery);
        return contactList.isEmpty() ? null : contactList.get(0);
    }

    // Getting the pending contacts stamped at or before the given datetime (DATE_PATTERN)
    public List<Retention> getAllContacts(String datetime) {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_status + "=? ORDER BY rowid";

        List<Retention> contactList = new ArrayList<Retention>();
        // The day-first text does not sort by time, so the dates are compared as parsed dates. A
        // date that cannot be read does not hold a row back.
        Date limit = parse(datetime);
        for (Retention contact : getPending(selectQuery)) {
            Date date = parse(contact.getDate());
            if (limit == null || date == null || !date.after(limit)) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    private Date parse(String datetime) {
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }

    private List<Retention> getPending(String selectQuery) {
        List<Retention> contactList = new ArrayList<Retention>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"0"});

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Retention contact = new Retention(cursor.getString(0), cursor.getString(1),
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

    // Updating the status of the contact's row
    public int updateContact(Retention contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_status, contact.getStatus());

        try {
            // updating row
            return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(contact.getId())});
        } finally {
            db.close();
        }
    }

    // Getting the number of pending contacts (status 0)
    public int getContactsCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_status + "=?";

        Cursor cursor = db.rawQuery(countQuery, new String[]{"0"});
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // return count
        return count;
    }
}
