package com.soldanor.offers.model;

/**
 * The FeedbackCategory allows people to organize user feedback on a
 * product.
 */
public enum FeedbackCategory
{
   PROBLEM,
   QUESTION,
   FEEDBACK,
   OTHER;
}
