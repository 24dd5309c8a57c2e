/*
 * Translates a RegionOfferSet between the model and its protobuf message. The match type enum is
 * mapped constant by constant, the region goes through RegionProto, and each offer goes through
 * OfferProto. Decoding checks each optional field's presence and each repeated field's count
 * before setting anything. Encoding skips nulls and empty lists, so unset parts stay unset after a
 * round trip.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.RegionOfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.RegionOfferSet
 * 
 */
public final class RegionOfferSetProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.RegionOfferSet, RegionOfferSet> {

    @Override
    public RegionOfferSet fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.RegionOfferSet src = OffersProtocolBuffers.RegionOfferSet
                .parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public RegionOfferSet fromProtocolBufferClass(final OffersProtocolBuffers.RegionOfferSet src)
            throws IOException {
        final RegionOfferSet offers = new RegionOfferSet();
        // Only REGION and LOCATION are mapped; any other wire constant falls to the default branch
        // and leaves the match type unset.
        if (src.hasRegionMatchType()) {
            switch (src.getRegionMatchType()) {
            case REGION:
                offers.setMatchType(RegionOfferSet.RegionMatchType.REGION);
                break;
            case LOCATION:
                offers.setMatchType(RegionOfferSet.RegionMatchType.LOCATION);
                break;
            default:
                break;
            }
        }
        if (src.hasRegion()) {
            offers.setRegion(new RegionProto().fromProtocolBufferClass(src.getRegion()));
        }
        if (src.getOfferCount() > 0) {
            // Sized to the repeated count, so the list holds one model offer per wire offer, in
            // wire order.
            final List<Offer> offersList = new ArrayList<Offer>(src.getOfferCount());
            for (OffersProtocolBuffers.Offer offer : src.getOfferList()) {
                offersList.add(new OfferProto().fromProtocolBufferClass(offer));
            }
            offers.setOffers(offersList);
        }
        return offers;
    }

    @Override
    protected OffersProtocolBuffers.RegionOfferSet innerToProtocolBufferBuilder(
            final RegionOfferSet offers) {
        final OffersProtocolBuffers.RegionOfferSet.Builder proto = OffersProtocolBuffers.RegionOfferSet
                .newBuilder();
        // Guarded because switching on a null enum throws NullPointerException; a null match type
        // is simply left out of the message.
        if (offers.getMatchType() != null) {
            switch (offers.getMatchType()) {
            case REGION:
                proto.setRegionMatchType(OffersProtocolBuffers.RegionOfferSet.RegionMatchType.REGION);
                break;
            case LOCATION:
                proto.setRegionMatchType(OffersProtocolBuffers.RegionOfferSet.RegionMatchType.LOCATION);
                break;
            default:
                break;
            }
        }
        if (offers.getRegion() != null) {
            proto.setRegion(new RegionProto().toProtocolBufferBuilder(offers.getRegion()));
        }
        // A fresh OfferProto converts each offer; an empty list adds nothing, which a reader sees
        // as a zero offer count.
        if (offers.getOffers() != null && !offers.getOffers().isEmpty()) {
            for (Offer o : offers.getOffers()) {
                proto.addOffer(new OfferProto().toProtocolBufferBuilder(o));
            }
        }
        return proto.build();
    }

}
