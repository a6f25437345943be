package dravivik.model.oshirase;

import java.io.Serializable;

/**
 * 店舗お知らせ
 */
public class Oshirase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
