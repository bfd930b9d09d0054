/*
 * Retrofit callback base that turns every reply into either onSuccess or a toast. onResponse
 * passes only HTTP-successful replies with a non-null body to the subclass. Anything else is
 * rerouted through onFailure as a plain Exception, which lands in onNetworkException. A
 * CustomException raised by the call goes to onCustomException and shows its own message.
 * Subclasses that override onFailure call super to keep these toasts.
 */
package com.pelvavik.app.base;

import android.content.Context;
import android.text.TextUtils;

import com.pelvavik.app.R;
import com.pelvavik.app.http.CheckNetwork;
import com.pelvavik.app.http.CustomException;
import com.pelvavik.app.utils.ToastSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallBack<T> implements Callback<T> {

    private Context ctx;
    /**
     * Optional text for the generic error toast; when it is null or empty, the
     * network_default_error resource is used.
     */
    private String defaultErrorStr;

    public BaseCallBack(Context ctx) {
        this(ctx, null);
    }

    public BaseCallBack(Context ctx, String defaultErrorStr) {
        this.ctx = ctx;
        this.defaultErrorStr = defaultErrorStr;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof CustomException) {
            onCustomException((CustomException) t);
        } else {
            onNetworkException(t);
        }
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // A successful status with an empty body counts as a failure, so onSuccess never receives
        // null data.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response.body());
        } else {
            // The message of this exception is not shown; onNetworkException picks its toast from
            // connectivity and defaultErrorStr alone.
            onFailure(call, new Exception(ctx.getString(R.string.network_default_error)));
        }
    }

    public abstract void onSuccess(Call<T> call, T data);

    public void onNetworkException(Throwable e) {
        if (ctx != null) {
            // An offline device always gets network_error, whatever defaultErrorStr holds; only
            // failures while connected use the default or custom text.
            if (CheckNetwork.isNetworkConnected(ctx)) {
                if (TextUtils.isEmpty(defaultErrorStr)) {
                    ToastSet.showText(ctx, R.string.network_default_error);
                } else {
                    ToastSet.showText(ctx, defaultErrorStr);
                }
            } else {
                ToastSet.showText(ctx, R.string.network_error);
            }
        }
    }

    public void onCustomException(CustomException e) {
        e.printStackTrace();
        if (ctx != null) {
            if (TextUtils.isEmpty(e.getMessage())) {
                if (TextUtils.isEmpty(defaultErrorStr)) {
                    ToastSet.showText(ctx, R.string.network_default_error);
                } else {
                    ToastSet.showText(ctx, defaultErrorStr);
                }
            } else {
                ToastSet.showText(ctx, e.getMessage());
            }
        }
    }

}
