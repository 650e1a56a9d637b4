/*
 * Turns a Base64 X.509 public key into a PublicKey, then encrypts text under it and returns the
 * result as Base64 without line breaks. An RSA KeyFactory produces an RSA key, so the loaded key
 * can be cast for encrypt.
 */
package com.dalvovik.eradmicroimage.help;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the password under the server's public key.
 */
public class RsaEncryptSign {

    // 从Base64文本(X.509)加载公钥，文本中的换行被忽略
    public PublicKey loadPublicKeyV(String publicKeyStr) throws Exception
    {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
    }

    // 公钥加密(RSA/ECB/PKCS1Padding)，返回Base64文本
    public String encrypt(RSAPublicKey publicKey, String plainText) throws Exception
    {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example 245
        // bytes for a 2048-bit key. Longer UTF-8 text makes doFinal throw.
        byte[] output = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }
}
