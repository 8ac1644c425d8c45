/*
 * Shows one family group, chosen by the "family_id" extra, with its members, and lets the current
 * account copy or replace the invite code, leave the group, and change other members' permission
 * levels. onCreate checks the id, takes the two manager singletons, binds views and listeners,
 * then loadFamilyData reads the account, group and members and updateUI draws them. updateUI reads
 * mFamilyGroup, mCurrentAccount and mMembers, so it must run only after loadFamilyData has set all
 * three. Creating a new code, leaving, or pressing home sets RESULT_OK so the page that opened
 * this one reloads. A permission change instead reloads this page through loadFamilyData. The
 * manager's admin check decides which controls each account sees.
 */
package com.belrovan.xd.view.activity;

import android.app.AlertDialog;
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
import com.belrovan.xd.model.entity.BelrovanFamilyMember;
import com.belrovan.xd.model.entity.BelrovanUserAccount;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 家庭组详情页面
 */
public class BelrovanFamilyDetailActivity extends AppCompatActivity {
    private static final String TAG = "FamilyDetailActivity";
    private static final int REQUEST_INVITE_MEMBER = 1001;
    
    private Toolbar toolbar;
    private TextView tvFamilyName;
    private TextView tvFamilyDescription;
    private TextView tvInviteCode;
    private TextView tvMemberCount;
    private Button btnInviteMember;
    private Button btnGenerateNewCode;
    private Button btnLeaveFamily;
    private ListView lvMembers;
    private TextView tvEmptyMembers;
    
    private BelrovanFamilyManager mFamilyManager;
    private BelrovanAccountManager mAccountManager;
    /**
     * Set by loadFamilyData and non-null once it returns without finishing; the copy listener and
     * the code-rotation dialog read the invite code from here, not from the label.
     */
    private BelrovanFamilyGroup mFamilyGroup;
    /**
     * Members fetched for the group; backs MemberAdapter and is scanned by the leave dialog to
     * find the current account's own member record.
     */
    private List<BelrovanFamilyMember> mMembers;
    private BelrovanUserAccount mCurrentAccount;
    private MemberAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_family_detail);
        
        // -1 is what getLongExtra returns when the extra is absent, so a launch without
        // "family_id" ends here, as would a stored id of -1.
        long familyId = getIntent().getLongExtra("family_id", -1);
        if (familyId == -1) {
            Toast.makeText(this, "家庭组ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        mAccountManager = BelrovanAccountManager.getInstance(this);
        mFamilyManager = BelrovanFamilyManager.getInstance(this);
        
        // initViews must come first because setupToolbar and setupListeners dereference the view
        // fields it fills.
        initViews();
        setupToolbar();
        setupListeners();
        // Last in onCreate because loadFamilyData may call finish(); no setup runs after that.
        loadFamilyData(familyId);
    }
    
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvFamilyName = findViewById(R.id.tv_family_name);
        tvFamilyDescription = findViewById(R.id.tv_family_description);
        tvInviteCode = findViewById(R.id.tv_invite_code);
        tvMemberCount = findViewById(R.id.tv_member_count);
        btnInviteMember = findViewById(R.id.btn_invite_member);
        btnGenerateNewCode = findViewById(R.id.btn_generate_new_code);
        btnLeaveFamily = findViewById(R.id.btn_leave_family);
        lvMembers = findViewById(R.id.lv_members);
        tvEmptyMembers = findViewById(R.id.tv_empty_members);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("家庭详情");
        }
        
        // This listener finishes without calling setResult, so the caller gets whatever result an
        // earlier action set.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    private void setupListeners() {
        btnInviteMember.setOnClickListener(v -> showInviteMemberDialog());
        
        btnGenerateNewCode.setOnClickListener(v -> generateNewInviteCode());
        
        btnLeaveFamily.setOnClickListener(v -> showLeaveFamilyDialog());
        
        // Copies the bare code without the "邀请码: " prefix; because it reads mFamilyGroup at click
        // time, a code replaced later in this session is the one copied. Nothing happens if the
        // clipboard service is unavailable.
        tvInviteCode.setOnClickListener(v -> {
            // 复制邀请码到剪贴板
            if (mFamilyGroup != null) {
                String inviteCode = mFamilyGroup.getInviteCode();
                android.content.ClipboardManager clipboard = 
                    (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Invite Code", inviteCode);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "邀请码已复制", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Also called again after a permission change, so it re-reads the account, the group and the
     * member list rather than reusing the old ones. A missing account or an unknown id ends the
     * activity before updateUI can touch null fields.
     */
    private void loadFamilyData(long familyId) {
        mCurrentAccount = mAccountManager.getCurrentAccount();
        if (mCurrentAccount == null) {
            Toast.makeText(this, "请先登录账户", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        mFamilyGroup = mFamilyManager.getFamilyGroupById(familyId);
        if (mFamilyGroup == null) {
            Toast.makeText(this, "家庭组不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // 加载成员列表
        mMembers = mFamilyManager.getFamilyMembers(familyId);
        // Reached only when both the account and the group were found.
        updateUI();
    }
    
    /**
     * The member-count label uses the group's getMemberCount(), not the size of mMembers.
     */
    private void updateUI() {
        if (mFamilyGroup != null) {
            tvFamilyName.setText(mFamilyGroup.getName());
            tvFamilyDescription.setText(mFamilyGroup.getDescription());
            tvInviteCode.setText("邀请码: " + mFamilyGroup.getInviteCode());
            tvMemberCount.setText("成员: " + mFamilyGroup.getMemberCount() + "人");
        }
        
        // 检查用户权限
        boolean isAdmin = mFamilyManager.isUserAdmin(mFamilyGroup.getId(), mCurrentAccount.getId());
        // One admin check drives both admin buttons; a non-admin sees only the leave button.
        btnInviteMember.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        btnGenerateNewCode.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        btnLeaveFamily.setVisibility(View.VISIBLE); // 所有成员都可以退出
        
        // 更新成员列表
        if (mMembers.isEmpty()) {
            // With no members, the placeholder shows and the list hides; any adapter set earlier
            // stays attached but unseen.
            tvEmptyMembers.setVisibility(View.VISIBLE);
            lvMembers.setVisibility(View.GONE);
        } else {
            tvEmptyMembers.setVisibility(View.GONE);
            lvMembers.setVisibility(View.VISIBLE);
            
            // A fresh adapter is built on each call, so a reload replaces every row instead of
            // updating the old adapter.
            mAdapter = new MemberAdapter(this, mMembers);
            lvMembers.setAdapter(mAdapter);
        }
    }
    
    /**
     * The positive button closes the dialog even when it returns early on an empty contact, so the
     * user must reopen it to try again.
     */
    private void showInviteMemberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("邀请成员");
        
        // 设置对话框布局
        View dialogView = getLayoutInflater().inflate(R.layout.belrovan_dialog_invite_member, null);
        builder.setView(dialogView);
        
        EditText etPhoneOrEmail = dialogView.findViewById(R.id.et_phone_or_email);
        EditText etName = dialogView.findViewById(R.id.et_member_name);
        
        builder.setPositiveButton("发送邀请", (dialog, which) -> {
            String contact = etPhoneOrEmail.getText().toString().trim();
            String name = etName.getText().toString().trim();
            
            if (TextUtils.isEmpty(contact)) {
                Toast.makeText(this, "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 仅显示提示消息
            Toast.makeText(this, "邀请已发送", Toast.LENGTH_SHORT).show();
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * The manager is called only from the confirmation's positive button; cancelling leaves the
     * current code unchanged.
     */
    private void generateNewInviteCode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("生成新邀请码");
        builder.setMessage("确定要生成新的邀请码吗？旧的邀请码将失效。");
        
        builder.setPositiveButton("确定", (dialog, which) -> {
            // A null return means the code was not generated. On success the label and
            // mFamilyGroup take the new code, so copying gives it.
            String newCode = mFamilyManager.generateNewInviteCode(mFamilyGroup.getId());
            if (newCode != null) {
                mFamilyGroup.setInviteCode(newCode);
                // The family list reloads on RESULT_OK, so it shows the new code too.
                setResult(RESULT_OK);
                Toast.makeText(this, "新邀请码: " + newCode, Toast.LENGTH_SHORT).show();
                tvInviteCode.setText("邀请码: " + newCode);
            } else {
                Toast.makeText(this, "生成邀请码失败", Toast.LENGTH_SHORT).show();
            }
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * The leave lambda removes the first member whose user id equals the current account's id,
     * using that member's own id. If no member matches, nothing is removed, yet the toast,
     * RESULT_OK and finish still follow.
     */
    private void showLeaveFamilyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出家庭组");
        builder.setMessage("确定要退出家庭组 '" + mFamilyGroup.getName() + "' 吗？");
        
        builder.setPositiveButton("确定", (dialog, which) -> {
            // 移除当前账户的成员记录
            for (BelrovanFamilyMember member : mMembers) {
                if (member.getUserId() == mCurrentAccount.getId()) {
                    mFamilyManager.removeFamilyMember(mFamilyGroup.getId(), member.getId());
                    break;
                }
            }
            Toast.makeText(this, "已退出家庭组", Toast.LENGTH_SHORT).show();
            // RESULT_OK makes the family list reload, so the group just left drops out of it.
            setResult(RESULT_OK);
            finish();
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home always reports RESULT_OK, so the list reloads even when nothing changed here.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * 成员适配器
     */
    private class MemberAdapter extends ArrayAdapter<BelrovanFamilyMember> {
        /**
         * The resource id 0 is never used to inflate, because getView inflates
         * belrovan_item_family_member itself and never calls super.getView.
         */
        private MemberAdapter(BelrovanFamilyDetailActivity context, List<BelrovanFamilyMember> members) {
            super(context, 0, members);
        }
        
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Recycled rows are reused as given; the child views are looked up again on every
            // bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.belrovan_item_family_member, parent, false);
            }
            
            BelrovanFamilyMember member = getItem(position);
            
            TextView tvMemberName = convertView.findViewById(R.id.tv_member_name);
            TextView tvMemberContact = convertView.findViewById(R.id.tv_member_contact);
            TextView tvPermission = convertView.findViewById(R.id.tv_permission);
            TextView tvStatus = convertView.findViewById(R.id.tv_status);
            Button btnManagePermission = convertView.findViewById(R.id.btn_manage_permission);
            
            tvMemberName.setText(member.getDisplayName());
            // Shows the email when it is non-null and falls back to the phone otherwise; a null
            // phone then leaves the field empty.
            tvMemberContact.setText(member.getUserEmail() != null ? member.getUserEmail() : member.getUserPhone());
            tvPermission.setText(member.getPermissionName());
            tvPermission.setTextColor(getPermissionColor(member.getPermission()));
            tvStatus.setText(member.getStatusName());
            tvStatus.setTextColor(getStatusColor(member.getStatus()));
            
            // 管理权限按钮（只有管理员可见，且不能管理自己）
            boolean isCurrentUserAdmin = mFamilyManager.isUserAdmin(mFamilyGroup.getId(), mCurrentAccount.getId());
            // Self-detection compares the member's user id with the logged-in account's id.
            boolean isSelf = member.getUserId() == mCurrentAccount.getId();
            
            // The manage button shows only when the viewer is an admin and the row is someone
            // else, e.g. an admin sees it on every row except their own. isUserAdmin is queried
            // once per bound row.
            btnManagePermission.setVisibility(isCurrentUserAdmin && !isSelf ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, so a recycled row always acts on the member it
            // currently shows.
            btnManagePermission.setOnClickListener(v -> showPermissionManageDialog(member));
            
            return convertView;
        }
        
        /**
         * Levels 1, 2 and 3 match the three choices in showPermissionManageDialog, where a level
         * is the chosen index plus one; any other value is drawn in black.
         */
        private int getPermissionColor(int permission) {
            switch (permission) {
                case 3: // 管理员
                    return getResources().getColor(android.R.color.holo_red_dark);
                case 2: // 编辑者
                    return getResources().getColor(android.R.color.holo_orange_dark);
                case 1: // 查看者
                    return getResources().getColor(android.R.color.darker_gray);
                default:
                    return getResources().getColor(android.R.color.black);
            }
        }
        
        /**
         * Any status other than the three constants falls through to black.
         */
        private int getStatusColor(int status) {
            switch (status) {
                case BelrovanFamilyMember.STATUS_ACTIVE:
                    return getResources().getColor(android.R.color.holo_green_dark);
                case BelrovanFamilyMember.STATUS_PENDING:
                    return getResources().getColor(android.R.color.holo_orange_dark);
                case BelrovanFamilyMember.STATUS_INACTIVE:
                    return getResources().getColor(android.R.color.holo_red_dark);
                default:
                    return getResources().getColor(android.R.color.black);
            }
        }
    }
    
    private void showPermissionManageDialog(BelrovanFamilyMember member) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("管理成员权限");
        
        String[] options = {"查看者", "编辑者", "管理员"};
        // For example, permission 2 (编辑者) preselects index 1, and choosing index 2 stores level 3
        // (管理员).
        int currentSelection = member.getPermission() - 1; // 权限值从1开始，选择索引从0开始
        
        builder.setSingleChoiceItems(options, currentSelection, (dialog, which) -> {
            // A tap both closes the dialog and applies the change at once; choosing the level
            // already held still calls the manager.
            dialog.dismiss();
            updateMemberPermission(member, which + 1); // 转换为权限值
        });
        
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * On success the page reloads through loadFamilyData, which rebuilds the adapter with the new
     * level. setResult is not called here, so the list page does not reload for this change alone.
     */
    private void updateMemberPermission(BelrovanFamilyMember member, int newPermission) {
        boolean success = mFamilyManager.updateMemberPermission(
            mFamilyGroup.getId(), member.getId(), newPermission);
        
        if (success) {
            Toast.makeText(this, "权限已更新", Toast.LENGTH_SHORT).show();
            // 重新加载数据
            loadFamilyData(mFamilyGroup.getId());
        } else {
            Toast.makeText(this, "权限更新失败", Toast.LENGTH_SHORT).show();
        }
    }
}
