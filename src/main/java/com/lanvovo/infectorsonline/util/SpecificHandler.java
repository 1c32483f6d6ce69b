/*
 * Declares platform hooks to show or cancel notifications and open a store.
 */
package com.lanvovo.infectorsonline.util;

public interface SpecificHandler {
    void showNotification(String title, String description, long time);
    void cancelNotifications();
    void openStore();
}
