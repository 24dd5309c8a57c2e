package com.soldanor.offers.model;

/**
 * Gender of a user.
 */
public enum Gender
{
   /**
    * The user is male.
    */
   MALE,

   /**
    * The user is female.
    */
   FEMALE,

   /**
    * The user is either male or female.
    * The user is of an unknown gender.
    */
   ANY;
}
