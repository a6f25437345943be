package lib.shufoo.net.api;

/**
 * The Interface Retrofit basic listener.
 *
 * @param <T> the type parameter
 */
public interface RetrofitBasicListener<T> {
    /**
     * On success.
     *
     * @param response the response
     */
    void onSuccess(T response);

    /**
     * On failure.
     *
     * @param t the t
     */
    void onFailure(Throwable t);
}
