/*
 * Turns the title of a tapped navigation drawer row into the screen it opens. Each branch loads
 * one string resource and compares it exactly with the title, and the first match starts its
 * activity. Several titles lead to the same screen, such as the mall and outlet variants of
 * change, about and map.
 */
package com.norvino.ui.util;

import android.app.Activity;

import com.norvino.app.simonmalls.R;
import com.norvino.ui.AboutMallActivity;
import com.norvino.ui.AboutSimonActivity;
import com.norvino.ui.AmenitiesActivity;
import com.norvino.ui.AppDetailsActivity;
import com.norvino.ui.AppFeedbackActivity;
import com.norvino.ui.BusinessesActivity;
import com.norvino.ui.CareersActivity;
import com.norvino.ui.ChangeMallActivity;
import com.norvino.ui.ContactActivity;
import com.norvino.ui.ContentActivity;
import com.norvino.ui.GiftCardActivity;
import com.norvino.ui.InvestorsActivity;
import com.norvino.ui.MallMapActivity;
import com.norvino.ui.SubscribeActivity;
import com.norvino.ui.TenantActivity;
import com.norvino.ui.TermsofUseActivityWithMall;
import com.norvino.ui.VipActivity;
import com.norvino.util.ParamUtil;

public class DrawerUtil {
    /**
     * Passed unchanged to the feedback screen when the app feedback row is chosen.
     */
    public static final String SURVEY_HASH = "X7LTXQW";

    private DrawerUtil() {
    }

    /**
     * Titles are matched against localized strings, so they must be exactly the text of the
     * current locale. An unknown or empty title does nothing, and drawerResourceId is not used.
     */
    public static void launchActivity(Activity activity, String title, Integer drawerResourceId) {
        // Checked before any string resource is loaded.
        if (!ParamUtil.checkString(title)) {
            return;
        }
        // Branches are tested from top to bottom, and each loads its own string, so the last row,
        // app details, costs 25 resource lookups. If two resources ever held the same text, only
        // the earlier branch would run.
        if (testItem(activity, R.string.drawer_change_mall, title)) {
            // Change mall, change outlet and find mall all open ChangeMallActivity.
            ChangeMallActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_change_outlet, title)) {
            ChangeMallActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_find_mall, title)) {
            ChangeMallActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_about_mall, title)) {
            AboutMallActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_about_outlet, title)) {
            AboutMallActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_mall_map, title)) {
            MallMapActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_outlet_map, title)) {
            MallMapActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_amentities, title)) {
            AmenitiesActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_store_directory, title)) {
            // Store directory, dining and entertainment all open TenantActivity, each through its
            // own entry method.
            TenantActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_dining, title)) {
            TenantActivity.showResturants(activity);
        } else if (testItem(activity, R.string.drawer_entertainment, title)) {
            TenantActivity.showEntertainment(activity);
        } else if (testItem(activity, R.string.drawer_deals, title)) {
            // Deals, news and events share ContentActivity and each pass null as the second
            // argument.
            ContentActivity.showDeals(activity, null);
        } else if (testItem(activity, R.string.drawer_news, title)) {
            ContentActivity.showNews(activity, null);
        } else if (testItem(activity, R.string.drawer_events, title)) {
            ContentActivity.showEvents(activity, null);
        } else if (testItem(activity, R.string.drawer_check_gift_card, title)) {
            GiftCardActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_vip_club, title)) {
            VipActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_mall_insider, title)) {
            SubscribeActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_about_simon, title)) {
            AboutSimonActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_disclaimers, title)) {
            TermsofUseActivityWithMall.show(activity);
        } else if (testItem(activity, R.string.drawer_app_feedback, title)) {
            AppFeedbackActivity.startActivity(activity, SURVEY_HASH);
        } else if (testItem(activity, R.string.drawer_businesses, title)) {
            BusinessesActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_investors, title)) {
            InvestorsActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_careers, title)) {
            CareersActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_contact, title)) {
            ContactActivity.show(activity);
        } else if (testItem(activity, R.string.drawer_app_details, title)) {
            AppDetailsActivity.show(activity);
        }
    }

    /**
     * Resolves id through Activity.getString on every call, so the match follows the activity's
     * current locale. An empty resource string never matches, and neither does an empty title.
     */
    private static boolean testItem(Activity activity, int id, String title) {
        String itemName = activity.getString(id);
        if (ParamUtil.checkString(itemName) && ParamUtil.checkString(title)) {
            return itemName.equals(title);
        }
        return false;
    }
}
