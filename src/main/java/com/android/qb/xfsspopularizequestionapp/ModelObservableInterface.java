/*
 * Declares the Retrofit endpoints the app posts JSON to. Each takes a prebuilt RequestBody and
 * returns a Call typed to the bean Gson should parse the reply into. Callers build a Retrofit
 * instance with a base URL and the Gson converter, pass it the shared client below so every
 * request goes through HeaderInterceptor, and then create an implementation of this interface.
 * BaseBean and BaseBean1 are generic reply envelopes that differ in whether data is a JSON object
 * or a string.
 */
package com.android.qb.xfsspopularizequestionapp;

import com.android.qb.xfsspopularizequestionapp.ui.questionbank.QuestionBankFragment;

import okhttp3.RequestBody;
import okhttp3.OkHttpClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ModelObservableInterface {

    /**
     * 用户登录
     */
    @POST("tuiguang/TgUser/loginTg")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> tiku_Login(@Body RequestBody jsonParams);

    /**
     * 忘记密码
     */
    @POST("tuiguang/TgUser/retrievePassword")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> tiku_wangjipassword(@Body RequestBody jsonParams);

    /**
     * 注册手机号
     */
    @POST("tuiguang/TgUser/reg")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> tiku_tellRegister(@Body RequestBody jsonParams);

    /**
     * 验证码登录
     */
    @POST("tuiguang/TgUser/verificationCodeLogin")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> tiku_codelogin(@Body RequestBody jsonParams);

    /**
     * 获取用户信息
     */
    @POST("tuiguang/TgUser/PersonMessageGet")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> getUserInfo(@Body RequestBody jsonParams);



    /**
     * 获取对应项目版本号
     */
    @POST("tuiguang/TgUser/queryVersionNo")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<MainActivity.VersionNoBean> queryAndroidVersion(@Body RequestBody jsonParams);


    /**
     * 获取登录验证码
     */
    @POST("app/user/getVerificationCode")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<BaseBean> getVerificationCode(@Body RequestBody jsonParams);

    /**
     * 捕获未处理异常 上传至后台
     */
    @POST("app/setup/getAPPlog")
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    Call<BaseBean> UploadUncaughtException(@Body RequestBody jsonParams);

    /**
     * 直接开始做题
     */
    @POST("tuiguang/TgUser/startPaper")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<MakeQuestionActivity.BankBaseBeandetails> BaseBeandetails(@Body RequestBody jsonParams);


    /**
     * 获取题库列表
     */
    @POST("tuiguang/TgUser/PaperGet")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<QuestionBankFragment.BankBaseBean> Banklist(@Body RequestBody jsonParams);

    /**
     * 获取考试提醒列表
     */
    @POST("tuiguang/TgUser/Reminders")
    @Headers({"Content-type:application/json;charset=UTF-8"})
    Call<MainActivity.RemaindsBean> Reminders(@Body RequestBody jsonParams);


    /**
     * Interface fields are implicitly public static final. This client is therefore built once,
     * when the interface is first initialized, and is the single instance every caller passes to
     * Retrofit.Builder.client.
     */
    OkHttpClient client = initClient();

    /**
     * Adding the interceptor here means that every call made through the shared client passes
     * through HeaderInterceptor.
     */
    static OkHttpClient initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor());
        return builder.build();
    }

    /**
     * Gson fills this envelope by field name, so the JSON keys it reads are code, message, msg and
     * data. Accessor names such as getErrorCode play no part in parsing. A missing key leaves code
     * at 0 and the others null.
     */
    class BaseBean {
        private int code;
        private String message;
        private String msg;
        /**
         * Values under data arrive as generic Gson objects: JSON numbers become Double and nested
         * objects become maps, so callers must cast to match.
         */
        private Map<String, Object> data;

        public void setErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }

        public void setErrorMsg(String message) {
            this.message = message;
        }

        public String getErrorMsg() {
            return message;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }
    /**
     * Same envelope for replies whose data is a plain string. It has no msg field, so a msg key in
     * such a reply is dropped.
     */
    class BaseBean1 {
        private int code;
        private String message;
        private String data;

        public void setErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }

        public void setErrorMsg(String message) {
            this.message = message;
        }

        public String getErrorMsg() {
            return message;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }


    }
}
