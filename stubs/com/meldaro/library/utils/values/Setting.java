// Stand-in for the maker's unpublished library class com.meldaro.library.utils.values.Setting: one typed setting event.
package com.meldaro.library.utils.values;

public class Setting {

    public enum ValueType {
        BOOLEAN
    }

    private final ValueType type;
    private final String key;
    private final Object value;

    public Setting(ValueType type, String key, Object value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
