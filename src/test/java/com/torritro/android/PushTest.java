package com.torritro.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torritro.android.fragments.NotificationFragment;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.sqlite.NotificationsHelper;
import com.torritro.android.service.GcmListenerService;
import com.torritro.android.service.InstanceIDListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: the message service fetches the text the push points at, stores it and posts a
 * notification that opens the notifications list; a new push token is registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Before
    public void reset() throws Exception {
        Robo.backend("/test/reset", "");
        // The app keeps one NotificationsHelper per process; each test here gets a new application
        // and database, so an instance an earlier test made would read that test's database.
        Field shared = NotificationsHelper.class.getDeclaredField("mInstance");
        // getDeclaredField also finds a field that is not public; setAccessible lets the test
        // write it.
        shared.setAccessible(true);
        // The field is static, so the object argument is null; from here on no earlier test's
        // instance is held.
        shared.set(null, null);
    }

    @Test
    public void pushIsStoredNotifiedAndListed() throws Exception {
        Map<String, String> data = new HashMap<>();
        // The push carries only the address of the text; the title and body asserted below are
        // what the back end answers for it.
        data.put("message", "http://api.shop.example/v1/notification/1");
        data.put("title", "Offer");
        data.put("notificationId", "1");
        // Calls the handler directly, with no Firebase delivery involved.
        Robolectric.buildService(GcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The text is fetched over the network and its answer is delivered on the main looper, so
        // the notification only appears after waiting.
        Robo.waitUntil("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Offer: 10% off on orders above \u20B9300", shadowOf(notification).getContentTitle().toString());
        assertEquals("Use code SAVE10 till 31-12-2030.", shadowOf(notification).getContentText().toString());

        // Tapping the notification opens the activity with the intent it carries.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<DishesByCategoryActivity> controller = Robolectric.buildActivity(DishesByCategoryActivity.class, tap).setup();
        DishesByCategoryActivity activity = controller.get();
        Robo.waitUntil("the list", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return f instanceof NotificationFragment && f.getView() != null;
        });
        ListView list = (ListView) activity.findViewById(R.id.notification_list);
        // The adapter already holds the stored row, but its child view exists only after layout,
        // hence the wait below.
        assertEquals(1, list.getAdapter().getCount());
        Robo.waitUntil("the row", () -> list.getChildCount() == 1);
        assertEquals("Offer: 10% off on orders above \u20B9300",
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        Robo.screenshot(activity, "push_notifications");
        // This test has no @After, so it closes its own activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void tokenRefreshRegistersToken() {
        Robolectric.buildService(InstanceIDListenerService.class).create().get().onTokenRefresh();
        // Registration is asynchronous; -1 means no token id is stored yet.
        Robo.waitUntil("the token id", () -> Helpers.getUserTokenId() != -1);
        // The first token the reset server registers gets id 1.
        assertEquals(1, Helpers.getUserTokenId());
    }
}
