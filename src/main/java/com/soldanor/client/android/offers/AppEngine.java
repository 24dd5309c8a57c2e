package com.soldanor.client.android.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.soldanor.client.android.apputils.AppContentProvider;
import com.soldanor.client.android.apputils.AppUtils;
import com.soldanor.client.android.apputils.BarcodeService;
import com.soldanor.client.android.apputils.ImageSaver;
import com.soldanor.client.android.httpmanager.HttpRequestHelper;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.android.httpmanager.cache.NetworkCache;
import com.soldanor.client.android.lbs.ClientLocationHelper;
import com.soldanor.client.android.lbs.MyLocationListener;
import com.soldanor.client.android.logging.LoggingAPI;
import com.soldanor.client.android.objectstore.CacheValueTransformer;
import com.soldanor.client.android.objectstore.DatabaseBackedCache;
import com.soldanor.client.android.objectstore.SerializableValueTransformer;
import com.soldanor.client.android.objectstore.StorageBackedCache;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.LogEntryTransformer;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.client.offers.api.ClientQueryParameters;
import com.soldanor.client.offers.api.OfferServiceListener;
import com.soldanor.client.offers.api.OffersDatabase;
import com.soldanor.client.offers.api.OffersService;
import com.soldanor.client.offers.api.RegionService;
import com.soldanor.client.offers.api.RegionServiceListener;
import com.soldanor.client.offers.api.RegionsTable;
import com.soldanor.client.offers.api.UserService;
import com.soldanor.client.offers.api.UserServiceListener;
import com.soldanor.client.offers.api.WalletItem;
import com.soldanor.client.offers.api.WalletService;
import com.soldanor.client.offers.api.WalletServiceListener;
import com.soldanor.client.offers.api.android.AnalyticsServiceManager;
import com.soldanor.offers.model.CodeType;
import com.soldanor.offers.model.FeedbackCategory;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.OfferSet;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.RegionOfferSet;
import com.soldanor.offers.model.RegionSet;
import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.StoredOfferSet;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.offers.model.UserId;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.application.RoboApplication;

/**
 * Global state & logic for Offers client-app.
 */
public class AppEngine extends RoboApplication implements OfferServiceListener, MyLocationListener, RegionServiceListener {

	// Maximum number of menu options shown in 'Today's Offers' page.
	// 0 means don't limit number of items.
	public static final int MAX_OFFER_RESULTS = 0;

	private static final String CLASS_TAG = AppEngine.class.getSimpleName();
	/**
	 * The debug flag is evaluated once when the class loads, so later changes to the log level
	 * have no effect on it.
	 */
	private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);
   private static final String APP_ID = AppEngine.class.getPackage().getName();
   
	private static final String OFFERS_CACHE_KEY = "offers";
	private static final String CACHE_NAME = "offerscache";
   /**
    * This is 86,400 seconds, one day.
    */
   private static final long OFFER_CACHE_TTL_SECONDS = (24 * 3600);

   /** Name of subdirectory where barcodes are cached. */
   private static final String BARCODES_SUBDIR = "barcodes"; 
   
   private static final String APP_OBJECTS_DBNAME = "appobjects";
   private static final String USER_RECORD_KEY = "userKey";
   private static final String USER_CREDENTIALS_KEY = "userCredKey";
   
	private final AppSettings m_appSettings = AppSettings.getInstance();
	
	/** Default shared preferences (holds time of last offer sync). */
	private SharedPreferences m_sharedPrefs;
	/** 
	 * Time that we should use as the timeout for an attempt
	 * to detect location (in milliseconds).
	 */
	private static final int LOCATION_FIX_TIMEOUT = 1 * 60 * 1000;

	// Managed components
	
	// Facebook support
	private Facebook m_fb;
	private AsyncFacebookRunner m_asyncRunner;

	/** Set of registered event listeners. */
	private final Set<AppEngineListener> m_listeners = new LinkedHashSet<AppEngineListener>();

	/** Callback for current offers list request. Set to null when not active. */
	private OffersListener m_offerListener;

	/** Current list of offers. synchronize field before accessing. */
	private LinkedList<Offer> m_offers;
	/** Service for today's offers retrieval. */
	private OffersService m_offersService;
	private UserService m_userService;
	private WalletService m_walletService;
	private BarcodeService m_barcodeService;
	private RegionService m_regionService;
	/** Persistent cache of the most recently received list of offers. */
	private final DatabaseBackedCache<String, List<Offer>> m_offerCache = 
			new DatabaseBackedCache<String, List<Offer>>(
					StorageBackedCache.CacheStorage.InternalPersistent, OfferListValueTransformer.instance(),
					CACHE_NAME, OFFER_CACHE_TTL_SECONDS, true);
	/** Persistent cache used to store arbitrary objects. */
	private final DatabaseBackedCache<String, Serializable> m_appObjectsDatabase = 
			new DatabaseBackedCache<String, Serializable>(
					StorageBackedCache.CacheStorage.InternalPersistent, SerializableValueTransformer.instance(),
					APP_OBJECTS_DBNAME, 0, false);
	private User m_user;
	private UserCredentials m_userCredentials;
	private final ClientQueryParameters m_clientQueryParams = new ClientQueryParameters();
	
	/** Persistent database of offers and other app objects. */
	private OffersDatabase m_db;
	
	private LocationManager m_locationManager;
	/** 
	 * Used to detect location using coarse accuracy. 
	 */
	private ClientLocationHelper m_coarseLocationHelper;
	/**
	 * Holds "latitude,longitude" from the last fix, or the value restored from UserPrefs, and is
	 * null before either exists.
	 */
	private String m_location;
	
	/** Points to tab activity group object for client. */
	private OffersTabActivityGroup m_activityGroup;
	
	/** User default home region name for which offers were most recently requested. */
	private String m_currentRegionName;
	
	/** 
	 * Flag indicating whether offers received are from background thread.
	 * This flag is true from the time cached offers loaded into UI to the time received offers downloaded.
	 */
	private boolean m_isDownloadingOffersInBackground; 
	
	/**
	 * Activity that must exit when new one starts.
	 */
	private Activity m_activityToFinish;
	
	/** Set to true for Facebook only sign in */
	private boolean m_isFacebookSignInOnly;

   /** Progress dialog created by {@link #showProgress(Activity, CharSequence)} method. */
   private ProgressDialog m_progressDialog;

   /** Map of region IDs to regions. */
   private HashMap<String, Region> m_regions;

   /**
    * Parsed from the retry_policy string resource in onCreate, and null when that resource is
    * empty.
    */
   private int[] m_backgroundRetryPolicy;
   private int[] m_foregroundRetryPolicy;

	private final LoggingAPI<LogEntry> m_clientLogApi = new LoggingAPI<LogEntry>() {

	   /** 
	    * Number of enqueued log entries that should trigger sending them
	    * to the web service. A value of 0 means entries will only be
	    * sent when {@link #flushLogs()} is called.
	    */
	   @Override
	   public int getFlushThreshold() {
	      return 0;
	   }

	   @Override
	   public CacheValueTransformer<LogEntry> getTransformer() {
	      return new LogEntryTransformer();
	   }
	};
	/**
	 * This is null until loadWalletItems or clearWallet creates it.
	 */
	private Map<String, WalletItem> m_walletItemsMap;
	private int m_activityCount;


	/**
	 * Handles the single reply to requestCreateUser and unregisters itself on success or error.
	 * The shared user service would otherwise keep delivering later events to it. Its m_user field
	 * is the user passed to requestCreateUser and shadows the engine's field of the same name.
	 */
	private class CreateUserRequestListener implements UserServiceListener {

		private final Activity m_activity;
		private final User m_user;
		private final String m_facebookToken;

		public CreateUserRequestListener(Activity activity, User user, String facebookToken) {
			m_activity = activity;
			m_user = user;
			m_facebookToken = facebookToken;
		}

		@Override
		public void onUserReceived(UserService userService, User user) {
		}

		@Override
		public void onUserModified(UserService userService, User user) {
		}

		@Override
		public void onUserCreated(UserService userService, UserId userId) {
			if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
				Log.i(CLASS_TAG, "New user has been created: " + this.m_user);
			}

			userService.removeListener(this);
			hideProgress();

			m_activity.finish();

			// Store userId for later requests
			m_user.setId(userId.getUserId());
			saveUser();

			// Create credentials object from user data and save it
			UserCredentials userCredentials = new UserCredentials();
			// Users with a non-empty Facebook id get Facebook credentials using the token given at
			// creation. Everyone else gets email credentials with the password they chose. The
			// email is stored in both cases.
			if (m_user.getFacebookId() != null && m_user.getFacebookId().length() > 0) {
				userCredentials.setType(UserCredentials.CredentialsType.FACEBOOK);
				userCredentials.setFacebookId(m_user.getFacebookId());
				userCredentials.setFacebookToken(m_facebookToken);
			} else {
				userCredentials.setType(UserCredentials.CredentialsType.EMAIL);
				userCredentials.setPassword(m_user.getPassword());
			}
			userCredentials.setEmail(m_user.getEmail());
			saveUserCredentials(userCredentials);

			showAccountUserDetails();
		}

		@Override
		public void onUserServiceError(UserService userService, RequestState requestState,
				int statusCode, String reason) {
			if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
				Log.e(CLASS_TAG, "New user cannot be created. Reason: " + reason);
			}
			userService.removeListener(this);
			hideProgress();

			// Handle settings of credentials when error from web service
			if ((null != requestState 
					&& "ACCOUNT_EXISTS".equals(requestState.getError())))
			{
            if (m_user.getFacebookId() != null && m_user.getFacebookId().length() > 0) {
               // Facebook: "Sign in"
               UserCredentials userCredentials = new UserCredentials(UserCredentials.CredentialsType.FACEBOOK);
               userCredentials.setFacebookId(m_user.getFacebookId());
               userCredentials.setFacebookToken(m_facebookToken);
               userCredentials.setEmail(m_user.getEmail());
               saveUserCredentials(userCredentials);

               requestSignIn(this.m_activity, userCredentials);
            }
            else if (m_activity instanceof AccountEmailSignup) {
               // Email: "Create account" Existing account
               accountAlreadyExistsDialog();
            } else {
               // Email: Existing account
               saveUserCredentials(null); // for no password user in place yet.
               AppDialogHelper.showWebError(m_activity, requestState, statusCode);
            }
			} else {
            saveUserCredentials(null); // for no password user in place yet.
            AppDialogHelper.showWebError(m_activity, requestState, statusCode);
			}
		}

		private void accountAlreadyExistsDialog() {
			new AlertDialog.Builder(this.m_activity)
			.setTitle(R.string.oops)
			.setMessage(MessageFormat.format(getString(R.string.account_already_exists),m_user.getEmail()))
			.setCancelable(true)
			.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Go to sign in activity and finish caller
					dialog.dismiss();
					showSignIn();
					m_activity.finish();
				}
			})
			.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final LogEntry le = LogEntryHelper.createClickedOn(Schema.Page.ACCOUNTEXISTS, Schema.ClickedOn.CANCEL, null);
					queueLogEntry(le);

					dialog.dismiss();
				}
			})
			.show();
		}
	}

	public Activity getActivityToFinish() {
		return m_activityToFinish;
	}

	public void setActivityToFinish(Activity activityToFinish) {
		this.m_activityToFinish = activityToFinish;
	}
	
	public synchronized void addListener(AppEngineListener listener) {
		m_listeners.add(listener);
	}

	public synchronized void removeListener(AppEngineListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Listeners are notified in registration order while the engine lock is held. A listener must
	 * not call addListener or removeListener from inside onOffersUpdated on the same thread,
	 * because the set is being iterated.
	 */
	protected synchronized void callOnOffersUpdated() {
		// Notify listeners
		for (AppEngineListener listener : m_listeners) {
			listener.onOffersUpdated();
		}
	}

	private boolean isLocationSettingsEnabled()
	{
		String locationProviders = Settings.Secure.getString(this.getContentResolver()
				, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// Location counts as enabled when the secure setting lists at least one allowed provider.
		// A null or empty list means disabled.
		return ((locationProviders != null) && (locationProviders.length() > 0));
	}


	@Override
	public void onCreate() {
		if (D) Log.d(CLASS_TAG, "+++onCreate");

		// Cookie sync manager must exist before any webview uses cookies.
		CookieSyncManager.createInstance(this);

		this.m_appSettings.load(this);

		this.m_clientQueryParams.setAppId(APP_ID);
		
		// Restore user from cache & init credentials. 
		reloadUser();

		// Initialize network cache
		final String cacheDir = this.getDir("imagecache", Context.MODE_PRIVATE).getAbsolutePath();
		NetworkCache.setCacheDirectory(cacheDir);
		
		// Initialize network manager
		initHttpManager();

		// Initialize Facebook
		initFacebook();

		// Initialize web services
		initWebServices();

		if (D) Log.d(CLASS_TAG, "Getting LOCATION_SERVICE...");
		this.m_locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// m_db must exist before initRegions and before any wallet method is called.
		this.m_db = new OffersDatabase(this);

		// Initialize regions list (loading from XML if table is empty)
		initRegions();
		
		// Retrieve cached user preferences
		UserPrefs userPrefs = UserPrefs.getInstance();
		userPrefs.load(this.getApplicationContext());
		this.m_location = userPrefs.getLocation();

		if ((null != this.m_location) && (this.m_location.length() > 0)) {
			this.m_clientQueryParams.setLocation(this.m_location);
		}

		// Set default regions from user record
		final String regions = this.getHomeRegionsList(this.m_user.getHomeRegions());
		if (null != regions) {
			this.m_clientQueryParams.setRegions(regions);
		}

		// Detect location.
		if (isLocationSettingsEnabled())
		{
			// Location detection starts here, but results arrive later through onLocationChanged.
			// m_sharedPrefs is only assigned below, so getOfferSyncLastTime must not be reached
			// synchronously from here.
			this.getLocation(this, AppEngine.LOCATION_FIX_TIMEOUT);
		}
		
		this.m_sharedPrefs = this.getSharedPreferences("default", Context.MODE_PRIVATE);
		
		// Initialize retry policy for background from a comma separated resource string.
		{
			String csv = getString(R.string.retry_policy);
			if (null != csv && csv.length() > 0)
			{
				// The resource holds comma-separated integers with optional spaces. For example,
				// "1, 5, 10" becomes {1, 5, 10}. A token that is not an integer throws
				// NumberFormatException out of onCreate, and an empty string leaves the policy
				// null.
				String[] tokens = csv.split(",");
				this.m_backgroundRetryPolicy = new int[tokens.length];
				for (int i = 0; i < tokens.length; i++)
				{
					this.m_backgroundRetryPolicy[i] = Integer.parseInt(tokens[i].trim());
				}
			}
		}

		// Set foreground policy to retry once.
		this.m_foregroundRetryPolicy = new int[] { 1 }; 
		
		// The superclass is initialised only after every field above has been set up.
		super.onCreate();

		if (D) Log.d(CLASS_TAG, "---onCreate");
	}
	
	/** Reads saved user from local offers database and initializes credentials. */
	private void reloadUser() {
		// Every access to the app objects database is bracketed by init and shutdown, so nothing
		// stays open between calls.
		this.m_appObjectsDatabase.init(this.getApplicationContext(), false);
		final User user = (User) this.m_appObjectsDatabase.get(USER_RECORD_KEY);
		this.m_user = (null == user)? new User() : user;
		// In either case, now that m_user is set, we must set 
		// user's anonymous id to match what is saved in settings.
		this.m_user.setAnonymousId(m_appSettings.getAnonymousUserId());
		this.m_userCredentials = (UserCredentials) this.m_appObjectsDatabase.get(USER_CREDENTIALS_KEY);
		this.m_appObjectsDatabase.shutdown();
	}
	public LoggingAPI<LogEntry> getClientLogAPI() {
		return this.m_clientLogApi;
	}

	/**
	 * @return User default home region name for which offers were most recently requested.
	 */
	public String getCurrentRegionName() {
		return this.m_currentRegionName;
	}

	public boolean isDownloadingOffersInBackground() {
		return m_isDownloadingOffersInBackground;
	}

	public void setOfferSyncLastTime(long value)
	{
		SharedPreferences.Editor editor = m_sharedPrefs.edit();
		editor.putLong("offersync", value);
		editor.commit();
	}
	
	public long getOfferSyncLastTime()
	{
		return m_sharedPrefs.getLong("offersync", 0);
	}
	
	/** 
	 * Attempts to determine current location. 
	 * If location services are not enabled or provider is not available,
	 * does nothing.
	 */
	public void getLocation(MyLocationListener listener, long timeoutMs) {
		// Only one detection runs at a time. A request made while one is active is logged and
		// dropped, and the new listener is never called.
		if (this.m_coarseLocationHelper != null && this.m_coarseLocationHelper.isActive()) {
			if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
				Log.e(CLASS_TAG, "Detecting location is already in progress. Ignored.");
			}
		} else {
			String provider = null;
			final List<String> providers = this.m_locationManager.getProviders(true /*enabledOnly*/); 
			// Providers are preferred in this order: network, then GPS, then whichever enabled
			// provider is listed first. With no enabled provider nothing is registered, so neither
			// onLocationChanged nor onLocationTimeout will fire.
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (providers.size() > 0){
				// Unknown (custom?) provider. Use the first on the list.
				provider = providers.get(0);
			}

			if (null != provider) {
				this.m_coarseLocationHelper = new ClientLocationHelper(listener);
				this.m_coarseLocationHelper.register(this.m_locationManager, provider, timeoutMs);
			}
		}
	}

	private Criteria createLocationCriteriaWithAccuracy(int accuracy) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		return criteria;
	}

	/**
	 * Facebook object used to communicate with Facebook.
	 * @throws IllegalStateException if {@link #initFacebook()} has not properly been called.
	 */
	public Facebook getFacebookAPI() 
	{
		if (this.m_fb == null) 
		{
			throw new IllegalStateException("Facebook object cannot be null. Did you call initFacebook() method?"); 
		}

		return this.m_fb;
	}

	/**
	 * Facebook async runner used to communicate with Facebook.
	 * @throws IllegalStateException if {@link #initFacebook()} has not properly been called.
	 */
	public AsyncFacebookRunner getFacebookRunner() 
	{
		if (this.m_fb == null) 
		{
			throw new IllegalStateException("Facebook runner cannot be null. Did you call initFacebook() method?"); 
		}

		return this.m_asyncRunner;
	}

	public boolean isFacebookSessionValid()
	{
		return this.m_fb.isSessionValid();
	}

	// Dependency injection setup.
	@Override
	protected void addApplicationModules(List<com.google.inject.Module> modules) {
		modules.add(new OffersModule(this.m_appSettings));
	}

	private void initHttpManager() {
		if (D) Log.d(CLASS_TAG, "initHttpManager...");

		HttpRequestHelper.setUserAgent(this.m_appSettings.getUserAgent());
	}

	private void initFacebook() {
		if (D) Log.d(CLASS_TAG, "initFacebook...");
	}

	private void initWebServices() {
		if (D) Log.d(CLASS_TAG, "initWebServices...");

		// Use userId from previous sessions.
		UserPrefs userData = UserPrefs.getInstance();
		userData.load(this.getApplicationContext());
		String userId = userData.getUserId();
		if (userId != null)
		{
			// A user id saved by saveUser in an earlier session is restored into the query
			// parameters here.
			m_clientQueryParams.setUserId(userId);
		}

		this.m_clientQueryParams.setAnonId(this.m_appSettings.getAnonymousUserId());
		// During onCreate this runs before m_location is read from UserPrefs, so the location is
		// set again afterwards when one was saved.
		this.m_clientQueryParams.setLocation(this.m_location);
		this.m_clientQueryParams.setVersion(getVersion());
		
		AnalyticsServiceManager.configure
		( this.m_appSettings.getOffersServiceUrl().toString()
      , this.m_appSettings.getOffersUsername()
      , this.m_appSettings.getOffersPassword());
		this.m_offersService = AnalyticsServiceManager.getOffersService();
		this.m_offersService.addListener(this);
		this.m_userService = AnalyticsServiceManager.getUserService();
		this.m_walletService = AnalyticsServiceManager.getWalletService();
		this.m_regionService = AnalyticsServiceManager.getRegionService();
		this.m_regionService.addListener(this);

		this.m_barcodeService = new BarcodeService(this.m_appSettings.getBarcodeServiceUrl().toString()
				, this.m_appSettings.getBarcodeUsername()
				, this.m_appSettings.getBarcodePassword());
	}
	
	public String getVersion() {
		return AppUtils.getAppVersion(this, this.getPackageName());
	}

	/**
	 * Adds a stored offer to wallet.
	 * @param storedOffer
	 * @return Returns result status.
	 */
	public boolean addToWallet(StoredOffer storedOffer) 
	{
		WalletItem walletItem = new WalletItem(storedOffer);

		try
		{
			m_db.open();
			m_db.getWalletItemsTable().add(walletItem);
			// m_walletItemsMap must already exist, created by loadWalletItems or clearWallet,
			// before an item can be added.
			m_walletItemsMap.put(walletItem.getId(), walletItem);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			if (m_db.isOpened())
			{
				m_db.close();
			}
		}
	}

	/**
	 * Requests current set of offers. 
	 * Cached offers are returned directly when they are recent enough and reload is not forced.
	 * @param callback if null, no operation is effectively performed.
	 **/
	public HttpRequestToken getOffers(OffersListener callback, boolean forceReload, Schema.Page page) throws IllegalStateException 
	{
		HttpRequestToken token = null;

		// If there is no callback, there is no point to get offers.
		if (callback != null) 
		{
			// This is reset on every call so that a request without a usable cache runs with the
			// foreground retry policy. It becomes true only when stale cached offers have just
			// been handed to the UI.
			m_isDownloadingOffersInBackground = false;
			
			long syncTime = getOfferSyncLastTime();
			long curTime = new Date().getTime();
			
			if (!forceReload) {
				m_offerCache.init(this.getApplicationContext(), false);

				List<Offer> cachedOffers = m_offerCache.get(OFFERS_CACHE_KEY);
				m_offerCache.shutdown();
							
				if (null != cachedOffers) { 
					// Update internal copy of offer set, under the engine lock like its other writers
					synchronized (this) {
						m_offers = new LinkedList<Offer>(cachedOffers);
					}

					// Cached offers are served directly only while the last successful sync is
					// younger than the sync interval. For example, a sync at 1,000,000 ms with a
					// 3,600,000 ms interval serves the cache until 4,599,999 ms, and 0 is returned
					// instead of a token. When the app has never synced, syncTime is 0, so the
					// cache counts as stale and is downloaded again in the background.
					if ((curTime < syncTime + m_appSettings.getOfferSyncInterval()) )
					{
						callback.offersAvailable(cachedOffers);
						return null;
					}

					// Cached offers are out of date: keep showing them while
					// new offers are downloaded in background.
					m_isDownloadingOffersInBackground = true;
				
			      String offerRequestId = null;
			      if ( m_offers != null )
			      {
			    	  // cachedOffers was non-null just above, so m_offers is non-null here. Any
			    	  // offer's request id identifies the download, so the first one is used.
			    	  offerRequestId = MiscUtil.getRequestId(m_offers.getFirst()); // any offer will do - take first
			      }
			      
			      LogEntry le = LogEntryHelper.createClickedOn(page, Schema.ClickedOn.UPDATE, null, offerRequestId);
			      queueLogEntry(le);
				}
			}

			// Only one callback is held. A second call before the response arrives replaces the
			// first, and the earlier caller is never notified. onOfferSetReceived and
			// onOfferSetError clear it once they have used it.
			m_offerListener = callback;

			// Set default regions from user record
			final String regions = this.getHomeRegionsList(this.m_user.getHomeRegions());
			if (null != regions) {
				this.m_clientQueryParams.setRegions(regions);
			}
			
			// When loading update in background, use background retry policy.
			m_offersService.setRetryPolicy(
					m_isDownloadingOffersInBackground? 
							this.m_backgroundRetryPolicy : this.m_foregroundRetryPolicy);
			
			token = this.m_offersService.queryOffers(m_clientQueryParams);
		}
		return token;
	}
	
	public boolean isOffersSyncRequired()
	{
		boolean bSyncRequired = false;
		
		long syncTime = getOfferSyncLastTime();
		long curTime = new Date().getTime();
		
		// A sync is required once more than one interval has passed since the last recorded sync.
		// A value of 0, meaning never synced, always requires one.
		if ((curTime > syncTime + m_appSettings.getOfferSyncInterval()))
		{
			bSyncRequired = true;
		}
		

		return bSyncRequired;
	}

	public String getHomeRegionsList(Set<Region> homeRegions)
	{
		String result = null;

		if (null != homeRegions)
		{
			StringBuilder sbld = new StringBuilder();
			Set<Region> regions = this.m_user.getHomeRegions();
			for (Region region : regions) {
				if (sbld.length() > 0) {
					sbld.append(',');
				}
				// Ids are joined with commas and no spaces, so regions with ids A and B give
				// "A,B". If there are no regions the result is null rather than an empty string,
				// and callers then leave the query's regions unchanged.
				sbld.append(region.getId());
			}

			if (sbld.length() > 0) {
				result = sbld.toString();
			}
		}

		return result;
	}

	public void getBarcode(final ImageSaver.ImageSaverListener listener, Offer offer) {

		// The full display size in pixels is sent to the barcode service as the wanted image size.
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();

		// Note: all images for now are in png format.
		final StringBuffer buf = new StringBuffer(this.getAppContentProviderPath());
		// Barcodes are cached as <files dir>/barcodes/<offer id>.png. A file that already exists
		// is reported as saved and is never requested again, whatever the screen size.
		buf.append('/').append(BARCODES_SUBDIR).append('/').append(offer.getId()).append(".png");
		final String absolutePath = buf.toString();
		File f = new File(absolutePath);
		if (f.exists()) {
			// Barcode image obtained previously.
			if (listener != null) {
				// Report the cached image as saved.
				listener.onImageSaved(absolutePath);
			}
		} else {
			// Request barcode image from web service
			final ImageSaver imageSaver = new ImageSaver(absolutePath, listener);
			BarcodeService.BarcodeServiceListener bsl = new BarcodeService.BarcodeServiceListener() {
				@Override
				public void onBarcodeImageReceived(InputStream is) {
					imageSaver.save(is);				
				}

				@Override
				public void onBarcodeServiceError(BarcodeService.BarcodeServiceListener.ErrorCode errCode, int statusCode, String errMsg) {
					if (listener != null) {
						// Every barcode service error is reported with the same UNKONWN code. The
						// service's errCode does not reach the listener.
						listener.onImageSaverError(ImageSaver.ImageSaverListener.ErrorCode.UNKONWN, statusCode, errMsg);
					}
				}
			};

			String codeData = offer.getCode();
			CodeType codeType = offer.getCodeType();
			// An offer without its own code is encoded from its id, so every offer can produce a
			// barcode.
			if (codeData == null || codeData.length() == 0) {
				// Offer does not have a code.
				// Use its id as code for generating a barcode
				codeData = offer.getId();
			}

				m_barcodeService.getBarcodeImage(
						codeData
						, ((codeType == null)? null : codeType.name())
						, width, height
						, "image/png"
						, bsl);
		}
	}

	/**
	 * Asks the client to show a detail view of a given deal.
	 */
	public void showDealDetails(Offer offer, boolean isWallet) {
		m_activityGroup.showDealDetails(offer, isWallet);
	}

	/**
	 * Asks the client to show a Purchase Complete view of a given deal.
	 */
	public void showPurchaseComplete(Offer offer) {
		this.m_activityGroup.showPurchaseComplete(offer);
	}
	

	/**
	 * Goes to the most recent today's deal activity.
	 * Requires {@link #setMainActivityGroup(OffersTabActivityGroup)} to have been called.
	 */
	public void showTodaysDeals() {
		this.m_activityGroup.showTodaysDeals();
	}

	/**
	 * Goes to the most recent wallet activity.
	 * Requires {@link #setMainActivityGroup(OffersTabActivityGroup)} to have been called.
	 */
	public void showWallet() {
		this.m_activityGroup.showWallet();
	}

	/**
	 * Goes to the view 'Wallet Item' activity.
	 * @param walletItem Wallet item to view.
	 */
	public void showWalletItem(WalletItem walletItem) {
		Intent intent = ViewWalletItemActivity.getStartActivityIntent(this, walletItem);
		startActivity(intent); // do not add to this activity group.
	}
	
	/**
	 * Goes to the 'Change Password' view.
	 */
	public void showChangePassword() {
		Intent intent = new Intent(this, AccountChangePassword.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		startActivity(intent); // do not add to this activity group.
	}

	/**
	 * Goes to the top offers screen.
	 * Requires {@link #setMainActivityGroup(OffersTabActivityGroup)} to have been called.
	 */
	public void gotoUiTop() {
		this.m_activityGroup.gotoMostRecentTab();
	}
	
	@Override
	public void onOfferSetError(OffersService offerService, RequestState requestState, int statusCode, String reason, int retry, int numRetries) {

		if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
			Log.e(CLASS_TAG, "Offers Service error: " + reason);
		}

 		// With no waiting caller the error is only logged.
 		if (this.m_offerListener != null)
 		{
			List<Offer> cachedOffers = null;
		
			// The cache is read only when nothing is held in memory. If m_offers already exists,
			// the error is reported with no cached offers and offersAvailable is not called.
			if ((null == this.m_offers))
			{
				m_offerCache.init(this.getApplicationContext(), false);
				cachedOffers = m_offerCache.get(OFFERS_CACHE_KEY);
				m_offerCache.shutdown();
			}

 			// Call even if cachedOffers is null (auto retry is handled in listener).
	   	this.m_offerListener.offerServiceError(
	   			requestState, statusCode
   				, reason, cachedOffers != null
   				, retry, numRetries);
      
			// If there are cached offers, notify the client by returning them.
			if (cachedOffers != null) {
				if (Log.isLoggable(CLASS_TAG, Log.WARN)) {
					Log.w(CLASS_TAG, "Loading list of offers from cache");
				}
				this.m_offerListener.offersAvailable(cachedOffers);
			}
			
			// Done with the callback so reset it.
			this.m_offerListener = null;
		}
	}

	/**
	 * Asynchronous retrieval of today's offer set.
	 */
	@Override
	public void onOfferSetReceived(OffersService offerService, OfferSet offerSet) {

		if (D) Log.d(CLASS_TAG, "Offers received: " + offerSet.toString());

		List<Offer> locationOffers = null;
		List<Offer> offers = new LinkedList<Offer>();
		List<WalletItem> walletOffers = null;

		try
		{
			// If reading the wallet fails, walletOffers stays null and no offer is filtered out
			// below.
			m_db.open();
			walletOffers = this.m_db.getWalletItemsTable().findAll();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (m_db.isOpened())
			{
				m_db.close();
			}
		}

		// Since offerset is likely to contain state/location offers, 
		// we flatten out the list from 2nd level hierarchy
		// so at the end we get a single list of offers, with location offers last.
		List<RegionOfferSet> regionOfferSetList = offerSet.getRegionOffers();
		// This is cleared before the loop so that a response without a LOCATION entry leaves no
		// region name from an earlier download.
		m_currentRegionName = null;
		Region currentRegion = null;
		for (RegionOfferSet regionOfferSet : regionOfferSetList) 
		{
			// Offers from non-location entries are added in response order. Location offers are
			// held back and appended after the loop, so they always end up last. If the response
			// has several LOCATION entries, only the last one's offers and region are kept.
			if (regionOfferSet.getMatchType() != RegionOfferSet.RegionMatchType.LOCATION)
			{
				for(Offer offer : regionOfferSet.getOffers())
				{
					offer.setRegion(regionOfferSet.getRegion());
					offers.add(offer);
				}
			}
			else
			{
				currentRegion = regionOfferSet.getRegion();
				locationOffers = regionOfferSet.getOffers();
				
				// If this entry is the location entry, remember current region name for later.
				Region region = regionOfferSet.getRegion(); 
				if (null != region)
				{
					m_currentRegionName = region.getName();
				}
			}
		} 
		
		if (locationOffers != null) {
			for(Offer offer : locationOffers) {
				offer.setRegion(currentRegion);
				offers.add(offer);
			}
		}

		final RequestState rs = offerSet.getRequestState();
		// m_offers is rebuilt and published under the engine lock, the same lock getCurrentOffers
		// and dislikeOffer use, so readers never see a half-filled list.
		synchronized (this) {
			// Copy offers, skipping those already in the wallet.
			m_offers = new LinkedList<Offer>();
			if (null != offers)
			{
				for(Offer offer : offers)
				{
					// Offers already in the wallet are dropped. Each kept offer gets the request
					// state of this response.
					boolean inWallet = false;
					for (int i = 0; walletOffers != null && i < walletOffers.size(); i++)
					{
						inWallet |= offer.getId().equals(walletOffers.get(i).getId());
					}
					if (!inWallet)
					{
						offer.setRequestState(rs);
						m_offers.add(offer);
					}
				}
			}

			// The cache write and the sync timestamp happen only when a caller is waiting. A
			// response with no listener still replaces m_offers and notifies listeners, but leaves
			// the persisted cache and sync time untouched.
			if ( this.m_offerListener != null ) // no client = no op
			{
				List<Offer> currentOffers = this.getCurrentOffers();

				m_offerCache.init(this.getApplicationContext(), false); 
				m_offerCache.put(OFFERS_CACHE_KEY, currentOffers);
				m_offerCache.shutdown();

				m_offerListener.offersAvailable(currentOffers);

				// Save date of most recent successful offer sync
				setOfferSyncLastTime(new Date().getTime());

				// Done with the callback so reset it.
				this.m_offerListener = null;
			}
			
			callOnOffersUpdated(); 
		}
	}

	public void setMainActivityGroup(OffersTabActivityGroup activityGroup) {
		this.m_activityGroup = activityGroup;
	}

	public void showMap(String location) {
		String q = URLEncoder.encode(location);
		String uri = "http://maps.google.com/maps?f=q&maptype=roadmap&q=";
		uri += q;
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(uri));
		// The explicit class restricts this to that maps activity. If it is not installed,
		// startActivity throws ActivityNotFoundException.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // signals activity to open on top in its own task. 
		startActivity(intent); // do not add to this activity group.
	}

	public void showPayment(Offer offer, Offer masterOffer) {
		Intent intent = PurchasePrepaidActivity.getStartActivityIntent(this, offer, masterOffer);
		startActivity(intent); // do not add to this activity group.
	}

	/**
	 * Discards the given offer from offer list. User will not see this offer in later refreshes of offers list.
	 * Offer is removed only from current user session, so if application is closed, 
	 * server will respond with this offer in the current list.
	 * @return List of current offers after disliked offer removal.
	 */
	public synchronized List<Offer> dislikeOffer(Offer offer) {
		this.m_offers.remove(offer);
		// Notify listeners
		this.callOnOffersUpdated();

		return getCurrentOffers();
	}

	/**
	 * @return Returns current set of offers in a NEW list (so it can be modified at caller's will)
	 * and returns empty (not null) list if no current offers exist.
	 */
	public synchronized List<Offer> getCurrentOffers() {
		// Callers always get a fresh copy, empty when no offers have been loaded, so they can
		// change it without affecting m_offers.
		return this.m_offers == null ? new LinkedList<Offer>() : new LinkedList<Offer>(m_offers);
	}

	public String getAppContentProviderPath() {
		return this.getFilesDir().getAbsolutePath();
	}

	/**
	 * Converts a given absolute path into an android local content provider URI. 
	 * @param absolutePath An absolute local path.
	 * @return A URI for given absolute path.
	 */
	public String absolutePathToAppContentProviderUri(String absolutePath) {
		String result = null;
		if (absolutePath != null && absolutePath.length() > 0) {
			String appContentProviderPath = getAppContentProviderPath();

			if (absolutePath.startsWith(appContentProviderPath)) {
				// The +1 skips the path separator after the files directory. For example, with a
				// files directory of /files, the path /files/barcodes/7.png becomes barcodes/7.png
				// and is appended to the provider URI prefix. A null or empty path, or one outside
				// that directory, gives null.
				String relativePath = absolutePath.substring(appContentProviderPath.length() + 1);
				result = AppContentProvider.getUriPrefix() + relativePath;
			}
		}
		return result;
	}


	public void showRichPreview(String richCreativeURI)
	{
		Bundle bundle = new Bundle();
		bundle.putString("url", richCreativeURI);

		Intent intent = new Intent(this, RichPreviewActivity.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // signals activity to open on top in its own task. 
		startActivity(intent); // do not add to this activity group.

	}


	public void showAccountWelcome() {
		Intent intent = new Intent(this, AccountWelcomeActivity.class);

		// Do not start a new instance if welcome activity is already on top of stack.
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP 
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent); // do not add to this activity group.
	}

	public void showAccountUserDetails() {
		Intent intent = new Intent(this, AccountUserDetails.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		startActivity(intent); // do not add to this activity group.
	}

	public void showAccountTerms() {
		showAccountTerms(true);
	}

	public void showAccountTerms(boolean showButtons) {
		Intent intent = new Intent(this, AccountTermsActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		intent.putExtra("showButtons", showButtons);
		startActivity(intent); // do not add to this activity group.
	}

	public void showOffersTab(String tabToOpen) {
		Intent intent = new Intent(this, OffersTabActivityGroup.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("activityId", tabToOpen);
		startActivity(intent); // do not add to this activity group.
	}

	/**
	 * Shows page from where user can create an account using an email address
	 * (email address becomes part of credentials).
	 */
	public void showAccountEmailSignup() {
		Intent intent = new Intent(this, AccountEmailSignup.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		startActivity(intent); // do not add to this activity group.
	}

	public void showSignIn() {
		// Go to username & password sign in
		Intent intent = new Intent(this, AccountEmailSignin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void showAccountFacebookSignup(boolean isFacebookSignInOnly) {
		this.m_isFacebookSignInOnly = isFacebookSignInOnly;
		Intent intent = new Intent(this, FacebookSignupActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		startActivity(intent); // do not add to this activity group.
	}

	public void showAccountSelectCity(boolean locationOnly) {
		Intent intent = new Intent(this, AccountSelectCity.class);
		
		// Indicates whether activity will be used to save location only
		// (as opposed to saving location + user home regions).
		intent.putExtra("locationOnly", locationOnly);

		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK); 
                                    
		startActivity(intent); // do not add to this activity group.
	}

	public void requestCreateUser(final Activity activity, final User user, final String facebookToken) {

		m_userService.addListener(new CreateUserRequestListener(activity, user, facebookToken));

		if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
			Log.i(CLASS_TAG, "Request to create new user: " + user);
		}

		// A non-empty Facebook token means the signup is a Facebook sign-in, and the progress text
		// is chosen to match.
		showProgress(activity, this.getText(
				(null != facebookToken && facebookToken.length() > 0)? R.string.signing_in : R.string.creating_new_account));

		m_userService.createUser(m_clientQueryParams, user);
		return;
	}

	public void requestModifyUser(final Activity activity, final User user, boolean isCurrentPassword) {
		requestModifyUser(activity, user, isCurrentPassword, null);
	}
	public void requestModifyUser(final Activity activity, final User user, boolean isCurrentPassword, String passwordToUse) {
		// Remember new password so it can be stored in credentials once the request succeeds.
		final String newPassword = user.getPassword();
		final UserCredentials tempUserCredentials;
		// When passwordToUse is given, the request authenticates with a copy of the credentials
		// carrying that password. The stored credentials stay unchanged until success.
		if (passwordToUse != null) {
			tempUserCredentials = new UserCredentials(this.m_userCredentials);
			tempUserCredentials.setPassword(passwordToUse);
		} else {
			tempUserCredentials = this.m_userCredentials;
		}

		m_userService.addListener(new UserServiceListener() {

			@Override
			public void onUserReceived(UserService userService, User user) {
			}

			@Override
			public void onUserModified(UserService userService, User user) {
				RequestState requestState = user.getRequestState();
				// A reply can arrive through onUserModified and still be refused. Only State.OK is
				// treated as success, and any other state shows the server message or a default
				// text.
				if (requestState.getState() == RequestState.State.OK) {
					if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
						Log.i(CLASS_TAG, "Existing user has been created: " + user);
					}

					userService.removeListener(this);
					hideProgress();

					AppEngine.this.m_user = user;

					if (null != newPassword) {
						// set password for later save
						m_userCredentials.setPassword(newPassword);
						// Store password for later requests
						saveUserCredentials(m_userCredentials);
					}
					saveUser();
				
					UserPrefs.getInstance().setQuestComplete(true);
				    UserPrefs.getInstance().commit(getApplicationContext());
				    
					activity.finish();

					// AccountChangePassword only finishes. Every other caller is at the end of
					// signup and is sent to today's deals.
					if (!(activity instanceof AccountChangePassword)) {
						// When not modifying user password, the only other case is
						// at the end of signup process so display today's deals as final destination.
						showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
					}
				} else {
					// A refused reply ends this request too.
					userService.removeListener(this);
					hideProgress();
					String msg = requestState.getMessage();
					if (null == msg || msg.length() == 0) {
						msg = "User data cannot be modified";
					}
					AppDialogHelper.showMessageBox(activity, "Error", msg, Schema.PopValue.ERRWEBSRVC);
				}
			}

			@Override
			public void onUserCreated(UserService userService, UserId userId) {
			}

			@Override
			public void onUserServiceError(UserService userService, RequestState requestState,
					int statusCode, String reason) {

				if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
					Log.e(CLASS_TAG, "Existing user cannot be modified. Reason: " + reason);
				}

				userService.removeListener(this);
				hideProgress();

				// Handle settings of credentials when error from web service
				if ((requestState != null) && "FACEBOOK_ACCESSTOKEN_INVALID".equals(requestState.getError())) {
					new AlertDialog.Builder(activity)
					.setTitle(R.string.oops)
					.setMessage(MessageFormat.format(getString(R.string.facebook_session_expired),m_user.getEmail()))
					.setCancelable(true)
					.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showAccountFacebookSignup(true);
							activity.finish();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})

					.show();
				} else {
					AppDialogHelper.showWebError(activity, requestState, statusCode);
				}
			}
		});

		if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
			Log.i(CLASS_TAG, "Request to modify existing user: " + user);
		}

		m_userService.modifyUser(this.m_clientQueryParams, tempUserCredentials, user, isCurrentPassword);

		showProgress(activity, this.getText(R.string.updating_existing_account));
	}


	public void requestSignIn(final Activity activity, final UserCredentials userCredentials) {

		m_userService.addListener(new UserServiceListener() {

			@Override
			public void onUserReceived(UserService userService, User user) {
				if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
					Log.i(CLASS_TAG, "User signed in and got id back: " + user.getId());
				}

				userService.removeListener(this);
				hideProgress();

				AppEngine.this.m_user = user;
				saveUser();
				saveUserCredentials(userCredentials);

				// A signed-in user with no home regions is sent to pick them first. Only users who
				// already have regions are marked quest-complete and get their wallet downloaded.
				if ((AppEngine.this.m_user.getHomeRegions() == null)
						|| AppEngine.this.m_user.getHomeRegions().size() == 0) {
					// if empty, then go straight to home regions selection 
			
					showAccountUserDetails();
					
				} else {
					
					UserPrefs.getInstance().setQuestComplete(true);
				    UserPrefs.getInstance().commit(getApplicationContext());

					requestGetWalletOffers(activity);
					
				}
			}

			@Override
			public void onUserCreated(UserService userService, UserId userId) {
			}

			@Override
			public void onUserServiceError(UserService userService, RequestState requestState,
					int statusCode, String reason) {

				if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
					Log.e(CLASS_TAG, "Cannot sign in. Reason: " + reason);
				}

				userService.removeListener(this);
				hideProgress();

				// A failed sign-in removes any stored credentials so that no stale password is
				// reused.
				saveUserCredentials(null); // for no password user in place yet.
				AppDialogHelper.showWebError(activity, requestState, statusCode);
			}

			@Override
			public void onUserModified(UserService userService, User user) {
			}
		});

		if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
			Log.i(CLASS_TAG, "Request to sign in");
		}

		showProgress(activity, this.getText(R.string.signing_in));

		this.m_userService.signInUser(this.m_clientQueryParams, userCredentials);
	}


	/** Save user prefs data to storage */
	synchronized public void saveUser() {

		m_appObjectsDatabase.init(this.getApplicationContext(), false);
		this.m_appObjectsDatabase.put(USER_RECORD_KEY, this.m_user);
		this.m_appObjectsDatabase.shutdown();

		// Update prefs
		UserPrefs userPrefs = UserPrefs.getInstance();
		userPrefs.load(this.getApplicationContext());
		// The user id is mirrored into UserPrefs so that initWebServices can restore it on the
		// next launch. It is also set on the live query parameters.
		userPrefs.setUserId(m_user.getId());
		userPrefs.commit(this.getApplicationContext());

		m_clientQueryParams.setUserId(m_user.getId());
	}

	/** 
	 * Initializes user preferences data.
	 * Note that this does NOT reset other user objects like its userCredentials, etc.
	 * */
	synchronized public void resetUser() {
		this.m_user = new User();
		this.m_user.setAnonymousId(m_appSettings.getAnonymousUserId());
		saveUser();

		// The cached offer list is dropped, so the next getOffers call without forceReload goes to
		// the network.
		m_offerCache.init(this.getApplicationContext(), false); 
		m_offerCache.remove(OFFERS_CACHE_KEY);
		m_offerCache.shutdown();

		m_clientQueryParams.setUserId(null);

	}

	/** 
	 * Deletes all wallet items from SQLite DB. 
	 */
	public void clearWallet() {
		try
		{
			m_db.open();
			this.m_db.getWalletItemsTable().removeAll();
			
			//maintain the map
			this.m_walletItemsMap = new LinkedHashMap<String, WalletItem>();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (m_db.isOpened())
			{
				m_db.close();
			}
		}
	}


	/**
	 * Updates a wallet item detail.
	 * @param walletItem Wallet item to update.
	 */
	private void updateWalletItem(WalletItem walletItem) {
		try
		{
			m_db.open();
			m_db.getWalletItemsTable().update(walletItem);
			this.m_walletItemsMap.put(walletItem.getId(), walletItem);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (m_db.isOpened())
			{
				m_db.close();
			}
		}
	}

	
	/**
	 * Loads wallet items into a map.
	 */
	public void loadWalletItems() {
		try
		{
			m_db.open();
			List<WalletItem> walletItems = this.m_db.getWalletItemsTable().findAll();
			
			this.m_walletItemsMap = new LinkedHashMap<String, WalletItem>(walletItems.size());
			for (WalletItem walletItem : walletItems)
			{
				this.m_walletItemsMap.put(walletItem.getId(), walletItem);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (m_db.isOpened())
			{
				m_db.close();
			}
		}
	}

	/**
	 * @return returns wallet items as a map.
	 */
	public Map<String, WalletItem> getWalletItems() {
		return this.m_walletItemsMap;
	}

	public User getCurrentUser() {
		return getUser(false);
	}
	
	public User getUser(boolean reload) {
		if (reload) { 
			reloadUser();
		}
		return this.m_user;
	}

	/** 
	 * Initializes regions list. If database regions table is empty, 
	 * it is populated from XML resource.
	 */
	public void initRegions() {
		// Regions are loaded only once per process. On first run an empty table is seeded from the
		// XML resource. If loading fails, m_regions stays null, and findRegionById and
		// getAllRegions then dereference null.
		if (this.m_regions == null) {
			this.m_db.open();
			try {
				RegionsTable regionsTable = this.m_db.getRegionsTable();
				List<Region> regionsList = regionsTable.findAll();
				if (regionsList.size() == 0) {
					// On first load, copy regions from XML resource file
					regionsList = regionsTable.copyFromXml(this.getApplicationContext(), R.xml.regions);
				}
				this.m_regions = new LinkedHashMap<String, Region>();
				for (Region region : regionsList) {
					this.m_regions.put(region.getId(), region);
				}
			} catch (Exception ex) {
				Log.e(CLASS_TAG, "initRegions", ex);
			} finally {
				this.m_db.close();
			}
		}
	}

	public Region findRegionById(String regionId) {
		return this.m_regions.get(regionId);
	}

	public Collection<Region> getAllRegions() {
		return this.m_regions.values();
	}

	@Override
	public void onLocationChanged(Location location) {
		UserPrefs userPrefs = UserPrefs.getInstance();
		// The location is stored as "latitude,longitude". For example, 47.6 and -122.3 become
		// "47.6,-122.3". The same string goes to UserPrefs and to the query parameters.
		this.m_location = location.getLatitude() + "," + location.getLongitude();
		userPrefs.setLocation(m_location);
		userPrefs.commit(this.getApplicationContext());
		this.m_clientQueryParams.setLocation(m_location);

		// Home regions are fetched from the server only for a user who has none. The reply arrives
		// in onRegionSetReceived.
		if (this.m_user.getHomeRegions() == null 
				|| this.m_user.getHomeRegions().size() == 0) {
			// if empty, then get from web service
			m_regionService.queryRegionSet(m_clientQueryParams);
		}
	}

	public String getLastKnownLocation() {
		return this.m_location; 
	}

	@Override
	public void onLocationTimeout() {
		Log.d(CLASS_TAG, "Location fix timeout");
	}

	public boolean isFacebookSignInOnly() {
		return m_isFacebookSignInOnly;
	}
	public ClientQueryParameters getClientQueryParams() {
		return this.m_clientQueryParams;
	}

	public void requestConfirmOfferPurchase(final Activity activity, final String offerSpecId, final int quantity) {

		this.m_walletService.addListener(new WalletServiceListener() {
			@Override
			public void onStoredOfferReceived(WalletService walletService, StoredOffer storedOffer) {

				AppEngine.this.m_walletService.removeListener(this);

				// Store offer in wallet and show the wallet.
				addToWallet(storedOffer);
				// The map is reloaded from the database after the insert. The dialog and
				// navigation work is posted to the activity's UI thread.
				loadWalletItems();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideProgress();
						showWallet();
						activity.finish();
					}
				});
				
			}

			@Override
			public void onStoredOfferSetReceived(WalletService walletService,
					StoredOfferSet storedOfferSet) {
				// Not used for this operation
			}

			@Override
			public void onWalletServiceError(WalletService walletService,
					RequestState requestState, int statusCode, String reason) {

				if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
					Log.e(CLASS_TAG, "Cannot submit offer purchase request: " + reason);
				}

				AppEngine.this.m_walletService.removeListener(this);
				hideProgress();

				AppDialogHelper.showWebError(activity, requestState, statusCode);

			}
		});

		Log.i(CLASS_TAG, "Request to submit purchase confirmation: " + offerSpecId);
		showProgress(activity, this.getText(R.string.sending_purchase_confirm));

		m_walletService.submitOfferPurchase(
				AppEngine.this.m_clientQueryParams, AppEngine.this.m_userCredentials, offerSpecId, quantity);

	}

	public void requestGetWalletOffers(final Activity activity) {

		this.m_walletService.addListener(new WalletServiceListener() {

			@Override
			public void onStoredOfferReceived(WalletService walletService, StoredOffer storedOffer) {
				// Not used for this operation
			}

			@Override
			public void onStoredOfferSetReceived(WalletService walletService, StoredOfferSet storedOfferSet) {
				AppEngine.this.m_walletService.removeListener(this);

				// Replace local wallet contents with the received ones.
				clearWallet();
				
				// Update wallet items
				Collection<StoredOffer> storedOffers = storedOfferSet.getStoredOffers();
				for (StoredOffer storedOffer : storedOffers) {
					addToWallet(storedOffer);
				}

				hideProgress();	
				
				// Only the sign-in activities are finished. Other callers stay on the stack
				// beneath the offers tab.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
						if(activity instanceof AccountEmailSignin || activity instanceof FacebookSignupActivity)
						activity.finish();
					}
				});
			}

			@Override
			public void onWalletServiceError(WalletService walletService,
					RequestState requestState, int statusCode, String reason) {

				if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
					Log.e(CLASS_TAG, "Cannot submit offer purchase request: " + reason);
				}

				AppEngine.this.m_walletService.removeListener(this);
				hideProgress();

				AppDialogHelper.showWebError(activity, requestState, statusCode);

			}
		});

		Log.i(CLASS_TAG, "Request to get all wallet offers");
		showProgress(activity, this.getText(R.string.initializing_wallet));

		this.m_walletService.getOffers(AppEngine.this.m_clientQueryParams
				, AppEngine.this.m_userCredentials);

	}

	/**
	 * Stores user credentials on heap and persists them in the app objects database
	 * (removes them from it when null).
	 * @param userCredentials
	 */
	public void saveUserCredentials(UserCredentials userCredentials) {
		this.m_userCredentials = userCredentials;
		
		// Null credentials remove the stored entry instead of writing null.
		this.m_appObjectsDatabase.init(this.getApplicationContext());
		if (null == this.m_userCredentials) {
			this.m_appObjectsDatabase.remove(USER_CREDENTIALS_KEY);
		} else {
			this.m_appObjectsDatabase.put(USER_CREDENTIALS_KEY, this.m_userCredentials);
		}
		this.m_appObjectsDatabase.shutdown();
	}

	public void clearDealsCache() {
		m_offerCache.init(this.getApplicationContext(), true); 
		if (this.m_offerCache.containsKey(OFFERS_CACHE_KEY)) {
			this.m_offerCache.remove(OFFERS_CACHE_KEY);
		}
		this.m_offerCache.shutdown();

	}

	@Override
	public void onRegionSetReceived(RegionService regionService, RegionSet regionSet) {
		Set<Region> regions = regionSet.getRegions();
		// The server's set replaces the user's home regions and is persisted immediately.
		m_user.setHomeRegions(regions);
		m_clientQueryParams.setRegions(getHomeRegionsList(m_user.getHomeRegions()));
		saveUser();
	}

	@Override
	public void onRegionServiceError(RegionService regionService,
			RequestState requestState, int statusCode, String reason) {

		if (Log.isLoggable(CLASS_TAG, Log.ERROR)) {
			Log.d(CLASS_TAG, "Error fetching home regions for user");
		}
	}

	public boolean isFacebookSignin() {
		// This is true only when stored credentials exist and carry a Facebook token.
		return m_userCredentials != null
				? m_userCredentials.getFacebookToken() != null
						:false;
	}

	/**
	 * Queues a given log entry. Log entry objects must be inserted 
	 * in the order they should be sent to web services since flushed entries
	 * are always sent in the same order they were queued in.
	 * This method triggers flushing of enqueued items, subject
	 * to the particular client caching logic used.
	 * @param logEntry Log entry object to store. Cannot be null.
	 * @return Returns queue status.
	 */
	public boolean queueLogEntry(LogEntry logEntry)
	{
		// With a flush threshold of 0, every successfully queued entry starts the flushing service
		// straight away.
		boolean result = m_clientLogApi.queueLogEntry(this, logEntry);
		if (result)
		{
			// Attempt sending enqueued entries
			flushLogs();
		}
		return result;
	}

	/**
	 * Starts the service that sends currently enqueued log entries to web service.
	 */
	public void flushLogs() {
		// Start service to flush logs in a separate thread
		Intent intent = new Intent(this, LogFlushingService.class);
		startService(intent);
	}

	public void signOutUser()
	{		

		// Web cookies are cleared and synced before the user is reset, so web views do not keep
		// the old session.
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		
		resetUser();

		//now query current location only		
		AppEngine.this.m_clientQueryParams.setRegions("");		
		this.saveUserCredentials(null);//for future attempts - release it
		this.clearWallet();
		
	    UserPrefs.getInstance().setQuestComplete(false);
	    UserPrefs.getInstance().commit(this.getApplicationContext());
		
	}

	public void  showSignOutConfirmation(final Activity activity)
	{
		AlertDialog msgDialog;
		msgDialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.sign_out)
		.setMessage(R.string.signout_confirm)
		.setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface thisDialog, int whichButton) 
			{
				thisDialog.dismiss();

				signOutUser();

				//if no location, then prompt to update
				String loc = getLastKnownLocation();
				if ((loc == null) || loc.length() == 0){
					showAccountSelectCity(true);
					
				}else {
					//refresh offers
					if (activity instanceof TodaysDealsActivity) {
							((TodaysDealsActivity) activity).updateForSignOut();							
					}
					else{
						showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
					}
				}



			}
		})
		.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface thisDialog, int whichButton) 
			{
				thisDialog.dismiss();
			}
		})
		.create();		
		
		msgDialog.show();
		
	}


	public long getSplashDelay()
	{
		return this.m_appSettings.getSplashDelay();
	}
	public boolean getShowSplash() {
		return m_appSettings.getShowSplash();
	}

	public void showHelp() {
		Class<?> cls = HelpActivity.class;
		startSimpleActivity(cls);
	}

	public void showThirdPartyLicenses() {
		Class<?> cls = ThirdPartyLicensesActivity.class;
		startSimpleActivity(cls);
	}

	private void startSimpleActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start an independent activity from main screen flow.
		startActivity(intent); // do not add to this activity group.
	}

	public void showContactUs() {
		this.showContactUs(FeedbackCategory.QUESTION);
	}
	/**
	 * Opens the contact-us page for the feedback category.
	 */
	public void showFeedback() {
		this.showContactUs(FeedbackCategory.FEEDBACK);
	}
	
	/**
	 * Opens the contact-us page for a given feedback category, prefilled with user data.
	 * @param category Feedback category.
	 */
	public void showContactUs(final FeedbackCategory category) {
		
		final String firstName = this.m_user.getFirstName();
		final String lastName = this.m_user.getLastName();
		final String email = this.m_user.getEmail();
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append(this.m_appSettings.getContactUsUrl().toString());
		// Parameters are appended with '&', so the contact-us URL must already contain a query
		// string. Empty or null name and email fields are left out. Category and appId are always
		// added.
		if (firstName != null && firstName.length() > 0) sb.append("&firstName=").append(Uri.encode(firstName)); 
		if (lastName != null && lastName.length() > 0) sb.append("&lastName=").append(Uri.encode(lastName));
		if (email != null && email.length() > 0) sb.append("&returnAddress=").append(Uri.encode(email));
		sb.append("&category=").append(category.name());
		sb.append("&appId=").append(Uri.encode(APP_ID));
		
		String url = sb.toString();
		showWebSite(url);
	}

	public void showMarket() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		String uri = "market://details?id=" + this.getPackageName();
		intent.setData(Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// test support for intent
		final PackageManager packageManager = getPackageManager();
		final List<?> resolveInfo =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// When no activity handles the market: scheme, the same page is opened over http instead.
		if (resolveInfo.size() == 0) {
			// At least gets Market to bring up our page
			uri = "http://market.android.com/details?id=" + this.getPackageName();
			intent.setData(Uri.parse(uri));
		}
		startActivity(intent);
	}

	private synchronized void showProgress(Activity activity, CharSequence text) {
		// Only one progress dialog exists at a time. A call while one is showing keeps the
		// existing dialog and its text, and the single hideProgress call dismisses it.
		if (this.m_progressDialog == null || this.m_progressDialog.isShowing() == false) {
			this.m_progressDialog = ProgressDialog.show(activity,
					this.getText(R.string.app_name),
					text,
					true,
					true); 
		}
	}

	private synchronized void hideProgress() {
		if (this.m_progressDialog != null) {
			this.m_progressDialog.dismiss();
			this.m_progressDialog = null;
		}
	}

	public void showHints() {
		showWebSite(m_appSettings.getHintsUrl());
	}
	/**
	 * Displays a given web site url in {@link ExternalSiteActivity}.
	 */
	private void showExternalSite(String uriString) {
		Intent intent = new Intent(this, ExternalSiteActivity.class);
		intent.setData(Uri.parse(uriString));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 
	 * Displays the web site being advertised.
	 */
	public void showWebSite() {
		showWebSite(this.m_appSettings.getWebsiteUrl());
	}

	
	/**
	 * Displays a given web site url using an external application.
	 * Equivalent to line below
	 * <p>
	 * <pre>
	 * showWebSite(Uri.parse(uriString));</pre>
	 */
	public void showWebSite(String uriString) {
		this.showWebSite(Uri.parse(uriString));
	}

	/**
	 * Displays a given web site url using an external application.
	 * @param uri
	 */
	public void showWebSite(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // signals activity to open on top in its own task. 
		startActivity(intent);
	}

	
	public void incrementActivityCount() {
		this.m_activityCount++;
	}
	public void decrementActivityCount() {
		// The count never drops below zero. Reaching zero is taken as the app going to the
		// background, and queued log entries are flushed.
		if (this.m_activityCount >= 1) {
			this.m_activityCount--;
		} else {
			Log.e(CLASS_TAG, "Failed to decrement m_activityCount because it is already zero.");
		}
		if (this.m_activityCount == 0) {
			// App is going to background. Flush log entries.
			flushLogs();
		}
	}
}
