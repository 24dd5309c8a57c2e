package com.soldanor.client.android.offers;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int solid_black=0x7f050001;
        public static final int solid_grey=0x7f050002;
        public static final int solid_white=0x7f050000;
    }
    public static final class dimen {
        public static final int tab_height=0x7f070000;
        public static final int tab_inter_gap=0x7f070003;
        public static final int tab_text_padding_bottom=0x7f070001;
        public static final int tab_text_padding_top=0x7f070002;
        public static final int tab_text_size=0x7f070006;
        public static final int tab_with_text_width=0x7f070004;
        public static final int tab_without_text_width=0x7f070005;
    }
    public static final class drawable {
        public static final int btn_pressed=0x7f020000;
        public static final int btn_secondary_normal=0x7f020001;
        public static final int facebook_icon=0x7f020002;
        public static final int facebook_login=0x7f020003;
        public static final int facebook_login_button=0x7f020004;
        public static final int facebook_login_down=0x7f020005;
        public static final int facebook_logout=0x7f020006;
        public static final int facebook_logout_button=0x7f020007;
        public static final int facebook_logout_down=0x7f020008;
        public static final int i_categories_48x_01=0x7f020009;
        public static final int i_help_48x_01=0x7f02000a;
        public static final int i_refresh_48x_01=0x7f02000b;
        public static final int i_remove_48x_01=0x7f02000c;
        public static final int i_search_48x_01=0x7f02000d;
        public static final int i_settings_48x_01=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int medio_button=0x7f020010;
        public static final int nav_logo_01=0x7f020011;
        public static final int offersicon_72x72=0x7f020012;
        public static final int purchase_bar=0x7f020013;
        public static final int purchase_logo=0x7f020014;
        public static final int splash=0x7f020015;
        public static final int tab_mydeals_added_01=0x7f020016;
        public static final int tab_mydeals_dwn_01=0x7f020017;
        public static final int tab_mydeals_on_01=0x7f020018;
        public static final int tab_mydeals_up_01=0x7f020019;
        public static final int tab_todaysdeals_dwn_01=0x7f02001a;
        public static final int tab_todaysdeals_on_01=0x7f02001b;
        public static final int tab_todaysdeals_up_01=0x7f02001c;
        public static final int todays_deals_button=0x7f02001d;
        public static final int wallet_button=0x7f02001e;
    }
    public static final class id {
        public static final int ImageView01=0x7f0a000b;
        public static final int LinearLayout01=0x7f0a0010;
        public static final int acceptButton=0x7f0a0003;
        public static final int addToWalletButton=0x7f0a0008;
        public static final int backButton=0x7f0a0005;
        public static final int buyNowButton=0x7f0a0009;
        public static final int cancelButton=0x7f0a0029;
        public static final int contentView=0x7f0a000f;
        public static final int declineButton=0x7f0a0002;
        public static final int deleteButton=0x7f0a002a;
        public static final int deleteConfirmLayout=0x7f0a0028;
        public static final int dislikeButton=0x7f0a0007;
        public static final int doneButton=0x7f0a0018;
        public static final int help=0x7f0a002c;
        public static final int likeButton=0x7f0a0006;
        public static final int linearLayout1=0x7f0a0016;
        public static final int linearLayout2=0x7f0a0017;
        public static final int login=0x7f0a000d;
        public static final int logoImageView=0x7f0a0011;
        public static final int main_viewflipper=0x7f0a0014;
        public static final int privacyPolicyButtonsContainer=0x7f0a0004;
        public static final int questReminderToolbar=0x7f0a001e;
        public static final int questTextView=0x7f0a001f;
        public static final int refresh=0x7f0a002d;
        public static final int remove=0x7f0a002e;
        public static final int rootLayout=0x7f0a001a;
        public static final int settings=0x7f0a002b;
        public static final int signInReminderToolbar=0x7f0a0020;
        public static final int signInTextView=0x7f0a0021;
        public static final int signOutTextView=0x7f0a001d;
        public static final int splash_image_view=0x7f0a0019;
        public static final int status=0x7f0a000e;
        public static final int todays_deals_tab=0x7f0a0012;
        public static final int toolbarLayout=0x7f0a0022;
        public static final int topLayout=0x7f0a000a;
        public static final int tosButtonsContainer=0x7f0a0001;
        public static final int totalTextView=0x7f0a0026;
        public static final int useNowDoneButton=0x7f0a0024;
        public static final int useNowImageView=0x7f0a0025;
        public static final int useNowLinearLayout=0x7f0a0023;
        public static final int usernameTextView=0x7f0a001c;
        public static final int usernameToolbar=0x7f0a001b;
        public static final int walletWebview=0x7f0a0027;
        public static final int wallet_tab=0x7f0a0013;
        public static final int webView=0x7f0a000c;
        public static final int webview=0x7f0a0015;
        public static final int webviewLayout=0x7f0a0000;
    }
    public static final class layout {
        public static final int account_terms_layout=0x7f030000;
        public static final int dontlike_deal=0x7f030001;
        public static final int external_site=0x7f030002;
        public static final int facebook_login_setup=0x7f030003;
        public static final int main=0x7f030004;
        public static final int purchase_layout=0x7f030005;
        public static final int select_city=0x7f030006;
        public static final int splash=0x7f030007;
        public static final int today_deals=0x7f030008;
        public static final int use_now=0x7f030009;
        public static final int wallet=0x7f03000a;
        public static final int webview_layout=0x7f03000b;
    }
    public static final class menu {
        public static final int deal_details_menu=0x7f090000;
        public static final int today_deals_menu=0x7f090001;
        public static final int wallet_menu=0x7f090002;
    }
    public static final class string {
        public static final int accept=0x7f060039;
        public static final int account_already_exists=0x7f060048;
        public static final int add_to_wallet=0x7f060032;
        public static final int app_name=0x7f06001b;
        public static final int back=0x7f060036;
        public static final int back_to_lotza=0x7f06004d;
        public static final int barcode_error_fmt=0x7f060054;
        public static final int barcode_progress_msg=0x7f060053;
        public static final int barcode_service_url_config_key=0x7f060013;
        public static final int buy_now=0x7f060035;
        public static final int cancel=0x7f060027;
        public static final int categories=0x7f06002c;
        public static final int city_state_postal_fmt=0x7f060029;
        public static final int config_file=0x7f060000;
        public static final int connection_error_text=0x7f06003e;
        public static final int contact_us_url=0x7f06000f;
        public static final int contact_us_url_config_key=0x7f060019;
        public static final int creating_new_account=0x7f06003a;
        public static final int decline=0x7f060038;
        public static final int dislike_deal=0x7f060026;
        public static final int done_button=0x7f060037;
        public static final int encrypt_password=0x7f060003;
        public static final int event_api_password=0x7f060008;
        public static final int event_api_url=0x7f060006;
        public static final int event_api_url_config_key=0x7f060014;
        public static final int event_api_username=0x7f060007;
        public static final int facebook_oauth_url=0x7f06000c;
        public static final int facebook_session_expired=0x7f060058;
        public static final int fill_quest_reminder=0x7f060056;
        public static final int help=0x7f060050;
        public static final int hints_url=0x7f060010;
        public static final int hints_url_config_key=0x7f06001a;
        public static final int image_service_path=0x7f06000e;
        public static final int image_service_path_config_key=0x7f060016;
        public static final int image_service_url=0x7f06000d;
        public static final int image_service_url_config_key=0x7f060015;
        public static final int incorrect_birthday_format_text=0x7f060045;
        public static final int incorrect_birthday_format_title=0x7f060044;
        public static final int initializing_wallet=0x7f06004f;
        public static final int like_deal=0x7f060025;
        public static final int loading=0x7f060047;
        public static final int location=0x7f060028;
        public static final int login_setup_description=0x7f06001d;
        public static final int login_setup_manual_settings_text=0x7f06001e;
        public static final int login_setup_welcome_text=0x7f06001c;
        public static final int map=0x7f06002f;
        public static final int network_service_error_text=0x7f06003f;
        public static final int no_city_selected_text=0x7f060041;
        public static final int no_city_selected_title=0x7f060040;
        public static final int num_offers_fmt=0x7f060031;
        public static final int offer_discount_fmt=0x7f060023;
        public static final int offer_time_remain_fmt=0x7f060024;
        public static final int offers_password=0x7f060005;
        public static final int offers_progress_msg=0x7f060022;
        public static final int offers_service_error_fmt=0x7f060021;
        public static final int offers_service_url=0x7f060001;
        public static final int offers_service_url_config_key=0x7f060012;
        public static final int offers_sync_minutes=0x7f060009;
        public static final int offers_sync_minutes_config_key=0x7f060017;
        public static final int offers_username=0x7f060004;
        public static final int ok=0x7f06004a;
        public static final int one_offer=0x7f060030;
        public static final int oops=0x7f06003d;
        public static final int purchase_sign_up_required=0x7f06004b;
        public static final int refresh=0x7f06002d;
        public static final int remove=0x7f060033;
        public static final int retry_policy=0x7f060002;
        public static final int search=0x7f06002b;
        public static final int sending_purchase_confirm=0x7f06004e;
        public static final int settings=0x7f06002a;
        public static final int show_splash=0x7f06000b;
        public static final int sign_in=0x7f060049;
        public static final int sign_in_toolbar_text=0x7f060055;
        public static final int sign_out=0x7f06002e;
        public static final int sign_up=0x7f06004c;
        public static final int signing_in=0x7f060046;
        public static final int signout_confirm=0x7f060051;
        public static final int sort_by=0x7f060034;
        public static final int splash_delay_ms=0x7f06000a;
        public static final int today_deals_for_fmt=0x7f06003c;
        public static final int todays_deals_tab_text=0x7f06001f;
        public static final int too_many_cities_selected_text=0x7f060043;
        public static final int too_many_cities_selected_title=0x7f060042;
        public static final int try_again=0x7f060052;
        public static final int underage_text=0x7f060057;
        public static final int updating_existing_account=0x7f06003b;
        public static final int wallet_tab_text=0x7f060020;
        public static final int website_url=0x7f060011;
        public static final int website_url_config_key=0x7f060018;
    }
    public static final class style {
        public static final int FrameNoShadow=0x7f080000;
    }
    public static final class xml {
        public static final int regions=0x7f040000;
    }
}
