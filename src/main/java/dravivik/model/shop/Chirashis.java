/*
 * Serializable holder of a Chirashi list, seeded with an empty ArrayList. The getter returns the
 * live list, so callers can add to it directly.
 */
package dravivik.model.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chirashis implements Serializable {
    private List<Chirashi> chirashi;

    public Chirashis() {
        chirashi = new ArrayList<>();
    }

    public List<Chirashi> getChirashi() {
        return chirashi;
    }

    public void setChirashi(List<Chirashi> chirashi) {
        this.chirashi = chirashi;
    }
}
