// Stand-in for the operations SDK's game community module (a web panel).
package com.garbelix.operations.module;

import android.app.Activity;

import java.util.Map;

public class GameCommunity extends OperationsPanel {
    public GameCommunity() {
        super("GAME_COMMUNITY");
    }

    public void showPanel(Activity activity, String config) {
        open(activity, config, null);
    }

    public void showPanelWithPayload(Activity activity, String config, Map<String, String> payload) {
        open(activity, config, payload);
    }
}
