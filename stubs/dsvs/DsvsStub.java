/*
 * Stand-in for the local signature verification service at 127.0.0.1:9090 that EImzoClient
 * calls: it verifies the posted PKCS#7 with Bouncy Castle and answers in a SOAP reply.
 */
package dsvs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.Store;

public class DsvsStub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
        server.createContext("/dsvs/pkcs7/v1", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String json;
            try {
                json = verify(body.substring(body.indexOf('>', body.indexOf("<pkcs7B64")) + 1, body.indexOf("</pkcs7B64>")));
            } catch (Exception e) {
                json = "{\"success\":false}";
            }
            byte[] reply = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<verifyPkcs7Response><return>"
                    + json.replace("&", "&amp;").replace("<", "&lt;")
                    + "</return></verifyPkcs7Response></S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    static String verify(String pkcs7B64) throws Exception {
        CMSSignedData cms = new CMSSignedData(Base64.getMimeDecoder().decode(pkcs7B64));
        Store<X509CertificateHolder> certificates = cms.getCertificates();
        List<Object> signers = new ArrayList<>();
        for (SignerInformation signer : cms.getSignerInfos()) {
            X509CertificateHolder certificate = (X509CertificateHolder) certificates.getMatches(signer.getSID()).iterator().next();
            Date signingTime = Time.getInstance(signer.getSignedAttributes().get(CMSAttributes.signingTime)
                    .getAttrValues().getObjectAt(0)).getDate();
            boolean certificateVerified = false;
            for (X509CertificateHolder issuer : certificates.getMatches(null)) {
                certificateVerified |= issuer.getSubject().equals(certificate.getIssuer())
                        && certificate.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer));
            }
            boolean verified;
            try {
                verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
            } catch (CMSException e) {
                verified = false;
            }
            signers.add(Map.of("verified", verified, "certificateVerified", certificateVerified,
                    "certificateValidAtSigningTime", certificate.isValidOn(signingTime),
                    "signingTime", new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(signingTime),
                    "certificate", List.of(Map.of("subjectName", certificate.getSubject().toString()))));
        }
        byte[] document = (byte[]) cms.getSignedContent().getContent();
        return new ObjectMapper().writeValueAsString(Map.of("success", true,
                "pkcs7Info", Map.of("documentBase64", Base64.getEncoder().encodeToString(document), "signers", signers)));
    }
}
