/*
 * Turns a stored analytics configuration into tracking objects. The constructor can first trigger
 * AAAConfigurations.loadGA, then reads the "analytics" entry through FileSecurity and caches its
 * Screens object, the Events.Account.Action object and the Account category in fields. getScreens
 * and getEvents look keys up only in those cached fields, so they reflect what was stored when the
 * instance was built. TrackingScreensURL separately maps a page URL to a screen key string by
 * substring matching.
 */
package com.vellelia.truelifelogin.utils;

import android.content.Context;

import com.vellelia.truelifelogin.models.Screens;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for Tracking
 */
public class TrackingService {

	public static String TAG = TrackingService.class.getSimpleName();

	private Context context;
	/**
	 * Cached sections of the analytics config; each stays null when the entry is missing or
	 * parsing fails before that field is reached.
	 */
	private JSONObject objEvent;
	private JSONObject objScr;
	private String strCategory;

	public TrackingService(Context context) {
		this(context, null);
	}

	/**
	 * Reads the stored analytics configuration; loads it first when a URL is given.
	 *
	 * @param context
	 * @param mURL
	 */
	public TrackingService(Context context, String mURL) {
		this.context = context;

		// Only whether mURL is null matters; its value is never passed on.
		if(mURL != null) {
			AAAConfigurations.loadGA(context);
		}

		// Without a stored "analytics" entry all three fields stay null, so getScreens returns
		// null and getEvents returns an empty Actions.
		boolean isExists = FileSecurity.INSTANCE.isExists(context, Files.Analytics);
		if(isExists) {
			String strConfig = FileSecurity.INSTANCE.read(context, Files.Analytics);
			// The config is reparsed for each field and the fields are assigned in order; a missing
			// Screens entry leaves only objScr null.
			try {
				objEvent = new JSONObject(strConfig).getJSONObject("Events")
														.getJSONObject("Account")
														.getJSONObject("Action");
				objScr = new JSONObject(strConfig).optJSONObject("Screens");
				strCategory = new JSONObject(strConfig).getJSONObject("Events")
														.getJSONObject("Account")
														.getString("Category");
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

    }

	/**
	 * Returns the screen configured for the key, or null if none.
	 *
	 * @param mKey
	 * @return
	 */
    public Screens getScreens(String mKey) {
        Screens screens = null;

		if(objScr == null) {
			return screens;
		}

		// A missing key throws JSONException, which is caught so the method returns null instead.
		try {
            screens = new Screens(objScr.getString(mKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return screens;
	}

	/**
	 * Builds the account action configured for the key; empty if none.
	 *
	 * @param mKey
	 * @return
	 */
	public Actions getEvents(String mKey) {
		// Never returns null: callers get this fresh Actions, left unpopulated when the key is
		// absent or parsing fails.
		Actions actions = new Actions();

		if(objEvent != null && objEvent.has(mKey)) {
			try {
				JSONObject objEvent_Child = objEvent.getJSONObject(mKey);

				ArrayList<String> arrayList_reason = new ArrayList<>();
				ArrayList<StatusCodes> arrayList_status_code = new ArrayList<>();

				// getString returns any present value as text, so only an empty-string "reason"
				// skips the array read; a missing key throws, and any other non-array value throws
				// in getJSONArray.
				if(objEvent_Child.getString("reason").length() > 0) {
					JSONArray jsonArray_reason = objEvent_Child.getJSONArray("reason");
					for(int i = 0; i < jsonArray_reason.length(); i++) {
						arrayList_reason.add(jsonArray_reason.getString(i));
					}
				}

				if(objEvent_Child.getString("status_code").length() > 0) {
					JSONArray jsonArray_status_code = objEvent_Child.getJSONArray("status_code");
					for(int i = 0; i < jsonArray_status_code.length(); i++) {
						JSONObject jsonObject_status_code = jsonArray_status_code.getJSONObject(i);

						StatusCodes statusCodes = new StatusCodes();
						// Each status_code entry needs both "code" and "msg"; if either is missing
						// the exception abandons the whole event.
						statusCodes.setCode(jsonObject_status_code.getString("code"));
						statusCodes.setMsg(jsonObject_status_code.getString("msg"));

						arrayList_status_code.add(statusCodes);
					}
				}

				// The setters run only after every value parsed, so an earlier JSONException
				// leaves actions with none of its values set, including the category.
				actions.setCategory(strCategory);
				actions.setArrayList_status_code(arrayList_status_code);
				actions.setArrayList_reason(arrayList_reason);
				actions.setName(objEvent_Child.getString("name"));

			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		return actions;
	}

	/**
	 * Maps a page URL to its tracking screen key; empty if unknown.
	 */
	public String TrackingScreensURL(String mStrURL) {
		String tStrURL;
		// A null URL throws NullPointerException here. Lowercasing makes matching
		// case-insensitive, e.g. ".../SignUp?Flow=A" becomes "signup?flow=a" and takes the
		// SIGNUP_FLOW_A branch.
		mStrURL = mStrURL.toLowerCase();
		// Branches are tested top to bottom and the first contained substring wins, so a URL
		// holding both "signin" and "mapping?" yields LOGIN.
		if(mStrURL.contains("signup/otp")) {// HAVE OTP TO FILL
			tStrURL = "SIGNUP_OTP";
		} else if(mStrURL.contains("signin")) {// LOGIN
			tStrURL = "LOGIN";
		} else if(mStrURL.contains("signup/success?")) {// REGISTER SUCCESS
			tStrURL = "SIGNUP_SUCCESS";
		} else if(mStrURL.contains("signup/exist?")) {// REGISTER ALREADY
			tStrURL = "SIGN_UP_ALREADY";
		} else if(mStrURL.contains("signup?") && mStrURL.contains("flow=a")) {// REGISTER FLOW A
			tStrURL = "SIGNUP_FLOW_A";
		} else if(mStrURL.contains("signup?") && mStrURL.contains("flow=d")) {// REGISTER FLOW D
			tStrURL = "SIGNUP_FLOW_D";
		} else if(mStrURL.contains("recovery?")) {// FORGOT FIRST SCREEN
			tStrURL = "FORGOT";
		} else if(mStrURL.contains("recovery/otp?")) {// HAVE OTP TO FILL
			tStrURL = "FORGOT_OTP";
		} else if(mStrURL.contains("recovery/verify_code?")) {// HAVE CODE TO FILL
			tStrURL = "FORGOT_EMAIL_CODE";
		} else if (mStrURL.contains("recovery/email?")) {// HAVE CODE TO FILL
			tStrURL = "FORGOT_EMAIL_CODE";
		} else if(mStrURL.contains("recovery/password?")) {// RECOVERY PASSWORD
			tStrURL = "FORGOT_RESET_PASS";
		} else if(mStrURL.contains("recovery/success?")) {// RECOVERY SUCCESS
			tStrURL = "FORGOT_SUCCESS";
		} else if(mStrURL.contains("mapping?")) {// VERIFY IDENTITY FIRST SCREEN
			tStrURL = "VERIFY";
		} else if(mStrURL.contains("recovery/verify_identity?")) {// RECOVERY VERIFY
			tStrURL = "FORGOT_VERIFY";
		} else if(mStrURL.contains("mapping/mapproduct?")) {// SERVICE
			tStrURL = "VERIFY_SERVICE";
		} else if(mStrURL.contains("mapping/otp?")) {// HAVE OTP TO FILL
			tStrURL = "VERIFY_OTP";
		} else if(mStrURL.contains("mapping/success?")) {// VERIFY SUCCESS
			tStrURL = "VERIFY_SUCCESS";
		} else if(mStrURL.contains("mapping/already?")) {// VERIFY ALREADY
			tStrURL = "VERIFY_ALREADY";
		} else if(mStrURL.contains("recovery/verify?")) {// VERIFY ALREADY
			tStrURL = "VERIFY_ALREADY";
		} else if(mStrURL.contains("profile/newpassword?")) {// CHANGE PASSWORD
			tStrURL = "CHANGE_NEW_PASSWORD";
		} else if(mStrURL.contains("profile/passwordsuccess?")) {// CHANGE PASSWORD SUCCESS
			tStrURL = "CHANGE_NEW_PASSWORD_SUCCESS";
		} else {
			// Unmatched URLs give an empty key rather than null.
			tStrURL = "";
			Logcat.d(TAG, "NO TRACKING SCREEN");
		}
		return tStrURL;
	}
}
