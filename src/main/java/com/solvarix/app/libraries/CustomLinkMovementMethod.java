/*
 * Routes taps on link spans of a TextView to one listener on a shared instance, instead of letting
 * LinkMovementMethod open them. On a finger lift, the touch point is turned into a text offset,
 * and the first URLSpan found there goes to the listener and the touch is consumed. Any other
 * event, or a lift with no listener or no link under it, goes to the superclass.
 */
package com.solvarix.app.libraries;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** A LinkMovementMethod that hands each tapped link to its listener instead of opening it. */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    public interface OnLinkListener {
        void response(URLSpan link);
    }

    /**
     * There is one instance for the process, made by the first getInstance call, so every TextView
     * using it reports to whichever listener was set last.
     */
    private static CustomLinkMovementMethod _instance;
    private OnLinkListener _listener;

    public static CustomLinkMovementMethod getInstance() {
        if (_instance == null) _instance = new CustomLinkMovementMethod();
        return _instance;
    }

    public void setOnLinkListener(OnLinkListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && _listener != null) {
            // Event coordinates are relative to the view; taking off the padding and adding the
            // scroll puts them in the layout's own coordinates, which getLineForVertical and
            // getOffsetForHorizontal expect.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                // When spans overlap at that offset, only the first one is reported.
                _listener.response(links[0]);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
