/*
 * Persists bills as one JSON array string in a private SharedPreferences file, with a separate
 * stored counter for generated ids. Every change reads the whole list through getAllBills, edits
 * it in memory and writes the whole list back through saveBills, so the cost grows with the number
 * of bills. Writes use apply(), which updates the in-memory preferences at once and writes to disk
 * later, so a following read already sees the change.
 */
package com.belrovan.xd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 账单本地存储工具
 */
public class BelrovanBillStorage {
    
    private static final String PREFS_NAME = "belrovan_bills";
    private static final String KEY_BILLS = "bills";
    private static final String KEY_ID_COUNTER = "id_counter";
    
    private SharedPreferences sharedPreferences;
    private Gson gson;
    
    public BelrovanBillStorage(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }
    
    /**
     * 保存账单
     */
    public void saveBill(BelrovanBill bill) {
        List<BelrovanBill> bills = getAllBills();
        
        // 生成ID
        if (bill.getId() == null || bill.getId().isEmpty()) {
            bill.setId(generateId());
        }
        
        bills.add(bill);
        saveBills(bills);
    }
    
    /**
     * 更新账单
     */
    public void updateBill(BelrovanBill bill) {
        List<BelrovanBill> bills = getAllBills();
        
        // Only the first entry with a matching id is replaced; when none matches, the unchanged
        // list is written back.
        for (int i = 0; i < bills.size(); i++) {
            if (bills.get(i).getId().equals(bill.getId())) {
                bills.set(i, bill);
                break;
            }
        }
        
        saveBills(bills);
    }
    
    /**
     * 删除账单
     */
    public void deleteBill(String billId) {
        List<BelrovanBill> bills = getAllBills();
        
        // The scan runs from the end and stops at the first hit, so with duplicate ids only the
        // last entry is removed.
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (bills.get(i).getId().equals(billId)) {
                bills.remove(i);
                break;
            }
        }
        
        saveBills(bills);
    }
    
    /**
     * 获取所有账单
     */
    public List<BelrovanBill> getAllBills() {
        String billsJson = sharedPreferences.getString(KEY_BILLS, null);
        
        // A missing key or unreadable JSON both give an empty list. The stored string stays until
        // the next save overwrites it with whatever list is then written.
        if (billsJson != null) {
            try {
                Type listType = new TypeToken<List<BelrovanBill>>(){}.getType();
                return gson.fromJson(billsJson, listType);
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
        
        return new ArrayList<>();
    }
    
    /**
     * 根据ID查找账单
     */
    public BelrovanBill getBillById(String billId) {
        List<BelrovanBill> bills = getAllBills();
        
        // The result is a freshly deserialized object, so changing it does not change storage
        // until it is passed to updateBill.
        for (BelrovanBill bill : bills) {
            if (bill.getId().equals(billId)) {
                return bill;
            }
        }
        
        return null;
    }
    
    /**
     * 清空所有账单
     */
    public void clearAllBills() {
        // Only the bill list is removed; the id counter stays, so ids after clearing continue from
        // the old count and are not reused.
        sharedPreferences.edit().remove(KEY_BILLS).apply();
    }
    
    /**
     * 保存账单列表
     */
    private void saveBills(List<BelrovanBill> bills) {
        String billsJson = gson.toJson(bills);
        sharedPreferences.edit()
                .putString(KEY_BILLS, billsJson)
                .apply();
    }
    
    /**
     * 生成账单ID
     */
    private String generateId() {
        // The counter starts at 1: the first generated id is "bill_1", and the stored counter then
        // becomes 2.
        long counter = sharedPreferences.getLong(KEY_ID_COUNTER, 1);
        sharedPreferences.edit()
                .putLong(KEY_ID_COUNTER, counter + 1)
                .apply();
        
        return "bill_" + counter;
    }
}
