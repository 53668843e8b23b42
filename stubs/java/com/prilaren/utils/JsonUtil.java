// Stand-in for the maker's JSON helper (com.prilaren.utils): Jackson, through the app's shared mapper.
package com.prilaren.utils;

import com.common.utils.json.JsonUtils;

public class JsonUtil {

    /**
     * Reads a collection of elementClass, e.g. an ArrayList of beans.
     *
     * @return the collection, or null when the text is null or not such JSON
     */
    public static Object readValue(String json, Class<?> collectionClass, Class<?> elementClass) {
        if (json == null) {
            return null;
        }
        try {
            return JsonUtils.mapper.readValue(json, JsonUtils.mapper.getTypeFactory().constructParametricType(collectionClass, elementClass));
        } catch (Exception e) {
            Logger.error("JsonUtil", "readValue: ", e);
            return null;
        }
    }
}
