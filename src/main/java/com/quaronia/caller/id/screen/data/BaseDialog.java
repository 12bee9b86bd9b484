/*
 * Base for dialogs whose subclasses supply a content view and a theme. The constructor builds the
 * Dialog at once: it sizes the content to the full display width, keeps the soft keyboard hidden
 * and applies a window animation. show() displays the dialog only when the context is an Activity
 * that is still alive. Because the constructor calls the abstract createContentView and
 * getThemeResId, subclass field initializers have not yet run when those methods execute.
 */
package com.quaronia.caller.id.screen.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.love.call.screen.my03.R;

public abstract class BaseDialog {
    protected Context context;
    private Dialog dialog;
    private Display display;

    protected abstract View createContentView();

    protected abstract int getThemeResId();

    public BaseDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // A theme id of 0 selects the shared default style. getThemeResId is called a second time
        // when it is non-zero.
        dialog = getThemeResId() == 0 ? new Dialog(context, R.style.common_dialog_style) : new Dialog(context, getThemeResId());
        View contentView = createContentView();
        // Width is the display's full pixel width and height wraps the content, so the dialog
        // spans the screen horizontally.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setWindowAnimations(R.style.dialog_animation);
    }

    /**
     * isDestroyed only exists from API 17, so older versions can check only the finishing state.
     */
    private boolean isActivityValid(Activity activity) {
        boolean isValid = false;
        if (Build.VERSION.SDK_INT >= 17) {
            isValid = activity != null && !activity.isDestroyed() && !activity.isFinishing();
        } else {
            isValid = activity != null && !activity.isFinishing();
        }
        return isValid;
    }

    /**
     * If context is not an Activity, the cast throws ClassCastException, which is caught and
     * logged, so show does nothing. The catch also absorbs window errors raised while showing.
     */
    public void show() {
        try {
            if (!isActivityValid((Activity) context)) {
                return;
            }
            dialog.show();
        } catch (Exception e) {
            Log.e("error", "show: " + e.toString());
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
