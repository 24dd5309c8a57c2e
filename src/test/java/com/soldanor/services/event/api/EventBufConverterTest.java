/*
 * Checks that EventBufConverter keeps events intact over the wire. The first case turns two events
 * and a shared field map into an EventsBuffer, serializes it to bytes, parses it back and compares
 * each field's value and type. The second case hand-builds an EventBuffer whose field value is a
 * Java-serialized ArrayList and expects fromEventBuffer to throw EventCreationException.
 */
package com.soldanor.services.event.api;

import static org.junit.Assert.*;

import com.google.protobuf.ByteString;
import com.soldanor.services.event.Event;
import com.soldanor.services.event.EventBuilder;
import com.soldanor.services.event.EventFields;
import com.soldanor.services.event.exception.EventCreationException;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventFieldBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventsBuffer;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class EventBufConverterTest {

  @Test
  public void eventsWithSharedFieldsSurviveTheWire() throws Exception {
    EventFields clickFields = new EventFields();
    clickFields.put("page", "TODAYSDEALS");
    clickFields.put("count", 3);
    clickFields.put("user_agent", "own-agent");
    clickFields.put("time_stamp", new Date(5));
    clickFields.put("latitude", 47.6);
    clickFields.put("items", new String[] {"a", "b"});
    Event click = EventBuilder.buildEvent("click", clickFields);
    Event view = EventBuilder.buildEvent("view");
    // user_agent is set both here and on click, so the test shows which value wins. view has no
    // fields of its own, so it shows the shared values reaching an event.
    Map<String, Object> shared = new HashMap<String, Object>();
    shared.put("user_agent", "shared-agent");
    shared.put("application_id", "app-1.0");

    EventsBuffer buffer = EventBufConverter.toEventsBuffer(Arrays.asList(click, view), shared);
    // Parsing from toByteArray tests the real byte encoding, not just the builder object. The
    // ArrayList copy lets the asserts index the result with get.
    List<Event> back = new ArrayList<Event>(
        EventBufConverter.fromEventsBuffer(EventsBuffer.parseFrom(buffer.toByteArray())));

    assertEquals(2, buffer.getSharedFieldsCount());
    assertEquals("click", back.get(0).getType());
    assertEquals("TODAYSDEALS", back.get(0).getField("page"));
    // The expected 3 is boxed to Integer, so a value that came back as a String or Long would
    // fail.
    assertEquals(3, back.get(0).getField("count"));
    // an event's own field wins over the shared one
    assertEquals("own-agent", back.get(0).getField("user_agent"));
    assertEquals(new Date(5), back.get(0).getField("time_stamp"));
    assertEquals(47.6, back.get(0).getField("latitude"));
    assertArrayEquals(new String[] {"a", "b"}, (String[]) back.get(0).getField("items"));
    // application_id is only in the shared map, so this shows shared fields being merged into each
    // event.
    assertEquals("app-1.0", back.get(0).getField("application_id"));
    assertEquals("view", back.get(1).getType());
    assertEquals("shared-agent", back.get(1).getField("user_agent"));
  }

  @Test(expected = EventCreationException.class)
  public void fieldValueOfAnotherClassIsRefused() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(new ArrayList<String>(Arrays.asList("a")));
    oos.close();
    EventBuffer event = EventBuffer.newBuilder().setType("click").addEventFields(EventFieldBuffer.newBuilder()
        .setFieldName("items").setFieldValue(ByteString.copyFrom(bytes.toByteArray()))).build();
    // The empty shared map means only the event's own bytes decide the outcome.
    EventBufConverter.fromEventBuffer(event, new HashMap<String, Object>());
  }
}
