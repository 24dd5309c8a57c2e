/*
 * Converts a StoredOffer between the model and its protobuf message, handing the nested offer to
 * OfferProto and the request state to RequestStateProto. The stored date travels as a string that
 * is formatted on encode and parsed on decode with the formatter FORMAT supplies, so both sides
 * depend on that one pattern. Other fields are copied only when present or non-null.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.StoredOffer;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.StoredOffer
 * 
 */
public class StoredOfferProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.StoredOffer, StoredOffer> {

    @Override
    public StoredOffer fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.StoredOffer src = OffersProtocolBuffers.StoredOffer.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public StoredOffer fromProtocolBufferClass(final OffersProtocolBuffers.StoredOffer proto)
            throws IOException {
        final StoredOffer so = new StoredOffer();
        if (proto.hasDetailUri()) {
            so.setDetailURI(proto.getDetailUri());
        }
        if (proto.hasOffer()) {
            // Each call builds a fresh OfferProto, and an IOException from the nested conversion
            // propagates unchanged.
            so.setOffer(new OfferProto().fromProtocolBufferClass(
                    proto.getOffer()));
        }
        if (proto.hasQuantity()) {
            so.setQuantity(proto.getQuantity());
        }
        if (proto.hasRequestState()) {
            so.setRequestState(new RequestStateProto()
                    .fromProtocolBufferClass(proto.getRequestState()));
        }
        // The date is parsed last, so a bad date string throws away a StoredOffer whose other
        // fields are already filled in; no partial result is returned.
        try {
            if (proto.hasStoredDate()) {
                so.setStoredDate(FORMAT.get().parse(proto.getStoredDate()));
            }
            return so;
        }
        catch (ParseException e) {
            // A parse failure surfaces as an unchecked IllegalArgumentException with the
            // ParseException as its cause, not as the IOException this method declares.
            throw new IllegalArgumentException("Failed to parse date in protocol buffer Offer message", e);
        }
    }

    @Override
    protected OffersProtocolBuffers.StoredOffer innerToProtocolBufferBuilder(StoredOffer so) {
        final OffersProtocolBuffers.StoredOffer.Builder proto = OffersProtocolBuffers.StoredOffer
                .newBuilder();
        if (so.getDetailURI() != null) {
            proto.setDetailUri(so.getDetailURI());
        }
        if (so.getOffer() != null) {
            proto.setOffer(new OfferProto().toProtocolBufferBuilder(so.getOffer()));
        }
        if (so.getQuantity() != null) {
            proto.setQuantity(so.getQuantity());
        }
        if (so.getRequestState() != null) {
            proto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(so.getRequestState()));
        }
        if (so.getStoredDate() != null) {
            // Formatting through the same FORMAT source lets fromProtocolBufferClass parse the
            // string back.
            proto.setStoredDate(FORMAT.get().format(so.getStoredDate()));
        }
        return proto.build();
    }
}
