/*
 * Produces blurred copies of bitmaps, or of what a view currently draws, with a two-pass box blur
 * written in plain Java. blurView and blurViewRegion draw the view into a new ARGB_8888 bitmap and
 * pass it to blurBitmap. blurBitmap clamps the radius and calls blurBitmapFallback, which copies
 * the pixels into an int array, runs horizontalBlur into a temporary array and verticalBlur into
 * the result, then writes a new bitmap. A per-thread flag makes blurView and blurViewRegion return
 * null when one of them is entered again on the same thread while still running, for example from
 * inside view.draw. createBlurEffect darkens the output of blurView with a translucent black
 * layer.
 */
package com.belrovan.xd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 模糊效果工具类
 */
public class BelrovanBlurUtils {
    
    /**
     * blurBitmap clamps radii to this range, so 0 becomes 1 and 40 becomes 25.
     */
    private static final int MIN_BLUR_RADIUS = 1;
    private static final int MAX_BLUR_RADIUS = 25;
    
    // 防重复触发机制
    private static final ThreadLocal<Boolean> isBlurringInProgress = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };
    
    /**
     * 对Bitmap进行盒式模糊处理
     * @param bitmap 原始Bitmap
     * @param blurRadius 模糊半径 (1-25)
     * @return 模糊后的Bitmap
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int blurRadius) {
        // The input bitmap is only read. The result is always a new bitmap of the same size.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        
        // 限制模糊半径范围
        blurRadius = Math.max(MIN_BLUR_RADIUS, Math.min(MAX_BLUR_RADIUS, blurRadius));
        
        // 使用自定义Java实现的模糊算法
        return blurBitmapFallback(bitmap, blurRadius);
    }
    
    /**
     * Java实现的模糊算法
     * @param bitmap 原始Bitmap
     * @param radius 模糊半径
     * @return 模糊后的Bitmap
     */
    private static Bitmap blurBitmapFallback(Bitmap bitmap, int radius) {
        // The output is ARGB_8888 whatever the input's config.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Three int arrays of this size are allocated (pixels, result, and the temporary array in
        // boxBlur) on top of the output bitmap. For 1080×1920 that is 2,073,600 ints, about 8.3 MB
        // each.
        int size = width * height;
        
        int[] pixels = new int[size];
        int[] blurredPixels = new int[size];
        
        // With stride equal to width the array is row-major, so pixel (x, y) sits at y * width + x
        // in both passes.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // 执行盒式模糊（简化版高斯模糊）
        boxBlur(pixels, blurredPixels, width, height, radius);
        
        blurredBitmap.setPixels(blurredPixels, 0, width, 0, 0, width, height);
        return blurredBitmap;
    }
    
    /**
     * 盒式模糊算法实现
     * @param pixels 原始像素数组
     * @param result 结果像素数组
     * @param width 图像宽度
     * @param height 图像高度
     * @param radius 模糊半径
     */
    private static void boxBlur(int[] pixels, int[] result, int width, int height, int radius) {
        // The horizontal result goes into temp, and the vertical pass reads it. Together the two
        // passes average a (2r+1)×(2r+1) square around each pixel, with edges clamped.
        int[] temp = new int[width * height];
        
        // 水平模糊
        horizontalBlur(pixels, temp, width, height, radius);
        
        // 垂直模糊
        verticalBlur(temp, result, width, height, radius);
    }
    
    /**
     * 水平方向模糊
     */
    private static void horizontalBlur(int[] input, int[] output, int width, int height, int radius) {
        // For example, radius 25 gives a 51-pixel window; 51 × 255 is far below the int limit for
        // the sums.
        int windowSize = radius * 2 + 1;
        
        for (int y = 0; y < height; y++) {
            // Sums restart for each row. Averages use integer division and so round down: a
            // channel sum of 767 over a window of 3 gives 255.
            int sumR = 0, sumG = 0, sumB = 0, sumA = 0;
            int rowStart = y * width;
            
            // 计算初始窗口的和
            for (int x = -radius; x <= radius; x++) {
                // Positions left of the row repeat pixel 0: with r = 2 the seed window holds
                // pixels 0, 0, 0, 1, 2. When the row is shorter than the window, the right side
                // clamps the same way.
                int pixelX = Math.max(0, Math.min(width - 1, x));
                int pixel = input[rowStart + pixelX];
                sumR += Color.red(pixel);
                sumG += Color.green(pixel);
                sumB += Color.blue(pixel);
                sumA += Color.alpha(pixel);
            }
            
            // 应用窗口滑动
            for (int x = 0; x < width; x++) {
                // 设置当前像素的平均值
                output[rowStart + x] = Color.argb(
                    sumA / windowSize,
                    sumR / windowSize,
                    sumG / windowSize,
                    sumB / windowSize
                );
                
                // 更新滑动窗口
                int leftX = Math.max(0, x - radius);
                // The window moves one step right by adding the pixel at x+r+1 and removing the
                // one at x−r; positions outside the row are clamped to its edge, as in the seed,
                // so the window always holds 2r+1 pixels and every channel stays within 0..255.
                int rightX = Math.min(width - 1, x + radius + 1);
                
                // Alpha is averaged like the colour channels, so transparent neighbours lower the
                // alpha near the edges of opaque content.
                int addPixel = input[rowStart + rightX];
                sumR += Color.red(addPixel);
                sumG += Color.green(addPixel);
                sumB += Color.blue(addPixel);
                sumA += Color.alpha(addPixel);
                
                int removePixel = input[rowStart + leftX];
                sumR -= Color.red(removePixel);
                sumG -= Color.green(removePixel);
                sumB -= Color.blue(removePixel);
                sumA -= Color.alpha(removePixel);
            }
        }
    }
    
    /**
     * 垂直方向模糊
     */
    private static void verticalBlur(int[] input, int[] output, int width, int height, int radius) {
        int windowSize = radius * 2 + 1;
        
        // Works column by column over the horizontal result, stepping through the array by width.
        for (int x = 0; x < width; x++) {
            int sumR = 0, sumG = 0, sumB = 0, sumA = 0;
            
            // 计算初始窗口的和
            for (int y = -radius; y <= radius; y++) {
                // Rows above the top and below the bottom repeat the edge pixel, mirroring the
                // clamping in horizontalBlur.
                int pixelY = Math.max(0, Math.min(height - 1, y));
                int pixel = input[pixelY * width + x];
                sumR += Color.red(pixel);
                sumG += Color.green(pixel);
                sumB += Color.blue(pixel);
                sumA += Color.alpha(pixel);
            }
            
            // 应用窗口滑动
            for (int y = 0; y < height; y++) {
                // 设置当前像素的平均值
                output[y * width + x] = Color.argb(
                    sumA / windowSize,
                    sumR / windowSize,
                    sumG / windowSize,
                    sumB / windowSize
                );
                
                // 更新滑动窗口
                int topY = Math.max(0, y - radius);
                // Same one-step slide as the horizontal pass: add row y + r + 1, drop row y − r,
                // both clamped to the column.
                int bottomY = Math.min(height - 1, y + radius + 1);
                
                int addPixel = input[bottomY * width + x];
                sumR += Color.red(addPixel);
                sumG += Color.green(addPixel);
                sumB += Color.blue(addPixel);
                sumA += Color.alpha(addPixel);
                
                int removePixel = input[topY * width + x];
                sumR -= Color.red(removePixel);
                sumG -= Color.green(removePixel);
                sumB -= Color.blue(removePixel);
                sumA -= Color.alpha(removePixel);
            }
        }
    }
    
    /**
     * 对View进行模糊处理
     * @param view 要模糊的View
     * @param blurRadius 模糊半径
     * @return 模糊后的Bitmap
     */
    public static Bitmap blurView(View view, int blurRadius) {
        if (view == null) {
            return null;
        }
        
        // 防重复触发检查
        if (isBlurringInProgress.get()) {
            return null;
        }
        
        int width = view.getWidth();
        int height = view.getHeight();
        
        // A view with zero width or height, such as one not yet laid out, gives null instead of an
        // empty bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        
        try {
            // 设置防重复标志
            isBlurringInProgress.set(true);
            
            // 使用ARGB_8888获得更好的颜色质量
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            
            // Draws the view and its children as they currently look into the bitmap.
            view.draw(canvas);
            
            // The finally block clears the flag even when drawing or blurring throws, so later
            // calls on this thread are not blocked.
            return blurBitmap(bitmap, blurRadius);
        } finally {
            // 清除防重复标志
            isBlurringInProgress.set(false);
        }
    }
    
    /**
     * 对View的特定区域进行模糊处理
     * @param view 要模糊的View
     * @param region 要模糊的区域
     * @param blurRadius 模糊半径
     * @return 模糊后的Bitmap
     */
    public static Bitmap blurViewRegion(View view, Rect region, int blurRadius) {
        if (view == null || region == null) {
            return null;
        }
        
        // 防重复触发检查
        if (isBlurringInProgress.get()) {
            return null;
        }
        
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        
        // Null is also returned for an empty region.
        if (viewWidth <= 0 || viewHeight <= 0 || region.width() <= 0 || region.height() <= 0) {
            return null;
        }
        
        // 确保区域不超出View边界
        if (region.left < 0 || region.top < 0 || 
            region.right > viewWidth || region.bottom > viewHeight) {
            // The region must lie fully inside the view. For a view 100 wide, a region whose right
            // edge is 120 gives null, not a clipped blur.
            return null;
        }
        
        try {
            // 设置防重复标志
            isBlurringInProgress.set(true);
            
            // 创建整个View的Bitmap
            Bitmap fullBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fullBitmap);
            view.draw(canvas);
            
            // 裁剪到指定区域
            Bitmap regionBitmap = Bitmap.createBitmap(fullBitmap, 
                region.left, region.top, 
                region.width(), region.height());
            
            // The result is region.width() × region.height(), not the size of the view.
            return blurBitmap(regionBitmap, blurRadius);
        } finally {
            // 清除防重复标志
            isBlurringInProgress.set(false);
        }
    }
    
    /**
     * 创建叠加半透明黑色遮罩的模糊Bitmap
     * @param view 要模糊的View
     * @param blurRadius 模糊半径
     * @return 模糊后的Bitmap
     */
    public static Bitmap createBlurEffect(View view, int blurRadius) {
        // Inherits every null case of blurView: null view, zero size, or a nested call on the same
        // thread.
        Bitmap blurredBitmap = blurView(view, blurRadius);
        
        if (blurredBitmap == null) {
            return null;
        }
        
        // 叠加半透明黑色（0x80000000）
        Canvas canvas = new Canvas(blurredBitmap);
        // Drawing in place works because the blur output is a new mutable ARGB_8888 bitmap.
        Paint paint = new Paint();
        // 0x80000000 is alpha 0x80 (about 50%) black, drawn in place over the
        // blurred result.
        paint.setColor(0x80000000);
        // The default SRC_OVER blend moves each channel about halfway toward black, so a value of
        // 200 becomes about 100.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        
        return blurredBitmap;
    }
    
    /**
     * 释放模糊效果相关资源
     */
    public static void release() {
        // 清理线程本地变量
        isBlurringInProgress.remove();
    }
    
    /**
     * 使用默认半径的模糊方法
     * @param bitmap 原始Bitmap
     * @return 模糊后的Bitmap
     */
    public static Bitmap blurBitmapFast(Bitmap bitmap) {
        // blurBitmap checks this again, so both paths return null for a null or recycled bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // 使用中等模糊半径
        int blurRadius = 15;
        return blurBitmap(bitmap, blurRadius);
    }
    
    /**
     * 获取推荐的模糊半径
     * @param viewType View类型
     * @return 推荐半径
     */
    public static int getRecommendedBlurRadius(ViewType viewType) {
        // Every returned radius lies within 1–25. MODAL has no case of its own and gets the
        // default 15, like any other value.
        switch (viewType) {
            case NAVIGATION:
                return 10;
            case BACKGROUND:
                return 20;
            case OVERLAY:
                return 18;
            default:
                return 15;
        }
    }
    
    /**
     * View类型枚举
     */
    public enum ViewType {
        NAVIGATION,    // 导航栏
        MODAL,         // 模态框
        BACKGROUND,    // 背景
        OVERLAY        // 覆盖层
    }
}
