/*
 * Converts events to and from protocol buffer messages, storing each field value as its own
 * Java-serialized byte string under the field name. A batch message carries a list of events plus
 * shared fields. On decoding, shared fields are read once and fill in any field an event lacks.
 * Decoding accepts only value classes named in an allow-list.
 */
package com.soldanor.services.event.api;

import com.google.protobuf.ByteString;
import com.soldanor.services.event.Event;
import com.soldanor.services.event.EventBuilder;
import com.soldanor.services.event.EventFields;
import com.soldanor.services.event.exception.EventCreationException;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventFieldBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventsBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Map.Entry;

public class EventBufConverter {

  /** The classes an event field value may hold: texts, numbers, flags, dates and lists of texts. */
  private static final Set<String> FIELD_VALUE_CLASSES = new HashSet<String>(Arrays.asList(
      "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Short",
      "java.lang.Byte", "java.lang.Double", "java.lang.Float", "java.lang.Boolean", "java.util.Date",
      "[Ljava.lang.String;"));
	
  /**
   * Failures while decoding values or merging shared fields are wrapped in EventCreationException.
   * The final build call sits outside that try. sharedFields must not be null.
   */
  public static Event fromEventBuffer(EventBuffer eventBuffer, Map<String, Object> sharedFields) throws EventCreationException {
    String type = eventBuffer.getType();
    EventFields eventFields = new EventFields();
    try {
      for (EventFieldBuffer eventField : eventBuffer.getEventFieldsList()) {
        String fieldName = eventField.getFieldName();
        Object fieldValue = convertEventFieldValue(eventField);
        eventFields.put(fieldName, fieldValue);
      }
      // shared fields only fill in what the event itself does not set
      for (Map.Entry<String, Object> eventField : sharedFields.entrySet()) {
        if (!eventFields.containsKey(eventField.getKey())) {
          eventFields.put(eventField.getKey(), eventField.getValue());
        }
      }
    } catch (Exception e) {
      throw new EventCreationException(e);
    }

    return EventBuilder.buildEvent(type, eventFields);
  }

  private static Object convertEventFieldValue(EventFieldBuffer eventField)
      throws IOException, ClassNotFoundException {
    ByteString fieldValueBytes = eventField.getFieldValue();
    // A fresh stream per field matches getEventField, which writes each value with its own stream
    // header, so every byte string decodes on its own.
    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(fieldValueBytes.toByteArray())) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Every class descriptor read passes through here, not only the top-level one. Any name
        // outside the list stops decoding with InvalidClassException before the class is loaded.
        if (!FIELD_VALUE_CLASSES.contains(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "not an event field value class");
        }
        return super.resolveClass(desc);
      }
    };
    return ois.readObject();
  }

  public static EventBuffer toEventBuffer(Event event) throws IOException {
    EventBuffer.Builder eventBuilder = EventBuffer.newBuilder();
    eventBuilder = eventBuilder.setType(event.getType());
    // A null or empty field set yields a buffer carrying only the type.
    if (event.getFields() != null && event.getFields().getFields().size() > 0) {
      for (Entry<String, Object> field : event.getFields().getFields()) {
        EventFieldBuffer eventField = getEventField(field);
        eventBuilder.addEventFields(eventField);
      }
    }
    return eventBuilder.build();
  }

  private static EventFieldBuffer getEventField(Entry<String, Object> field) throws IOException {
    EventFieldBuffer.Builder eventFieldBuilder = EventFieldBuffer.newBuilder();
    eventFieldBuilder = eventFieldBuilder.setFieldName(field.getKey());
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(field.getValue());
    // Closing flushes the object stream's buffered bytes into baos before they are copied.
    oos.close();
    return eventFieldBuilder.setFieldValue(ByteString.copyFrom(baos.toByteArray())).build();
  }

  /**
   * Shared values are decoded here, outside the wrapping in fromEventBuffer, so a bad shared field
   * surfaces as IOException or ClassNotFoundException. The same decoded objects are then passed to
   * every event.
   */
  public static Collection<Event> fromEventsBuffer(EventsBuffer eventsBuffer)
      throws IOException, ClassNotFoundException, EventCreationException {
    Map<String, Object> sharedFields = new HashMap<String, Object>();
    for (EventFieldBuffer field : eventsBuffer.getSharedFieldsList()) {
      String fieldName = field.getFieldName();
      Object value = convertEventFieldValue(field);
      sharedFields.put(fieldName, value);
    }
    Collection<Event> events = new ArrayList<Event>(eventsBuffer.getEventCount());
    for (EventBuffer eventBuffer : eventsBuffer.getEventList()) {
      events.add(fromEventBuffer(eventBuffer, sharedFields));
    }
    return events;
  }

  public static EventsBuffer toEventsBuffer(Collection<Event> events) throws IOException {
    // Null sharedFields leaves the message without shared fields.
    return toEventsBuffer(events, null);
  }

  public static EventsBuffer toEventsBuffer(Collection<Event> events, Map<String, Object> sharedFields)
      throws IOException {
    EventsBuffer.Builder eventsBuilder = EventsBuffer.newBuilder();
    if (sharedFields != null && !sharedFields.isEmpty()) {
      for (Entry<String, Object> sharedField : sharedFields.entrySet()) {
        EventFieldBuffer field = getEventField(sharedField);
        eventsBuilder.addSharedFields(field);
      }
    }
    for (Event event : events) {
      eventsBuilder = eventsBuilder.addEvent(toEventBuffer(event));
    }
    return eventsBuilder.build();

  }
}
