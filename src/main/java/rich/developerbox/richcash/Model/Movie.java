/*
 * Carries one product record parsed by Gson from JSON, with every value, prices and rates
 * included, held as a String. Each field is bound to a JSON key by its annotation, and some keys
 * differ from the accessor names, so the annotation, not the getter, decides what the server must
 * send. The no-arg constructor serves reflective parsing, while the thirteen-argument constructor
 * lets code build a record directly. After either, the getters and setters read and replace single
 * fields with no checks.
 */
package rich.developerbox.richcash.Model;

import com.google.gson.annotations.SerializedName;

public class Movie {

    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private String price;
    @SerializedName("link")
    private String link;
    /**
     * The key img_link fills the field img, which callers reach through getImgLink and setImgLink.
     */
    @SerializedName("img_link")
    private String img;

    @SerializedName("ins_teat")
    private String ins_teat;

    @SerializedName("ins_price")
    private String ins_price;

    @SerializedName("db_detail")
    private String db_detail;

    @SerializedName("db_web")
    private String db_web;

    @SerializedName("stop_url")
    private String stop_url;


    @SerializedName("credit_rate")
    private String credit_rate;

    @SerializedName("checking_click")
    private String checking_click;

    @SerializedName("packagename")
    private String packagename;

    @SerializedName("ga_id")
    private String ga_id;




    /**
     * Arguments are assigned in the same order as the fields are declared; since all thirteen are
     * Strings, swapping two arguments still compiles and stores values in the wrong fields.
     */
    public Movie(String name, String price,String link,String img, String ins_teat,String ins_price, String db_detail, String db_web, String stop_url,String credit_rate,String checking_click,String packagename,String ga_id)
    {
        this.name = name;
        this.price = price;
        this.link = link;
        this.img = img;
        this.ins_teat = ins_teat;
        this.ins_price = ins_price;
        this.db_detail = db_detail;
        this.db_web = db_web;
        this.stop_url = stop_url;
        this.credit_rate = credit_rate;
        this.checking_click = checking_click;
        this.packagename = packagename;
        this.ga_id = ga_id;

    }

    /**
     * Leaves every field null; Gson can create the object through this constructor and then set
     * fields from the matching keys, so a key missing from the JSON stays null.
     */
    public Movie() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getImgLink() {
        return img;
    }
    public void setImgLink(String img) {
        this.img = img;
    }


    public String getIns_teat() {
        return ins_teat;
    }
    public void setIns_teat(String ins_teat) {
        this.ins_teat = ins_teat;
    }


    public String getIns_price() {
        return ins_price;
    }
    public void setIns_price(String ins_price) {
        this.ins_price = ins_price;
    }

    public String getDb_detail() {
        return db_detail;
    }
    public void setDb_detail(String db_detail) {
        this.db_detail = db_detail;
    }


    public String getDb_web() {
        return db_web;
    }
    public void setDb_web(String db_web) {
        this.db_web = db_web;
    }

    public String getStop_url() {
        return stop_url;
    }
    public void setStop_url(String stop_url) {
        this.stop_url = stop_url;
    }

    public String getCredit_rate() {
        return credit_rate;
    }
    public void setCredit_rate(String credit_rate) {
        this.credit_rate = credit_rate;
    }

    public String getChecking_click() {
        return checking_click;
    }
    public void setChecking_click(String checking_click) {
        this.checking_click = checking_click;
    }


    public String getPackagename() {
        return packagename;
    }
    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    /**
     * Reads the field bound to key ga_id; the accessor spells it Ga_Id.
     */
    public String getGa_Id() {
        return ga_id;
    }

    public void setGa_Id(String ga_id) {
        this.ga_id = ga_id;
    }








}
