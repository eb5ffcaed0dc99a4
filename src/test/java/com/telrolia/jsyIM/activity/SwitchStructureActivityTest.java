/*
 * Robolectric tests for SwitchStructureActivity, which is started with only a login and lists
 * organisations from the current user's OrgAppUser records. They check that only this app's
 * organisations show unless usingorganization is set, that the saved mechainsmid gets the check
 * mark, that the list is cached and shown again when the query fails, and what confirming a switch
 * saves and opens, online and offline.
 */
package com.telrolia.jsyIM.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.telrolia.jsyIM.activity.Records.find;
import static com.telrolia.jsyIM.activity.Records.group;
import static com.telrolia.jsyIM.activity.Records.save;
import static com.telrolia.jsyIM.activity.Records.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.telrolia.jsyIM.BuildConfig;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The current user's OrgAppUser records are shared by all tests: each test looks at its own names only. */
@RunWith(RobolectricTestRunner.class)
public class SwitchStructureActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharePreferenceUtil preferences = SharePreferenceUtil.getInstance(app);

    private void member(String orgName, String orgId, String appId) {
        // Links the current user to an organisation under the given appId.
        save("OrgAppUser", "user", AVUser.getCurrentUser(), "orgName", orgName, "orgId", orgId, "appId", appId);
    }

    private SwitchStructureActivity start(String login) {
        Intent intent = new Intent(app, SwitchStructureActivity.class).putExtra("login", login);
        // setup runs the lifecycle up to resume; idle then lets the screen's queries finish.
        SwitchStructureActivity activity = Robolectric.buildActivity(SwitchStructureActivity.class, intent).setup().get();
        Records.idle();
        return activity;
    }

    /** The rows whose names start with prefix, each followed by "✓" when it shows the check mark. */
    private List<String> rows(SwitchStructureActivity activity, String prefix) {
        List<String> rows = new ArrayList<>();
        List<String> names = Records.rows(activity);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(prefix)) {
                // The check mark is the choice_img view; a row counts as checked only when that
                // view is VISIBLE.
                boolean checked = Records.row(activity, i).findViewById(R.id.choice_img).getVisibility() == View.VISIBLE;
                rows.add(names.get(i) + (checked ? "✓" : ""));
            }
        }
        return rows;
    }

    private void confirm(SwitchStructureActivity activity, String name) {
        // The row is found by its shown name, so the position is right whatever rows other tests
        // added.
        Records.tapRow(activity, Records.rows(activity).indexOf(name));
        tap(BUTTON_POSITIVE);
    }

    @Test
    public void listsThisAppsOrganisationsAndChecksTheSavedOne() {
        member("S1 甲", "s1-a", BuildConfig.PRODEUCT_ID);
        // Under another app, so it must not be listed.
        member("S1 他", "s1-x", "cp-other");
        member("S1 乙", "s1-b", BuildConfig.PRODEUCT_ID);
        // The saved organisation, which should be the only checked row.
        preferences.setValue("mechainsmid", "s1-b");
        SwitchStructureActivity activity = start("s1");
        // A waiting dialog was shown for the load and closed once the list arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("S1 甲", "S1 乙✓"), rows(activity, "S1"));
        // getInfo returns the list the screen cached: it must hold this app's orgIds and not the
        // other app's; containsAll is used because rows from other tests are cached too.
        List<String> cached = new ArrayList<>();
        for (Map<String, String> group : ImHelper.getInstance().getInfo(app)) {
            cached.add(group.get("mechainsmid"));
        }
        assertTrue(cached.containsAll(Arrays.asList("s1-a", "s1-b")));
        assertFalse(cached.contains("s1-x"));
    }

    @Test
    public void usingorganizationListsEveryApp() {
        member("S5 甲", "s5-a", BuildConfig.PRODEUCT_ID);
        member("S5 他", "s5-x", "cp-other");
        // With this flag set, the other app's organisation is listed as well.
        preferences.setValue("usingorganization", true);
        assertEquals(Arrays.asList("S5 甲", "S5 他"), rows(start("s5"), "S5"));
    }

    /** The account lookup failed too, so confirming once back online adds no second record. */
    @Test
    public void failedQueryShowsTheCachedList() {
        member("S2 甲", "s2-a", BuildConfig.PRODEUCT_ID);
        save("AccountActivation", "login", "s2", "appId", BuildConfig.PRODEUCT_ID, "orgId", "s2-a", "orgName", "S2 甲");
        // A first, online start caches the list; the second start, offline, must show it from the
        // cache.
        start("s2");
        Records.offline();
        SwitchStructureActivity activity = start("s2");
        assertEquals(Arrays.asList("S2 甲"), rows(activity, "S2"));
        Records.online();
        confirm(activity, "S2 甲");
        assertEquals(1, find("AccountActivation", "login", "s2").size());
    }

    @Test
    public void confirmingAnotherOrganisationSwitchesOnline() {
        member("S3 现", "s3-cur", BuildConfig.PRODEUCT_ID);
        member("S3 新", "s3-new", BuildConfig.PRODEUCT_ID);
        save("AccountActivation", "login", "s3", "appId", BuildConfig.PRODEUCT_ID, "orgId", "s3-cur", "orgName", "S3 现");
        // A record with no orgId at all, which confirming must pass over.
        save("AccountActivation", "login", "s3", "appId", BuildConfig.PRODEUCT_ID, "orgName", "S3 无");
        save("OrgConfig", "orgId", "s3-new", "appId", BuildConfig.PRODEUCT_ID, "config", "{\"title\":\"S3\"}");
        preferences.setValue("mechainsmid", "s3-cur");
        // Set true, so the later assertion shows it is written false.
        preferences.setValue("TXL_OK", true);
        SwitchStructureActivity activity = start("s3");

        Records.tapRow(activity, Records.rows(activity).indexOf("S3 现"));
        // Tapping the organisation already in use asks nothing.
        assertNull(Records.alertText());
        confirm(activity, "S3 新");
        assertEquals("S3 新", preferences.getString("jgname", null));
        assertEquals("s3-new", preferences.getString("mechainsmid", null));
        assertFalse(preferences.getBoolean("startgo", true));
        assertFalse(preferences.getBoolean("TXL_OK", true));
        // Two saved records plus one added for s3-new: the record without an orgId was not
        // claimed.
        assertEquals(3, find("AccountActivation", "login", "s3").size());
        assertEquals("S3", ImHelper.getInstance().getConfig(app, "s3-new").optString("title"));
        assertEquals(FragmentTabs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineConfirmOpensTheMainScreenOnlyWithACachedConfig() {
        save("OrgConfig", "orgId", "s4-cached", "appId", BuildConfig.PRODEUCT_ID, "config", "{\"title\":\"S4\"}");
        // Caches the configuration directly, with no handler and openMain false, so nothing is
        // opened here.
        ImHelper.getInstance().loadConfigforLeanCloud(app, "s4-cached", null, false, BuildConfig.PRODEUCT_ID);
        Records.idle();
        // Caches both rows as the list that the offline screen falls back to.
        ImHelper.getInstance().saveInfo(app, Arrays.<Map<String, String>>asList(group("S4 有", "s4-cached"), group("S4 无", "s4-none")));
        Records.offline();
        SwitchStructureActivity activity = start("s4");

        confirm(activity, "S4 无");
        // With no cached configuration and no network, confirming shows the network error and
        // opens nothing.
        assertEquals("|网络连接错误，请检查网络", Records.alertText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        confirm(activity, "S4 有");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertEquals("loginSuccess", next.getStringExtra("loginSuccess"));
        // The same flags that loadConfigforLeanCloud uses when it opens the main screen online.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("s4-cached", preferences.getString("mechainsmid", null));
        // Switching while offline also finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
