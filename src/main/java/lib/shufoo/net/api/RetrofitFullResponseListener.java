package lib.shufoo.net.api;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The Interface Retrofit full response listener.
 *
 * @param <T> the type parameter
 */
public interface RetrofitFullResponseListener<T> {
    /**
     * On success.
     *
     * @param call     the call
     * @param response the response
     */
    void onSuccess(Call<T> call, Response<T> response);

    /**
     * On failure.
     *
     * @param call the call
     * @param t    the t
     */
    void onFailure(Call<T> call, Throwable t);

}
