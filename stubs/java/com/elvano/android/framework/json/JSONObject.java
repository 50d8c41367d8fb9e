/* Stand-in for the maker's framework (com.elvano.android.framework): a fastjson object whose arrays come back as this package's JSONArray. */
package com.elvano.android.framework.json;

import java.util.Map;

public class JSONObject extends com.alibaba.fastjson.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    @Override
    public JSONArray getJSONArray(String key) {
        com.alibaba.fastjson.JSONArray array = super.getJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }
}
