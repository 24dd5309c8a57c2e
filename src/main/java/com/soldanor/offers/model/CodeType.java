package com.soldanor.offers.model;

/**
 * A CodeType indicates the kind of redemption code that is provided.
 *
 * @see com.soldanor.offers.model.Issuance#getCodeType()
 *
 */
public enum CodeType
{
   /**
    * Indicates that no code is provided. This value is used to indicate that
    * an {@link com.soldanor.offers.model.Issuance} does not have any code
    * associated with
    * the Offer.
    */
   NONE,

   /**
    * QR codes are only capable of producing numeric or alphanumeric codes.
    */
   QR,

   /**
    * In a public wallet publisher, the codes are delivered via email. In this
    * case, the CodeType is always TEXT.
    */
   TEXT,

   /**
    * Unlike QR and UPC_A, these formats state no limit on the characters their codes may hold.
    */
   PDF_417,
   DATA_MATRIX,
   CODE_128,
   CODE_39,

   /**
    * UPC-A codes are only capable of producing numeric codes.
    */
   UPC_A;
}
