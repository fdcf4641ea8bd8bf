package com.valnonex.travelstorys;

public final class R {

    public static final class bool {
        public static int more_options_artists = 2131034132;
        public static int more_options_customer_support = 2131034133;
        public static int more_options_partners = 2131034134;
        public static int more_options_sponsors = 2131034135;

        private bool() {
        }
    }

    public static final class string {
        public static int admob_app_id = 2131820571;
        public static int admob_tour_map_ad_id = 2131820573;
        public static int api_key = 2131820577;
        public static int api_secret = 2131820578;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820607;
        public static int default_web_client_id = 2131820634;
        public static int facebook_app_id = 2131820652;
        public static int facebook_client_token = 2131820653;
        public static int fb_login_protocol_scheme = 2131820657;
        public static int firebase_database_url = 2131820660;
        public static int gcm_defaultSenderId = 2131820665;
        public static int google_api_key = 2131820668;
        public static int google_app_id = 2131820669;
        public static int google_crash_reporting_api_key = 2131820670;
        public static int google_storage_bucket = 2131820671;
        public static int kontakt_io_api_key = 2131820676;
        public static int project_id = 2131820832;
        public static int segmentAnalyticsKey = 2131820845;
        public static int siwa_auth_url = 2131820851;
        public static int siwa_client_id = 2131820852;
        public static int siwa_redirect_uri = 2131820853;
        public static int siwa_token_url = 2131820854;
        public static int test_ad_banner = 2131820861;

        private string() {
        }
    }

    private R() {
    }
}
