/*
 * Turns a response into a pair of flags, exchanged and canExchange, but only after checking the
 * response's signature over salt, nonce2 and data against a public key built into the code. When
 * the check passes, it also records a digest of the book's exchange state through BookFacade
 * before returning. Every other path, including a failed check or any exception, gives {false,
 * false}.
 */
package com.netease.snailread.converter;

import com.netease.common.Logger;
import com.netease.net.base.SimpleCallback;
import com.netease.netparse.response.ResponseEntity;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.util.Base64Utils;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ExchangeStateConverter extends SimpleCallback<ResponseEntity, Boolean[]> {

    /**
     * bookId names the book whose state is recorded. salt is put in front of the signed bytes, so
     * it must be the value the response was signed with or verification fails.
     */
    private String bookId;
    private String salt;

    public ExchangeStateConverter(String bookId, String salt) {
        this.bookId = bookId;
        this.salt = salt;
    }

    @Override
    public Boolean[] convert(ResponseEntity entity) {
        JSONObject json = entity.getJson();
        if (json != null) {
            String nonce2 = JsonUtils.getString(json, "nonce2");
            String data = JsonUtils.getString(json, "data");
            String sign = JsonUtils.getString(json, "sign");

            // Only trust the data if its signature checks out against the server's public key
            try {

                byte[] original = (salt + nonce2 + data).getBytes("UTF-8");

                if (CryptoUtils2.verifySignature(original, Base64Utils.base64Decode(sign),
                        Base64Utils.base64Decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfp5A2N7gNhGkqFcXUsWd/liHonoQyBphkq/Y4QEESjIri33pMcSC/arBWFxc5+ST3JwOnGaZ/4Dc4VfjfB0O9sKRTgHLNcqzLzf5HNaNmtqZfAFK+GPr6M7XRYINaAyIUB3eEweiSavdAWUGrJ/Rz24Z3wDN6bgpoyPGNMuxLiwIDAQAB"))) {
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson != null) {
                        boolean exchanged = dataJson.optBoolean("exchanged", false);
                        boolean canExchange = dataJson.optBoolean("canExchange", false);
                        // The stored value depends only on bookId and the exchanged flag. For
                        // bookId "b1" and exchanged true the digested text is "b1&shellExChanged",
                        // otherwise it is "b1&noExChange".
                        String original2 = String.format("%s&%s",
                                bookId, exchanged ? "shellExChanged" : "noExChange");
                        BookFacade.setStateValue(bookId, CryptoUtils2.digest(original2));
                        return new Boolean[]{exchanged, canExchange};
                    }
                }
            } catch (Exception e) {
                Logger.error("QueryExchangeStateByBookConverter", "getShellExchangeState: 检查nonce异常"
                        + (e.getMessage() == null ? "" : e.getMessage()));
            }
        }
        return new Boolean[] {false, false};
    }
}
