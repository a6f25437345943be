package dravivik.model.oshirase;

import java.io.Serializable;
import java.util.List;

/**
 * 店舗お知らせAPIのレスポンス
 */
public class OshiraseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}
