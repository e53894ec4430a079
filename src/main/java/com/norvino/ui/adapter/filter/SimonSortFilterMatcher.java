/*
 * Keeps or drops tenants by the first letter of their name, and content items by the first letter
 * of their first location's name, into the ranges A to L, M to Z or non-letter. Each subclass only
 * picks the string and hands it to the shared test, which reads the public filter field. A null
 * filter is set to ALL on first use, so testing writes to the field. An empty name passes whatever
 * the filter is.
 */
package com.norvino.ui.adapter.filter;

import com.norvino.network.json.Content;
import com.norvino.network.json.Tenant;
import com.norvino.ui.util.ContentUtil;
import com.norvino.util.ParamUtil;

import java.util.Locale;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

public class SimonSortFilterMatcher {

    public static class SimonTenantSortFilterMatcher extends BaseSimonSortFilterMatcher implements Filter.FilterMatcher<Tenant> {

        @Override
        public boolean filter(Tenant item) {
            return test(ParamUtil.getSafeString(item.getName()));
        }

    }

    public static class SimonContentSortFilterMatcher extends BaseSimonSortFilterMatcher implements Filter.FilterMatcher<Content> {

        @Override
        public boolean filter(Content item) {
            return test(ParamUtil.getSafeString(ContentUtil.getLocationNameFromContent(item)));
        }

    }

    public static class BaseSimonSortFilterMatcher {
        public FilterType filter;

        protected boolean test(String test) {
            if (filter == null) {
                filter = FilterType.ALL;
            }
            if (ParamUtil.checkString(test)) {
                // Only the first character is checked, upper-cased and without accents so
                // lower-case and accented names fall in the same ranges.
                String firstChar = StringUtils.stripAccents(test.substring(0, 1).toUpperCase(Locale.getDefault()));
                switch (filter) {
                    case ATOL:
                        // compareTo on one-character strings compares the characters, so "> -1"
                        // and "< 1" make both ends inclusive: "B" gives 1 against "A" and -10
                        // against "L". An accented "É" is stripped to "E" and falls in this range.
                        if (firstChar.compareTo("A") > -1 && firstChar.compareTo("L") < 1) {
                            return true;
                        }
                        return false;
                    case MTOZ:
                        if (firstChar.compareTo("M") > -1 && firstChar.compareTo("Z") < 1) {
                            return true;
                        }
                        return false;
                    case SPECIAL: {
                        // Anything that is not a letter A to Z, such as digits, symbols or other
                        // scripts, counts as special.
                        return !CharUtils.isAsciiAlpha(firstChar.charAt(0));
                    }
                    // ALL, including a filter that was null, keeps every name.
                    default:
                        return true;
                }
            }
            return true;
        }
    }

    public enum FilterType {
        ALL, ATOL, MTOZ, SPECIAL
    }
}
