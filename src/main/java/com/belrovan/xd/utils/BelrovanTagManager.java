/*
 * Derives labels for a bill and keeps user-defined labels and per-label use counts in one private
 * SharedPreferences file. generateTags is the entry point: it gathers labels from the fixed
 * category table, keyword scans of the remark, the amount band, the time of day, weekday and day
 * of month, and matching custom labels, then drops duplicates. Custom labels are reread from
 * preferences on every call and written back as one whole JSON list after each change. Counts live
 * in an in-memory map loaded once at construction and saved whole after each change, and
 * getPopularTags and getRecommendedTags rank from it.
 */
package com.belrovan.xd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 标签管理工具类
 * 负责自动为账单生成标签
 * 支持基于规则的自动标签生成
 *
 * Tags come from fixed category rules, merchant and remark keywords, amount bands, time of day
 * and user-defined tags, all stored in one private preferences file.
 */
public class BelrovanTagManager {

    private static final String TAG = "TagManager";
    private static final String PREF_NAME = "belrovan_tag_prefs";
    /**
     * Both keys hold JSON text: custom_tags a list of strings, tag_frequency an object from tag to
     * count.
     */
    private static final String KEY_CUSTOM_TAGS = "custom_tags";
    private static final String KEY_TAG_FREQUENCY = "tag_frequency";

    // 单例实例
    private static BelrovanTagManager mInstance;
    // 上下文
    private Context mContext;
    // 偏好设置
    private SharedPreferences mPrefs;
    // Gson实例
    private Gson mGson;
    // 标签频率统计
    private Map<String, Integer> mTagFrequency;

    // 标签规则映射表
    private static final Map<String, List<String>> TAG_RULES = new ConcurrentHashMap<>();

    // 默认标签规则
    static {
        // Keys must equal a bill's category name exactly, and a rule tag is added only when the
        // bill's remark contains it, so category 餐饮 with remark 午餐外卖 yields 午餐 and 外卖.
        TAG_RULES.put("餐饮", createList("早餐", "午餐", "晚餐", "聚餐", "外卖", "咖啡", "奶茶", "零食", "水果"));
        TAG_RULES.put("交通", createList("打车", "地铁", "公交", "出租车", "加油", "停车", "过路费", "出行"));
        TAG_RULES.put("购物", createList("服装", "数码", "日用品", "护肤品", "书籍", "礼品", "家居", "运动"));
        TAG_RULES.put("娱乐", createList("电影", "游戏", "KTV", "旅游", "健身", "聚会", "生日", "节日"));
        TAG_RULES.put("生活", createList("水电", "房租", "物业", "手机费", "网费", "保险", "医疗", "份子钱"));
        TAG_RULES.put("教育", createList("学费", "书本", "培训", "课程", "考试", "资料", "文具"));
        TAG_RULES.put("收入", createList("工资", "奖金", "兼职", "退款", "投资收益", "红包", "压岁钱"));
    }

    /**
     * 私有构造函数
     */
    private BelrovanTagManager(Context context) {
        // The application context is kept because the singleton outlives any single screen.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mGson = new Gson();
        // Counts are read from preferences only here; after this the map is the working copy and
        // every change writes the whole map back.
        mTagFrequency = loadTagFrequency();
    }

    /**
     * 获取单例实例
     */
    public static synchronized BelrovanTagManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same instance whatever
        // context they pass.
        if (mInstance == null) {
            mInstance = new BelrovanTagManager(context);
        }
        return mInstance;
    }

    /**
     * 为账单生成标签
     * @param bill 账单
     * @return 标签列表
     */
    public List<String> generateTags(BelrovanBill bill) {
        List<String> tags = new ArrayList<>();

        // A null bill yields an empty list rather than an exception.
        if (bill == null) {
            return tags;
        }

        Log.d(TAG, "为账单生成标签: " + bill.getRemark());

        // 1. 基于分类添加标签
        String category = bill.getCategoryName();
        if (category != null && !category.isEmpty()) {
            // 添加分类相关标签
            List<String> categoryTags = TAG_RULES.get(category);
            if (categoryTags != null) {
                // 根据备注内容过滤相关标签
                String remark = bill.getRemark();
                for (String tag : categoryTags) {
                    if (remark != null && (remark.contains(tag) || bill.getRemark().contains(tag))) {
                        tags.add(tag);
                    }
                }
            }
        }

        // 2. 基于商家添加标签
        String merchant = bill.getRemark(); // 简化：备注可能包含商家
        // The remark is scanned as merchant text, so a remark such as 星巴克拿铁 adds 咖啡, 连锁店 and 商务.
        if (merchant != null) {
            List<String> merchantTags = extractMerchantTags(merchant);
            tags.addAll(merchantTags);
        }

        // 3. 基于备注内容添加标签
        String remark = bill.getRemark();
        if (remark != null) {
            List<String> remarkTags = extractRemarkTags(remark);
            tags.addAll(remarkTags);
        }

        // 4. 基于金额添加标签
        List<String> amountTags = generateAmountTags(bill.getAmount(), bill.getDirection());
        tags.addAll(amountTags);

        // 5. 基于时间添加标签
        List<String> timeTags = generateTimeTags(bill.getTime());
        tags.addAll(timeTags);

        // 6. 基于自定义规则添加标签
        List<String> customTags = getCustomTagsForBill(bill);
        tags.addAll(customTags);

        // 去重
        Set<String> uniqueTags = new HashSet<>(tags);
        List<String> result = new ArrayList<>(uniqueTags);

        Log.d(TAG, "生成标签: " + result);
        return result;
    }

    /**
     * 从商家名称提取标签
     */
    private List<String> extractMerchantTags(String merchant) {
        List<String> tags = new ArrayList<>();

        // 常见商家类型
        if (merchant.contains("星巴克")) {
            // Each check is independent, so one remark naming several merchants collects all their
            // tags, repeats included.
            tags.addAll(createList("咖啡", "连锁店", "商务"));
        }
        if (merchant.contains("麦当劳")) {
            tags.addAll(createList("快餐", "连锁店", "洋快餐"));
        }
        if (merchant.contains("滴滴")) {
            tags.addAll(createList("网约车", "出行", "便捷"));
        }
        if (merchant.contains("美团")) {
            tags.addAll(createList("外卖", "团购", "便民"));
        }
        if (merchant.contains("地铁")) {
            tags.addAll(createList("公共交通", "环保", "通勤"));
        }

        return tags;
    }

    /**
     * 从备注内容提取标签
     */
    private List<String> extractRemarkTags(String remark) {
        List<String> tags = new ArrayList<>();

        // 关键词匹配
        if (remark.contains("聚餐") || remark.contains("请客")) {
            // Each rule maps one or more synonyms to a single tag, for example 请客 also yields 聚餐.
            tags.add("聚餐");
        }
        if (remark.contains("生日")) {
            tags.add("生日");
        }
        if (remark.contains("礼物") || remark.contains("礼品")) {
            tags.add("礼物");
        }
        if (remark.contains("学习") || remark.contains("培训")) {
            tags.add("学习");
        }
        if (remark.contains("出差") || remark.contains("工作")) {
            tags.add("工作");
        }

        return tags;
    }

    /**
     * 根据金额生成标签
     */
    private List<String> generateAmountTags(long amount, int direction) {
        List<String> tags = new ArrayList<>();

        // Amounts are in fen, e.g. 150000 becomes 1500.0 yuan, which is 大额消费 as an expense and
        // 中等收入 as income; direction 1 means income and every other value is treated as expense.
        double amountYuan = amount / 100.0;

        if (direction == 1) { // 收入
            if (amountYuan >= 10000) {
                tags.add("大额收入");
            } else if (amountYuan >= 1000) {
                tags.add("中等收入");
            } else {
                tags.add("小额收入");
            }
        } else { // 支出
            if (amountYuan >= 1000) {
                tags.add("大额消费");
            } else if (amountYuan >= 100) {
                tags.add("中等消费");
            } else {
                tags.add("小额消费");
            }
        }

        return tags;
    }

    /**
     * 根据时间生成标签
     */
    private List<String> generateTimeTags(long time) {
        List<String> tags = new ArrayList<>();

        // The timestamp is read as epoch milliseconds in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // 时段标签
        if (hour >= 6 && hour < 9) {
            tags.add("早晨");
        } else if (hour >= 9 && hour < 12) {
            tags.add("上午");
        } else if (hour >= 12 && hour < 14) {
            tags.add("中午");
        } else if (hour >= 14 && hour < 18) {
            tags.add("下午");
        } else if (hour >= 18 && hour < 22) {
            tags.add("晚上");
        } else {
            // This branch covers 22:00 through 05:59.
            tags.add("深夜");
        }

        // 星期标签
        switch (dayOfWeek) {
            // Every DAY_OF_WEEK value has a case, so exactly one weekday tag is added.
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
                tags.add("工作日");
                break;
            case Calendar.FRIDAY:
                tags.add("周五");
                break;
            case Calendar.SATURDAY:
            case Calendar.SUNDAY:
                tags.add("周末");
                break;
        }

        // 月份标签
        if (dayOfMonth <= 5) {
            tags.add("月初");
        } else if (dayOfMonth >= 25) {
            tags.add("月末");
        }

        return tags;
    }

    /**
     * 获取自定义规则的标签
     */
    private List<String> getCustomTagsForBill(BelrovanBill bill) {
        List<String> customTags = getAllCustomTags();
        List<String> matchedTags = new ArrayList<>();

        // Remark and category are joined so one custom tag can match either; matching is a
        // case-insensitive substring test.
        String billText = (bill.getRemark() + " " + bill.getCategoryName()).toLowerCase();

        for (String tag : customTags) {
            if (billText.contains(tag.toLowerCase())) {
                matchedTags.add(tag);
            }
        }

        return matchedTags;
    }

    /**
     * 获取所有自定义标签
     */
    public List<String> getAllCustomTags() {
        // With nothing saved the default "[]" gives an empty list; each call builds a new list, so
        // callers can change it without touching stored data.
        String json = mPrefs.getString(KEY_CUSTOM_TAGS, "[]");
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> tags = mGson.fromJson(json, type);
        return tags != null ? tags : new ArrayList<>();
    }

    /**
     * 添加自定义标签
     */
    public void addCustomTag(String tag) {
        List<String> tags = getAllCustomTags();
        // List.contains compares exactly, so tags differing only in case are stored separately
        // even though matching ignores case.
        if (!tags.contains(tag)) {
            tags.add(tag);
            saveCustomTags(tags);
        }
    }

    /**
     * 移除自定义标签
     */
    public void removeCustomTag(String tag) {
        List<String> tags = getAllCustomTags();
        // Only the first equal entry is removed, and the list is written back even when nothing
        // matched.
        tags.remove(tag);
        saveCustomTags(tags);
    }

    /**
     * 保存自定义标签
     */
    private void saveCustomTags(List<String> tags) {
        String json = mGson.toJson(tags);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getAllCustomTags already sees the change.
        mPrefs.edit().putString(KEY_CUSTOM_TAGS, json).apply();
    }

    /**
     * 获取标签频率
     */
    public int getTagFrequency(String tag) {
        return mTagFrequency.getOrDefault(tag, 0);
    }

    /**
     * 更新标签频率
     */
    public void updateTagFrequency(String tag) {
        // Counts only grow here; clearTagStatistics is the only way to reset them.
        int currentFreq = mTagFrequency.getOrDefault(tag, 0);
        mTagFrequency.put(tag, currentFreq + 1);
        saveTagFrequency();
    }

    /**
     * 获取热门标签
     */
    public List<String> getPopularTags(int limit) {
        // 按频率排序
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(mTagFrequency.entrySet());
        // Sorted by count, highest first; List.sort is stable, so equal counts keep the map's
        // iteration order.
        entries.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));

        // 返回前N个
        List<String> popularTags = new ArrayList<>();
        // A limit above the number of entries returns all of them; zero or a negative limit
        // returns an empty list.
        for (int i = 0; i < Math.min(limit, entries.size()); i++) {
            popularTags.add(entries.get(i).getKey());
        }

        return popularTags;
    }

    /**
     * 搜索标签
     */
    public List<String> searchTags(String keyword) {
        List<String> allTags = getAllCustomTags();
        List<String> matchedTags = new ArrayList<>();

        // An empty or null keyword returns every custom tag; only custom tags are searched, not
        // the counted ones.
        if (keyword == null || keyword.isEmpty()) {
            return allTags;
        }

        String lowerKeyword = keyword.toLowerCase();
        for (String tag : allTags) {
            if (tag.toLowerCase().contains(lowerKeyword)) {
                matchedTags.add(tag);
            }
        }

        return matchedTags;
    }

    /**
     * 获取标签统计信息
     */
    public Map<String, Integer> getTagStatistics() {
        // A copy is returned, so callers cannot alter the live counts.
        return new HashMap<>(mTagFrequency);
    }

    /**
     * 加载标签频率
     */
    private Map<String, Integer> loadTagFrequency() {
        // With nothing saved the default "{}" gives an empty map.
        String json = mPrefs.getString(KEY_TAG_FREQUENCY, "{}");
        Type type = new TypeToken<Map<String, Integer>>() {}.getType();
        Map<String, Integer> frequency = mGson.fromJson(json, type);
        return frequency != null ? frequency : new HashMap<>();
    }

    /**
     * 保存标签频率
     */
    private void saveTagFrequency() {
        String json = mGson.toJson(mTagFrequency);
        mPrefs.edit().putString(KEY_TAG_FREQUENCY, json).apply();
    }

    /**
     * 清空标签统计
     */
    public void clearTagStatistics() {
        mTagFrequency.clear();
        saveTagFrequency();
    }

    /**
     * 获取推荐标签（基于历史）
     */
    public List<String> getRecommendedTags(int limit) {
        List<String> recommended = new ArrayList<>();

        // 基于热门标签
        recommended.addAll(getPopularTags(limit / 2));

        // 基于分类标签
        for (String category : TAG_RULES.keySet()) {
            // Up to three tags from each of the seven categories are added; a ConcurrentHashMap
            // does not iterate in insertion order, so which categories come first after the
            // popular tags is not fixed.
            recommended.addAll(TAG_RULES.get(category).subList(0, Math.min(3, TAG_RULES.get(category).size())));
        }

        // 去重并限制数量
        Set<String> unique = new LinkedHashSet<>(recommended);
        List<String> result = new ArrayList<>(unique);

        // The set keeps the first-seen order, so the popular tags come first and survive the cut.
        return result.subList(0, Math.min(limit, result.size()));
    }

    /**
     * 创建字符串列表的辅助方法
     */
    private static List<String> createList(String... items) {
        // Returns a mutable ArrayList, which callers such as extractMerchantTags pass straight to
        // addAll.
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
