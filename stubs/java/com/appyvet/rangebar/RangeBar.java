package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for RangeBar (com.appyvet.rangebar), a library no registry serves. A bar with ticks
 * from tickStart to tickEnd every tickInterval and two pins on ticks: pin index i stands for the
 * value tickStart + i * tickInterval. Dragging a pin moves it to the nearest tick (the left pin
 * never passes the right one) and tells the listener, with both indexes and both values as text.
 * setRangePinsByValue places the pins without telling the listener. Changing the ticks puts the
 * pins back on the first and last tick.
 */
public class RangeBar extends View {

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private OnRangeBarChangeListener listener;
    /**
     * The pin being dragged: 0 none, 1 left, 2 right.
     */
    private int draggedPin = 0;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pinRadius;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinRadius = dp(10);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(dp(2));
        selectedPaint.setColor(Color.parseColor("#1E88E5"));
        selectedPaint.setStrokeWidth(dp(4));
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public float getTickStart() {
        return tickStart;
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    /**
     * Puts each pin on the tick nearest to its value.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        leftIndex = indexOf(leftPinValue);
        rightIndex = Math.max(leftIndex, indexOf(rightPinValue));
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int lastIndex() {
        if (tickInterval <= 0 || tickEnd <= tickStart) {
            return 0;
        }
        return (int) Math.floor((tickEnd - tickStart) / tickInterval + 1e-4);
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = lastIndex();
        invalidate();
    }

    private int indexOf(float value) {
        if (tickInterval <= 0) {
            return 0;
        }
        int index = Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(lastIndex(), index));
    }

    private String valueText(int index) {
        float value = tickStart + index * tickInterval;
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius;
    }

    private float xOf(int index) {
        int last = lastIndex();
        if (last == 0) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / last;
    }

    private int indexAt(float x) {
        int last = lastIndex();
        float width = barRight() - barLeft();
        if (last == 0 || width <= 0) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / width * last);
        return Math.max(0, Math.min(last, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(48) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        float left = xOf(leftIndex);
        float right = xOf(rightIndex);
        canvas.drawLine(left, y, right, y, selectedPaint);
        canvas.drawCircle(left, y, pinRadius, selectedPaint);
        canvas.drawCircle(right, y, pinRadius, selectedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                // With both pins on one tick, a touch right of them takes the right pin.
                draggedPin = toLeft < toRight || (toLeft == toRight && event.getX() < xOf(leftIndex)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePin(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                movePin(event.getX());
                draggedPin = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedPin = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(float x) {
        int index = indexAt(x);
        if (draggedPin == 1) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else if (draggedPin == 2) {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Told each time the user moves a pin.
     */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }
}
