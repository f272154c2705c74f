/*
 * Keeps a SQLite table of offer clicks with one row per offer name. Every method opens the
 * database, works and closes it before returning, so no connection is held between calls. Rows map
 * to OfferClick by column position: offer, packagename, status, datetime, the order onCreate
 * declares. Inserts keep the first row for an offer, updates change only status, and
 * getAllContactsService selects rows with status 0 whose datetime is below a given string.
 */
package rich.developerbox.richcash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OfferClickDbHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "OfferClickDB";

    // Contacts table name
    private static final String TABLE_CONTACTS = "OfferClicktable";

    // Contacts Table Columns names
    private static final String KEY_offer = "offer";
    private static final String KEY_status = "status";
    private static final String KEY_package = "packagename";
    private static final String KEY_datetime = "datetime";

    public OfferClickDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The getString(0..3) reads below rely on this column order, since they read SELECT * by
        // position. offer is the primary key.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_offer + " VARCHAR PRIMARY KEY," + KEY_package + " TEXT," + KEY_status + " TEXT," + KEY_datetime + " TEXT" + ")";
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


    // Adding new contact; an existing offer is left unchanged
    public void addContact(OfferClick contact) {

        SQLiteDatabase db = this.getWritableDatabase();
        // With CONFLICT_IGNORE, inserting an offer already present leaves the old row, including
        // its status and datetime, unchanged instead of failing.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_IGNORE;
        ContentValues values = new ContentValues();
        values.put(KEY_offer, contact.getOffer());
        values.put(KEY_package, contact.getPack());
        values.put(KEY_status, contact.getStatus());
        values.put(KEY_datetime, contact.getDatetime());
        db.insertWithOnConflict(TABLE_CONTACTS, null, values, conflictAlgorithm);
        db.close(); // Closing database connection
    }

    // Getting single contact, or null when the offer has no row
    public OfferClick getContact(String offer) {
        // Returns null when no row matches. The finally block still closes the cursor and database
        // on that early return.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_offer + "=?";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(offer)});

        OfferClick contact;
        try {
            contact = new OfferClick();
            if (!cursor.moveToFirst()) {
                return null;
            }

            contact.setOffer(cursor.getString(0));
            contact.setPack(cursor.getString(1));
            contact.setStatus(cursor.getString(2));
            contact.setDatetime(cursor.getString(3));
        } finally {
            cursor.close();
            db.close();
        }
        return contact;
    }

    // Getting All Contacts
    public List<OfferClick> getAllContacts() {
        // Returns an empty list when the table has no rows.
        List<OfferClick> contactList = new ArrayList<OfferClick>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    OfferClick contact = new OfferClick();
                    contact.setOffer(cursor.getString(0));
                    contact.setPack(cursor.getString(1));
                    contact.setStatus(cursor.getString(2));
                    contact.setDatetime(cursor.getString(3));

                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }

            // return contact list
        } finally {
            cursor.close();
            db.close();
        }
        return contactList;
    }

    // Getting contacts with status 0 older than the given datetime
    public List<OfferClick> getAllContactsService(String date) {
        List<OfferClick> contactList = new ArrayList<OfferClick>();
        // datetime is compared as text, so "earlier" means lexicographically smaller. That matches
        // time order only if the stored format sorts that way.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + KEY_status + "=0 and datetime < ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});

        try {// looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    OfferClick contact = new OfferClick();
                    contact.setOffer(cursor.getString(0));
                    contact.setPack(cursor.getString(1));
                    contact.setStatus(cursor.getString(2));
                    contact.setDatetime(cursor.getString(3));

                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            // return contact list
        } finally {
            cursor.close();
            db.close();
        }
        return contactList;
    }

    // Updating single contact
    public int updateContact(OfferClick contact) {
        // Writes only status. Returns the number of rows changed, which is 0 when the offer has no
        // row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_status, contact.getStatus());

        try {
            // updating row
            return db.update(TABLE_CONTACTS, values, KEY_offer + " = ?",
                    new String[]{String.valueOf(contact.getOffer())});
        } finally {
            db.close();
        }
    }

    // Deleting single contact
    public boolean deleteContact(long offer) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The long is turned into text to match the offer key. The method returns true whether or
        // not a row was deleted.
        db.delete(TABLE_CONTACTS, KEY_offer + "= ?",
                new String[]{String.valueOf(offer)});
        db.close();
        return true;
    }


    // Getting contacts Count
    public int getContactsCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from a cursor over every row.
        int count = cursor.getCount();
        db.close();
        cursor.close();

        // return count
        return count;
    }

    // Getting the stored status of the "Rate 5 stars." offer
    public int getRateOfferStatus() {

        // Returns 0 both when no row exists and when the stored status is 0.
        int status = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT " + KEY_status + " FROM " + TABLE_CONTACTS + " where " + KEY_offer + "=" + "'Rate 5 stars.'";

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && !cursor.isClosed()) {
                int rowCount = cursor.getCount();

                if (rowCount == 0) {
                    // there is no record matching
                    status = 0;
                } else {

                    cursor.moveToFirst();
                    // The status, stored as text, is read back with getInt.
                    status = cursor.getInt(0);
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return status;
    }
}
