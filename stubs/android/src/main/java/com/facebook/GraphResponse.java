// Stand-in for the Facebook SDK (com.facebook login/share/graph): GraphResponse, a Graph API answer.
package com.facebook;

import org.json.JSONObject;

/** The answer's JSON object (null on failure). */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
