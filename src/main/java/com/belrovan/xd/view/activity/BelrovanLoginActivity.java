/*
 * Login screen. It reads a username and password, asks BelrovanAccountViewModel to log in, and
 * opens the main screen once the view model publishes a login result. Control runs from the button
 * to performLogin, into the view model, and back through the LiveData observer that observeData
 * registers. initViewModel must run before observeData, because the observer is attached to the
 * view model's result.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.belrovan.xd.model.dto.BelrovanLoginResponse;
import com.belrovan.xd.viewmodel.BelrovanAccountViewModel;

import uni.dcloud.io.uniplugin_module.R;

/**
 * @description：登录Activity
 */

public class BelrovanLoginActivity extends AppCompatActivity {

    private EditText etUsername;

    private EditText etPassword;

    private Button btnLogin;

    private BelrovanAccountViewModel accountViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_login);

        initViews();
        initViewModel();
        observeData();

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });
    }

    /**
     * 初始化viewmodel
     */
    private void initViewModel() {
        // ViewModelProvider scoped to this activity returns the same view model across
        // configuration changes, so a login already under way keeps its result.
        accountViewModel = new ViewModelProvider(this).get(BelrovanAccountViewModel.class);
    }

    /**
     * 监听数据变化
     */
    private void observeData() {
        // The observer is bound to this activity's lifecycle and reacts to every value it
        // receives; it never inspects loginResponse, so any published value, even null, leads to
        // the main screen.
        accountViewModel.getLoginResult().observe(this, new Observer<BelrovanLoginResponse>() {
            @Override
            public void onChanged(BelrovanLoginResponse loginResponse) {
                // 登录成功，跳转到主界面
                Intent intent = new Intent(BelrovanLoginActivity.this, BelrovanMainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back on the main
                // screen does not return here.
                finish();
            }
        });
    }

    /**
     * 执行登录
     */
    private void performLogin() {
        // The username is trimmed; the password is sent as typed, since its spaces are part of
        // it. Empty or blank input returns without any message.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.isEmpty() || password.trim().isEmpty()) {
            return; // 输入验证
        }

        // 调用viewmodel登录
        accountViewModel.login(username, password);
    }

}
