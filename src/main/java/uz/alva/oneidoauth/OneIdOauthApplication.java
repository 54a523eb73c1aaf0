/*
 * Boots the Spring application; main passes its arguments to SpringApplication.run, which builds
 * the context and starts serving.
 */
package uz.alva.oneidoauth;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the service.
 */
@SpringBootApplication
public class OneIdOauthApplication {
    public static void main(String[] args) {
        SpringApplication.run(OneIdOauthApplication.class, args);
    }
}
