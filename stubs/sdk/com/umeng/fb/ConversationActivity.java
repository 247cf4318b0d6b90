/*
 * Stand-in for the Umeng feedback SDK's feedback screen: not the vendor's code. No feedback
 * server is reached: the user types a message and taps Send; the screen keeps the message in
 * sentMessages and closes.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationActivity extends Activity {
    /** Every message sent, oldest first. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(this);
        message.setHint("Feedback");
        message.setMinLines(4);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentMessages.add(message.getText().toString());
                finish();
            }
        });
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }
}
