// Stand-in for the operations SDK's notice hub registry: keeps the hub set by the game, which the
// operations stand-ins tell when a module panel closes.
package com.garbelix.noticehub.extended;

public class UOPS {
    private static final UOPS instance = new UOPS();
    private INoticeHub noticeHub;

    public static UOPS sharedInstance() {
        return instance;
    }

    public void setNoticeHub(INoticeHub noticeHub) {
        this.noticeHub = noticeHub;
    }

    public INoticeHub getNoticeHub() {
        return noticeHub;
    }

    /** Tells the hub that the named module's panel is closing. */
    public void modulePreClose(String moduleName) {
        if (noticeHub != null) {
            noticeHub.onActionModulePreClose(moduleName);
        }
    }
}
