/*
 * Exercises DatabaseBackedCache as two stores: an offer-list store with a one-day expiry and an
 * object store configured with 0. Each test opens a store with init and writes to it. It then
 * calls shutdown and init again so that values are read back from storage. It moves the shadow
 * clock forward to test expiry.
 */
package com.soldanor.client.android.objectstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.soldanor.client.android.objectstore.StorageBackedCache.CacheStorage;
import com.soldanor.client.android.offers.OfferListValueTransformer;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.User;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// The store's package is instrumented so that its System.currentTimeMillis follows ShadowSystemClock.
@Config(application = Application.class, instrumentedPackages = "com.soldanor.client.android.objectstore")
public class DatabaseBackedCacheTest {

	private final Context m_ctx = RuntimeEnvironment.getApplication();

	// The two stores as the app declares them.
	private final DatabaseBackedCache<String, List<Offer>> m_offerCache = new DatabaseBackedCache<String, List<Offer>>(
			CacheStorage.InternalPersistent, OfferListValueTransformer.instance(), "offerscache", 24 * 3600, true);
	private final DatabaseBackedCache<String, Serializable> m_appObjects = new DatabaseBackedCache<String, Serializable>(
			CacheStorage.InternalPersistent, SerializableValueTransformer.instance(), "appobjects", 0, false);

	@Test
	public void offerListReadsBackAfterRestartUntilItsTtl() {
		List<Offer> offers = new ArrayList<Offer>();
		for (String id : new String[] { "o1", "o2" }) {
			Offer offer = new Offer();
			offer.setId(id);
			offers.add(offer);
		}
		m_offerCache.init(m_ctx, false);
		m_offerCache.put("offers", offers);
		m_offerCache.shutdown();

		m_offerCache.init(m_ctx, false);
		// List equality compares element by element through Offer.equals.
		assertEquals(offers, m_offerCache.get("offers"));
		// 86,401 seconds is one second past the expiry, so get now returns null.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(24 * 3600 + 1));
		assertNull(m_offerCache.get("offers"));
		m_offerCache.shutdown();
	}

	@Test
	public void removedKeyReadsAsAbsent() {
		m_offerCache.init(m_ctx, false);
		m_offerCache.put("offers", new ArrayList<Offer>());
		// After removal, both containsKey and get report the key as absent.
		m_offerCache.remove("offers");
		assertFalse(m_offerCache.containsKey("offers"));
		assertNull(m_offerCache.get("offers"));
		m_offerCache.shutdown();
	}

	@Test
	public void recordInTtlZeroStoreSurvives() {
		User user = new User();
		user.setEmail("a@example.com");
		// This store is opened with the one-argument init, unlike the offer store.
		m_appObjects.init(m_ctx);
		m_appObjects.put("user", user);
		m_appObjects.shutdown();

		// Ten years on, a record in the store configured with 0 is still returned, so 0 means no
		// expiry there.
		ShadowSystemClock.advanceBy(Duration.ofDays(3650));
		m_appObjects.init(m_ctx);
		assertEquals(user, m_appObjects.get("user"));
		m_appObjects.shutdown();
	}
}
