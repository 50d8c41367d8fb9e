/* Stand-in for the maker's framework (com.elvano.android.framework): JSON, handed on to fastjson. */
package com.elvano.android.framework;

import com.alibaba.fastjson.JSON;
import com.elvano.android.framework.json.JSONObject;

public class JsonUtils {

    /** Null for null or empty text. */
    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(text);
        return object == null ? null : new JSONObject(object);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
