package com.soldanor.client.android.jsbridge.offers;

/**
 * Indexed access to a fixed array of offers, as objects, JSON or JavaScript assignments. An
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
public class MedioOffersFeed
{
	private final MedioOffer[] m_medioOffers;
	
	public MedioOffersFeed(MedioOffer[] medioOffers)
	{
		m_medioOffers = medioOffers;
	}

	public int numElements()
	{
		return m_medioOffers.length;
	}
	public MedioOffer elementAt(int i)
	{
		return m_medioOffers[i];
	}
	public String getElementAsJson(int i)
	{
		return JsHelper.generateJson(m_medioOffers[i]).toString();
	}
	public String getElementAsAssignments(String prefix, int i)
	{
		return JsHelper.generateAssignments(prefix, m_medioOffers[i]);
	}
	
	/**
	 * @return a set of JavaScript assignments for the specified variable name (e.g. offer.getTitle
	 * is set to "Offer Title", etc.
	 */
	public String getAllElementAsAssignments(String prefix)
	{
		// An empty feed throws, because generateAssignments reads the first element.
		return JsHelper.generateAssignments(prefix, m_medioOffers, 0, numElements());
	}
	
	/**
	 * @return the option assignments for the first element as a JavaScript set of assignments
	 */
	public String getElementOptionsAsAssignments(String prefix)
	{
		// Only the first offer's options are used; an empty feed throws here.
		MedioOffer medioOffer = m_medioOffers[0];
		int size = medioOffer.getNumOptions();
		// The size check avoids generateAssignments failing on an empty options array.
		return size > 0 ? JsHelper.generateAssignments(prefix, medioOffer.getOptions(), 0, size) : "";
	}
	
	public String getElementsAsAssignments(String prefix, int firstIndex, int quantity)
	{
		return JsHelper.generateAssignments(prefix, m_medioOffers, firstIndex, quantity);
	}	
}
