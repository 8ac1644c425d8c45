package com.belrovan.xd.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrovan.xd.BelrovanApplication;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;

/**
 * 账单ViewModel
 * 成功消息发布到 operationResult
 */
public class BelrovanBillViewModel extends ViewModel {

    private final MutableLiveData<String> operationResult = new MutableLiveData<>();

    private final BelrovanBillRepository billRepository =
            new BelrovanBillRepository(BelrovanApplication.getInstance());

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
        // The repository calls back on its own worker thread, hence postValue.
        billRepository.saveBill(bill, new BelrovanBillRepository.BelrovanOperationCallback() {
            @Override
            public void onSuccess(String message) {
                operationResult.postValue(message);
            }

            @Override
            public void onError(String error) {
                // BelrovanAddActivity shows only the success message; on failure it stays open.
            }
        });
    }

    public LiveData<String> getOperationResult() {
        return operationResult;
    }
}
