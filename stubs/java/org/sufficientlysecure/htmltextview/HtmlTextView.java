package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview), a library no registry serves.
 * A TextView showing HTML read from a raw resource, with working links.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the HTML of the raw resource (read as UTF-8); links open on tap.
     */
    public void setHtml(int rawResId) {
        StringBuilder html = new StringBuilder();
        try {
            InputStream in = getContext().getResources().openRawResource(rawResId);
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    html.append(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + rawResId, e);
        }
        setText(Html.fromHtml(html.toString()));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
