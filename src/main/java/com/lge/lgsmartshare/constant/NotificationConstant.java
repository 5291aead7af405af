/*
 * Distinct notification IDs; posting again with the same ID replaces that notification.
 */
package com.lge.lgsmartshare.constant;

public interface NotificationConstant {
    int ID_AUDIO_CONTROL = 1;
    int ID_SERVICE_RUNNING = 2;
}
