/*
 * Converts login credentials between the protocol-buffer message and the model object, in both
 * directions. Reading goes from the stream to a parsed message and then into
 * fromProtocolBufferClass, which copies a field only when the message has it set, so unset fields
 * keep whatever the new model object starts with. Writing copies only non-null model fields into a
 * fresh builder. The credential type is mapped enum to enum by name.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class UserCredentialsProto extends AbstractProtobufferSerializable<OffersProtocolBuffers.UserCredentials, UserCredentials> {

    @Override
    public UserCredentials fromProtocolBuffer(InputStream input) throws IOException {
        // parseFrom reads the rest of the stream as one message, and a malformed stream comes back
        // as an IOException from the protobuf library.
        OffersProtocolBuffers.UserCredentials src = OffersProtocolBuffers.UserCredentials.parseFrom(input);
        return fromProtocolBufferClass(src);
    }

    @Override
    public UserCredentials fromProtocolBufferClass(OffersProtocolBuffers.UserCredentials src) throws IOException {
        UserCredentials credentials = new UserCredentials();
        if (src.hasEmail()) {
          credentials.setEmail(src.getEmail());
        }
        if (src.hasFacebookId()) {
          credentials.setFacebookId(src.getFacebookId());
        }
        if (src.hasFacebookToken()) {
          credentials.setFacebookToken(src.getFacebookToken());
        }
        if (src.hasPassword()) {
          credentials.setPassword(src.getPassword());
        }
        if (src.hasType()) {
          // Only EMAIL and FACEBOOK are mapped; with no default branch, any other message type
          // leaves the model type as the constructor left it.
          switch (src.getType()) {
          case EMAIL:
            credentials.setType(UserCredentials.CredentialsType.EMAIL);
            break;
          case FACEBOOK:
            credentials.setType(UserCredentials.CredentialsType.FACEBOOK);
            break;
          }
        }
        return credentials;
    }

    @Override
    protected OffersProtocolBuffers.UserCredentials innerToProtocolBufferBuilder(UserCredentials obj) {
        OffersProtocolBuffers.UserCredentials.Builder proto = OffersProtocolBuffers.UserCredentials.newBuilder();
        if (obj.getEmail() != null) {
          proto.setEmail(obj.getEmail());
        }
        if (obj.getFacebookId() != null) {
          proto.setFacebookId(obj.getFacebookId());
        }
        if (obj.getFacebookToken() != null) {
          proto.setFacebookToken(obj.getFacebookToken());
        }
        if (obj.getPassword() != null) {
          proto.setPassword(obj.getPassword());
        }
        if (obj.getType() != null) {
          // This is the same mapping in reverse, so a model type other than EMAIL or FACEBOOK
          // writes no type field at all.
          switch (obj.getType()) {
          case EMAIL:
            proto.setType(OffersProtocolBuffers.UserCredentials.Type.EMAIL);
            break;
          case FACEBOOK:
            proto.setType(OffersProtocolBuffers.UserCredentials.Type.FACEBOOK);
            break;
          }
        }
        return proto.build();
    }
}
