// Stand-in for OneSignal's OSNotificationAction: how the user opened the notification.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened }

    public ActionType type;
}
