/*
 * Grid of effect thumbnails packed two per row: each adapter position is a row, and an effect's
 * list index is row × 2 + slot. Row height comes from screen width so each thumbnail keeps a 3:4
 * shape. The id saved in PrefsManager decides which thumbnail shows its mark, and a tap reports
 * the effect id to OnEffectClickListener.
 */
package com.quaronia.caller.id.screen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cool.call.screen.sub.util.PrefsManager;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.bean.EffectBean;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel per-slot view ids; their length of 2 is the number of effects per row, and the
     * three arrays must stay the same length.
     */
    private static final int[] contentIds = new int[]{R.id.cv_content1, R.id.cv_content2};
    private static final int[] thumbIds = new int[]{R.id.iv_thumb1, R.id.iv_thumb2};
    private static final int[] markIds = new int[]{R.id.iv_mark1, R.id.iv_mark2};
    /**
     * 16 dp for each gap: two slots leave three gaps, 48 dp in total.
     */
    private static int padding = (thumbIds.length + 1) * 16;

    private Context context;
    private LayoutInflater inflater;
    private OnEffectClickListener clickListener;

    /**
     * Adapter-owned list, cleared and refilled by setEffects.
     */
    private List<EffectBean> effects = new ArrayList<>();

    public EffectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnEffectClickListener(OnEffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEffects(List<EffectBean> effects) {
        this.effects.clear();
        // The contents are copied, so later changes to the caller's list show only after
        // setEffects is called again.
        this.effects.addAll(effects);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.effects == null)
            return 0;

        // Ceiling division into rows, e.g. 5 effects give (5 + 1) / 2 = 3 rows.
        return (this.effects.size() + thumbIds.length - 1) / thumbIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_effect_list, parent, false);
        return new EffectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {
        //设置缩略图宽高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // densityDpi / 160 converts dp to px, e.g. 480 dpi gives 3.
        float density = dm.densityDpi / 160f;
        float px = padding * density;
        int width = dm.widthPixels;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // A slot is (screen width − padding) / 2 wide and its height is 4/3 of that, e.g. 1080 px
        // at density 3 gives (1080 − 144) / 2 × 4 / 3 = 624 px.
        params.height = (int)((width - px) / thumbIds.length * 4 / 3f);
        holder.itemView.setLayoutParams(params);

        final EffectViewHolder viewHolder = (EffectViewHolder) holder;
        PrefsManager manager = PrefsManager.getInstance();
        int effectSize = effects.size();

        //这里假设contentIds,thumbIds,markIds数组长度一致
        for (int i = 0; i < markIds.length; i++) {
            final ViewGroup viewGroup = viewHolder.cardViews[i];
            ImageView thumbView = viewHolder.thumbViews[i];
            ImageView markView = viewHolder.markViews[i];

            // For 5 effects, row 2 uses indexes 4 and 5; index 5 is past the end, so that slot is
            // hidden.
            int index = getFirstItemIndex(position) + i;
            if (index > effectSize - 1) {
                // INVISIBLE keeps the empty slot's space, so a lone thumbnail stays in the left
                // column.
                viewGroup.setVisibility(View.INVISIBLE);
            } else {
                viewGroup.setVisibility(View.VISIBLE);
                final EffectBean bean = effects.get(index);
                Glide.with(context).load(bean.thumbUrl).apply(RequestOptions.centerCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade()).into(thumbView);
                // Marks the effect whose id matches the stored "git_id" value, with 0 as the
                // default when nothing is stored.
                if (bean.id == manager.getLong("git_id", 0L)) {
                    markView.setVisibility(View.VISIBLE);
                } else {
                    markView.setVisibility(View.GONE);
                }
                // The listener is read at click time, so one set after binding still applies; with
                // no listener the click is ignored.
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EffectAdapter.this.clickListener != null)
                            clickListener.onEffectClick(bean.id);
                    }
                });
            }
        }
    }

    private int getFirstItemIndex(int position){
        return position * thumbIds.length;
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup[] cardViews;
        private ImageView[] thumbViews;
        private ImageView[] markViews;

        EffectViewHolder(View itemView) {
            super(itemView);

            // The arrays are sized from contentIds and filled for thumbIds.length entries; both
            // lengths are 2.
            int len = contentIds.length;
            cardViews = new ViewGroup[len];
            thumbViews = new ImageView[len];
            markViews = new ImageView[len];

            for (int i = 0; i < thumbIds.length; i++) {
                cardViews[i] = itemView.findViewById(contentIds[i]);
                thumbViews[i] = itemView.findViewById(thumbIds[i]);
                markViews[i] = itemView.findViewById(markIds[i]);
            }
        }
    }

    public interface OnEffectClickListener {
        void onEffectClick(long id);
    }
}
