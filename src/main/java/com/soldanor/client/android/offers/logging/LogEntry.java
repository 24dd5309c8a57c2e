package com.soldanor.client.android.offers.logging;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.soldanor.client.android.logging.LoggingEntry;
import com.soldanor.services.event.EventFields;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventFieldBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps simple logging entry in the Android client
 * Serializes to protocol buffers format for server.
 *
 */
public class LogEntry implements LoggingEntry {
	/**
	 * Reserved field name that carries the sequence number among the event fields. deserialize
	 * moves it back into m_seqNum instead of the map.
	 */
	private static final String SEQUENCE_NUMBER_NAME = "__m_seqNum";
	
	private static final String CLASS_TAG = LogEntry.class.getSimpleName();
	private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);
	
	/**
	 * Insertion order fixes the order of the serialized fields. Re-adding a key replaces its value
	 * but keeps its original position.
	 */
	private final LinkedHashMap<String, String> m_map = new LinkedHashMap<String, String>();
	private long m_seqNum = 0;
	private long m_timestampMS = 0;
	private String m_type = Schema.EventType.OFFERS_CLIENT.toString();
	
	LogEntry() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.soldanor.client.android.logging.LoggingEntry#setSeqNum(long)
	 */
	@Override
	public void setSeqNum(long seqNum) {
		m_seqNum = seqNum;
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldanor.client.android.logging.LoggingEntry#setTimestamp(long)
	 */
	@Override
	public void setTimestamp(long timestampMS) {
		m_timestampMS = timestampMS;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.soldanor.client.android.logging.LoggingEntry#getSeqNum()
	 */
	@Override
	public long getSeqNum() {
		return m_seqNum;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.soldanor.client.android.logging.LoggingEntry#getTimestampMS()
	 */
	@Override
	public long getTimestampMS() {
		return m_timestampMS;
	}
	
	/**
	 * Sets the type of event this log entry represents
	 * @param type - log event type
	 */
	void setType(Schema.EventType type) {
		// Null falls back to OFFERS_CLIENT.
		if (type == null) {
			m_type = Schema.EventType.OFFERS_CLIENT.toString();
		} else {
			m_type = type.toString();
		}
	}
	
	/**
	 * @return the type
	 */
	String getType() {
		return m_type;
	}
	
	/**
	 * Add the given latitude and longitude event fields
	 * @param latitude - event field
	 * @param longitude - event field
	 */
	void addLatLon(double latitude, double longitude) {
		String latStr = Double.toString(latitude);
		String lngStr = Double.toString(longitude);
		addEventField(Schema.Field.LATITUDE, latStr);
		addEventField(Schema.Field.LONGITUDE, lngStr);
	}
	
	/**
	 * Add an additional event field to widen the log entry
	 * @param key - event field
	 * @param value - event field value
	 */
	void addEventField(Schema.Field key, String value) {
		// Null keys are ignored. A null value is stored and later serialized as a field with no
		// value.
		if (key != null) {
			m_map.put(key.toString(), value);
		}
	}
	
	private EventBuffer getEventBuffer() {
		EventBuffer result;
		try {
			EventBuffer.Builder eventBufBld = EventBuffer.newBuilder();
			if (m_type != null) eventBufBld.setType(m_type);
			
			EventFieldBuffer.Builder efbb = EventFieldBuffer.newBuilder();
			// Sequence number and timestamp always come first, written as decimal text: seqNum 42
			// becomes "42".
			efbb.setFieldName(SEQUENCE_NUMBER_NAME);
			efbb.setFieldValue(ByteString.copyFromUtf8(Long.toString(m_seqNum)));
			eventBufBld.addEventFields(efbb);
			
			efbb = EventFieldBuffer.newBuilder();
			efbb.setFieldName(Schema.Field.TIME_STAMP.toString());
			efbb.setFieldValue(ByteString.copyFromUtf8(Long.toString(m_timestampMS)));
			eventBufBld.addEventFields(efbb);
			
			if (!m_map.isEmpty()) {
				Set<Map.Entry<String, String>> set = m_map.entrySet();
				for (Map.Entry<String, String> e : set) {
					efbb = EventFieldBuffer.newBuilder();
					String s = e.getKey();
					if (s != null) efbb.setFieldName(s);
					s = e.getValue();
					if (s != null) efbb.setFieldValue(ByteString.copyFromUtf8(s));
					eventBufBld.addEventFields(efbb.build());
				}
			}
			
			result = eventBufBld.build();
		} catch (Exception e) {
			Log.e(CLASS_TAG, "getEventBuffer failed", e);
			result = EventBuffer.getDefaultInstance();
		}
		return result;
	}

	/**
	 * Serializes LogEntry to the provided OutputStream
	 * 
	 * @param os OutputStream to serialize to
	 * @throws IOException is thrown on any IO problem.
	 */
	void serialize(OutputStream os) throws IOException {
		if (os == null) return;
		
		// A null stream is a no-op. Write failures are logged and swallowed, so callers never get
		// an IOException from here.
		try {
			EventBuffer eventBuffer = getEventBuffer();
			if (eventBuffer != null) {
				eventBuffer.writeTo(os);
			}
		} catch (Exception e) {
			Log.e(CLASS_TAG, "serialized failed", e);
		}
	}
	
    /**
     * Deserialize a single log entry from supplied InputStream
     * @param is InputStream to read serialized log entry off of
     * @throws IOException is thrown on any IO problem.
     */
	void deserialize(InputStream is) throws IOException {
		if (is == null) return;
		
		try {
			// parseFrom reads to the end of the stream, so each stream must hold exactly one
			// entry.
			EventBuffer eventBuffer = EventBuffer.parseFrom(is);
			// State is reset only after a successful parse. A bad number later in the loop stops
			// it midway and fails the whole read.
			m_type = Schema.EventType.OFFERS_CLIENT.toString();
			m_seqNum = 0;
			m_timestampMS = 0;
			m_map.clear();
			if (eventBuffer.hasType()) {
				m_type = eventBuffer.getType();
			}
			if (eventBuffer.getEventFieldsCount() > 0) {
				List<EventFieldBuffer> list = eventBuffer.getEventFieldsList();
				for (EventFieldBuffer efb : list) {
					String k = null;
					String v = null;
					if (efb != null) {
						if (efb.hasFieldName()) {
							k = efb.getFieldName();
						}
						if (efb.hasFieldValue()) {
							v = efb.getFieldValue().toStringUtf8();
						}
						// A reserved name with an empty value falls through and is stored in the
						// map as an ordinary field.
						if (SEQUENCE_NUMBER_NAME.equals(k) && v != null && v.length() > 0) {
							m_seqNum = Long.parseLong(v);
						}
						else if (Schema.Field.TIME_STAMP.toString().equals(k) && v != null && v.length() > 0) {
							m_timestampMS = Long.parseLong(v);
						}
						else if (k != null){
							m_map.put(k, v);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(CLASS_TAG, "deserialize failed", e);
			throw new IOException("deserialize failed: " + e);
		}
	}
	
	 /**
   * Creates EventFields from this instance.
   * @return EventFields instance.
   */
	public EventFields getEventFields() {
	EventFields fields = new EventFields();
	try {
		// Timestamp becomes a Date, and latitude/longitude are parsed back to doubles, with
		// unparsable ones dropped. ITEMS, FLIGHTS and REQDETAILS are split on commas: "a,b" gives
		// ["a","b"]. Entries with null values are skipped.
		fields.put(Schema.Field.TIME_STAMP.toString(), new Date(m_timestampMS));
		Set<String> keys = m_map.keySet();
    	for (String k : keys) {
    		if (k != null) {
    			String v = m_map.get(k);
    	    	if (v != null) {
    	    		if (Schema.Field.LATITUDE.toString().equals(k) || Schema.Field.LONGITUDE.toString().equals(k)) {
    	    			try {
    	    				double d = Double.parseDouble(v);
    	    				fields.put(k, d);
    	    			}
    	    			catch (NumberFormatException nfe) {
    	    				Log.e(CLASS_TAG, "getEventFields error", nfe);
    	    			}
    	    		}
    	    		else if (Schema.Field.ITEMS.toString().equals(k) || Schema.Field.FLIGHTS.toString().equals(k)
    	    				|| Schema.Field.REQDETAILS.toString().equals(k)) {
    	    			String[] arr = v.split(",");
    	    			fields.put(k, arr);
    	    		}
    	    		else {
    	    			fields.put(k, v);
    	    		}
    	    	}
    		}
    	}
	} catch (Exception e) {
		Log.e(CLASS_TAG, "getEventFields failed", e);
	}
    return fields;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LogEntry [ Type=");
		sb.append(m_type);
		sb.append(", Fields [");
		Set<String> keys = m_map.keySet();
		boolean needDelim = false;
    	// Null values are left out of the printed fields.
    	for (String k : keys) {
    		if (k != null) {
    			String v = m_map.get(k);
    	    	if (v != null) {
    	    		if (needDelim) sb.append(", ");
    	    		sb.append(k);
    	    		sb.append('=');
    	    		sb.append(v);
    	    		needDelim = true;
    	    	}
    		}
    	}
		sb.append("], m_seqNum=");
		sb.append(m_seqNum);
		sb.append(", m_timestampMS=");
		sb.append(m_timestampMS);
		sb.append("]");
		return sb.toString();
	}
}
