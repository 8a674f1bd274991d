/*
 * Tests the message list and the routing of opened push notifications. Each test signs in first.
 * It then either starts MessagesActivity directly or feeds notification payloads through the app's
 * opened-notification handler, checking which screen the captured intent names and what that
 * screen does with its extras. Screens are started from the captured intents, so the extras reach
 * them exactly as the handler set them.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages screen and the screens that an opened push notification leads to.
 */
public class MessagesTest extends AppTest {

    /** Delivers an opened notification to the app's handler, as OneSignal would; returns the started Intent. */
    private static Intent open(JSONObject data) {
        // The result mimics a user tap: the action type is Opened and the JSON goes into the
        // payload's additionalData, where the handler looks for the routing keys.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        OneSignal.notificationOpenedHandler.notificationOpened(result);
        // The handler's start is captured rather than run, and nextStarted() hands back that
        // intent.
        Intent intent = nextStarted();
        // Every routed intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a non-activity context such as a notification handler.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static String text(ViewGroup list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void messagesScreenSyncsAndListsNewestFirst() {
        signIn();
        // The "true" syncmsg extra is what the three rows below rely on, since signIn() alone does
        // not sync.
        MessagesActivity screen = start(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("syncmsg", "true"));
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.listaWiadomosci);
        assertEquals(3, list.getChildCount());
        // Rows come newest first, so index 0 holds the latest message and index 2 the oldest.
        assertEquals("Ranking grudnia", text(list, 0, R.id.tytulWiadomosci));
        assertEquals("Nowa akcja: degustacja", text(list, 1, R.id.tytulWiadomosci));
        assertEquals("Witamy w programie", text(list, 2, R.id.tytulWiadomosci));
        // The body view joins the message date, a blank line and the message text.
        assertEquals("2026-12-15\n\nZostało 14 dni do końca rankingu grudniowego.", text(list, 0, R.id.tekstWiadomosci));
    }

    @Test
    public void openedNotificationsOpenTheirScreensWithTheirExtras() throws Exception {
        signIn();
        Intent intent = open(new JSONObject().put("action", "messages").put("syncmsg", "true"));
        assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());
        MessagesActivity messages = start(MessagesActivity.class, intent);
        assertEquals(3, ((ViewGroup) messages.findViewById(R.id.listaWiadomosci)).getChildCount());

        // Each of these three routing keys maps to its own screen; only the target component is
        // checked for them, not any extras.
        String[] actions = {"actions", "profile", "places"};
        Class<?>[] screens = {ActionsActivity.class, ProfileActivity.class, PlacesActivity.class};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(screens[i].getName(), open(new JSONObject().put("action", actions[i])).getComponent().getClassName());
        }

        // The webview action carries its address in openURL, and WebviewActivity loads that
        // address into its WebView.
        intent = open(new JSONObject().put("action", "webview").put("openURL", "http://app.fieldsales.example/news"));
        WebviewActivity web = start(WebviewActivity.class, intent);
        assertEquals("http://app.fieldsales.example/news", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Clearing the stored messages first means the count of 3 below can only come from the
        // sync the dashboard runs because of syncsystem.
        for (Message message : Message.getAll()) {
            message.delete();
        }
        intent = open(new JSONObject().put("action", "nowosci").put("syncsystem", "true"));
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        start(DashboardActivity.class, intent);
        assertEquals(3, Message.getAll().size());

        // A notification with no additional data still routes to the dashboard, with syncsystem
        // set to an empty string rather than left absent.
        intent = open(null);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("syncsystem"));
    }
}
