package rich.developerbox.richcash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the stored messages, newest first. Messages not read before get the WEATHER card, the others
 * the SCORE card. Opening the screen marks every message shown and read, which clears the badge.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView mRvNotifications;
    DatabaseHandler db;
    List<Contact> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        db = new DatabaseHandler(this);

        mRvNotifications = (RecyclerView) findViewById(R.id.rv_notifications);
        mRvNotifications.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        contacts = db.getAllContacts();
        // Rows come back in the order they were added, so reversing puts the newest first.
        Collections.reverse(contacts);

        String[] messages = new String[contacts.size()];
        int[] types = new int[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            messages[i] = contact.getMessage() + "\n\n" + contact.getDate();
            if (contact.getCount().equalsIgnoreCase("0")) {
                types[i] = CustomAdapter.WEATHER;
                db.updateContact(new Contact(contact.getID(), "1", "1"));
            } else {
                types[i] = CustomAdapter.SCORE;
            }
        }
        mRvNotifications.setAdapter(new CustomAdapter(messages, types));
    }
}
