/*
 * Matches tenants whose name contains the filter text anywhere, ignoring case by upper-casing both
 * sides in the default locale.
 */
package com.norvino.ui.adapter.filter;

import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.util.Locale;

public class ContainsFilterMatcher {

    public static class TenantContainsFilterMatcher extends BaseContainsFilterMatcher implements Filter.FilterMatcher<Tenant> {

        @Override
        public boolean filter(Tenant item) {

            return test(ParamUtil.getSafeString(item.getName()));
        }

    }

    public static class BaseContainsFilterMatcher {
        public String filter;

        public boolean test(String test) {
            if (!ParamUtil.checkString(filter)) {
                return true;
            }
            // Once a filter is set, a name that checkString rejects never matches; e.g. filter
            // "um" and name "Summit" become "UM" and "SUMMIT", which match.
            if (ParamUtil.checkString(test)) {
                test = test.toUpperCase(Locale.getDefault());
                return test.contains(filter.toUpperCase(Locale.getDefault()));
            }
            return false;
        }
    }
}
