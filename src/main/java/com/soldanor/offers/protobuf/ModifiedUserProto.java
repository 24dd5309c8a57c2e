/*
 * Converts a ModifiedUser to and from its protobuf message; a ModifiedUser pairs optional
 * credentials and user data with lists of deleted field and attribute names. Credentials and user
 * are handed to new UserCredentialsProto and UserProto instances, and the two name lists are
 * copied entry by entry.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.ModifiedUser;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ModifiedUserProto
    extends AbstractProtobufferSerializable<OffersProtocolBuffers.ModifiedUser, ModifiedUser> {

  /**
   * @see com.soldanor.offers.protobuf.ProtobufferSerializable#fromProtocolBuffer(java.io.InputStream)
   */
  @Override
  public ModifiedUser fromProtocolBuffer(InputStream input)
      throws IOException {
    OffersProtocolBuffers.ModifiedUser src = OffersProtocolBuffers.ModifiedUser.parseFrom(input);
    return fromProtocolBufferClass(src);
  }

  /**
   * @see com.soldanor.offers.protobuf.ProtobufferSerializable#fromProtocolBufferClass(java.lang.Object)
   */
  @Override
  public ModifiedUser fromProtocolBufferClass(OffersProtocolBuffers.ModifiedUser t)
      throws IOException {
    ModifiedUser result = new ModifiedUser();
    if (t.hasCredentials()) {
      result.setCredentials(new UserCredentialsProto().fromProtocolBufferClass(t.getCredentials()));
    }
    if (t.hasUser()) {
      result.setUser(new UserProto().fromProtocolBufferClass(t.getUser()));
    }
    // The list setters run only when the message has entries; with zero entries the model lists
    // stay as a new ModifiedUser has them, so decoding cannot tell an empty list from an absent
    // one.
    if (t.getDeletedFieldCount() > 0) {
      // Copied into a new ArrayList presized to the count, so the model gets its own modifiable
      // list rather than the message's unmodifiable list view.
      List<String> deletedFields = new ArrayList<String>(t.getDeletedFieldCount());
      for (String f : t.getDeletedFieldList()) {
        deletedFields.add(f);
      }
      result.setDeletedFields(deletedFields);
    }
    if (t.getDeletedAttributeCount() > 0) {
      List<String> deletedAttrs = new ArrayList<String>(t.getDeletedAttributeCount());
      for (String attr : t.getDeletedAttributeList()) {
        deletedAttrs.add(attr);
      }
      result.setDeletedAttributes(deletedAttrs);
    }
    return result;
  }

  /**
   * @see com.soldanor.offers.protobuf.AbstractProtobufferSerializable#
   * innerToProtocolBufferBuilder(java.lang.Object)
   */
  @Override
  protected OffersProtocolBuffers.ModifiedUser innerToProtocolBufferBuilder(ModifiedUser mu) {
    OffersProtocolBuffers.ModifiedUser.Builder proto = OffersProtocolBuffers.ModifiedUser.newBuilder();
    if (mu.getCredentials() != null) {
      proto.setCredentials(new UserCredentialsProto().toProtocolBufferBuilder(mu.getCredentials()));
    }
    if (mu.getUser() != null) {
      proto.setUser(new UserProto().toProtocolBufferBuilder(mu.getUser()));
    }

    // Null and empty lists both produce no repeated entries; names are added in list order, and
    // duplicates are kept.
    if (mu.getDeletedFields() != null && !mu.getDeletedFields().isEmpty()) {
      for (String field : mu.getDeletedFields()) {
        proto.addDeletedField(field);
      }
    }
    if (mu.getDeletedAttributes() != null && !mu.getDeletedAttributes().isEmpty()) {
      for (String attr : mu.getDeletedAttributes()) {
        proto.addDeletedAttribute(attr);
      }
    }

    return proto.build();
  }
}
