package com.huawei.hms.support.api.entity.pay;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  a Huawei pay order. */
public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String urlVer;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
    public String url;
}
