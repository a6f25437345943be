/*
 * Gives Gson an ObjectConvertArrayAdapter for any type whose raw class is exactly List, using the
 * first generic argument as the element class. For every other type it returns null, which tells
 * Gson to try its next factory.
 */
package dravivik.api.deserializer;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import dravivik.util.Logger;

/**
 * ObjectConvertArrayAdapterを作る実態のクラス。
 */
public class ObjectConvertArrayAdapterFactory implements TypeAdapterFactory {

    /**
     * 配列もしくはそうでかないかに限らず、デシリアライズするObjectを定義する、
     * GsonConverterFactory.create(new Gson())時の、デシリアライザに設定する、
     * クラス型を取得しreadでObjectを配列に詰めるに使用するadapterに設定して、
     * 取得したTypeAdapterをreturnで返す。
     * @param gson はGsonConverterFactory設定時のgson
     * @param typeToken はadapterのadap用に定義したObjectの型
     * @param <T> は指定したObjectのgsonClassの型
     * @return 定義済のTypeAdapterを返し、serializerで使用して処理させる。
     */
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
    	ObjectConvertArrayAdapter adapter = null;
    	try {
    	    if (typeToken.getRawType() == List.class) {
                // For List<Shop> the argument is Shop.class. A raw List, a wildcard argument or a
                // nested List<List<X>> fails one of the casts, so the error is logged and null is
                // returned.
                adapter = new ObjectConvertArrayAdapter<>(gson, (Class) ((ParameterizedType) typeToken.getType()).getActualTypeArguments()[0]);
    	    }
        } catch (Exception e) {
            Logger.error(e);
        }

        return adapter;
    }
}
