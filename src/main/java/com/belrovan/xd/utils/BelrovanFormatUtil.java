package com.belrovan.xd.utils;

import java.math.BigDecimal;

/**
 * 格式化工具类
 */
public class BelrovanFormatUtil {

    /**
     * 金额（分）格式化为元，两位小数，例如 1250 -> "¥12.50"，-5 -> "¥-0.05"
     */
    public static String formatAmount(long amountInFen) {
        // BigDecimal keeps the conversion exact and independent of the default locale.
        return "¥" + BigDecimal.valueOf(amountInFen).movePointLeft(2).setScale(2).toPlainString();
    }
}
