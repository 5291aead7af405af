package com.lge.lgcloud.sdk.api;

import android.content.Context;

import com.lge.lgcloud.sdk.Exception.ServerCheckException;
import com.lge.lgcloud.sdk.config.LGCConfig;
import com.lge.lgcloud.sdk.encrypt.SHA512Encrypt;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.response.common.LGCSSPTermResponse;
import com.lge.lgcloud.sdk.response.common.LGCTermResponse;
import com.lge.lgcloud.sdk.response.member.LGCChangeToEmailIdResponse;
import com.lge.lgcloud.sdk.response.member.LGCListUserServicesResponse;
import com.lge.lgcloud.sdk.response.member.LGCLoginResponse;
import com.lge.lgcloud.sdk.response.member.LGCProfileResponse;
import com.lge.lgcloud.sdk.response.member.LGCUserEncodingResponse;
import com.lge.lgcloud.sdk.response.member.LGCUserLimitsResponse;
import com.lge.lgcloud.sdk.session.LGCSession;

import java.util.HashMap;

/**
 * This class is related to Account API.<br>
 * Do not use this class directly.<br>
 * Use LGCCloudManager.
 *
 */
public class LGCMemberApi extends LGCBaseApi {

	/**
	 * The context is kept here because every request reads LGCConfig or LGCSession through it.
	 */
	private Context mContext;

	/**
	 * The constructor of the class.<br>
	 * Do not use this class directly. Use LGCCloudManager.
	 * @param context application's context.
	 */
	public LGCMemberApi(Context context) {
		super(context);
		// The same context goes to the base class and to this field, so config and session lookups
		// use the one the caller supplied.
		mContext = context;
	}

	/**
	 * This method synchronously adds user's information.
	 *
	 * @param login the login id to be added.
	 * @param password the password to be added.
	 * @param countryCode the country code to be added.
	 * @param email the email to be added.
	 * @param phoneNumber the phone number to be added.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse addUserSync(String login, String password,
			String countryCode, String email, String phoneNumber, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse)
					throws InterruptedException, ServerCheckException, Exception {
		// The capacity only sizes the table. 9 rounds up to a 16-slot table with a resize
		// threshold of 12, so the eight entries put below fit without rehashing. Adding or
		// removing keys later still works; it only changes when the table grows.
		HashMap<String, String> params = new HashMap<String, String>(9);
		params.put("login", login);
		params.put("password", password);
		params.put("country_code", countryCode);
		params.put("email", email);
		params.put("phone_number", phoneNumber);
		// toAgreeJSONString is called without a null check. A null sspTermsResponse throws
		// NullPointerException here, before the session country is changed and before any request
		// starts.
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		// The int is sent as decimal text; for example, 1 becomes "1". No range is checked here,
		// so zero or negative values pass through as they are.
		params.put("lgCloudTermsAgreed", String.valueOf(lgCloudTermsAgreed));
		// The confirm site is looked up with the countryCode argument, not with the session's
		// stored value. This line does not depend on the setCountryCode call further down, and
		// moving that call above it would not change the URL.
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, countryCode));

		HashMap<String, String> headerParams = new HashMap<String, String>(1);
		// This is the only call in the class that sends a header map; every other call passes null
		// for headers. The header and the country_code body field carry the same argument, so they
		// cannot disagree.
		headerParams.put("lgcloud-country", countryCode);

		// The country code is written to the session before add_user is sent, and it stays written
		// whatever the outcome, so a failed or cancelled registration still changes the stored
		// country. Other calls read that stored value: changeToEmailId and sendAuthMail use it to
		// pick the confirm site, and serviceJoin and serviceJoinTv send it as country_code.
		LGCSession.getInstance().setCountryCode(mContext, countryCode);

		return startRequestSync("add_user/", params, headerParams, LGCResponse.class);
	}

	/**
	 * This method asynchronously adds user's information.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to be added.
	 * @param password the password to be added.
	 * @param countryCode the country code to be added.
	 * @param email the email to be added.
	 * @param phoneNumber the phone number to be added.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void addUserAsync(int requestCode, String login, String password,
			String countryCode, String email, String phoneNumber, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse,
			LGCApiDelegate<LGCResponse> callback) {
		// The parameters are assembled on the calling thread, and the method returns once
		// startRequestAsync has the request. The result arrives later through callback, tagged
		// with requestCode so one delegate can tell several requests apart.
		HashMap<String, String> params = new HashMap<String, String>(9);
		params.put("login", login);
		params.put("password", password);
		params.put("country_code", countryCode);
		params.put("email", email);
		params.put("phone_number", phoneNumber);
		// In the async variant that NullPointerException reaches the caller directly instead of
		// the callback, because it is thrown before startRequestAsync is reached. The session
		// country is left unchanged in that case.
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		params.put("lgCloudTermsAgreed", String.valueOf(lgCloudTermsAgreed));
		// The web_url comes from the countryCode argument, so it matches the header and the
		// country_code field even if the session still holds an older country.
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, countryCode));

		HashMap<String, String> headerParams = new HashMap<String, String>(1);
		headerParams.put("lgcloud-country", countryCode);

		// As in the sync variant, the session country is stored on the calling thread before the
		// request is handed off. It is therefore already in place when other calls run, even
		// before this callback fires, and it stays in place if the request later fails.
		LGCSession.getInstance().setCountryCode(mContext, countryCode);

		startRequestAsync(requestCode, "add_user/", params, headerParams, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously changes an email and an EmailID.
	 *
	 * @param login Login ID to change the email and the EmailID.
	 * @param emailID EmailID to be changed.
	 * @param password the password to be changed.
	 * @param email the email to be changed.
	 * @param phoneNumber The phone number to be changed.
	 * @return This method returns an {@link LGCChangeToEmailIdResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCChangeToEmailIdResponse changeToEmailIdSync(String login,
			String emailID, String password, String email, String phoneNumber)
					throws InterruptedException, ServerCheckException, Exception {
		// Capacity 5 becomes an 8-slot table with a threshold of 6. That holds exactly the six
		// entries below (login, emailID, password, email, phone_number, web_url) without resizing.
		HashMap<String, String> params = new HashMap<String, String>(5);
		params.put("login", login);
		params.put("emailID", emailID);
		// The password is passed through SHA512Encrypt, the same call loginSync uses. The value
		// sent here and the one sent at login therefore come from one transform.
		params.put("password", SHA512Encrypt.encryption(password));
		params.put("email", email);
		params.put("phone_number", phoneNumber);
		// The web_url here uses the country already stored in the session, not a parameter of this
		// method. It follows the most recent setCountryCode, for example the one made by
		// addUserSync.
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, LGCSession.getInstance().getCountryCode(mContext)));
		// The cast relies on startRequestSync returning an instance of the class passed as its
		// last argument. If that argument changes without the cast changing to match, the result
		// is a ClassCastException at run time, not a compile error.
		return (LGCChangeToEmailIdResponse) startRequestSync("changeToEmailID/", params, null, LGCChangeToEmailIdResponse.class);
	}

	/**
	 * This method asynchronously changes an email and an EmailID.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login Login ID to change the email and the EmailID.
	 * @param emailId EmailID to be changed.
	 * @param password the password to be changed.
	 * @param email the email to be changed.
	 * @param phoneNumber The phone number to be changed.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void changeToEmailIdAsync(int requestCode, String login,
			String emailId, String password, String email, String phoneNumber,
			LGCApiDelegate<LGCChangeToEmailIdResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(5);
		params.put("login", login);
		params.put("emailID", emailId);
		// The hashing is the same as in the sync variant, and it runs on the calling thread before
		// the request is queued.
		params.put("password", SHA512Encrypt.encryption(password));
		params.put("email", email);
		params.put("phone_number", phoneNumber);
		// As in the sync variant, the confirm site follows the session's stored country at the
		// moment this method is called, not when the queued request runs.
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, LGCSession.getInstance().getCountryCode(mContext)));
		startRequestAsync(requestCode, "changeToEmailID/", params, null, LGCChangeToEmailIdResponse.class, callback);
	}

	/**
	 * This method synchronously changes user's password.
	 *
	 * @param oldPassword the old password to be changed.
	 * @param newPassword the new password to be changed.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse changePasswordSync(String oldPassword, String newPassword)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(3);
		// The session key is read from LGCSession each time a call is made, and this object keeps
		// no copy. A login or logout between two calls changes what the second call sends.
		params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
		// The old password goes through the same SHA512Encrypt call that loginSync applies to the
		// login password.
		params.put("old_password", SHA512Encrypt.encryption(oldPassword));
		params.put("new_password", newPassword);
		return startRequestSync("change_password/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously changes user's password.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param oldPassword the old password to be changed.
	 * @param newPassword the new password to be changed.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void changePasswordAsync(int requestCode, String oldPassword,
			String newPassword, LGCApiDelegate<LGCResponse> callback) {

		HashMap<String, String> params = new HashMap<String, String>(3);
		// The key is captured on the calling thread when this method is called, not when the
		// queued request runs. A session change after this call does not reach the request.
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		params.put("old_password", SHA512Encrypt.encryption(oldPassword));
		params.put("new_password", newPassword);
		startRequestAsync(requestCode, "change_password/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously checks a sended email is duplicated.
	 *
	 * @param email the email to be checked.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse checkDuplicateEmailSync(String email)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(1);
		// The email is sent exactly as passed, with no trimming or case change. The duplicate
		// check sees the caller's text unchanged.
		params.put("email", email);
		return startRequestSync("check_duplicate_email/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously checks a sended email is duplicated.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param email the email to be checked.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void checkDuplicateEmailAsync(int requestCode, String email,
			LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("email", email);
		startRequestAsync(requestCode, "check_duplicate_email/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously checks a sended id is duplicated.
	 * 
	 * @param login the login id to be checked.
	 * @param emailID the emailID to be checked.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse checkDuplicateLoginSync(String login, String emailID)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		// Both login and emailID go to the same endpoint. A caller checking only one still has the
		// other entry put, with whatever value was passed.
		params.put("emailID", emailID);

		return startRequestSync("check_duplicate_login/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously checks a sended id is duplicated.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to be checked.
	 * @param emailId the emailID to be checked.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void checkDuplicateLoginAsync(int requestCode,
			String login, String emailId, LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		params.put("emailID", emailId);
		startRequestAsync(requestCode, "check_duplicate_login/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously checks a sended id is confirmed email.
	 *
	 * @param login the login id to be checked.
	 * @param activeCode the active code.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse checkConfirmEmailSync(String login, String activeCode)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		// The active code is forwarded unchanged. This method does no format or length check on
		// it.
		params.put("active_code", activeCode);

		return startRequestSync("confirm_email/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously checks a sended id is confirmed email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to be checked.
	 * @param activeCode the active code.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void checkConfirmEmailAsync(int requestCode, String login,
			String activeCode, LGCApiDelegate<LGCResponse> callback) {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		params.put("active_code", activeCode);
		startRequestAsync(requestCode, "confirm_email/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously deletes user's information.
	 *
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse deleteUserSync() throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(1);
		// delete_user sends only the session key. This method leaves the key stored in LGCSession
		// as it was, whatever the response.
		params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));

		return startRequestSync("delete_user/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously deletes user's information.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void deleteUserAsync(int requestCode,
			LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "delete_user/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously extends the period of time for paying users.
	 *
	 * @param serialNumber the serial number to be extended the period of time.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse extendPremiumSync(String serialNumber)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
		// The serial number goes with the current session key. A stale key here means the
		// extension is asked for under whatever session LGCSession holds.
		params.put("serial_number", serialNumber);
		return startRequestSync("extend_premium/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously extends the period of time for paying users.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param serialNumber the serial number to be extended the period of time.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void extendPremiumAsync(int requestCode,
			String serialNumber, LGCApiDelegate<LGCResponse> callback) {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		params.put("serial_number", serialNumber);
		startRequestAsync(requestCode, "extend_premium/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously get user's profile information.
	 *
	 * @return This method returns an {@link LGCProfileResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCProfileResponse getProfileSync() throws InterruptedException,
			ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));

		// The cast matches LGCProfileResponse.class in the same call. The two must change
		// together.
		return (LGCProfileResponse) startRequestSync("get_profile/", params, null, LGCProfileResponse.class);
	}

	/**
	 * This method asynchronously get user's profile information.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void getProfileAsync(int requestCode,
			LGCApiDelegate<LGCProfileResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "get_profile/", params, null, LGCProfileResponse.class, callback);
	}

	/**
	 * This method synchronously encodes user information.
	 *
	 * @return This method returns an {@link LGCUserEncodingResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCUserEncodingResponse getUserEncodingSync()
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));

		// The cast matches LGCUserEncodingResponse.class in the same call. The same pairing holds
		// in setUserEncodingSync.
		return (LGCUserEncodingResponse) startRequestSync("get_user_encoding/", params, null, LGCUserEncodingResponse.class);
	}

	/**
	 * This method asynchronously encodes user information.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void getUserEncodingAsync(int requestCode,
			final LGCApiDelegate<LGCUserEncodingResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "get_user_encoding/", params, null, LGCUserEncodingResponse.class, callback);
	}

	/**
	 * This method synchrously gets user service's limits.
	 *
	 * @return This method returns an {@link LGCUserLimitsResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCUserLimitsResponse getUserLimitsSync()
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));

		// The cast matches the class passed to startRequestSync. The two must change together.
		return (LGCUserLimitsResponse) startRequestSync("get_user_limits/", params, null, LGCUserLimitsResponse.class);
	}

	/**
	 * This method asynchronously gets user service's limits.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void getUserLimitsAsync(int requestCode,
			LGCApiDelegate<LGCUserLimitsResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "get_user_limits/", params, null, LGCUserLimitsResponse.class, callback);
	}

	/**
	 * This method synchronously gets user's available services' names.
	 *
	 * @return This method returns an {@link LGCListUserServicesResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCListUserServicesResponse listUserServicesSync()
			throws InterruptedException, ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));

		// The cast matches LGCListUserServicesResponse.class in the same call.
		return (LGCListUserServicesResponse) startRequestSync("list_user_services/", params, null, LGCListUserServicesResponse.class);
	}

	/**
	 * This method asynchronously gets user's available services' names.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void listUserServicesAsync(int requestCode, LGCApiDelegate<LGCListUserServicesResponse> callback) {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "list_user_services/", params, null, LGCListUserServicesResponse.class, callback);
	}

	/**
	 * This method synchronously executes the log-in.
	 *
	 * @param login the login id to be executed the log-in.
	 * @param password the password to be executed the log-in.
	 * @return This method returns an {@link LGCLoginResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCLoginResponse loginSync(String login, String password)
			throws InterruptedException, ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		// The login id is sent as given, while the password goes out only as SHA512Encrypt output.
		// This method does not store a session key or country itself.
		params.put("password", SHA512Encrypt.encryption(password));

		return (LGCLoginResponse) startRequestSync("login/", params, null, LGCLoginResponse.class);
	}

	/**
	 * This method asynchronously executes the log-in.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to be executed the log-in.
	 * @param password the password to be executed the log-in.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void loginAsync(int requestCode, String login, String password,
			LGCApiDelegate<LGCLoginResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		// The password is hashed on the calling thread before the request is queued, the same way
		// as in loginSync.
		params.put("password", SHA512Encrypt.encryption(password));
		startRequestAsync(requestCode, "login/", params, null, LGCLoginResponse.class, callback);
	}

	/**
	 * This method synchronously executes the log-out.
	 *
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse logoutSync() throws InterruptedException, ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// Logging out does not clear the stored session key in this method. The key read here
		// stays in LGCSession after the call returns.
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));

		return startRequestSync("logout/",params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously executes the log-out.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void logoutAsync(int requestCode,final LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// As in logoutSync, the stored key is only read here, and the callback receives the
		// response with the session left as it was.
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		startRequestAsync(requestCode, "logout/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously sends user's EmailID to the sendable email.
	 *
	 * @param email the email to be sent.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse remindEmailIdSync(String email) throws InterruptedException,
			ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("email", email);
		// No session key is sent, so this works without a login. The email is sent unchanged.
		return startRequestSync("remind_emailID/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously sends user's EmailID to the sendable email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param email the sendable email.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void remindEmailIdAsync(int requestCode, String email,
			LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("email", email);
		startRequestAsync(requestCode, "remind_emailID/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously sends user's ID to the sendable Email.
	 *
	 * @param email the email to be sent.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse remindIdSync(String email) throws InterruptedException,
			ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// Like remindEmailId, this sends only the email and needs no session.
		params.put("email", email);

		return startRequestSync("remind_id/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously sends user's ID to the sendable Email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param email the sendable email.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void remindIdAsync(int requestCode, String email,
			LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("email", email);

		startRequestAsync(requestCode, "remind_id/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously sends user's password to the sendable Email.
	 *
	 * @param login the sendable login id.
	 * @param email the sendable email.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse remindPasswordSync(String login, String email)
			throws InterruptedException, ServerCheckException, Exception {

		HashMap<String, String> params = new HashMap<String, String>(2);
		// Login and email are both sent unchanged, with no session key.
		params.put("login", login);
		params.put("email", email);
		return startRequestSync("remind_password/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously sends user's password to the sendable Email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the sendable login id.
	 * @param email the sendable email.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void remindPasswordAsync(int requestCode, String login,
			String email, LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("login", login);
		params.put("email", email);
		startRequestAsync(requestCode, "remind_password/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously stretches the time out of the current session.
	 *
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse renewSync() throws InterruptedException,
			ServerCheckException, Exception {

		// renew sends only the current key. Nothing in this method stores a new key or expiry from
		// the response, so LGCSession holds the same key afterwards.
		LGCSession session = LGCSession.getInstance();
		final String sessionKey = session.getSessionKey(mContext);
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key", sessionKey);

		return startRequestSync("renew/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously stretches the time out of the current session.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void renewAsync(int requestCode,
			LGCApiDelegate<LGCResponse> callback) {
		// The key is read once on the calling thread and copied into the request parameters, so it
		// is the key current at call time.
		LGCSession session = LGCSession.getInstance();
		final String sessionKey = session.getSessionKey(mContext);
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("session_key", sessionKey);
		startRequestAsync(requestCode, "renew/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously sends authenticated mail to the sendable email.
	 *
	 * @param emailID the sendable email.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse sendAuthMailSync(String emailID) throws InterruptedException, ServerCheckException,
			Exception {

		HashMap<String, String> params = new HashMap<String, String>(2);
		// The auth mail pairs the given emailID with the confirm site of the session's stored
		// country, not a country passed by the caller.
		params.put("emailID", emailID);
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, LGCSession.getInstance().getCountryCode(mContext)));
		return startRequestSync("send_auth_mail/", params, null, LGCResponse.class);
	}

	/**
	 * This method sends authenticated mail to the sendable email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param emailID the sendable email.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void sendAuthMailAsync(int requestCode, String emailID,
			LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("emailID", emailID);
		// As in the sync variant, the confirm site is resolved on the calling thread from the
		// stored country.
		params.put("web_url", LGCConfig.getInstance(mContext).getConfirmWebsite(mContext, LGCSession.getInstance().getCountryCode(mContext)));
		startRequestAsync(requestCode, "send_auth_mail/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously joins user for service.
	 *
	 * @param login the login id to join.
	 * @param password the password to join.
	 * @param phoneNumber the phone number to join.
	 * @param email the email to join.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse serviceJoinSync(String login, String password,
			String phoneNumber, String email, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse)
					throws InterruptedException, ServerCheckException, Exception {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(7);
		params.put("login", login);
		params.put("password", password);
		// A null sspTermsResponse throws NullPointerException here, before the session is read for
		// the country code and before any request starts.
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		params.put("lgCloudTermsAgreed", String.valueOf(lgCloudTermsAgreed));
		// country_code is not a parameter here. It is whatever LGCSession holds when the call is
		// made, so the most recent setCountryCode decides which country the join is sent for.
		params.put("country_code", session.getCountryCode(mContext));
		params.put("phone_number", phoneNumber);
		params.put("email", email);

		return startRequestSync("service_join/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously joins user for service.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to join.
	 * @param password the password to join.
	 * @param phoneNumber the phone number to join.
	 * @param email the email to join.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void serviceJoinAsync(int requestCode, String login,
			String password, String phoneNumber, String email, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse,
			LGCApiDelegate<LGCResponse> callback) {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(7);
		params.put("login", login);
		params.put("password", password);
		// As in the sync variant, a null terms object throws here on the calling thread, so the
		// callback is never called.
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		params.put("lgCloudTermsAgreed",  String.valueOf(lgCloudTermsAgreed));		
		// As in the sync variant, country_code is read from the session on the calling thread, so
		// a later country change does not affect a request already queued.
		params.put("country_code", session.getCountryCode(mContext));
		params.put("phone_number", phoneNumber);
		params.put("email", email);
		startRequestAsync(requestCode, "service_join/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously joins TV for service.
	 *
	 * @param login the login id to join.
	 * @param password the password to join.
	 * @param phoneNumber the phone number to join.
	 * @param email the email to join.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse serviceJoinTvSync(String login, String password,
			String phoneNumber, String email, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse)
					throws InterruptedException, ServerCheckException, Exception {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(7);
		params.put("login", login);
		// service_join_tv hashes the password with SHA512Encrypt before sending it, the same
		// transform loginSync uses.
		params.put("password", SHA512Encrypt.encryption(password));
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		params.put("lgCloudTermsAgreed", String.valueOf(lgCloudTermsAgreed));
		// The TV join takes country_code from the session in the same way as serviceJoin, so both
		// follow the last stored country.
		params.put("country_code", session.getCountryCode(mContext));
		params.put("phone_number", phoneNumber);
		params.put("email", email);
		return startRequestSync("service_join_tv/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously joins TV for service.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the login id to join.
	 * @param password the password to join.
	 * @param phoneNumber the phone number to join.
	 * @param email the email to join.
	 * @param lgCloudTermsAgreed LGCloud agreed terms.
	 * @param sspTermsResponse SSP agreed terms.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void serviceJoinTvAsync(int requestCode,
			String login, String password, String phoneNumber, String email, int lgCloudTermsAgreed, LGCSSPTermResponse sspTermsResponse,
			LGCApiDelegate<LGCResponse> callback) {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(7);
		params.put("login", login);
		params.put("password", SHA512Encrypt.encryption(password));
		params.put("clsBaseForJoin", sspTermsResponse.toAgreeJSONString());
		params.put("lgCloudTermsAgreed", String.valueOf(lgCloudTermsAgreed));
		params.put("country_code", session.getCountryCode(mContext));
		params.put("phone_number", phoneNumber);
		params.put("email", email);
		startRequestAsync(requestCode, "service_join_tv/", params, null,LGCResponse.class, callback);
	}

	/**
	 * This method synchronously Set user's encode.
	 *
	 * @param enc Encode key to be set.
	 * @return This method returns an {@link LGCUserEncodingResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCUserEncodingResponse setUserEncodingSync(String enc)
			throws InterruptedException, ServerCheckException, Exception {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key", session.getSessionKey(mContext));
		// The value is forwarded unchanged, alongside the current session key read at call time.
		params.put("enc", enc);

		return (LGCUserEncodingResponse) startRequestSync("set_user_encoding/", params, null, LGCUserEncodingResponse.class);
	}

	/**
	 * This method asynchronously to set user encode.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param enc Encode key to be set.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void setUserEncodingAsync(int requestCode, String enc,
			final LGCApiDelegate<LGCUserEncodingResponse> callback) {
		LGCSession session = LGCSession.getInstance();
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key", session.getSessionKey(mContext));
		params.put("enc", enc);
		startRequestAsync(requestCode, "set_user_encoding/", params, null, LGCUserEncodingResponse.class, callback);
	}

	/**
	 * This method synchronously updates email and EmailID information.
	 *
	 * @param emailID EmailID to be set.
	 * @param toEmailID EmailID to change.
	 * @param password the password to be updated.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse updateEmailIdSync(String emailID, String toEmailID,
			String password) throws InterruptedException,
			ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(3);
		// Both the current and the target EmailID are sent as given. Nothing here compares them,
		// so equal values still reach the server.
		params.put("emailID", emailID);
		params.put("toEmailID", toEmailID);
		// The password is sent as SHA512Encrypt output, in the same form as loginSync.
		params.put("password", SHA512Encrypt.encryption(password));
		return startRequestSync("update_EmailID/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously updates email and EmailID information.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param emailID EmailID to be set.
	 * @param toEmailID EmailID to change.
	 * @param password the password to be updated.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void updateEmailIdAsync(int requestCode, String emailID,
			String toEmailID, String password, LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("emailID", emailID);
		params.put("toEmailID", toEmailID);
		params.put("password", SHA512Encrypt.encryption(password));
		startRequestAsync(requestCode, "update_EmailID/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously sends authentiated mail for changing password to the sendable email.
	 *
	 * @param login the login id to be sent.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse changePasswordMailSync(String login)
			throws InterruptedException, ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// Only the login id is sent. No session key is needed, so this can run before any login.
		params.put("login", login);
		return startRequestSync("change_password_mail/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously sends authentiated mail for changing password to the sendable email.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param login the sendable login id.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void changePasswordMailAsync(int requestCode, String login,
			final LGCApiDelegate<LGCResponse> callback) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("login", login);
		startRequestAsync(requestCode, "change_password_mail/", params, null, LGCResponse.class, callback);
	}
	
	/**
	 * This method synchronously to agree LG Cloud terms
	 * 
	 * @param lgCloudTermResponse LG Cloud agreed terms.
	 * @return This method returns an {@link LGCResponse} object.
	 * @throws InterruptedException thrown when the calling thread is interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503). 
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse serviceAgreeLGCloudTermsSync(LGCTermResponse lgCloudTermResponse) throws InterruptedException, ServerCheckException, Exception {
	    HashMap<String, String> params = new HashMap<String, String>(4);
	    params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
	    // String.valueOf turns a null version into the text "null", so the parameter is still
	    // sent.
	    params.put("version", String.valueOf(lgCloudTermResponse.getVersion()));
	    // country_code and language come from the term object, not the session. This call can
	    // therefore record terms for a country other than the one stored by setCountryCode.
	    params.put("country_code", lgCloudTermResponse.getCountryCode());
        params.put("language", lgCloudTermResponse.getLanguage());

        return startRequestSync("service_agree_lg_cloud_terms/", params, null, LGCResponse.class);
	}

	/**
	 * This method asynchronously to agree LG Cloud terms.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param lgCloudTermResponse LG Cloud agreed terms.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void serviceAgreeLGCloudTermsAsync(int requestCode, LGCTermResponse lgCloudTermResponse,
			LGCApiDelegate<LGCResponse> callback) {
			
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
        params.put("version", String.valueOf(lgCloudTermResponse.getVersion()));
        // As in the sync variant, the country comes from the term object. A null
        // lgCloudTermResponse throws NullPointerException on the calling thread before the request
        // is queued.
        params.put("country_code", lgCloudTermResponse.getCountryCode());
        params.put("language", lgCloudTermResponse.getLanguage());
        
		startRequestAsync(requestCode, "service_agree_lg_cloud_terms/", params, null, LGCResponse.class, callback);
	}

	/**
	 * This method synchronously to agree fine-grained terms.
	 *
	 * @param sspTermResponse Fine-grained agreed terms.
	 * @return This method returns an {@link LGCResponse}
	 *         object.
	 * @throws InterruptedException thrown when the calling thread is
	 *             interrupted.
	 * @throws ServerCheckException thrown when the server is under maintenance (HTTP 503).
	 * @exception Exception thrown when an unknown error occurs.
	 */
	public LGCResponse serviceAgreeSSPTermsSync(LGCSSPTermResponse sspTermResponse)
			throws InterruptedException, ServerCheckException, Exception {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
		// termAgrList is built by the same toAgreeJSONString that fills clsBaseForJoin in the join
		// calls. A null sspTermResponse throws NullPointerException before the request is sent.
		params.put("termAgrList", sspTermResponse.toAgreeJSONString());
		return startRequestSync("service_agree_ssp_terms/", params,null, LGCResponse.class);

	}

	/**
	 * This method asynchronously to agree fine-grained terms.<br>
	 * When the operation is finished, the callback is called.
	 *
	 * @param requestCode the request code to be checked when executing a user's callback function.
	 * @param sspTermResponse Fine-grained agreed terms.
	 * @param callback the user's callback function to be called after completing the operation.
	 */
	public void serviceAgreeSSPTermsAsync(int requestCode, LGCSSPTermResponse sspTermResponse,
			LGCApiDelegate<LGCResponse> callback) {

		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("session_key",LGCSession.getInstance().getSessionKey(mContext));
		// In the async variant a null terms object throws on the calling thread, so the callback
		// is never called.
		params.put("termAgrList", sspTermResponse.toAgreeJSONString());
		startRequestAsync(requestCode, "service_agree_ssp_terms/", params, null, LGCResponse.class, callback);
	}
}
