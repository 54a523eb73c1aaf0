/*
 * Boots the application on a random port and starts DsvsStub's local verification server once
 * beforehand. It then checks the UUID endpoint over HTTP, and it checks EImzoClient.verify on a
 * freshly signed PKCS#7 and on input the client must reject. The signing test builds its own key,
 * certificate and signature, so every value it asserts is known in advance.
 */
package uz.alva.oneidoauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import com.fasterxml.jackson.databind.JsonNode;

import dsvs.DsvsStub;
import uz.alva.oneidoauth.exceptions.ExceptionWithHttpStatusCode;
import uz.alva.oneidoauth.service.client.EImzoClient;
import uz.alva.oneidoauth.service.client.EImzoMainResponse;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OneIdOauthApplicationTest {
    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private EImzoClient eImzoClient;

    /**
     * This setup is static and runs once because DsvsStub.main binds port 9090, and a second bind
     * in the same JVM would fail. The server keeps serving after main returns.
     */
    @BeforeAll
    static void startStandIn() throws Exception {
        DsvsStub.main(new String[0]);
    }

    @Test
    void uuidIsNewOnEachCall() {
        String first = rest.getForObject("/oauth2/util/uuid", JsonNode.class).get("data").asText();
        String second = rest.getForObject("/oauth2/util/uuid", JsonNode.class).get("data").asText();
        // UUID.fromString also throws on text that is not a UUID, so this checks the format as
        // well as that two calls differ.
        assertNotEquals(UUID.fromString(first), UUID.fromString(second));
    }

    @Test
    void verifyReadsTheSignerOfAPkcs7AndFailsOnOtherInput() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Each subject attribute becomes one asserted field: Name and SURNAME give the names, and
        // UID and the two numbered attributes give the three identifiers.
        X500Name subject = new X500Name("CN=SAMPLE SIGNER,Name=SAMPLE,SURNAME=SIGNER,L=TOSHKENT,"
                + "1.2.860.3.16.1.1=201234567,UID=123456789,1.2.860.3.16.1.2=31234567890123");
        var signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        // Serves as both the certificate's start and the signing time and has no fraction of a
        // second, so the millisecond comparison below can match.
        Date noon = Timestamp.valueOf("2026-01-01 12:30:00");
        // Issuer and subject are equal and the certificate is signed with its own key, so
        // DsvsStub's issuer search finds the certificate itself and reports certificateVerified.
        var certificate = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, noon,
                new Date(System.currentTimeMillis() + 60000), subject, keys.getPublic()).build(signer);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(
                new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(noon)))))
                .build("SHA256withRSA", keys.getPrivate(), certificate));
        // DsvsStub looks up the signer's certificate among the embedded ones. Without this line,
        // that lookup throws and DsvsStub replies success false.
        generator.addCertificate(certificate);
        // Passing true embeds the content, which DsvsStub returns as documentBase64.
        byte[] pkcs7 = generator.generate(new CMSProcessableByteArray("document".getBytes()), true).getEncoded();

        EImzoMainResponse response = eImzoClient.verify(Base64.getEncoder().encodeToString(pkcs7));
        assertTrue(response.getSuccess() && response.isVerified() && response.isCertificateVerified());
        assertEquals(List.of(noon.getTime(), "ZG9jdW1lbnQ=", "SAMPLE", "SIGNER", "123456789", "31234567890123",
                "201234567"), List.of(response.getSigningTime().getTime(), response.getDocumentBase64(),
                response.getName(), response.getSurname(), response.getPersonalInn(), response.getPersonalPnfl(),
                response.getJuridicInn()));
        // DsvsStub answers success false to anything it cannot verify, and the test expects verify
        // to throw ExceptionWithHttpStatusCode for this input.
        assertThrows(ExceptionWithHttpStatusCode.class, () -> eImzoClient.verify("bm90IGEgcGtjczc="));
    }
}
