package dravivik.model.oshirase;

import java.io.Serializable;

/**
 * 店舗お知らせAPIの店舗
 */
public class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    private Oshirases oshirases;

    public Oshirases getOshirases() {
        return oshirases;
    }
}
