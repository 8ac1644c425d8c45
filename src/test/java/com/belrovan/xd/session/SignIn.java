package com.belrovan.xd.session;

import android.widget.EditText;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.view.activity.BelrovanLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uni.dcloud.io.uniplugin_module.R;

/** Test helper: a fresh Store, and signing in on the Login screen as a user does. */
public final class SignIn {
    private SignIn() {}

    /** The Store is a process-wide singleton; each test starts it empty, as a new process would. */
    public static void freshStore() {
        BelrovanStore.getInstance().destroy();
        BelrovanStore.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Types the name and password on the Login screen, taps Login and waits until it closes. */
    public static BelrovanLoginActivity signIn(String username, String password) {
        BelrovanLoginActivity login = Robolectric.buildActivity(BelrovanLoginActivity.class).setup().get();
        type(login, username, password);
        TestServer.await(login::isFinishing);
        return login;
    }

    public static void type(BelrovanLoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
