/*
 * Maps each icon to its drawable resource, which LikeButton.setIcon passes to setImageResource.
 */
package com.quaronia.caller.id.screen.widget;

import com.love.call.screen.my03.R;

/**
 * Icons a LikeButton can show.
 */
public enum IconType {
    Star(R.drawable.ic_like_star);

    final int drawableId;

    IconType(int drawableId) {
        this.drawableId = drawableId;
    }
}
