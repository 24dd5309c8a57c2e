package com.soldanor.services.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A field-name-to-value map for an event. It is a plain HashMap, so there is no ordering and null
 * keys and values are allowed.
 */
public class EventFields extends HashMap<String, Object> {
    /** Defined for {@link java.io.Serializable}. */
    private static final long serialVersionUID = 3066972079835873223L;

    public EventFields() {
    }

    /**
     * Builds a field set by copying the given field map.
     *
     * @param fields the fields to copy
     */
    public EventFields(Map<String, Object> fields) {
        super();
        // HashMap.putAll throws NullPointerException for a null map, so fields must not be null.
        putAll(fields);
    }

    /**
     * Whether or not this field container contains the given field.
     *
     * @param fieldName The name of the field.
     * @return Whether or not this field container contains the given field.
     */
    public boolean hasField(String fieldName) {
        return containsKey(fieldName);
    }

    /**
     * This returns the live entry set. Changes through it alter these fields.
     */
    public Set<Map.Entry<String, Object>> getFields() {
        return entrySet();
    }
};
