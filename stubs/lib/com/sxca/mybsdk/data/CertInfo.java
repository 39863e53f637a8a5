// Stand-in for the CA certificate SDK (com.sxca.mybsdk, not served; see MybSdk): an installed certificate.
package com.sxca.mybsdk.data;

public class CertInfo {
    public String id;
    public String pin;
    public String subject;

    public CertInfo(String id, String pin, String subject) {
        this.id = id;
        this.pin = pin;
        this.subject = subject;
    }
}
