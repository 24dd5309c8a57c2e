/*
 * Base for the converters between model objects and generated protobuf messages. Subclasses supply
 * innerToProtocolBufferBuilder, and the size, stream-writing and text methods all go through the
 * final toProtocolBufferBuilder, which builds a new message on each call.
 */
package com.soldanor.offers.protobuf;

import com.google.protobuf.GeneratedMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

abstract class AbstractProtobufferSerializable<P extends GeneratedMessage, T>
    implements ProtobufferSerializable<P, T> {

  private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd-HH:mm:ss.SSS Z";

  /**
   * Gives each thread its own SimpleDateFormat, because that class keeps mutable state and cannot
   * be shared across threads.
   */
  protected static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat(TIMESTAMP_FORMAT);
    }
  };

  /* (non-Javadoc)
   * @see com.soldanor.offers.protobuf.ProtobufferSerializable#toProtocolBufferBuilder(T)
   */
  @Override
  public final P toProtocolBufferBuilder(T object) {
    return innerToProtocolBufferBuilder(object);
  }

  @Override
  public int getProtocolBufferMessageSize(T object) {
    return toProtocolBufferBuilder(object).getSerializedSize();
  }

  @Override
  public void writeProtocolBufferTo(T object, OutputStream output) throws IOException {
    // Builds the message again, so calling the size method and then this one converts the object
    // twice.
    toProtocolBufferBuilder(object).writeTo(output);
  }

  @Override
  public String toProtocolBufferString(T object) {
    return toProtocolBufferBuilder(object).toString();
  }

  protected abstract P innerToProtocolBufferBuilder(T object);
}
