// Stand-in for the Facebook SDK (com.facebook login/share/graph): GraphRequest, the "me" request, answered for the test user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * newMeRequest(token, callback).executeAsync() answers on the main thread with the signed-in test
 * user's profile, limited to the "fields" parameter when one is set: id, name ("Test User" and the
 * id's last four digits), email (test.user.ID@example.com) and picture ({data: {url}} on
 * example.com); "email" only if it was granted. Without a token the callback gets a null object.
 */
public class GraphRequest {

    /** Hears the JSON object of a Graph answer. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Returns nothing here; the SDK returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final JSONObject profile = accessToken != null ? profile() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(profile, new GraphResponse(profile));
                }
            }
        });
    }

    private JSONObject profile() {
        String id = accessToken.getUserId();
        String fields = parameters.getString("fields");
        try {
            JSONObject all = new JSONObject();
            all.put("id", id);
            all.put("name", "Test User " + id.substring(Math.max(0, id.length() - 4)));
            if (accessToken.getPermissions().contains("email")) {
                all.put("email", "test.user." + id + "@example.com");
            }
            all.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", "https://example.com/facebook-test-user/" + id + ".png")
                    .put("width", 50).put("height", 50).put("is_silhouette", true)));
            if (fields == null) {
                JSONObject basic = new JSONObject();
                basic.put("id", all.get("id"));
                basic.put("name", all.get("name"));
                return basic;
            }
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (all.has(name)) {
                    answer.put(name, all.get(name));
                }
            }
            if (!answer.has("id")) {
                answer.put("id", id);
            }
            return answer;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
