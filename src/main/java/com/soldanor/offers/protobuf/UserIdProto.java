/*
 * Converts a user id and its optional request state between protobuf and model form. The nested
 * request state goes through a new RequestStateProto in each direction. Absent or null fields are
 * skipped rather than written as defaults.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.UserId;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class UserIdProto extends AbstractProtobufferSerializable<OffersProtocolBuffers.UserId, UserId> {

    @Override
    public UserId fromProtocolBuffer(InputStream input) throws IOException {
        OffersProtocolBuffers.UserId src = OffersProtocolBuffers.UserId.parseFrom(input);
        return fromProtocolBufferClass(src);
    }

    @Override
    public UserId fromProtocolBufferClass(OffersProtocolBuffers.UserId src) throws IOException {
        UserId result = new UserId();
        if (src.hasId()) {
          result.setUserId(src.getId());
        }
        if (src.hasRequestState()) {
          // The nested message is already parsed, so it is handed straight to RequestStateProto's
          // message-level conversion with no second stream read.
          result.setRequestState(new RequestStateProto().fromProtocolBufferClass(src.getRequestState()));
        }
        return result;
    }

    @Override
	protected OffersProtocolBuffers.UserId innerToProtocolBufferBuilder(UserId obj) {
        OffersProtocolBuffers.UserId.Builder proto = OffersProtocolBuffers.UserId.newBuilder();
        if (obj.getUserId() != null) {
          proto.setId(obj.getUserId());
        }
        if (obj.getRequestState() != null) {
          // The request state is converted by its own serializer before it is set, so this class
          // never touches its fields.
          proto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(obj.getRequestState()));
        }
        return proto.build();
    }
}
