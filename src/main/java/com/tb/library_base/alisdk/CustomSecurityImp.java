/*
 * Supplies the secure signer with its signing source: sign picks an MD5 digest or an HMAC by the
 * algorithm name and lower-cases the result, and getAppKey returns the key those signatures belong
 * to.
 */
package com.tb.library_base.alisdk;

import com.aliyun.alink.linksdk.securesigner.ISecuritySource;
import com.aliyun.alink.linksdk.securesigner.util.Utils;

public class CustomSecurityImp implements ISecuritySource {

    /**
     * 自定义签名算法
     *
     * @param data      需要签名数据
     * @param algorithm 签名算法
     * @return 小写的签名结果
     */
    @Override
    public String sign(String data, String algorithm) {
        if ("MD5".equals(algorithm)) {
            return Utils.getMD5String(data).toLowerCase();
        }
        if ("HmacSHA256".equals(algorithm)) {
            return Utils.hmacSha256("YOUR_APP_SECRET".getBytes(), data.getBytes()).toLowerCase();
        }
        // Any other name, including null, falls back to HMAC-SHA1; the checks are exact and
        // case-sensitive, so "hmacsha256" also ends up here.
        return Utils.hmacSha1("YOUR_APP_SECRET", data).toLowerCase();
    }

    /**
     * 对应的 appkey
     *
     * @return appkey
     */
    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }
}
