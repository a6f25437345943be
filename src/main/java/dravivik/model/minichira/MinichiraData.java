package dravivik.model.minichira;

import java.io.Serializable;
import java.util.List;

/**
 * ミニチラAPIのレスポンス
 */
public class MinichiraData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Minichiras> minichiras;

    public List<Minichiras> getMinichiras() {
        return minichiras;
    }
}
