/*
 * Lists the messages of one category, chosen by the "type" extra, and opens the detail pager on
 * tap. onCreate reads the type and titles the toolbar with it, then setupRecyclerView loads the
 * messages for the device country and gives them to MessageAdapter. The loaded list is kept so
 * onItemClick can pass it whole, with the tapped position, to MessageDetailActivity.
 */
package com.quaronia.caller.id.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.BaseActivity;
import com.quaronia.caller.id.screen.adapter.LoveMessageAdapter;
import com.quaronia.caller.id.screen.adapter.MessageAdapter;
import com.quaronia.caller.id.screen.bean.MessageBean;
import com.quaronia.caller.id.screen.data.MessageDbHelper;

import java.util.ArrayList;
import java.util.Locale;

public class MessageListActivity extends BaseActivity implements MessageAdapter.OnMessageClickListener {

    /**
     * 1-based category from LoveMessageAdapter, used both for the title lookup and for the
     * database query.
     */
    private int messageType;

    /**
     * Declared as ArrayList because putParcelableArrayListExtra requires that type.
     */
    private ArrayList<MessageBean> messages;

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MessageAdapter adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Relies on messageType, which onCreate sets before calling this method.
        messages = loadMessages(messageType);
        adapter.setMessages(messages);
    }

    /**
     * Picks the language flag from the locale's country code: a code that contains "th" after
     * lowercasing gives 0, while an empty or any other code gives 1, e.g. "TH" gives 0 and "US"
     * gives 1.
     */
    public ArrayList<MessageBean> loadMessages(int type) {
        boolean showEnglish = false;
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // 如果不是泰语，默认显示英语
        if (TextUtils.isEmpty(country)) {
            showEnglish = true;
        } else {
            country = country.toLowerCase();
            if (country.contains("th")) {
                showEnglish = false;
            } else {
                showEnglish = true;
            }
        }
        if (showEnglish) {
            return MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(
                    type, 1);
        } else {
            return MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(
                    type, 0);
        }

    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("type", messageType);
        intent.putExtra("position", position);
        // Passes the full list so the detail pager can swipe through every message, starting at
        // the tapped one.
        intent.putParcelableArrayListExtra("data", messages);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        messageType = this.getIntent().getIntExtra("type", 0);

        //设置Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // messageType - 1 maps the 1-based type onto the label array.
        toolbar.setTitle(LoveMessageAdapter.labels[messageType - 1]);
        setSupportActionBar(toolbar);
        //设置home键，点击便返回
        setupHomeAsUp();

        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
