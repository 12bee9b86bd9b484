/*
 * Pages through a list of messages passed in the intent, one card per page, and lets the user
 * send, copy or share the card on screen. onCreate titles the toolbar from the category type, then
 * initViews reads the list and start position, wires the pager with ScaleTransformer and
 * MessagePagerAdapter, and jumps to that position. All three actions read the visible card through
 * getCurrentMessageText, which indexes the same list the adapter was built from.
 */
package com.quaronia.caller.id.screen.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.BaseActivity;
import com.quaronia.caller.id.screen.adapter.LoveMessageAdapter;
import com.quaronia.caller.id.screen.bean.MessageBean;

import java.util.List;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * The same list is handed to the pager adapter, so a pager index is also an index into this
     * list.
     */
    private List<MessageBean> messages;

    private void initViews() {
        viewPager = findViewById(R.id.viewPager_message);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);

        // The list and position come from the "data" and "position" extras that
        // MessageListActivity sets; a missing position opens the first page.
        messages = this.getIntent().getParcelableArrayListExtra("data");
        int currentPosition = this.getIntent().getIntExtra("position", 0);

        ScaleTransformer transformer = new ScaleTransformer();
        viewPager.setPageTransformer(true, transformer);
        //设置View之间的间距
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                this.getResources().getDisplayMetrics());
        // A negative 12 dp margin makes neighbouring pages overlap the current one; with the 80%
        // side scale their edges peek in.
        viewPager.setPageMargin(-pageMargin);//负数可以取消间距
        //设置ViewPager缓存屏幕数：3
        viewPager.setOffscreenPageLimit(3);
        MessagePagerAdapter adapter = new MessagePagerAdapter(this, messages);
        viewPager.setAdapter(adapter);

        // false jumps without a scroll animation, so the tapped message shows directly.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private String getCurrentMessageText(){
        // The pager position is used unchanged as a list index; with an empty list messages.get
        // throws.
        int currentIndex = viewPager.getCurrentItem();
        return messages.get(currentIndex).content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Hands the visible text to MessageSendActivity under the "message" extra.
                Intent intent = new Intent(this, MessageSendActivity.class);
                intent.putExtra("message", getCurrentMessageText());
                startActivity(intent);
                break;
            case R.id.tv_copy:
                Log.e("---->","复制");
                //获取剪切板管理器
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                //设置内容到剪切板
                ClipData mClipData = ClipData.newPlainText("Label", getCurrentMessageText());
                // The clip is set and the toast shown only when the clipboard service is
                // available.
                if(cm != null){
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(this,getString(R.string.copied_successfully), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        //设置Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        int type = this.getIntent().getIntExtra("type", 0);
        // type is 1-based, as sent by LoveMessageAdapter (index + 1), so type 1 selects labels[0];
        // it must lie in 1..labels.length or the lookup throws.
        toolbar.setTitle(LoveMessageAdapter.labels[type - 1]);
        setSupportActionBar(toolbar);
        //设置home键，点击便返回
        setupHomeAsUp();

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getCurrentMessageText());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, null));
        }
        // Returns true for any item, marking the event handled.
        return true;
    }

    /**
     * Inflates one page per message and returns the page view itself as the pager's key object;
     * isViewFromObject checks that key by identity and destroyItem removes it.
     */
    public class MessagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<MessageBean> messages;

        MessagePagerAdapter(Context context, List<MessageBean> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_message_detail, container, false);
            TextView textView = view.findViewById(R.id.tv_message_content);
            textView.setText(this.messages.get(position).content);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Scales pages by distance from the centre: position 0 is full size, positions at or beyond ±1
     * are 80%, and the scale is linear in between, e.g. position 0.5 gives 0.8 + 0.5 × 0.2 = 0.9.
     */
    private class ScaleTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            //position为0时view的大小是100%，
            // view位于ViewPager左侧对应负数区间，位于ViewPager右侧对应正数区间
            float scaleFactor = 0.8f;
            // Off-screen pages keep the initial scaleFactor, so both axes end at 0.8.
            if (position < -1) {
                view.setScaleX(0.8f);
            } else if (position <= 1) {
                //Math.abs(position)越接近0，view越接近原始大小，最小为80%
                scaleFactor = 0.8f + (1 - Math.abs(position)) * (1 - 0.8f);
                view.setScaleX(scaleFactor);
                // Shifts a side page slightly toward the centre, e.g. 1.8 px at scale 0.9;
                // position exactly 0 leaves translationX unchanged.
                if (position > 0) {
                    //view位于ViewPager左侧或者右侧时，设置view的TranslationX值用于实现两个view中间相连
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
            } else {
                view.setScaleX(0.8f);
            }
            // scaleY takes the same factor as scaleX in every branch, so pages scale uniformly.
            view.setScaleY(scaleFactor);
        }
    }
}
