package com.valnobex.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that filters only once typing has paused for a short delay, shows a loading
 * indicator while the suggestions are being fetched, and has a clear icon on its right that empties
 * the field and tells the OnClearListener.
 */
public class ClearableDelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int AUTOCOMPLETE_DELAY = 750;

    private View loadingIndicator;
    private OnClearListener onClearListener;
    private Drawable clearIcon;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The text may have become too short while waiting; then nothing is looked up.
            if (enoughToFilter()) {
                ClearableDelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
            } else {
                hideLoadingIndicator();
            }
        }
    };

    /**
     * Told when the clear icon has been tapped.
     */
    public interface OnClearListener {
        void onClear();
    }

    public ClearableDelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        showClearIcon(getText().length() > 0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearIcon(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Taps on the icon (the right padding area holding it) clear the field.
                boolean onIcon = event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
                if (onIcon && event.getAction() == MotionEvent.ACTION_UP) {
                    clear();
                }
                return onIcon;
            }
        });
    }

    public void setLoadingIndicator(View view) {
        this.loadingIndicator = view;
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Each new keystroke cancels the pending lookup and starts the delay again.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        hideLoadingIndicator();
        super.onFilterComplete(count);
    }

    private void clear() {
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        hideLoadingIndicator();
        setText("");
        if (onClearListener != null) {
            onClearListener.onClear();
        }
    }

    private void hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void showClearIcon(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }
}
