/*
 * Lets a signed-in user pick one organisation from a list handed over in the launching intent,
 * then records the choice locally and on the user's cloud account records and starts loading that
 * organisation's configuration. onCreate reads the intent extras and starts an asynchronous
 * account lookup, which fills mlist or sets selectfailed, and then builds the list. Tapping a row
 * passes a network check and a confirmation dialog, and stores groupName, groupNumber and cpnumber
 * in fields that saveLoginInfoToLocal and initsetAppcount read, so those fields must be set before
 * either runs. The waiting dialog opened on confirm is closed by mHandler once
 * loadConfigforLeanCloud sends it any message.
 */
package com.telrolia.jsyIM.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.BuildConfig;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.common.BaseFragmentActvity;
import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.permission.PersimmsionBiz;
import com.telrolia.jsyIM.util.AlertDialog;
import com.telrolia.jsyIM.util.CommonAdapter;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupStructureActivity extends BaseFragmentActvity {
    /**
     * Rows from the "groupslist" intent extra: "jgname" is the shown name, "mechainsmid" the
     * organisation id, and "cpnumber" is optional. The adapter holds this same list object.
     */
    public List<Map<String, String>> groupslist;
    public ListView mlistview;
    Myadapter mAdapter;
    String login;
    /**
     * Account records from selectAccount. It stays empty until the callback delivers a non-empty
     * result, which can arrive after the user has already confirmed a choice.
     */
    List<AVObject> mlist = new ArrayList<>();
    String groupName;
    String groupNumber;
    String usingorganization;
    /**
     * Passed to setNullAccount when the account lookup finds nothing. When mlist is still empty
     * and the lookup did not fail, initsetAppcount later fills and saves this same instance.
     */
    AVObject topAvobject=new AVObject("AccountActivation");
    /** Set when the account lookup fails; initsetAppcount then adds no record. */
    boolean selectfailed=false;
    String getJGInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupstructure);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // initInfo must assign groupslist before initView hands it to the adapter.
        initInfo();
        initView();
        initimkit();
    }
    String cpnumber;
    private void initInfo() {
        groupslist=new ArrayList<>();
        login=getIntent().getStringExtra("login");
        groupslist=(List<Map<String, String>>)getIntent().getSerializableExtra("groupslist");
        // The offline dialog is only a warning; the account lookup below still runs.
        if (!ImHelper.getInstance().isNetWork(this)) {
            new AlertDialog(this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }

        // There are three outcomes. Found records go into mlist. An empty result hands topAvobject
        // to setNullAccount together with the product id, app name and current user. An error sets
        // selectfailed. In the last two cases mlist stays empty.
        ImHelper.getInstance().selectAccount(BuildConfig.PRODEUCT_ID, login, new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if(e==null){
                    if(list!=null&&list.size()>0){
                        Log.d("issuessAppAccess","isok23");
                        mlist=list;
                }else{
                        ImHelper.getInstance().setNullAccount(topAvobject, BuildConfig.PRODEUCT_ID, BuildConfig.APP_NAME, login, AVUser.getCurrentUser());
                        Log.d("issuessAppAccess","isok256");
                    }
                }else{
                    selectfailed=true;
                }
            }
        });
    }

    private void initView() {
        mlistview = findViewById(R.id.listgroupstructure);
        mAdapter = new Myadapter(this, groupslist, R.layout.activity_groupstructure_listview_itemline);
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
                // The network is checked again at tap time, because the state seen in initInfo may
                // have changed since.
                if (!ImHelper.getInstance().isNetWork(GroupStructureActivity.this)) {
                    new AlertDialog(GroupStructureActivity.this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    groupName=groupslist.get(position).get("jgname");
                    groupNumber=groupslist.get(position).get("mechainsmid");
                    // A row without "cpnumber" falls back to the build's product id. For example,
                    // a row holding only jgname and mechainsmid is tied to PRODEUCT_ID.
                    if (groupslist.get(position).get("cpnumber") != null) {
                        cpnumber = groupslist.get(position).get("cpnumber");
                    } else {
                        cpnumber =  BuildConfig.PRODEUCT_ID;
                    }
                // The tap has already overwritten groupName, groupNumber and cpnumber, even if the
                // user then cancels; only the confirm button saves or uses them.
                new AlertDialog(GroupStructureActivity.this).builder().setTitle("进入机构").setMsg(groupName)
                        .setPositiveButton(getString(R.string.queding), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen organisation is written to preferences before the
                                // remote steps, so later reads of "mechainsmid" see the new value.
                                // "startgo" and "TXL_OK" are reset to false before
                                // loadConfigforLeanCloud receives mHandler to end the wait.
                                showWaitingDialog(getString(R.string.load_waiting));
                                PersimmsionBiz.getInstance().loadPermissionCacheData(null);
                                saveLoginInfoToLocal();
                                MobclickAgent.onProfileSignIn(login);
                                initsetAppcount();
                                SharePreferenceUtil.getInstance(GroupStructureActivity.this).setValue("startgo",false);
                                SharePreferenceUtil.getInstance(GroupStructureActivity.this).setValue("TXL_OK",false);
                                ImHelper.getInstance().loadConfigforLeanCloud(GroupStructureActivity.this,groupNumber, mHandler, true,cpnumber);
                            }
                        }).setNegativeButton(getString(R.string.quxiao), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                }
            }
        });
    }
    /**
     * Any message, whatever its what value, only closes the waiting dialog. Because
     * dispatchMessage is overridden without calling super, handleMessage is never reached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            dismissWaitingDialog();
        }
    };
    /**
     * Records the chosen organisation on the user's account records. A single record with an empty
     * orgId is claimed and stamped with activationTime. A record whose orgId matches is refreshed
     * with the name and loginLastTime. Otherwise setAccount adds a new record. With several
     * records, only the first match is updated. After a failed account lookup nothing is added.
     */
    public void initsetAppcount(){
        if(mlist.size()>0){
            if(mlist.size()==1){
                // An orgId that is null or "" counts as unclaimed. Only this branch also sets
                // activationTime; the matching-organisation branch below leaves it as it was.
                if(mlist.get(0).getString("orgId")==null||mlist.get(0).getString("orgId").equals("")){
                    mlist.get(0).put("orgName",groupName);
                    mlist.get(0).put("orgId",groupNumber);
                    mlist.get(0).put("activationTime",new Date());
                    // 保存用户最后一次登录时间
                    mlist.get(0).put("loginLastTime", new Date());
                    mlist.get(0).saveInBackground();
                }else{
                    if(mlist.get(0).getString("orgId").equals(groupNumber)){
                        mlist.get(0).put("orgName",groupName);
                        mlist.get(0).put("orgId",groupNumber);
                        // 保存用户最后一次登录时间
                        mlist.get(0).put("loginLastTime", new Date());
                        mlist.get(0).saveInBackground();
                    }else{
                        ImHelper.getInstance().setAccount(groupNumber, groupName, BuildConfig.PRODEUCT_ID, BuildConfig.APP_NAME, login, AVUser.getCurrentUser());

                    }
                }
            }else{
                // Example: mlist holds records with orgId "A" and "B", and groupNumber is "B". The
                // loop refreshes index 1, clears isadd and stops. With groupNumber "C" nothing
                // matches, and setAccount adds a record.
                boolean isadd=true;
                for(int i=0;i<mlist.size();i++){
                    if(mlist.get(i).getString("orgId")!=null&&mlist.get(i).getString("orgId").equals(groupNumber)){
                        mlist.get(i).put("orgName",groupName);
                        mlist.get(i).put("orgId",groupNumber);
                        // 保存用户最后一次登录时间
                        mlist.get(i).put("loginLastTime", new Date());
                        mlist.get(i).saveInBackground();
                        isadd=false;
                       break;
                    }
                }
                if(isadd) {
                    ImHelper.getInstance().setAccount(groupNumber, groupName, BuildConfig.PRODEUCT_ID, BuildConfig.APP_NAME, login, AVUser.getCurrentUser());
                }

            }
        }else if(!selectfailed){
            topAvobject.put("orgName",groupName);
            topAvobject.put("orgId",groupNumber);
            topAvobject.put("activationTime",new Date());
            // 保存用户最后一次登录时间
            topAvobject.put("loginLastTime", new Date());
            topAvobject.saveInBackground();
        }
    }

    /**
     * Shows each row's "jgname" value in R.id.groupname.
     */
    public class Myadapter extends CommonAdapter<Map<String, String>> {

        public Myadapter(Context context, List<Map<String, String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(int position, ViewHolder helper, Map<String, String> item) {
            helper.setText(R.id.groupname, item.get("jgname"));
        }
    }

    private void initimkit() {
    }

    /**
     * 保存数据到本地
     */
    private void saveLoginInfoToLocal() {
        // SwitchStructureActivity reads "mechainsmid" back as the current choice. The APP_LOGIN
        // key is set to true alongside the organisation fields.
        SharePreferenceUtil.getInstance(this).setValue("cpnumber", cpnumber);
        SharePreferenceUtil.getInstance(this).setValue("jgname", groupName);
        SharePreferenceUtil.getInstance(this).setValue("mechainsmid", groupNumber);
        SharePreferenceUtil.getInstance(this).setValue(BuildConfig.APP_LOGIN, true);
    }
    /**
     * onPause and onResume pair the analytics page end and start under the same page name, so each
     * visit is timed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GroupStructureActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GroupStructureActivity");
        MobclickAgent.onResume(this);
    }
}
