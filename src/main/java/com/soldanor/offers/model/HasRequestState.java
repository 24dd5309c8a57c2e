package com.soldanor.offers.model;

/**
 * All response objects from a query must implement this interface.
 *
 */
public interface HasRequestState
{
   /**
    * Gets the request state.
    *
    * @return The request state.
    */
   RequestState getRequestState();

   /**
    * Sets the request state.
    *
    * @param requestState The request state
    */
   void setRequestState(RequestState requestState);
}
