package uz.alva.oneidoauth.dto.oauth2;

/**
 * Response body that wraps its value in a "data" field.
 */
public class DataResponse {
    private final Object data;

    public DataResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
