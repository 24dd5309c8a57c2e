/*
 * A mutable holder for one purchase: quantity, total price as a float and as display text, the
 * buyer's first and last name, and card number, expiry and code. The constructor sets every string
 * field to an empty string, so getters return "" rather than null until a setter runs, while
 * quantity and price start at 0. Setters store whatever they are given, null included, with no
 * checks.
 */
package com.soldanor.client.android.offers;

public class PurchaseInfo
{
    public static final String JS_IFACE_NAME = "JsPurchaseInfo";
    private int m_quantity;
    /**
     * The float price and its text form are set separately, and nothing here keeps them
     * consistent.
     */
    private float m_totalPrice;
    private String m_totalPriceText;
    private String m_firstName;
    private String m_lastName;
    private String m_ccNumber;
    private String m_ccExpDate;
    private String m_ccCode;
    
    public PurchaseInfo()
    {
        super();
        m_firstName = "";
        m_lastName = "";
        m_ccNumber = "";
        m_ccExpDate = "";
        m_ccCode = "";
        m_totalPriceText = "";
    }
    public int getQuantity()
    {
        return m_quantity;
    }
    public void setQuantity(int quantity)
    {
        m_quantity = quantity;
    }
    public float getTotalPrice()
    {
        return m_totalPrice;
    }
    public void setTotalPrice(float totalPrice)
    {
        m_totalPrice = totalPrice;
    }
    public String getFirstName()
    {
        return m_firstName;
    }
    public void setFirstName(String firstName)
    {
        m_firstName = firstName;
    }
    public String getLastName()
    {
        return m_lastName;
    }
    public void setLastName(String lastName)
    {
        m_lastName = lastName;
    }
    public String getCcNumber()
    {
        return m_ccNumber;
    }
    public void setCcNumber(String ccNumber)
    {
        m_ccNumber = ccNumber;
    }
    public String getCcExpDate()
    {
        return m_ccExpDate;
    }
    public void setCcExpDate(String ccExpDate)
    {
        m_ccExpDate = ccExpDate;
    }
    public String getCcCode()
    {
        return m_ccCode;
    }
    public void setCcCode(String ccCode)
    {
        m_ccCode = ccCode;
    }
    public String getTotalPriceText()
    {
        return m_totalPriceText;
    }
    public void setTotalPriceText(String totalPriceText)
    {
        m_totalPriceText = totalPriceText;
    }
    
}
