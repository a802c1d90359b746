package com.jalrito.utilscommon.kts;

import com.jalrito.utilscommon.kts.model.RecommendAppWordpress;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's own servers: the recommended apps list, feedback and the recovery mail.
 */
public interface ApiService {

    @GET("portfolio")
    Call<RecommendAppWordpress> fetchPortfolio();

    @FormUrlEncoded
    @POST("feedback")
    Call<Object> sendFeedback(@Field("from") String from, @Field("subject") String subject, @Field("body") String body);

    @FormUrlEncoded
    @POST("mail")
    Call<MailResult> sendMail(@Field("to") String to, @Field("subject") String subject, @Field("body") String body);
}
