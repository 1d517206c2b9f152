package com.rs.browsing.resonatex;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2130771968;
        public static int setup_accent = 2130771969;
        public static int setup_accent_dark = 2130771970;
        public static int setup_background = 2130771971;
        public static int setup_button_bottom = 2130771972;
        public static int setup_button_pressed_bottom = 2130771973;
        public static int setup_button_pressed_top = 2130771974;
        public static int setup_button_top = 2130771975;
        public static int setup_divider = 2130771976;
        public static int setup_header_bottom = 2130771977;
        public static int setup_header_secondary = 2130771978;
        public static int setup_header_text = 2130771979;
        public static int setup_header_top = 2130771980;
        public static int setup_panel_border = 2130771981;
        public static int setup_panel_bottom = 2130771982;
        public static int setup_panel_top = 2130771983;
        public static int setup_secondary_button_bottom = 2130771984;
        public static int setup_secondary_button_pressed_bottom = 2130771985;
        public static int setup_secondary_button_pressed_top = 2130771986;
        public static int setup_secondary_button_top = 2130771987;
        public static int setup_text = 2130771988;
        public static int setup_text_faint = 2130771989;
        public static int setup_text_secondary = 2130771990;
        public static int setup_title = 2130771991;
        public static int white = 2130771992;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int logo = 2130837504;
        public static int setup_background = 2130837505;
        public static int setup_button_primary = 2130837506;
        public static int setup_button_secondary = 2130837507;
        public static int setup_edit_text = 2130837508;
        public static int setup_header = 2130837509;
        public static int setup_panel = 2130837510;
    }

    public static final class id {
        private id() {
        }

        public static int browserProgress = 2130903040;
        public static int browserRoot = 2130903041;
        public static int buttonBack = 2130903042;
        public static int buttonBookmarks = 2130903043;
        public static int buttonBrowserBack = 2130903044;
        public static int buttonBrowserForward = 2130903045;
        public static int buttonBrowserGo = 2130903046;
        public static int buttonBrowserHome = 2130903047;
        public static int buttonBrowserMenu = 2130903048;
        public static int buttonBrowserReload = 2130903049;
        public static int buttonHistory = 2130903050;
        public static int buttonNext = 2130903051;
        public static int buttonSettingsCancel = 2130903052;
        public static int buttonSettingsReset = 2130903053;
        public static int buttonSettingsSave = 2130903054;
        public static int buttonSettingsTestGateway = 2130903055;
        public static int buttonTabs = 2130903056;
        public static int checkCookies = 2130903057;
        public static int checkImages = 2130903058;
        public static int checkJavaScript = 2130903059;
        public static int checkZoomControls = 2130903060;
        public static int editAddress = 2130903061;
        public static int editCustomHomePage = 2130903062;
        public static int groupHomePage = 2130903063;
        public static int groupSearchEngine = 2130903064;
        public static int homeCustom = 2130903065;
        public static int homeGoogle = 2130903066;
        public static int homeResonateX = 2130903067;
        public static int pageBrowsing = 2130903068;
        public static int pageFinish = 2130903069;
        public static int pageStartPage = 2130903070;
        public static int pageWelcome = 2130903071;
        public static int searchBing = 2130903072;
        public static int searchDuckDuckGo = 2130903073;
        public static int searchGoogle = 2130903074;
        public static int settingsBlockPopups = 2130903075;
        public static int settingsCacheDefault = 2130903076;
        public static int settingsCacheNoCache = 2130903077;
        public static int settingsCachePrefer = 2130903078;
        public static int settingsCompatibilityImages = 2130903079;
        public static int settingsCompatibilityMode = 2130903080;
        public static int settingsConfirmExternal = 2130903081;
        public static int settingsCookies = 2130903082;
        public static int settingsCustomHome = 2130903083;
        public static int settingsDesktopMode = 2130903084;
        public static int settingsDomStorage = 2130903085;
        public static int settingsGatewayKey = 2130903086;
        public static int settingsGatewayUrl = 2130903087;
        public static int settingsGroupCache = 2130903088;
        public static int settingsGroupHome = 2130903089;
        public static int settingsGroupSearch = 2130903090;
        public static int settingsGroupTextSize = 2130903091;
        public static int settingsHomeCustom = 2130903092;
        public static int settingsHomeGoogle = 2130903093;
        public static int settingsHomeResonateX = 2130903094;
        public static int settingsImages = 2130903095;
        public static int settingsJavaScript = 2130903096;
        public static int settingsNewWindowsInTabs = 2130903097;
        public static int settingsOverviewMode = 2130903098;
        public static int settingsSaveFormData = 2130903099;
        public static int settingsSearchBing = 2130903100;
        public static int settingsSearchDuckDuckGo = 2130903101;
        public static int settingsSearchGoogle = 2130903102;
        public static int settingsTextLarge = 2130903103;
        public static int settingsTextLargest = 2130903104;
        public static int settingsTextNormal = 2130903105;
        public static int settingsTextSmall = 2130903106;
        public static int settingsWideViewport = 2130903107;
        public static int settingsZoomControls = 2130903108;
        public static int textAppVersion = 2130903109;
        public static int textSetupStep = 2130903110;
        public static int webView = 2130903111;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_browser = 2130968576;
        public static int activity_browser_settings = 2130968577;
        public static int activity_setup = 2130968578;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131034112;
    }

    public static final class raw {
        private raw() {
        }

        public static int globalsign_root_ca = 2131099648;
        public static int gts_root_r1 = 2131099649;
        public static int gts_root_r2 = 2131099650;
        public static int gts_root_r3 = 2131099651;
        public static int gts_root_r4 = 2131099652;
        public static int isrg_root_x1 = 2131099653;
        public static int isrg_root_x2 = 2131099654;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131165184;
        public static int app_version = 2131165185;
        public static int browser_add_bookmark = 2131165186;
        public static int browser_add_current_page = 2131165187;
        public static int browser_address_hint = 2131165188;
        public static int browser_already_bookmarked = 2131165189;
        public static int browser_back = 2131165190;
        public static int browser_bookmark_save_failed = 2131165191;
        public static int browser_bookmark_saved = 2131165192;
        public static int browser_bookmarks = 2131165193;
        public static int browser_bookmarks_empty = 2131165194;
        public static int browser_bookmarks_read_failed = 2131165195;
        public static int browser_cache_cleared = 2131165196;
        public static int browser_cancel = 2131165197;
        public static int browser_clear_cache = 2131165198;
        public static int browser_clear_cookies = 2131165199;
        public static int browser_clear_history = 2131165200;
        public static int browser_close = 2131165201;
        public static int browser_close_current_tab = 2131165202;
        public static int browser_compatibility_disabled = 2131165203;
        public static int browser_compatibility_download_message = 2131165204;
        public static int browser_compatibility_download_title = 2131165205;
        public static int browser_compatibility_enable = 2131165206;
        public static int browser_compatibility_enable_message = 2131165207;
        public static int browser_compatibility_enable_title = 2131165208;
        public static int browser_compatibility_off = 2131165209;
        public static int browser_compatibility_on = 2131165210;
        public static int browser_cookies_cleared = 2131165211;
        public static int browser_download_failed = 2131165212;
        public static int browser_download_manager_unavailable = 2131165213;
        public static int browser_download_permission = 2131165214;
        public static int browser_download_started = 2131165215;
        public static int browser_downloading = 2131165216;
        public static int browser_error_load = 2131165217;
        public static int browser_external_failed = 2131165218;
        public static int browser_external_title = 2131165219;
        public static int browser_find = 2131165220;
        public static int browser_find_hint = 2131165221;
        public static int browser_find_on_page = 2131165222;
        public static int browser_forward = 2131165223;
        public static int browser_gateway_config_missing = 2131165224;
        public static int browser_gateway_failed_message = 2131165225;
        public static int browser_gateway_failed_title = 2131165226;
        public static int browser_gateway_open_direct = 2131165227;
        public static int browser_gateway_ssl_message = 2131165228;
        public static int browser_gateway_ssl_title = 2131165229;
        public static int browser_go = 2131165230;
        public static int browser_history = 2131165231;
        public static int browser_history_cleared = 2131165232;
        public static int browser_history_empty = 2131165233;
        public static int browser_history_read_failed = 2131165234;
        public static int browser_home = 2131165235;
        public static int browser_menu = 2131165236;
        public static int browser_menu_title = 2131165237;
        public static int browser_new_tab = 2131165238;
        public static int browser_no_external_app = 2131165239;
        public static int browser_no_page_bookmark = 2131165240;
        public static int browser_open = 2131165241;
        public static int browser_open_bookmarks = 2131165242;
        public static int browser_placeholder_message = 2131165243;
        public static int browser_placeholder_title = 2131165244;
        public static int browser_popup_blocked = 2131165245;
        public static int browser_reload = 2131165246;
        public static int browser_search_failed = 2131165247;
        public static int browser_settings_subtitle = 2131165248;
        public static int browser_settings_title = 2131165249;
        public static int browser_ssl_message = 2131165250;
        public static int browser_ssl_title = 2131165251;
        public static int browser_stop_loading = 2131165252;
        public static int browser_tabs = 2131165253;
        public static int browser_tabs_count = 2131165254;
        public static int browser_unknown_page = 2131165255;
        public static int browser_untitled_tab = 2131165256;
        public static int search_bing = 2131165257;
        public static int search_duckduckgo = 2131165258;
        public static int search_google = 2131165259;
        public static int settings_behavior_title = 2131165260;
        public static int settings_block_popups = 2131165261;
        public static int settings_cache_default = 2131165262;
        public static int settings_cache_mode = 2131165263;
        public static int settings_cache_no_cache = 2131165264;
        public static int settings_cache_prefer = 2131165265;
        public static int settings_cancel = 2131165266;
        public static int settings_compatibility_description = 2131165267;
        public static int settings_compatibility_limits = 2131165268;
        public static int settings_compatibility_mode = 2131165269;
        public static int settings_compatibility_title = 2131165270;
        public static int settings_confirm_external = 2131165271;
        public static int settings_content_title = 2131165272;
        public static int settings_defaults_restored = 2131165273;
        public static int settings_desktop_mode = 2131165274;
        public static int settings_direct_only_note = 2131165275;
        public static int settings_dom_storage = 2131165276;
        public static int settings_error_home_address = 2131165277;
        public static int settings_gateway_images = 2131165278;
        public static int settings_gateway_images_description = 2131165279;
        public static int settings_gateway_key = 2131165280;
        public static int settings_gateway_key_hint = 2131165281;
        public static int settings_gateway_key_required = 2131165282;
        public static int settings_gateway_required = 2131165283;
        public static int settings_gateway_test_bad_key = 2131165284;
        public static int settings_gateway_test_failed = 2131165285;
        public static int settings_gateway_test_failed_title = 2131165286;
        public static int settings_gateway_test_ok = 2131165287;
        public static int settings_gateway_testing = 2131165288;
        public static int settings_gateway_url = 2131165289;
        public static int settings_gateway_url_hint = 2131165290;
        public static int settings_home_page = 2131165291;
        public static int settings_home_search_title = 2131165292;
        public static int settings_layout_title = 2131165293;
        public static int settings_new_windows_tabs = 2131165294;
        public static int settings_overview_mode = 2131165295;
        public static int settings_reset = 2131165296;
        public static int settings_reset_confirm = 2131165297;
        public static int settings_reset_message = 2131165298;
        public static int settings_reset_title = 2131165299;
        public static int settings_save = 2131165300;
        public static int settings_save_form_data = 2131165301;
        public static int settings_saved = 2131165302;
        public static int settings_test_gateway = 2131165303;
        public static int settings_text_large = 2131165304;
        public static int settings_text_largest = 2131165305;
        public static int settings_text_normal = 2131165306;
        public static int settings_text_size = 2131165307;
        public static int settings_text_small = 2131165308;
        public static int settings_wide_viewport = 2131165309;
        public static int setup_back = 2131165310;
        public static int setup_browsing_description = 2131165311;
        public static int setup_browsing_title = 2131165312;
        public static int setup_cookies = 2131165313;
        public static int setup_cookies_desc = 2131165314;
        public static int setup_custom_url_hint = 2131165315;
        public static int setup_error_web_address = 2131165316;
        public static int setup_finish = 2131165317;
        public static int setup_finish_description = 2131165318;
        public static int setup_finish_note = 2131165319;
        public static int setup_finish_search = 2131165320;
        public static int setup_finish_settings = 2131165321;
        public static int setup_finish_start = 2131165322;
        public static int setup_finish_title = 2131165323;
        public static int setup_home_custom = 2131165324;
        public static int setup_home_custom_desc = 2131165325;
        public static int setup_home_google = 2131165326;
        public static int setup_home_google_desc = 2131165327;
        public static int setup_home_resonatex = 2131165328;
        public static int setup_home_resonatex_desc = 2131165329;
        public static int setup_images = 2131165330;
        public static int setup_images_desc = 2131165331;
        public static int setup_javascript = 2131165332;
        public static int setup_javascript_desc = 2131165333;
        public static int setup_next = 2131165334;
        public static int setup_privacy_text = 2131165335;
        public static int setup_privacy_title = 2131165336;
        public static int setup_product_name = 2131165337;
        public static int setup_product_subtitle = 2131165338;
        public static int setup_search_description = 2131165339;
        public static int setup_search_title = 2131165340;
        public static int setup_start_description = 2131165341;
        public static int setup_start_title = 2131165342;
        public static int setup_step_1 = 2131165343;
        public static int setup_step_2 = 2131165344;
        public static int setup_step_3 = 2131165345;
        public static int setup_step_4 = 2131165346;
        public static int setup_welcome_body = 2131165347;
        public static int setup_welcome_description = 2131165348;
        public static int setup_welcome_note = 2131165349;
        public static int setup_welcome_note_title = 2131165350;
        public static int setup_welcome_title = 2131165351;
        public static int setup_zoom = 2131165352;
        public static int setup_zoom_desc = 2131165353;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_ResonateX = 2131230720;
    }
}
