package dravivik.model.login;

/**
 * APIレスポンスのメタ情報
 */
public class Meta {

    private String result;
    private String status;
    private String msg;

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
