/*
 * Reads data from a tenant's locations by index, with index 0 as the default, and finds tenants in
 * a list by the id of their first location. The location lookups return null when the tenant, its
 * location list or the requested entry is missing. getAllTenant builds a placeholder tenant that
 * works with these lookups.
 */
package com.norvino.ui.util;

import android.content.Context;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Category;
import com.norvino.network.json.Location;
import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

public class TenantUtil {

    private TenantUtil() {
    }

    /**
     * Returns the top-level categories (parent id 0) of the first location. The tenant must have a
     * location with a non-null category list, because neither is checked before use.
     */
    public static List<Category> getCategoriesFromTenant(Tenant tenant) {
        List<Category> categories =  getLocationFromTenant(tenant, 0).getCategories();
        List<Category> parentCategories = new ArrayList<Category>();

        for (int i=0; i < categories.size(); i++) {
            if (categories.get(i).getPid() == 0) {
                parentCategories.add(categories.get(i));
            }
        }
        return parentCategories;
    }

    public static String getLogoUrlFromTenant(Tenant tenant) {
        return getLogoUrlFromTenant(tenant, 0);
    }

    public static String getLogoUrlFromTenant(Tenant tenant, int locationIndex) {
        Location location = getLocationFromTenant(tenant, locationIndex);
        if (ParamUtil.checkObject(location)) {
            return location.getLogoUrl();
        }
        return null;
    }

    public static Integer getLocationIdFromTenant(Tenant tenant) {
        return getLocationIdFromTenant(tenant, 0);
    }

    public static Integer getLocationIdFromTenant(Tenant tenant, int locationIndex) {
        Location location = getLocationFromTenant(tenant, locationIndex);
        if (ParamUtil.checkObject(location)) {
            return location.getLocationId();
        }
        return null;
    }

    public static Location getLocationFromTenant(Tenant tenant) {
        return getLocationFromTenant(tenant, 0);
    }

    /**
     * Only the upper bound is checked: an index past the end returns null, while a negative index
     * reaches List.get and throws.
     */
    public static Location getLocationFromTenant(Tenant tenant, int locationIndex) {
        if (ParamUtil.checkObject(tenant)) {
            List<Location> locations = tenant.getLocations();
            if (ParamUtil.checkList(locations)) {
                if (locationIndex < locations.size()) {
                    return locations.get(locationIndex);
                }
            }
        }
        return null;
    }

    /**
     * Matches only each tenant's first location. A null or empty list, or no match, returns 0, so
     * a miss is indistinguishable from a match at index 0.
     */
    public static Integer getIndexOfLocationId(ArrayList<Tenant> tenantList, int locationId) {
        int index = 0;

        if (!ParamUtil.checkList(tenantList)) {
            return index;
        }
        for (int i = 0, len = tenantList.size(); i < len; i++) {
            Tenant tenant = tenantList.get(i);
            if (!ParamUtil.checkObject(tenant)) {
                continue;
            }
            Integer locationIdLookedUp = getLocationIdFromTenant(tenant);
            // A tenant without a location yields null, which matches no id.
            if (ParamUtil.checkObject(locationIdLookedUp) && locationId == locationIdLookedUp) {
                return i;
            }
        }
        return index;
    }

    /**
     * Its one location, with id -1, makes index-0 lookups return non-null for this placeholder,
     * and getIndexOfLocationId(list, -1) finds it; brand id -1 marks it as well.
     */
    public static Tenant getAllTenant(Context context) {
        Tenant tenant = new Tenant();
        ArrayList<Location> locations = new ArrayList<Location>();
        String allTenantsString = context.getString(R.string.tenant_spinner_name_all_tenants);

        tenant.setName(allTenantsString);

        tenant.setBrandId(-1);

        Location location = new Location();
        location.setLocationId(-1);
        locations.add(location);

        tenant.setLocations(locations);

        return tenant;
    }
}
