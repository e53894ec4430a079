package com.norvino.ui.adapter.filter;

import com.norvino.network.json.Category;
import com.norvino.network.json.Content;
import com.norvino.network.json.Location;
import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.util.List;

/**
 * Holds matchers that pass an item when any of its categories equals the selected category id.
 */
public class CategoryFilterMatcher {

    public static class TenantCategoryFilterMatcher extends BaseSimonCategoryFilterMatcher implements Filter.FilterMatcher<Tenant> {

        @Override
        public boolean filter(Tenant item) {
            // With no category selected every tenant passes; otherwise a tenant passes if any
            // category of any of its locations matches.
            if (!ParamUtil.checkObject(filter) || filter == -1) {
                return true;
            }
            List<Location> locations = item.getLocations();
            if (!ParamUtil.checkObject(locations)) {
                return false;
            }
            for (Location location : locations) {
                List<Category> categories = location.getCategories();
                for (Category category : categories) {
                    if (test(category.getCategoryId())) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    public static class ContentCategoryFilterMatcher extends BaseSimonCategoryFilterMatcher implements Filter.FilterMatcher<Content> {

        @Override
        public boolean filter(Content item) {
            // Content with no categories (null or empty) always passes, so uncategorised items
            // stay visible under any category filter.
            List<Category> categories = item.getCategories();
            if (ParamUtil.checkList(categories)) {
                for (Category category : categories) {
                    if (test(category.getCategoryId())) {
                        return true;
                    }
                }
            } else {
                return true;
            }
            return false;
        }
    }

    /**
     * Shared state: the selected category id, where null or -1 means no category restriction.
     */
    public static class BaseSimonCategoryFilterMatcher {
        public Integer filter;

        /**
         * Returns true if the current filter == either UNSET (null),
         * SHOW_ALL, or the categoryId
         *
         * @param categoryId - the id to compare to
         * @return true if it's passed in, false otherwise
         */
        protected boolean test(int categoryId) {
            // -1 matches the id given to the "all categories" entry built by
            // CategoryUtil.getAllCategory.
            if (!ParamUtil.checkObject(filter) || filter == -1) {
                return true;
            }
            return (categoryId == filter.intValue());
        }
    }
}
