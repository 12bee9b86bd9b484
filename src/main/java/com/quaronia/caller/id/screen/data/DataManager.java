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

/**
 * This is a process-wide singleton. Its constructor initialises EffectManager and MessageDbHelper,
 * so init or getInstance must run before either of them is used.
 */
public class DataManager {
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
    private String decrypt(String str, byte[] bArr) {
        // URL_SAFE expects '-' and '_' in place of '+' and '/'.
        byte[] decode = Base64.decode(str, Base64.URL_SAFE);
        // AES needs a key of 16, 24 or 32 bytes. Any other length makes init throw, and "" is
        // returned.
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr, "AES");
        try {
            Cipher instance = Cipher.getInstance("AES/CFB/NoPadding");
            // AES uses 16-byte blocks. For example, 48 decoded bytes give a 16-byte IV and 32
            // bytes of ciphertext. With CFB and no padding, the plaintext is exactly 32 bytes.
            int blockSize = instance.getBlockSize();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(Arrays.copyOf(decode, blockSize));
            byte[] copyOfRange = Arrays.copyOfRange(decode, blockSize, decode.length);
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new String(instance.doFinal(copyOfRange), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives "", which loadEffects treats as no data.
            return "";
        }
    }

    /**
     * 解析特效列表 JSON
     **/
    private List<EffectBean> parseEffects(String str) {
        // Every field is required, including the nested cover object. One missing or mistyped
        // field turns the whole result into null; the bad entry is not just skipped.
        List<EffectBean> arrayList = new ArrayList<>();
        try {
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                EffectBean effectBean;
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                effectBean = new EffectBean();
                effectBean.id = jSONObject.getLong("id");
                effectBean.url = jSONObject.getString("url");
                effectBean.size = jSONObject.getLong("size");
                effectBean.width = jSONObject.getInt("width");
                effectBean.height = jSONObject.getInt("height");
                effectBean.src = jSONObject.getString("src");
                effectBean.updateTime = jSONObject.getLong("update_time");
                effectBean.download = jSONObject.getInt("download");
                effectBean.lastDownload = jSONObject.getInt("last_download");
                // jSONObject is reused for the cover, so every top-level field must be read before
                // this line.
                jSONObject = jSONObject.getJSONObject("cover");
                EffectBean.EffectCover objCover = new EffectBean.EffectCover();
                objCover.id = jSONObject.getLong("id");
                objCover.url = jSONObject.getString("url");
                objCover.size = jSONObject.getInt("size");
                objCover.width = jSONObject.getInt("width");
                objCover.height = jSONObject.getInt("height");
                objCover.src = jSONObject.getString("src");
                effectBean.cover = objCover;
                effectBean.thumbUrl = objCover.url;
                arrayList.add(effectBean);
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first call creates the instance. Later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
    }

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
            // Lines are joined without breaks so the Base64 text is one contiguous string.
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("xqfb.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            String decrypt = decrypt(sb.toString(), context.getString(R.string.data_base64_key).getBytes());
            if (!TextUtils.isEmpty(decrypt)) {
                List<EffectBean> parseEffects = parseEffects(decrypt);
                // If parsing fails, EffectManager keeps its old list and no DataLoadEvent is
                // posted. Only decrypt or I/O failures post false.
                if (parseEffects != null) {
                    effectStore.setEffects(parseEffects);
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

    public void refresh() {
        loadEffects();
        // Runs after loadEffects. Each refresh appends the message rows again; see createTable.
        MessageDbHelper.getInstance().createTable();
    }
}
