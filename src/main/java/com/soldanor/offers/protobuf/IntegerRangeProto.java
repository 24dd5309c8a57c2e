/*
 * Converts integer ranges between the model IntegerRange and its protobuf message, copying start
 * and end only when they are present on the source side.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.IntegerRange;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class IntegerRangeProto
    extends AbstractProtobufferSerializable<OffersProtocolBuffers.IntegerRange, IntegerRange> {

  @Override
  public IntegerRange fromProtocolBufferClass(OffersProtocolBuffers.IntegerRange t)
      throws IOException {
    IntegerRange result = new IntegerRange();
    // A NullPointerException raised while copying start or end is rethrown as an IOException, so
    // callers see the same checked failure as for a malformed stream.
    try {
      if (t.hasStart()) {
        result.setStart(t.getStart());
      }
      if (t.hasEnd()) {
        result.setEnd(t.getEnd());
      }
      return result;
    }
    catch (NullPointerException npe) {
      throw new IOException("Invalid formatting of a integer range attribute.");
    }
  }

  @Override
  public IntegerRange fromProtocolBuffer(InputStream input)
      throws IOException {
    OffersProtocolBuffers.IntegerRange integerRange = OffersProtocolBuffers.IntegerRange.parseFrom(input);
    return fromProtocolBufferClass(integerRange);
  }

  @Override
  public OffersProtocolBuffers.IntegerRange innerToProtocolBufferBuilder(IntegerRange object) {
    OffersProtocolBuffers.IntegerRange.Builder integerRangeBuilder = OffersProtocolBuffers.IntegerRange.newBuilder();
    // Null bounds are skipped, so an open-ended range is sent with that field absent and decodes
    // back to a range with that bound unset.
    if (object.getStart() != null) {
      integerRangeBuilder.setStart(object.getStart());
    }
    if (object.getEnd() != null) {
      integerRangeBuilder.setEnd(object.getEnd());
    }
    return integerRangeBuilder.build();
  }
}
