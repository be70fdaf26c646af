/*
 * Shared constants and static helpers for the app: deep-link and feature flags, the default font,
 * URL extraction from free text, a bare ad request, and an app-version record kept in preferences.
 * Every method is static and stateless apart from the preference keys used by AppVersion.
 */
package com.dalnolin.linktodo.application;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.google.android.gms.ads.AdRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	public static final boolean SEND_LOG = true;
	public static final boolean CAPTURE = true;
	public static final String EMAIL = "contact@maker.example";
    public static final String DEEP_LINK_URL = "YOUR_DYNAMIC_LINK_ID.app.goo.gl";
    public static final String DEEP_LINK = "http://app.maker.example";
    /**
     * Not final, and computed once from DEEP_LINK at class load, so changing DEEP_LINK means this
     * follows only on recompile.
     */
    public static String DEEP_LINK_DATA_TRANSFER = DEEP_LINK + "/datatransfer";

    public static final String DEEP_LINK_IOS = "http://maker.example:8082/landing_ios";

	public static final String DEFAULT_FONT = "fonts/TmonMonsori.ttf";
	public static final int SIZE_DEFAULT_LIST_LIMIT = 20;
	public static final int TIME_LOADING_START_DELAY = 500;

	public static final String ITEM_ID_AD_REMOVAL = "item_ad_removal";

	public static final int SIZE_FONT_DEFAULT = 12;
    /**
     * Title size is the default plus three, giving 15.
     */
    public static final int SIZE_FONT_TITLE = SIZE_FONT_DEFAULT + 3;

	public static String extractUrl(String str){
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		String url = "";
		Pattern p = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(str);
		if (m.find()) {
			int start = m.start(0);
			int end = m.end(0);
			url = str.substring(start, end);
		}

		return url;
	}

    /**
     * Builds a request with no targeting or test-device options; the context is not used.
     */
    public static AdRequest getAdRequest(Context context) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        return adRequestBuilder.build();
    }

	/**
	 * Loads the typeface from assets on every call, so callers that need it often should keep the
	 * result.
	 */
	public static Typeface getDefaultFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
	}

	public static void setDefaultFont(Context context, View layout) {
		// The layout is cast to ViewGroup, so passing a plain View throws ClassCastException.
		FontUtils.setViewGroupFont((ViewGroup)layout, getDefaultFont(context), 0, View.class);
	}

    public static class AppVersion {
        public static String LOCAL_APP_VER_CODE = "LOCAL_APP_VER_CODE";
        public static String LOCAL_APP_VER_NAME = "LOCAL_APP_VER_NAME";

        public static void set(Context context, int code, String name) {
            PreferenceUtils.write(context, LOCAL_APP_VER_CODE, code);
            PreferenceUtils.write(context, LOCAL_APP_VER_NAME, name);
        }

        public static int get(Context context) {
            return PreferenceUtils.readInteger(context, LOCAL_APP_VER_CODE, 0);
		}

        public static String getName(Context context) {
            return PreferenceUtils.readString(context, LOCAL_APP_VER_NAME);
		}

		/**
		 * True only when the stored version code is above 12; an unset code reads as 0 and gives
		 * false.
		 */
		public static boolean hasUpdate(Context context) {
			return PreferenceUtils.readInteger(context, LOCAL_APP_VER_CODE, 0) > 12;
        }
    }
}
