/*
 * Converts a RegionSet, which holds a list of regions and a request state, to and from its
 * protobuf message. In both directions each region passes through its own RegionProto instance and
 * the request state passes through RequestStateProto. A region list that is null, empty or absent
 * on the wire is never set, so it round-trips as unset.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.RegionSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.RegionSet
 * 
 */
public final class RegionSetProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.RegionSet, RegionSet> {

    @Override
    public RegionSet fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.RegionSet src = OffersProtocolBuffers.RegionSet.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public RegionSet fromProtocolBufferClass(OffersProtocolBuffers.RegionSet proto)
            throws IOException {
        RegionSet rs = new RegionSet();
        // Regions keep their wire order; with no regions, setRegions is not called at all.
        if (proto.getRegionCount() > 0) {
            final List<Region> regions = new ArrayList<Region>(proto.getRegionCount());
            for (OffersProtocolBuffers.Region region : proto.getRegionList()) {
                regions.add(new RegionProto().fromProtocolBufferClass(region));
            }
            rs.setRegions(regions);
        }
        if (proto.hasRequestState()) {
            rs.setRequestState(new RequestStateProto().fromProtocolBufferClass(proto
                    .getRequestState()));
        }
        return rs;
    }

    @Override
    protected OffersProtocolBuffers.RegionSet innerToProtocolBufferBuilder(final RegionSet rs) {
        final OffersProtocolBuffers.RegionSet.Builder proto = OffersProtocolBuffers.RegionSet
                .newBuilder();
        // Both checks matter: a null list would throw in the loop, and an empty one contributes
        // nothing.
        if (rs.getRegions() != null && !rs.getRegions().isEmpty()) {
            for (Region region : rs.getRegions()) {
                proto.addRegion(new RegionProto().toProtocolBufferBuilder(region));
            }
        }
        // Omitted when null, so the decoder's hasRequestState check then finds no request state.
        if (rs.getRequestState() != null) {
            proto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(rs
                    .getRequestState()));
        }
        return proto.build();
    }
}
