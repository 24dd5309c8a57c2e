/*
 * Round-trips model objects through their protobuf serializers and compares what comes back.
 * roundTrip writes a value to a byte stream with writeProtocolBufferTo, then reads it back with
 * fromProtocolBuffer on the same serializer. Each test builds a full object graph, sends it
 * through once and checks the fields it cares about. One test covers an offer set with region,
 * merchant, source, location, option and request state; the other covers a modified user with home
 * regions and credentials.
 */
package com.soldanor.offers.protobuf;

import static org.junit.Assert.*;

import com.soldanor.offers.model.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class ProtobufRoundTripTest {

  /**
   * Generic over message type P and model type T, so any serializer that pairs a generated message
   * with a model type can be checked the same way.
   */
  private static <P extends com.google.protobuf.GeneratedMessage, T> T roundTrip(
      ProtobufferSerializable<P, T> proto, T value) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    proto.writeProtocolBufferTo(value, out);
    // Reads from a fresh input stream over the written bytes, so the result shares nothing with
    // the original object except what was encoded.
    return proto.fromProtocolBuffer(new ByteArrayInputStream(out.toByteArray()));
  }

  @Test
  public void offerSetKeepsRegionsMerchantLocationsAndOptions() throws Exception {
    Region boston = new Region("r-bos");
    boston.setName("Boston");
    boston.setLatitude(42.36f);
    boston.setLongitude(-71.06f);
    boston.setTimezone("America/New_York");
    Source source = new Source();
    source.setId("s1");
    source.setName("Deals Source");
    source.setIconURI("http://127.0.0.1/s.png");
    Merchant merchant = new Merchant();
    merchant.setId("m1");
    merchant.setName("Cafe");
    merchant.setDescription(new Text("<b>good</b>", Text.Type.HTML4));
    merchant.setSource(source);
    Location location = new Location();
    location.setAddress("1 Main St");
    location.setCity("Boston");
    location.setLatitude(42.35f);
    location.setLongitude(-71.05f);

    Offer option = new Offer();
    option.setId("o1-a");
    option.setPrice(new CurrencyValue(5f));
    Offer offer = new Offer();
    offer.setId("o1");
    offer.setTitle(new Text("Two coffees"));
    offer.setOfferType(OfferType.PREPAID);
    offer.setCodeType(CodeType.QR);
    offer.setMerchant(merchant);
    offer.setSource(source);
    // The single region set here is read back below from the offer's region collection, down to
    // its float latitude.
    offer.setRegions(boston);
    offer.setLocations(Arrays.asList(location));
    offer.setOptions(Arrays.asList(option));
    offer.setExpirationDate(new Date(1300000000000L));
    OfferSet set = new OfferSet(Arrays.asList(new RegionOfferSet(
        RegionOfferSet.RegionMatchType.LOCATION, boston, Arrays.asList(offer))));
    set.setRequestState(new RequestState("req-1", 12, RequestState.State.OK));

    OfferSet back = roundTrip(new OfferSetProto(), set);

    RegionOfferSet rs = back.getRegionOffers().get(0);
    assertEquals(RegionOfferSet.RegionMatchType.LOCATION, rs.getMatchType());
    assertEquals("Boston", rs.getRegion().getName());
    assertEquals("America/New_York", rs.getRegion().getTimezone());
    Offer o = rs.getOffers().get(0);
    assertEquals("Two coffees", o.getTitle().getText());
    assertEquals(OfferType.PREPAID, o.getOfferType());
    assertEquals(CodeType.QR, o.getCodeType());
    // The merchant and source are compared whole with equals, so every field that equals looks at
    // must survive the encoding.
    assertEquals(merchant, o.getMerchant());
    assertEquals(source, o.getMerchant().getSource());
    assertEquals(source, o.getSource());
    assertEquals(location, o.getLocations().iterator().next());
    // Floats are compared with a 0.001 tolerance because the latitude was set as a float.
    assertEquals(42.36f, o.getRegions().iterator().next().getLatitude(), 0.001f);
    assertEquals(new Date(1300000000000L), o.getExpirationDate());
    Offer opt = o.getOptions().iterator().next();
    assertEquals("o1-a", opt.getId());
    assertEquals(5f, opt.getPrice().getValue(), 0.001f);
    // The request state is the only field on the set itself that is checked after the trip.
    assertEquals(RequestState.State.OK, back.getRequestState().getState());
  }

  @Test
  public void modifiedUserKeepsHomeRegionsAndCredentials() throws Exception {
    User user = new User();
    user.setId("u1");
    user.setFirstName("Ann");
    user.setEmail("ann@example.com");
    user.setGender(Gender.FEMALE);
    user.setBirthDate(new Date(600000000000L));
    Region home = new Region("r-bos");
    home.setName("Boston");
    // The second region has only an id, and the contains check below expects it to come back equal
    // to a new region with that same id.
    user.setHomeRegions(Arrays.asList(home, new Region("r-sf")));
    UserCredentials credentials = new UserCredentials(UserCredentials.CredentialsType.EMAIL);
    credentials.setEmail("ann@example.com");
    credentials.setPassword("secret");

    ModifiedUser back = roundTrip(new ModifiedUserProto(), new ModifiedUser(credentials, user));

    // The credentials compare equal after the trip, so whatever fields their equality uses are
    // carried in the message.
    assertEquals(credentials, back.getCredentials());
    User u = back.getUser();
    assertEquals("Ann", u.getFirstName());
    assertEquals(Gender.FEMALE, u.getGender());
    assertEquals(new Date(600000000000L), u.getBirthDate());
    // home regions travel as ids and come back equal to the full regions
    assertEquals(2, u.getHomeRegions().size());
    assertTrue(u.getHomeRegions().contains(home));
    assertTrue(u.getHomeRegions().contains(new Region("r-sf")));
  }
}
