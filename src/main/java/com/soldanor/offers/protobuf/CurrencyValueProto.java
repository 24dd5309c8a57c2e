/*
 * Converts currency amounts between the model CurrencyValue and its protobuf message, copying the
 * value and mapping the currency enum in both directions. A field absent from the message, or null
 * in the model, is left unset on the other side.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.CurrencyValue;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class CurrencyValueProto
    extends AbstractProtobufferSerializable<OffersProtocolBuffers.CurrencyValue, CurrencyValue> {

  @Override
  public CurrencyValue fromProtocolBuffer(InputStream input)
      throws IOException {
    OffersProtocolBuffers.CurrencyValue curVal = OffersProtocolBuffers.CurrencyValue.parseFrom(input);
    return fromProtocolBufferClass(curVal);
  }

  @Override
  public CurrencyValue fromProtocolBufferClass(OffersProtocolBuffers.CurrencyValue t)
      throws IOException {
    CurrencyValue result = new CurrencyValue();
    if (t.hasValue()) {
      result.setValue(t.getValue());
    }

    if (t.hasCurrency()) {
      // The wire constant EU maps to model EUR and USD maps to USD; any other constant falls back
      // to USD.
      switch (t.getCurrency()) {
        case USD:
          result.setCurrency(CurrencyValue.Currency.USD);
          break;

        case EU:
          result.setCurrency(CurrencyValue.Currency.EUR);
          break;
          
        default:
          result.setCurrency(CurrencyValue.Currency.USD);
          break;
      }
    }
    return result;
  }

  @Override
  protected OffersProtocolBuffers.CurrencyValue innerToProtocolBufferBuilder(CurrencyValue object) {
    OffersProtocolBuffers.CurrencyValue.Builder curValBuilder = OffersProtocolBuffers.CurrencyValue.newBuilder();
    // Only non-null values are set, so missing fields stay absent from the built message.
    if (object.getValue() != null) {
      curValBuilder.setValue(object.getValue());
    }
    if (object.getCurrency() != null) {
      // Mirrors the decoding switch: EUR becomes EU, and any model currency other than USD or EUR
      // is written as USD, so it reads back as USD.
      switch (object.getCurrency()) {
        case USD:
          curValBuilder.setCurrency(OffersProtocolBuffers.CurrencyValue.Currency.USD);
          break;

        case EUR:
          curValBuilder.setCurrency(OffersProtocolBuffers.CurrencyValue.Currency.EU);
          break;

        default:
          curValBuilder.setCurrency(OffersProtocolBuffers.CurrencyValue.Currency.USD);
          break;
      }
    }
    return curValBuilder.build();
  }
}
