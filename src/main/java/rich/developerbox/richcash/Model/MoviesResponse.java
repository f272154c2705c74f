/*
 * Models a server reply envelope that Gson fills from JSON: a success status string, account
 * values such as id, balance and earning counts, a referral id, a time value, and two lists, one
 * of Movie products under products and one of Transaction entries under user_trans. Callers check
 * getSuccess first and then read whichever fields that reply carries. Keys absent from the JSON
 * leave their fields null, the lists included.
 */
package rich.developerbox.richcash.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import rich.developerbox.richcash.support.Transaction;

public class MoviesResponse {


    @SerializedName("success")
    private String success;

    @SerializedName("id")
    private String id;

    @SerializedName("password")
    private String password;

    @SerializedName("message")
    private String message;

    @SerializedName("balance")
    private String balance;

    @SerializedName("click")
    private  String  click;

    @SerializedName("install")
    private String  install;

    /**
     * Several keys differ from their field names: moneyinstall goes to minstall, moneyoffer to
     * moffer, totalmoney to tmoney, and ref_id to refid.
     */
    @SerializedName("moneyinstall")
    private String  minstall;

    @SerializedName("moneyoffer")
    private String  moffer;

    @SerializedName("totalmoney")
    private String  tmoney;

    @SerializedName("refer")
    private String  refer;

    @SerializedName("ref_id")
    private String  refid;

    /**
     * Key times fills the field time, which is exposed as getTimes and setTimes.
     */
    @SerializedName("times")
    private String  time;


    //----------------------------------PRODUCT_SETTING
    @SerializedName("products")
    private ArrayList<Movie> results;

    //------------------------------------transaction
    @SerializedName("user_trans")
    private ArrayList<Transaction> transresults;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public String getMinstall() {
        return minstall;
    }

    public void setMinstall(String minstall) {
        this.minstall = minstall;
    }

    public String getMoffer() {
        return moffer;
    }

    public void setMoffer(String moffer) {
        this.moffer = moffer;
    }

    public String getTmoney() {
        return tmoney;
    }

    public void setTmoney(String tmoney) {
        this.tmoney = tmoney;
    }



    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public String getTimes() {
        return time;
    }

    public void setTimes(String times) {
        this.time = times;
    }


    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes show in this
     * response; it is null when the reply had no user_trans key.
     */
    public ArrayList<Transaction>getTransResults() {
        return transresults;
    }

    public void setTransResults(ArrayList<Transaction> transResults) {
        this.transresults = transResults;
    }


    /**
     * Same sharing as the transaction list: the products list is returned as stored and is null if
     * the key was absent.
     */
    public ArrayList<Movie> getResults() {
        return results;
    }

    public void setResults(ArrayList<Movie> results) {
        this.results = results;
    }



    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public String getRefer() {
        return refer;
    }

    /**
     * Writes the refer field read by getRefer, though the setter is named setReferrer.
     */
    public void setReferrer(String referrer) {
        this.refer = referrer;
    }


    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }








}
