package com.soldanor.offers.model;

/**
 * The editorial strategy relationship between publisher and merchant. With the
 * 'reviews' strategy editorial services are used to allow only quality
 * merchants and merchant offers. When certain constraints are met, the merchant
 * and offer get put in an 'allowed' list. The statically allowed merchants are
 * published to the global feed and are discoverable and offer-able via
 * searching.
 */
public enum EditorialStrategy
{
   /**
    * Allow all of the owner's merchants.
    */
   ALLOW_ALL,

   /**
    * Use the review editorial strategy rules.
    */
   REVIEW,

   /**
    * No merchants are allowed.
    */
   DENY_ALL;
}
