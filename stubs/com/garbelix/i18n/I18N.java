// Stand-in for the operations SDK's I18N module: keeps the entries it is given.
package com.garbelix.i18n;

import java.util.HashMap;
import java.util.Map;

public class I18N {
    private final Map<String, String> entries = new HashMap<>();

    public void add(String key, String value) {
        entries.put(key, value);
    }

    public String get(String key) {
        return entries.get(key);
    }
}
