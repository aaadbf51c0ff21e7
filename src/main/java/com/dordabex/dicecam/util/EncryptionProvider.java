package com.dordabex.dicecam.util;

import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the app's decoder of its encrypted shader tables. It decodes nothing: it returns
 * the bytes as they are, as text, and never null, so the callers' caches fill once. The shaders
 * it yields compile only on Robolectric's stand-in GL.
 */
public class EncryptionProvider {

    public static String decrypt(byte[] encrypted) {
        return new String(encrypted, StandardCharsets.ISO_8859_1);
    }
}
