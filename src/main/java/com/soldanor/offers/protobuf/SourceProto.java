/*
 * Copies the five scalar fields of a Source (id, name, description, URI and icon URI) between the
 * model and its protobuf message. Each field is transferred only when it is present on the wire or
 * non-null in the model. As a result, an unset field stays unset after a round trip.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Source;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.Source
 * 
 */
public final class SourceProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.Source, Source> {

    @Override
    public Source fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.Source src = OffersProtocolBuffers.Source.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public Source fromProtocolBufferClass(final OffersProtocolBuffers.Source proto)
            throws IOException {
        final Source result = new Source();
        if (proto.hasName()) {
            result.setName(proto.getName());
        }
        if (proto.hasDescription()) {
            result.setDescription(proto.getDescription());
        }
        // Decoding writes through setURI while encoding reads getUri, so both spellings of the
        // model's accessors are in use for the same value.
        if (proto.hasUri()) {
            result.setURI(proto.getUri());
        }
        if (proto.hasId()) {
            result.setId(proto.getId());
        }
        if (proto.hasIconUri()) {
            result.setIconURI(proto.getIconUri());
        }
        return result;
    }

    @Override
    protected OffersProtocolBuffers.Source innerToProtocolBufferBuilder(final Source object) {
        OffersProtocolBuffers.Source.Builder src = OffersProtocolBuffers.Source.newBuilder();
        // Each null check keeps null out of the generated setters, which reject it; the order of
        // the calls has no effect on the encoded message.
        if (object.getId() != null) {
            src.setId(object.getId());
        }
        if (object.getName() != null) {
            src.setName(object.getName());
        }
        if (object.getDescription() != null) {
            src.setDescription(object.getDescription());
        }
        if (object.getUri() != null) {
            src.setUri(object.getUri());
        }
        if (object.getIconUri() != null) {
            src.setIconUri(object.getIconUri());
        }
        return src.build();
    }

}
