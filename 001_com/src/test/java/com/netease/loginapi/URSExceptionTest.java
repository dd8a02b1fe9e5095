package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.netease.loginapi.expose.RuntimeCode;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.exception.ParamCheckException;
import com.netease.loginapi.library.exception.ServerResponseException;
import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.HttpsCertificateException;
import com.netease.urs.android.http.InvalidRequestException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.junit.Test;

/**
 * Error mapping of the login client: each failure becomes a URSException of one type and code.
 */
public class URSExceptionTest {

    private static void assertMaps(Throwable cause, int type, int code) {
        URSException e = URSException.from(cause);
        assertEquals(cause.toString(), type, e.getType());
        assertEquals(cause.toString(), code, e.getCode());
    }

    @Test
    public void failuresMapToTypeAndCode() {
        assertMaps(new InvalidRequestException("no url"), URSException.IO_EXCEPTION, 1001);
        assertMaps(new JsonException("bad"), URSException.IO_EXCEPTION, 1004);
        assertMaps(new ServerResponseException(-1, "no retCode"), URSException.IO_EXCEPTION, 1006);
        assertMaps(new ParamCheckException("password is empty"), URSException.IO_EXCEPTION, 1007);
        assertMaps(new ConnectException("refused"), URSException.RUNTIME_EXCEPTION, RuntimeCode.CONNECT_REFUSED);
        assertMaps(new SocketException("reset"), URSException.RUNTIME_EXCEPTION, RuntimeCode.CONNECT_ABORT);
        assertMaps(new SocketTimeoutException("slow"), URSException.RUNTIME_EXCEPTION, RuntimeCode.CONNECT_TIMEOUT);
        assertMaps(new HttpsCertificateException(new Exception("untrusted")), URSException.RUNTIME_EXCEPTION,
                RuntimeCode.HTTPS_CERTIFICATE_ERROR);
        assertMaps(new IllegalStateException("bug"), URSException.RUNTIME_EXCEPTION, RuntimeCode.INNER_ERROR);

        URSException business = URSException.ofBisuness(413, "wrong password");
        assertSame(business, URSException.from(business));
        assertEquals(413, URSException.URSCodeSpec.getCode(URSException.URSCodeSpec.makeCode(URSException.BUSINESS_EXCEPTION, 413)));
    }
}
