/*
 * Keeps the loaded effects in one process-wide instance and hands out sorted copies. Callers may
 * reorder or change the returned lists without touching the stored one.
 */
package com.quaronia.caller.id.screen.data;

import android.content.Context;

import com.quaronia.caller.id.screen.bean.EffectBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the effect list that DataManager loads. Type 0 lists the newest first, type 1 the most
 * downloaded first.
 */
public class EffectManager {

    private static EffectManager instance;

    private List<EffectBean> effects = new ArrayList<>();

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new EffectManager();
        }
    }

    public static EffectManager getInstance() {
        return instance;
    }

    public void setEffects(List<EffectBean> effects) {
        // Copied, so later changes to the caller's list do not reach here.
        this.effects = new ArrayList<>(effects);
    }

    public List<EffectBean> getEffects(int type) {
        List<EffectBean> list = new ArrayList<>(effects);
        if (type == 0) {
            // Example: updateTime 5 and 9 come out 9, then 5. Any type other than 0 sorts by
            // download instead, and ties keep load order because the sort is stable.
            Collections.sort(list, (a, b) -> Long.compare(b.updateTime, a.updateTime));
        } else {
            Collections.sort(list, (a, b) -> Integer.compare(b.download, a.download));
        }
        return list;
    }

    /**
     * Returns null when no effect has this id.
     */
    public EffectBean getEffect(long id) {
        for (EffectBean effect : effects) {
            if (effect.id == id) {
                return effect;
            }
        }
        return null;
    }
}
