/*
 * Plain JUnit checks on the offer model. An offer's region survives a clone and a Java
 * serialization round trip through the byte constructor and unserialize. Two partnerships that
 * differ only in publisher are equal and hash the same. An empty time range prints null bounds,
 * and a stored offer without a quantity clones with none.
 */
package com.soldanor.offers.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class OfferModelTest {

    @Test
    public void regionSurvivesCloneAndSerializedCopy() throws Exception {
        Offer offer = new Offer();
        offer.setId("sea-cruise");
        offer.setRegion(new Region("SEA"));

        assertEquals("SEA", ((Offer) offer.clone()).getRegion().getId());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(offer);
        // The bytes come from ObjectOutputStream, and unserialize has to be called before the
        // region can be read back.
        Offer restored = new Offer(bytes.toByteArray());
        restored.unserialize();
        assertEquals("SEA", restored.getRegion().getId());
    }

    @Test
    public void partnershipsThatAreEqualHashAlike() {
        Source source = new Source();
        source.setId("src-1");
        Publisher first = new Publisher();
        first.setId("pub-1");
        Publisher second = new Publisher();
        second.setId("pub-2");
        SourcePartnership a = new SourcePartnership(first, source, PartnershipType.EXCLUSIVE,
                EditorialStrategy.REVIEW, PartnershipState.ACTIVE);
        SourcePartnership b = new SourcePartnership(second, source, PartnershipType.EXCLUSIVE,
                EditorialStrategy.REVIEW, PartnershipState.ACTIVE);

        // The two publishers differ, so this checks that both equality and the hash leave the
        // publisher out.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void openRangePrintsAndStoredOfferWithoutQuantityClones() {
        assertEquals("[null-null]", new TimeRange().toString());

        Offer offer = new Offer();
        offer.setId("sea-coffee");
        StoredOffer stored = new StoredOffer(new User(), offer);
        assertNull(((StoredOffer) stored.clone()).getQuantity());
    }
}
