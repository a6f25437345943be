/*
 * Adapts Retrofit's Callback to the library's two listener types. Whichever listener the
 * constructor received gets the success or failure, and the other field stays null. A response
 * without a body is reported as a failure rather than a success.
 */
package lib.shufoo.net.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A representative class of {@link Callback}.
 *
 * @param <T> the response type
 */
class RetrofitCallback<T> implements Callback<T> {
    private RetrofitBasicListener<T> mBasicListener;
    private RetrofitFullResponseListener<T> mFullResponseListener;


    /**
     * Instantiates a new Retrofit callback.
     *
     * @param callback the callback
     */
    public RetrofitCallback(final RetrofitBasicListener<T> callback) {
        this.mBasicListener = callback;
    }

    /**
     * Instantiates a new Retrofit callback.
     *
     * @param fullResponseListener the full response listener
     */
    public RetrofitCallback(final RetrofitFullResponseListener<T> fullResponseListener) {
        this.mFullResponseListener = fullResponseListener;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        Logger.debug("onSuccess!!!");
        if (mBasicListener != null) {
            // Retrofit leaves body() null for non-2xx replies, so an HTTP error becomes onFailure
            // with an IllegalStateException. The status code does not reach a basic listener.
            if (response.body() == null) {
                mBasicListener.onFailure(new IllegalStateException("response.body() is null."));
            } else {
                mBasicListener.onSuccess(response.body());
            }
        }
        if (mFullResponseListener != null) {
            if (response.body() == null) {
                mFullResponseListener.onFailure(call, new IllegalStateException("response.body() is null."));
            } else {
                mFullResponseListener.onSuccess(call, response);
            }
        }
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        Logger.debug("onFailure!!!");
        // Network and conversion errors arrive here; the throwable is logged and forwarded
        // unchanged.
        Logger.error(t);
        if (mBasicListener != null) {
            mBasicListener.onFailure(t);
        }
        if (mFullResponseListener != null) {
            mFullResponseListener.onFailure(call, t);
        }
    }
}
