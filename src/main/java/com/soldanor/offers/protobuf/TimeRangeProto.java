/*
 * Converts a TimeRange, made of an optional start and an optional end date, to and from its
 * protobuf message. Each date travels as a string that is formatted and parsed with the formatter
 * from FORMAT. Either bound may be missing, and a missing bound stays missing in both directions.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.TimeRange;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.TimeRange
 * 
 */
public final class TimeRangeProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.TimeRange, TimeRange> {

    @Override
    public TimeRange fromProtocolBufferClass(OffersProtocolBuffers.TimeRange proto)
            throws IOException {
        TimeRange result = new TimeRange();
        // A ParseException or NullPointerException from anywhere in this block becomes an
        // IOException with one fixed message, without the original exception as its cause.
        try {
            if (proto.hasStart()) {
                result.setStart(FORMAT.get().parse(proto.getStart()));
            }
            if (proto.hasEnd()) {
                result.setEnd(FORMAT.get().parse(proto.getEnd()));
            }
            return result;
        }
        catch (ParseException e) {
            throw new IOException("Invalid formatting of a time range attribute.");
        }
        catch (NullPointerException e) {
            throw new IOException("Invalid formatting of a time range attribute.");
        }
    }

    @Override
    public TimeRange fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.TimeRange timeRange = OffersProtocolBuffers.TimeRange.parseFrom(bytes);
        return fromProtocolBufferClass(timeRange);
    }

    @Override
    public OffersProtocolBuffers.TimeRange innerToProtocolBufferBuilder(final TimeRange object) {
        OffersProtocolBuffers.TimeRange.Builder timeRangeBuilder = OffersProtocolBuffers.TimeRange
                .newBuilder();
        // Start and end are formatted independently, so a range with only one bound still encodes.
        if (object.getStart() != null) {
            timeRangeBuilder.setStart(FORMAT.get().format(object.getStart()));
        }
        if (object.getEnd() != null) {
            timeRangeBuilder.setEnd(FORMAT.get().format(object.getEnd()));
        }

        return timeRangeBuilder.build();

    }

}
