/*
 * Parses a content item from JSON and reads fields from its locations. Every lookup goes through
 * getLocationFromContent, which returns null for a null item, an empty or missing location list,
 * or an index past the end. Each getter then passes that null on. The forms without an index use
 * the first location.
 */
package com.norvino.ui.util;

import android.util.Log;

import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.ContentLocation;
import com.norvino.util.ParamUtil;

import java.util.List;

public class ContentUtil {
    public static final String TAG = "ContentUtil";

    private ContentUtil() {
    }

    public static Content getContentFromJson(String json) {
        Content ret = null;
        try {
            // Any parse failure is logged at debug level and yields null, so callers must check
            // the result.
            ret = NetUtil.createGson().fromJson(json, Content.class);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
        return ret;
    }
    
    public static String getItemUrlFromContent(Content item) {
        ContentLocation location = getLocationFromContent(item);
        if (ParamUtil.checkObject(location)) {
            return location.getItemUrl();
        }
        return null;
    }

    public static String getLogoUrlFromContent(Content item) {
        return getLogoUrlFromContent(item, 0);
    }

    public static String getLogoUrlFromContent(Content item, int index) {
        ContentLocation location = getLocationFromContent(item, index);
        if (ParamUtil.checkObject(location)) {
            return location.getLogoUrl();
        }
        return null;
    }

    public static String getLocationNameFromContent(Content item) {
        return getLocationNameFromContent(item, 0);
    }

    public static String getLocationNameFromContent(Content item, int index) {
        ContentLocation location = getLocationFromContent(item, index);
        if (ParamUtil.checkObject(location)) {
            return location.getLocationName();
        }
        return null;
    }

    public static ContentLocation getLocationFromContent(Content item) {
        return getLocationFromContent(item, 0);
    }

    public static ContentLocation getLocationFromContent(Content item, int index) {
        if (ParamUtil.checkObject(item)) {
            List<ContentLocation> locations = item.getLocations();
            if (ParamUtil.checkList(locations)) {
                // Only the upper bound is checked, so index must be non-negative; e.g. index 2 on
                // a list of two locations returns null.
                if (index < locations.size()) {
                    return locations.get(index);
                }
            }
        }
        return null;
    }
}
