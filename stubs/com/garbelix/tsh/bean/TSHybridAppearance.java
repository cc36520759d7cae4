// Stand-in for the TsH panel's appearance settings.
package com.garbelix.tsh.bean;

public class TSHybridAppearance {
    private int backBtnIcon;
    private int exitBtnIcon;
    private String headerBackgroundColor;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public int getExitBtnIcon() {
        return exitBtnIcon;
    }

    public void setExitBtnIcon(int exitBtnIcon) {
        this.exitBtnIcon = exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
