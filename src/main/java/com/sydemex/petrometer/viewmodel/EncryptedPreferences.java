package com.sydemex.petrometer.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sydemex.petrometer.App;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's preferences, each stored value encrypted (AES, a random IV per value).
 */
public class EncryptedPreferences implements SharedPreferences {
    private static final String PREFS_NAME = "petrometer_prefs";
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public EncryptedPreferences() {
        Context context = App.getContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("petrometer:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) return null;
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String read(String k) {
        Object stored = prefs.getAll().get(k);
        return stored instanceof String ? decrypt((String) stored) : null;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, String> all = new HashMap<>();
        for (String k : prefs.getAll().keySet()) all.put(k, read(k));
        return all;
    }

    @Override
    public String getString(String k, String defValue) {
        String v = read(k);
        return v != null ? v : defValue;
    }

    @Override
    public Set<String> getStringSet(String k, Set<String> defValues) {
        String v = read(k);
        return v != null ? new HashSet<>(Arrays.asList(v.isEmpty() ? new String[0] : v.split("\u0000"))) : defValues;
    }

    @Override
    public int getInt(String k, int defValue) {
        String v = read(k);
        return v != null ? Integer.parseInt(v) : defValue;
    }

    @Override
    public long getLong(String k, long defValue) {
        String v = read(k);
        return v != null ? Long.parseLong(v) : defValue;
    }

    @Override
    public float getFloat(String k, float defValue) {
        String v = read(k);
        return v != null ? Float.parseFloat(v) : defValue;
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        String v = read(k);
        return v != null ? Boolean.parseBoolean(v) : defValue;
    }

    @Override
    public boolean contains(String k) {
        return prefs.contains(k);
    }

    @Override
    public Editor edit() {
        final Editor editor = prefs.edit();
        return new Editor() {
            public Editor putString(String k, String v) {
                if (v == null) editor.remove(k); else editor.putString(k, encrypt(v));
                return this;
            }
            public Editor putStringSet(String k, Set<String> v) {
                return putString(k, v == null ? null : String.join("\u0000", v));
            }
            public Editor putInt(String k, int v) { return putString(k, Integer.toString(v)); }
            public Editor putLong(String k, long v) { return putString(k, Long.toString(v)); }
            public Editor putFloat(String k, float v) { return putString(k, Float.toString(v)); }
            public Editor putBoolean(String k, boolean v) { return putString(k, Boolean.toString(v)); }
            public Editor remove(String k) { editor.remove(k); return this; }
            public Editor clear() { editor.clear(); return this; }
            public boolean commit() { return editor.commit(); }
            public void apply() { editor.apply(); }
        };
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
