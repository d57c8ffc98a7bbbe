/*
 * The older SDK's stored session and settings, kept in the shared preferences named after the
 * host's package. The token keys are the ones the current API's utils.PreferencesTrueID reads when
 * it migrates an older session; every other key is named after its member.
 */
package com.vellelia.truelifelogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellelia.truelifelogin.constants.SDKEnvironment;

public class PreferencesTrueID {

	private final SharedPreferences sp;
	private final String packageName;

	public PreferencesTrueID(Context context) {
		this.sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.packageName = context.getPackageName();
	}

	private String getString(String key) {
		return sp.getString(key, "");
	}

	private void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public String getClient_id() {
		return getString("client_id");
	}

	public String getAndroid_id() {
		return getString("android_id");
	}

	public String getAndroid_model() {
		return getString("android_model");
	}

	public String getLocation() {
		return getString("location");
	}

	public String getIp_address() {
		return getString("ip_address");
	}

	public String getScope() {
		return getString("scope");
	}

	public String getReDirectUrl() {
		return getString("reDirectUrl");
	}

	public String getApiGetTokenUrl() {
		return getString("apiGetTokenUrl");
	}

	public void setApiGetTokenUrl(String apiGetTokenUrl) {
		putString("apiGetTokenUrl", apiGetTokenUrl);
	}

	public String getJWTUrl() {
		return getString("jwtUrl");
	}

	public void setJWTUrl(String jwtUrl) {
		putString("jwtUrl", jwtUrl);
	}

	public String getKIDAndroid() {
		return getString("kidAndroid");
	}

	public void setKIDAndroid(String kidAndroid) {
		putString("kidAndroid", kidAndroid);
	}

	public String getAccess_token_client() {
		return getString("access_token_client");
	}

	public void setAccess_token_client(String accessToken) {
		putString("access_token_client", accessToken);
	}

	public String getRefresh_token_client() {
		return getString("refresh_token_client");
	}

	public void setRefresh_token_client(String refreshToken) {
		putString("refresh_token_client", refreshToken);
	}

	public String getAccess_token_root() {
		return getString("access_token_root");
	}

	public void setAccess_token_root(String accessToken) {
		putString("access_token_root", accessToken);
	}

	public String getRefresh_token_root() {
		return getString("refresh_token_root");
	}

	public void setRefresh_token_root(String refreshToken) {
		putString("refresh_token_root", refreshToken);
	}

	public String getRoot_refresh_token() {
		return getString("root_refresh_token");
	}

	public void setRoot_refresh_token(String refreshToken) {
		putString("root_refresh_token", refreshToken);
	}

	public int getToken_expires_second() {
		return sp.getInt("token_expires_second", 0);
	}

	public void setToken_expires_second(int seconds) {
		sp.edit().putInt("token_expires_second", seconds).apply();
	}

	public long getCache_timestamp() {
		return sp.getLong("cache_timestamp", 0);
	}

	public void setCache_timestamp(long timestamp) {
		sp.edit().putLong("cache_timestamp", timestamp).apply();
	}

	/**
	 * Production when nothing is stored, as in the current API's preferences.
	 */
	public String getEnvironment() {
		return sp.getString("environment", SDKEnvironment.PRODUCTION.getValue());
	}

	public String getLanguage() {
		return getString("language");
	}

	public String getClient_class() {
		return getString("client_class");
	}

	/**
	 * The host's own package when nothing is stored.
	 */
	public String getPackage_name() {
		return sp.getString("package_name", packageName);
	}

	public boolean isSelf() {
		return sp.getBoolean("isSelf", false);
	}

	public boolean isAutoLogin() {
		return sp.getBoolean("isAutoLogin", false);
	}

	public boolean isRunService() {
		return sp.getBoolean("isRunService", false);
	}

	public boolean isCameraIgnore() {
		return sp.getBoolean("isCameraIgnore", false);
	}

	public void setCameraIgnore(boolean ignore) {
		sp.edit().putBoolean("isCameraIgnore", ignore).apply();
	}

	public boolean getAlertDateTime() {
		return sp.getBoolean("alertDateTime", false);
	}

	public void setAlertDateTime(boolean alert) {
		sp.edit().putBoolean("alertDateTime", alert).apply();
	}
}
