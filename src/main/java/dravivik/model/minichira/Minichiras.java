/*
 * Serializable wrapper around a list of Minichira. The list starts as an empty ArrayList, so
 * getMinichira returns non-null unless setMinichira is passed null.
 */
package dravivik.model.minichira;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Minichiras implements Serializable {
    private List<Minichira> minichira;

    public Minichiras() {
        minichira = new ArrayList<>();
    }

    public List<Minichira> getMinichira() {
        return minichira;
    }

    public void setMinichira(List<Minichira> minichira) {
        this.minichira = minichira;
    }
}
