/*
 * Adapts LogEntry to the object store's CacheValueTransformer contract by handing byte writing and
 * reading to the entry's own serialize and deserialize methods, and reports every entry as not
 * large.
 */
package com.soldanor.client.android.offers.logging;

import com.soldanor.client.android.objectstore.CacheValueTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogEntryTransformer implements CacheValueTransformer<LogEntry>
{
    @Override
    public void serialize(LogEntry value, OutputStream os) throws IOException
    {
        if (value != null)
        {
            value.serialize(os);
        }
    }

    @Override
    public LogEntry deserialize(InputStream is) throws IOException
    {
        // The result is null only when no stream is given; otherwise a new entry is filled from
        // the stream.
        LogEntry result = null;

        if (is != null)
        {
            result = new LogEntry();
            result.deserialize(is);
        }

        return result;
    }

    @Override
    public boolean isValueLarge(LogEntry value)
    {
        return false;
    }
}
