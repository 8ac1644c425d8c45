/*
 * Draws a ring chart: each CircularData becomes an arc whose length is its share of the full
 * circle, laid clockwise from 12 o'clock, with a leader line and one or two text lines outside the
 * ring at the arc's midpoint. drawChart stores the list and palette and requests a redraw, and
 * onSizeChanged supplies the centre. onDraw walks the list once and carries the running angle from
 * slice to slice, so list order sets each slice's position. All sizes are fixed pixel values held
 * in fields.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BelrovanCircularChartView extends View {
    private Paint paint;
    private Paint textPaint;
    private Paint linePaint;
    private int centerX;
    private int centerY;

    /**
     * Ring geometry in canvas pixels: the stroke is centred on progressRadius, so with these
     * defaults the ring spans radius 45 to 75, and leader lines run from 75 out to progressRadius
     * + peripheralLineLength = 100.
     */
    private float progressWidth = 30;
    private float progressRadius = 60;
    private float peripheralLineLength = 40;
    private float peripheralLineHLength = 8;
    private float textY = 6;
    private float textX = 4;
    private float textFont = 12;
    /**
     * Palette of ten entries filled by setColors; slice i takes entry i % 10, so an eleventh slice
     * repeats the first colour.
     */
    private List<Integer> colorArr;
    private List<CircularData> dataList;
    public BelrovanCircularChartView(Context context) {
        super(context);
        init();
    }

    public BelrovanCircularChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelrovanCircularChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24f);
        textPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        colorArr = new ArrayList<>();
        dataList = new ArrayList<>();
        setColors(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change both are 0, so the ring would centre on the view's top-left
        // corner.
        centerX = w / 2;
        centerY = h / 2;
    }
    /**
     * Rebuilds the palette: type 0 picks the first set of ten, and any other value picks the
     * second.
     */
    private void setColors(int type){
        colorArr.clear();
        if(type == 0){
            colorArr.add(Color.parseColor("#6C68FF"));
            colorArr.add(Color.parseColor("#6C68FFE6"));
            colorArr.add(Color.parseColor("#6C68FFCC"));
            colorArr.add(Color.parseColor("#6C68FFB3"));
            colorArr.add(Color.parseColor("#6C68FF99"));
            colorArr.add(Color.parseColor("#6C68FF80"));
            colorArr.add(Color.parseColor("#6C68FF66"));
            colorArr.add(Color.parseColor("#6C68FF4D"));
            colorArr.add(Color.parseColor("#6C68FF33"));
            colorArr.add(Color.parseColor("#6C68FF1A"));
        }else{
            colorArr.add(Color.parseColor("#FFC600"));
            colorArr.add(Color.parseColor("#FFC600E6"));
            colorArr.add(Color.parseColor("#FFC600CC"));
            colorArr.add(Color.parseColor("#FFC600B3"));
            colorArr.add(Color.parseColor("#FFC60099"));
            colorArr.add(Color.parseColor("#FFC60080"));
            colorArr.add(Color.parseColor("#FFC60066"));
            colorArr.add(Color.parseColor("#FFC6004D"));
            colorArr.add(Color.parseColor("#FFC60033"));
            colorArr.add(Color.parseColor("#FFC6001A"));
        }
        // The eight-digit entries are written "#RRGGBBAA", which parseColor reads as "#AARRGGBB".
        for (int i = 1; i < colorArr.size(); i++) {
            // Rotating right by 8 moves the lowest byte to the top, e.g. 0x11223344 becomes
            // 0x44112233; entry 0 is a six-digit colour and is already opaque, so the loop starts
            // at 1.
            colorArr.set(i, Integer.rotateRight(colorArr.get(i), 8));
        }
    }
    /**
     * Keeps a reference to the caller's list, so later edits to it show on the next redraw; a null
     * or empty list draws nothing.
     */
    public void drawChart(List<CircularData> data,int type) {
        this.dataList = data;
        setColors(type);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(dataList == null || dataList.isEmpty()){
            return;
        }
        float startAngle = -0.5f;
        RectF rectF = new RectF(
                centerX - progressRadius,
                centerY - progressRadius,
                centerX + progressRadius,
                centerY + progressRadius);
        // Running end angle in radians, clockwise from 12 o'clock; after slice i it holds the sum
        // of the first i+1 percentages times 2π.
        float sweepAngle = 0;
        for (int i = 0; i < dataList.size(); i++) {
            CircularData data = dataList.get(i);
            // Midpoint of this slice, taken before sweepAngle advances: a first slice of 0.25
            // gives 0.25π, and subtracting π/2 below puts its label up and to the right.
            float radian = (float) (sweepAngle + data.percentage * Math.PI);
            sweepAngle += data.percentage * 2 * Math.PI;
            // percentage is a fraction of the full circle: 0.25 turns start -0.5 into end 0, drawn
            // as 90 degrees from -90, i.e. 12 to 3 o'clock.
            float endAngle = startAngle + data.percentage * 2;
            paint.setColor(colorArr.get(i % colorArr.size()));
            paint.setStrokeWidth(progressWidth);
            // startAngle and endAngle are in units of π; drawArc takes degrees, so -0.5 is 12 o'clock.
            canvas.drawArc(rectF, startAngle * 180, (endAngle - startAngle) * 180, false, paint);

            // With two or more slices, white 2 px strokes cross the full ring width as separators:
            // the first slice also marks its start at 12 o'clock, and every slice except the last
            // marks its end.
            if(dataList.size() > 1){
                linePaint.setColor(Color.WHITE);
                linePaint.setStrokeWidth(2);
                float lx = 0;
                float ly = 0;
                if(i == 0){
                    lx = centerX;
                    ly = centerY - progressRadius -progressWidth*0.5f;
                    canvas.drawLine(
                            lx,
                            ly,
                            centerX,
                            centerY - progressRadius  +progressWidth*0.5f,
                            linePaint);
                }
                if(i != dataList.size()-1){
                    // sweepAngle now holds this slice's end; subtracting π/2 moves the origin from
                    // 12 o'clock to the canvas's 3 o'clock for cos and sin.
                    float angle = (float) (sweepAngle - Math.PI/2);
                    float cosA = (float) Math.cos(angle);
                    float sinA = (float) Math.sin(angle);
                    lx = centerX + (progressRadius - progressWidth*0.5f) * cosA;
                    ly = centerY + (progressRadius - progressWidth*0.5f) * sinA;
                    float lx1 = centerX + (progressRadius + progressWidth*0.5f) * cosA;
                    float ly1 = centerY + (progressRadius + progressWidth*0.5f) * sinA;
                    canvas.drawLine(
                            lx,
                            ly,
                            lx1,
                            ly1,
                            linePaint);
                }
            }

            float angle = (float) (radian - Math.PI/2);
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            // The leader runs from the ring's outer edge at (x1, y1) out to (x, y) along the slice
            // midpoint.
            float x1 = centerX + (progressRadius + progressWidth*0.5f) * cosA;
            float y1 = centerY + (progressRadius + progressWidth*0.5f) * sinA;
            float x = centerX + (progressRadius + peripheralLineLength) * cosA;
            float y = centerY + (progressRadius + peripheralLineLength) * sinA;
            linePaint.setColor(Color.parseColor("#E7E7E7"));
            linePaint.setStrokeWidth(1);
            canvas.drawLine(x1, y1, x, y, linePaint);
            float tx;
            float ty = y+textY;
            textPaint.setTextSize(textFont);
            textPaint.setColor(Color.BLACK);
            // Labels left of centre grow leftward and the rest grow rightward, so text runs away
            // from the ring: the alignment sets which end of the text sits at tx.
            if(centerX > x1){
                textPaint.setTextAlign(Paint.Align.RIGHT);
                // A horizontal tail is added only when the leader rises or falls by more than 1
                // px; a flat leader at 3 or 9 o'clock already points away from the ring.
                if(Math.abs(y1-y) > 1){
                    canvas.drawLine(x, y, x-peripheralLineHLength, y, linePaint);
                    tx = x - peripheralLineHLength - textX;
                }else{
                    tx = x - textX;
                }
            }else {
                textPaint.setTextAlign(Paint.Align.LEFT);
                if(Math.abs(y1-y) > 1){
                    canvas.drawLine(x, y, x+peripheralLineHLength, y, linePaint);
                    tx = x + peripheralLineHLength + textX;
                }else {
                    tx = x + textX;
                }
            }
            canvas.drawText(data.name,tx ,ty , textPaint);
            if(data.proportionStr != null && !data.proportionStr.isEmpty()){
                canvas.drawText(data.proportionStr,tx ,ty+12 , textPaint);
            }
            // The next slice starts where this one ended, so the arcs stay contiguous.
            startAngle = endAngle;
        }
    }

    /**
     * One slice: name is the first label line, percentage is its share of the circle with 1
     * meaning a full turn, and proportionStr is an optional second line drawn 12 px lower only
     * when non-empty.
     */
    public static class CircularData {
        public String name;
        public float percentage;
        public String proportionStr;

        public CircularData(String name, float percentage,String proportionStr) {
            this.name = name;
            this.percentage = percentage;
            this.proportionStr = proportionStr;
        }
    }
}
