/*
 * Runs NotificationJobService under Robolectric against the Portal stub and counts what it posts
 * through the shadow NotificationManager. MyPrefs is seeded with driver code 12, company code 7
 * and path eaglefl before the service is created. The test starts one job, then checks that a
 * later round posts nothing new and that a chat row added afterwards gives exactly one more
 * notification.
 */
package com.fenreren.eagleyard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenreren.eagleyard.activity.NotificationJobService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import portal.Portal;

public class NotificationJobServiceTest extends AppTestCase {

    /**
     * Bundle.getCharSequence gives null for a missing key, so an absent title or text fails here
     * with a NullPointerException rather than an assertion.
     */
    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /** Rounds run a minute apart: the first posts the newest message, the second finds it again. */
    @Test
    public void eachNewMessageIsPostedOnce() throws Exception {
        // commit() writes synchronously, so the three values are stored before the service is set
        // up and started.
        prefs("MyPrefs").edit().putString("spdcode", "12").putString("spccode", "7").putString("spcpath", "eaglefl")
                .commit();
        NotificationJobService job = Robolectric.setupService(NotificationJobService.class);
        ShadowNotificationManager posted = shadowOf((NotificationManager) job.getSystemService(Context.NOTIFICATION_SERVICE));
        long start = System.currentTimeMillis();
        job.onStartJob(null);
        waitFor("the first message", 40, () -> posted.size() == 1);
        Notification first = posted.getAllNotifications().get(0);
        assertEquals("New Message", text(first, Notification.EXTRA_TITLE));
        assertEquals("Gate 2 is closed today", text(first, Notification.EXTRA_TEXT));

        // 100000 ms is 100 s, past one minute, so at least one later round has run; the count must
        // still be 1, meaning the same newest message is not posted twice.
        waitFor("the second round", 120, () -> System.currentTimeMillis() > start + 100000);
        assertEquals(1, posted.size());

        // The row carries company 7 and driver 12, matching the stored prefs, and chat code 4 is
        // what the stub's newest-message lookup now returns, so the job must post it as a second
        // notification.
        Map<String, String> message = new HashMap<>();
        message.put("ccode", "7");
        message.put("chatcode", "4");
        message.put("drvrcode", "12");
        message.put("chatmsg", "Move TR-100 to Dock 9");
        Portal.add("chat", message);
        waitFor("the new message", 100, () -> posted.size() == 2);
        assertEquals("Move TR-100 to Dock 9", text(posted.getAllNotifications().get(1), Notification.EXTRA_TEXT));
        job.onStopJob(null);
    }
}
