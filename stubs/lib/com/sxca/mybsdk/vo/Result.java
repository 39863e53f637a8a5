// Stand-in for the CA certificate SDK (com.sxca.mybsdk, not served; see MybSdk): an operation's outcome,
// code "0" on success, else the reason in resultValue; the certificates installed afterwards.
package com.sxca.mybsdk.vo;

import com.sxca.mybsdk.data.CertInfo;

import java.util.List;

public class Result {
    public String resultCode;
    public String resultValue;
    public List<CertInfo> certInfoList;

    public Result(String resultCode, String resultValue, List<CertInfo> certInfoList) {
        this.resultCode = resultCode;
        this.resultValue = resultValue;
        this.certInfoList = certInfoList;
    }
}
