/*
 * Converts a Location between the model object and its protobuf message, field by field across ten
 * scalar fields. Decoding copies only the fields the message reports as present. Encoding sets
 * only non-null model values, so an unset field stays unset across a round trip.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Location;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

public final class LocationProto
    extends AbstractProtobufferSerializable<OffersProtocolBuffers.Location, Location> {

  @Override
  public Location fromProtocolBuffer(InputStream input)
      throws IOException {
    OffersProtocolBuffers.Location src = OffersProtocolBuffers.Location.parseFrom(input);
    return fromProtocolBufferClass(src);
  }

  @Override
  public Location fromProtocolBufferClass(OffersProtocolBuffers.Location t) throws IOException {
    Location result = new Location();
    if (t.hasId()) {
      result.setId(t.getId());
    }
    if (t.hasAddress()) {
      result.setAddress(t.getAddress());
    }
    if (t.hasCity()) {
      result.setCity(t.getCity());
    }
    if (t.hasState()) {
      result.setState(t.getState());
    }
    if (t.hasPostalCode()) {
      result.setPostalCode(t.getPostalCode());
    }
    // The message's mapUrl and url feed the model's setMapURL and setURL; the casing differs
    // between the two sides.
    if (t.hasMapUrl()) {
      result.setMapURL(t.getMapUrl());
    }
    // Latitude and longitude are copied as the message holds them, with no range check.
    if (t.hasLatitude()) {
      result.setLatitude(t.getLatitude());
    }
    if (t.hasLongitude()) {
      result.setLongitude(t.getLongitude());
    }
    if (t.hasTel()) {
      result.setTel(t.getTel());
    }
    if (t.hasUrl()) {
      result.setURL(t.getUrl());
    }
    return result;
  }

  @Override
  protected OffersProtocolBuffers.Location innerToProtocolBufferBuilder(Location object) {
    // Starting from an empty builder, each model field is set only when non-null, so a Location
    // with no fields set encodes to an empty message.
    OffersProtocolBuffers.Location.Builder loc = OffersProtocolBuffers.Location.newBuilder();
    if (object.getId() != null) {
      loc.setId(object.getId());
    }
    if (object.getAddress() != null) {
      loc.setAddress(object.getAddress());
    }
    if (object.getCity() != null) {
      loc.setCity(object.getCity());
    }
    if (object.getState() != null) {
      loc.setState(object.getState());
    }
    if (object.getPostalCode() != null) {
      loc.setPostalCode(object.getPostalCode());
    }
    if (object.getMapURL() != null) {
      loc.setMapUrl(object.getMapURL());
    }
    if (object.getLatitude() != null) {
      loc.setLatitude(object.getLatitude());
    }
    if (object.getLongitude() != null) {
      loc.setLongitude(object.getLongitude());
    }
    if (object.getTel() != null) {
      loc.setTel(object.getTel());
    }
    if (object.getURL() != null) {
      loc.setUrl(object.getURL());
    }
    return loc.build();
  }

}
