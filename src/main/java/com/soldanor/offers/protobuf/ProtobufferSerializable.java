package com.soldanor.offers.protobuf;

import com.google.protobuf.GeneratedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines a protocol for classes which represent Protocol Buffer serializable data types. These
 * serializable data types always have a 1-1 mapping from their corresponding
 * {@link GeneratedMessage} implementations.
 * 
 * 
 * @param <P> The generated protobuf object to work with.
 * @param <T> The type of the POJO class being managed.
 */
public interface ProtobufferSerializable<P extends GeneratedMessage, T> {

    /**
     * Retrieves the corresponding {@link GeneratedMessage} implementation of the serializable POJO.
     * 
     * @return the corresponding {@link GeneratedMessage} implementation of the
     *         serializable POJO.
     */
    P toProtocolBufferBuilder(T object);

    /**
     * Retrieves the corresponding stringified {@link GeneratedMessage} implementation of the
     * serializable POJO.
     * 
     * @param object the object to transform to a protocol buffer string.
     * @return the corresponding {@link GeneratedMessage} implementation of the
     *         serializable POJO.
     */
    String toProtocolBufferString(T object);

    /**
     * Writes this object to the given {@link OutputStream} in a format suitable for
     * {@link #fromProtocolBuffer(InputStream)} to be called on.
     * 
     * @param object the object to write to a protocol buffer string.
     * @param delegate the output stream delegate.
     * @throws IOException raised if there is a write exception.
     */
    void writeProtocolBufferTo(T object, OutputStream delegate) throws IOException;

    /**
     * Reads a protocol buffer of this type and converts it back into a POJO.
     * 
     * @param stream the stream to read this protocol buffer from
     * 
     * @return the re-contructed POJO.
     * @throws IOException raised if the given stream cannot be parsed
     *             into this message class.
     */
    T fromProtocolBuffer(InputStream stream) throws IOException;

    /**
     * Reads a protocol buffer of this type and converts it back into a POJO.
     * 
     * @param protocolBufferClass the protcol buffer instance to encode as a POJO object.
     * 
     * @return the re-contructed POJO.
     * @throws IOException raised if the given stream cannot be parsed
     *             into this message class.
     */
    T fromProtocolBufferClass(P protocolBufferClass) throws IOException;

    /**
     * Gets the number of bytes required to represent this message in protocol buffers.
     * 
     * @param object the object to get the protocol buffer size for.
     * @return the number of bytes required to represent this message in if serialized.
     */
    int getProtocolBufferMessageSize(T object);

}
