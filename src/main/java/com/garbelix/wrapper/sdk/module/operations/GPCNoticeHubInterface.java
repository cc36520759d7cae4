/*
 * modulePreClose receives the closing module as an int; onTrigger takes no arguments.
 */
package com.garbelix.wrapper.sdk.module.operations;

/**
 * The game's notice hub: told when a module panel is about to close (0 TSH, 1 LiveChat,
 * 2 game community, 3 prime membership) and when the notice hub is triggered.
 */
public interface GPCNoticeHubInterface {
    void modulePreClose(int module);

    void onTrigger();
}
