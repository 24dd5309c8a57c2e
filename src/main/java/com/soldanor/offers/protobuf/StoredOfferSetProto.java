/*
 * Converts a StoredOfferSet, which is a request state plus a list of stored offers, to and from
 * its protobuf message. Each stored offer goes to a fresh StoredOfferProto and the request state
 * goes to RequestStateProto. Null, empty or absent lists are never set, so they round-trip as
 * unset.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.StoredOfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.StoredOfferSet
 * 
 */
public class StoredOfferSetProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.StoredOfferSet, StoredOfferSet> {

    @Override
    public StoredOfferSet fromProtocolBuffer(InputStream bytes) throws IOException {
        final OffersProtocolBuffers.StoredOfferSet src = OffersProtocolBuffers.StoredOfferSet
                .parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public StoredOfferSet fromProtocolBufferClass(final OffersProtocolBuffers.StoredOfferSet proto)
            throws IOException {
        final StoredOfferSet sos = new StoredOfferSet();
        if (proto.hasRequestState()) {
            sos.setRequestState(new RequestStateProto()
                    .fromProtocolBufferClass(proto.getRequestState()));
        }
        // Because each element goes through StoredOfferProto, one unparseable stored date aborts
        // the whole set with that converter's IllegalArgumentException.
        if (proto.getStoredOfferCount() > 0) {
            // The capacity equals the wire count, and offers keep their wire order.
            final List<StoredOffer> offers = new ArrayList<StoredOffer>(proto.getStoredOfferCount());
            for (OffersProtocolBuffers.StoredOffer so : proto.getStoredOfferList()) {
                offers.add(new StoredOfferProto().fromProtocolBufferClass(so));
            }
            sos.setStoredOffers(offers);
        }
        return sos;
    }

    @Override
    protected OffersProtocolBuffers.StoredOfferSet innerToProtocolBufferBuilder(
            final StoredOfferSet sos) {
        final OffersProtocolBuffers.StoredOfferSet.Builder proto = OffersProtocolBuffers.StoredOfferSet
                .newBuilder();
        // The request state is added before the offers, but the order of builder calls has no
        // effect on the encoded message.
        if (sos.getRequestState() != null) {
            proto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(sos
                    .getRequestState()));
        }
        // A null list is caught before the loop, and an empty list is skipped since it would add
        // nothing.
        if (sos.getStoredOffers() != null && !sos.getStoredOffers().isEmpty()) {
            for (StoredOffer so : sos.getStoredOffers()) {
                proto.addStoredOffer(new StoredOfferProto().toProtocolBufferBuilder(so));
            }
        }
        return proto.build();
    }

}
