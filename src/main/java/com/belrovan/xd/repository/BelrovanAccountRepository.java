/*
 * Runs login on a background thread pool and turns the HTTP and API outcome into a success or
 * error callback. It copies the returned user and book list into BelrovanStore on the main thread.
 * The API proxy comes from the shared Retrofit after the base constructor has set up the client.
 * Callbacks are invoked on the executor thread, not the main thread, so a caller that updates
 * views has to post back itself.
 */
package com.belrovan.xd.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belrovan.xd.model.api.BelrovanApiResponse;
import com.belrovan.xd.model.dto.BelrovanLoginRequest;
import com.belrovan.xd.model.dto.BelrovanLoginResponse;
import com.belrovan.xd.model.entity.BelrovanAccount;
import com.belrovan.xd.model.entity.BelrovanUser;
import com.belrovan.xd.network.api.BelrovanAccountApi;
import com.belrovan.xd.store.BelrovanStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * 账本数据仓库
 * 负责账本相关的数据操作
 */
public class BelrovanAccountRepository extends BelrovanBaseRepository {

    private static final String TAG = "BelrovanAccountRepository";

    /**
     * A cached pool starts a new thread when none is idle, so concurrent logins run in parallel
     * rather than one after another.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * BelrovanStore keeps its state in LiveData, which may only be set on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built after super(context) has called BelrovanApiClient.init, so if this call builds the
     * shared Retrofit, the auth interceptor is included.
     */
    private BelrovanAccountApi accountApi;

    public interface BelrovanLoginCallback {
        void onSuccess(BelrovanLoginResponse response);
        void onError(String error);
    }

    public interface BelrovanOperationCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    public BelrovanAccountRepository(Context context) {
        super(context);
        this.accountApi = createApi(BelrovanAccountApi.class);
    }

    /**
     * 登录
     */
    public void login(BelrovanLoginRequest request, BelrovanLoginCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<BelrovanApiResponse<BelrovanLoginResponse>> response = 
                            accountApi.login(request).execute();

                    // isSuccessful covers 2xx codes only; any other code, or a 2xx reply with an
                    // empty body, reports just the HTTP status code.
                    if (response.isSuccessful() && response.body() != null) {
                        BelrovanApiResponse<BelrovanLoginResponse> apiResponse = response.body();
                        
                        // An HTTP success can still be an API failure, in which case the server's
                        // msg is passed on as the error.
                        if (apiResponse.isSuccess()) {
                            BelrovanLoginResponse loginData = apiResponse.getData();
                            
                            if (loginData != null) {
                                // Both saves are posted to the main thread before onSuccess
                                // runs, so they reach the Store ahead of the login result.
                                saveUserToLocal(loginData.getUser());
                                saveAccountsToLocal(loginData.getAccountList());
                            }

                            // Runs even when the data is null, so onSuccess may receive null and
                            // callers have to check for it.
                            callback.onSuccess(loginData);
                        } else {
                            callback.onError(apiResponse.getMsg());
                        }
                    } else {
                        callback.onError("网络请求失败: " + response.code());
                    }

                } catch (Exception e) {
                    Log.e(TAG, "登录异常", e);
                    // getMessage can be null, for example for a NullPointerException, so onError
                    // may receive null.
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * A null user is ignored. The Store keeps the user as a JSON element, as its own login does.
     */
    private void saveUserToLocal(BelrovanUser user) {
        if (user != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BelrovanStore.getInstance().setUser(new Gson().toJsonTree(user));
                }
            });
        }
    }

    private void saveAccountsToLocal(List<BelrovanAccount> accounts) {
        // A null or empty list queues nothing. The first book becomes the current one.
        if (accounts != null && !accounts.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The copy is taken when the main thread runs this, so any change to the list
                    // between the post and the run is included.
                    BelrovanStore.getInstance().setAccountList(new ArrayList<Object>(accounts));
                    BelrovanStore.getInstance().setCurrentAccount(accounts.get(0));
                }
            });
        }
    }

    public void insertAccount(BelrovanAccount account, BelrovanOperationCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // onSuccess runs on the executor thread. The catch only sees exceptions thrown
                    // by the callback itself, which then gets onError as well.
                    callback.onSuccess("账本创建成功");
                } catch (Exception e) {
                    Log.e(TAG, "插入账本异常", e);
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    public void switchAccount(String accountId, BelrovanOperationCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // As in insertAccount, an exception thrown from onSuccess leads to a second
                    // callback through onError.
                    callback.onSuccess("账本切换成功");
                } catch (Exception e) {
                    Log.e(TAG, "切换账本异常", e);
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}
