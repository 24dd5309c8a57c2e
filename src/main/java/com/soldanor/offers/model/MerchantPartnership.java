package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Represents the details of the relationship between a publisher and a
 * merchant.
 *
 */
public class MerchantPartnership implements Serializable, Cloneable
{
   private static final long serialVersionUID = 4113593059847577763L;
   private PartnershipType _type;
   private EditorialStrategy _editorialStrategy;
   private PartnershipState _state;
   private Merchant _merchant;
   private Publisher _publisher;
   /**
    * The ids are kept alongside the objects, and equality compares these ids rather than the
    * Merchant and Publisher objects.
    */
   private String _merchantId;
   private String _publisherId;

   /**
    * Construct a new object with null publisher and merchant.
    */
   public MerchantPartnership()
   {
   }

   /**
    * Constructs a full new object with the given data.
    *
    * @param publisher The publisher that is the source of the Offers
    * @param merchant The merchant that the offers are from
    * @param type The entitlement type given by the partnership
    * @param editorialStrategy The editorial strategy for the partnership
    * @param state The state of this partnership
    */
   public MerchantPartnership(final Publisher publisher,
                              final Merchant merchant,
                              final PartnershipType type,
                              final EditorialStrategy editorialStrategy,
                              final PartnershipState state)
   {
      // Each setter rejects null, so this constructor throws IllegalArgumentException for any null
      // argument, or for a publisher or merchant without an id.
      setPublisher(publisher);
      setMerchant(merchant);
      setPartnershipType(type);
      setEditorialStrategy(editorialStrategy);
      setState(state);
   }

   /**
    * Returns the publisher of this partnership.
    *
    * @return The publisher.
    */
   public Publisher getPublisher()
   {
      return _publisher;
   }

   /**
    * Sets the publisher of this partnership.
    *
    * @param publisher The publisher.
    */
   public void setPublisher(final Publisher publisher)
   {
      if (publisher == null)
      {
         throw new IllegalArgumentException("Publisher must not be null.");
      }
      if (publisher.getId() == null)
      {
         throw new IllegalArgumentException("Publisher ID must not be null.");
      }
      _publisher = publisher;
      // The id is captured at this point. If the publisher's id changes later, equals still
      // compares the stored value.
      _publisherId = publisher.getId();
   }

   /**
    * Returns the merchant of this partnership.
    *
    * @return The merchant. Non-null.
    */
   public Merchant getMerchant()
   {
      return _merchant;
   }

   /**
    * Sets the merchant for this partnership.
    *
    * @param merchant The merchant.
    */
   public void setMerchant(final Merchant merchant)
   {
      if (merchant == null)
      {
         throw new IllegalArgumentException("Merchant must not be null.");
      }
      if (merchant.getId() == null)
      {
         throw new IllegalArgumentException("Merchant ID must not be null.");
      }
      _merchant = merchant;
      // As with the publisher, the merchant id is captured when it is set.
      _merchantId = merchant.getId();
   }

   /**
    * Gets the type of Entitlements delivered by this partnership.
    *
    * @return The partnership type.
    */
   public PartnershipType getPartnershipType()
   {
      return _type;
   }

   /**
    * Sets the type of Entitlements delivered by this partnership
    *
    * @param type The partnership type.
    */
   public void setPartnershipType(final PartnershipType type)
   {
      if (type == null)
      {
         throw new IllegalArgumentException("Parternship type must not be null.");
      }
      _type = type;
   }

   /**
    * Gets the strategy for which offers should be editorially allowed or
    * denied.
    *
    * @return The editorial strategy.
    */
   public EditorialStrategy getEditorialStrategy()
   {
      return _editorialStrategy;
   }

   /**
    * Sets the strategy for which offers should be editorially allowed or
    * denied.
    *
    * @param editorialStrategy The editorial strategy.
    */
   public void setEditorialStrategy(final EditorialStrategy editorialStrategy)
   {
      if (editorialStrategy == null)
      {
         throw new IllegalArgumentException("Editorial strategy must not be null.");
      }
      _editorialStrategy = editorialStrategy;
   }

   /**
    * Gets the state of this partnership.
    *
    * @return The state.
    */
   public PartnershipState getState()
   {
      return _state;
   }

   /**
    * Sets the state of this partnership.
    *
    * @param state The state.
    */
   public void setState(final PartnershipState state)
   {
      if (state == null)
      {
         throw new IllegalArgumentException("State must not be null.");
      }
      _state = state;
   }

   @Override
   public boolean equals(final Object obj)
   {
      // Every field is checked for null because the no-argument constructor leaves them all null.
      if (obj == null)
      {
         return false;
      } // end if
      if (this == obj)
      {
         return true;
      } // end if
      if (!(obj instanceof MerchantPartnership))
      {
         return false;
      } // end if
      MerchantPartnership other = (MerchantPartnership) obj;
      if (_editorialStrategy == null)
      {
         if (other._editorialStrategy != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_editorialStrategy.equals(other._editorialStrategy))
      {
         return false;
      } // end if..else
      // Two partnerships with equal ids are equal even when they hold different Merchant or
      // Publisher instances.
      if (_merchantId == null)
      {
         if (other._merchantId != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_merchantId.equals(other._merchantId))
      {
         return false;
      } // end if..else
      if (_publisherId == null)
      {
         if (other._publisherId != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_publisherId.equals(other._publisherId))
      {
         return false;
      } // end if..else
      if (_type == null)
      {
         if (other._type != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_type.equals(other._type))
      {
         return false;
      } // end if..else
      if (_state == null)
      {
         if (other._state != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_state.equals(other._state))
      {
         return false;
      } // end if..else

      return true;
   } // end method equals

   @Override
   public int hashCode()
   {
      // Starts at 17 and folds in each field with multiplier 37. A null field contributes 0.
      final int prime = 37;
      int result = 17;
      result = result * prime + ((_editorialStrategy == null) ? 0 : _editorialStrategy.hashCode());
      result = result * prime + ((_publisherId == null) ? 0 : _publisherId.hashCode());
      result = result * prime + ((_editorialStrategy == null) ? 0 : _editorialStrategy.hashCode());
      result = result * prime + ((_type == null) ? 0 : _type.hashCode());
      result = result * prime + ((_state == null) ? 0 : _state.hashCode());
      return result;
   }

   @Override
   public Object clone()
   {
      // The clone shares the Publisher and Merchant instances with the original. Cloning an
      // instance from the no-argument constructor throws IllegalArgumentException, since the
      // setters reject null.
      return new MerchantPartnership(this.getPublisher(),
                                     this.getMerchant(),
                                     this.getPartnershipType(),
                                     this.getEditorialStrategy(),
                                     this.getState());
   } // end method clone
}
