package com.soldanor.client.android.jsbridge.offers;

import android.content.Context;

import com.soldanor.client.android.offers.R;
import com.soldanor.offers.model.CurrencyValue;
import com.soldanor.offers.model.Location;
import com.soldanor.offers.model.Merchant;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.Source;
import com.soldanor.offers.model.Text;
import com.soldanor.offers.model.TimeRange;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Read-only view of an Offer for the JavaScript page. Every ToJsVariable getter is exported by
 * JsHelper. Most return "" for missing data; those returning null are left out of the output.
 */
public final class MedioOffer
{
	private final Offer m_offer;
	private int m_quantity;
	private Context m_context;
	private Location m_firstLocation;
	private String m_barcodeUrl;
	private String m_regionName;
	private List<MedioOffer> m_options;
	private boolean m_inWallet;

	public static final String MEDIO_OFFER_FEED_JS_IFACE_NAME = "MedioOfferFeed";
	@SuppressWarnings("unused")
	private static final String CLASS_TAG = MedioOffer.class.getSimpleName();

	/**
	 * Hides default constructor.
	 * The final field m_offer still has to be assigned here.
	 */
	@SuppressWarnings("unused")
	private MedioOffer()
	{
		// Exists only because the final field must be assigned; this object is never usable.
		m_offer = null;
	}

	/**
	 * This constructor exists to help bridge Offers SDK objects with JavaScript.
	 * This object presents only the View-specific data needed by the view, and uses the
	 * context to format the raw model data (times, prices, etc.) for that View.
	 *
	 * It also wraps each of the offer's options in its own MedioOffer object.
	 *
	 * @param context this context is used to pull formatting strings from the resources
	 * @param offer the model object to be translated
	 * @param inWallet whether the offer is in the wallet
	 * @throws IllegalArgumentException if either context or offer are null
	 */
	public MedioOffer(Context context, Offer offer, boolean inWallet) throws IllegalArgumentException
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context cannot be null!");
		}
		if (offer == null)
		{
			throw new IllegalArgumentException("offer cannot be null!");
		}
		m_context = context;
		m_offer = offer;
		m_inWallet = inWallet;
		// Options are wrapped recursively and are always marked as not in the wallet. A null
		// option collection becomes an immutable empty list, so getNumOptions never fails.
		Collection<Offer> offerOptions = m_offer.getOptions();
		if (offerOptions == null)
		{
			m_options = Collections.emptyList();
		}
		else
		{
			m_options = new ArrayList<MedioOffer>(offerOptions.size());
			for (Offer option : offerOptions)
			{
				m_options.add(new MedioOffer(context, option, false));
			}
		}
	}

	@ToJsVariable
	public String getQuantity()
	{
		// Zero means no quantity was set and is shown as empty.
		return 0 == m_quantity ? "" : Integer.toString(m_quantity);
	}

	/**
	 * Sets the quantity for the next purchase
	 *
	 * @param quantity
	 */
	public void setQuantity(int quantity)
	{
		m_quantity = quantity;
	}

	/**
	 * returns the URI of the image for the source, or empty if there is none
	 *
	 * @return
	 */
	@ToJsVariable
	public String getSourceIconURI()
	{
		final String result;
		Source source = m_offer.getSource();
		if (source != null)
		{
			String iconUri = source.getIconUri();
			result = iconUri != null ? iconUri : "";
		}
		else
		{
			result = "";
		}
		return result;
	}

	/**
	 * returns the offer ID
	 *
	 * @return
	 */
	@ToJsVariable
	public String getId()
	{
		return m_offer.getId();
	}

	/**
	 * returns the title text
	 *
	 * @return
	 */
	@ToJsVariable
	public String getTitle()
	{
		Text text = m_offer.getTitle();
		// Texts of a type the browser view cannot show are replaced by "".
		return text != null && isBrowserText(text) ? text.getText() : "";
	}

	/**
	 * returns the (long or full) description text
	 *
	 * @return
	 */
	@ToJsVariable
	public String getDescription()
	{
		Text text = m_offer.getLongDescription();
		return text != null && isBrowserText(text) ? text.getText() : "";
	}

	/**
	 * returns the merchant name
	 *
	 * @return
	 */
	@ToJsVariable
	public String getMerchantName()
	{
		String result;
		Merchant merchant = m_offer.getMerchant();
		result = merchant != null ? merchant.getName() : "";
		return result;
	}

	/**
	 * Returns the merchant phone.
	 *
	 * @return
	 */
	@ToJsVariable
	public String getMerchantPhone()
	{
		String result;
		Merchant merchant = m_offer.getMerchant();
		result = merchant != null ? merchant.getPhone() : "";
		return result;
	}

	/**
	 * Returns the merchant's icon URI.  If no merchant or merchant icon is specified,
	 * this returns the source's icon URI.
	 *
	 * @return the merchant's icon URI, or the source's icon URI (possibly empty)
	 */
	@ToJsVariable
	public String getMerchantIconURI()
	{
		String iconUri = null;
		Merchant merchant = m_offer.getMerchant();
		if (merchant != null)
		{
			iconUri = merchant.getIconUri();
		}
		// An empty merchant icon is treated like a missing one and falls back to the source icon.
		if (iconUri == null || 0 == iconUri.length())
		{
			iconUri = getSourceIconURI();
		}
		return iconUri;
	}

	/**
	 * Returns the merchant's URI as a string.
	 *
	 * @return
	 */
	@ToJsVariable
	public String getMerchantUri()
	{
		String result;
		Merchant merchant = m_offer.getMerchant();
		result = merchant != null ? merchant.getUri() : "";
		return result;
	}

	/**
	 * Returns the URI of the purchase page as a string.
	 *
	 * @return
	 */
	@ToJsVariable
	public String getPurchaseURI()
	{
		return m_offer.getPurchaseURI();
	}

	/**
	 * Returns the offer terms.  If null, returns empty.
	 *
	 * @return
	 */
	@ToJsVariable
	public String getTermsText()
	{
		String result;
		Text text = m_offer.getTerms();
		result = text != null && isBrowserText(text) ? text.getText() : "";
		return result;
	}

	/**
	 * Returns the large offer image (if there is one) as a URI string
	 *
	 * @return
	 */
	@ToJsVariable
	public String getOfferImageURI()
	{
		return m_offer.getOfferImageURI();
	}

	/**
	 * Returns the value expression of the offer current purchasable value
	 *
	 * @return the value or "" if none is provided
	 */
	@ToJsVariable
	public String getValue()
	{
		String result = "";
		CurrencyValue cv = m_offer.getValue();
		if (cv != null && cv.getCurrency() != null)
		{
			result = valueToCurrency(cv.getValue(), cv.getCurrency().name());
		}
		return result;
	}

	/**
	 * Returns the time remaining until the end of the offer's time range, formatted
	 * with hours and minutes.  Once past the end, both are 0.
	 *
	 * @return the formatted time remaining, or the empty string if there is no time range
	 */
	@ToJsVariable
	public String getTimeRemaining()
	{
		String result = "";
		TimeRange timeRange = m_offer.getTimeRange();
		if (timeRange != null)
		{
			Date endDate = timeRange.getEnd();
			Date currentDate= new Date();
			long delta = endDate.getTime() - currentDate.getTime();
			if (delta <= 0)
			{
				// Past the end the clamp shows 0 hours and 0 minutes instead of negative values.
				delta = 0;
			}
			// From this point forward, delta represents the time remaining in ms
			long hours = delta / (60*60*1000);
			long minutes = (delta - hours*60L*60L*1000L)/ (60*1000);
			String fmt = m_context.getString(R.string.offer_time_remain_fmt);
			// Passing strings keeps MessageFormat from adding locale grouping to large hour
			// counts.
			String[] vals = {Long.toString(hours), Long.toString(minutes)};
			result = MessageFormat.format(fmt, (Object[])vals);
		}
		return result;
	}

	/**
	 * Returns the number of tickets purchased
	 *
	 * @return
	 */
	@ToJsVariable
	public String getNumberPurchased()
	{
		String result;
		Integer issued = m_offer.getIssued();
		result = issued != null ? issued.toString() : "";
		return result;
	}

	/**
	 * Returns the minimum purchase number; the model does not provide it, so this is always empty
	 *
	 * @return
	 */
	@ToJsVariable
	public String getMinimumPurchaseNumber()
	{
		return "";
	}

	/**
	 * Returns a comma separated string containing the latitude and longitude of
	 * the first location associated with the offer.
	 *
	 * @return the lat,lon separated by a ",", or null if there is no location
	 */
	@ToJsVariable
	public String getLatLon()
	{
		// Returns null rather than "" so JsHelper omits the property when there is no location.
		String result = null;
		if (initFirstLocation())
		{
			Float latF = m_firstLocation.getLatitude();
			Float lonF = m_firstLocation.getLongitude();
			if (latF != null && lonF != null)
			{
				String lat = latF.toString();
				String lon = lonF.toString();
				StringBuffer buf = new StringBuffer();
				buf.append(lat);
				buf.append(',');
				buf.append(lon);
				result = buf.toString();
			}
		}
		return result;
	}

	/**
	 * Returns the name of the location.  This function is an alias for getMerchantName.
	 *
	 * @return the location's name
	 */
	@ToJsVariable
	public String getLocationName()
	{
		return getMerchantName();
	}

	/**
	 * Returns the complete address, including address, city, state and postal code.  Missing
	 * parts are left out.  This always returns a string, never null.
	 *
	 * @return complete address including fields that exist, or empty string if none exist
	 */
	@ToJsVariable
	public String getCompleteAddress()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(getLocationAddress());
		buf.append(' ');
		buf.append(getCityStatePostalCode());
		// trim drops the joining space when either the address or the city part is empty.
		return buf.toString().trim();
	}

	/**
	 * Returns the address of the first location
	 *
	 * @return the address or empty if doesn't exist
	 */
	@ToJsVariable
	public String getLocationAddress()
	{
		String result = "";
		if (initFirstLocation())
		{
			String address = m_firstLocation.getAddress();
			if (address != null)
			{
				result = address;
			}
		}
		return result;
	}

	/**
	 * Returns city, state and postal code of the first location, formatted with the
	 * city_state_postal_fmt resource string.  If any of them is missing, it returns
	 * the empty string.
	 *
	 * @return the formatted fields or the empty string if any field is missing
	 */
	@ToJsVariable
	public String getCityStatePostalCode()
	{
		String result = "";
		if (initFirstLocation())
		{
			String city = m_firstLocation.getCity();
			String state = m_firstLocation.getState();
			String postalCode = m_firstLocation.getPostalCode();
			// All three fields are required; a partial set yields "".
			if (city != null && state != null && postalCode != null)
			{
				String fmt = m_context.getString(R.string.city_state_postal_fmt);
				result = MessageFormat.format(fmt, city, state, postalCode);
			}
		}
		return result;
	}

	/**
	 * Returns the currency price of the offer
	 *
	 * @return price, or the empty string if it doesn't exist
	 */
	@ToJsVariable
	public String getPrice()
	{
		String result = "";
		CurrencyValue cv = m_offer.getPrice();
		if (cv != null && cv.getCurrency() != null)
		{
			result = valueToCurrency(cv.getValue(), cv.getCurrency().name());
		}
		return result;
	}

	/**
	 * Returns the discount amount as a currency string, or the empty string if none
	 *
	 * @return the amount or the empty string if not such field exists
	 */
	@ToJsVariable
	public String getDiscountAmount()
	{
		final String result;
		CurrencyValue cv = m_offer.getDiscountAmount();
		if (cv != null && cv.getCurrency() != null)
		{
			result = valueToCurrency(cv.getValue(), cv.getCurrency().name());
		}
		else
		{
			result = "";
		}
		return result;
	}

	/**
	 * Returns the discount as a rounded integral percent, formatted with the
	 * offer_discount_fmt resource string.
	 *
	 * @return the formatted discount, or the empty string if no discount exists.
	 */
	@ToJsVariable
	public String getDiscountPercent()
	{
		String result;
		Float discount = m_offer.getDiscountPercent();
		if (discount != null)
		{
			// Rounds half up to an int. For example, 12.5 becomes 13 and 12.4 becomes 12.
			int percent = Math.round(discount);
			String fmt = m_context.getString(R.string.offer_discount_fmt);
			result = MessageFormat.format(fmt, percent);
		}
		else
		{
			result = "";
		}
		return result;
	}

	/**
	 * Expiration date if it exists.
	 *
	 * @return the expiration date as a short locale date string, or the empty string if none exists
	 */
	@ToJsVariable
	public String getExpirationDate()
	{
		final String result;
		Date date = m_offer.getExpirationDate();
		if (date != null)
		{
			// Uses the device's default locale at call time.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			result = dateFormat.format(date);
		}
		else
		{
			result = "";
		}
		return result;
	}

	/**
	 * Returns whether the offer is in the wallet
	 * @return
	 */
	public boolean getInWallet()
	{
		return m_inWallet;
	}

	/**
	 * @return the number of remaining uses, or null if the uses are not tracked (unlimited)
	 */
	@ToJsVariable
	public String getRemainingUses()
	{
		String result;
		int count = getRemainingUseCount();
		// A count of 0 yields "0", not empty. Only the unlimited case is omitted.
		result = count < 0 ? null /*Unlimited */: Integer.toString(count);
		return result;
	}

	@ToJsVariable
	public boolean getIsUsable()
	{
		// Unlimited (-1) counts as usable; only exactly zero remaining is not.
		return getRemainingUseCount() != 0;
	}

	/**
	 * @return The URI for a creative which may be shown to the user
	 */
	@ToJsVariable
	public String getRichCreativeURI()
	{
		return m_offer.getRichCreativeURI() == null ? "" : m_offer.getRichCreativeURI();
	}

	/**
	 * @return a barcode URL if one is present, otherwise null
	 */
	@ToJsVariable
	public String getBarcodeUrl()
	{
		return m_barcodeUrl;
	}

	/**
	 * Sets the URL for the barcode image (may be null)
	 *
	 * @param barcodeUrl
	 */
	public void setBarcodeUrl(String barcodeUrl)
	{
		m_barcodeUrl = barcodeUrl;
	}

	/**
	 * Returns the number of times the user can still redeem the offer.  Does not include options.
	 *
	 * @return remaining uses, or -1 if the maximum or used count is unknown (unlimited)
	 */
	@ToJsVariable
	public int getRemainingUseCount()
	{
		// -1 is the unlimited sentinel when either count is missing. For example, max 5 and used 2
		// gives 3; more uses than the maximum give 0.
		int remaining = -1;
		Integer maxUses = m_offer.getMaxRedeemed();
		Integer used = m_offer.getRedeemed();
		if (maxUses != null && used != null)
		{
			Integer remainingUses = maxUses - used;
			remaining = Math.max(remainingUses, 0);
		}
		return remaining;
	}

	public void setRegionName(String regionName)
	{
		m_regionName = regionName;
	}

	@ToJsVariable
	public String getRegionName()
	{
		// Null until setRegionName is called, and then omitted by JsHelper.
		return m_regionName;
	}

	/**
	 * @return the count of options
	 */
	@ToJsVariable
	public int getNumOptions()
	{
		return m_options.size();
	}

	public MedioOffer[] getOptions()
	{
		// Returns a new array on each call; the MedioOffer elements themselves are shared.
		return m_options.toArray(new MedioOffer[0]);
	}

	/**
	 * @return the underlying offer object
	 */
	public Offer getOffer()
	{
		return m_offer;
	}

	/**
	 * Produces a localized currency string from a number and currency name (e.g. USD)
	 * @param value the amount in the given currency
	 * @param currencyCode an ISO 4217 currency code
	 * @return a locale-formatted value with the given currency.
	 * @throws IllegalArgumentException if the currency code is not supported
	 */
	public static String valueToCurrency(float value, String currencyCode)
	{
		String result;
		// Layout and symbol placement follow the default locale; only the currency changes. An
		// unknown ISO 4217 code makes Currency.getInstance throw IllegalArgumentException.
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		numberFormat.setCurrency(Currency.getInstance(currencyCode));
		result = numberFormat.format(value);
		return result;
	}

	/**
	 * Lazy init first location so it is only done once
	 * @return true if it exists, false otherwise
	 */
	private boolean initFirstLocation()
	{
		boolean result;
		// Only a successful lookup is cached. A first location without both coordinates is
		// re-checked on every call, and all location getters then return empty, even if an address
		// exists.
		if (m_firstLocation == null)
		{
			Collection<Location> locations = m_offer.getLocations();
			if (locations != null && !locations.isEmpty())
			{
				// Only the first location in the collection's iteration order is used.
				Location loc = locations.iterator().next();
				Float lat = loc.getLatitude();
				Float lon = loc.getLongitude();
				if (lat != null && lon != null)
				{
					m_firstLocation = loc;
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Returns whether a text can be shown in the browser view.
	 *
	 * @param text
	 * @return true if html4, html5, xhtml or text, false otherwise
	 */
	private boolean isBrowserText(Text text)
	{
		Text.Type type = text.getType();
		return type.equals(Text.Type.HTML4) || type.equals(Text.Type.HTML5) || type.equals(Text.Type.XHTML)
		|| type.equals(Text.Type.TEXT);
	}
}
