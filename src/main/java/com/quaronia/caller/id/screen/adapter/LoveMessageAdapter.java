/*
 * Grid of the six love-message categories, each drawn from parallel label and image arrays indexed
 * by position. Item height is derived from the grid layout's width. A tap opens
 * MessageListActivity with a 1-based category type, which the list and detail screens map back to
 * labels.
 */
package com.quaronia.caller.id.screen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.activity.MessageListActivity;

public class LoveMessageAdapter extends RecyclerView.Adapter {

    /**
     * Public so the list and detail screens can title themselves with labels[type - 1]; must keep
     * the same length and order as images.
     */
    public static final int[] labels = new int[]{
            R.string.love_messages_love, R.string.love_messages_valentine,
            R.string.love_messages_romantic, R.string.love_messages_quote,
            R.string.love_messages_cute_sms, R.string.love_messages_more_sms};

    private static final int[] images = new int[]{
            R.drawable.img_love_message_love, R.drawable.img_love_message_valentine,
            R.drawable.img_love_message_romantic, R.drawable.img_love_message_quote,
            R.drawable.img_love_message_cute_sms, R.drawable.img_love_message_more_sms
    };

    private Context context;
    /**
     * Read for its measured width when sizing items, so binding assumes the grid has already been
     * laid out.
     */
    private GridLayoutManager layoutManager;


    public LoveMessageAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LoveMessageViewHolder) holder,position);
    }

    @NonNull
    public LoveMessageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_main_love_message, parent, false);
        return new LoveMessageViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull LoveMessageViewHolder holder, int position) {
        //根据布局宽度计算出item的高度（长方形样式）
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Height is 4/5 of the manager width minus twice the left margin, using integer division,
        // e.g. width 1080 and margin 20 give 1040 / 5 × 4 = 832 px.
        int width = layoutManager.getWidth() - layoutParams.leftMargin * 2;
        layoutParams.height = width / 5 * 4;
        holder.itemView.setLayoutParams(layoutParams);
        //item相关数据绑定
        final int index = holder.getAdapterPosition();
        holder.nameView.setText(labels[index]);
        Glide.with(context).load(images[index]).into(holder.imageView);
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageListActivity.class);
                // index + 1 makes the type 1-based, e.g. the third card sends 3.
                intent.putExtra("type", index + 1);
                context.startActivity(intent);
            }
        });
    }

    class LoveMessageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        LoveMessageViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
