/*
 * Response handler that writes a JSON object success body and its status code into a second
 * BackendResult, not the one given to the base handler.
 */
package unnamed;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import org.json.JSONObject;

final class BackendAccountDataCallback extends BackendResponseHandler {
	final BackendAccount account;
	final BackendResult result;

	BackendAccountDataCallback(BackendAccount account, String url, BackendResult result, AndroidUser user, BackendResult backup) {
		super(url, result, user);
		this.account = account;
		this.result = backup;
	}

	@Override
	public final void onSuccess(int statusCode, JSONObject response) {
		result.setData(response);
		result.setStatusCode(statusCode);
	}
}
