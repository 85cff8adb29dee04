// Stand-in for the host's API: a JSON array parsed from text.
package com.atlassian.json.jsonorg;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class JSONArray {
    private final JsonArray array;

    /** Throws an unchecked exception when json is not a JSON array. */
    public JSONArray(String json) {
        this.array = JsonParser.parseString(json).getAsJsonArray();
    }

    public int length() {
        return array.size();
    }

    public String getString(int index) {
        return array.get(index).getAsString();
    }
}
