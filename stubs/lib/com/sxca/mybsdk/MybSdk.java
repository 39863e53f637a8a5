// Stand-in for the CA certificate SDK (com.sxca.mybsdk, not served here). It installs a certificate for an
// authorization code the CA issued (the system property "ca.codes", comma-separated; 202601 by default),
// keeps the installed ones in the app's files, and revokes them with their PIN unless the CA refuses
// (the system property "ca.revoke" set to "refuse").
package com.sxca.mybsdk;

import android.content.Context;

import com.sxca.mybsdk.data.CertInfo;
import com.sxca.mybsdk.vo.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MybSdk {
    private final File store;
    private final String caName;

    public MybSdk(Context context, String caName) {
        this.store = new File(context.getFilesDir(), "ca_certs");
        this.caName = caName;
    }

    public synchronized Result queryCerts() throws Exception {
        List<CertInfo> certs = new ArrayList<>();
        if (store.exists()) {
            for (String line : Files.readAllLines(store.toPath())) {
                String[] f = line.split("\t");
                certs.add(new CertInfo(f[0], f[1], f[2]));
            }
        }
        return new Result("0", "", certs);
    }

    public synchronized Result installCert(String code) throws Exception {
        if (!Arrays.asList(System.getProperty("ca.codes", "202601").split(",")).contains(code)) {
            return new Result("1", "invalid authorization code " + code, null);
        }
        List<CertInfo> certs = queryCerts().certInfoList;
        certs.add(new CertInfo("CERT-" + code, code.substring(code.length() - 4), "CN=" + code + ", O=" + caName));
        save(certs);
        return new Result("0", "", certs);
    }

    public synchronized Result revokeCert(String id, String pin) throws Exception {
        if ("refuse".equals(System.getProperty("ca.revoke"))) {
            return new Result("2", "the CA refused to revoke " + id, null);
        }
        List<CertInfo> certs = queryCerts().certInfoList;
        if (!certs.removeIf(c -> c.id.equals(id) && c.pin.equals(pin))) {
            return new Result("3", "no certificate " + id + " with that PIN", null);
        }
        save(certs);
        return new Result("0", "", certs);
    }

    private void save(List<CertInfo> certs) throws Exception {
        List<String> lines = new ArrayList<>();
        for (CertInfo c : certs) lines.add(c.id + "\t" + c.pin + "\t" + c.subject);
        Files.write(store.toPath(), lines);
    }
}
