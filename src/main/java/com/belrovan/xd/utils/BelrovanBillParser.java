/*
 * Turns OCR text lines from a screenshot into bill entities. parseBills joins the lines into one
 * text and passes a copy with the dates removed to extractAmounts, while extractTimestamp reads
 * the full text. The merchant is found in the separate lines, and the category is looked up from
 * that merchant. createBill then fills one bill for each amount. The instance holds no mutable
 * state, since only constant patterns and tables are shared.
 */
package com.belrovan.xd.utils;

import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanBill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账单解析器 - 从OCR文本中提取账单信息
 */
public class BelrovanBillParser {
    
    private static final String TAG = "BillParser";
    
    // 金额提取正则：货币符号之后的数字，或带小数的数字（订单号、数量等整数不是金额）
    private static final Pattern AMOUNT_PATTERN = Pattern.compile(
            "(?:[¥￥]\\s*|(?=[0-9]+\\.[0-9]))([0-9]+(?:\\.[0-9]{1,2})?)");
    
    // 日期时间提取正则
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "(\\d{4})[-年](\\d{1,2})[-月](\\d{1,2})[日]?\\s*(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
    
    // 常见商户关键词
    private static final String[] MERCHANT_KEYWORDS = {
        "星巴克", "麦当劳", "肯德基", "支付宝", "微信", "美团", "滴滴", "淘宝", "京东",
        "拼多多", "饿了么", "盒马", "全家", "711", "地铁", "公交", "出租车", "加油站",
        "超市", "商场"
    };
    
    // 商户到分类的映射：{商户关键词, 分类, 子分类}
    private static final String[][] CATEGORY_MAPPING = {
            {"星巴克", "咖啡", "饮品"},
            {"麦当劳", "餐饮", "快餐"},
            {"肯德基", "餐饮", "快餐"},
            {"支付宝", "支付", "转账"},
            {"微信", "支付", "转账"},
            {"美团", "餐饮", "外卖"},
            {"滴滴", "交通", "出行"},
            {"地铁", "交通", "出行"},
            {"公交", "交通", "出行"},
            {"超市", "购物", "日用品"},
            {"商场", "购物", "服饰"}
    };
    
    /**
     * 解析OCR文本，提取账单列表
     */
    public List<BelrovanBill> parseBills(List<String> ocrLines) {
        // Every amount found becomes its own bill (a date, an order number or a count is no
        // amount), and all of them share one timestamp, merchant and category taken from the whole
        // text. Empty input gives an empty list.
        List<BelrovanBill> bills = new ArrayList<>();
        
        // 将所有OCR结果合并成完整文本进行分析
        String fullText = String.join("\n", ocrLines);
        Log.d(TAG, "OCR完整文本: " + fullText);
        
        // 提取金额信息（先去掉日期时间，日期里的数字不是金额）
        List<AmountInfo> amounts = extractAmounts(DATE_PATTERN.matcher(fullText).replaceAll(""));
        Log.d(TAG, "识别到 " + amounts.size() + " 个金额");
        
        // 提取时间信息
        long timestamp = extractTimestamp(fullText);
        // The timestamp comes from the unstripped text, because the copy given to extractAmounts
        // no longer contains the date.
        Log.d(TAG, "识别到时间戳: " + timestamp);
        
        // 提取商户信息
        String merchant = extractMerchant(ocrLines);
        // The merchant search runs over the separate lines, so the first line that holds any
        // keyword decides.
        Log.d(TAG, "识别到商户: " + merchant);
        
        // 识别分类
        String category = extractCategory(merchant);
        Log.d(TAG, "识别到类别: " + category);
        
        // 为每个金额创建账单
        for (AmountInfo amount : amounts) {
            BelrovanBill bill = createBill(amount, timestamp, merchant, category, fullText);
            // createBill returns null only when filling the bill throws; that amount is dropped
            // and the rest are kept.
            if (bill != null) {
                bills.add(bill);
            }
        }
        
        // The list can be empty even when a merchant or a date was recognised, because bills exist
        // only for matched amounts.
        return bills;
    }
    
    /**
     * 提取金额信息
     */
    private List<AmountInfo> extractAmounts(String text) {
        List<AmountInfo> amounts = new ArrayList<>();
        Matcher matcher = AMOUNT_PATTERN.matcher(text);
        
        while (matcher.find()) {
            try {
                // A number counts only after a currency sign or with a decimal part; group 1 holds
                // only the number without sign or spaces.
                String amountStr = matcher.group(1);
                // Cents are value × 100, rounded to the nearest cent; e.g. 12.5 becomes 1250.
                double amountValue = Double.parseDouble(amountStr);
                
                // 转换为分
                long amountInCents = Math.round(amountValue * 100);
                
                // 判断方向（简单规则：前面紧跟+号为收入，否则为支出）
                int direction = -1; // 默认为支出
                // start() is the start of the whole match, which is the currency sign when there
                // is one. In "+¥8" the character before ¥ is '+', which gives income. In "+12.50"
                // the match starts at the digit, which also gives income. "+ 12.50" with a space
                // counts as an expense.
                int startPos = matcher.start();
                if (startPos > 0 && text.charAt(startPos - 1) == '+') {
                    direction = 1; // 收入
                }
                
                // The amount is already in cents here. Math.round keeps 0.29 at 29, where a plain
                // cast of 0.29 × 100 (28.999…) would give 28.
                amounts.add(new AmountInfo(amountInCents, direction, amountStr));
                
            } catch (Exception e) {
                // A failed number is logged and skipped, and find() continues with the next match.
                Log.w(TAG, "解析金额失败: " + matcher.group(), e);
            }
        }
        
        return amounts;
    }
    
    /**
     * 提取时间信息
     */
    private long extractTimestamp(String text) {
        // Only the first date-time in the text is used, and any later ones are ignored.
        Matcher matcher = DATE_PATTERN.matcher(text);
        if (matcher.find()) {
            try {
                int year = Integer.parseInt(matcher.group(1));
                int month = Integer.parseInt(matcher.group(2));
                int day = Integer.parseInt(matcher.group(3));
                int hour = Integer.parseInt(matcher.group(4));
                int minute = Integer.parseInt(matcher.group(5));
                // Group 6 is the optional seconds part; it is null when the text has only hours
                // and minutes, so seconds become 0.
                int second = matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0;
                
                // 构建日期字符串并解析
                String dateStr = String.format(Locale.getDefault(), 
                        "%04d-%02d-%02d %02d:%02d:%02d", 
                        year, month, day, hour, minute, second);
                
                // A new formatter is made for each call, in the default time zone. It is lenient
                // by default, so an out-of-range value such as month 13 rolls into the next year
                // instead of failing.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(dateStr);
                
                return date != null ? date.getTime() : System.currentTimeMillis();
                
            } catch (Exception e) {
                Log.w(TAG, "解析日期失败", e);
            }
        }
        
        // Reached when no date-time matches or when parsing threw, so a bill never lacks a time.
        return System.currentTimeMillis(); // 默认当前时间
    }
    
    /**
     * 提取商户信息
     */
    private String extractMerchant(List<String> lines) {
        // 从已知的商户列表中匹配
        for (String line : lines) {
            // Within a line, keywords are tried in array order, not text order: a line holding
            // both 微信 and 星巴克 yields 星巴克, because it is listed first.
            for (String keyword : MERCHANT_KEYWORDS) {
                if (line.contains(keyword)) {
                    return keyword;
                }
            }
        }
        
        return "未知商户";
    }
    
    /**
     * 根据商户提取分类
     */
    private String extractCategory(String merchant) {
        for (String[] mapping : CATEGORY_MAPPING) {
            // The merchant is either a keyword or the unknown fallback, so the first mapping row
            // whose keyword it contains gives the category.
            if (merchant.contains(mapping[0])) {
                return mapping[1];
            }
        }
        // Used for the unknown fallback and for keywords without a mapping row, such as 淘宝 or 京东.
        return "其他";
    }
    
    /**
     * 创建账单对象
     */
    private BelrovanBill createBill(AmountInfo amountInfo, long timestamp, String merchant, String category, String fullText) {
        // Apart from amount and direction, every bill from one parse gets the same account,
        // category, remark and time.
        try {
            BelrovanBill bill = new BelrovanBill();
            
            // 基本信息
            bill.setAccountId("default_account");
            // The id is "cat_" plus the absolute String.hashCode of the name, which is fixed by
            // the language, so one category name always gives the same id on every device and run.
            bill.setCategoryId(getCategoryId(category));
            bill.setCategoryName(category);
            bill.setAmount(amountInfo.amount);
            bill.setDirection(amountInfo.direction);
            // For example, merchant 星巴克 gives "星巴克 - 截图识别", and the unknown fallback gives just
            // "截图识别".
            bill.setRemark(merchant.equals("未知商户") ? "截图识别" : merchant + " - 截图识别");
            bill.setTime(timestamp); // 使用时间戳

            // 标签
            List<String> tags = new ArrayList<>();
            tags.add("截图识别");
            tags.add("OCR");
            bill.setTags(tags);

            // 来源类型
            bill.setFromType(3);
            
            return bill;
            
        } catch (Exception e) {
            // Any exception while filling the bill becomes null, which parseBills skips.
            Log.e(TAG, "创建账单失败", e);
            return null;
        }
    }

    /**
     * 根据分类名称获取分类ID
     */
    private String getCategoryId(String category) {
        // 基于分类名称的哈希值生成ID
        return "cat_" + Math.abs(category.hashCode());
    }
    
    /**
     * 金额信息类
     */
    private static class AmountInfo {
        long amount;        // 金额（分）
        int direction;      // 方向：1收入，-1支出
        String rawAmount;   // 原始金额字符串
        
        AmountInfo(long amount, int direction, String rawAmount) {
            this.amount = amount;
            this.direction = direction;
            this.rawAmount = rawAmount;
        }
    }
}
