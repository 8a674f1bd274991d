// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal). The real SDK needs Google Play
// services, Firebase and OneSignal's server. This one only keeps what the app hands it: the
// opened-notification handler (published by init()) and the tags sent. Delivering an opened
// notification is the host's part: it calls OneSignal.notificationOpenedHandler itself.
package com.onesignal;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** The handler set by the last init(); null before it. */
    public static NotificationOpenedHandler notificationOpenedHandler;

    /** Tags sent by the app, by key (cleared by init(), i.e. at each application start). */
    public static final Map<String, String> tags = new LinkedHashMap<String, String>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            tags.clear();
            notificationOpenedHandler = handler;
        }
    }
}
