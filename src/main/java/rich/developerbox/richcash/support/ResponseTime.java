/*
 * Holds a server time reply that Gson parses: three text fields for time, date and date-time, a
 * text value for the next day, an int day count and a long for midnight. The class only stores
 * these values and hands them back through getters and setters. Nothing here parses or checks the
 * strings, so callers must interpret their formats themselves.
 */
package rich.developerbox.richcash.support;

import com.google.gson.annotations.SerializedName;

public class ResponseTime {

    /**
     * Each annotation gives the JSON name that Gson reads into the field below it. The Java field
     * can be renamed, but the annotation string must keep matching the reply's key.
     */
    @SerializedName("serverTime")
    private String serverTime;
    @SerializedName("serverDate")
    private String serverDate;
    @SerializedName("serverDateTime")
    private String serverDateTime;
    @SerializedName("tomorrow")
    private String tomorrow;
    /**
     * daysBetween and midnight are primitives, so a reply without these keys leaves them at 0
     * rather than null.
     */
    @SerializedName("daysBetween")
    private int daysBetween;
    @SerializedName("midnight")
    private long midnight;

    /**
     * Sets every field at once for code that builds the object directly; Gson fills the fields by
     * their annotated names and does not rely on this constructor.
     */
    public ResponseTime(String serverTime, String serverDate, String serverDateTime, String tomorrow, int daysBetween, long midnight) {
        this.serverTime = serverTime;
        this.serverDate = serverDate;
        this.serverDateTime = serverDateTime;
        this.tomorrow = tomorrow;
        this.daysBetween = daysBetween;
        this.midnight = midnight;
    }


    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getServerDateTime() {
        return serverDateTime;
    }

    public void setServerDateTime(String serverDateTime) {
        this.serverDateTime = serverDateTime;
    }

    public long getMidnight() {
        return midnight;
    }

    public void setMidnight(long midnight) {
        this.midnight = midnight;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(String tomorrow) {
        this.tomorrow = tomorrow;
    }

    public int getDaysBetween() {
        return daysBetween;
    }

    public void setDaysBetween(int daysBetween) {
        this.daysBetween = daysBetween;
    }
}
