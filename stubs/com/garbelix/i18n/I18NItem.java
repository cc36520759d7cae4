// Stand-in for the operations SDK's locale list.
package com.garbelix.i18n;

public enum I18NItem {
    EN("en");

    private final String locale;

    I18NItem(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }
}
