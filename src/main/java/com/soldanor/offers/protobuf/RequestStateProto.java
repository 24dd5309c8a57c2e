/*
 * Maps a RequestState between the model and its protobuf message. Error, message, request id and
 * response time are copied as they are, and the state enum is translated constant by constant.
 * Decoding sets only the fields the message reports present, and encoding writes only non-null
 * model values. Several other converters here use it for the request state nested in their own
 * messages.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.RequestState;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a protocol buffer serialization for the request state model.
 * 
 * @see ProtobufferSerializable
 * 
 */
public class RequestStateProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.RequestState, RequestState> {

    @Override
    public RequestState fromProtocolBuffer(InputStream proto) throws IOException {
        OffersProtocolBuffers.RequestState src = OffersProtocolBuffers.RequestState
                .parseFrom(proto);
        return fromProtocolBufferClass(src);
    }

    @Override
    public RequestState fromProtocolBufferClass(final OffersProtocolBuffers.RequestState proto)
            throws IOException {
        final RequestState rs = new RequestState();
        // Absent fields leave the new RequestState's defaults in place.
        if (proto.hasError()) {
            rs.setError(proto.getError());
        }
        if (proto.hasMessage()) {
            rs.setMessage(proto.getMessage());
        }
        if (proto.hasRequestId()) {
            rs.setRequestId(proto.getRequestId());
        }
        // The wire accessor is named ResponseTimeMs while the model's is ResponseTimeMsec; both
        // carry the same value.
        if (proto.hasResponseTimeMs()) {
            rs.setResponseTimeMsec(proto.getResponseTimeMs());
        }
        if (proto.hasState()) {
            // The four states OK, REQUEST_ERROR, UNKNOWN_ERROR and USER_ERROR map by name; any
            // other constant leaves the model state unset instead of failing.
            switch (proto.getState()) {
            case OK:
                rs.setState(RequestState.State.OK);
                break;
            case REQUEST_ERROR:
                rs.setState(RequestState.State.REQUEST_ERROR);
                break;
            case UNKNOWN_ERROR:
                rs.setState(RequestState.State.UNKNOWN_ERROR);
                break;
            case USER_ERROR:
                rs.setState(RequestState.State.USER_ERROR);
                break;
            default:
                break;
            }
        }
        return rs;
    }

    @Override
    protected OffersProtocolBuffers.RequestState innerToProtocolBufferBuilder(
            final RequestState rs) {
        final OffersProtocolBuffers.RequestState.Builder proto = OffersProtocolBuffers.RequestState
                .newBuilder();
        if (rs.getError() != null) {
            proto.setError(rs.getError());
        }
        if (rs.getMessage() != null) {
            proto.setMessage(rs.getMessage());
        }
        if (rs.getRequestId() != null) {
            proto.setRequestId(rs.getRequestId());
        }
        // The boxed response time is written only when present, since unboxing null for the
        // builder setter would throw.
        if (rs.getResponseTimeMsec() != null) {
            proto.setResponseTimeMs(rs.getResponseTimeMsec());
        }
        if (rs.getState() != null) {
            // Mirrors the decoding switch, so each of the four named states survives a round trip
            // unchanged; an unmatched one is left out of the message.
            switch (rs.getState()) {
            case OK:
                proto.setState(OffersProtocolBuffers.RequestState.State.OK);
                break;
            case REQUEST_ERROR:
                proto.setState(OffersProtocolBuffers.RequestState.State.REQUEST_ERROR);
                break;
            case UNKNOWN_ERROR:
                proto.setState(OffersProtocolBuffers.RequestState.State.UNKNOWN_ERROR);
                break;
            case USER_ERROR:
                proto.setState(OffersProtocolBuffers.RequestState.State.USER_ERROR);
                break;
            default:
                break;
            }
        }
        return proto.build();
    }
}
