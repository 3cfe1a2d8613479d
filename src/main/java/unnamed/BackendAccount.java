/*
 * Wraps each backend call made on behalf of the one shared AndroidUser. Every method builds a
 * fresh BackendResult and sends the request through a new ApiClient with an anonymous
 * BackendResponseHandler subclass. Most methods first check the user's state (created, registered
 * or AUTHENTICATED), and authenticated calls get their auth header from AndroidUserHelper.
 * Handlers write status codes, data or messages into that same result, update the shared user and
 * call setSqlUpdateNeeded(true). Guard failures and errors while starting a request go into the
 * result as exceptions, while errors inside handlers are mostly only logged. createUser expects
 * the challenge from fetchRegisterChallenge, and registerClient expects its matching login to have
 * been done first.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.utils.DeviceUtils;
import de.miralor.aqt.AlarmManager_SetupReceiver;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles communications with backend. Singleton.
 */
public final class BackendAccount {

	/**
	 * Built around the same user in the constructor; supplies auth headers, device params and
	 * device JSON, and records the last communication time.
	 */
	private AndroidUserHelper authManager;
	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile BackendAccount instance;
	/**
	 * The one user that every handler reads and updates; package-private, so code in the same
	 * package sees the same object.
	 */
	AndroidUser user;

	/**
	 * Use {@link #getInstance(AndroidUser)}
	 * 
	 * @param user
	 */
	private BackendAccount(AndroidUser user) {
		this.user = user;
		this.authManager = new AndroidUserHelper(user);
	}

	/**
	 * Returns the single shared instance. Only the first call's user is used; once the instance
	 * exists, the argument is ignored. The second null check inside the lock stops two threads
	 * that both saw null from each building an instance.
	 */
	public static BackendAccount getInstance(AndroidUser user) {
		if (instance == null) {
			synchronized (BackendAccount.class) {
				if (instance == null)
					instance = new BackendAccount(user);
			}
		}
		return instance;
	}

	/**
	 * Fetches a register challenge and nonce from backend
	 *
	 * @param context
	 */
	protected final synchronized BackendResult fetchRegisterChallenge(final Context context) {
		// Calls the anonymous register-challenge endpoint without an auth header. On success the
		// result holds challenge and nonce joined by a comma and a space, so challenge "abc" and
		// nonce "xyz" give "abc, xyz", the combined string createUser takes as its challenge
		// argument.
		final BackendResult result = new BackendResult();

		HttpHeaders headers = new HttpHeaders();
		headers.add("Accept", "application/json");

		final ApiClient client = new ApiClient(context);

		// Set response handler
		final String endpoint = "/api/mobile-anon/user/register-challenge";
		BackendResponseHandler responseHandler = new BackendResponseHandler(endpoint, result, user) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				String challenge;
				String nonce;
				try {
					// If either key is missing, a JSONException is thrown and becomes a
					// BackendException in the result, rather than a partial value.
					challenge = response.getString("challenge");
					nonce = response.getString("nonce");
				} catch (JSONException e) {
					AppLog.error("Could not get challenge or nonce from response json", e);
					result.setException(new BackendException("No challenge or nonce", e));
					return;
				}

				result.setResult(challenge + ", " + nonce);
			}
		};

		// Exceptions thrown while starting the request go straight into the result; the handler
		// covers the response side.
		try {
			client.get(context, endpoint, false, responseHandler);
		} catch (Exception e) {
			AppLog.error("An error occurred while getting challenge: ", e, context);
			result.setException(e);
		}

		return result;
	}

	/**
	 * Updates non password related user data on backend (user's profile data).
	 * 
	 * @param com
	 *            the RequestParams that contain user properties to update
	 * @return
	 */
	protected final BackendResult updateUser(Context context, RequestParams com) {
		// Same as updateUserData without a profile picture.
		return updateUserData(context, com, null);
	}

	/**
	 * Updates non password related user data on backend (user's profile data).
	 * 
	 * @param com
	 *            the RequestParams that contain user properties to update
	 * @param image
	 *            if not null, multipart request are used to upload profile picture
	 * @return
	 */
	protected final BackendResult updateUserData(final Context context, @Nullable RequestParams com, @Nullable File image) {

		HttpHeaders headers = new HttpHeaders();

		final BackendResult result = new BackendResult();
		// Guard shared by the authenticated calls: any status other than AUTHENTICATED yields a
		// BackendException whose detail compares the current time with the token expiry, both in
		// milliseconds, and no request is sent.
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {

			// A null com becomes empty params, so the post always has a params object.
			if (com == null)
				com = new RequestParams();

			// With a picture, the multipart params holding the image replace com, and the
			// multipart header goes into the same headers that receive the auth header next.
			if (image != null) {
				MultipartRequestParams params = new MultipartRequestParams();
				params.put("image", image);
				params.addMultipartHeader(headers);
				com = params;
			}

			try {

				// addAuthHeader can throw; the outer catch turns that into a BackendException, and
				// no request is made.
				authManager.addAuthHeader(headers);

				final String endpoint = "/api/mobile/user";

				BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {

						try {
							// Each field is applied only when it is present and non-empty, so a
							// response without gender or birthday leaves the stored values as they
							// are.
							if (response.has("gender") && !response.getString("gender").isEmpty()) {
								user.setGender(AndroidUser.Gender.getByName(response.getString("gender")));
							}
							if (response.has("day_of_birth") && !response.getString("day_of_birth").isEmpty()) {
								// The birthday arrives as yyyy-MM-dd, for example "1990-05-17". It
								// is kept only when the age derived from it passes
								// AgeUtils.isAgeAppropriate; otherwise it is dropped without any
								// error.
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
								Date date = format.parse(response.getString("day_of_birth"));
								if (AgeUtils.isAgeAppropriate(DateUtils.dateToAge(date)))
									user.setDayOfBirth(date);
							}
							// The success message is set before the nickname step, so a database
							// failure there is only logged and the result still reports success. A
							// JSON or date error above leaves the result with neither value nor
							// exception.
							user.setSqlUpdateNeeded(true);
							result.setResult("User is successfully updated");
							AppLog.debug("User is successfully updated");

							if (response.has("nickname") && !response.getString("nickname").isEmpty()) {
								// The nickname is kept on the local AppUser record and written
								// through its DAO, not on the shared user.
								AppUser localUser = AppUser.getLocalUser(context);
								localUser.setNickname(response.getString("nickname"));
								DatabaseHelper.getHelper(context).getAppUserDao().update(localUser);
							}

						} catch (JSONException e) {
							AppLog.error("Error during updateUserDataOnBackend when getting data from response", e, context);
						} catch (ParseException e) {
							AppLog.error("Error during updateUserDataOnBackend when parsing birthday from response", e, context);
                        } catch (SQLException e) {
                            AppLog.error("Error during updateUserDataOnBackend when setting nickname from response", e, context);
                        } catch (Exception e) {
							AppLog.error("Error during updateUserDataOnBackend: " + e.getMessage(), e, context);
						}
					}
				};
				ApiClient client = new ApiClient(context);
				client.post(context, endpoint, com, headers, false, response);

			} catch (Exception e) {
				AppLog.error("Error: Update Account", e, context);
				result.setException(new BackendException("Backend, Network CommunicationError", e));
			}
		}
		return result;
	}

	/**
	 * Logins an anonymous user (device) to the backend and stores the received token.
	 * 
	 * @param context
	 * @param com
	 * @param isAutomatic
	 *            if true, authenticates even if the user login still exists
	 * @return
	 */
	protected final BackendResult loginAnonymously(final Context context, RequestParams com, final boolean isAutomatic) {

		final BackendResult result = new BackendResult();

		// Skips the request while the login is still valid, unless isAutomatic forces a fresh
		// authentication.
		if (user.getAuthenticationStatus() == AndroidUser.AuthenticationStatus.AUTHENTICATED && !isAutomatic) {
			AppLog.verbose("User login still exists");
			result.setResult("User login still exists");
		} else {

			// The log line says whether the login was forced or which status made it necessary.
			AppLog.cinfo("Need to authenticate: " + (isAutomatic ? "forced" : user.getAuthenticationStatus().getMessage()), context);

			// The request uses a new RequestParams, empty or built from com, which
			// fillDeviceParams then completes with device data.
			if (com == null) {
				com = new RequestParams();
			} else {
				com = new RequestParams(com);
			}
			authManager.fillDeviceParams(context, com);

			final HttpHeaders headers = new HttpHeaders();

			// Include app version in auth request to backend
			headers.add("MC-App-Version", "67");

			// response for anon auth
			final RequestParams finalCom = com;
			// finalCom exists because the anonymous handler can only capture an effectively final
			// variable, and com was reassigned above.
			BackendResponseHandler response = new BackendResponseHandler("/api/mobile-anon/auth/device", result, user) {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {

					try {
						AppLog.info("Successfully authenticated user on backend");

						String jwt = response.getString("token");
						// Accepts the token only if it has at least two dots, which gives header,
						// payload and signature parts. In "a.b.c" the first dot is at 1 and the
						// last at 3, so it passes. "a.b" (both at 1) and a token with no dot (both
						// -1) fall to the wrong-format branch.
						if (jwt != null && jwt.indexOf('.') != jwt.lastIndexOf('.')) {
							String[] parts = jwt.split("\\.");
							// The middle part is decoded as URL-safe Base64 and then parsed as
							// JSON to read its claims.
							byte[] decodedToken = Base64.decode(parts[1], Base64.NO_WRAP | Base64.URL_SAFE);
							JSONObject decoded = new JSONObject(new String(decodedToken));
							long expiresBackend = decoded.getLong("exp");
							// The stored password is whatever the sent params held under
							// "password".
							user.setPassword(finalCom.get("password"));
							// The exp claim is in seconds and the stored expiry in milliseconds,
							// so exp 1000 becomes 1000000.
							user.setTokenExpires(expiresBackend * 1000);
							user.setBearerToken(jwt);
							user.setLastAuthenticationDate(new Date());
							user.setLastUpdated(new Date());
							// Allows authentication again after a success, lifting a block set by
							// an earlier 401.
							user.setAuthenticationAllowed(true);
							user.setSqlUpdateNeeded(true);
							result.setResult("User " + user.getUUID() + " did login and got token");
							AppLog.debug("User did login successfully. Token expires in " + (user.getTokenExpires() - System.currentTimeMillis()));
						} else {
							result.setException(new Exception("token has wrong format"));
						}

					} catch (Exception e) {
						AppLog.error("An error occurred while performing the login: ", e);
						result.setException(e);
					}
				}

				// The allowed flag is read before super.onFailure because the base handler clears
				// it on a 401. Read afterwards, it would always be false and the session-lost
				// notification would never show. Only the first 401 while authentication is still
				// allowed raises the notification; later ones find the flag already false.
				@Override
				public void onFailure(int statusCode, HttpHeaders headers, JSONObject response, Throwable error) {
					// Base handling runs first (a 401 there disallows authentication). The rest applies only to 401.
					final boolean authenticationWasAllowed = user.isAuthenticationAllowed();
					super.onFailure(statusCode, headers, response, error);
					if (statusCode == 401) {
						if (authenticationWasAllowed) {
							String title;
							String text;
							PendingIntent myPendingIntent;
							NotificationCompat.Builder notificationBuilder;
							NotificationManager notificationManager;
							Intent myIntent;

							// disable app query service
							AppLog.info("Password is wrong when trying to authenticate");
							// Turns off the service preference and stops the scheduled app query,
							// so background work stops calling the backend after the password was
							// rejected.
							AppPreferences.setServiceAllowed(context, false);
							AlarmManager_SetupReceiver.stopAppQuery(context);

							// setup the notification
							notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
							title = context.getString(R.string.session_lost_notification_title);
							text = context.getString(R.string.session_lost_notification_text);
							NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
							bigStyle.bigText(text);
							notificationBuilder.setStyle(bigStyle);
							// define what activity is launched on click on the notification
							myIntent = new Intent(context.getApplicationContext(), SplashScreenActivity.class);
							// Tapping the notification opens SplashScreenActivity;
							// FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
							// its extras.
							myPendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
									135, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notificationBuilder.setContentIntent(myPendingIntent).setContentText(text).setContentTitle(title).setAutoCancel(false)
									.setSmallIcon(R.drawable.ic_notification_small).setTicker(text);
							// Android reads this pattern as alternating off and on durations in
							// milliseconds: six 200 ms pulses with no pause between them.
							notificationBuilder.setVibrate(new long[] { 0, 200, 0, 200, 0, 200, 0, 200, 0, 200, 0, 200 });
							notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
							// The notification is ongoing and not auto-cancelled, so swiping does
							// not remove it and tapping does not dismiss it.
							notificationBuilder.setOngoing(true);

							// send notification
							notificationManager = (NotificationManager) context.getApplicationContext()
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// The notification id is the hash of its text, so a repeat with the
							// same text replaces the shown notification instead of adding another.
							notificationManager.notify(text.hashCode(), notificationBuilder.build());

							// set that user in app is not allowed anymore to perform backend requests
							user.setAuthenticationAllowed(false);
							// Marks the user, including the cleared permission, for the next
							// database update.
							user.setSqlUpdateNeeded(true);
							user.setLastUpdated(new Date());
						}
					}
				}
			};

			try {
				ApiClient client = new ApiClient(context);
				final String endpoint = "/api/mobile-anon/auth/device";
				client.post(context, endpoint, com, headers, false, response);
			} catch (Exception e) {
				AppLog.error("Error: Login Account", e, context);
				result.setException(e);
			}
		}
		return result;
	}

	/**
	 * Logs in with a third-party token passed in com under "token"; synchronized on the instance.
	 * An authenticated user gets the "still exists" message. A null or EMAIL method, or a missing
	 * token, only writes a warning and returns a result with neither value nor exception.
	 */
	protected final synchronized BackendResult loginWithToken(final Context context, final AndroidUser.LoginMethod method, final RequestParams com) {
		final RequestParams finalCom = new RequestParams(com);
		final BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() == AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			AppLog.debug("User login still exists");
			result.setResult("User login still exists");
		} else {
			AppLog.cinfo("Need to authenticate with token: " + user.getAuthenticationStatus().getMessage(), context);
			if (method == null || method == AndroidUser.LoginMethod.EMAIL) {
				AppLog.warn("Method loginWithToken is only available for login method FACEBOOK or GOOGLE!");
			} else {
				if (!finalCom.has("token")) {
					AppLog.warn("RequestParams for loginWithToken do not have a key \"token\"!");
				} else {
					// The user's own uuid is sent when the caller supplied none.
					if (!finalCom.has("uuid")) {
						finalCom.put("uuid", user.getUUID());
					}
					String authentication = null;
					final HttpHeaders headers = new HttpHeaders();
	
					// Include app version in auth request to backend
					headers.add("MC-App-Version", "67");
					// Maps FACEBOOK, KAKAO, GOOGLE and LINE to their auth endpoints; any other
					// method leaves the endpoint null.
					switch (method) {
						case FACEBOOK:
							authentication = "/api/mobile-anon/auth/facebook";
							break;
						case KAKAO:
							authentication = "/api/mobile-anon/auth/kakao";
							break;
						case GOOGLE:
							authentication = "/api/mobile-anon/auth/google";
							break;
						case LINE:
							authentication = "/api/mobile-anon/auth/line";
							break;
						default:
							break;
					}
	
					final String endpoint = authentication;
					try {
						ApiClient client = new ApiClient(context);
						BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
							@Override
							public void onSuccess(int statusCode, HttpHeaders headers, JSONObject response) {
								try {
									// A response without a password records a BackendException;
									// any other exception in this handler is only logged.
									if (response.has("password")) {
										user.setPassword(response.getString("password"));
									} else {
										AppLog.error("Login response does not contain password: " + response);
										result.setException(new BackendException("Response does not contain password"));
										return;
									}
	
									user.setSqlUpdateNeeded(true);
									result.setResult("User " + user.getUUID() + " did login and got Token: ");
									AppLog.debug("User did login successfully");
								} catch (Exception e) {
									AppLog.error("An error occurred while performing the login: ", e);
								}
							}
						};
	
						client.post(context, endpoint, finalCom, headers, false, response);
					} catch (Exception e) {
						AppLog.error("Error: Login Account", e, context);
						result.setException(e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Creates a user on backend. The register challenge should be always fetched before calling this method
	 * 
	 * @param context
	 * @param gcmChallenge
	 *            String containing the register challenge and nonce retrieved from backend before calling this method
	 * @return
	 */
	protected final synchronized BackendResult createUser(final Context context, String gcmChallenge) {

		final BackendResult result = new BackendResult();
		// A user that already exists is never created again; the result just says so.
		if (this.user.isCreated()) {
			// only create new if it is not already existing
			result.setResult("User already created");
		} else {
			// Sign the register challenge
			String registerToken;
			try {
				// Signs the challenge. A Throwable, not just an Exception, is caught and wrapped,
				// so nothing is sent without a register token.
				registerToken = DeviceUtils.registerToken(context, gcmChallenge);
			} catch (Throwable e) {
				AppLog.error("registerToken could not be generated", e);
				result.setException(new Exception(e));
				return result;
			}

			// if there are multiple accounts on a device, log event for statistical purposes
			int numberAccounts = DeviceUtils.getNumberAccounts();
			// Two or more accounts are logged as an event that includes the count, so 3 accounts
			// log "register_user_has_multiple_accounts_3".
			if (numberAccounts >= 2)
				AppLog.logUserEvent("register_user_has_multiple_accounts_" + numberAccounts, context);
			JSONObject userJson;
			JSONObject campaignParams;
			try {
				// Builds the body {"user": device JSON plus clientId, with the challenge and
				// register token inside its "device" object; "campaign": referrer data from
				// preferences}. A JSONException here returns the result with nothing set and sends
				// nothing.
				userJson = authManager.getDeviceJson(context);
				campaignParams = new JSONObject();
				campaignParams.put("referrer", AppPreferences.getCampaignTrackingContent(context, null));
				campaignParams.put("referrer_click_timestamp", AppPreferences.getReferrerClickTimestamp(context));
				campaignParams.put("referrer_install_begin_timestamp", AppPreferences.getReferrerInstallBeginTimestamp(context));
				userJson.getJSONObject("device").put("registerTokenChallenge", gcmChallenge);
				userJson.getJSONObject("device").put("registerToken", registerToken);
				userJson.put("clientId", "YOUR_CLIENT_ID");
			} catch (JSONException e) {
				AppLog.error("Could not get login params or campaignParams or the combined json object: ", e);
				return result;
			}

			JSONObject combinedParams = new JSONObject();
			try {
				combinedParams.put("user", userJson);
				combinedParams.put("campaign", campaignParams);
			} catch (JSONException e) {
				AppLog.error("Could not get login params or campaignParams or the combined json object: ", e);
				return result;
			}

			// The combined JSON is posted as a raw JSON body, not as form params.
			JsonEntity params = new JsonEntity(combinedParams.toString());

			HttpHeaders headers = new HttpHeaders();
			headers.add("Accept", "application/json");

			final ApiClient client = new ApiClient(context);

			// Set response handler
			final long startTime = System.currentTimeMillis();

			final String endpoint = "/api/mobile-anon/user/create";

            // Kept so the handler can read back the FCM registration id that was sent inside the
            // device object.
            final JSONObject finalUser = userJson;
            BackendResponseHandler responseHandler = new BackendResponseHandler(endpoint, result, user) {

				@Override
				public void onSuccess(int statusCode, HttpHeaders responseHeaders, JSONObject calledObject) {
					try {
						// Time from just before the post to this handler, logged in milliseconds.
						long timeDuration = System.currentTimeMillis() - startTime;
						AppLog.cinfo("Duration of create request is " + timeDuration + "ms", Long.toString(timeDuration), context);

						AppLog.info("Successfully created user on backend");

						JSONObject jsonDeviceObj = calledObject.getJSONObject("device");
						// The creation date comes from the server's Date response header, not the
						// device clock.
						Date resultUTCTimeStamp = DateUtils.formatFromHeaderDate(responseHeaders.get("date"));

						user.setFcmToken(finalUser.getJSONObject("device").getString("fcmRegistrationId"));
						user.setCreateDate(resultUTCTimeStamp);
						// uuid comes from the response's device object and user_id from the top
						// level. A missing key throws; the catch only logs, so the result stays
						// without value or exception.
						user.setUUID(jsonDeviceObj.getString("uuid"));
						user.setUserId(calledObject.getString("user_id"));
						user.setAuthenticationAllowed(true);

						user.setSqlUpdateNeeded(true);
						result.setResult("Create Account done for: " + user.getUUID());

					} catch (Exception e) {
						AppLog.error("An exception occurred while creating a new user: ", e);
					}
				}
			};

			try {
				client.post(context, endpoint, params, headers, false, responseHandler);
			} catch (Exception e) {
				AppLog.error("An error occurred while creating an user: ", e, context);
				result.setException(e);
			}
		}

		return result;
	}

	/**
	 * Queries data from backend and returns it as byte array.
	 * 
	 * @param path
	 * @param com
	 */
	protected final BackendResult getData(final Context context, final String path, final RequestParams com) {

		// Fetches raw bytes from any path for an authenticated user.
		BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				// Sends the current data version from BackendLoader as MC-PA-Version next to the
				// auth header.
				headers.add("MC-PA-Version", BackendLoader.getLoader().getCurrentDataVersion(context));

				// Records the communication time before the request is issued, whatever its
				// outcome.
				authManager.updateLastCommunication();

				BackendResponseHandler response = new BackendResponseHandler(path, result, user) {

					@Override
					public void onSuccess(int statusCode, byte[] response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}
				};
				ApiClient client = new ApiClient(context);
				// The handle returned by client.get is stored in the result next to any data the
				// handler writes.
				result.setRequestHandle(client.get(context, path, com, headers, false, response));

			} catch (Exception e) {
				AppLog.error("error getDataTask", e, context);
				result.setException(e);
			}
		}
		return result;
	}

	protected final BackendResult sendDataJson(final Context context, final String path, JsonEntity params, HttpHeaders headers) {

		BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				// A caller's headers object gets the auth header added to it directly; null gets a
				// new one.
				if (headers == null)
					headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				authManager.updateLastCommunication();

				// Set response handler
				BackendResponseHandler responseHandler = new BackendResponseHandler(path, result, user) {

					@Override
					public void onSuccess(int statusCode, JSONArray response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}
				};

				ApiClient client = new ApiClient(context);
				client.post(context, path, params, headers, false, responseHandler);
			} catch (Exception e) {
				AppLog.error("error sendDataJsonTask", e, context);
				result.setException(new BackendException("Error sendDataTaskJson", e));
			}
		}
		return result;
	}

	/**
	 * Fetches the non-password related data for the User from the backend
	 * 
	 * @return
	 */
	protected final BackendResult fetchUser(final Context context) {
		// Unlike most calls here there is no authentication guard; a failing addAuthHeader or
		// request start is caught below and stored as a BackendException.
		final BackendResult result = new BackendResult();
		try {
			RequestParams com = new RequestParams();

			HttpHeaders headers = new HttpHeaders();
			authManager.addAuthHeader(headers);
			final String endpoint = "/api/mobile/user";
            BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonResponse) {

					try {
						AppLog.debug("User data received: " + jsonResponse.toString());
						// verified counts only if its string form is exactly "true"; any other
						// value stores false.
						if (jsonResponse.has("verified"))
							user.setEmailVerified(jsonResponse.getString("verified").equals("true"));
						if (jsonResponse.has("gender")) {
							String gender = jsonResponse.getString("gender");
							if (!gender.isEmpty()) {
								user.setGender(AndroidUser.Gender.getByName(gender));
							}
						}
						// There is no emptiness check here. An empty or malformed date throws
						// ParseException, which the catch below handles, and every later field in
						// this handler is skipped.
						if (jsonResponse.has("day_of_birth")) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
							Date date = format.parse(jsonResponse.getString("day_of_birth"));
							if (AgeUtils.isAgeAppropriate(DateUtils.dateToAge(date)))
								user.setDayOfBirth(date);
						}

						// An email from the backend is taken only when none is stored locally, so
						// a local email is never overwritten.
						if (jsonResponse.has("email"))
							if (user.getEmail() == null || user.getEmail().isEmpty()) {
								user.setEmail(jsonResponse.getString("email"));
							}
						if (jsonResponse.has("register_type")) {
	                        // Matched case-insensitively, so "Google" sets GOOGLE. "unbound"
	                        // clears the method to null, and any other value leaves it unchanged.
	                        switch (jsonResponse.getString("register_type").toLowerCase()) {
		                        case "email":
			                        user.setLoginMethod(AndroidUser.LoginMethod.EMAIL);
			                        break;
	                            case "line":
	                                user.setLoginMethod(AndroidUser.LoginMethod.LINE);
	                                break;
	                            case "kakao":
	                                user.setLoginMethod(AndroidUser.LoginMethod.KAKAO);
	                                break;
		                        case "facebook":
			                        user.setLoginMethod(AndroidUser.LoginMethod.FACEBOOK);
			                        break;
		                        case "google":
			                        user.setLoginMethod(AndroidUser.LoginMethod.GOOGLE);
			                        break;
		                        case "unbound":
			                        user.setLoginMethod(null);
			                        break;
	                        }
						}
						if (jsonResponse.has("affiliate_hash")) {
							user.setAffiliateHash(jsonResponse.getString("affiliate_hash"));
						}
						if (jsonResponse.has("affiliate_link")) {
							user.setAffiliateLink(jsonResponse.getString("affiliate_link"));
						}
						// campaign is required: getJSONObject throws when it is missing, and the
						// catch then skips everything below. Its type is stored and also handed to
						// AttributionManager as an ad network.
						JSONObject campaign = jsonResponse.getJSONObject("campaign");
						if (campaign.has("type")) {
							user.setCampaignType(campaign.getString("type"));
							new AttributionManager(context).setUaCampaign(AttributionManager.AdNetwork.fromString(campaign.getString("type")));
						}

						if (jsonResponse.has("user_id")) {

							user.setUserId(jsonResponse.getString("user_id"));
						}
						if (jsonResponse.has("country")) {
							JSONObject country = jsonResponse.getJSONObject("country");
							if (country.has("iso")) {
								user.setUserCountry(country.getString("iso"));
							}
						}


						// Add additional user info to the local app user
						AppUser appUser = AppUser.getLocalUser(context);
						// level, units and nickname are required in the same way. The local
						// AppUser is written to the database only after all of them are read.
						appUser.setLevel(jsonResponse.getInt("level"));
						appUser.setUnits(jsonResponse.getInt("units"));
						appUser.setNickname(jsonResponse.getString("nickname"));
						// Delete the old profile picture if a different one is received
						if (jsonResponse.optString("image", null) != null && !jsonResponse.optString("image", null).isEmpty()) {
							String newProfilePic = jsonResponse.optString("image", null).substring(jsonResponse.optString("image", null).lastIndexOf('/') + 1);
							if(appUser.getProfilePicture() != null && !appUser.getProfilePicture().equals(newProfilePic)) {
                                ImageFiles.deleteOnStorage(context, appUser.getProfilePicture(), true);
                            }
							appUser.setProfilePicture(newProfilePic);

						}
						DatabaseHelper.getHelper(context).getAppUserDao().update(appUser);

						// Marks the shared user for saving once all fields have been applied.
						user.setSqlUpdateNeeded(true);

					} catch (Exception e) {
						AppLog.error("An error occurred while getting user data form backend: ", e, context);
					}
				}
			};
			ApiClient client = new ApiClient(context);
			client.get(context, endpoint, com, headers, false, response);
		} catch (Exception e) {
			AppLog.error("Error: Update Account", e, context);
			result.setException(new BackendException("Error: Update Account", e));
		}
		return result;
	}

	/**
	 * Changes password on backend
	 * 
	 * @param params
	 *            Should contain the new password
	 * @return
	 */
	protected final BackendResult changePassword(final Context context, final RequestParams params) {

		final BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {

				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);

				final String endpoint = "/api/mobile/user/password";
                BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {

					@Override
					public void onSuccess(int statusCode, JSONObject responseObject) {
						user.setSqlUpdateNeeded(true);
						// The new password is taken from the sent params under "passwordNew" and
						// stored only after the backend accepts it.
						user.setPassword(params.get("passwordNew"));
						result.setStatusCode(statusCode);
						result.setStatusCode(statusCode);
						result.setData(responseObject);
						AppLog.debug("Password successfully sent");

					}
				};
				ApiClient client = new ApiClient(context);
				client.post(context, endpoint, params, headers, false, response);
			} catch (Exception e) {
				AppLog.error("Error: change password", e, context);
				result.setException(new BackendException("Could not send new password to backend.", e));
			}
		}
		return result;
	}

	/**
	 * Registers user with backend. The corresponding login has to be performed before calling this method
	 * 
	 * @param context
	 * @param lm
	 * @param com
	 *            params to be passed, e.g email if login method is email
	 * @return
	 */
	protected final BackendResult registerClient(final Context context, final AndroidUser.LoginMethod lm, RequestParams com) {

		final RequestParams finalCom = new RequestParams(com);
		AppLog.debug("do register");
		final BackendResult result = new BackendResult();
		// Guards run in order: no created user, already registered, not authenticated. The first
		// two set a message, not an exception.
		if (!this.user.isCreated()) {
			result.setResult("No User created...");
		} else if (this.user.isRegistered()) {
			result.setResult("User already registered");
		} else if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			// androidId is not sent to the register endpoint.
			if (finalCom.has("androidId"))
				finalCom.remove("androidId");
			String endpoint = null;
			try {
				// An explicit method picks its own register endpoint. A null method falls back to
				// email registration, built from the stored user data.
				if (lm != null) {
					switch (lm) {
					case FACEBOOK:
						endpoint = "/api/mobile/user/register/facebook";
						break;
					case KAKAO:
						endpoint = "/api/mobile/user/register/kakao";
						break;
					case GOOGLE:
						endpoint = "/api/mobile/user/register/google";
						break;
					case LINE:
						endpoint = "/api/mobile/user/register/line";
						break;
					case EMAIL:
						endpoint = "/api/mobile/user/register/email";
						break;
					}
				} else {
					endpoint = "/api/mobile/user/register/email";
					String email = user.getEmail();
					// Without a stored email or password, the method returns with nothing set and
					// sends nothing.
					if (email == null || email.isEmpty()) {
						AppLog.warn("registerClient() called without explicit login method and email is empty, so aborting.");
						return result;
					}
					String password = user.getPassword();
					if (password == null || password.isEmpty()) {
						AppLog.warn("user password not set, aborting");
						return result;
					}
					finalCom.put("email", email);
					finalCom.put("password", password);
					if (user.getGender() != null)
						finalCom.put("gender", user.getGender().getName());
					// The birthday is sent in the user's own string form; gender is added only
					// when it is set.
					finalCom.put("dayOfBirth", user.getDayOfBirthToString());
				}
				// JWS = json web signature
				final String token = (AppPreferences.isPlayServicesAvailable(context) ? AppPreferences.getJwsResult(context, "empty result")
						: "play services unavailable");
				// Sends the stored JWS result when Play services are available, with "empty
				// result" passed as the fallback to the preference read. Otherwise a fixed marker
				// string is sent.
				finalCom.put("jwsResult", token);
				final String endpointFinal = endpoint;
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				ApiClient client = new ApiClient(context);
				BackendResponseHandler response = new BackendResponseHandler(endpointFinal, result, user) {
					@Override
					public void onSuccess(int statusCode, HttpHeaders responseHeaders, JSONObject callObject) {
						try {
							AppLog.debug("Register Account ok");
							if (lm != null) {
								switch (lm) {
									case FACEBOOK:
									case KAKAO:
									case GOOGLE:
									case LINE:
										// For social methods the backend returns the password,
										// which is stored only when present and not JSON null. The
										// EMAIL case instead stores the password and email from
										// the sent params.
										if (callObject != null && callObject.has("password") && !callObject.get("password").equals(JSONObject.NULL)) {
											user.setPassword(callObject.getString("password"));
										}else{
											AppLog.error("JSONObject response null or not containing password: " + callObject, context);
										}
										break;
									case EMAIL:
										user.setPassword(finalCom.get("password"));
										user.setEmail(finalCom.get("email"));
										break;
								}
							}
							// The register date comes from the response's Date header.
							Date resultUTCTimeStamp = DateUtils.formatFromHeaderDate(responseHeaders.get("date"));
							user.setRegisterDate(resultUTCTimeStamp);
							user.setSqlUpdateNeeded(true);
							// A null method is recorded as EMAIL, matching the endpoint that was
							// used.
							user.setLoginMethod(lm != null ? lm : AndroidUser.LoginMethod.EMAIL);
							// Clears the last authentication date, the bearer token and its
							// expiry, so the user holds no token afterwards, which the log line
							// calls a logout.
							user.setLastAuthenticationDate(null);
							user.setBearerToken("");
							user.setTokenExpires(0);
							user.setAuthenticationAllowed(true);

							AppLog.debug("did logout");

						} catch (Exception e) {
							AppLog.error("An error occurred while registering the account: ", e, context);
						}
					}

				};

				client.post(context, endpoint, finalCom, headers, false, response);
			} catch (Exception e) {
				AppLog.error("Error while registering client", e, context);
				result.setException(new BackendException("Error: Register client", e));
			}
		}
		return result;
	}

	/**
	 * Queries data from backend
	 * 
	 * @param path
	 *            the backend path to query
	 */
	protected final BackendResult fetchData(final Context context, final String path) {
		// Reads JSON from any path for an authenticated user, sending the data version header like
		// getData.
		BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				headers.add("MC-PA-Version", BackendLoader.getLoader().getCurrentDataVersion(context));
				authManager.updateLastCommunication();

				// Handles status-only, array and object responses; each stores the status, plus
				// the body when there is one.
				BackendResponseHandler response = new BackendResponseHandler(path, result, user) {

					@Override
					public void onSuccess(int statusCode) {
						result.setStatusCode(statusCode);
					}

					@Override
					public void onSuccess(int statusCode, JSONArray response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}
				};
				ApiClient client = new ApiClient(context);
				// No query params are passed for this read.
				client.get(context, path, null, headers, false, response);
			} catch (Exception e) {
				AppLog.error("error getDataTask", e, context);
				result.setException(e);
			}
		}
		return result;
	}

	/**
	 * Sends data to backend
	 * 
	 * @param path
	 *            the backend path to post to
	 * @param requestParams
	 *            containing parameters
	 */
	protected final BackendResult sendData(final Context context, final String path, RequestParams requestParams) {

		final BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				authManager.updateLastCommunication();

				// Set response handler
				BackendResponseHandler responseHandler = new BackendResponseHandler(path, result, user) {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						result.setStatusCode(statusCode);
						if (responseString != null) {
							result.setData(responseString.getBytes());
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONArray response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						result.setStatusCode(statusCode);
						result.setData(response);
					}
				};
				ApiClient client = new ApiClient(context);
				client.post(context, path, requestParams, headers, false, responseHandler);
			} catch (Exception e) {
				AppLog.error("Error sendDataTask", e, context);
				result.setException(new BackendException("Error senddataTask", e));
			}
		}
		return result;
	}

	/**
	 * Queries backend to check if user's email is already verified. If not, Exception is set
	 * 
	 * @return
	 */
	protected final BackendResult verifyEmail(Context context) {
		BackendResult result = new BackendResult();
		// A user already marked verified needs no request.
		if (user.getEmailVerified()) {
			result.setResult("User already verified");
		} else {
			// The flag is read again right after fetchUser returns, so the outcome depends on what
			// its handler has written to the shared user by then. fetchUser's own result is not
			// checked.
			fetchUser(context);
			if (!user.getEmailVerified()) {
				result.setException(new BackendException("User's Email Address not verified"));
			} else {
				result.setResult("User is verified");
			}
		}
		return result;
	}

	/**
	 * Requests a shortened url from backend
	 */
	protected final BackendResult shortenUrl(final Context context, RequestParams param) {
		final BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				authManager.updateLastCommunication();

				final String endpoint = "/api/mobile/url-shortener";
                BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						result.setStatusCode(statusCode);
						// The response object and its status are returned to the caller unchanged.
						result.setData(response);
					}
				};
				ApiClient client = new ApiClient();
				client.post(context, endpoint, param, headers, false, response);
			} catch (Exception e) {
				AppLog.error("Error during network request for shortening an url", e, context);
				result.setException(e);
			}
		}
		return result;
	}

	/**
	 * Register to backend a user's bank account
	 * 
	 */
	protected final BackendResult registerBankAccount(final Context context) {
		final BackendResult result = new BackendResult();
		if (!this.user.isCreated()) {
			result.setResult("No User created...");
		} else if (!this.user.isRegistered()) {
			result.setResult("User already registered");
		} else if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			// Sends the account number, bank code and the user's name as owner, all read from the
			// shared user.
			RequestParams params = new RequestParams();
			params.put("accountNumber", user.getAccountNumber());
			params.put("bankCode", user.getBankCode());
			params.put("owner", user.getName());

			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);

				final String endpoint = "/api/mobile/user/bankaccount";
                BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							AppLog.debug("Safe Bank Account Data ok");
							// Success only marks the user for saving; the result gets no value or
							// status.
							user.setSqlUpdateNeeded(true);

						} catch (Exception e) {
							AppLog.error("An error occurred while registering the account: ", e, context);
						}
					}
				};
				ApiClient client = new ApiClient(context);
				client.post(context, endpoint, params, headers, false, response);
			} catch (Exception e) {
				AppLog.error("Error: Safe Bankaccount", e, context);
				result.setException(new BackendException("Error: Safe BankAccount", e));
			}
		}
		return result;
	}

	/**
	 * Sends the new email to the backend
	 * */
	protected final BackendResult changeEmail(final Context context, final RequestParams params) {
		final BackendResult result = new BackendResult();
		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				authManager.updateLastCommunication();

				final String endpoint = "/api/mobile/user/email";
                BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
					@Override
					public void onSuccess(int statusCode) {
						result.setStatusCode(statusCode);
						// The status-only success stores the new email taken from the sent params
						// under "email".
						String email = params.get("email");
						user.setEmail(email);
						user.setSqlUpdateNeeded(true);
					}
				};
				ApiClient client = new ApiClient();
				client.post(context, endpoint, params, headers, false, response);
			} catch (Exception e) {
				AppLog.error("error sendEmailVerification", e, context);
				result.setException(new BackendException("Error sendEmailVerification", e));
			}
		}
		return result;
	}

	/**
	 * Resends email verification to the backend
	 * */
	protected final BackendResult resendVerification(final Context context) {
		final BackendResult result = new BackendResult();

		if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			try {
				HttpHeaders headers = new HttpHeaders();
				authManager.addAuthHeader(headers);
				authManager.updateLastCommunication();

				final String endpoint = "/api/mobile/user/resend-verification";
                BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
					@Override
					public void onSuccess(int statusCode) {
						result.setStatusCode(statusCode);
					}
				};
				ApiClient client = new ApiClient();
				// The body is empty; the auth header alone identifies the user.
				client.post(context, endpoint, new RequestParams(), headers, false, response);
			} catch (Exception e) {
				AppLog.error("error sendEmailVerification", e, context);
				result.setException(new BackendException("Error sendEmailVerification", e));
			}
		}
		return result;
	}

	/**
	 * Notifies the backend about a click on a network campaign. The endpoint is anonymous, so the
	 * device is identified by its uuid and no login is needed.
	 */
	protected final BackendResult clickNetwork(final Context context) {
		final BackendResult result = new BackendResult();
		try {
			// No auth header and no login check: the uuid in the params identifies the device.
			RequestParams params = new RequestParams();
			params.put("uuid", user.getUUID());

			final String endpoint = AndroidBackend.LINK_MOBILE_USER_CLICK_NETWORK;
			BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					result.setStatusCode(statusCode);
					result.setData(response);
				}
			};
			ApiClient client = new ApiClient(context);
			client.post(context, endpoint, params, new HttpHeaders(), false, response);
		} catch (Exception e) {
			AppLog.error("Error: click network", e, context);
			result.setException(new BackendException("Error: click network", e));
		}
		return result;
	}

	/**
	 * Sends new fcm id to backend
	 */
	public final synchronized BackendResult sendFCMToken(Context context) {
		// Public and synchronized, so concurrent calls cannot interleave their updates to the
		// retry counter and the token.
		final BackendResult result = new BackendResult();
		if (!this.user.isCreated()) {
			result.setResult("No User created...");
		} else if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
			String extras = "user has no valid Login: " + user.getAuthenticationStatus().getMessage();
			String message = "Now: " + System.currentTimeMillis() + " > Expired: " + user.getTokenExpires();
			result.setException(new BackendException("User has no valid Login: " + extras, message));
		} else {
			// check if we have any retries left to perform by checking the last retry date
			String date = "dd-MMM-yyyy";
			// We use this to check if any retries for send fcm are left, maximal for one fcm per date
			SimpleDateFormat sdf = new SimpleDateFormat(date, Locale.GERMANY);
			int count = 0;
			// Retries are counted per calendar day by comparing dates formatted as dd-MMM-yyyy. A
			// stored date from an earlier day, or no date, resets the counter to 0 and the date to
			// now.
			if (user.getFcmDate() != null && sdf.format(user.getFcmDate()).equals(sdf.format(new Date())))
				count = user.getFcmRetry();
			else {
				user.setFcmDate(new Date());
				user.setFcmRetry(0);
				count = user.getFcmRetry();
			}

			// Only try 3 times to get fcm, even if the fcm id could not be found
			String fcmID;
			// If two fetches failed today, the counter is 2. The next call tries again and, on
			// failure, stores 3; later calls that day skip the fetch. A successful fetch sets the
			// counter back to 0, and finally stores the value either way.
			if (count < 3) {
				try {
					fcmID = AndroidUserHelper.fetchFcmToken(context);
					// Reset the counter
					count = 0;
				} catch (Exception e) {
					AppLog.error("error while getting fcm ID:", e, context);
					// A failed or skipped fetch uses the marker "NO_FCM_REGID_FOUND" as the id.
					fcmID = "NO_FCM_REGID_FOUND";
					// increase retry counter
					count++;
				} finally {
					user.setFcmRetry(count);
				}
			} else {
				AppLog.debug("No FCM Retries left");
				fcmID = "NO_FCM_REGID_FOUND";
			}

			// An id equal to the literal "fcmRegistrationId" counts as not yet available, and
			// nothing is sent.
			if (fcmID.equals("fcmRegistrationId")) {
				AppLog.verbose("not yet found fcm ID, so do not try to resend");
				result.setResult("not yet found fcm ID, so do not try to resend");
			} else {
				// Nothing is sent when the id matches the stored token. Otherwise the stored token
				// changes only after the backend accepts the new one.
				if (user.getFcmToken() != null && user.getFcmToken().equals(fcmID))
					result.setResult("No FCM Sending needed...");
				else {
					final RequestParams params = new RequestParams();
					params.put("fcmRegistrationId", fcmID);
					HttpHeaders headers = new HttpHeaders();
					try {
						// A failing auth header is only logged; the post is still made.
						authManager.addAuthHeader(headers);
					} catch (BackendException e) {
						AppLog.error("Could not set auth headers: ", e);
					}
					final String endpoint = "/api/mobile/user/device/fcm";
                    BackendResponseHandler response = new BackendResponseHandler(endpoint, result, user) {

						@Override
						public void onSuccess(int statusCode, JSONObject callObject) {

							// The stored token is the one from the sent params, which is the id
							// obtained above.
							user.setFcmToken(params.get("fcmRegistrationId"));
							user.setSqlUpdateNeeded(true);
							result.setResult("New FCM Id Successfully Sent");
							AppLog.debug("User did send FCM Id successfully");

						}
					};
					ApiClient client = new ApiClient(context);
					client.post(context, endpoint, params, headers, false, response);

				}
			}
		}
		return result;
	}

}
