package com.soldanor.client.android.offers;

/**************************************************************************************************/

/**
 * A listener interface for those interested in offer updates from the AppEngine.
 */
public interface AppEngineListener {
    /**
     * Called when the AppEngine reports that offers have been updated.
     */
    void onOffersUpdated();
}
