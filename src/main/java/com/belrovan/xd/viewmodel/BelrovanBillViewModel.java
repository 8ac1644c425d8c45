package com.belrovan.xd.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrovan.xd.BelrovanApplication;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;

/**
 * 账单ViewModel
 * 成功消息发布到 operationResult，失败消息发布到 errorMessage
 */
public class BelrovanBillViewModel extends ViewModel {

    private final MutableLiveData<String> operationResult = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private BelrovanBillRepository billRepository;

    /**
     * ViewModelProvider builds this class with its no-argument constructor, so the context comes
     * from the application instance.
     */
    public BelrovanBillViewModel() {
    }

    /**
     * 保存账单
     */
    public void saveBill(BelrovanBill bill) {
        BelrovanBillRepository repository = getRepository();
        if (repository == null) {
            errorMessage.setValue("应用未初始化");
            return;
        }
        // The repository calls back on its own worker thread, hence postValue.
        repository.saveBill(bill, new BelrovanBillRepository.BelrovanOperationCallback() {
            @Override
            public void onSuccess(String message) {
                operationResult.postValue(message);
            }

            @Override
            public void onError(String error) {
                errorMessage.postValue(error != null ? error : "账单保存失败");
            }
        });
    }

    public LiveData<String> getOperationResult() {
        return operationResult;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    private BelrovanBillRepository getRepository() {
        if (billRepository == null) {
            Context context = BelrovanApplication.getInstance();
            if (context != null) {
                billRepository = new BelrovanBillRepository(context);
            }
        }
        return billRepository;
    }
}
