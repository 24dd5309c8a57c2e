/*
 * Keeps a few user settings in one process-wide instance. load reads them from the app's private
 * SharedPreferences file named after the package, and commit writes all five back in one editor
 * transaction. Setters change only memory, so commit must follow for a change to survive a
 * restart, and load must run before getters return stored values. On load a missing key gives
 * first start true, user id null, terms and quest false, and location empty.
 */
package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * a helper class to manage user prefs that need to be saved between app launches
 */
public final class UserPrefs {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UserPrefs INSTANCE = new UserPrefs();

	// constants
    private static final String IS_FIRST_START = "isFirstStart";
    /**
     * Keys of the stored values; renaming one leaves the old value unread and load falls back to
     * its default.
     */
    private static final String USER_ID = "user_id";
    private static final String IS_TERMS_ACCEPTED_KEY = "isTermsAccepted";
    private static final String LOCATION_KEY = "location";
    private static final String IS_QUEST_COMPLETE_KEY = "isQuestComplete";

	// member variables
	private boolean m_isFirstStart;
    private String m_userId;
    private boolean m_isTermsAccepted;
    private String m_location;
    private boolean m_isQuestComplete;

    // hide constructor
    private UserPrefs() {
    }

    // to get the instance
    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        m_isFirstStart = sharedPrefs.getBoolean(IS_FIRST_START, true);
        m_userId = sharedPrefs.getString(USER_ID, null);
        m_isTermsAccepted = sharedPrefs.getBoolean(IS_TERMS_ACCEPTED_KEY, false);
        m_location = sharedPrefs.getString(LOCATION_KEY, "");
        m_isQuestComplete = sharedPrefs.getBoolean(IS_QUEST_COMPLETE_KEY, false);
    }

    public void commit(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean(IS_FIRST_START, m_isFirstStart);
        // A null id is written as null, which SharedPreferences treats as removing the key, so the
        // next load yields null again.
        editor.putString(USER_ID, m_userId);
        editor.putBoolean(IS_TERMS_ACCEPTED_KEY, m_isTermsAccepted);
        editor.putString(LOCATION_KEY, m_location);
        editor.putBoolean(IS_QUEST_COMPLETE_KEY, m_isQuestComplete);

        // commit writes to storage before returning.
        editor.commit();
    }

    // getters and setters
    public boolean getIsFirstStart() {
        return m_isFirstStart;
    }

    public void setIsFirstStart(boolean isFirstStart) {
        m_isFirstStart = isFirstStart;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String userId) {
        m_userId = userId;
    }

    public boolean getIsTermsAccepted() {
        return m_isTermsAccepted;
    }

    public void setIsTermsAccepted(boolean isTermsAccepted) {
        this.m_isTermsAccepted = isTermsAccepted;
    }

    public String getLocation() {
        return m_location;
    }

    public void setLocation(String location) {
        this.m_location = location;
    }

    public boolean isQuestComplete() {
        return m_isQuestComplete;
    }

    public void setQuestComplete(boolean isQuestComplete) {
        this.m_isQuestComplete = isQuestComplete;
    }
}
