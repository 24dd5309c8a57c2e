package com.soldanor.client.android.jsbridge.offers;

/**
 * Actions the offer page can request. MEDIO_OFFER_ACTIONS_JS_IFACE_NAME is the interface's
 * JavaScript name.
 */
public interface MedioOfferActions
{
	public static final String MEDIO_OFFER_ACTIONS_JS_IFACE_NAME = "MedioOfferActions";

	public void debug(String message);
	public void showMore();
	public void showMap();
	public void useNow();
	public void purchaseRequested();
	public void optionRequested(int optionIndex);
	
	/**
	 * Requests to add to wallet (takes purchase style arguments like quantity)
	 * 
	 * @param confirmationEmail e-mail address for the confirmation
	 * @param size the selected size
	 * @param quantity for tickets / package purchases
	 * @param month the card expiration month
	 * @param year the card expiration year
	 * @param cvv the card's numeric CVV
	 */
	public void addToWallet(String confirmationEmail, int size, int quantity, int month, int year, int cvv);
	public void showCreative();
}
