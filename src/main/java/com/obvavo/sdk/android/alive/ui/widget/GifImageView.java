/*
 * An ImageView for the action hint picture; setOriginImageResource only sets the given resource
 * and adds no handling of its own.
 */
package com.obvavo.sdk.android.alive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 动作示意图
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 恢复为未开始动作时的原图
     */
    public void setOriginImageResource(int resId) {
        setImageResource(resId);
    }
}
