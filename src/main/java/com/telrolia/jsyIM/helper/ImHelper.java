/*
 * Holds the organisation and account logic of the organisation screens behind one shared instance.
 * Cloud lookups and saves run in the background through AVQuery and AVObject, and their results
 * reach callbacks. The organisation configuration and the organisation list are cached through
 * SharePreferenceUtil, under "config_" plus the orgId and under "groupslist". getConfig and
 * getInfo read those caches back and give an empty object or list when nothing readable is stored,
 * so a caller sees a configuration only after loadConfigforLeanCloud has finished for that
 * organisation.
 */
package com.telrolia.jsyIM.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.activity.FragmentTabs;
import com.telrolia.jsyIM.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The organisation and account logic behind the organisation screens.
 */
public class ImHelper {
    private static final String TAG = "ImHelper";
    /**
     * Created when the class loads; the class keeps no state of its own, so the one instance can
     * be shared.
     */
    private static final ImHelper instance = new ImHelper();

    public static ImHelper getInstance() {
        return instance;
    }

    public boolean isNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, as when the device is offline, gives null and so false; a network
        // that exists but is not connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Finds the user's AccountActivation records of the given app. */
    public void selectAccount(String appId, String login, FindCallback callback) {
        // Both conditions must hold, so records of the same login under another appId are not
        // returned.
        AVQuery<AVObject> query = new AVQuery<>("AccountActivation");
        query.whereEqualTo("appId", appId);
        query.whereEqualTo("login", login);
        query.findInBackground(callback);
    }

    /** Saves the given record as the user's account before any organisation is chosen. */
    public void setNullAccount(AVObject account, String appId, String appName, String login, AVUser user) {
        // Empty orgId and orgName mark the record as not yet bound to an organisation; the passed
        // record's fields are overwritten before it is saved.
        putAccount(account, "", "", appId, appName, login, user);
        account.saveInBackground();
    }

    /** Adds an AccountActivation record for the chosen organisation. */
    public void setAccount(String orgId, String orgName, String appId, String appName, String login, AVUser user) {
        // Always a new record, so each call adds one more for the login even when one for this
        // orgId exists.
        AVObject account = new AVObject("AccountActivation");
        putAccount(account, orgId, orgName, appId, appName, login, user);
        account.put("activationTime", new Date());
        account.put("loginLastTime", new Date());
        account.saveInBackground();
    }

    private void putAccount(AVObject account, String orgId, String orgName, String appId, String appName, String login, AVUser user) {
        account.put("orgId", orgId);
        account.put("orgName", orgName);
        account.put("appId", appId);
        account.put("appName", appName);
        account.put("login", login);
        account.put("user", user);
    }

    /**
     * Loads the organisation's configuration from its OrgConfig record and caches it for
     * getConfig; then, when openMain, opens the main screen. A handler gets a message whether the
     * load succeeded or not.
     */
    public void loadConfigforLeanCloud(final Context context, final String orgId, final Handler handler, final boolean openMain, String appId) {
        AVQuery<AVObject> query = new AVQuery<>("OrgConfig");
        query.whereEqualTo("orgId", orgId);
        query.whereEqualTo("appId", appId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The error is checked first, so the list is never read when the query failed; an
                // empty result also gives null, and only the first match counts.
                String config = e == null && !list.isEmpty() ? list.get(0).getString("config") : null;
                try {
                    if (config != null) {
                        // Parsing before storing means text that is not JSON throws here and is
                        // never cached; for example a config of "not json" leaves getConfig
                        // returning an empty object.
                        SharePreferenceUtil.getInstance(context).setValue("config_" + orgId, new JSONObject(config).toString());
                        if (openMain) {
                            Intent intent = new Intent(context, FragmentTabs.class);
                            intent.putExtra("loginSuccess", "loginSuccess");
                            // NEW_TASK lets a context that is not an activity start the screen,
                            // and CLEAR_TASK removes the screens already in that task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        Log.w(TAG, "no configuration for " + orgId, e);
                    }
                } catch (JSONException ex) {
                    Log.w(TAG, "bad configuration for " + orgId, ex);
                }
                // Sent after success and after every failure alike, so a caller waiting to close a
                // waiting dialog is never left waiting; the message carries no result.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /** The cached configuration of the organisation; empty when none is cached. */
    public JSONObject getConfig(Context context, String orgId) {
        try {
            // With nothing cached the default "{}" gives an empty object, never null; a cached
            // value that no longer parses is treated the same way.
            return new JSONObject(SharePreferenceUtil.getInstance(context).getString("config_" + orgId, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Caches the organisation list on the device. */
    public void saveInfo(Context context, List<Map<String, String>> groupslist) {
        // The whole list is written as one JSON array string, replacing any list cached before.
        JSONArray array = new JSONArray();
        for (Map<String, String> group : groupslist) {
            array.put(new JSONObject(group));
        }
        SharePreferenceUtil.getInstance(context).setValue("groupslist", array.toString());
    }

    /** The cached organisation list; empty when none is cached. */
    public List<Map<String, String>> getInfo(Context context) {
        List<Map<String, String>> groupslist = new ArrayList<>();
        try {
            // An empty array by default, so with nothing cached the loop does not run and the
            // result is empty.
            JSONArray array = new JSONArray(SharePreferenceUtil.getInstance(context).getString("groupslist", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> group = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    group.put(key, object.getString(key));
                }
                groupslist.add(group);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop; the groups read before it stay in the returned
            // list.
            Log.w(TAG, "bad cached organisation list", e);
        }
        return groupslist;
    }

    /** Colours the title module with the title colour. */
    public void setTitleMoudle(View head, Context context) {
        head.setBackgroundColor(context.getResources().getColor(R.color.title_color));
    }
}
