package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents an entity that will be used to perform an update to a
 * User. A ModifiedUser contains the set of fields to modify, and additionally,
 * a list of fields to delete. Users may provide updated values for existing
 * fields and/or <bold>en masse</bold> additions of fields.
 *
 */
public class ModifiedUser implements Serializable, Cloneable
{
   private static final long serialVersionUID = -4020296277490770366L;
   private UserCredentials _credentials;
   private User _user;
   /**
    * The deleted lists are either immutable empty lists or private ArrayList copies. Only the
    * no-argument constructor leaves them null.
    */
   private List<String> _deletedFields;
   private List<String> _deletedAttributes;

   /**
    * Constructs a new ModifiedUser with null credentials and a
    * null user.
    */
   public ModifiedUser()
   {
   }

   /**
    * Constructs a new object with specified values.
    *
    * @param credentials The credentials associated with the ModifiedUser
    *                    non-null
    * @param user        The user to be updated, non-null, should contain the
    *                    updated values of existing or new fields & attributes.
    */
   public ModifiedUser(final UserCredentials credentials, final User user)
   {
      setCredentials(credentials);
      setUser(user);
      // Collections.emptyList is immutable, so adding through getDeletedFields throws
      // UnsupportedOperationException until a setter installs a copy.
      _deletedFields = Collections.emptyList();
      _deletedAttributes = Collections.emptyList();
   }

   /**
    * Constructs a new object with specified values.
    *
    * @param credentials       The credentials associated with the ModifiedUser
    *                          non-null
    * @param user              The user to be updated, non-null, should contain
    *                          the updated values of existing or new fields &
    *                          attributes.
    * @param deletedFields     A collection of field names to be removed,
    *                          nullable.
    * @param deletedAttributes A collection of attribute names to be removed,
    *                          nullable.
    */
   public ModifiedUser(final UserCredentials credentials,
                       final User user,
                       final Collection<String> deletedFields,
                       final Collection<String> deletedAttributes)
   {
      _credentials = credentials;
      setUser(user);
      setDeletedFields(deletedFields);
      setDeletedAttributes(deletedAttributes);
   }

   /**
    * This is the ModifiedUser's credentials that can be used to modify or to
    * update the ModifiedUser's data.
    *
    * @return The credentials.
    */
   public UserCredentials getCredentials()
   {
      return _credentials;
   }

   /**
    * This is the ModifiedUser's credentials that can be used to update the
    * ModifiedUser's data.
    *
    * @param credentials The credentials, non-null
    */
   public void setCredentials(final UserCredentials credentials)
   {
      if (credentials == null)
      {
         throw new IllegalArgumentException("Credentials must not be null.");
      }
      _credentials = credentials;
   }

   /**
    * Gets the user to be updated.
    *
    * @return The user, non-null
    */
   public User getUser()
   {
      return _user;
   }

   /**
    * Sets the user to be updated.
    *
    * @param user The user, non-null
    */
   public void setUser(final User user)
   {
      if (user == null)
      {
         throw new IllegalArgumentException("User must not be null.");
      }
      _user = user;
   }

   /**
    * Gets a list of fields to remove.
    *
    * @return A list of fields to be removed.
    */
   public List<String> getDeletedFields()
   {
      // Returns the stored list itself, not a copy, so changes made through it alter this object.
      return _deletedFields;
   }

   /**
    * Sets a list of fields to be removed.
    *
    * @param c The fields to be deleted, nullable
    */
   public void setDeletedFields(final Collection<String> c)
   {
      if (c != null)
      {
         // Copies the collection, so later changes to the caller's collection do not reach this
         // object. The order follows the collection's iteration order.
         _deletedFields = new ArrayList<String>(c);
      } // end if
      else
      {
         // Null becomes an empty list, so after the four-argument constructor the getters never
         // return null.
         _deletedFields = Collections.emptyList();
      } // end if..else
   }

   /**
    * Gets a list of attributes to be removed.
    *
    * @return The attributes to be deleted.
    */
   public List<String> getDeletedAttributes()
   {
      return _deletedAttributes;
   }

   /**
    * Sets a list of attributes to be removed.
    *
    * @param c The attributes to be deleted, nullable
    */
   public void setDeletedAttributes(final Collection<String> c)
   {
      if (c != null)
      {
         _deletedAttributes = new ArrayList<String>(c);
      } // end if
      else
      {
         _deletedAttributes = Collections.emptyList();
      } // end if..else
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (obj == null)
      {
         return false;
      } // end if
      if (this == obj)
      {
         return true;
      } // end if
      if (!(obj instanceof ModifiedUser))
      {
         return false;
      } // end if
      ModifiedUser other = (ModifiedUser) obj;
      // List equality compares elements in order, so an empty immutable list equals an empty
      // ArrayList, while [a, b] differs from [b, a].
      if (_deletedAttributes == null)
      {
         if (other._deletedAttributes != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_deletedAttributes.equals(other._deletedAttributes))
      {
         return false;
      } // end if..else
      if (_deletedFields == null)
      {
         if (other._deletedFields != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_deletedFields.equals(other._deletedFields))
      {
         return false;
      } // end if..else
      if (_user == null)
      {
         if (other._user != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_user.equals(other._user))
      {
         return false;
      } // end if..else

      if (_credentials == null)
      {
         if (other._credentials != null)
         {
            return false;
         } // end if
      } // end if
      else
      if (!_credentials.equals(other._credentials))
      {
         return false;
      } // end if..else

      return true;
   } // end method equals

   @Override
   public int hashCode()
   {
      final int prime = 37;
      int result = 17;
      result = result * prime + ((_deletedAttributes == null) ? 0 : _deletedAttributes.hashCode());
      result = result * prime + ((_deletedFields == null) ? 0 : _deletedFields.hashCode());
      result = result * prime + ((_user == null) ? 0 : _user.hashCode());
      result = result * prime + ((_credentials == null) ? 0 : _credentials.hashCode());
      return result;
   }

   @Override
   public Object clone()
   {
      // The constructor copies the deleted lists, so the clone gets its own lists but shares the
      // User and UserCredentials instances. Cloning an instance from the no-argument constructor
      // throws, since setUser rejects null.
      return new ModifiedUser(this.getCredentials(),
                              this.getUser(),
                              this.getDeletedFields(),
                              this.getDeletedAttributes());
   }
}
