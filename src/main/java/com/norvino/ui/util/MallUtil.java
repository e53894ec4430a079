/*
 * Finds a mall's position in a list by id and builds a placeholder mall entry.
 */
package com.norvino.ui.util;

import android.content.Context;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Mall;
import com.norvino.util.ParamUtil;

import java.util.List;

public class MallUtil {

    private MallUtil() {
    }

    /**
     * Returns the index of the first entry with the given id, skipping null entries and null ids;
     * returns null when the list is null or empty or has no match.
     */
    public static Integer getIndexOfMallId(List<Mall> mallList, int mallId) {
        if (!ParamUtil.checkList(mallList)) {
            return null;
        }
        for (int i = 0, len = mallList.size(); i < len; i++) {
            Mall mall = mallList.get(i);
            if (!ParamUtil.checkObject(mall)) {
                continue;
            }
            Integer mallIdLookedUp = mall.getMallId();
            if (ParamUtil.checkObject(mallIdLookedUp) && mallId == mallIdLookedUp) {
                return i;
            }
        }
        return null;
    }

    public static Mall getPickOneMall(Context context) {
        Mall mall = new Mall();
        mall.setMallName(context.getString(R.string.mall_spinner_pick_a_mall));
        // The id -1 marks this entry as the placeholder, so a lookup of -1 finds its position in a
        // list that holds it.
        mall.setMallId(-1);
        return mall;
    }
}
