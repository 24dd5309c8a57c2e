/*
 * Holds a name/value pair tied to an Offer, recording both the offer object and its id at binding
 * time. setOffer and setName reject nulls, while the no-argument constructor leaves every field
 * null. Equality and hashing look only at name and value, so identical pairs attached to different
 * offers compare equal.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Custom name/value attribute attached to an offer.
 */
public class OfferAttribute implements Serializable, Cloneable {
   
   private static final long serialVersionUID = 4004224783049290446L;
   private Offer _offer;
   
   /**
    * The ID of the associated offer.
    */
   private String _offerId;
   private String _name;
   private String _value;
   
   public OfferAttribute() { }
   
   public OfferAttribute(Offer offer, String name, String value) {
      this.setOffer(offer);
      this.setName(name);
      this.setValue(value);
   }
   
   /**
    * Gets the offer that this offer attribute is associated with.
    */
   public Offer getOffer() {
      return _offer;
   }

   /**
    * Sets the offer associated with the offer attribute. 
    */
   public void setOffer(Offer offer) {
      if (offer == null) {
         throw new IllegalArgumentException("The offer must not be null");
      }
      if (offer.getId() == null) {
         throw new IllegalArgumentException("The offer ID must not be null");
      }
      _offer = offer;
      // The id is captured now; a later setId on the offer does not update it.
      _offerId = offer.getId();
   }

   public String getName() {
      return _name;
   }

   public void setName(String name) {
      if (name == null) {
         throw new IllegalArgumentException("Offer attribute name must not be null.");
      }
      
      _name = name;
   }

   public String getValue() {
      return _value;
   }

   public void setValue(String value) {
      _value = value;
   }
   
   @Override
   public Object clone() {
      // Goes through the checking constructor, so cloning throws IllegalArgumentException when the
      // offer is null or has no id, or the name is null; the Offer object itself is shared.
      return new OfferAttribute(this.getOffer(), this.getName(), this.getValue());
   }
   
   @Override
   public boolean equals(Object obj) {
      final boolean result;
      
      if (obj == null) {
         result = false;
      }
      else if (this == obj) {
         result = true;
      }
      else if (!(obj instanceof OfferAttribute)) {
         result = false;
      }
      else {
         OfferAttribute other = (OfferAttribute)obj;
         
         if (_name == null) {
            if (other._name != null) {
               return false;
            }
         }
         else if (!_name.equals(other._name)) {
            return false;
         }
         
         if (_value == null) {
            if (other._value != null) {
               return false;
            }
         }
         else if (!_value.equals(other._value)) {
            return false;
         }
         
         result = true;
      }
      
      return result;
   }
   
   @Override
   public int hashCode() {
      // Combines name and value with multipliers 17 and 37; with both null the result is
      // 37*(37*17+0)+0 = 23273.
      int result = 17;
      
      result = 37 * result + ((_name == null) ? 0 : _name.hashCode());
      result = 37 * result + ((_value == null) ? 0 : _value.hashCode());
      
      return result;
   }
}
