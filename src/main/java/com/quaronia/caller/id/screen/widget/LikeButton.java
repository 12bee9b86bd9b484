/*
 * An image view whose icon comes from IconType and which can replay a grow-in animation.
 */
package com.quaronia.caller.id.screen.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

/**
 * The result icon: playAnimation pops it in from nothing to full size.
 */
public class LikeButton extends AppCompatImageView {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(IconType iconType) {
        setImageResource(iconType.drawableId);
    }

    public void playAnimation() {
        // Reset to zero first so a replay always starts from nothing, even mid-animation.
        setScaleX(0f);
        setScaleY(0f);
        // The overshoot grows past full size briefly before settling at 1, over 400 ms.
        animate().scaleX(1f).scaleY(1f).setDuration(400)
                .setInterpolator(new OvershootInterpolator()).start();
    }
}
