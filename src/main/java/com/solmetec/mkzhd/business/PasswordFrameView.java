/*
 * Implements a four-box code entry built from InputEditText fields inflated from a layout. One
 * shared TextWatcher moves focus forward when a box gets a character, then tells the
 * OnFinishListener whether all four boxes hold non-blank text, passing the joined string when they
 * do. The view is the soft-key listener of every box, so a DEL key-down sent through any box's
 * input connection clears all four boxes and puts focus back on the first. setOnFinishListener
 * must be called before any text changes, because notifyInputChanged calls the listener without a
 * null check.
 */
package com.solmetec.mkzhd.business;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.umzid.cache.KeyboardUtils;
import com.solmetec.mkzhd.R;

public class PasswordFrameView extends RelativeLayout implements View.OnKeyListener {

    private InputEditText digitBox1, digitBox2, digitBox3, digitBox4;

    private Context context;
    public OnFinishListener onFinishListener;

    public PasswordFrameView(Context context) {
        this(context, null);
    }

    public PasswordFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.widget_password_view, this);
        initViews();
    }

    /**
     * Boxes are trimmed, so a box holding only whitespace counts as empty; for example
     * "1","2","","4" gives onInputIncomplete, while "1","2","3","4" gives onInputComplete("1234").
     */
    private void notifyInputChanged() {

        if (TextUtils.isEmpty(digitBox1.getText().toString().trim()) ||
                TextUtils.isEmpty(digitBox2.getText().toString().trim()) ||
                TextUtils.isEmpty(digitBox3.getText().toString().trim()) ||
                TextUtils.isEmpty(digitBox4.getText().toString().trim())) {
            onFinishListener.onInputIncomplete();
        } else {
            onFinishListener.onInputComplete(getStr());
        }
    }

    /**
     * Joins the trimmed boxes in order 1 to 4; blank boxes add nothing, so the result can be
     * shorter than four characters.
     */
    public String getStr() {
        String tmp = digitBox1.getText().toString().trim() +
                digitBox2.getText().toString().trim() +
                digitBox3.getText().toString().trim() +
                digitBox4.getText().toString().trim();
        return tmp;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a box that now holds exactly one character moves focus; a box that was cleared
            // or holds longer text keeps focus, but the listener is still notified below.
            if (s.toString().length() == 1) {
                // Boxes 1 and 2 advance only when the next box is empty, box 3 always advances to
                // box 4, and box 4 is the last box so focus stays there.
                if (digitBox1.isFocused()
                        && TextUtils.isEmpty(digitBox2.getText().toString())) {
                    digitBox1.clearFocus();
                    digitBox2.requestFocus();

                } else if (digitBox2.isFocused()
                        && TextUtils.isEmpty(digitBox3.getText().toString())) {
                    digitBox2.clearFocus();
                    digitBox3.requestFocus();

                } else if (digitBox3.isFocused()) {

                    digitBox4.requestFocus();
                    digitBox3.clearFocus();
                } else if (digitBox4.isFocused()) {
                    digitBox4.clearFocus();
                    digitBox4.requestFocus();
                }

            }
            // Also runs when onKey clears the boxes, so a reset is reported to the listener as
            // incomplete input.
            notifyInputChanged();
        }
    };

    /**
     * 重写键盘监听
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down half of DEL is acted on, so the down and up pair made by InputEditText
        // resets the boxes once. InputEditText ignores the returned true, so the delete is still
        // forwarded to the box.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // reset the digit boxes
            digitBox4.setText("");
            digitBox3.setText("");
            digitBox2.setText("");
            digitBox1.setText("");
            // Focus goes back to the first box so that entry starts again from the beginning.
            digitBox1.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 输入完成回调
     */
    public static interface OnFinishListener {
        public void onInputComplete(String str);

        public void onInputIncomplete();
    }

    private void initViews() {
        digitBox1 = (InputEditText) findViewById(R.id.digitBox1);
        digitBox2 = (InputEditText) findViewById(R.id.digitBox2);
        digitBox3 = (InputEditText) findViewById(R.id.digitBox3);
        digitBox4 = (InputEditText) findViewById(R.id.digitBox4);

        digitBox1.addTextChangedListener(textWatcher);
        digitBox2.addTextChangedListener(textWatcher);
        digitBox3.addTextChangedListener(textWatcher);
        digitBox4.addTextChangedListener(textWatcher);

        digitBox1.setSoftKeyListener(this);
        digitBox2.setSoftKeyListener(this);
        digitBox3.setSoftKeyListener(this);
        digitBox4.setSoftKeyListener(this);

        // Waits 200 ms before showing the keyboard on the first box.
        digitBox1.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(digitBox1);
            }
        },200);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
