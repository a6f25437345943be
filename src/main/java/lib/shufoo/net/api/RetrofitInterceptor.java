/*
 * OkHttp interceptor that adds the configured headers to each outgoing request. It also rewrites
 * every response body through ApiDataUtil.xml2json, so JSON passes through and XML reaches the
 * converter as JSON.
 */
package lib.shufoo.net.api;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link okhttp3.OkHttpClient}の{@link okhttp3.Interceptor}を拡張して、XMLからJSONへの変換とログ出力を可能とする.
 */
class RetrofitInterceptor implements Interceptor {
    private Map<String, String> mHeaders;

    /**
     * Instantiates a new Retrofit interceptor.
     */
    public RetrofitInterceptor() {
        super();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        Logger.debug("url:" + request.url().toString());
        Request.Builder builder = request.newBuilder();
        // Each header replaces any request header of the same name. A bad entry is logged and
        // skipped, and the remaining entries are still applied.
        if (mHeaders != null && !mHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                try {
                    builder.header(entry.getKey(), entry.getValue());
                } catch (IllegalArgumentException e) {
                    Logger.debug("Header's key is null or empty, or value is null. Not allowed!");
                    Logger.error(e);
                }
            }
        }
        Request newRequest = builder.build();
        Response newResponse = chain.proceed(newRequest);

        // string() reads the whole body and closes it, so it cannot be read again. A new body is
        // built from the result and keeps the original content type.
        String str = newResponse.body().string();
        String json = ApiDataUtil.xml2json(str);
        Logger.debug(String.format("response.body().contentType(): %s", newResponse.body().contentType()));
        return newResponse.newBuilder()
                .body(ResponseBody.create(newResponse.body().contentType(), json))
                .build();
    }

    /**
     * Stores the map by reference; a null or empty map means no headers are added.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }
}
