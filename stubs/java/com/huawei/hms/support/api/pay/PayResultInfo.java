package com.huawei.hms.support.api.pay;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  the outcome of the pay screen (0 paid, 30000 cancelled, others failed). */
public class PayResultInfo {
    private int returnCode;
    private String errMsg;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
