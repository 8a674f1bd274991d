/*
 * Sets up process-wide services: initializes the ActiveAndroid database that the activities query,
 * and starts OneSignal push notifications with a handler for taps on them. The handler reads an
 * "action" key from the notification's additional data and maps it to a code. The code then
 * selects the activity to open, passing "syncmsg", "url" or "syncsystem" extras where needed, and
 * every other case falls back to the dashboard.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class SsfApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization must happen here, before any activity runs a Select query against the
        // ActiveAndroid models.
        ActiveAndroid.initialize(this);

        // Notifications are shown as system notifications even while the app is in the foreground,
        // and the device is unsubscribed when the user disables notifications.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String syncmsg = "";
            String syncsystem = "";
            // Without additional data, action stays "dashboard", which matches no case and leads
            // to the dashboard. With data but no "action" key, optString returns null, which
            // becomes "" and reaches the same default.
            String action = "dashboard";
            String openURL = null;
            Bundle bundle = new Bundle();
            if (data != null) {
                syncmsg = data.optString("syncmsg", null);
                syncsystem = data.optString("syncsystem", null);
                action = data.optString("action", null);
                openURL = data.optString("openURL", null);
            }
            // The key is first mapped to a code from 0 to 4, or to -1 for anything else, and the
            // code then picks the target activity and its extras.
            int resultCode = 99;
            Intent myIntent = new Intent(getApplicationContext(), DashboardActivity.class);
            switch (action != null ? action : ""){
                case "messages" :
                    resultCode = 0;
                    break;
                case "actions" :
                    resultCode = 1;
                    break;
                case "profile" :
                    resultCode = 2;
                    break;
                case "places" :
                    resultCode = 3;
                    break;
                case "webview" :
                    resultCode = 4;
                    break;
                default:
                    resultCode = -1;

            }
            switch (resultCode){
                case 0 :
                    myIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                    bundle.putString("syncmsg",syncmsg);
                    myIntent.putExtras(bundle);
                    break;
                case 1 :
                    myIntent = new Intent(getApplicationContext(), ActionsActivity.class);
                    break;
                case 2 :
                    myIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                    break;
                case 3 :
                    myIntent = new Intent(getApplicationContext(), PlacesActivity.class);
                    break;
                case 4 :
                    myIntent = new Intent(getApplicationContext(), WebviewActivity.class);
                    bundle.putString("url",openURL);
                    myIntent.putExtras(bundle);
                    break;
                default:
                    myIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                    bundle.putString("syncsystem",syncsystem);
                    myIntent.putExtras(bundle);
            }
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity; REORDER_TO_FRONT brings an existing instance forward
            // instead of stacking a new copy.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);

        }

    }
}
