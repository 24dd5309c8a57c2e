package com.soldanor.services.event.api;

import static org.junit.Assert.*;

import com.soldanor.services.event.Event;
import com.soldanor.services.event.EventBuilder;
import com.soldanor.services.event.EventFields;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventsBuffer;
import java.util.ArrayList;
import java.util.Arrays;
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
    Event click = EventBuilder.buildEvent("click", clickFields);
    Event view = EventBuilder.buildEvent("view");
    Map<String, Object> shared = new HashMap<String, Object>();
    shared.put("user_agent", "shared-agent");
    shared.put("application_id", "app-1.0");

    EventsBuffer buffer = EventBufConverter.toEventsBuffer(Arrays.asList(click, view), shared);
    List<Event> back = new ArrayList<Event>(
        EventBufConverter.fromEventsBuffer(EventsBuffer.parseFrom(buffer.toByteArray())));

    assertEquals(2, buffer.getSharedFieldsCount());
    assertEquals("click", back.get(0).getType());
    assertEquals("TODAYSDEALS", back.get(0).getField("page"));
    assertEquals(3, back.get(0).getField("count"));
    // an event's own field wins over the shared one
    assertEquals("own-agent", back.get(0).getField("user_agent"));
    assertEquals("app-1.0", back.get(0).getField("application_id"));
    assertEquals("view", back.get(1).getType());
    assertEquals("shared-agent", back.get(1).getField("user_agent"));
  }
}
