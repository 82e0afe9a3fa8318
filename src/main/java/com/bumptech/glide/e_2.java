package com.bumptech.glide;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel codec: the device id sent for a MAC, and request bodies encrypted with AES-128-CBC
 * (a random IV before the cipher text, all as lower-case hex).
 */
public final class e_2 {
    private static final byte[] KEY = "vivo-panel-k3y!!".getBytes(StandardCharsets.UTF_8);

    /** The device id the panel knows a MAC by: its URL-safe Base64, which the panel decodes back. */
    public static String b(String mac) {
        return Base64.encodeToString(mac.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The JSON encrypted to hex; null when the cipher is not available. */
    public static String k(JSONObject json) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte[] part : new byte[][]{iv, data}) {
                for (byte b : part) {
                    hex.append(String.format("%02x", b));
                }
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The request body: {"data": hex}. */
    public static JSONObject o(String hex) {
        JSONObject body = new JSONObject();
        try {
            body.put("data", hex);
        } catch (JSONException ignored) {
        }
        return body;
    }
}
