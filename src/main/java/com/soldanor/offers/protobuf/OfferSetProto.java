/*
 * Converts between the OfferSet model and its generated protobuf message in both directions. Each
 * nested region offer set goes to RegionOfferSetProto and the request state goes to
 * RequestStateProto. Reading goes from stream to parsed message to model, and writing builds the
 * message field by field and returns it. Absent or empty parts are skipped both ways, so a null
 * region list and an empty one both come back as an unset list.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.OfferSet;
import com.soldanor.offers.model.RegionOfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.OfferSet
 * 
 */
public final class OfferSetProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.OfferSet, OfferSet> {

    @Override
    public OfferSet fromProtocolBuffer(InputStream bytes) throws IOException {
        // parseFrom reads the stream to its end as a single message and throws IOException on
        // malformed input, before any model object is created.
        OffersProtocolBuffers.OfferSet src = OffersProtocolBuffers.OfferSet.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public OfferSet fromProtocolBufferClass(final OffersProtocolBuffers.OfferSet offerSet)
            throws IOException {
        final OfferSet result = new OfferSet();
        // With a zero count setRegionOffers is never called, so the new OfferSet keeps whatever it
        // holds by default.
        if (offerSet.getRegionOfferCount() > 0) {
            final List<RegionOfferSet> rosList = new ArrayList<RegionOfferSet>(
                    offerSet.getRegionOfferCount());
            for (OffersProtocolBuffers.RegionOfferSet ros : offerSet.getRegionOfferList()) {
                rosList.add(new RegionOfferSetProto().fromProtocolBufferClass(ros));
            }
            result.setRegionOffers(rosList);
        }

        if (offerSet.hasRequestState()) {
            result.setRequestState(new RequestStateProto()
                    .fromProtocolBufferClass(offerSet.getRequestState()));
        }
        return result;
    }

    @Override
    protected OffersProtocolBuffers.OfferSet innerToProtocolBufferBuilder(final OfferSet offers) {
        final OffersProtocolBuffers.OfferSet.Builder offerProto = OffersProtocolBuffers.OfferSet
                .newBuilder();
        if (offers.getRegionOffers() != null && !offers.getRegionOffers().isEmpty()) {
            for (RegionOfferSet r : offers.getRegionOffers()) {
                offerProto.addRegionOffer(new RegionOfferSetProto().toProtocolBufferBuilder(r));
            }
        }
        if (offers.getRequestState() != null) {
            offerProto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(offers
                    .getRequestState()));
        }
        return offerProto.build();
    }

}
