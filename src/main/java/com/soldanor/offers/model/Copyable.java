package com.soldanor.offers.model;

/**
 * If the given model implements this interface, it means that it
 * is copyable and the model must declare its own copy method.
 *
 * @param <T> The object that implements this interface.
 *
 */
public interface Copyable<T>
{
   /**
    * Copies this object's values to the given object.
    *
    * @param copy An non-null object to copy the values to.
    */
   void copyTo(T copy);
}
