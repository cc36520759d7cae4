// Stand-in for the operations SDK's live chat module (a web panel).
package com.garbelix.livechat;

import com.garbelix.operations.module.OperationsPanel;

public class LiveChat extends OperationsPanel {
    public LiveChat() {
        super("LiveChat");
    }
}
