/*
 * The older SDK's stored session, kept in the shared preferences named after the host's package.
 * The token keys are the ones the current API's utils.PreferencesTrueID reads when it migrates an
 * older session; every other key is named after its member. The host's settings (client, scope,
 * device, environment, language...) are the current API's, read from its preference repository,
 * so one set of settings serves both engines.
 */
package com.vellelia.truelifelogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldalia.authentication.data.repository.AuthPreferenceRepository;
import com.weldalia.authentication.di.RepositoryModule;

/**
 * Two stores sit behind one object. Session values (tokens, URLs, expiry, flags) are read from and
 * written to the package-named preferences. Host settings are only read here, from the repository.
 * No setter exists for any setting, so changing one goes through the repository itself.
 */
public class PreferencesTrueID {

	private final SharedPreferences sp;
	private final AuthPreferenceRepository settings;

	public PreferencesTrueID(Context context) {
		// The file is opened per instance in private mode; every instance built for the same
		// package reads and writes the same file.
		this.sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The repository is fetched once, at construction, so this object keeps reading the
		// instance that RepositoryModule returned at that moment.
		this.settings = RepositoryModule.INSTANCE.getAuthPreferenceRepository();
	}

	private String getString(String key) {
		// A missing key returns the empty default instead of null.
		return sp.getString(key, "");
	}

	private void putString(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background. A read
		// right after sees the new value, but the process ending before the write finishes can
		// lose it.
		sp.edit().putString(key, value).apply();
	}

	public String getClient_id() {
		return settings.getClientId();
	}

	public String getAndroid_id() {
		return settings.getDeviceId();
	}

	public String getAndroid_model() {
		return settings.getDeviceModel();
	}

	public String getLocation() {
		return settings.getLocation();
	}

	public String getIp_address() {
		return settings.getIpAddress();
	}

	public String getScope() {
		return settings.getScope();
	}

	public String getReDirectUrl() {
		return settings.getRedirectUri();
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

	/**
	 * This key and the three token keys after it must keep their exact names, since the current
	 * API reads them when it migrates an older session; renaming one breaks that migration.
	 */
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

	/**
	 * This key is separate from refresh_token_root above; this class never copies one into the
	 * other.
	 */
	public String getRoot_refresh_token() {
		return getString("root_refresh_token");
	}

	public void setRoot_refresh_token(String refreshToken) {
		putString("root_refresh_token", refreshToken);
	}

	/**
	 * Returns 0 when nothing is stored, which callers cannot tell apart from a stored 0.
	 */
	public int getToken_expires_second() {
		return sp.getInt("token_expires_second", 0);
	}

	public void setToken_expires_second(int seconds) {
		sp.edit().putInt("token_expires_second", seconds).apply();
	}

	/**
	 * Returns 0 when unset, the same as a stored 0.
	 */
	public long getCache_timestamp() {
		return sp.getLong("cache_timestamp", 0);
	}

	public void setCache_timestamp(long timestamp) {
		sp.edit().putLong("cache_timestamp", timestamp).apply();
	}

	/**
	 * Production when nothing is stored.
	 */
	public String getEnvironment() {
		return settings.getEnvironment();
	}

	public String getLanguage() {
		return settings.getLanguage();
	}

	public String getClient_class() {
		return settings.getClientClass();
	}

	/**
	 * The host's own package, written at start-up.
	 */
	public String getPackage_name() {
		return settings.getPackageName();
	}

	/**
	 * isSelf, isAutoLogin and isRunService have no setters in this class; they read false unless
	 * some other code writes these keys to the same file.
	 */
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

	/**
	 * Unlike the flags above, this one is read with a get prefix; it returns false when unset.
	 */
	public boolean getAlertDateTime() {
		return sp.getBoolean("alertDateTime", false);
	}

	public void setAlertDateTime(boolean alert) {
		sp.edit().putBoolean("alertDateTime", alert).apply();
	}
}
