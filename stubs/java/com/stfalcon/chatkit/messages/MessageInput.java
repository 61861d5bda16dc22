package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Stand-in for ChatKit's MessageInput (com.stfalcon:chatkit 0.3.x, not served): a text field
 * (child 0) and a send button (child 1). Send hands the text to the InputListener and clears
 * the field when the listener accepts it.
 */
public class MessageInput extends LinearLayout {

    private final EditText input;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ChatKit style attributes in attrs (hint, send icon, attachment button and the like)
        // are not read here; the library styles its input from them.
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setContentDescription("Send");
        send.setOnClickListener(v -> submit());
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void submit() {
        String text = input.getText().toString();
        // Blank input is not sent.
        if (text.trim().isEmpty() || inputListener == null) return;
        if (inputListener.onSubmit(text)) input.setText("");
    }

    public interface InputListener {
        /** Returns true when the input was accepted and the field may be cleared. */
        boolean onSubmit(CharSequence input);
    }
}
