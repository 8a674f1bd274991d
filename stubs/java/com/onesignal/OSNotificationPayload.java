// Stand-in for OneSignal's OSNotificationPayload: the notification's content, with its custom data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
