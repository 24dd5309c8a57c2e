/*
 * Static factory that creates an event and, when a schema is given, validates it non-strictly,
 * turning any validation failure into an EventCreationException.
 */
package com.soldanor.services.event;

import com.soldanor.services.event.exception.EventCreationException;
import com.soldanor.services.event.exception.EventValidationException;

public class EventBuilder {

	public static Event buildEvent(String eventType, EventFields eventFields, EventSchema schema)
	        throws EventCreationException {
		Event event = new Event(eventType, eventFields);

		if (schema != null) {
			try {
				// Validation is non-strict, so extra fields pass. An unknown type, an empty field
				// map, a wrongly typed value or a missing required field still fails.
				schema.validateEvent(event, false);
			} catch (EventValidationException e) {
				throw new EventCreationException(e);
			}
		}

		return event;
	}

	public static Event buildEvent(String eventType, EventFields eventFields) throws EventCreationException {
		return buildEvent(eventType, eventFields, null);
	}

	public static Event buildEvent(String eventType) throws EventCreationException {
		return buildEvent(eventType, new EventFields(), null);
	}

}
