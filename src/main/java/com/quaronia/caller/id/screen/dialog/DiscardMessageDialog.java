/*
 * Confirmation dialog on BaseDialog that uses the default theme and the discard layout. OK and
 * Cancel both report to one listener, which must check the clicked view's id to tell them apart.
 */
package com.quaronia.caller.id.screen.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.data.BaseDialog;

public class DiscardMessageDialog extends BaseDialog {

    private View contentView;
    private View.OnClickListener clickListener;

    public DiscardMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        // 0 makes BaseDialog use its default dialog style.
        return 0;
    }

    @Override
    protected View createContentView() {
        // This runs inside the super constructor. contentView has no initializer, so the
        // assignment survives after super() returns. A null parent is fine because BaseDialog sets
        // the layout params.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_discard_message, null);
        return contentView;
    }

    private void bindClickListeners() {
        contentView.findViewById(R.id.tv_ok).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    /**
     * Call this after construction. A second call replaces the listener on both buttons.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        clickListener = listener;
        bindClickListeners();
    }
}
