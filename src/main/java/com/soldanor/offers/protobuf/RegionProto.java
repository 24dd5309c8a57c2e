/*
 * Copies the five scalar fields of a Region (id, name, latitude, longitude and time zone) between
 * the model and its protobuf message. Reading sets a model field only when the message reports it
 * present. Writing sets a message field only when the model value is non-null, so missing values
 * stay missing in both directions.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Region;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.Region
 * 
 */
public final class RegionProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.Region, Region> {

    @Override
    public Region fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.Region src = OffersProtocolBuffers.Region.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public Region fromProtocolBufferClass(final OffersProtocolBuffers.Region proto)
            throws IOException {
        final Region result = new Region();
        if (proto.hasId()) {
            result.setId(proto.getId());
        }
        if (proto.hasName()) {
            result.setName(proto.getName());
        }
        if (proto.hasLatitude()) {
            result.setLatitude(proto.getLatitude());
        }
        if (proto.hasLongitude()) {
            result.setLongitude(proto.getLongitude());
        }
        // The wire field timeZone feeds the model's setTimezone, the one field whose accessor
        // names differ between the two sides.
        if (proto.hasTimeZone()) {
            result.setTimezone(proto.getTimeZone());
        }
        return result;
    }

    @Override
    protected OffersProtocolBuffers.Region innerToProtocolBufferBuilder(final Region object) {
        final OffersProtocolBuffers.Region.Builder region = OffersProtocolBuffers.Region
                .newBuilder();
        // Each null check is needed because generated protobuf setters reject null, and unboxing a
        // null coordinate would also throw; the order in which fields are set does not change the
        // encoded message.
        if (object.getName() != null) {
            region.setName(object.getName());
        }
        if (object.getLatitude() != null) {
            region.setLatitude(object.getLatitude());
        }
        if (object.getLongitude() != null) {
            region.setLongitude(object.getLongitude());
        }
        if (object.getId() != null) {
            region.setId(object.getId());
        }
        if (object.getTimezone() != null) {
            region.setTimeZone(object.getTimezone());
        }
        return region.build();
    }
}
