/*
 * Callbacks the hosting web view implements for closing, title and navigation bar changes, with
 * colours and styles passed as strings.
 */
package com.garbelix.wrapper.sdk.utils.webview;

/**
 * What a web page may ask of the native web view around it.
 */
public interface IJavaScriptOperationListener {
    void onClose();

    void onSetNavBarBackGround(String color);

    void onSetTitle(String title);

    void setNavBarBackButton(boolean isHidden);

    void setNavBarButtonStyle(String style);

    void setNavBarCloseButton(boolean isHidden);

    void setTitleColor(String color);
}
