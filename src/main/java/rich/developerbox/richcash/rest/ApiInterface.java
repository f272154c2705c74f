/*
 * Declares the app's HTTP calls as a Retrofit service interface. Each method names a server script
 * path, and Retrofit builds an implementation whose methods return a Call that callers run with
 * execute or enqueue. Every method except getTopRatedMovies sends a form-encoded POST body. Its
 * keys come from the @Field names, not from the Java parameter names. Every reply is converted
 * into MoviesResponse, except getServerTime, which yields ResponseTime. Four scripts are reached
 * by more than one method, each with a different set of fields.
 */
package rich.developerbox.richcash.rest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.support.ResponseTime;

public interface ApiInterface {

    /**
     * Reaches the same script as tb_earn below, but as a GET with no parameters, while tb_earn
     * posts a user_id form field.
     */
    @GET("tb_earn.php")
    Call<MoviesResponse> getTopRatedMovies();

    @FormUrlEncoded
    @POST("tb_earnwithout.php")
    Call<MoviesResponse> tb_earnwithout(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("user_registration.php")
    Call<MoviesResponse> user_registration(@Field("mobile_id") String mobile_id, @Field("user_id") String user_id, @Field("password") String password, @Field("regId") String regId, @Field("devicedetail") String devicedetail, @Field("simdetail") String simdetail);

    @FormUrlEncoded
    @POST("user_id_checking.php")
    Call<MoviesResponse> user_id_checking(@Field("mobile_id") String mobile_id, @Field("user_id") String user_id, @Field("password") String password);

    @FormUrlEncoded
    @POST("tb_transaction.php")
    Call<MoviesResponse> tb_transaction(@Field("user_id") String user_id);

    /**
     * Sends device_id and a c_code field; tb_rechargepostpaid posts to the same script with
     * user_id in place of device_id and without c_code.
     */
    @FormUrlEncoded
    @POST("tb_recharge.php")
    Call<MoviesResponse> tb_recharge(@Field("device_id") String device_id, @Field("recharge_for") String recharge_for, @Field("c_code") String c_code, @Field("mobile_no") String mobile_no, @Field("carrier") String carrier, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("referral_status.php")
    Call<MoviesResponse> referral_status(@Field("user_id") String user_id);


    @FormUrlEncoded
    @POST("user_mobile_checking.php")
    Call<MoviesResponse> checkmobile(@Field("mobile") String mobile, @Field("deviceid") String deviceid);

    /**
     * Shares register_cooo.php with retrofitdevice, which sends only deviceid, success and regId,
     * so this script receives requests both with and without mobile and password.
     */
    @FormUrlEncoded
    @POST("register_cooo.php")
    Call<MoviesResponse> retrofitmobile(@Field("deviceid") String deviceid, @Field("mobile") String mobile, @Field("password") String password, @Field("success") String success, @Field("regId") String regId);

    @FormUrlEncoded
    @POST("user_deviceid_checking.php")
    Call<MoviesResponse> checkdeviceid(@Field("deviceid") String deviceid);

    @FormUrlEncoded
    @POST("register_cooo.php")
    Call<MoviesResponse> retrofitdevice(@Field("deviceid") String deviceid, @Field("success") String success, @Field("regId") String regId);

    /**
     * The Java parameter is called deviceid, but its value is posted under the key user_id.
     */
    @FormUrlEncoded
    @POST("tb_login.php")
    Call<MoviesResponse> Logindeviceid(@Field("user_id") String deviceid);

    @FormUrlEncoded
    @POST("tb_login_mobile.php")
    Call<MoviesResponse> Loginmobile(@Field("device_id") String device_id, @Field("user_id") String user_id, @Field("password") String password);

    /**
     * reset_pass and change_password post to the same script and differ only in their fields:
     * device_id with user_id here, device_id with old and new below.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    Call<MoviesResponse> reset_pass(@Field("device_id") String device_id, @Field("user_id") String user_id);

    /**
     * The pass argument is posted under the key new.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    Call<MoviesResponse> change_password(@Field("device_id") String device_id, @Field("old") String old, @Field("new") String pass);

    @FormUrlEncoded
    @POST("update_user_balance.php")
    Call<MoviesResponse> get_user_balance(@Field("deviceid") String deviceid);

    /**
     * Int fields are sent as their decimal text, so a bal of 25 goes out as bal=25; nointeraction,
     * daily_bonus and retention take bal as a String instead.
     */
    @FormUrlEncoded
    @POST("videobal.php")
    Call<MoviesResponse> videobal(@Field("user_id") String user_id, @Field("bal") int bal, @Field("realbal") int realbal);

    @FormUrlEncoded
    @POST("nointeraction.php")
    Call<MoviesResponse> nointeraction(@Field("user_id") String user_id, @Field("bal") String bal, @Field("realbal") int realbal);


    @FormUrlEncoded
    @POST("tb_getbalance.php")
    Call<MoviesResponse> get_balance(@Field("user_id") String user_id, @Field("status") String status, @Field("ver_sion") int ver_sion);

    @FormUrlEncoded
    @POST("check_server.php")
    Call<MoviesResponse> check_server(@Field("ver_sion") int ver_sion);

    @FormUrlEncoded
    @POST("daily_bonus.php")
    Call<MoviesResponse> daily_bonus(@Field("user_id") String user_id, @Field("bal") String bal, @Field("realbal") int realbal);


    @FormUrlEncoded
    @POST("retention.php")
    Call<MoviesResponse> retention(@Field("user_id") String user_id, @Field("bal") String bal, @Field("realbal") int realbal);

    @FormUrlEncoded
    @POST("tb_query.php")
    Call<MoviesResponse> tb_query(@Field("user_id") String user_id, @Field("email_id") String email_id, @Field("subject") String subject, @Field("message") String message);

    @FormUrlEncoded
    @POST("tb_recharge.php")
    Call<MoviesResponse> tb_rechargepostpaid(@Field("user_id") String user_id, @Field("recharge_for") String recharge_for, @Field("mobile_no") String mobile_no, @Field("carrier") String carrier, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("tb_status.php")
    Call<MoviesResponse> status(@Field("user_id") String user_id, @Field("status") String status);

    @FormUrlEncoded
    @POST("tb_earn.php")
    Call<MoviesResponse> tb_earn(@Field("user_id") String user_id);

    /**
     * This is the only call decoded into ResponseTime, so the converter has to map this reply onto
     * that type rather than onto MoviesResponse.
     */
    @FormUrlEncoded
    @POST("serverDateTime.php")
    Call<ResponseTime> getServerTime(@Field("date") String date);


    @FormUrlEncoded
    @POST("offer_table.php")
    Call<MoviesResponse> offer_table(@Field("user_id") String user_id, @Field("offer") String offer);


    @FormUrlEncoded
    @POST("offer_credit.php")
    Call<MoviesResponse> offer_credit(@Field("user_id") String user_id, @Field("offer") String offer);

}
