/*
 * Stores three messages in the local database, opens the tabs and taps the bell, then builds the
 * notification screen from the started intent. It checks the list order and the badge.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationActivityTest extends UserTestBase {

    /** The bell opens the stored messages newest first; opening marks them read and the tabs badge clears. */
    @Test
    public void messagesNewestFirstAndBadgeClears() throws Exception {
        newUser(10);
        DatabaseHandler db = new DatabaseHandler(app);
        // Two messages carry "0" as their last field, and those two account for the badge showing
        // "2".
        db.addContact(new Contact(11, "oldest", "01-01-2024 10:00:00", "1", "1"));
        db.addContact(new Contact(12, "middle", "02-01-2024 10:00:00", "1", "0"));
        db.addContact(new Contact(13, "newest", "03-01-2024 10:00:00", "1", "0"));
        TabActivity a = startTabs();
        assertEquals("2", text(a, R.id.tv_notification_count));
        a.findViewById(R.id.iv_notification_icon_btn).performClick();
        tabs.pause().stop();
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, nextActivity()).setup().get();
        RecyclerView list = (RecyclerView) n.findViewById(R.id.rv_notifications);
        assertEquals(3, list.getChildCount());
        // Each row joins the message and its time with a blank line.
        assertEquals("newest\n\n03-01-2024 10:00:00", text(list.getChildAt(0), R.id.temp));
        assertEquals("middle\n\n02-01-2024 10:00:00", text(list.getChildAt(1), R.id.temp));
        assertEquals("oldest\n\n01-01-2024 10:00:00", text(list.getChildAt(2), R.id.score));
        tabs.restart().resume();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_notification_count).getVisibility());
    }
}
