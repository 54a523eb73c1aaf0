package uz.alva.oneidoauth;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import com.fasterxml.jackson.databind.JsonNode;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OneIdOauthApplicationTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    void uuidIsNewOnEachCall() {
        String first = rest.getForObject("/oauth2/util/uuid", JsonNode.class).get("data").asText();
        String second = rest.getForObject("/oauth2/util/uuid", JsonNode.class).get("data").asText();
        assertNotEquals(UUID.fromString(first), UUID.fromString(second));
    }
}
