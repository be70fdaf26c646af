/*
 * Turns Retrofit calls that return a raw ResponseBody into a callback that takes strings. On
 * failure it can show a toast with the mapped error. It then reads a successful body as text and
 * gives the subclass that body plus a localized message built from the server's Message field.
 * ResponseCallback sends both HTTP responses and transport failures into the four-argument
 * onResponse overridden here.
 */
package com.dalnolin.linktodo.network;

import android.content.Context;
import android.view.Gravity;

import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.sdk.json.JsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public abstract class AbstractResponseCallback extends ResponseCallback<ResponseBody> {

    /**
     * These fields hide ResponseCallback's fields of the same names, and the superclass's no-arg
     * constructor is the one that runs, so its copies stay null and false. The super call below
     * therefore never toasts, and any toast comes from this class.
     */
    Context mContext;

    boolean mIsShowFailedMsg;

    int mGravity;

    public AbstractResponseCallback(){}

    public AbstractResponseCallback(Context ctx, boolean isShowFailedMsg){
        this.mContext = ctx;
        this.mIsShowFailedMsg = isShowFailedMsg;
        mGravity  = Gravity.CENTER;
    }

    public AbstractResponseCallback(Context ctx, boolean isShowFailedMsg, int gravity){
        this.mContext = ctx;
        this.mIsShowFailedMsg = isShowFailedMsg;
        mGravity = gravity;
    }


    @Override
    public void onResponse(boolean isSuccess, Call<ResponseBody> call, Response<ResponseBody> response, String errBody) {
        super.onResponse(isSuccess, call, response, errBody);

        if(mIsShowFailedMsg && !isSuccess && mContext != null) {
            String msg = ErrorMessages.get(mContext, errBody);

            try{
                ToastHelper.show(mContext, msg, mGravity);
            }catch (Exception e){
            }
        }

        String code = JsonUtils.read(errBody, "Message");

        try {
            // response is dereferenced only on success, so the onFailure path, which passes a null
            // response, reaches the subclass with an empty body.
            String body = (isSuccess) ? response.body().string() : "";
            errBody = ErrorMessages.get(mContext, code);
            onResponse(isSuccess, body, errBody);
        } catch (IOException e) {
            e.printStackTrace();
            errBody = ErrorMessages.get(mContext, code);
            onResponse(false, null, errBody);
        }
    }

    public abstract void onResponse(boolean isSuccess, String body, String errBody);
}
