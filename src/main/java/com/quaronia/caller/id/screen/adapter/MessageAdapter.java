/*
 * Shows a vertical list of message texts, with backgrounds cycling through three drawables, and
 * reports taps by position to a listener. MessageListActivity supplies the list through
 * setMessages and registers itself through setListener. The list reference is stored as given, so
 * its positions match the list the activity later passes to the detail screen.
 */
package com.quaronia.caller.id.screen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private static final int[] backgrounds = new int[]{
            R.drawable.bg_message_back_1, R.drawable.bg_message_back_2, R.drawable.bg_message_back_3};

    private Context context;
    private OnMessageClickListener listener;

    /**
     * Null until setMessages runs; getItemCount reports 0 in that case.
     */
    private List<MessageBean> messages;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(messages == null)
            return 0;

        return messages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder,position);
    }

    @NonNull
    public MessageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
        return new MessageViewHolder(itemView);
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // The position captured at bind time is what the click handler reports.
        final int index = holder.getAdapterPosition();
        MessageBean message = messages.get(index);
        holder.contentView.setText(message.content);
        //获取背景图
        int resId = backgrounds[position % backgrounds.length];
        holder.itemView.setBackgroundResource(resId);
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before the first tap.
                listener.onItemClick(index);
            }
        });
    }

    public void setMessages(List<MessageBean> messages) {
        // Rebinds the whole list after replacing it.
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        MessageViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.tv_message_content);
        }
    }

    public interface OnMessageClickListener {
        void onItemClick(int position);
    }
}
