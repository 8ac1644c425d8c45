package com.belrovan.xd.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belrovan.xd.utils.BelrovanBlurUtils;

/**
 * Card whose background is a blurred copy of the window content behind it (frosted glass).
 * The blur is taken by {@link #refreshBlurEffect()}, not on every draw.
 */
public class BelrovanBlurCardView extends FrameLayout {

    private int blurRadius = 15;
    private boolean blurEnabled;

    public BelrovanBlurCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
    }

    /**
     * Enabling takes the blur at once; disabling removes the blurred background.
     */
    public void setBlurEnabled(boolean enabled) {
        this.blurEnabled = enabled;
        refreshBlurEffect();
    }

    /**
     * Blurs the part of the root view that lies under this card and shows it as the background.
     * Keeps the previous background when the view is not laid out yet or the card is not fully
     * inside the root view.
     */
    public void refreshBlurEffect() {
        if (!blurEnabled) {
            setBackground(null);
            return;
        }
        View root = getRootView();
        if (root == null || root == this || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int[] cardPos = new int[2];
        int[] rootPos = new int[2];
        getLocationInWindow(cardPos);
        root.getLocationInWindow(rootPos);
        int left = cardPos[0] - rootPos[0];
        int top = cardPos[1] - rootPos[1];
        Rect region = new Rect(left, top, left + getWidth(), top + getHeight());

        // The card is hidden while the root is drawn, so it does not blur its own content.
        int visibility = getVisibility();
        setVisibility(INVISIBLE);
        Bitmap blurred;
        try {
            blurred = BelrovanBlurUtils.blurViewRegion(root, region, blurRadius);
        } finally {
            setVisibility(visibility);
        }
        if (blurred != null) {
            setBackground(new BitmapDrawable(getResources(), blurred));
        }
    }
}
