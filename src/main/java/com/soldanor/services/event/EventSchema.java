package com.soldanor.services.event;

import com.soldanor.services.event.exception.EventSchemaException;
import com.soldanor.services.event.exception.EventValidationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Per-event-type field names, field classes and required flags, loaded from tab-separated schema
 * files.
 */
public class EventSchema {
    private static final char COMMENT_CHAR = '#';
    private static final String DELIM = "\t";

    private static final String REQUIRED_FIELD = "required";
    private static final String OPTIONAL_FIELD = "optional";

    private static final int EVENT_TYPE_IDX = 0;
    private static final int FIELD_NAME_IDX = 1;
    private static final int FIELD_TYPE_IDX = 2;
    private static final int REQUIRED_IDX = 3;
    private static final int REQUIRED_COLS = 3;

    // Singleton
    private static volatile EventSchema INSTANCE;

    private Map<String, Map<String, Class<?>>> fieldsByEventType = new HashMap<String, Map<String, Class<?>>>();
    private Map<String, Set<String>> requiredFieldsByEventType = new HashMap<String, Set<String>>();

    /**
     * Makes this schema the one that getInstance returns, in place of any earlier one.
     */
    EventSchema() {
        INSTANCE = this;
    }

    /**
     * Package level constructor that loads the given schema files.
     *
     * @param eventSchemaFiles an array of files containing the event schema
     * @throws IOException Unable to build
     * @throws ClassNotFoundException Illegal class found
     * @throws EventSchemaException Schema doesn't parse
     */
    EventSchema(File... eventSchemaFiles) throws IOException, ClassNotFoundException, EventSchemaException {
        this();
        for (File file : eventSchemaFiles) {
            addSchemaFile(file);
        }
    }


    /**
     * When no schema was built earlier, this creates an empty one, which knows no event types.
     */
    public synchronized static EventSchema getInstance() {
        if (INSTANCE == null) {
            new EventSchema();
        }
        return INSTANCE;
    }

    /**
     * Adds a schema file for events to this set of schemas
     *
     * @param eventSchemaFile tab separated file: event type, field name, field class, optional required flag
     * @throws EventSchemaException if a line is invalid or names an unknown class
     **/
    public void addSchemaFile(File eventSchemaFile) throws EventSchemaException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(eventSchemaFile));
            String line;
            // Blank lines and lines starting with '#' are skipped. Every other line needs at least
            // three tab-separated columns, or the whole file is rejected.
            while ((line = br.readLine()) != null) {
                if (!line.isEmpty() && line.charAt(0) != COMMENT_CHAR) {
                    // String.split drops trailing empty strings, so an empty fourth column counts
                    // as three columns and the field is optional.
                    String[] fields = line.split(DELIM);
                    if (fields.length >= REQUIRED_COLS) {
                        String eventType = fields[EVENT_TYPE_IDX];
                        String fieldName = fields[FIELD_NAME_IDX];
                        // The class is resolved before the name checks, so an unknown class name
                        // fails first.
                        Class<?> fieldType = Class.forName(fields[FIELD_TYPE_IDX]);
                        String requiredStr = OPTIONAL_FIELD;
                        if (fields.length > REQUIRED_IDX) {
                            requiredStr = fields[REQUIRED_IDX];
                        }
                        if (eventType == null || eventType.isEmpty()) { throw new EventSchemaException("Null or missing event type in events schema file '" + eventSchemaFile.getPath() + "'");
                        } else if (fieldName == null || fieldName.isEmpty()) { throw new EventSchemaException("Null or missing field name for event type '" + eventType + "' in events schema file '" + eventSchemaFile.getPath() + "'");
                        } else if (fieldType == null) { throw new EventSchemaException("Null field type for event type '" + eventType + "' and field name '" + fieldName + "' in events schema file '" + eventSchemaFile.getPath() + "'");
                        }

                        // LinkedHashMap keeps the fields in file order, which prettyPrint relies
                        // on. A repeated field name replaces the earlier class but keeps its
                        // position.
                        Map<String, Class<?>> fieldTypesByFieldName = fieldsByEventType.get(eventType);
                        if (fieldTypesByFieldName == null) {
                            fieldTypesByFieldName = new LinkedHashMap<String, Class<?>>();
                        }
                        fieldTypesByFieldName.put(fieldName, fieldType);
                        fieldsByEventType.put(eventType, fieldTypesByFieldName);
                        Set<String> requiredFieldsByFieldName = requiredFieldsByEventType.get(eventType);
                        if (requiredFieldsByFieldName == null) {
                            requiredFieldsByFieldName = new HashSet<String>();
                        }
                        // The flag must be exactly "required". Any other text, including a
                        // differently cased one, makes the field optional. An event type with no
                        // required fields gets no entry in this map.
                        if (requiredStr.equals(REQUIRED_FIELD)) {
                            requiredFieldsByFieldName.add(fieldName);
                            requiredFieldsByEventType.put(eventType, requiredFieldsByFieldName);
                        }
                    } else {
                        throw new EventSchemaException("Line '" + line + "' is invalid in schema file '" + eventSchemaFile.getPath() + "'");
                    }
                }
            }
        } catch (IOException ex) {
            // Read errors become IllegalArgumentException, not EventSchemaException.
            throw new IllegalArgumentException("Schema file: " + eventSchemaFile + " could not be parsed.", ex);
        } catch(ClassNotFoundException ex) {
            throw new EventSchemaException("Schema file: " + eventSchemaFile + " contains a unrecognized java class", ex);
        } finally {
            // The reader is closed on every path, the rejected ones too.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Compare entry to its schema
     * @param event The event to validate
     * @param strict If true, fields unknown to the schema are rejected, else they are ignored
     * @throws EventValidationException if the event does not match its schema
     */
    public void validateEvent(Event event, boolean strict) throws EventValidationException {
        Map<String, Class<?>> fieldTypesByFieldName = fieldsByEventType.get(event.getType());

        if (fieldTypesByFieldName == null) {
            // event type is unknown to the schema
            throw new EventValidationException("Event type '" + event.getType() + "' is not defined in schema");
        }

        EventFields eventFields = event.getFields();
        // An event with no fields is always rejected, even when its type has no required fields.
        if (eventFields == null || eventFields.isEmpty()) {
            throw new EventValidationException("Event has no fields");
        }
        for (Map.Entry<String, Object> fieldEntry : eventFields.getFields()) {
            String fieldName = fieldEntry.getKey();
            Class<?> fieldType = fieldTypesByFieldName.get(fieldName);
            if (fieldType == null) {
                if (strict) {
                    throw new EventValidationException("Event field '" + fieldName + "' is not valid for event type '" + event.getType() + "'");
                } else {
                    // unknown fields are fine in non-strict mode
                    continue;
                }
            }
            // isInstance is false for null, so a known field with a null value fails validation.
            if (!fieldType.isInstance(fieldEntry.getValue())) {
                throw new EventValidationException("Value of event field '" + fieldName + "' is not of type '" + fieldType + "'");
            }
        }
        Set<String> requiredFields = requiredFieldsByEventType.get(event.getType());
        if (requiredFields != null) {
            for (String requiredField : requiredFields) {
                // Only presence of the key is checked here, and the value's type was checked
                // above.
                if (!eventFields.hasField(requiredField)) {
                    throw new EventValidationException("Event is missing required field '" + requiredField + "'");
                }
            }
        }
    }

    public Map<String, Class<?>> getFieldsByEventType(String eventType) {
        // This returns the live map for the type, or null if the type is unknown.
        return fieldsByEventType.get(eventType);
    }

    public boolean isRequiredField(String eventType, String fieldName) {
        Set<String> requiredFields = requiredFieldsByEventType.get(eventType);
        if (requiredFields == null) {
            return false;
        }
        return requiredFields.contains(fieldName);
    }

    public Map<String, Map<String, Class<?>>> getFieldsByEventType() {
        // Only the outer map is read-only. The per-type maps inside are still the live ones.
        return Collections.unmodifiableMap(fieldsByEventType);
    }
}
