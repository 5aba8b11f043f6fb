/*
 * Empty class with no members; it does not extend PushNotificationBuilder.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle.notice;

public class CustomPushNotificationBuilder {
}
