/*
 * Formats an address for display and converts between density-independent pixels and pixels using
 * the display density.
 */
package com.norvino.ui.util;

import android.content.Context;

import com.norvino.network.json.Address;
import com.norvino.util.ParamUtil;

public class UiUtil {

    private UiUtil() {
    }

    /**
     * Each non-blank part is followed by its separator. For example, street "1 Main St", a blank
     * second street, city "Springfield", state "IL" and zip "62701" give "1 Main St\nSpringfield,
     * IL 62701\n", trailing newline included. A null address, or one whose parts are all blank,
     * gives "".
     */
    public static String getSafeAddressString(Address address) {
        if (!ParamUtil.checkObject(address)) {
            return "";
        }

        StringBuffer addrStringBuf = null;

        addrStringBuf = addressBuilder(addrStringBuf, address.getStreet1(), "\n");
        addrStringBuf = addressBuilder(addrStringBuf, address.getStreet2(), "\n");
        addrStringBuf = addressBuilder(addrStringBuf, address.getCity(), ", ");
        addrStringBuf = addressBuilder(addrStringBuf, address.getState(), " ");
        addrStringBuf = addressBuilder(addrStringBuf, address.getZipCode(), "\n");

        return addrStringBuf.toString();
    }

    /**
     * Creates the buffer on the first call, so the buffer is non-null after the first part even
     * when that part is blank.
     */
    private static StringBuffer addressBuilder(StringBuffer addrStringBuf,
            String addressPart, String separator) {

        if (addrStringBuf == null) {
            addrStringBuf = new StringBuffer();
        }
        if (ParamUtil.checkString(addressPart)) {
            addrStringBuf.append(addressPart);
            addrStringBuf.append(separator);
        }
        return addrStringBuf;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int convertDiptoPix(Context context, int dp) {

        float dpDensity = getDensity(context);
        // Adding 0.5 before truncating rounds to nearest for non-negative values: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp*dpDensity + 0.5f);
    }

    public static int convertPixtoDip(Context context, int px) {

        float dpDensity = getDensity(context);
        // Adding 0.5 after dividing rounds to nearest, the inverse of convertDiptoPix; at density
        // 1.5, 15 px gives 10 dp.
        return (int) (px/dpDensity + 0.5f);
    }
}
