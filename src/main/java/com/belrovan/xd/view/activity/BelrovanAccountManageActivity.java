/*
 * Manages local user accounts. It lists every account from BelrovanAccountManager, marks the
 * current one, creates an account from the typed name and switches the current account when a row
 * is tapped. Every change goes through the manager and then calls loadAccounts, which reads the
 * list and the current account again and redraws the rows and the header. Rows are matched to
 * accounts by position, so the accounts field and the adapter must keep the same order.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.manager.BelrovanAccountManager;
import com.belrovan.xd.model.entity.BelrovanUserAccount;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 账户管理: lists the local accounts, creates one and switches the current one on a row click.
 */
public class BelrovanAccountManageActivity extends AppCompatActivity {

    private TextView tvCurrentAccount;
    private EditText etAccountName;
    private ArrayAdapter<String> adapter;
    private BelrovanAccountManager accountManager;
    /**
     * Kept index for index with the adapter rows, so row position i is accounts.get(i);
     * loadAccounts replaces this list on every refresh.
     */
    private List<BelrovanUserAccount> accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_account_manage);
        setTitle("账户管理");

        accountManager = BelrovanAccountManager.getInstance(this);
        tvCurrentAccount = findViewById(R.id.tv_current_account);
        etAccountName = findViewById(R.id.et_account_name);
        Button btnCreate = findViewById(R.id.btn_create_account);
        ListView lvAccounts = findViewById(R.id.lv_accounts);

        // The adapter starts empty and owns its own list; loadAccounts fills it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        lvAccounts.setAdapter(adapter);

        btnCreate.setOnClickListener(v -> createAccount());
        lvAccounts.setOnItemClickListener((parent, view, position, id) -> switchAccount(position));

        loadAccounts();
    }

    private void loadAccounts() {
        accounts = accountManager.getAllAccounts();
        BelrovanUserAccount current = accountManager.getCurrentAccount();
        // When there is no current account, -1 stands in as the id, so no row gets the (当前) marker
        // unless an account really has id -1.
        long currentId = current != null ? current.getId() : -1;

        List<String> names = new ArrayList<>();
        for (BelrovanUserAccount account : accounts) {
            names.add(account.getId() == currentId ? account.getName() + "（当前）" : account.getName());
        }
        // Clearing before addAll rebuilds the rows in the same order as accounts, which
        // switchAccount relies on.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();

        tvCurrentAccount.setText("当前账户: " + (current != null ? current.getName() : "未选择"));
    }

    private void createAccount() {
        String name = etAccountName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入账户名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new account gets an empty second field. A false result gives one message for both a
        // duplicate and a failure, because the manager's boolean does not say which one happened.
        if (accountManager.createAccount(new BelrovanUserAccount(name, ""))) {
            etAccountName.setText("");
            Toast.makeText(this, "账户创建成功", Toast.LENGTH_SHORT).show();
            loadAccounts();
        } else {
            Toast.makeText(this, "账户已存在或创建失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void switchAccount(int position) {
        // Ignores a position outside the current list, for example a click that arrives for a row
        // that no longer exists.
        if (position < 0 || position >= accounts.size()) {
            return;
        }
        BelrovanUserAccount account = accounts.get(position);
        if (accountManager.switchToAccount(account.getId())) {
            Toast.makeText(this, "已切换到: " + account.getName(), Toast.LENGTH_SHORT).show();
            // Reloads so the (当前) marker and the header move to the newly chosen account.
            loadAccounts();
        } else {
            Toast.makeText(this, "切换账户失败", Toast.LENGTH_SHORT).show();
        }
    }
}
