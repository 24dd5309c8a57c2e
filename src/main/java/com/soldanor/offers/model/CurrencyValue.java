package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Represents a value in a particular currency.
 *
 */
public final class CurrencyValue implements Serializable, Cloneable
{
   /**
    * Currencies identified by their ISO 4217 codes.
    */
   public enum Currency
   {
      /**
       * US Dollars - ISO 4217 Code - USD
       */
      USD,

      /**
       * Euros - ISO 4217 Code - EUR
       */
      EUR;
   }

   /**
    * Java serialization ID.
    */
   private static final long serialVersionUID = 2897362325302362237L;

   /**
    * The amount of the Value.
    */
   private Float _value;

   /**
    * The {@link Currency} that the Value is provided in.
    */
   private Currency _currency;

   /**
    * Construct a 0 USD object.
    */
   public CurrencyValue()
   {
      // Gives 0.0 USD. The float-only constructor relies on this through this().
      _value = 0.0f;
      _currency = Currency.USD;
   }

   /**
    * Construct an object for specified amount in USD.
    */
   public CurrencyValue(final float value)
   {
      // The currency is set to USD before the value is replaced, so new CurrencyValue(2.5f) prints
      // as "2.5 USD".
      this();
      _value = value;
   }

   /**
    * Construct an object for specified amount and currency.
    */
   public CurrencyValue(final float value, final Currency currency)
   {
      _value = value;
      _currency = currency;
   }

   @Override
   public Object clone()
   {
      // Unboxes _value, so the value must be non-null here.
      return new CurrencyValue(_value, _currency);
   }

   @Override
   public String toString()
   {
      return _value + " " + _currency.toString();
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_currency == null) ? 0 : _currency.hashCode());
      // Float hashing and equality compare bit patterns, so 0.0f and -0.0f differ while NaN equals
      // NaN.
      result = prime * result + ((_value == null) ? 0 : _value.hashCode());
      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (!(obj instanceof CurrencyValue))
      {
         return false;
      }
      CurrencyValue other = (CurrencyValue) obj;
      // Identity comparison is enough for enum constants and also matches two null currencies.
      if (_currency != other._currency)
      {
         return false;
      }
      if (_value == null)
      {
         if (other._value != null)
         {
            return false;
         }
      }
      else if (!_value.equals(other._value))
      {
         return false;
      }
      return true;
   }

   /**
    * Gets the value.
    */
   public Float getValue()
   {
      return _value;
   }

   /**
    * Gets the currency.
    */
   public Currency getCurrency()
   {
      return _currency;
   }

   /**
    * Sets the value.
    */
   public void setValue(final Float value)
   {
      _value = value;
   }

   /**
    * Sets the currency.
    */
   public void setCurrency(final Currency currency)
   {
      _currency = currency;
   }
}
