package io.dcloud.activity.bank;

/**
 * A bank, named by its SWIFT/BIC code, plus the card number and holder name entered for it.
 */
public class BankCard {

    private String bankCode;
    private String cardNum;
    private String name;

    public BankCard(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * The Chinese name of the bank; an unknown code is returned as it is.
     */
    public String getBankName() {
        if (bankCode == null) {
            return "";
        }
        switch (bankCode) {
            case "ICBKCNBJ":
                return "中国工商银行";
            case "PCBCCNBJ":
                return "中国建设银行";
            case "ABOCCNBJ":
                return "中国农业银行";
            case "COMMCNSH":
                return "交通银行";
            case "CMBCCNBS":
                return "招商银行";
            case "CIBKCNBJ":
                return "中信银行";
            case "SPDBCNSH":
                return "浦发银行";
            case "SZDBCNBS":
                return "平安银行";
            case "MSBCCNBJ":
                return "中国民生银行";
            case "SZCBCNBS":
                return "深圳农村商业银行";
            default:
                return bankCode;
        }
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
