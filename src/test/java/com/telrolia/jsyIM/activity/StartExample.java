/*
 * Saves sample OrgAppUser records for the current user, two under this app's PRODEUCT_ID and one
 * under another app, plus a configuration for jg001, then starts both organisation screens and
 * prints the names each lists. It asserts nothing and only shows what a run produces.
 * GroupStructureActivity takes its rows from the intent, while SwitchStructureActivity gets only a
 * login, so its rows come from the saved records.
 */
package com.telrolia.jsyIM.activity;

import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.telrolia.jsyIM.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the host: puts sample records into the cloud storage stand-in, starts both screens as
 * Android would, and prints the rows each shows. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        AVUser user = AVUser.getCurrentUser();
        Records.save("OrgAppUser", "user", user, "orgId", "jg001", "orgName", "第一扶贫站", "appId", BuildConfig.PRODEUCT_ID);
        Records.save("OrgAppUser", "user", user, "orgId", "jg002", "orgName", "第二扶贫站", "appId", BuildConfig.PRODEUCT_ID);
        // Saved under cp-other, so the switch screen leaves it out unless usingorganization is
        // set.
        Records.save("OrgAppUser", "user", user, "orgId", "jg003", "orgName", "其他应用的机构", "appId", "cp-other");
        Records.save("OrgConfig", "orgId", "jg001", "appId", BuildConfig.PRODEUCT_ID, "config", "{\"title\":\"第一扶贫站\"}");

        ArrayList<HashMap<String, String>> groups = new ArrayList<>();
        groups.add(Records.group("第一扶贫站", "jg001"));
        groups.add(Records.group("第二扶贫站", "jg002"));
        Intent intent = new Intent().putExtra("login", "13800000000").putExtra("groupslist", groups);
        GroupStructureActivity group = Robolectric.buildActivity(GroupStructureActivity.class, intent).setup().get();
        // Lets the screen's background queries finish before its rows are read.
        Records.idle();
        System.out.println("GroupStructureActivity shows: " + Records.rows(group));

        intent = new Intent().putExtra("login", "13800000000");
        SwitchStructureActivity switcher = Robolectric.buildActivity(SwitchStructureActivity.class, intent).setup().get();
        Records.idle();
        System.out.println("SwitchStructureActivity shows: " + Records.rows(switcher));
    }
}
