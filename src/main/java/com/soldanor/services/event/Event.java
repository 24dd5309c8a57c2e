/*
 * An event is a type name plus a name-to-value field map. Constructors copy the given map, so
 * later changes to the caller's map do not reach the event. Equality and hashing use both the type
 * and the fields. toString gives the type then the bare values, tab separated. prettyPrint orders
 * fields by the EventSchema singleton when that type is registered.
 */
package com.soldanor.services.event;

import java.util.Map;

public class Event {
    private static final String TO_STRING_DELIM = "\t";

    private String eventType;
    private EventFields eventFields;


    protected Event(String eventType, EventFields eventFields) {
        this.eventType = eventType;
        // Copying into a new EventFields detaches the event from the caller's map; a null argument
        // fails in putAll.
        this.eventFields = new EventFields(eventFields);
    }

    protected Event(String eventType) {
        // This constructor starts the event with an empty field map.
        this(eventType, new EventFields());
    }

    public EventFields getFields() {
        // This returns the live map rather than a copy, so changes made through it change the
        // event and its hash.
        return eventFields;
    }

    public String getType() {
        return eventType;
    }

    /**
     * Adds a field to this event. If the field already existed, its value is
     * replaced.
     *
     * @param fieldName The name of the field.
     * @param fieldValue The value of the field.
     */
    public void addField(String fieldName, Object fieldValue) {
        eventFields.put(fieldName, fieldValue);
    }

    public Object getField(String fieldName){
        return eventFields.get(fieldName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Event))
            return false;
        Event other = (Event) obj;
        if (eventType == null) {
            if (other.eventType != null)
                return false;
        } else if (!eventType.equals(other.eventType))
            return false;
        if (eventFields == null) {
            if (other.eventFields != null)
                return false;
        } else if (!eventFields.equals(other.eventFields))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The type and the fields are combined with the usual 31 multiplier, using the same two
        // members equals compares, so equal events hash alike.
        result = prime * result + ((eventType == null) ? 0 : eventType.hashCode());
        result = prime * result + ((eventFields == null) ? 0 : eventFields.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Event type
        sb.append(getType());

        // Append fields delim
        for (Map.Entry<String, Object> fieldEntry : getFields().getFields()) {
            // Only values are printed, never names, in HashMap iteration order; a null value
            // prints as "null". For example, type "click" with a single field x=5 gives
            // "click\t5".
            sb.append(TO_STRING_DELIM);
            if (fieldEntry.getValue() != null) {
                sb.append(fieldEntry.getValue().toString());
            } else {
                sb.append("null");
            }
        }
        return sb.toString();
    }

    /**
     * Pretty print, ordered by the schema's fields when the event type is known.
     *
     * @return the printed fields, tab separated
     */
    public String prettyPrint() {
        EventSchema schema = EventSchema.getInstance();
        StringBuilder builder = new StringBuilder();
        // This is null when the type was never loaded into the schema; the fallback then prints
        // name:value pairs in map order.
        Map<String, Class<?>> scheme = schema.getFieldsByEventType(eventType);
        if (scheme == null) {
            for (Map.Entry<String, Object> entry : eventFields.entrySet()) {
                builder.append(entry.getKey() + ":" + entry.getValue() + "\t");
            }
        } else {
            // The order comes from the schema's LinkedHashMap, which follows the schema file's
            // line order. Fields missing from the event print "null", and fields the schema lacks
            // are not printed. An array value prints each element with ";" after it, so {"a","b"}
            // becomes "a;b;" followed by a tab.
            for (String key : scheme.keySet()) {
                Object value = eventFields.get(key);
                if (value instanceof Object[]) {
                    Object[] valueArray = (Object[]) value;
                    for (Object o : valueArray)
                        builder.append(o).append(";");
                    builder.append("\t");
                } else {
                    builder.append(eventFields.get(key) + "\t");
                }
            }
        }
        return builder.toString();
    }
}
