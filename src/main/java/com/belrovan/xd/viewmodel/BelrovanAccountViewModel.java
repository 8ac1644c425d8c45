package com.belrovan.xd.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrovan.xd.BelrovanApplication;
import com.belrovan.xd.model.dto.BelrovanLoginRequest;
import com.belrovan.xd.model.dto.BelrovanLoginResponse;
import com.belrovan.xd.repository.BelrovanAccountRepository;
import com.belrovan.xd.utils.BelrovanPreferenceUtil;

/**
 * 账户ViewModel
 * 登录结果只在成功时发布
 */
public class BelrovanAccountViewModel extends ViewModel {

    private final MutableLiveData<BelrovanLoginResponse> loginResult = new MutableLiveData<>();

    private BelrovanAccountRepository accountRepository;

    /**
     * ViewModelProvider builds this class with its no-argument constructor, so the context comes
     * from the application instance.
     */
    public BelrovanAccountViewModel() {
    }

    /**
     * 登录
     */
    public void login(String username, String password) {
        Context context = BelrovanApplication.getInstance();
        if (accountRepository == null) {
            accountRepository = new BelrovanAccountRepository(context);
        }
        // The repository calls back on its own worker thread, hence postValue.
        accountRepository.login(new BelrovanLoginRequest(username, password),
                new BelrovanAccountRepository.BelrovanLoginCallback() {
                    @Override
                    public void onSuccess(BelrovanLoginResponse response) {
                        // The token is saved before the result is posted, so requests made by the
                        // next screen already carry it.
                        if (response.getToken() != null && !response.getToken().isEmpty()) {
                            BelrovanPreferenceUtil.saveToken(context, response.getToken());
                        }
                        loginResult.postValue(response);
                    }

                    @Override
                    public void onError(String error) {
                        // The Login screen shows no message on failure; it stays open.
                    }
                });
    }

    public LiveData<BelrovanLoginResponse> getLoginResult() {
        return loginResult;
    }
}
