/*
 * Lists the family groups of the logged-in account and lets the user create a group, join one by
 * invite code, copy a group's code, or open a group's detail page. loadData reads the account and
 * its groups, then updateUI attaches a new adapter. loadData runs again after a create or join
 * succeeds, and whenever a started page returns RESULT_OK, so changes made on the detail page show
 * up here. Tapping a row or its manage button opens BelrovanFamilyDetailActivity with the group's
 * id under "family_id".
 */
package com.belrovan.xd.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrovan.xd.manager.BelrovanAccountManager;
import com.belrovan.xd.manager.BelrovanFamilyManager;
import com.belrovan.xd.model.entity.BelrovanFamilyGroup;
import com.belrovan.xd.model.entity.BelrovanUserAccount;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 家庭组管理页面
 */
public class BelrovanFamilyManageActivity extends AppCompatActivity {
    private static final String TAG = "FamilyManageActivity";
    /**
     * onActivityResult never checks requestCode, so these codes only label the launches; only
     * REQUEST_MANAGE_MEMBERS is passed to startActivityForResult.
     */
    private static final int REQUEST_CREATE_FAMILY = 1001;
    private static final int REQUEST_JOIN_FAMILY = 1002;
    private static final int REQUEST_MANAGE_MEMBERS = 1003;
    
    private Toolbar toolbar;
    private ListView lvFamilies;
    private Button btnCreateFamily;
    private Button btnJoinFamily;
    private TextView tvEmptyView;
    
    private BelrovanFamilyManager mFamilyManager;
    private BelrovanAccountManager mAccountManager;
    /**
     * The adapter is built over this same list, so a ListView position indexes it directly in the
     * row-click listener.
     */
    private List<BelrovanFamilyGroup> mFamilyGroups;
    private BelrovanUserAccount mCurrentAccount;
    private FamilyAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_family_manage);
        
        mAccountManager = BelrovanAccountManager.getInstance(this);
        mFamilyManager = BelrovanFamilyManager.getInstance(this);
        
        initViews();
        setupToolbar();
        setupListeners();
        // loadData calls finish() when no account is logged in, so it comes after every view is
        // set up.
        loadData();
    }
    
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        lvFamilies = findViewById(R.id.lv_families);
        btnCreateFamily = findViewById(R.id.btn_create_family);
        btnJoinFamily = findViewById(R.id.btn_join_family);
        tvEmptyView = findViewById(R.id.tv_empty_view);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("家庭管理");
        }
        
        // Finishes without setting a result.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    private void setupListeners() {
        btnCreateFamily.setOnClickListener(v -> showCreateFamilyDialog());
        
        btnJoinFamily.setOnClickListener(v -> showJoinFamilyDialog());
        
        lvFamilies.setOnItemClickListener((parent, view, position, id) -> {
            // Opens the same detail page as the row's manage button, with the same request code.
            BelrovanFamilyGroup familyGroup = mFamilyGroups.get(position);
            Intent intent = new Intent(this, BelrovanFamilyDetailActivity.class);
            intent.putExtra("family_id", familyGroup.getId());
            startActivityForResult(intent, REQUEST_MANAGE_MEMBERS);
        });
    }
    
    /**
     * Runs on create, after each successful create or join, and after a RESULT_OK from a started
     * page; each run reads the current account again before reading the groups.
     */
    private void loadData() {
        mCurrentAccount = mAccountManager.getCurrentAccount();
        if (mCurrentAccount == null) {
            Toast.makeText(this, "请先登录账户", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // updateUI calls isEmpty on this result, so the manager is expected to return an empty
        // list rather than null.
        mFamilyGroups = mFamilyManager.getUserFamilyGroups(mCurrentAccount);
        updateUI();
    }
    
    private void updateUI() {
        if (mFamilyGroups.isEmpty()) {
            // When the list becomes empty, any earlier adapter stays attached but the list is
            // hidden.
            tvEmptyView.setVisibility(View.VISIBLE);
            lvFamilies.setVisibility(View.GONE);
        } else {
            tvEmptyView.setVisibility(View.GONE);
            lvFamilies.setVisibility(View.VISIBLE);
            
            // A new adapter is built on every reload, so its rows always reflect the freshly
            // loaded list.
            mAdapter = new FamilyAdapter(this, mFamilyGroups);
            lvFamilies.setAdapter(mAdapter);
        }
    }
    
    private void showCreateFamilyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("创建家庭组");
        
        // 设置对话框布局
        View dialogView = getLayoutInflater().inflate(R.layout.belrovan_dialog_create_family, null);
        builder.setView(dialogView);
        
        EditText etFamilyName = dialogView.findViewById(R.id.et_family_name);
        EditText etDescription = dialogView.findViewById(R.id.et_description);
        
        builder.setPositiveButton("创建", (dialog, which) -> {
            String name = etFamilyName.getText().toString().trim();
            String description = etDescription.getText().toString().trim();
            
            // Only the name is required; an empty description is passed through unchanged. The
            // dialog closes even when this check fails.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "请输入家庭组名称", Toast.LENGTH_SHORT).show();
                return;
            }
            
            BelrovanFamilyGroup familyGroup = new BelrovanFamilyGroup(name, description);
            // The group is handed to the manager together with the current account; the list
            // reloads only when the manager reports success.
            boolean success = mFamilyManager.createFamilyGroup(familyGroup, mCurrentAccount);
            
            if (success) {
                Toast.makeText(this, "家庭组创建成功", Toast.LENGTH_SHORT).show();
                loadData(); // 重新加载数据
            } else {
                Toast.makeText(this, "家庭组创建失败", Toast.LENGTH_SHORT).show();
            }
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    private void showJoinFamilyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("加入家庭组");
        
        // 设置对话框布局
        View dialogView = getLayoutInflater().inflate(R.layout.belrovan_dialog_join_family, null);
        builder.setView(dialogView);
        
        EditText etInviteCode = dialogView.findViewById(R.id.et_invite_code);
        
        builder.setPositiveButton("加入", (dialog, which) -> {
            String inviteCode = etInviteCode.getText().toString().trim();
            
            if (TextUtils.isEmpty(inviteCode)) {
                Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 以查看者权限加入
            boolean success = mFamilyManager.joinFamilyGroupByInviteCode(
                inviteCode, mCurrentAccount, 1);
            
            // The literal 1 given to the manager above is the viewer level, the value the detail
            // page lists as 查看者. A single failure message covers both an unknown code and an
            // existing membership.
            if (success) {
                Toast.makeText(this, "成功加入家庭组", Toast.LENGTH_SHORT).show();
                loadData(); // 重新加载数据
            } else {
                Toast.makeText(this, "邀请码无效或已加入该家庭组", Toast.LENGTH_SHORT).show();
            }
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // This page does not set a result before finishing.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK triggers a reload, whatever the request code; the detail
        // page does this after a code change, a leave, or its home button.
        if (resultCode == RESULT_OK) {
            // 重新加载数据
            loadData();
        }
    }

    private class FamilyAdapter extends ArrayAdapter<BelrovanFamilyGroup> {
        private FamilyAdapter(BelrovanFamilyManageActivity context, List<BelrovanFamilyGroup> families) {
            super(context, 0, families);
        }
        
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.belrovan_item_family, parent, false);
            }
            
            BelrovanFamilyGroup familyGroup = getItem(position);
            
            TextView tvFamilyName = convertView.findViewById(R.id.tv_family_name);
            TextView tvFamilyDescription = convertView.findViewById(R.id.tv_family_description);
            TextView tvInviteCode = convertView.findViewById(R.id.tv_invite_code);
            TextView tvMemberCount = convertView.findViewById(R.id.tv_member_count);
            Button btnManageMembers = convertView.findViewById(R.id.btn_manage_members);
            
            tvFamilyName.setText(familyGroup.getName());
            tvFamilyDescription.setText(familyGroup.getDescription());
            // Captured per bind so the copy listener copies this row's code, without the label
            // prefix; the listener is replaced on each bind, so recycled rows copy the group they
            // now show.
            final String inviteCode = familyGroup.getInviteCode();
            tvInviteCode.setText("邀请码: " + inviteCode);
            tvInviteCode.setOnClickListener(v -> {
                // 复制邀请码到剪贴板
                android.content.ClipboardManager clipboard = 
                    (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Invite Code", inviteCode);
                    clipboard.setPrimaryClip(clip);
                    // The outer activity is named explicitly because, inside this lambda, this
                    // refers to the adapter, which is not a Context.
                    Toast.makeText(BelrovanFamilyManageActivity.this, "邀请码已复制", Toast.LENGTH_SHORT).show();
                }
            });
            tvMemberCount.setText("成员: " + familyGroup.getMemberCount() + "人");
            
            // Same route as tapping the row, so either path reloads the list when the detail page
            // returns RESULT_OK.
            btnManageMembers.setOnClickListener(v -> {
                Intent intent = new Intent(BelrovanFamilyManageActivity.this, BelrovanFamilyDetailActivity.class);
                intent.putExtra("family_id", familyGroup.getId());
                startActivityForResult(intent, REQUEST_MANAGE_MEMBERS);
            });
            
            return convertView;
        }
    }
}
