/*
 * Robolectric tests that drive GroupStructureActivity as a user would, through the Records
 * helpers. start passes a login and organisation rows in the intent, runs the lifecycle and lets
 * queued work finish; each test then taps rows and alert buttons and checks the saved preferences,
 * the AccountActivation records and the next started screen. Every test uses its own login and
 * orgIds, so records saved by one test never match another test's queries.
 */
package com.telrolia.jsyIM.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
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

import com.avos.avoscloud.AVObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupStructureActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharePreferenceUtil preferences = SharePreferenceUtil.getInstance(app);

    /**
     * The rows go in as an ArrayList so the intent extra is serializable; setup runs create, start
     * and resume, and idle lets the screen's first queries finish before the test looks at it.
     */
    private ActivityController<GroupStructureActivity> start(String login, HashMap<String, String>... groups) {
        Intent intent = new Intent(app, GroupStructureActivity.class).putExtra("login", login)
                .putExtra("groupslist", new ArrayList<>(Arrays.asList(groups)));
        ActivityController<GroupStructureActivity> controller = Robolectric.buildActivity(GroupStructureActivity.class, intent).setup();
        Records.idle();
        return controller;
    }

    /**
     * Tapping a row asks the question; the positive button answers yes.
     */
    private void confirm(GroupStructureActivity activity, int position) {
        Records.tapRow(activity, position);
        tap(BUTTON_POSITIVE);
    }

    @Test
    public void listsTheGivenOrganisationsAndBackCloses() {
        GroupStructureActivity activity = start("g1", group("G1 甲", "g1-a"), group("G1 乙", "g1-b")).get();
        assertEquals(Arrays.asList("G1 甲", "G1 乙"), Records.rows(activity));
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingEntersTheOrganisation() {
        // A record for this org under an old name: the test later expects still one record, now
        // carrying the row's name.
        save("AccountActivation", "login", "g2", "appId", BuildConfig.PRODEUCT_ID, "orgId", "g2-org", "orgName", "旧名");
        save("OrgConfig", "orgId", "g2-org", "appId", BuildConfig.PRODEUCT_ID, "config", "{\"title\":\"G2\"}");
        // Set true beforehand, so the later assertion shows that confirming writes false.
        preferences.setValue("startgo", true);
        ActivityController<GroupStructureActivity> controller = start("g2", group("G2 站", "g2-org"));
        GroupStructureActivity activity = controller.get();

        Records.tapRow(activity, 0);
        assertEquals("进入机构|G2 站", Records.alertText());
        // Cancel closes the question and leaves no organisation saved and no screen started.
        tap(BUTTON_NEGATIVE);
        assertNull(Records.alertText());
        assertNull(preferences.getString("mechainsmid", null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        confirm(activity, 0);
        // The waiting dialog was shown and closed again once the configuration load answered.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The row has no cpnumber of its own, so PRODEUCT_ID is expected.
        assertEquals(BuildConfig.PRODEUCT_ID, preferences.getString("cpnumber", null));
        assertEquals("G2 站", preferences.getString("jgname", null));
        assertEquals("g2-org", preferences.getString("mechainsmid", null));
        assertTrue(preferences.getBoolean(BuildConfig.APP_LOGIN, false));
        assertFalse(preferences.getBoolean("startgo", true));
        // The default of true means only a stored false passes.
        assertFalse(preferences.getBoolean("TXL_OK", true));
        List<AVObject> accounts = find("AccountActivation", "login", "g2");
        assertEquals(1, accounts.size());
        assertEquals("G2 站", accounts.get(0).getString("orgName"));
        assertEquals("G2", ImHelper.getInstance().getConfig(app, "g2-org").optString("title"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertEquals("loginSuccess", next.getStringExtra("loginSuccess"));
        // Drives the rest of the lifecycle, so teardown after a confirm is exercised too.
        controller.pause().stop().destroy();
    }

    /** The account lookup failed offline, so confirming once back online adds no second record. */
    @Test
    public void offlineShowsTheNetworkErrorInsteadOfTheQuestion() {
        save("AccountActivation", "login", "g3", "appId", BuildConfig.PRODEUCT_ID, "orgId", "g3-org", "orgName", "G3 站");
        // The record is saved while still online; the screen then starts with no network.
        Records.offline();
        GroupStructureActivity activity = start("g3", group("G3 站", "g3-org")).get();
        // The title is empty, so the text starts with the separator; the error shows on start,
        // before any tap.
        assertEquals("|网络连接错误，请检查网络", Records.alertText());
        tap(BUTTON_NEGATIVE);
        // Offline, a row tap repeats the error instead of asking the question.
        Records.tapRow(activity, 0);
        assertEquals("|网络连接错误，请检查网络", Records.alertText());
        tap(BUTTON_NEGATIVE);
        Records.online();
        confirm(activity, 0);
        assertEquals(1, find("AccountActivation", "orgId", "g3-org").size());
    }

    @Test
    public void firstVisitCreatesTheEmptyAccountThatConfirmFills() {
        HashMap<String, String> row = group("G4 站", "g4-org");
        // A cpnumber in the row takes the place of PRODEUCT_ID: the config is saved only under
        // cp-g4, and the test expects cp-g4 saved as cpnumber and the main screen opened.
        row.put("cpnumber", "cp-g4");
        save("OrgConfig", "orgId", "g4-org", "appId", "cp-g4", "config", "{}");
        GroupStructureActivity activity = start("g4", row).get();
        // With no record for g4 yet, just starting the screen creates one with an empty orgId.
        List<AVObject> accounts = find("AccountActivation", "login", "g4");
        assertEquals(1, accounts.size());
        assertEquals("", accounts.get(0).getString("orgId"));

        confirm(activity, 0);
        accounts = find("AccountActivation", "login", "g4");
        // Still one record: confirming filled the empty one rather than adding another.
        assertEquals(1, accounts.size());
        assertEquals("g4-org", accounts.get(0).getString("orgId"));
        assertEquals("cp-g4", preferences.getString("cpnumber", null));
        assertEquals(FragmentTabs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The outcomes of initsetAppcount: claim the empty record, refresh the matching one, add one; a record with no orgId is passed over. */
    @Test
    public void bindsTheOrganisationToTheAccountRecords() {
        // Worked cases: one record with orgId "" becomes new-org; a record for other stays and
        // new-org is added after it; with a and b, binding b changes no orgIds and only renames b;
        // a record with a null orgId is passed over and b is refreshed.
        assertEquals(Arrays.asList("new-org"), bind("claim", "new-org", ""));
        assertEquals(Arrays.asList("other", "new-org"), bind("add", "new-org", "other"));
        assertEquals(Arrays.asList("a", "b"), bind("refresh", "b", "a", "b"));
        assertEquals(Arrays.asList("a", "b", "c"), bind("add-many", "c", "a", "b"));
        assertEquals(Arrays.asList(null, "b"), bind("no-org", "b", null, "b"));
    }

    /** Binds orgId to the account records of login that hold the given orgIds; returns their orgIds after. */
    private List<String> bind(String login, String orgId, String... existing) {
        for (String id : existing) {
            save("AccountActivation", "login", login, "appId", BuildConfig.PRODEUCT_ID, "orgId", id, "orgName", "");
        }
        // Started with no rows, so only the binding under test touches the records.
        GroupStructureActivity activity = start(login).get();
        // The fields that a confirm would set are set directly, and initsetAppcount then runs
        // alone.
        activity.groupName = orgId + " 站";
        activity.groupNumber = orgId;
        activity.initsetAppcount();
        Records.idle();
        List<String> orgIds = new ArrayList<>();
        for (AVObject account : find("AccountActivation", "login", login)) {
            orgIds.add(account.getString("orgId"));
            // Only the record now holding orgId carries the name orgId plus " 站"; every other
            // record keeps its empty name.
            assertEquals(orgId.equals(account.getString("orgId")), account.getString("orgName").equals(orgId + " 站"));
        }
        return orgIds;
    }

    @Test
    public void failedConfigLoadClosesTheWaitingDialogAndOpensNothing() {
        // g6-none has no OrgConfig at all and g6-bad holds text that is not JSON; both must end
        // the same way.
        save("OrgConfig", "orgId", "g6-bad", "appId", BuildConfig.PRODEUCT_ID, "config", "not json");
        GroupStructureActivity activity = start("g6", group("无配置", "g6-none"), group("坏配置", "g6-bad")).get();
        for (int position = 0; position < 2; position++) {
            confirm(activity, position);
            // Each failure still closes the waiting dialog and opens no screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The bad configuration was never cached, so getConfig gives an empty object.
        assertEquals(0, ImHelper.getInstance().getConfig(app, "g6-bad").length());
    }
}
