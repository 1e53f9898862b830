/*
 * A process-wide singleton that inserts the text of a tapped emoji into the EditText registered
 * most recently. The fragment registers its field through setEditText, and listeners made by
 * createItemClickListener write into that field at the cursor.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

public class EmotionInputHelper {

    private static volatile EmotionInputHelper instance;
    private static Context appContext;

    /**
     * Each call replaces the stored context, even when the instance already exists, so parseEmoji
     * receives the latest caller's context.
     */
    public static EmotionInputHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            // Double-checked locking; the volatile field makes the new instance visible to other
            // threads.
            synchronized (EmotionInputHelper.class) {
                if (instance == null) {
                    instance = new EmotionInputHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A single shared target. Listeners read it at click time, so a later setEditText call
     * redirects listeners created earlier too.
     */
    private EditText editText;

    public void setEditText(EditText editText) {
        this.editText = editText;

    }

    /**
     * 点击表情时的监听器
     */
    public AdapterView.OnItemClickListener createItemClickListener(final int emotionTab) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmojiGridAdapter) {
                    EmojiGridAdapter emojiGridAdapter = (EmojiGridAdapter) adapter;
                    String name = emojiGridAdapter.getFaceText(position);
                    // Inserts at the selection start. For example, text "abcd" with the cursor at
                    // 2 and name "X" becomes "abXcd".
                    int selectionStart = editText.getSelectionStart();
                    StringBuilder oldContent = new StringBuilder(editText.getText().toString());
                    oldContent.insert(selectionStart, name);
                    // Clear-button fields receive the raw text; any other EditText receives the
                    // result of EmojiSpanHelper.parseEmoji with type 2.
                    if (editText instanceof EditTextWithClearButton) {
                        editText.setText(oldContent.toString());
                    } else {
                        editText.setText(EmojiSpanHelper.parseEmoji(2, appContext, editText,
                                oldContent.toString()));
                    }
                    // The cursor moves to the end of the whole text, not to just after the
                    // inserted name.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        };
    }

}
