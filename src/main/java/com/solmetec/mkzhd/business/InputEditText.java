/*
 * Reports soft-keyboard key events to an optional listener by wrapping the input connection the
 * keyboard uses to talk to this text field. onCreateInputConnection wraps the connection the
 * superclass creates. The wrapper turns a one-character backward delete into a DEL key down and up
 * pair, and it reports each key event sent through it to the listener before passing the event on.
 * The listener is stored on the outer view by setSoftKeyListener and read by the inner wrapper.
 */
package com.solmetec.mkzhd.business;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class InputEditText extends AppCompatEditText {

    /**
     * Null means key events pass through without being reported; the wrapper checks it on every
     * sendKeyEvent.
     */
    private OnKeyListener softKeyListener;

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context) {
        super(context);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new connection the keyboard asks for is wrapped, so interception holds even when
        // the connection is recreated.
        return new SoftKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class SoftKeyInputConnection extends InputConnectionWrapper {
        public SoftKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        //定义监听 虚拟按键
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A delete of exactly one character before the cursor becomes a DEL down and up pair
            // so it runs through sendKeyEvent and reaches the listener; the up event is sent only
            // if the down returned true, and any other delete goes straight to the target.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        //重写 触发监听回调
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (softKeyListener != null) {
                // The listener's return value is ignored, so the event is forwarded to the target
                // even when the listener handles it.
                softKeyListener.onKey(InputEditText.this, event.getKeyCode(), event);
            }
            return super.sendKeyEvent(event);
        }
    }

    public void setSoftKeyListener(View.OnKeyListener softKeyListener) {
        this.softKeyListener = softKeyListener;
    }
}
