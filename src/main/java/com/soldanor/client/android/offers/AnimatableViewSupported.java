/*
 * Exposes an AnimatableView from whatever implements it, through one getter.
 */
package com.soldanor.client.android.offers;

public interface AnimatableViewSupported {
    AnimatableView getAnimatableView();
}
