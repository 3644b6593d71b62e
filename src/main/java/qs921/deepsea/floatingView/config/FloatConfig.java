package qs921.deepsea.floatingView.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qs921.deepsea.util.Logger;

/**
 * The floating menu's settings from the init answer: whether the menu opens, and its items, each
 * the JSON text of one {"id": n, "url": "..."} entry in display order.
 */
public class FloatConfig {

    private static boolean isOpenFloat = false;
    private static List<String> urlList = new ArrayList<String>();

    public static void setConfig(boolean openFloat, List<String> urls) {
        isOpenFloat = openFloat;
        urlList = new ArrayList<String>(urls);
    }

    public static boolean getIsOpenFloat() {
        return isOpenFloat;
    }

    public static List<String> getURLLIST() {
        return urlList;
    }

    /**
     * The fields of one menu item ("id" and "url"); a key the text lacks is absent from the map.
     */
    public static Map<String, Object> getJsonData(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            Logger.e("FloatConfig json error: " + e.getMessage());
        }
        return map;
    }
}
