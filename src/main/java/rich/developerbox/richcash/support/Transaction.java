/*
 * Holds one transaction record that Gson maps from JSON. It keeps a number, a type, a carrier, an
 * amount, a date and a status. Every field is a String, including the amount and the date, so
 * callers must parse and check them themselves; the class only stores and returns them.
 */
package rich.developerbox.richcash.support;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    /**
     * Each annotation gives the JSON key Gson reads into the field below, so the key can differ
     * from the field name; mobile_no feeds mAccountNo, for example.
     */
    @SerializedName("mobile_no")
    private String mAccountNo;
    @SerializedName("rechargefor")
    private String mRechargeType;
    @SerializedName("operator")
    private String mCarrier;
    @SerializedName("amount")
    private String mRechargeAmount;
    @SerializedName("dated")
    private String mDateTime;
    @SerializedName("status")
    private String status;


    /**
     * The parameter order (number, type, carrier, amount, date, status) must be kept by callers,
     * since all six are Strings and the compiler cannot catch them being swapped.
     */
    public Transaction(String accountNo,String rechargeType, String carrierType, String rechargeAmount, String date,String status) {
        mAccountNo = accountNo;
        mRechargeType = rechargeType;
        mCarrier = carrierType;
        mRechargeAmount = rechargeAmount;
        mDateTime = date;
        this.status=status;
    }

    public String getAccountNo() {
        return mAccountNo;
    }

    public void setAccountNo(String accountNo) {
        mAccountNo = accountNo;
    }

    public String getRechargeType() {
        return mRechargeType;
    }

    public void setRechargeType(String rechargeType) {
        mRechargeType = rechargeType;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public String getRechargeAmount() {
        return mRechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        mRechargeAmount = rechargeAmount;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getStatus(){
        return  status;
    }
    public void setStatus(String sta){
        status=sta;
    }
}
