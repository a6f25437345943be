/*
 * Exposes one Capacitor plugin method that Base64-decodes the call's "data" string, decrypts it
 * with AES in CBC mode and PKCS5 padding, and returns the UTF-8 text as "value".
 */
package com.peldeza.plugin;

import android.util.Base64;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@NativePlugin()
public class DecryptPlugin extends Plugin {

  private static final String TAG = "DecryptPlugin";
  private static final String CRYPT_KEY = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";
  private static final String CRYPT_IV = "7st/ohaB2PGAY33f";

  @PluginMethod()
  public void decrypt(PluginCall call) {

    byte[] cipherData = Base64.decode(call.getString("data"), Base64.DEFAULT);

    String value = null;

    try {
      // The UTF-8 bytes of the key string are used directly as the AES key, so the string's byte
      // length sets the key size: 32 ASCII characters give a 256-bit key.
      SecretKeySpec secretKeySpec = new SecretKeySpec(CRYPT_KEY.getBytes("UTF-8"), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // The IV string is 16 ASCII characters, so its UTF-8 bytes are exactly one 16-byte AES
      // block, which CBC mode needs.
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(CRYPT_IV.getBytes("UTF-8")));
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      byteArrayOutputStream.write(cipher.doFinal(cipherData));
      value = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    } catch (Exception e) {
      // Any failure, such as a bad key, IV or padding, is only logged and leaves value null.
      Log.e(TAG, e.getMessage());
    }

    JSObject _value = new JSObject();
    _value.put("value", value);
    // The call succeeds even when decryption failed, with "value" set to null.
    call.success(_value);
  }

}
