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

    public JsonNode getPkcs7Info() {
        return pkcs7Info;
    }
}
