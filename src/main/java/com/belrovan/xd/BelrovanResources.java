package com.belrovan.xd;

/**
 * 资源ID映射接口
 *
 * Interface fields are implicitly public static final, so implementers use these names
 * unqualified.
 */
public interface BelrovanResources {
    // Layout IDs
    int LAYOUT_MAIN = 0;
    int LAYOUT_ADD_BILL = 0;
    int LAYOUT_STATISTICS = 0;
    
    // View IDs
    int ID_TV_BALANCE = 0;
    int ID_TV_INCOME = 0;
    int ID_TV_EXPENSE = 0;
    int ID_BTN_ADD = 0;
    int ID_RV_BILLS = 0;
    int ID_BTN_SAVE = 0;
    int ID_ET_AMOUNT = 0;
    int ID_TV_AMOUNT_PREVIEW = 0;
    int ID_SP_CATEGORY = 0;
    int ID_ET_REMARK = 0;
    int ID_TV_TIME = 0;
}
