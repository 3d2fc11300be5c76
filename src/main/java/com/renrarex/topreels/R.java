package com.renrarex.topreels;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int icon = 2131231346;
		public static int icon_en = 2131231347;
		public static int icon_kr = 2131231348;
		public static int splash = 2131231555;
	}

	public static final class layout {
		private layout() {
		}

		public static int activity_main_topreels = 2131492892;
	}

	public static final class string {
		private string() {
		}

		public static int app_name = 2131755411;
		public static int default_web_client_id = 2131755764;
		public static int facebook_app_id = 2131755783;
		public static int facebook_client_token = 2131755784;
		public static int fb_login_protocol_scheme = 2131755788;
		public static int gcm_defaultSenderId = 2131755790;
		public static int google_api_key = 2131755791;
		public static int google_app_id = 2131755792;
		public static int google_crash_reporting_api_key = 2131755793;
		public static int google_storage_bucket = 2131755794;
		public static int project_id = 2131755867;
	}

	public static final class style {
		private style() {
		}

		public static int main_topreels = 2131820985;
	}
}
