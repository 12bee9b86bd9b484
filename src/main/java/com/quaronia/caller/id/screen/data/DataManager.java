/*
 * Loads the effect catalogue, packaged as an encrypted asset: it decrypts the asset, parses it
 * into EffectBean objects and passes them to EffectManager. Construction also initializes
 * EffectManager and MessageDbHelper, so both singletons are ready once DataManager exists. A read
 * error or empty decrypted text posts DataLoadEvent(false) on the default EventBus. refresh
 * reloads effects and then copies the message rows again.
 */
package com.quaronia.caller.id.screen.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cool.call.screen.sub.event.DataLoadEvent;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.bean.EffectBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * The singleton keeps whichever context created it. That context serves for asset reads and
     * the key string lookup.
     */
    private Context context;
    private EffectManager effectStore;

    private static DataManager instance;

    private DataManager(Context context) {
        this.context = context;
        EffectManager.init(context);
        MessageDbHelper.init(context, context.getPackageName());
        effectStore = EffectManager.getInstance();
    }

    /**
     * 解密：base64 解码后，首个分组为 IV，其余为 AES/CFB 密文
     **/
    private String decrypt(String text, byte[] key) {
        // URL_SAFE decoding expects the '-' and '_' Base64 alphabet.
        byte[] data = Base64.decode(text, Base64.URL_SAFE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            int blockSize = cipher.getBlockSize();
            // For AES the block size is 16, so the first 16 decoded bytes form the IV.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(Arrays.copyOf(data, blockSize));
            // CFB with NoPadding keeps the lengths equal. For example, 116 decoded bytes give 100
            // ciphertext bytes and so 100 plaintext bytes.
            byte[] cipherText = Arrays.copyOfRange(data, blockSize, data.length);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new String(cipher.doFinal(cipherText), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解析特效列表 JSON
     **/
    private List<EffectBean> parseEffects(String json) {
        // A missing or mistyped field in any entry throws JSONException, which discards the whole
        // list rather than skipping that entry.
        List<EffectBean> effects = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                EffectBean effectBean = new EffectBean();
                effectBean.id = object.getLong("id");
                effectBean.url = object.getString("url");
                effectBean.size = object.getLong("size");
                effectBean.width = object.getInt("width");
                effectBean.height = object.getInt("height");
                effectBean.src = object.getString("src");
                effectBean.updateTime = object.getLong("update_time");
                effectBean.download = object.getInt("download");
                effectBean.lastDownload = object.getInt("last_download");
                // object is reused for the cover, so every top-level field must be read before
                // this line.
                object = object.getJSONObject("cover");
                EffectBean.EffectCover cover = new EffectBean.EffectCover();
                cover.id = object.getLong("id");
                cover.url = object.getString("url");
                cover.size = object.getInt("size");
                cover.width = object.getInt("width");
                cover.height = object.getInt("height");
                cover.src = object.getString("src");
                effectBean.cover = cover;
                // The list thumbnail reuses the cover image URL.
                effectBean.thumbUrl = cover.url;
                effects.add(effectBean);
            }
            return effects;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The singleton is created only if none exists yet. Later calls keep the first context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
    }

    /**
     * Lazy creation is guarded by a class lock. Once the instance exists, the context argument is
     * ignored.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * 读取并解密 xqfb.json，解析后存入 EffectManager
     **/
    public void loadEffects() {
        try {
            // readLine drops line breaks, so the Base64 text is joined into one unbroken string
            // before decoding.
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("xqfb.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // The key is the byte form of a string resource, taken with the platform default
            // charset.
            String json = decrypt(sb.toString(), context.getString(R.string.data_base64_key).getBytes());
            if (!TextUtils.isEmpty(json)) {
                List<EffectBean> effects = parseEffects(json);
                // A null result means parsing failed. No event is posted and the stored effects
                // stay as they were.
                if (effects != null) {
                    effectStore.setEffects(effects);
                }
            } else {
                Log.e("DataManager", "parse data Json: null");
                EventBus.getDefault().post(new DataLoadEvent(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new DataLoadEvent(false));
            Log.e("DataManager", "parse data Json: fail");
        }
    }

    /**
     * Effects are reloaded first, then createTable appends another shuffled copy of the bundled
     * message rows into message_data.
     */
    public void refresh() {
        loadEffects();
        MessageDbHelper.getInstance().createTable();
    }
}
