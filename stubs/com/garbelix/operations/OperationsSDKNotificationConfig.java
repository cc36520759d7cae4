// Stand-in for the operations SDK's notification config: the icons a notification is shown with.
package com.garbelix.operations;

public class OperationsSDKNotificationConfig {
    private int smallIcon;
    private int largeIcon;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }
}
