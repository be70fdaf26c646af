/*
 * Declares the app's HTTP endpoints for Retrofit. Every method is a form-url-encoded POST whose
 * relative path resolves against the base URL chosen in ApiClient. Each @Field goes out as a
 * string form parameter, and every call except the version check also sends an akey header.
 * Methods typed with model classes or lists rely on the Gson converter, which only
 * ApiClient.call() installs, while ResponseBody methods hand back raw text for callers such as
 * AbstractResponseCallback to interpret. Numeric values such as skip and limit are passed as
 * strings that the caller formats.
 */
package com.dalnolin.linktodo.network;

import com.dalnolin.linktodo._main.invite.model.InviteUser;
import com.dalnolin.linktodo._main.tag.model.TagItem;
import com.dalnolin.linktodo._main.todo.model.ToDoItem;
import com.dalnolin.linktodo._main.write_todo.model.TodoItem;
import com.dalnolin.linktodo.common.model.UserInfo;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Api rest service
 */
public interface ApiService {

    /***************************************
     *
     * Customer
     *
     *****************************************/
    @FormUrlEncoded
    @POST("api/app/getVersionCheck") Call<ResponseBody> getVersionCheck(@Field("store_type") String storeType, @Field("ver_code") String verCode);

    /**
     * ApiClient's interceptor decrypts the body and Gson parses it into UserInfo; a 200 with a
     * null body is reported by ResponseCallback as a failure with no error text.
     */
    @FormUrlEncoded
    @POST("api/customer/loginAccount") Call<UserInfo> loginAccount(@Header("akey") String akey, @Field("store_type") String storeType, @Field("did") String did);

    /**
     * Validated play-store payment
     */
    @FormUrlEncoded
    @POST("api/InApp/validatedPlayStorePayment") Call<ResponseBody> validatedPlayStorePayment(@Header("akey") String akey, @Field("purchase") String purchase);

    /**
     * Both data-transfer calls return raw text and leave parsing to the caller; this one is keyed
     * by uid, the next by _id.
     */
    @FormUrlEncoded
    @POST("api/Customer/registDataTransfer") Call<ResponseBody> registDataTransfer(@Header("akey") String akey, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("api/Customer/getDataTransfer") Call<ResponseBody> getDataTransfer(@Header("akey") String akey, @Field("_id") String id);


    /***************************************
     * Tags
     *
     *****************************************/
    @FormUrlEncoded
    @POST("api/ToDo/registShare") Call<ResponseBody> registShare(@Header("akey") String akey, @Field("tag_id") String tagId);

    /**
     * Keyed by _id rather than by tag_id as registShare is; both return raw text.
     */
    @FormUrlEncoded
    @POST("api/ToDo/getShare") Call<ResponseBody> getShare(@Header("akey") String akey, @Field("_id") String id);


    /**
     * Tag 리스트 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/getTagList") Call<List<TagItem>> getTagList(@Header("akey") String akey, @Field("skip") String skip, @Field("limit") String limit);

    /**
     * Tag 요약 리스트 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/getTagListSummary") Call<List<TodoItem>> getTagListSummary(@Header("akey") String akey, @Field("skip") String skip, @Field("limit") String limit);

    /**
     * Tag 삭제 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/deleteTag") Call<ResponseBody> deleteTag(@Header("akey") String akey, @Field("tag_id") String tagId);


    /**
     * 게시물 리스트 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/getToDoList") Call<List<ToDoItem>> getToDoList(@Header("akey") String akey, @Field("tag_id") String tagId
            , @Field("skip") String skip, @Field("limit") String limit);


    /**
     * ToDo 상태 변경 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/changeStatusToDo") Call<ResponseBody> changeStatusToDo(@Header("akey") String akey, @Field("type") String type, @Field("todo_id") String toDoId, @Field("value") String value);


    /**
     * tag 저장 요청
     */
    @FormUrlEncoded
    @POST("api/ToDo/saveTag") Call<ResponseBody> saveTag(@Header("akey") String akey, @Field("tag_id") String tagId, @Field("type") String type, @Field("data") String data);


    /**
     * Tag sorting
     */
    @FormUrlEncoded
    @POST("api/ToDo/sortingTag") Call<ResponseBody> sortingTag(@Header("akey") String akey, @Field("data") String data);


    /**
     * tag 전체 공개 비공개 전환
     */
    @FormUrlEncoded
    @POST("api/ToDo/changeOpenTag") Call<ResponseBody> changeOpenTag(@Header("akey") String akey, @Field("tag_id") String tagId, @Field("flag") String flag);

    /**
     * Parsed into a list of InviteUser, so it only works through ApiClient.call(). The
     * invite-changing calls below return raw text and identify the tag by tag_id and the member by
     * uid.
     */
    @FormUrlEncoded
    @POST("api/ToDo/getInviteList") Call<List<InviteUser>> getInviteList(@Header("akey") String akey, @Field("tag_id") String tagId);

    @FormUrlEncoded
    @POST("api/ToDo/setTagInvite") Call<ResponseBody> setTagInvite(@Header("akey") String akey, @Field("tag_id") String tagId, @Field("uid") String uid);

    /**
     * flag, like every other value here, is sent as a string, so the caller chooses its textual
     * form.
     */
    @FormUrlEncoded
    @POST("api/ToDo/changeWriterPermissionTag") Call<ResponseBody> changeWriterPermissionTag(@Header("akey") String akey, @Field("flag") String flag, @Field("tag_id") String tagId, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("api/ToDo/changeInviteUser") Call<ResponseBody> changeInviteUser(@Header("akey") String akey,  @Field("type") String type, @Field("tag_id") String tagId, @Field("uid") String uid);


    /***************************************
     * ToDo
     *
     *****************************************/
    /**
     * Todo 정보 등록, Todo 수정
     */
    @FormUrlEncoded
    @POST("api/ToDo/saveToDo") Call<ResponseBody> saveToDo(@Header("akey") String akey, @Field("data") String data);


    /**
     * ToDo sorting
     */
    @FormUrlEncoded
    @POST("api/ToDo/sortingToDo") Call<ResponseBody> sortingToDo(@Header("akey") String akey, @Field("tag_id") String tagId, @Field("data") String data);
}
