/*
 * Turns one recognised sentence into at most one bill. parseVoiceText first requires a positive
 * amount, taken from the first run of Arabic digits or else the first run of Chinese numerals,
 * then picks direction, merchant, category and remark from fixed keyword tables by substring
 * search, with the time set to now. The merchant found feeds both the category choice and the
 * final remark, and the literal 未知商户 marks that none was found. Amounts are carried in fen.
 */
package com.belrovan.xd.utils;

import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanBill;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语音解析工具类
 * 提供简单的语音识别文本解析功能
 * 实现语音转文字后的账单识别
 *
 * Builds at most one bill from one recognised sentence, using keyword tables and simple number
 * parsing.
 */
public class BelrovanVoiceParser {

    private static final String TAG = "VoiceParser";

    // 金额关键词
    private static final String[] AMOUNT_KEYWORDS = {
        "花了", "消费", "支付", "买了", "用", "转", "收入", "进账"
    };

    // 商家关键词
    private static final String[] MERCHANT_KEYWORDS = {
        "星巴克", "麦当劳", "肯德基", "支付宝", "微信", "美团", "滴滴",
        "淘宝", "京东", "拼多多", "饿了么", "盒马", "全家", "711",
        "地铁", "公交", "出租车", "加油站", "超市", "商场", "餐厅", "饭店"
    };

    // 分类关键词
    private static final String[][] CATEGORY_KEYWORDS = {
        {"餐饮", "餐厅", "吃饭", "美食", "麦当劳", "肯德基", "星巴克"},
        {"交通", "打车", "地铁", "公交", "出租车", "滴滴"},
        {"购物", "淘宝", "京东", "拼多多", "超市", "商场"},
        {"娱乐", "电影", "游戏", "KTV", "网吧"},
        {"生活", "水电", "房租", "物业", "手机费", "网费"},
        {"医疗", "医院", "药店", "看病", "体检"},
        {"教育", "学费", "书本", "培训", "课程"},
        {"工资", "奖金", "兼职", "收入", "进账"}
    };

    // 进账关键词
    private static final String[] INCOME_KEYWORDS = {
        "收入", "进账", "工资", "奖金", "兼职", "退款", "还钱", "收回"
    };

    // 支出关键词
    private static final String[] EXPENSE_KEYWORDS = {
        "花了", "消费", "支付", "买了", "用", "转账", "支出"
    };

    /**
     * 解析语音文本，提取账单信息
     * @param voiceText 语音识别文本
     * @return 解析出的账单列表
     */
    public List<BelrovanBill> parseVoiceText(String voiceText) {
        List<BelrovanBill> bills = new ArrayList<>();

        // Null or blank text yields an empty list.
        if (voiceText == null || voiceText.trim().isEmpty()) {
            return bills;
        }

        Log.d(TAG, "解析语音文本: " + voiceText);

        // 提取金额
        long amount = extractAmount(voiceText);
        // Without a positive amount no bill is made, whatever other keywords the text contains.
        if (amount <= 0) {
            Log.w(TAG, "未识别到有效金额");
            return bills;
        }

        // 判断是收入还是支出
        int direction = extractDirection(voiceText);

        // 提取时间
        long time = extractTime(voiceText);

        // 提取商家名称
        String merchant = extractMerchant(voiceText);

        // 提取分类
        String category = extractCategory(voiceText, merchant);

        // 提取备注
        String remark = extractRemark(voiceText);

        // 创建账单
        BelrovanBill bill = createBill(amount, direction, time, merchant, category, remark, voiceText);

        // createBill returns null only when building the bill throws.
        if (bill != null) {
            bills.add(bill);
        }

        return bills;
    }

    /**
     * 提取金额
     */
    private long extractAmount(String text) {
        // 阿拉伯数字优先："一杯咖啡35元" 的金额是 35，不是 "一"
        Pattern pattern = Pattern.compile("(\\d+(?:\\.\\d{1,2})?)");
        Matcher matcher = pattern.matcher(text);

        // Only the first digit run counts, so 第2杯咖啡35元 gives 2, and 12.345 matches as 12.34,
        // giving 1234 fen.
        if (matcher.find()) {
            String amountStr = matcher.group(1);
            try {
                double amount = Double.parseDouble(amountStr);
                // "12.5" becomes 1250 fen, rounded to the nearest fen.
                return Math.round(amount * 100);
            } catch (NumberFormatException e) {
                Log.e(TAG, "金额解析失败: " + amountStr, e);
            }
        }

        // 匹配中文数字
        pattern = Pattern.compile("([一二三四五六七八九十百千万两零壹贰叁肆伍陆柒捌玖拾佰仟萬億]+)");
        matcher = pattern.matcher(text);

        // Only the first run of Chinese numeral characters counts.
        if (matcher.find()) {
            String amountStr = matcher.group(1);
            long amount = parseChineseNumber(amountStr);
            // A run that parses to 0, such as 零 alone, falls through to the final 0 and no bill is
            // made.
            if (amount > 0) {
                return amount * 100; // 转换为分
            }
        }

        return 0;
    }

    /**
     * 解析中文数字
     */
    private long parseChineseNumber(String chineseNumber) {
        // 大写数字按小写处理："叁拾伍" 同 "三十五"
        String formal = "壹贰叁肆伍陆柒捌玖拾佰仟萬";
        String plain = "一二三四五六七八九十百千万";
        // Characters are mapped by position, so formal and plain must stay the same length and
        // aligned.
        for (int i = 0; i < formal.length(); i++) {
            chineseNumber = chineseNumber.replace(formal.charAt(i), plain.charAt(i));
        }
        // 简单的中文数字解析：单位前的部分乘以单位，再加上单位后的部分（"一百五十" = 1*100 + 50）
        if (chineseNumber.contains("万")) {
            // Splits at the first occurrence of the largest unit: 三千五百 gives 3*1000 plus 五百, which
            // gives 5*100 plus an empty rest counted as 0, so 3500.
            int index = chineseNumber.indexOf("万");
            long base = parseChineseNumber(chineseNumber.substring(0, index));
            return base * 10000 + parseChineseNumber(chineseNumber.substring(index + 1));
        } else if (chineseNumber.contains("千")) {
            int index = chineseNumber.indexOf("千");
            long base = parseChineseNumber(chineseNumber.substring(0, index));
            return base * 1000 + parseChineseNumber(chineseNumber.substring(index + 1));
        } else if (chineseNumber.contains("百")) {
            // Unlike the 十 branch, an empty part before 万, 千 or 百 parses to 0, so 百 alone gives 0.
            int index = chineseNumber.indexOf("百");
            long base = parseChineseNumber(chineseNumber.substring(0, index));
            return base * 100 + parseChineseNumber(chineseNumber.substring(index + 1));
        } else if (chineseNumber.contains("十")) {
            // "十五" 是 15：十前没有数字时按一计
            int index = chineseNumber.indexOf("十");
            long base = index == 0 ? 1 : parseSimpleChineseNumber(chineseNumber.substring(0, index));
            return base * 10 + parseSimpleChineseNumber(chineseNumber.substring(index + 1));
        } else {
            return parseSimpleChineseNumber(chineseNumber);
        }
    }

    /**
     * 解析简单的中文数字（无单位），无法识别的字符按0计
     */
    private long parseSimpleChineseNumber(String number) {
        long result = 0;

        // Digits are joined in base ten, so 零五 gives 5 and 一百零五 therefore gives 100 + 5 = 105.
        for (char c : number.toCharArray()) {
            int digit = 0;
            switch (c) {
                case '一': digit = 1; break;
                case '二': case '两': digit = 2; break;
                case '三': digit = 3; break;
                case '四': digit = 4; break;
                case '五': digit = 5; break;
                case '六': digit = 6; break;
                case '七': digit = 7; break;
                case '八': digit = 8; break;
                case '九': digit = 9; break;
                case '十': digit = 10; break;
                default: digit = 0; break;
            }
            result = result * 10 + digit;
        }

        return result;
    }

    /**
     * 判断收支方向
     */
    private int extractDirection(String text) {
        // 检查收入关键词
        for (String keyword : INCOME_KEYWORDS) {
            // Income words are checked first, so text with both 转账 and 退款 is income.
            if (text.contains(keyword)) {
                return 1; // 收入
            }
        }

        // 检查支出关键词
        for (String keyword : EXPENSE_KEYWORDS) {
            if (text.contains(keyword)) {
                return -1; // 支出
            }
        }

        // Text with no keyword from either table counts as an expense.
        return -1; // 默认为支出
    }

    /**
     * 提取时间（使用当前时间）
     */
    private long extractTime(String text) {
        // The text is not read; every bill gets the current time.
        return System.currentTimeMillis();
    }

    /**
     * 提取商家名称
     */
    private String extractMerchant(String text) {
        // The first name in table order wins when the text mentions several.
        for (String merchant : MERCHANT_KEYWORDS) {
            if (text.contains(merchant)) {
                return merchant;
            }
        }
        return "未知商户";
    }

    /**
     * 提取分类
     */
    private String extractCategory(String text, String merchant) {
        // 优先根据商家匹配分类
        if (!merchant.equals("未知商户")) {
            // Each group's first element is the category name and is also matched as a keyword;
            // group order decides ties, e.g. 麦当劳 resolves to 餐饮.
            for (String[] categoryGroup : CATEGORY_KEYWORDS) {
                for (String keyword : categoryGroup) {
                    if (merchant.contains(keyword)) {
                        return categoryGroup[0]; // 返回分类名称
                    }
                }
            }
        }

        // 根据文本内容匹配分类
        for (String[] categoryGroup : CATEGORY_KEYWORDS) {
            for (String keyword : categoryGroup) {
                if (text.contains(keyword)) {
                    return categoryGroup[0];
                }
            }
        }

        // No keyword match anywhere gives 其他.
        return "其他";
    }

    /**
     * 提取备注
     */
    private String extractRemark(String text) {
        // 移除金额关键词
        String remark = text;
        // Example: 星巴克花了35元 loses 花了, then 星巴克, then the digits, leaving 元; removing 转 also cuts
        // 转账 down to 账.
        for (String keyword : AMOUNT_KEYWORDS) {
            remark = remark.replace(keyword, "");
        }

        // 移除商家关键词
        for (String merchant : MERCHANT_KEYWORDS) {
            remark = remark.replace(merchant, "");
        }

        // 清理多余空格和数字
        remark = remark.replaceAll("\\d+", "").replaceAll("\\s+", "");

        // Text left empty by the removals falls back to 语音记账.
        return remark.isEmpty() ? "语音记账" : remark;
    }

    /**
     * 创建账单对象
     */
    private BelrovanBill createBill(long amount, int direction, long time,
                                 String merchant, String category, String remark,
                                 String rawText) {
        try {
            BelrovanBill bill = new BelrovanBill();
            // Every voice bill goes to the fixed account id default_account and, below, gets the
            // fixed tags 语音记账 and AI识别.
            bill.setAccountId("default_account");
            bill.setCategoryId(getCategoryId(category));
            bill.setCategoryName(category);
            bill.setAmount(amount);
            bill.setDirection(direction);

            // 组合备注：商家 + 备注
            String finalRemark = merchant.equals("未知商户") ?
                remark : merchant + " - " + remark;
            bill.setRemark(finalRemark);

            bill.setTime(time);
            List<String> tags = new ArrayList<>();
            tags.add("语音记账");
            tags.add("AI识别");
            bill.setTags(tags);
            bill.setFromType(4); // 4表示语音记账

            return bill;
        } catch (Exception e) {
            Log.e(TAG, "创建账单失败", e);
            return null;
        }
    }

    /**
     * 获取分类ID（简化处理）
     */
    private String getCategoryId(String category) {
        // String.hashCode depends only on the characters, so the same category name always gives
        // the same id across runs.
        return "cat_" + Math.abs(category.hashCode());
    }
}
