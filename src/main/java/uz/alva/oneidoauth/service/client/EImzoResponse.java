package uz.alva.oneidoauth.service.client;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The JSON that the signature verification service returns in its SOAP reply.
 */
public class EImzoResponse {
    private Boolean success;
    private JsonNode pkcs7Info;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public JsonNode getPkcs7Info() {
        return pkcs7Info;
    }

    public void setPkcs7Info(JsonNode pkcs7Info) {
        this.pkcs7Info = pkcs7Info;
    }
}
