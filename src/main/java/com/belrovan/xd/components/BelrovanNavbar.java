/*
 * Builds a vertical title bar by inflating its layout into itself, reading optional XML attributes
 * into fields, and then pushing those fields onto the inflated views in one pass. The public
 * setters later update a field and its view together. The text title and the caller-filled center
 * slot are shown one at a time: a non-empty title shows the text, and anything else shows the
 * slot. Immersive mode pads the bar's root by the system status bar height. Taps on the back icon
 * go to an optional listener.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanNavbar extends LinearLayout {
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llCenter;
    private LinearLayout llRight;
    private LinearLayout llRoot;
    
    private String title;
    /**
     * When the navbar is built in code without attributes, titleColor and navbarColor stay 0,
     * which is fully transparent as an ARGB int, until the setters change them.
     */
    private int titleColor;
    private int navbarColor;
    /**
     * Starts true so a navbar built in code without attributes still shows the back icon.
     */
    private boolean showBack = true;
    private boolean immerse;
    
    private OnBackClickListener onBackClickListener;
    
    public interface OnBackClickListener {
        void onBack();
    }
    
    public BelrovanNavbar(Context context) {
        super(context);
        init(context, null);
    }
    
    public BelrovanNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public BelrovanNavbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    /**
     * The layout is inflated with attachToRoot true, so its views become children of this view and
     * findViewById on this finds them. This has to happen before applyAttributes, which writes to
     * those views.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.belrovan_component_navbar, this, true);
        
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        llCenter = findViewById(R.id.ll_center);
        llRight = findViewById(R.id.ll_right);
        llRoot = findViewById(R.id.ll_root);
        
        if (attrs != null) {
            // The defaults in the getters apply only when an attribute is absent from the XML. The
            // TypedArray is recycled right after, because it is a pooled object.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BelrovanNavbar);
            title = a.getString(R.styleable.BelrovanNavbar_title);
            titleColor = a.getColor(R.styleable.BelrovanNavbar_titleColor, 0xFF111111);
            navbarColor = a.getColor(R.styleable.BelrovanNavbar_navbarColor, Color.TRANSPARENT);
            showBack = a.getBoolean(R.styleable.BelrovanNavbar_showBack, true);
            immerse = a.getBoolean(R.styleable.BelrovanNavbar_immerse, false);
            a.recycle();
        }
        
        // Runs whether or not attrs was null, so the field defaults are applied to the views too.
        applyAttributes();
        initListener();
    }
    
    private void applyAttributes() {
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
            tvTitle.setVisibility(VISIBLE);
            llCenter.setVisibility(GONE);
        } else {
            tvTitle.setVisibility(GONE);
            llCenter.setVisibility(VISIBLE);
        }
        
        tvTitle.setTextColor(titleColor);
        llRoot.setBackgroundColor(navbarColor);
        ivBack.setVisibility(showBack ? VISIBLE : GONE);
        
        // When immerse is false, the root's padding is left as the layout set it. setPadding
        // replaces all four sides, so left, right and bottom become 0.
        if (immerse) {
            int statusBarHeight = getStatusBarHeight();
            llRoot.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    
    private void initListener() {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClickListener != null) {
                    onBackClickListener.onBack();
                }
            }
        });
    }
    
    /**
     * Looks up the platform dimension by name at run time. An id of 0 means it was not found, and
     * the method then returns 0, so immersive padding becomes 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * Like applyAttributes: a non-empty title shows the text and hides the center slot.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
            // Both null and "" count as no title. In that case the text is hidden and the center
            // slot is shown instead.
            boolean hasTitle = title != null && !title.isEmpty();
            tvTitle.setVisibility(hasTitle ? VISIBLE : GONE);
            llCenter.setVisibility(hasTitle ? GONE : VISIBLE);
        }
    }
    
    public void setTitleColor(int color) {
        this.titleColor = color;
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }
    
    public void setNavbarColor(int color) {
        this.navbarColor = color;
        if (llRoot != null) {
            llRoot.setBackgroundColor(color);
        }
    }
    
    public void setShowBack(boolean show) {
        this.showBack = show;
        if (ivBack != null) {
            ivBack.setVisibility(show ? VISIBLE : GONE);
        }
    }
    
    public void setImmerse(boolean immerse) {
        this.immerse = immerse;
        if (llRoot != null) {
            if (immerse) {
                int statusBarHeight = getStatusBarHeight();
                llRoot.setPadding(0, statusBarHeight, 0, 0);
            } else {
                // Turning immersion off zeroes every side of the root's padding, not only the top.
                llRoot.setPadding(0, 0, 0, 0);
            }
        }
    }
    
    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }
    
    /**
     * Gives callers the center slot to add their own views to. It is visible only while there is
     * no title text.
     */
    public LinearLayout getCenterLayout() {
        return llCenter;
    }
    
    /**
     * The right-hand slot has no visibility logic here; callers fill it directly.
     */
    public LinearLayout getRightLayout() {
        return llRight;
    }
}
