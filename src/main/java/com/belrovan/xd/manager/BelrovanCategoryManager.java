/*
 * Keeps the list of income and expense categories in memory, stores it as JSON in
 * SharedPreferences, and seeds a fixed default set on first launch. Type 1 marks income and type 2
 * marks expense. Categories are found by id, and createCategory rejects a name that already
 * exists. The constructor's load step can itself run initDefaultCategories, which adds to
 * mCategories and saves it.
 */
package com.belrovan.xd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类管理器
 * 负责分类的增删改查
 *
 * Categories are held in mCategories and the whole list is stored as JSON under one key.
 */
public class BelrovanCategoryManager {

    private static final String TAG = "CategoryManager";
    private static final String PREF_NAME = "belrovan_category_prefs";
    private static final String KEY_CATEGORIES = "categories";

    /**
     * Created once by getInstance. The first caller's Context decides which preferences file is
     * read.
     */
    private static BelrovanCategoryManager mInstance;
    private Context mContext;
    private SharedPreferences mPrefs;
    private Gson mGson;
    private List<BelrovanCategory> mCategories;

    private BelrovanCategoryManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mGson = new Gson();
        // mPrefs and mGson must be set before this call, because loading on first launch saves the
        // seeded defaults through them.
        mCategories = loadCategories();
    }

    /**
     * 获取单例实例
     */
    public static synchronized BelrovanCategoryManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BelrovanCategoryManager(context);
        }
        return mInstance;
    }

    /**
     * 创建分类
     */
    public boolean createCategory(BelrovanCategory category) {
        // The name check is an exact, case-sensitive match against the names already stored.
        try {
            Log.d(TAG, "创建分类: " + category.getName());

            // 检查分类名称是否已存在
            if (isCategoryExists(category.getName())) {
                Log.w(TAG, "分类名称已存在");
                return false;
            }

            // 生成分类ID
            if (category.getId() == null || category.getId().isEmpty()) {
                // An id is filled in only when it is missing or empty; an id the caller has
                // already set is kept unchanged.
                category.setId("cat_" + System.currentTimeMillis());
            }

            // 添加到列表
            mCategories.add(category);

            // 保存到SharedPreferences
            saveCategories();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "创建分类失败", e);
            return false;
        }
    }

    /**
     * 更新分类
     */
    public boolean updateCategory(BelrovanCategory category) {
        try {
            Log.d(TAG, "更新分类: " + category.getId());

            for (int i = 0; i < mCategories.size(); i++) {
                // Only the id is matched here; the name check from createCategory is not applied.
                // The first category with that id is replaced.
                if (mCategories.get(i).getId().equals(category.getId())) {
                    mCategories.set(i, category);
                    saveCategories();
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Log.e(TAG, "更新分类失败", e);
            return false;
        }
    }

    /**
     * 删除分类
     */
    public boolean deleteCategory(String categoryId) {
        try {
            Log.d(TAG, "删除分类: " + categoryId);

            // Removes every category with this id and saves only when something was removed.
            boolean removed = mCategories.removeIf(category -> category.getId().equals(categoryId));
            if (removed) {
                saveCategories();
            }

            return removed;
        } catch (Exception e) {
            Log.e(TAG, "删除分类失败", e);
            return false;
        }
    }

    /**
     * 获取所有分类
     */
    public List<BelrovanCategory> getAllCategories() {
        // The list is a copy, but the category objects in it are shared with the manager.
        return new ArrayList<>(mCategories);
    }

    /**
     * 获取支出分类（类型 2）
     */
    public List<BelrovanCategory> getExpenseCategories() {
        List<BelrovanCategory> expenseCategories = new ArrayList<>();
        for (BelrovanCategory category : mCategories) {
            // Type 2 is expense and type 1 is income, matching the values that addDefaultCategory
            // uses.
            if (category.getType() == 2) {
                expenseCategories.add(category);
            }
        }
        return expenseCategories;
    }

    /**
     * 获取收入分类（类型 1）
     */
    public List<BelrovanCategory> getIncomeCategories() {
        List<BelrovanCategory> incomeCategories = new ArrayList<>();
        for (BelrovanCategory category : mCategories) {
            if (category.getType() == 1) {
                incomeCategories.add(category);
            }
        }
        return incomeCategories;
    }

    /**
     * 根据ID获取分类
     */
    public BelrovanCategory getCategoryById(String categoryId) {
        // Returns the live object rather than a copy, or null when no category has this id.
        for (BelrovanCategory category : mCategories) {
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }

    /**
     * 根据名称获取分类
     */
    public BelrovanCategory getCategoryByName(String name) {
        for (BelrovanCategory category : mCategories) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * 初始化默认分类
     */
    public void initDefaultCategories() {
        // Runs only on an empty list, so calling it after clearAllCategories seeds the defaults
        // again.
        if (mCategories.isEmpty()) {
            Log.d(TAG, "初始化默认分类");

            // 支出分类
            addDefaultCategory("餐饮", "ic_food", 2, 1);
            addDefaultCategory("交通", "ic_traffic", 2, 2);
            addDefaultCategory("购物", "ic_shopping", 2, 3);
            addDefaultCategory("娱乐", "ic_entertainment", 2, 4);
            addDefaultCategory("医疗", "ic_medical", 2, 5);
            addDefaultCategory("生活", "ic_living", 2, 6);
            addDefaultCategory("教育", "ic_education", 2, 7);
            addDefaultCategory("旅游", "ic_travel", 2, 8);

            // 收入分类
            addDefaultCategory("工资", "ic_salary", 1, 1);
            addDefaultCategory("奖金", "ic_bonus", 1, 2);
            addDefaultCategory("投资收益", "ic_investment", 1, 3);
            addDefaultCategory("兼职", "ic_parttime", 1, 4);

            saveCategories();
        }
    }

    /**
     * 添加默认分类
     */
    private void addDefaultCategory(String name, String icon, int type, int sort) {
        BelrovanCategory category = new BelrovanCategory();
        // Ids are built from type and sort, such as "cat_2_1", so seeding again produces the same
        // ids. The names are checked with isCategoryExists.
        category.setId("cat_" + type + "_" + sort);
        category.setName(name);
        category.setIcon(icon);
        category.setType(type);
        category.setSort(sort);
        category.setDefault(true);

        // Added without saving; initDefaultCategories saves once after all twelve have been added.
        mCategories.add(category);
    }

    /**
     * 检查分类是否存在
     */
    private boolean isCategoryExists(String name) {
        for (BelrovanCategory category : mCategories) {
            if (category.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存分类到SharedPreferences
     */
    private void saveCategories() {
        try {
            String json = mGson.toJson(mCategories);
            mPrefs.edit().putString(KEY_CATEGORIES, json).apply();
            Log.d(TAG, "分类已保存");
        } catch (Exception e) {
            Log.e(TAG, "保存分类失败", e);
        }
    }

    /**
     * 从SharedPreferences加载分类
     */
    private List<BelrovanCategory> loadCategories() {
        try {
            String json = mPrefs.getString(KEY_CATEGORIES, "");
            // Only a missing key gives an empty string. A list that has been saved empty is stored
            // as "[]", so after clearAllCategories the defaults are not seeded again on the next
            // start.
            if (json.isEmpty()) {
                // 首次启动，初始化默认分类
                mCategories = new ArrayList<>();
                initDefaultCategories();
                return mCategories;
            }

            Type listType = new TypeToken<List<BelrovanCategory>>(){}.getType();
            List<BelrovanCategory> loadedCategories = mGson.fromJson(json, listType);
            // Gson can return null, for example for the JSON text "null", so an empty list is used
            // instead. A parse failure also gives an empty list, without the defaults.
            return loadedCategories != null ? loadedCategories : new ArrayList<>();
        } catch (Exception e) {
            Log.e(TAG, "加载分类失败", e);
            return new ArrayList<>();
        }
    }

    /**
     * 清空所有分类
     */
    public void clearAllCategories() {
        mCategories.clear();
        saveCategories();
    }

    /**
     * 获取分类数量
     */
    public int getCategoryCount() {
        return mCategories.size();
    }

    /**
     * 获取默认分类列表
     */
    public List<BelrovanCategory> getDefaultCategories() {
        List<BelrovanCategory> defaultCategories = new ArrayList<>();
        for (BelrovanCategory category : mCategories) {
            if (category.isDefault()) {
                defaultCategories.add(category);
            }
        }
        return defaultCategories;
    }
}
