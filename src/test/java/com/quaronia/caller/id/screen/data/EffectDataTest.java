/*
 * Tests DataManager's private decrypt and parseEffects steps with input built inside the test.
 * encrypt produces the stored layout from plain JSON, and call looks up a private method by exact
 * signature and invokes it on the singleton from getInstance. Each test chains encrypt, decrypt
 * and parse the way DataManager would. tearDown clears singletons afterwards, so no test sees an
 * instance left by another.
 */
package com.quaronia.caller.id.screen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaronia.caller.id.screen.AppReset;
import com.quaronia.caller.id.screen.bean.EffectBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The effect data as DataManager reads it: Base64 (URL safe) of IV + AES/CFB ciphertext of a JSON
 * array. The private decrypt and parse steps are reached by reflection with data made here.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectDataTest {

    /**
     * Sixteen ASCII bytes, so the cipher runs as AES-128. The same key must reach both encrypt and
     * decrypt.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * Gives every field an effect carries, plus a nested cover. The second test deletes the
     * "download" pair to make parsing fail.
     */
    private static final String ENTRY = "{\"id\":5,\"url\":\"http://localhost/e.gif\",\"size\":10,"
            + "\"width\":1,\"height\":2,\"src\":\"s\",\"update_time\":9,\"download\":3,\"last_download\":1,"
            + "\"cover\":{\"id\":6,\"url\":\"http://localhost/c.png\",\"size\":4,\"width\":1,\"height\":2,\"src\":\"s\"}}";

    @After
    public void tearDown() throws Exception {
        AppReset.resetSingletons();
    }

    private static String encrypt(String plain) throws Exception {
        // A fresh random IV on every call means the same text never encrypts the same way twice.
        // Only the prepended copy lets it be recovered.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        // CFB with NoPadding keeps the ciphertext the same length as the plaintext. For example,
        // "[]" gives 2 bytes, so all is 18 bytes.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.getUrlEncoder().encodeToString(all);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod matches on exact parameter types, so types must mirror the private
        // signature, or NoSuchMethodException is thrown.
        Method method = DataManager.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // Anything the private method throws arrives wrapped in InvocationTargetException.
        return method.invoke(DataManager.getInstance(RuntimeEnvironment.getApplication()), args);
    }

    private static String decrypt(String data, byte[] key) throws Exception {
        return (String) call("decrypt", new Class<?>[]{String.class, byte[].class}, data, key);
    }

    @SuppressWarnings("unchecked")
    private static List<EffectBean> parse(String json) throws Exception {
        return (List<EffectBean>) call("parseEffects", new Class<?>[]{String.class}, json);
    }

    @Test
    public void decryptsAndParsesWithCoverAsThumbnail() throws Exception {
        List<EffectBean> effects = parse(decrypt(encrypt("[" + ENTRY + "]"), KEY));
        assertEquals(1, effects.size());
        assertEquals(5, effects.get(0).id);
        assertEquals(9, effects.get(0).updateTime);
        // The thumbnail comes from the cover's url, not from the effect's own url.
        assertEquals("http://localhost/c.png", effects.get(0).thumbUrl);
    }

    @Test
    public void badKeyGivesNoTextAndAMissingFieldGivesNoList() throws Exception {
        // Five bytes is not a valid AES key length. The expected result is an empty string, not an
        // exception.
        assertEquals("", decrypt(encrypt("[]"), "short".getBytes()));
        // A single missing field rejects the whole array: null, not a shorter list.
        assertNull(parse("[" + ENTRY.replace("\"download\":3,", "") + "]"));
    }
}
