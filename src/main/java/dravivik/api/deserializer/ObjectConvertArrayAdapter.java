/*
 * Reads a JSON value that may be a single element, an array of elements or null, and always
 * returns a List of the element class, so callers handle one result and many results alike. The
 * constructor fixes the Gson instance and the element class. read hands each element back to that
 * Gson through fromJson, so any adapters Gson has for the element class still apply. write does
 * nothing, so this adapter only reads.
 */
package dravivik.api.deserializer;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravivik.util.Logger;

/**
 * 読み込むオブジェクトが配列か否かを判断し、配列の場合はarrayでなければ、
 * arrayでデシリアライズ出来るように配列にadd、配列の場合はそのままarrayを使用して処理を継続する。
 */
public class ObjectConvertArrayAdapter<T> extends TypeAdapter<List<T>> {

    private Gson mGson;

    private Class<T> mAdapterclass;


    /**
     * コンストラクタ
     *
     * @param gson  デシリアライザに使用するGsonのオブジェクト
     * @param clazz 読み込むオブジェクトのクラス型
     */
    public ObjectConvertArrayAdapter(final Gson gson, final Class<T> clazz) {
        this.mGson = gson;
        this.mAdapterclass = clazz;
    }

    /**
     * 配列の場合は配列として処理し、そうでない場合は、
     * 配列にも入れて、一応は同一的に処理にもっていけるように処理する。
     *
     * @param jsonReader は読み込むstream
     * @return 指定したオブジェクト群をadd済みのリスト
     * @throws IOException　stream読み込み例外
     */
    @Override
    public List<T> read(final JsonReader jsonReader) throws IOException {
        final List<T> list = new ArrayList<T>();
        // A JSON null is consumed and gives an empty list, not null.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
        } else if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
            jsonReader.beginArray();
            // For [{…},{…}] this loop adds two elements in order, and [] leaves the list empty.
            while (jsonReader.hasNext()) {
                final T target = this.mGson.fromJson(jsonReader, mAdapterclass);

                list.add(target);
            }

            jsonReader.endArray();
        } else {
            Logger.debug("parce target json type else... :" + jsonReader.peek().name());
            // Any other token, such as a lone object or a primitive, becomes a one-element list.
            final T target = this.mGson.fromJson(jsonReader, mAdapterclass);
            list.add(target);
        }

        return list;
    }

    /**
     * 使用用途が無いため、何もしない。
     *
     * @param jsonWriter は書き込み用のstream
     * @param list       は書き込むリスト
     * @throws IOException　stream書き込み例外
     */
    @Override
    public void write(final JsonWriter jsonWriter, final List<T> list) throws IOException {
        //not use
    }
}
