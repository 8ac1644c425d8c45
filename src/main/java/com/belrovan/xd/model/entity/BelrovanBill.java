package com.belrovan.xd.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 账单实体类
 * Amounts are in fen (1 yuan = 100). direction is -1 for an expense and 1 for an income.
 */
public class BelrovanBill implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;                    // 账单ID
    private String accountId;             // 账本ID
    private String categoryId;            // 分类ID
    private String categoryName;          // 分类名称
    private long amount;                  // 金额（分）
    private int direction;                // 方向：-1支出，1收入
    private String remark;                // 备注
    private long time;                    // 账单时间（毫秒）
    private List<String> tags;            // 标签列表
    private int fromType;                 // 来源类型：3截图识别，4语音记账

    public BelrovanBill() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
