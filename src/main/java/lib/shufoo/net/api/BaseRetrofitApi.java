/*
 * Base for Retrofit clients. A subclass supplies the service interface and a selectCaller that
 * picks one Call from that service, and the inner Builder collects the URL, API kind, result
 * class, parameters, timeouts, TLS settings and headers. Because Builder is an inner class, it is
 * created from a subclass instance; build() stores the chosen Call in that instance and returns
 * it. The caller then runs enqueue or execute on the same object. Every OkHttp client built here
 * routes responses through RetrofitInterceptor, so XML bodies reach Gson as JSON.
 */
package lib.shufoo.net.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RetrofitでWeb-APIをたたく時の親クラス.
 * <p>
 * {@link Builder}によって、アクセス先や各種パラメータを設定することができます。
 */
public abstract class BaseRetrofitApi<T> {

    /**
     * Set only by Builder.build(). It starts null, and a build that returns early leaves any
     * earlier value in place.
     */
    private Call mCaller;

    protected BaseRetrofitApi() {
    }

    public class Builder {
        private String mBaseUrl;
        private String mApiKind;
        private Class mClazz;
        private Gson mGson;
        private HashMap<String, String> mHashParams;
        /**
         * -1 means unset, which leaves OkHttp's own default; any other value, including 0, is
         * passed on as seconds.
         */
        private int mConnectTimeOut = -1;
        private int mReadTimeOut = -1;
        private SSLSocketFactory mSslSocketFactory;
        private HostnameVerifier mHostnameVerifier;
        /**
         * Created lazily by header() or headers(). If it exists at build time, the same map object
         * is given to the interceptor, so entries added later through this Builder still reach
         * requests.
         */
        private Map<String, String> mHeaders;

        /**
         * @param url 接続先のルートとなるURL文字列
         * @return
         */
        public Builder baseUrl(final String url) {
            mBaseUrl = url;
            return this;
        }

        /**
         * @param apiKind WebAPIで識別するための属性
         * @return
         */
        public Builder apiKind(final String apiKind) {
            mApiKind = apiKind;
            return this;
        }

        /**
         * @param clazz selectCaller()に渡すクラス型
         * @return
         */
        public Builder classType(final Class clazz) {
            mClazz = clazz;
            return this;
        }

        /**
         * @param gson デフォルト以外にGsonConverterFactoryでGsonの何かを設定したい場合用。
         * @return
         */
        public Builder gson(final Gson gson) {
            mGson = gson;
            return this;
        }

        /**
         * @param params Retrofitに渡すためのパラメータ
         * @return
         */
        public Builder params(final HashMap<String, String> params) {
            mHashParams = params;
            return this;
        }

        /**
         * @param seconds 接続がタイムアウトすると仮定する時間（秒
         * @return
         */
        public Builder connectTimeOut(final int seconds) {
            mConnectTimeOut = seconds;
            return this;
        }

        /**
         * @param seconds 読み込みがタイムアウトすると仮定する時間（秒
         * @return
         */
        public Builder readTimeOut(final int seconds) {
            mReadTimeOut = seconds;
            return this;
        }

        /**
         * ヘッダーに追加したい値を追加する
         *
         * @param key   ヘッダー名
         * @param value ヘッダーの値
         * @return
         */
        public Builder header(final String key, final String value) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            // A repeated key replaces the earlier value, so header("A","1") followed by
            // header("A","2") sends A: 2.
            mHeaders.put(key, value);
            return this;
        }

        /**
         * ヘッダーに追加したい値を追加する
         *
         * @param headers 追加したいヘッダー
         * @return
         */
        public Builder headers(final Map<String, String> headers) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            // Entries from the given map overwrite any already added under the same key.
            mHeaders.putAll(headers);
            return this;
        }

        /**
         * @param enabled Logger.isDebugに設定する値
         * @return
         */
        public Builder debugEnabled(final Boolean enabled) {
            // This is a static setting, so it changes logging for every API instance, not only the
            // one built here.
            Logger.isDebug = enabled;
            return this;
        }

        /**
         * trueにすると、XMLの内容をprintします
         *
         * @param enabled true:カスタムRetrofitInterceptorにてXMLの内容をprint
         * @return
         */
        public Builder isXmlLogEnabled(boolean enabled) {
            // Like debugEnabled, this writes a static flag in ApiDataUtil that all instances
            // share.
            ApiDataUtil.isXmlLogEnabled = enabled;
            return this;
        }

        /**
         * falseにすると、JSONの内容をprintしません
         *
         * @param enabled false:カスタムRetrofitInterceptorにてJSONの内容をprintしない
         * @return
         */
        public Builder isJsonLogEnabled(boolean enabled) {
            ApiDataUtil.isJsonLogEnabled = enabled;
            return this;
        }

        /**
         * OkHttpClientに使用するSSLSocketFactoryを設定する。
         *
         * @param sslSocketFactory
         * @return
         */
        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            mSslSocketFactory = sslSocketFactory;
            return this;
        }

        /**
         * 自己証明書のホスト名検証を無視したい時（運用環境では非推奨!）に
         * 使用。
         *
         * @param hostnameVerifier
         */
        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            mHostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Each build gets its own OkHttpClient and Retrofit. Only options that were set are
         * applied, so unset ones keep OkHttp defaults.
         */
        private T createConnectService(final String baseUrl) {
            final Retrofit.Builder retrofitBuilder;
            final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            RetrofitInterceptor retrofitInterceptor = new RetrofitInterceptor();
            retrofitInterceptor.setHeaders(mHeaders);
            httpBuilder.addInterceptor(retrofitInterceptor);

            if (mConnectTimeOut != -1) {
                httpBuilder.connectTimeout(mConnectTimeOut, TimeUnit.SECONDS);
            }
            if (mReadTimeOut != -1) {
                httpBuilder.readTimeout(mReadTimeOut, TimeUnit.SECONDS);
            }
            // 指定されたSSLSocketFactoryを設定
            if (mSslSocketFactory != null) {
                httpBuilder.sslSocketFactory(mSslSocketFactory);

            }
            if (mHostnameVerifier != null) {
                httpBuilder.hostnameVerifier(mHostnameVerifier);
            }

            // Without a custom Gson, GsonConverterFactory uses a default Gson.
            // Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL whose path does
            // not end in '/'.
            if (mGson == null) {
                retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpBuilder.build());
            } else {
                retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(mGson))
                        .client(httpBuilder.build());
            }

            final Retrofit retrofit = retrofitBuilder.build();
            // Retrofit builds a proxy for the interface named by the subclass.
            return retrofit.create(getRetrofitInterface());
        }

        /**
         * 設定内容からCallerを生成するメソッド
         * 必須項目が未設定の場合はCallerを生成しない
         *
         * @return
         */
        public BaseRetrofitApi build() {
            // A missing apiKind, baseUrl or class type is only logged, and the instance is still
            // returned. On a first build, the problem surfaces when enqueue or execute finds no
            // Call and just logs.
            if (TextUtils.isEmpty(mApiKind)) {
                Logger.debug("apiKind()が設定されていません");
                return BaseRetrofitApi.this;
            }
            if (TextUtils.isEmpty(mBaseUrl)) {
                Logger.debug("baseUrl()が設定されていません");
                return BaseRetrofitApi.this;
            }
            if (mClazz == null) {
                Logger.debug("classType()が設定されていません");
                return BaseRetrofitApi.this;
            }
            // mHashParams is passed as is and is null when params() was never called. A null
            // return from selectCaller leaves mCaller null.
            mCaller = selectCaller(createConnectService(mBaseUrl), mApiKind, mClazz, mHashParams);
            return BaseRetrofitApi.this;
        }
    }

    /**
     * Implementations map apiKind to a call on the service. clazz and params are whatever the
     * Builder held.
     */
    public abstract Call selectCaller(T service, String apiKind, Class clazz, HashMap<String, String> params);

    public abstract Class<T> getRetrofitInterface();

    /**
     * Runs asynchronously. The listener receives the response body, or onFailure when the body is
     * null or the call fails. With no Call, the listener is never invoked.
     */
    public void enqueue(final RetrofitBasicListener listener) {
        if (mCaller == null) {
            Logger.debug("無効なURLが指定されています.selectCaller()の実装か、渡しているパラメータを見なおしてください");
            return;
        }
        // A Retrofit Call runs only once, so a second enqueue or execute on the same instance
        // needs a new build() first.
        mCaller.enqueue(new RetrofitCallback(listener));
    }

    /**
     * Runs the call synchronously on the calling thread. onSuccess receives the retrofit2.Response
     * from Call.execute, cast unchecked to this method's own T, not the body. Only IOException
     * goes to onFailure; other exceptions propagate.
     */
    public <T> void execute(final RetrofitBasicListener<T> listener) {
        if (mCaller == null) {
            Logger.debug("createCallerメソッドが呼ばれていません.");
            return;
        }
        try {
            listener.onSuccess((T) mCaller.execute());
        } catch (IOException IOE) {
            IOE.printStackTrace();
            listener.onFailure(IOE);
        }
    }

    /**
     * Same as the basic enqueue, except the listener gets the Call and the whole Response.
     */
    public void enqueue(final RetrofitFullResponseListener listener) {
        if (mCaller == null) {
            Logger.debug("無効なURLが指定されています.selectCaller()の実装か、渡しているパラメータを見なおしてください");
            return;
        }
        mCaller.enqueue(new RetrofitCallback(listener));
    }
}
