/*
 * Declares the callbacks a login client receives for each outcome: login, logout, token refresh,
 * cancellation, TrueID app detection, account mapping, registration, password recovery, profile
 * info retrieval, and screen and event tracking. Implementers must supply every method, since none
 * has a default body.
 */
package com.vellelia.truelifelogin.interfaces;

import com.vellelia.truelifelogin.models.Events;
import com.vellelia.truelifelogin.models.Screens;

public interface LoginServiceListener {
	public void onLoginSuccess(String access_token, int status_code);
	public void onLoginError(String msg);
	public void onLogoutRespond(boolean status, String msg);
	public void onRefreshAccessToken(boolean status);

	public void onCanceled();
	public void onFindTrueIDApp(boolean isTrueIDInstall);

	public void onMappingAlready(String msg);
	public void onMappingSuccess(String msg);
	public void onMappingFailed(String msg);

	public void onRegisterSuccess(String msg, String param);
	public void onRegisterError(String msg);

	public void onForgotSuccess(String masked_number, String msg);
	public void onForgotError(String msg);

	public void onGetInfoSuccess(String json, int status);
	public void onGetInfoFailed(String msg);

	public void onReceivedScreen(Screens screens);
	public void onReceivedEvent(Events events);

	/**
	 * Separate from onRefreshAccessToken(boolean), this variant carries a failure message.
	 */
	public void onRefreshAccessTokenFailed(String msg);
	public void onRevokeAlready();
}
