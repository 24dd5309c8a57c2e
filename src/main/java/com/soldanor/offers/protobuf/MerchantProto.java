/*
 * Converts a Merchant between the model object and its protobuf message. Scalar fields are copied
 * one to one, with the message's url and iconUrl feeding the model's uri and iconUri. The
 * description and source sub-messages are handed to newly created TextProto and SourceProto
 * converters. In both directions a field is copied only when present in the message or non-null in
 * the model.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Merchant;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class MerchantProto
    extends AbstractProtobufferSerializable<OffersProtocolBuffers.Merchant, Merchant> {

  /**
   * @see com.soldanor.offers.protobuf.ProtobufferSerializable#fromProtocolBuffer(java.io.InputStream)
   */
  @Override
  public Merchant fromProtocolBuffer(InputStream input) throws IOException {
    OffersProtocolBuffers.Merchant src = OffersProtocolBuffers.Merchant.parseFrom(input);
    return fromProtocolBufferClass(src);
  }

  /**
   * @see com.soldanor.offers.protobuf.ProtobufferSerializable#fromProtocolBufferClass(java.lang.Object)
   */
  @Override
  public Merchant fromProtocolBufferClass(OffersProtocolBuffers.Merchant t) throws IOException {
    Merchant result = new Merchant();
    if (t.hasId()) {
      result.setId(t.getId());
    }
    if (t.hasName()) {
      result.setName(t.getName());
    }
    if (t.hasPhone()) {
      result.setPhone(t.getPhone());
    }
    if (t.hasEmail()) {
      result.setEmail(t.getEmail());
    }
    if (t.hasUrl()) {
      result.setUri(t.getUrl());
    }
    if (t.hasCategory()) {
      result.setCategory(t.getCategory());
    }
    if (t.hasIconUrl()) {
      result.setIconUri(t.getIconUrl());
    }
    // Each nested message is decoded by a converter instance created for this call; none is shared
    // or cached.
    if (t.hasDescription()) {
      result.setDescription(new TextProto().fromProtocolBufferClass(t.getDescription()));
    }
    if (t.hasSource()) {
      result.setSource(new SourceProto().fromProtocolBufferClass(t.getSource()));
    }
    return result;
  }

  /**
   * @see com.soldanor.offers.protobuf.AbstractProtobufferSerializable#innerToProtocolBufferBuilder(java.lang.Object)
   */
  @Override
  protected OffersProtocolBuffers.Merchant innerToProtocolBufferBuilder(Merchant object) {
    // Fields are set here in a different order than when decoding, which does not change the
    // output because protobuf writes fields by field number.
    OffersProtocolBuffers.Merchant.Builder merchant = OffersProtocolBuffers.Merchant.newBuilder();
    if (object.getId() != null) {
      merchant.setId(object.getId());
    }
    if (object.getName() != null) {
      merchant.setName(object.getName());
    }
    if (object.getCategory() != null) {
      merchant.setCategory(object.getCategory());
    }
    if (object.getPhone() != null) {
      merchant.setPhone(object.getPhone());
    }
    if (object.getEmail() != null) {
      merchant.setEmail(object.getEmail());
    }
    if (object.getUri() != null) {
      merchant.setUrl(object.getUri());
    }
    if (object.getIconUri() != null) {
      merchant.setIconUrl(object.getIconUri());
    }
    // toProtocolBufferBuilder returns an already built sub-message, which setDescription and
    // setSource take directly.
    if (object.getDescription() != null) {
      merchant.setDescription(
          new TextProto().toProtocolBufferBuilder(object.getDescription()));
    }
    if (object.getSource() != null) {
      merchant.setSource(
         new SourceProto().toProtocolBufferBuilder(object.getSource()));
    }
    return merchant.build();
  }

}
