package uz.alva.oneidoauth.service;

import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class EimzoService {
    /**
     * Returns a new random UUID on every call.
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }
}
