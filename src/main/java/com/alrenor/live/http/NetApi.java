/*
 * Declares the Retrofit endpoints for login and password change, course and period listing,
 * subscribing, collecting, playback records, photo upload, ads, settings, feedback and messages.
 * Each method returns an unexecuted Call whose body becomes one of the response types here or
 * stays a raw ResponseBody for the caller to read. Relative paths resolve under the Retrofit
 * instance's base URL. A leading slash replaces that base URL's path from the host root. Absolute
 * URLs ignore the base entirely, so several endpoints go to other hosts.
 */
package com.alrenor.live.http;

import com.alrenor.live.response.AdResponse;
import com.alrenor.live.response.BaseResponse;
import com.alrenor.live.response.DataResponse;
import com.alrenor.live.response.FeedBackResponse;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.CoursesResponse;
import com.alrenor.live.response.course.LiveCourseResponse;
import com.alrenor.live.response.course.LiveCoursesResponse;
import com.alrenor.live.response.course.PeriodResponse;
import com.alrenor.live.response.message.MessageCount;
import com.alrenor.live.response.message.MessageData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface NetApi {

    /**
     * Both credentials go in a form-encoded body, and the reply is parsed into UserAccount.
     */
    @FormUrlEncoded
    @POST("api/Account/Login")
    Call<UserAccount> accountLogin(@Field("loginName") CharSequence userName, @Field("pwd") CharSequence password);


    @FormUrlEncoded
    @POST("/api/Account/EditPwd")
    Call<ResponseBody> editPwd(@Query("UserId") int userId, @Field("Pwd") String password, @Field("NewPwd") String newPassword);


    @POST("api/CoursePeriod/GetCourseList")
    Call<LiveCoursesResponse> getCourseList(@Query("Type") int dataType, @Query("studentid") int studentId);

    @POST("api/PeriodReview/Add")
    Call<ResponseBody> playRecord(@Query("PeriodId") int periodId, @Query("Duration") int duration, @Query("StudentId") int studentId);

    /**
     * Three methods share GetPeriodList and differ only in the filters they send: this one sends
     * Status and Type, the next sends CourseId, and the one after sends Month.
     */
    @POST("api/CoursePeriod/GetPeriodList")
    Call<CoursesResponse> getPeriodListTj(@Query("Status") int status, @Query("Type") int type, @Query("studentid") int id);

    @POST("api/CoursePeriod/GetPeriodList")
    Call<CoursesResponse> getPeriodList(@Query("CourseId") int courseId, @Query("studentid") int id);


    /**
     * Month is sent as the caller's string unchanged, so its format is whatever the server
     * accepts.
     */
    @POST("api/CoursePeriod/GetPeriodList")
    Call<CoursesResponse> getPeriodListMonth(@Query("Month") String month, @Query("studentid") int id);

    /**
     * Subscribe and collect both send a Status value alongside the course and student ids; the raw
     * body is returned for the caller to inspect.
     */
    @POST("api/SubscribeCourse/Add")
    Call<ResponseBody> addSubscribe(@Query("CourseId") int courseId, @Query("StudentId") int studentId, @Query("Status") int state);

    @POST("api/Account/StudentCollect")
    Call<ResponseBody> studentCollect(@Query("CourseId") int courseId, @Query("StudentId") int studentId, @Query("Status") int state);

    @GET("api/CoursePeriod/GetCollectByStudentId")
    Call<LiveCoursesResponse> getCollectList(@Query("studentid") int id);

    @GET("api/SubscribeCourse/SubscribeCourseList")
    Call<LiveCoursesResponse> getSubscribeList(@Query("studentid") int studentId);

    @GET("api/CoursePeriod/GetPeriodByID")
    Call<PeriodResponse> getPeriodByID(@Query("id") int periodId, @Query("studentid") int studentId);

    @GET("api/CoursePeriod/GetCourseByID")
    Call<LiveCourseResponse> getCourseByID(@Query("id") int courseId, @Query("studentid") int studentId);

    @POST("http://service.student.edu-live.example/HomeWork/UpdataFile")
    @Multipart
    Call<DataResponse> uploadFile(@Part("files\"; filename=\"image.jpg\"") RequestBody avatar);

    /**
     * The photo URL travels as a query parameter, which Retrofit URL-encodes into the request
     * line.
     */
    @GET("/api/Account/UpdateStudentPhoto")
    Call<ResponseBody> updateStudentPhoto(@Query("id") int id, @Query("photo") String url);


    @GET("api/CoursePeriod/GetAdUrl")
    Call<AdResponse> getAdUrl(@Query("type") int type, @Query("studentid") int studentId,@Query("gradeid") int gradeid);

    /**
     * keyName picks which setting the settings endpoint returns.
     */
    @GET("http://service.ex.edu-live.example/api/Setting/GetSetting")
    Call<DataResponse> checkUpdate(@Query("keyName") String keyName);


    @GET("/api/Feedback/GetListByPeriodId")
    Call<FeedBackResponse> getListByPeriodId(@Query("id") int PeriodId);

    @POST("/api/Feedback/Add")
    Call<ResponseBody> addFeedback(@Query("StudentId") int StudentId, @Query("PeriodId") int PeriodId, @Query("NickName") String NickName, @Query("Comment") String Comment);

    /**
     * The message endpoints pass studentid and type unchanged; getMsgList also sends an index
     * value.
     */
    @GET("http://service.ex.edu-live.example/api/Account/ReadrMsgCount")
    Call <MessageCount> readMsgCount(@Query("studentid") int studentid, @Query("type") int type);

    @GET("http://service.ex.edu-live.example/api/Account/GetMsgList")
    Call <MessageData> getMsgList (@Query("studentid") int studentid, @Query("index") int index, @Query("type") int type);

    @GET("http://service.ex.edu-live.example/api/Account/ReadrMsg")
    Call <BaseResponse> readMsg(@Query("studentid") int studentid, @Query("type") int type);
}
