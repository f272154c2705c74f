/*
 * Holds a two-field server reply that Gson fills from the JSON keys success and times, both kept
 * as strings and read or replaced through plain accessors.
 */
package rich.developerbox.richcash.Model;

import com.google.gson.annotations.SerializedName;

public class CheckServer {

    @SerializedName("success")
    private String success;
    @SerializedName("times")
    private String times;


    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }


}
