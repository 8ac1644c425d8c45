/*
 * Wraps a MutableLiveData so that callers can set and read one value and attach observers through
 * a single object. Writes go through setValue, which updateValue and clear both call. setValue
 * stores the value in a private field and pushes it into the LiveData. Reads through getValue and
 * hasValue come from the LiveData. MutableLiveData.setValue must run on the main thread, so every
 * write here has the same rule.
 */
package com.belrovan.xd.store.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * 简单的LiveData包装类
 */
public class BelrovanLiveData<T> {
    private MutableLiveData<T> liveData;
    private T value;

    public BelrovanLiveData() {
        this(null);
    }

    public BelrovanLiveData(T initialValue) {
        this.value = initialValue;
        this.liveData = new MutableLiveData<>();
        // A null initial value is not pushed, so the LiveData starts with no value and observers
        // are not called until the first setValue.
        if (initialValue != null) {
            liveData.setValue(initialValue);
        }
    }

    /**
     * 获取LiveData实例
     */
    public LiveData<T> getLiveData() {
        return liveData;
    }

    /**
     * 获取当前值
     */
    public T getValue() {
        // Reads from the LiveData, not from the private field.
        return liveData.getValue();
    }

    /**
     * 设置值
     */
    public void setValue(T value) {
        this.value = value;
        liveData.setValue(value);
    }

    /**
     * 更新值
     */
    public void updateValue(T value) {
        setValue(value);
    }

    /**
     * 检查是否有值
     */
    public boolean hasValue() {
        return getValue() != null;
    }

    /**
     * 清除值
     */
    public void clear() {
        // Unlike a null passed to the constructor, clearing pushes null, and observers receive it
        // as a change.
        setValue(null);
    }

    /**
     * 观察LiveData
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // Lifecycle-bound: the observer is only called while the owner is at least started, and it
        // is removed when the owner is destroyed.
        liveData.observe(owner, observer);
    }

    /**
     * 观察LiveData（永久）
     */
    public void observeForever(Observer<T> observer) {
        // Stays registered regardless of any lifecycle until removeObserver is called with the
        // same instance.
        liveData.observeForever(observer);
    }

    /**
     * 移除观察者
     */
    public void removeObserver(Observer<T> observer) {
        liveData.removeObserver(observer);
    }
}
