/*
 * Lets the user switch to another organisation they belong to. onCreate starts an account lookup
 * into mlist, builds the list with a "please wait" dialog, then queries the cloud "OrgAppUser"
 * rows for the current user and turns them into row maps. On success the rows are saved through
 * ImHelper.saveInfo and iswork is set. On a query error, the rows saved earlier come back from
 * getInfo instead. Tapping any row other than the current organisation asks for confirmation, then
 * either records the switch online and reloads the configuration, or, when offline, uses a cached
 * configuration to restart the main tabs.
 */
package com.telrolia.jsyIM.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.BuildConfig;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.permission.PersimmsionBiz;
import com.telrolia.jsyIM.util.AlertDialog;
import com.telrolia.jsyIM.util.CommonAdapter;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.util.ViewHolder;
import com.telrolia.jsyIM.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SwitchStructureActivity extends BaseActivity {
    /**
     * Row maps keyed "jgname", "mechainsmid" and "cpnumber". The query callback replaces this list
     * and the adapter together, so positions from the click listener index the rows on screen.
     */
    public List<Map<String, String>> groupslist;
    public ListView mlistview;
    Myadapter mAdapter;
    String authorization;
    String login;
    String cpnumber;
    /**
     * Organisation id saved under "mechainsmid" when the activity starts. It marks the active row
     * and causes taps on that row to be ignored, and it is not updated after a switch here.
     */
    String currentchoise;
    TextView title_self_title;
    String groupName;
    String groupNumber;
    String usingorganization;
    String getJGInfo;
    View groupStructure_chioce_head;
    List<AVObject> mlist = new ArrayList<>();
    private LoadingDialog dialog_WaitAMinute;
    /**
     * Becomes true once the cloud query succeeds. A confirmed switch then takes the online path
     * even when isNetWork reports no connection.
     */
    boolean iswork=false;
    /** Set when the account lookup fails; initsetAppcount then adds no record. */
    boolean selectfailed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent-status layout is used on KitKat and newer only; older versions get a
        // separate layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setContentView(R.layout.activity_switchstructure);
        } else {
            setContentView(R.layout.activity_switchstructurelow);
        }
        initInfo();
        initView();
        initimkit();
        // This call must follow initView. groupslist.clear() needs the list initView creates, and
        // the callback sets mlistview's adapter and closes the dialog initView opened.
        loadGroupforLeanCloud(AVUser.getCurrentUser());
    }

    private void initInfo() {
        login = getIntent().getStringExtra("login");
        authorization = getIntent().getStringExtra("authorization");
        // Defaults to "" when no organisation has been saved, so no row with a real id is marked
        // as current.
        currentchoise = SharePreferenceUtil.getInstance(this).getString("mechainsmid", "");
        // Fills mlist asynchronously. An empty result leaves it empty, and initsetAppcount then
        // calls setAccount; an error leaves it empty too, and then nothing is added.
        ImHelper.getInstance().selectAccount(BuildConfig.PRODEUCT_ID, login, new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        Log.d("issuessAppAccess", "isok23");
                        mlist = list;
                    }
                } else {
                    selectfailed = true;
                }
            }
        });
    }

    /**
     * Refreshes the account record whose orgId matches the chosen organisation (first match only).
     * If none matches, setAccount adds a new record, unless the account lookup failed.
     */
    public void initsetAppcount() {
        // Example: mlist holds records with orgId "A" and "B", and the user picks "B". The loop
        // refreshes record B and stops. Picking "C" leaves isadd true, and setAccount adds a
        // record for C.
        if (mlist.size() > 0) {
            boolean isadd = true;
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).getString("orgId") != null && mlist.get(i).getString("orgId").equals(groupNumber)) {
                    mlist.get(i).put("orgName", groupName);
                    mlist.get(i).put("orgId", groupNumber);
                    // 保存用户最后一次登录时间
                    mlist.get(i).put("loginLastTime", new Date());
                    mlist.get(i).saveInBackground();
                    isadd = false;
                    break;
                }
            }
            if (isadd) {
                ImHelper.getInstance().setAccount(groupNumber, groupName, BuildConfig.PRODEUCT_ID, BuildConfig.APP_NAME, login, AVUser.getCurrentUser());
            }

        } else if (!selectfailed) {
            ImHelper.getInstance().setAccount(groupNumber, groupName, BuildConfig.PRODEUCT_ID, BuildConfig.APP_NAME, login, AVUser.getCurrentUser());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SwitchStructureActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Resets the configuration to defaults on every call, which includes a font scale of 1. The
     * system font size therefore does not enlarge text on this screen.
     */
    @Override
    public Resources getResources() {//还原字体大小
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SwitchStructureActivity");
        MobclickAgent.onResume(this);
    }






    /**
     * Any message closes the loading dialog if it is still showing. The null and isShowing checks
     * let both callback branches send without tracking whether it was already closed.
     */
    private Handler mHandler_WaitAMinute = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog_WaitAMinute != null) {
                if (dialog_WaitAMinute.isShowing()) {
                    dialog_WaitAMinute.dismiss();

                }
            }
        }
    };
    private void loadGroupforLeanCloud(AVUser avUser) {
        groupslist.clear();

        // Read once, before the query starts. True keeps organisations of every app; false keeps
        // only rows whose appId equals PRODEUCT_ID. This local variable shadows the field of the
        // same name.
        Boolean usingorganization = SharePreferenceUtil.getInstance(this).getBoolean("usingorganization", false);
        AVQuery<AVObject> query = new AVQuery<>("OrgAppUser");
        query.whereEqualTo("user", avUser);
        // Returns oldest memberships first, up to 1000 rows.
        query.orderByAscending("createdAt");
        query.limit(1000);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // The dialog closes on success even when no rows come back. In that case the
                    // cleared list and the first adapter stay in place, and iswork stays false.
                    mHandler_WaitAMinute.sendEmptyMessage(1);
                    if(list!=null&&list.size()>0){
                        groupslist = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            if (usingorganization) {
                                map.put("jgname", list.get(i).getString("orgName"));
                                map.put("mechainsmid", list.get(i).getString("orgId"));
                                // The row's appId becomes cpnumber, which a confirmed switch
                                // passes to loadConfigforLeanCloud.
                                map.put("cpnumber", list.get(i).getString("appId"));//这里先做用于区分应用appId;
                                groupslist.add(map);
                            } else {
                                if (list.get(i).getString("appId").equals(BuildConfig.PRODEUCT_ID)) {
                                    map.put("jgname", list.get(i).getString("orgName"));
                                    map.put("mechainsmid", list.get(i).getString("orgId"));
                                    map.put("cpnumber", list.get(i).getString("appId"));//这里先做用于区分应用appId;
                                    groupslist.add(map);
                                }
                            }
                        }
                        iswork=true;
                        // The filtered rows are saved so a later failed query can show them
                        // through getInfo. They are saved even when the filter left none.
                        ImHelper.getInstance().saveInfo(SwitchStructureActivity.this,groupslist);
                                mAdapter = new Myadapter(SwitchStructureActivity.this, groupslist, R.layout.activity_switchstructure_listview_itemline);
                            mlistview.setAdapter(mAdapter);
                    }
                } else {
                    // On error the rows come from the last saveInfo. With iswork false, the
                    // confirm step depends on isNetWork alone.
                    iswork=false;
                    mHandler_WaitAMinute.sendEmptyMessage(1);
                         groupslist = ImHelper.getInstance().getInfo(SwitchStructureActivity.this);
                            mAdapter = new Myadapter(SwitchStructureActivity.this, groupslist, R.layout.activity_switchstructure_listview_itemline);
                            mlistview.setAdapter(mAdapter);



                }

            }
        });
    }

    private void initView() {

        // The dialog opens before the query starts and cannot be closed by touching outside it.
        // The query callback closes it through mHandler_WaitAMinute.
        dialog_WaitAMinute = new LoadingDialog(this, "请稍候...");
        dialog_WaitAMinute.setCanceledOnTouchOutside(false);
        dialog_WaitAMinute.show();
        dialog_WaitAMinute.setColor();
        mlistview = findViewById(R.id.listgroupstructure);
        title_self_title = findViewById(R.id.title_self_title);
        groupStructure_chioce_head = findViewById(R.id.groupStructure_chioce_head);
        ImHelper.getInstance().setTitleMoudle(groupStructure_chioce_head, this);
        title_self_title.setTextSize(20);
        title_self_title.getPaint().setFakeBoldText(true);

            // The list starts empty; rows appear once the query callback swaps in a new list and
            // adapter.
            groupslist = new ArrayList<>();
            mAdapter = new Myadapter(this, groupslist, R.layout.activity_switchstructure_listview_itemline);
            findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mlistview.setAdapter(mAdapter);
            mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    groupName = groupslist.get(position).get("jgname");
                    groupNumber = groupslist.get(position).get("mechainsmid");
                    if (groupslist.get(position).get("cpnumber") != null) {
                        cpnumber = groupslist.get(position).get("cpnumber");
                    } else {
                        cpnumber = BuildConfig.PRODEUCT_ID;
                    }
                    // Tapping the organisation that is already current does nothing.
                    if (!currentchoise.equals(groupNumber)) {
                        new AlertDialog(SwitchStructureActivity.this).builder().setTitle("进入机构").setMsg(groupName).setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            // On the online path, preferences are updated before
                                            // initsetAppcount and loadConfigforLeanCloud run. No
                                            // handler is passed to loadConfigforLeanCloud here.
                                            if(iswork||ImHelper.getInstance().isNetWork(SwitchStructureActivity.this)){
                                            saveLoginInfoToLocal();
                                            Log.d("SwitchStructureActivity","1");
                                            SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("startgo",false);
                                            initsetAppcount();
                                            SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("TXL_OK",false);
                                            ImHelper.getInstance().loadConfigforLeanCloud(SwitchStructureActivity.this,groupNumber, null, true,cpnumber);
                                        }else{
                                       //离线时使用本地缓存的机构配置
                                            Log.d("SwitchStructureActivity","2");
                                            // The offline path needs a cached configuration for
                                            // the chosen groupNumber, and a non-empty JSONObject
                                            // means one exists. If it exists, the main tabs
                                            // restart in a fresh task with the "loginSuccess"
                                            // extra. If not, only the network error dialog appears
                                            // and nothing is saved.
                                            JSONObject object=ImHelper.getInstance().getConfig(SwitchStructureActivity.this,groupNumber);
                                            if(object.length()>0){
                                                PersimmsionBiz.getInstance().loadPermissionCacheData(null);
                                                saveLoginInfoToLocal();
                                                SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("startgo",false);
                                                SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("TXL_OK",false);
                                                Intent intent = new Intent(SwitchStructureActivity.this, FragmentTabs.class);
                                                intent.putExtra("loginSuccess","loginSuccess");
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }else{

                                                new AlertDialog(SwitchStructureActivity.this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }).show();
                                            }
                                        }
                                    }
                                }
                        ).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }
            });

    }

    /**
     * Shows each row's name and hides the choice icon on every row except the one whose
     * "mechainsmid" equals currentchoise.
     */
    public class Myadapter extends CommonAdapter<Map<String, String>> {

        public Myadapter(Context context, List<Map<String, String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(int position, ViewHolder helper, Map<String, String> item) {
            helper.setText(R.id.groupname, item.get("jgname"));
            if (currentchoise.equals(item.get("mechainsmid"))) {
                helper.setImageHide(R.id.choice_img, false);
            } else {
                helper.setImageHide(R.id.choice_img, true);
            }
        }
    }

    private void initimkit() {
    }

    /**
     * 保存数据到本地
     */
    private void saveLoginInfoToLocal() {
        // Only "jgname" and "mechainsmid" are written here; the row's cpnumber is passed straight
        // to loadConfigforLeanCloud instead.
        SharePreferenceUtil.getInstance(this).setValue("jgname", groupName);
        SharePreferenceUtil.getInstance(this).setValue("mechainsmid", groupNumber);
    }
}
