/*
 * Test helpers shared by the screen tests: save and find write and read AVObject records, offline
 * and online set the active network that ImHelper.isNetWork checks, and the row and alert helpers
 * read and tap what a screen shows. Each helper that acts ends with idle, so results queued on the
 * main looper are in place before the caller asserts.
 */
package com.telrolia.jsyIM.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Puts records into the cloud storage stand-in and reads back what the screens show. */
final class Records {
    static void save(String className, Object... pairs) {
        AVObject object = new AVObject(className);
        // pairs alternate a String key and its value, so an odd count would read past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        object.saveInBackground();
        // Idling after the save lets the next query find the record.
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, ImHelper.isNetWork returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void online() {
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network, so isNetWork returns true again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * jgname is the name a screen shows for the row and mechainsmid its orgId.
     */
    static HashMap<String, String> group(String jgname, String mechainsmid) {
        HashMap<String, String> group = new HashMap<>();
        group.put("jgname", jgname);
        group.put("mechainsmid", mechainsmid);
        return group;
    }

    /** The title and message of the alert on screen, as the user reads them; null when none shows. */
    static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined with "|"; a latest alert that is no longer showing counts
        // as none.
        return alert != null && alert.isShowing() ? shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage() : null;
    }

    /** Taps a button of the latest alert (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    static void tap(int button) {
        // Only the latest alert is tapped, so a test must tap before another alert opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static List<AVObject> find(String className, String key, Object value) {
        final List<AVObject> found = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo(key, value);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Filled from the callback; the list is returned only after idle, so the caller
                // sees the results.
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    /** The organisation names in the screen's list, top to bottom. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listgroupstructure);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.groupname)).getText().toString());
        }
        return names;
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listgroupstructure);
        // Asks the adapter for a fresh row with no recycled view, so the row reflects the data
        // rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listgroupstructure);
        // No child view is passed, and the position also serves as the id.
        list.performItemClick(null, position, position);
        idle();
    }
}
