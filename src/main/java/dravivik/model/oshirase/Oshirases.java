/*
 * Serializable wrapper holding a list of Oshirase. The constructor installs an empty ArrayList,
 * and the setter replaces the reference with whatever it is given, null included.
 */
package dravivik.model.oshirase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Oshirases implements Serializable {
    private List<Oshirase> oshirase;

    public Oshirases() {
        oshirase = new ArrayList<>();
    }

    public List<Oshirase> getOshirase() {
        return oshirase;
    }

    public void setOshirase(List<Oshirase> oshirase) {
        this.oshirase = oshirase;
    }
}
