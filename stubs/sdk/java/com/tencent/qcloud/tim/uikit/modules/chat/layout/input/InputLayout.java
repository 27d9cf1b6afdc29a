// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the chat's text input with a send button. Only text
// is sent (file, video and audio input are not offered); disableSelf turns the input off (muted user).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;

public class InputLayout extends LinearLayout {

    public interface MessageHandler {
        void sendText(String text);
    }

    private final EditText input;
    private final Button send;
    private MessageHandler messageHandler;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setId(R.id.chat_message_input);
        input.setHint(R.string.chat_input_hint);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setId(R.id.send_btn);
        send.setText(R.string.send);
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && messageHandler != null) {
                messageHandler.sendText(text);
                input.setText("");
            }
        });
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    /** File sending is never offered by the stand-in. */
    public void disableSendFileAction(boolean disable) {
    }

    /** Video recording is never offered by the stand-in. */
    public void disableVideoRecordAction(boolean disable) {
    }

    /** Audio input is never offered by the stand-in. */
    public void disableAudioInput(boolean disable) {
    }

    /** Turns the whole input off. */
    public void disableSelf() {
        input.setEnabled(false);
        send.setEnabled(false);
    }
}
