/*
 * Turns each stored notification into a two-line list row. The first line is the title; the second
 * is the content, then a new line with its time as day-month-year and a 12-hour clock. A
 * notification whose time is missing or not a number is skipped entirely. When no row is built,
 * the no_notifications view shows in place of the list.
 */
package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.sqlite.NotificationsHelper;
import com.torritro.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the push notifications NotificationsHelper stored, newest first.
 */
public class NotificationFragment extends Fragment {

    /**
     * The map keys each row uses and, in the same order, the keys bound to text1 and text2 below.
     */
    private static final String[] FROM = {AppUtils.notificationTitle, AppUtils.notificationContent};

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        JSONArray notifications = NotificationsHelper.getInstance(getContext()).getAllNotifications();
        for (int i = 0; i < notifications.length(); i++) {
            try {
                // The keys are the ones NotificationsHelper writes; the content key is spelled
                // "notiicationContent", so only the constant finds it.
                JSONObject notification = notifications.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                // optString returns an empty string for a missing title or content, so such a
                // notification still gets a row.
                row.put(FROM[0], notification.optString(AppUtils.notificationTitle));
                row.put(FROM[1], notification.optString(AppUtils.notificationContent) + "\n"
                        + Helpers.getInformationFromMilliseconds(Long.parseLong(notification.getString(AppUtils.notificationTime)), "dd-MM-yyyy hh:mm a"));
                rows.add(row);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        ListView list = (ListView) v.findViewById(R.id.notification_list);
        // With zero rows the ListView hides itself and shows this view, because it checks whether
        // its adapter is empty.
        list.setEmptyView(v.findViewById(R.id.no_notifications));
        list.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2, FROM,
                new int[]{android.R.id.text1, android.R.id.text2}));
        return v;
    }
}
