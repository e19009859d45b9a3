package kr.co.renlavel.otoride.ui;

/**
 * Remembers the screen that is waiting for reservation news (set when the smart key screen is
 * made), so that a failure notice is shown to it once and then cleared.
 */
public class NotificationController {

    private static NotificationController instance;

    private String pageNow;

    /**
     * Synchronized lazy singleton.
     */
    public static synchronized NotificationController getInstance() {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }

    public synchronized void setPageNow(String page) {
        // Passing null has the same effect as clear().
        pageNow = page;
    }

    public synchronized void clear() {
        pageNow = null;
    }

    /**
     * true while a screen is set to be notified.
     */
    public synchronized boolean shouldNotificationShowDefined() {
        return pageNow != null;
    }
}
