/*
 * Base Retrofit callback that folds success, HTTP errors and transport failures into one
 * four-argument onResponse, which subclasses override. By default that method only shows a toast
 * with the mapped error, and only when the toast is enabled, a Context is set and there is error
 * text.
 */
package com.dalnolin.linktodo.network;

import android.content.Context;
import android.view.Gravity;

import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.sdk.util.StringUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T> {

    Context mContext;

    // show failed message
    boolean mIsShowFailedMsg;

    // gravity
    int mGravity;

    public ResponseCallback(){}

    public ResponseCallback(Context ctx, boolean isShowFailedMsg){
        this.mContext = ctx;
        this.mIsShowFailedMsg = isShowFailedMsg;
        mGravity  = Gravity.CENTER;
    }

    public ResponseCallback(Context ctx, boolean isShowFailedMsg, int gravity){
        this.mContext = ctx;
        this.mIsShowFailedMsg = isShowFailedMsg;
        mGravity = gravity;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String msg = "";
        try{
            msg = (t != null && t.getMessage() != null) ?  t.getMessage() : "";
        }catch (NullPointerException e) {

        }

        // A transport failure carries an exception message, which ErrorMessages maps; unless that
        // message equals one of its codes, the result with a Context is the generic unknown-error
        // message.
        if (mContext != null)
            msg = ErrorMessages.get(mContext, msg);

        onResponse(false, call, null, msg);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 200 with a null body counts as a failure but carries null error text, so no toast
        // appears for it.
        if(response.code() == 200){
            onResponse(response.body() != null, call, response, null);
        }else{
            String errBody = "";

            try {
                // If reading the error body fails, errBody stays empty and the failure is reported
                // without a toast.
                errBody = response.errorBody().string();
            } catch (IOException e) {
            }

            onResponse(false, call, response, errBody);
        }
    }


    public void onResponse(boolean isSuccess, Call<T> call, Response<T> response, String errBody) {
        if(mIsShowFailedMsg && !isSuccess && mContext != null && StringUtils.isNotEmpty(errBody)) {
            String msg = ErrorMessages.get(mContext, errBody);
            ToastHelper.show(mContext, msg, mGravity);
        }
    }
}
