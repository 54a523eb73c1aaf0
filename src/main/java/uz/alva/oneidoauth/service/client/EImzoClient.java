/*
 * Sends a base64 PKCS#7 value inside a SOAP envelope to a local verification service and turns the
 * reply into an EImzoMainResponse. verify builds the body with the value escaped, posts it with
 * headers set once in the constructor, reads the XML reply as a JsonNode tree, and parses the JSON
 * text held in Body/verifyPkcs7Response/return into EImzoResponse. buildMainResponse uses only the
 * first signer and its first certificate, and cuts identifiers and names out of the certificate
 * subject name by fixed offsets. Any failure is logged and rethrown as
 * ExceptionWithHttpStatusCode.
 */
package uz.alva.oneidoauth.service.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import uz.alva.oneidoauth.exceptions.ExceptionWithHttpStatusCode;

@Service
public class EImzoClient {
    private static final Logger logger = LogManager.getLogger(EImzoClient.class);
    private final XmlMapper xmlMapper = new XmlMapper();
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * SimpleDateFormat keeps mutable state and this singleton bean serves concurrent requests, so
     * each thread gets its own instance.
     */
    private final ThreadLocal<DateFormat> formatter = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy.MM.dd HH.mm.ss"));
    /**
     * Shared by every verify call and changed only in the constructor.
     */
    private final HttpHeaders headers = new HttpHeaders();

    public EImzoClient() {
        headers.setContentType(MediaType.TEXT_XML);
        // The SOAPAction header is sent with an empty value.
        headers.add("SOAPAction", "");
        headers.add("Connection", "keep-alive");
    }

    public EImzoMainResponse verify(String encodedText) {
        try {
            String body = buildVerifyXml(encodedText);
            String eimzoVerifyUrl = "http://127.0.0.1:9090/dsvs/pkcs7/v1";
            ResponseEntity<String> response = restTemplate.postForEntity(eimzoVerifyUrl, new HttpEntity<>(body, headers), String.class);
            JsonNode jsonNode = xmlMapper.readValue(response.getBody(), JsonNode.class);
            // The verifyPkcs7Response node is written back out as JSON so that objectMapper can
            // read it again and take its "return" field.
            String verifyPkcs7Response = jsonNode.get("Body").get("verifyPkcs7Response").toString();
            jsonNode = objectMapper.readValue(verifyPkcs7Response, JsonNode.class).get("return");
            // "return" holds JSON as a string, so its textValue is parsed a second time into
            // EImzoResponse.
            EImzoResponse eImzoResponse = objectMapper.readValue(jsonNode.textValue(), EImzoResponse.class);
            return buildMainResponse(eImzoResponse);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            throw new ExceptionWithHttpStatusCode(e);
        }
    }

    private String buildVerifyXml(String encodedText) {
        return "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "    <Body>\n" +
                "        <verifyPkcs7 xmlns=\"http://v1.pkcs7.plugin.server.dsv.eimzo.yt.uz/\">\n" +
                "            <pkcs7B64 xmlns=\"\">" + escapeXml(encodedText) + "</pkcs7B64>\n" +
                "        </verifyPkcs7>\n" +
                "    </Body>\n" +
                "</Envelope>";
    }

    // Escapes markup characters so the value cannot alter the SOAP envelope
    private String escapeXml(String text) {
        // A null value returns null, which the concatenation in buildVerifyXml writes as the text
        // null.
        if (text == null) {
            return null;
        }
        // & is replaced first. If it ran last, the &lt; made from "<" would become &amp;lt;.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private EImzoMainResponse buildMainResponse(EImzoResponse response) throws ParseException {
        EImzoMainResponse eImzoMainResponse = new EImzoMainResponse();
        eImzoMainResponse.setSuccess(response.getSuccess());
        eImzoMainResponse.setDocumentBase64(response.getPkcs7Info().get("documentBase64").asText());

        JsonNode signers = response.getPkcs7Info().get("signers");
        JsonNode signersFirst = null;
        // With an empty signers array signersFirst stays null and the next line throws, which
        // verify reports as ExceptionWithHttpStatusCode.
        Iterator<JsonNode> signersIterator = signers.iterator();
        if (signersIterator.hasNext()) {
            signersFirst = signersIterator.next();
        }
        // Text that does not match "yyyy.MM.dd HH.mm.ss" raises ParseException.
        eImzoMainResponse.setSigningTime(formatter.get().parse(signersFirst.get("signingTime").asText()));

        JsonNode certificateFirst = null;
        Iterator<JsonNode> certificatesIterator = signersFirst.get("certificate").iterator();
        if (certificatesIterator.hasNext()) {
            certificateFirst = certificatesIterator.next();
        }
        eImzoMainResponse.setSubjectName(certificateFirst.get("subjectName").asText());

        eImzoMainResponse.setVerified(signersFirst.get("verified").asBoolean());
        eImzoMainResponse.setCertificateVerified(signersFirst.get("certificateVerified").asBoolean());
        eImzoMainResponse.setCertificateValidAtSigningTime(signersFirst.get("certificateValidAtSigningTime").asBoolean());

        // Extract fixed-length identifiers that follow their attribute keys in the subject name
        String subjectName = eImzoMainResponse.getSubjectName();
        // "index > 0" skips a key that is missing (-1) and also one at position 0.
        int index = subjectName.indexOf("UID=");
        // Takes the 9 characters after "UID=". For "CN=X,UID=123456789" the index is 5, which
        // gives substring(9, 18).
        if (index > 0) eImzoMainResponse.setPersonalInn(subjectName.substring(index + 4, index + 13));

        index = subjectName.indexOf("1.2.860.3.16.1.2=");
        // 17 is the length of the key, so this takes the next 14 characters. It throws if fewer
        // than 14 remain.
        if (index > 0) eImzoMainResponse.setPersonalPnfl(subjectName.substring(index + 17, index + 31));

        index = subjectName.indexOf("1.2.860.3.16.1.1=");
        // Takes the 9 characters after the key.
        if (index > 0) eImzoMainResponse.setJuridicInn(subjectName.substring(index + 17, index + 26));

        index = subjectName.indexOf("1.2.860.3.16.1.1=");
        if (index > 0) eImzoMainResponse.setJuridicInn(subjectName.substring(index + 17, index + 26));

        // The match is case-sensitive. index+5 skips "Name" and one separator, and end-1 drops the
        // character before SURNAME. For "CN=X,Name=AAA,SURNAME=BBB,L=T" this gives substring(10,
        // 13), which is "AAA". SURNAME must appear after Name.
        index = subjectName.indexOf("Name");
        int end = subjectName.indexOf("SURNAME");
        if (index > 0) eImzoMainResponse.setName(subjectName.substring(index + 5, end - 1));

        index = subjectName.indexOf("SURNAME");
        end = subjectName.indexOf("L=");
        // index+8 skips "SURNAME=". In the same example, substring(22, 25) is "BBB". "L=" must
        // follow.
        if (index > 0) eImzoMainResponse.setSurname(subjectName.substring(index + 8, end - 1));
        return eImzoMainResponse;
    }
}
