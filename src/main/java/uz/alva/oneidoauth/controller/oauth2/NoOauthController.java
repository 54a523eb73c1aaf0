/*
 * Serves GET /oauth2/util/uuid, wrapping whatever EimzoService.getUUID() returns in a
 * DataResponse; the service comes in through the constructor.
 */
package uz.alva.oneidoauth.controller.oauth2;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import uz.alva.oneidoauth.dto.oauth2.DataResponse;
import uz.alva.oneidoauth.service.EimzoService;

@RestController
@RequestMapping("/oauth2/util")
public class NoOauthController {
    private final EimzoService eimzoService;

    public NoOauthController(EimzoService eimzoService) {
        this.eimzoService = eimzoService;
    }

    /**
     * Spring joins this slash-less path to the class prefix.
     */
    @GetMapping("uuid")
    public DataResponse randomUUID() {
        return new DataResponse(eimzoService.getUUID());
    }
}
