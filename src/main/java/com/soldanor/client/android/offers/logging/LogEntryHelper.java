package com.soldanor.client.android.offers.logging;

import android.util.Log;

import com.soldanor.client.android.offers.logging.Schema.AddReqDetail;
import com.soldanor.client.android.offers.logging.Schema.ClickedOn;
import com.soldanor.client.android.offers.logging.Schema.ExtReqDetail;
import com.soldanor.client.android.offers.logging.Schema.ItemReqDetail;
import com.soldanor.client.android.offers.logging.Schema.Page;
import com.soldanor.client.android.offers.logging.Schema.PopReqDetail;
import com.soldanor.client.android.offers.logging.Schema.PopValue;
import com.soldanor.client.android.offers.logging.Schema.RemReqDetail;
import com.soldanor.services.event.Event;
import com.soldanor.services.event.EventBuilder;
import com.soldanor.services.event.EventFields;
import com.soldanor.services.event.api.EventBufConverter;
import com.soldanor.services.event.proto.EventsProtocolBuffers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static factory for LogEntry objects of the offers-client and client-errors event types, and for
 * packing a batch of them into one EventsBuffer.
 */
public final class LogEntryHelper
{
    private static final String CLASS_TAG = LogEntryHelper.class.getSimpleName();

    private LogEntryHelper()
    {
    }

    //
    // Exception will never be thrown.
    //
    public static EventsProtocolBuffers.EventsBuffer createEventsBuffer(String anonUserId, String userAgent, String appId, List<LogEntry> logEntries)
    {
        // Stays null when the list is null or empty, or when any entry fails to build or convert.
        // The failure is only logged, so one bad entry drops the whole batch.
        EventsProtocolBuffers.EventsBuffer result = null;

        if ((logEntries != null) && (!logEntries.isEmpty()))
        {
            // Attributes applied to every event in the buffer. Null arguments are left out instead
            // of stored as null values.
            Map<String, Object> sharedAttributes = new HashMap<String, Object>();

            if (anonUserId != null)
            {
                sharedAttributes.put(Schema.Field.ANON_USER_ID.toString(), anonUserId);
            }

            if (userAgent != null)
            {
                sharedAttributes.put(Schema.Field.USER_AGENT.toString(), userAgent);
            }

            if (appId != null)
            {
                sharedAttributes.put(Schema.Field.APP_ID.toString(), appId);
            }

            try
            {
                List<Event> events = new ArrayList<Event>();

                for(LogEntry le : logEntries)
                {
                    // Null entries are skipped. A list holding only nulls still reaches the
                    // converter, as an empty event list.
                    if (le != null)
                    {
                        EventFields eventFields = le.getEventFields();
                        Event event = EventBuilder.buildEvent(le.getType(), eventFields);
                        events.add(event);
                    }
                }

                result = EventBufConverter.toEventsBuffer(events, sharedAttributes);
            }
            catch (Exception e)
            {
                Log.e(CLASS_TAG, "createEventsBuffer failed", e);
            }
        }

        return result;
    }

    /**
     * Creates LogEntry for clicks on offers.
     * @param itemId Optional.  If null, item request detail will not be included.
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param requestId Optional.  If null, request ID will not be included.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createOfferClick(String itemId, Page page, ClickedOn clickedOn,
                                            String requestId, String latlon)
    {
        LogEntry le = createClickedOn(page, clickedOn, latlon);
        addItemReqDetail(le, itemId);
        addRequestId(le, requestId);
        return le;
    }

    /**
     * Creates non-offer-click log entry with ReqDetail (REM).
     * The entry always uses page WALLET and clickedOn REMOVE.
     * @param page Ignored.
     * @param clickedOn Ignored.
     * @param lastItemId Optional.  If null, request detail will not be included.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createRemReqDetail(Page page, ClickedOn clickedOn, String lastItemId,
                                  String latlon)
    {
        LogEntry le = createClickedOn(Page.WALLET, ClickedOn.REMOVE, latlon);
        addRemReqDetail(le, lastItemId);
        return le;
    }

    /**
     * Creates non-offer-click log entry with ReqDetail (ADD).
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param lastItemId Optional.  If null, request detail will not be included.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createAddReqDetail(Page page, ClickedOn clickedOn, String lastItemId,
                                  String latlon)
    {
        LogEntry le = createClickedOn(page, clickedOn, latlon);
        addAddReqDetail(le, lastItemId);
        return le;
    }

    /**
     * Creates non-offer-click log entry with ReqDetail (POP).
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param popValue Optional.  If null, request detail will not be included.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createPopReqDetail(Page page, ClickedOn clickedOn, PopValue popValue,
                                                  String latlon)
    {
        LogEntry le = createClickedOn(page, clickedOn, latlon);
        addPopReqDetail(le, popValue);
        return le;
    }

    /**
     * Creates non-offer-click log entry with ReqDetail (EXT).
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param purchaseId Optional.  If null, request detail will not be included.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createExtReqDetail(Page page, ClickedOn clickedOn, String purchaseId,
                                              String latlon)
    {
        LogEntry le = createClickedOn(page, clickedOn, latlon);
        addExtReqDetail(le, purchaseId);
        return le;
    }

    /**
     * Creates non-offer-click log entry.
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @return LogEntry
     */
    public static LogEntry createClickedOn(Page page, ClickedOn clickedOn, String latlon)
    {
        return createClickedOn(page, clickedOn, latlon, null);
    }

    /**
     * Creates non-offer-click log entry.
     * @param page Required.  Cannot be null.
     * @param clickedOn Required.  Cannot be null.
     * @param latlon Optional.  If null, lat/lon will not be included.
     * @param requestId Optional.  If null, request ID will not be included.
     * @return LogEntry
     */
    public static LogEntry createClickedOn(Page page, ClickedOn clickedOn, String latlon, String requestId)
    {
        LogEntry le = new LogEntry();
        // Always OFFERS_CLIENT here. createError switches the type afterwards.
        le.setType(Schema.EventType.OFFERS_CLIENT);

        // A null page or clickedOn is tolerated. That field is simply not written.
        if (page != null)
        {
            // The constant's exact spelling is logged, for example "WALLET".
            le.addEventField(Schema.Field.PAGE, page.name());
        }

        if (clickedOn != null)
        {
            le.addEventField(Schema.Field.CLICKEDON, clickedOn.name());
        }

        addLatLon(le, latlon);
        addRequestId(le, requestId);
        return le;
    }

    public static LogEntry createError(Page page, ClickedOn clickedOn, String requestId, String error)
    {
        LogEntry result = null;

        // No latlon is passed, so error entries never carry coordinates.
        LogEntry le = createClickedOn(page, clickedOn, null);

        if (le != null)
        {
            // The type is replaced after the page and clickedOn fields are already set.
            le.setType(Schema.EventType.CLIENT_ERRORS);
            addRequestId(le, requestId);

            if (error != null)
            {
                le.addEventField(Schema.Field.ERROR, error);
            }

            result = le;
        }

        return result;
    }

    private static void addRequestId(LogEntry logEntry, String requestId)
    {
        if (logEntry != null)
        {
            if (requestId != null)
            {
                logEntry.addEventField(Schema.Field.REQUEST_ID, requestId);
            }
        }
    }

    /**
     * Each req-detail helper writes the REQDETAILS field as "TYPE:value", for example itemId "42"
     * gives "ITEM:42". A null id writes nothing.
     */
    private static void addItemReqDetail(LogEntry logEntry, String itemId)
    {
        if (logEntry != null)
        {
            if (itemId != null)
            {
                ItemReqDetail reqDetail = new ItemReqDetail(itemId);
                logEntry.addEventField(Schema.Field.REQDETAILS, reqDetail.toString());
            }
        }
    }

    private static void addRemReqDetail(LogEntry logEntry, String lastItemId)
    {
        if (logEntry != null)
        {
            if (lastItemId != null)
            {
                RemReqDetail reqDetail = new RemReqDetail(lastItemId);
                logEntry.addEventField(Schema.Field.REQDETAILS, reqDetail.toString());
            }
        }
    }

    private static void addAddReqDetail(LogEntry logEntry, String lastItemId)
    {
        if (logEntry != null)
        {
            if (lastItemId != null)
            {
                AddReqDetail reqDetail = new AddReqDetail(lastItemId);
                logEntry.addEventField(Schema.Field.REQDETAILS, reqDetail.toString());
            }
        }
    }

    private static void addPopReqDetail(LogEntry logEntry, PopValue popValue)
    {
        if (logEntry != null)
        {
            if (popValue != null)
            {
                PopReqDetail reqDetail = new PopReqDetail(popValue);
                logEntry.addEventField(Schema.Field.REQDETAILS, reqDetail.toString());
            }
        }
    }

    private static void addExtReqDetail(LogEntry logEntry, String purchaseId)
    {
        if (logEntry != null)
        {
            if (purchaseId != null)
            {
                ExtReqDetail reqDetail = new ExtReqDetail(purchaseId);
                logEntry.addEventField(Schema.Field.REQDETAILS, reqDetail.toString());
            }
        }
    }

    private static void addLatLon(LogEntry logEntry, String latlon)
    {
        // A null or empty string leaves the entry without coordinates.
        if ((logEntry != null) && (latlon != null) && (latlon.length() != 0))
        {
            // Expects "lat,lon", for example "37.77,-122.41" gives 37.77 and -122.41. Any other
            // part count is silently dropped, such as "1,2,3", or "37.7," because split discards
            // the trailing empty part.
            String[] latlonArray = latlon.split(",");

            if ((latlonArray != null) && (latlonArray.length == 2))
            {
                try
                {
                    // Double.parseDouble trims surrounding whitespace, so "37.7, -122.4" also
                    // parses.
                    double lat = Double.parseDouble(latlonArray[0]);
                    double lon = Double.parseDouble(latlonArray[1]);
                    logEntry.addLatLon(lat, lon);
                }
                catch (NumberFormatException e)
                {
                    // Parse errors are logged, not rethrown. The entry is still returned, without
                    // coordinates.
                    Log.e(CLASS_TAG, "addLatLon parse error: " + latlon);
                }
            }
        }
    }

    /**
     * Joins the non-null strings with commas. Nulls leave no empty slot, so "a", null, "b" gives
     * "a,b". A null or empty iterator gives "".
     */
    private static String listToString(Iterator<String> strings)
    {
        StringBuffer sb = new StringBuffer();

        if (strings != null)
        {
            boolean delimiterNeeded = false;

            while(strings.hasNext())
            {
                String string = strings.next();

                if (string != null)
                {
                    if (delimiterNeeded)
                    {
                        sb.append(',');
                    }

                    sb.append(string);
                    delimiterNeeded = true;
                }
            }
        }

        return sb.toString();
    }
}
