package com.quaronia.caller.id.screen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.BaseActivity;
import com.quaronia.caller.id.screen.dialog.DiscardMessageDialog;

/**
 * Screen for editing a prefilled message and handing it to the SMS app. Back asks before
 * discarding, unless a send was already started.
 */
public class MessageSendActivity extends BaseActivity implements View.OnClickListener {


    private EditText messageInput;
    private String messageText;
    private boolean messageSent;
    private DiscardMessageDialog exitDialog;

    private void initViews() {
        messageInput = findViewById(R.id.et_message);
        Button sendButton = findViewById(R.id.btn_send);
        // The "message" extra may be absent. setText(null) then leaves the field empty.
        messageText = getIntent().getStringExtra("message");
        messageInput.setText(messageText);
        sendButton.setOnClickListener(this);
    }


    private void sendMessage() {
        String body = messageInput.getText().toString();
        // An empty body does nothing, so messageSent stays false and back still asks.
        if (!TextUtils.isEmpty(body)) {
            // With no number after "smsto:", the messaging app asks the user for the recipient.
            Uri smsToUri = Uri.parse("smsto:");
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            sendIntent.putExtra("sms_body", body);
            startActivity(sendIntent);
            // This is set once the SMS app is opened, not when the message is actually delivered.
            messageSent = true;
        }
    }


    @Override
    public void onBackPressed() {
        if (messageSent) {
            finish();
        } else {
            // A new dialog is made on each back press. Its buttons report to onClick as tv_cancel
            // or tv_ok.
            exitDialog = new DiscardMessageDialog(this);
            exitDialog.setOnButtonClickListener(this);
            exitDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.tv_cancel:
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                break;
            case R.id.tv_ok:
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupHomeAsUp();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu item is passed on.
        return true;
    }
}
