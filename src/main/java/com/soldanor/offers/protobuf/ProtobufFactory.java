package com.soldanor.offers.protobuf;

/**
 * Provides a factory for generating POJO - Protocol Buffer conversion classes.
 * 
 */
public final class ProtobufFactory {

}
