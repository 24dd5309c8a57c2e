package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * IntegerRange defines an interval of integers.
 * This means that the integers in the set [m_start, m_end] are included
 * in the interval.
 */
public final class IntegerRange implements Serializable, Cloneable
{

   private static final long serialVersionUID = -8521347650565837419L;

   /**
    * Construct an IntegerRange with undefined start and end points.
    */
   public IntegerRange()
   {
      // do nothing
   }

   /**
    * Construct an IntegerRange.
    *
    * @param start The intger that defines the beginning of the interval.
    * @param end   The intger that defines the end of the interval.
    */
   public IntegerRange(final Integer start, final Integer end)
   {
      // Both ends are required and both are included, so the range [3, 5] covers 3, 4 and 5.
      if (start == null)
      {
         throw new IllegalArgumentException("The start intger must be specified");
      }
      else if (end == null)
      {
         throw new IllegalArgumentException("The end integer must be specified");
      }
      m_start = start;
      m_end = end;
   }

   @Override
   public Object clone()
   {
      // Goes through the checking constructor, so cloning a range whose start or end is null
      // throws IllegalArgumentException.
      return new IntegerRange(m_start, m_end);
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Handles null because the no-argument constructor and the setters can leave either end
      // null.
      result = prime * result + ((m_end == null) ? 0 : m_end.hashCode());
      result = prime * result + ((m_start == null) ? 0 : m_start.hashCode());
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
      if (!(obj instanceof IntegerRange))
      {
         return false;
      }
      IntegerRange other = (IntegerRange) obj;
      if (m_end == null)
      {
         if (other.m_end != null)
         {
            return false;
         }
      }
      else if (!m_end.equals(other.m_end))
      {
         return false;
      }
      if (m_start == null)
      {
         if (other.m_start != null)
         {
            return false;
         }
      }
      else if (!m_start.equals(other.m_start))
      {
         return false;
      }
      return true;
   }

   /**
    * Gets the start of the range.
    *
    * @return The start integer.
    */
   public Integer getStart()
   {
      return m_start;
   }

   /**
    * Gets the end of the range.
    *
    * @return The end integer.
    */
   public Integer getEnd()
   {
      return m_end;
   }

   /**
    * Sets the start of the range.
    *
    * @param start The start integer.
    */
   public void setStart(final Integer start)
   {
      // Unlike the constructor, the setters accept null.
      m_start = start;
   }

   /**
    * Sets the end of the range.
    *
    * @param end The end integer.
    */
   public void setEnd(final Integer end)
   {
      m_end = end;
   }

   @Override
   public String toString()
   {
      return "IntegerRange [m_start=" + m_start + ", m_end=" + m_end + "]";
   }

// data
   /**
    * The start integer of the range.
    */
   private Integer m_start;

   /**
    * The end integer of the range.
    */
   private Integer m_end;
}
