/*
 * Shows the account survey or settings page in a WebView and lets the page's script read and save
 * the user's profile through a bridge object registered under the name AccountDetails. onCreate
 * loads the user into m_user, registers the bridge, then loads one of two bundled pages depending
 * on whether the survey was completed. The bridge getters give the page the current name, email,
 * birth date parts, gender, categories and regions, and its callbacks log clicks and hand
 * navigation to the app engine. onSubmit checks the form values, writes them into the shared
 * m_user and asks the engine to save it. The skip link's URL is caught by the WebViewClient
 * instead of being loaded.
 */
package com.soldanor.client.android.offers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Gender;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCategory;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import roboguice.inject.InjectView;

/**************************************************************************************************/

public class AccountUserDetails extends BaseActivity {
    /**
     * Compared against a plain difference of calendar years, not an exact age: if the current year
     * is Y, a birth year of Y-13 or later is refused and Y-14 passes.
     */
    private static final int MIN_USER_AGE = 13;

    @InjectView(R.id.webviewLayout)
    private WebView m_webView;

    /**
     * Shared by the bridge and the URL handler; it must be set before the bridge is built, because
     * the AccountDetails constructor reads it.
     */
    private User m_user;

    /**********************************************************************************************/

    private class AccountDetails {
        /**
         * The global name under which the page's script reaches this object.
         */
        public static final String JSCRIPT_IFACE_NAME = "AccountDetails";

        private final String m_birthDay;
        private final String m_birthMonth;
        private final String m_birthYear;

        /**
         * Birth date parts are worked out once, when the bridge is built in onCreate, so a birth
         * date saved later by onSubmit does not change what these getters return. A user with no
         * birth date gets three empty strings.
         */
        public AccountDetails() {
            if (m_user.getBirthDate() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(m_user.getBirthDate());
                m_birthDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                // Calendar months count from zero, so a March birth date gives 2 here and "3"
                // after adding one; onSubmit subtracts the one again.
                m_birthMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
                m_birthYear = Integer.toString(cal.get(Calendar.YEAR));
            } else {
                m_birthDay = "";
                m_birthMonth = "";
                m_birthYear = "";
            }
        }

        public String getFirstName() {
            return m_user.getFirstName();
        }

        public String getLastName() {
            return m_user.getLastName();
        }

        public String getEmail() {
            return m_user.getEmail();
        }

        public String getBirthDay() {
            return m_birthDay;
        }

        public String getBirthMonth() {
            return m_birthMonth;
        }

        public String getBirthYear() {
            return m_birthYear;
        }

        public boolean isMale() {
            return (m_user.getGender() == Gender.MALE);
        }

        /**
         * Returns true when any of the user's categories has exactly this id; a user with no
         * category collection gives false.
         */
        public boolean isCategoryExist(final String catId) {
            Collection<UserCategory> cats = m_user.getCategories();
            if (cats != null) {
                for (UserCategory cat : cats) {
                    if (cat.getCategoryId().equals(catId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Looks up each home region by id through the app engine and joins the names with " | ",
         * so two regions give "A | B"; no regions give an empty string.
         */
        public String getRegions() {
            StringBuilder sbld = new StringBuilder();
            Set<Region> regions = m_user.getHomeRegions();
            if (regions != null) {
                for (Region region : regions) {
                    if (sbld.length() > 0) {
                        sbld.append(" | ");
                    }
                    sbld.append(m_appEngine.findRegionById(region.getId()).getName());
                }
            }
            return sbld.toString();
        }

        /**
         * True only for a non-null, non-empty Facebook id.
         */
        public boolean isFacebook() {
            return m_user.getFacebookId() != null && m_user.getFacebookId().length() > 0;
        }

        @SuppressWarnings("unused")
        public void onSkip() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SKIPSURVEY, null));
            m_appEngine.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
        }

        @SuppressWarnings("unused")
        public void onChangeCity() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CHANGECITY, null));
            m_appEngine.showAccountSelectCity(false);
        }

        @SuppressWarnings("unused")
        public void onSignOut() {
            // The activity is passed so the confirmation can be shown over this screen.
            m_appEngine.showSignOutConfirmation(AccountUserDetails.this);
        }

        @SuppressWarnings("unused")
        public void onChangePassword() {
            m_appEngine.showChangePassword();
        }

        /*
         * Validates the entered profile data and sends it to the server. Name and e-mail are
         * only updated when firstName is not null.
         */
        @SuppressWarnings("unused")
        public void onSubmit(final String birthDay, final String birthMonth, final String birthYear,
                             final boolean isMale, final String[] categories, final String firstName, final String
                                     lastName, final String email) {
            // A user without at least one home region is never saved; the no-city message is shown
            // instead.
            final boolean validRegions = m_user.getHomeRegions() != null && m_user.getHomeRegions().size() != 0;
            if (validRegions) {
                final boolean hasDay = birthDay != null && birthDay.length() > 0;
                final boolean hasMonth = birthMonth != null && birthMonth.length() > 0;
                final boolean hasYear = birthYear != null && birthYear.length() > 0;

                boolean incorrectDate = false;
                // A partly filled date is rejected while an entirely empty one is allowed: day "5"
                // with empty month and a year set marks the date incorrect, but three empty fields
                // pass.
                if ((hasDay || hasMonth || hasYear) && (!(hasDay && hasMonth && hasYear))) {
                    incorrectDate = true;
                }

                // Do date format checks

                boolean nonDigits = false;
                // Each field is checked only when it was filled, so empty fields never count as
                // non-digits.
                if ((hasDay && containsNonDigitChar(birthDay)) || (hasMonth && containsNonDigitChar(birthMonth)) ||
                        (hasYear && containsNonDigitChar(birthYear))) {
                    nonDigits = true;
                }

                if (!incorrectDate && !nonDigits) {

                    // Age check

                    Calendar cal = Calendar.getInstance();
                    int curYear = cal.get(Calendar.YEAR);
                    // The age check runs only when a year was given, so a submit with no birth
                    // date skips it.
                    if (hasYear) {
                        int year;
                        // A year too long for an int ends the submit here with nothing saved, as
                        // the parse below does.
                        try {
                            year = Integer.parseInt(birthYear);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (curYear - year <= MIN_USER_AGE) {
                            new AlertDialog.Builder(AccountUserDetails.this)
                                    .setMessage(R.string.underage_text)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // After the underage notice the whole task is sent to
                                            // the background and nothing is saved.
                                            AccountUserDetails.this.moveTaskToBack(true);
                                        }
                                    })
                                    .create()
                                    .show();
                            return;
                        }
                    }

                    queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SURVEYDONE, null));

                    // The birth date is replaced only when all three parts are present; with none,
                    // the stored date is left as it was.
                    if (birthDay != null && birthDay.length() > 0 && birthMonth != null && birthMonth.length() > 0 &&
                            birthYear != null && birthYear.length() > 0) {
                        try {
                            // Calendar is lenient by default, so out-of-range values such as month
                            // 13 or day 31 of a short month roll forward instead of failing. The
                            // time of day keeps the current clock time.
                            cal.set(Calendar.YEAR, Integer.parseInt(birthYear));
                            cal.set(Calendar.MONTH, Integer.parseInt(birthMonth) - 1);
                            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthDay));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                        m_user.setBirthDate(cal.getTime());
                    }

                    // The category list from the page replaces the user's categories entirely; an
                    // empty array leaves the user with none. The array itself must not be null, as
                    // the loop walks it directly.
                    HashSet<UserCategory> userCategories = new HashSet<UserCategory>();
                    for (String category : categories) {
                        userCategories.add(new UserCategory(m_user, category));
                    }
                    m_user.setCategories(userCategories);
                    // Any value other than male is stored as female.
                    m_user.setGender(isMale ? Gender.MALE : Gender.FEMALE);

                    // Name and e-mail fields are applied together, and only when a first name was
                    // sent; last name and e-mail are taken as given, even if null.
                    if (firstName != null) {
                        m_user.setFirstName(firstName);
                        m_user.setLastName(lastName);
                        m_user.setEmail(email);
                    }

                    // The deals cache is cleared before the save request is made.
                    m_appEngine.clearDealsCache();
                    m_appEngine.requestModifyUser(AccountUserDetails.this, m_user, true);

                } else {
                    AppDialogHelper.showMessageBox(AccountUserDetails.this,
                            R.string.incorrect_birthday_format_title, R.string.incorrect_birthday_format_text,
                            Schema.PopValue.INCORRECT_BIRTHDAY);
                }
            } else {
                AppDialogHelper.showMessageBox(AccountUserDetails.this,
                        R.string.no_city_selected_title, R.string.no_city_selected_text,
                        Schema.PopValue.NOCITY);
            }
        }
    }

    /**********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        m_user = m_appEngine.getUser(true);

        // The bridge is registered before the page load starts, so the page's script can call it
        // as soon as it runs.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setVerticalScrollbarOverlay(true);
        m_webView.addJavascriptInterface(new AccountDetails(), AccountDetails.JSCRIPT_IFACE_NAME);

        // A completed survey opens the settings page; otherwise the first survey page is shown.
        if (UserPrefs.getInstance().isQuestComplete()) {
            m_webView.loadUrl("file:///android_asset/acct_settings.html");
        } else {
            m_webView.loadUrl("file:///android_asset/acct_page_01.html");
        }

        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;
                // Only this exact URL is intercepted: with a home region the activity finishes and
                // today's deals open; without one the no-city message is shown. Either way the
                // WebView does not load it.
                if (url.equals("MedioOffers://skip")) {
                    if ((m_user.getHomeRegions() != null && m_user.getHomeRegions().size() != 0)) {
                        finish();
                        m_appEngine.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
                    } else {
                        AppDialogHelper.showMessageBox(AccountUserDetails.this,
                                R.string.no_city_selected_title, R.string.no_city_selected_text,
                                Schema.PopValue.NOCITY);
                    }
                    handled = true;
                } else {
                    // Every other URL falls through to the default WebViewClient behaviour.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });
        // Swallow the page's console messages
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one right after onCreate, and then calls the page's
        // updateCity script function.
        MiscUtil.adjustWebViewForTextInputsZooming(m_webView);
        m_webView.loadUrl("javascript:(updateCity());");
    }

    @Override
    public Schema.Page getLogPage() {
        return Schema.Page.SURVEY;
    }

    private boolean containsNonDigitChar(String str) {
        // The pattern also matches an empty string, so only a string holding a non-digit
        // character, such as "12a", gives true.
        return !str.matches("[0-9]*");
    }

}
