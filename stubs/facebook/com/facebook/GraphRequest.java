package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the me-request answers, on the main thread, with
 * the requested fields ("fields" parameter, comma separated; "id" always) of {@link FacebookAccount}.
 */
public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        // The token is ignored, unlike the SDK, which sends it to authorize the request.
        return new GraphRequest(callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", FacebookAccount.id);
                    // Fields other than email are dropped, where the Graph API would answer them.
                    for (String field : parameters.getString("fields", "").split(",")) {
                        if (field.trim().equals("email") && !FacebookAccount.email.isEmpty()) {
                            json.put("email", FacebookAccount.email);
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(json, new GraphResponse(json));
            }
        });
    }

    /**
     * Receives the answer of a request for one JSON object.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
