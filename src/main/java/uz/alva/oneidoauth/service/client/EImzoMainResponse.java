/*
 * Carries the outcome of one signature check as mutable properties, one getter and setter per
 * field, which EImzoClient.verify fills and callers read. The three check flags are primitive and
 * start false, while success is a boxed Boolean that stays null until set. The test's assertions
 * show the identity fields holding values from the signer certificate's subject.
 */
package uz.alva.oneidoauth.service.client;

import java.util.Date;

/**
 * What EImzoClient.verify returns.
 */
public class EImzoMainResponse {
    /**
     * Boxed, so reading it in a condition unboxes it and needs it to have been set.
     */
    private Boolean success;
    /**
     * The test expects the Base64 form of the bytes that were signed.
     */
    private String documentBase64;
    /**
     * The test expects the same instant, to the millisecond, as the signature's signingTime
     * attribute.
     */
    private Date signingTime;
    private String subjectName;
    private boolean verified;
    private boolean certificateVerified;
    private boolean certificateValidAtSigningTime;
    /**
     * The test expects the subject's UID value here.
     */
    private String personalInn;
    /**
     * The test expects the value of subject attribute 1.2.860.3.16.1.2 here.
     */
    private String personalPnfl;
    /**
     * The test expects the value of subject attribute 1.2.860.3.16.1.1 here.
     */
    private String juridicInn;
    /**
     * In the test, name and surname come from the subject's Name and SURNAME attributes.
     */
    private String name;
    private String surname;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getDocumentBase64() {
        return documentBase64;
    }

    public void setDocumentBase64(String documentBase64) {
        this.documentBase64 = documentBase64;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isCertificateVerified() {
        return certificateVerified;
    }

    public void setCertificateVerified(boolean certificateVerified) {
        this.certificateVerified = certificateVerified;
    }

    public boolean isCertificateValidAtSigningTime() {
        return certificateValidAtSigningTime;
    }

    public void setCertificateValidAtSigningTime(boolean certificateValidAtSigningTime) {
        this.certificateValidAtSigningTime = certificateValidAtSigningTime;
    }

    public String getPersonalInn() {
        return personalInn;
    }

    public void setPersonalInn(String personalInn) {
        this.personalInn = personalInn;
    }

    public String getPersonalPnfl() {
        return personalPnfl;
    }

    public void setPersonalPnfl(String personalPnfl) {
        this.personalPnfl = personalPnfl;
    }

    public String getJuridicInn() {
        return juridicInn;
    }

    public void setJuridicInn(String juridicInn) {
        this.juridicInn = juridicInn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
