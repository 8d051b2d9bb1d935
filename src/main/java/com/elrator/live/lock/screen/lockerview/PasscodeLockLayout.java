/*
 * Builds the passcode keypad by inflating its layout into itself and listening to each key. A
 * digit tap appends the key's label, shows the entry and reports onPasscodeDot. Once the entry is
 * as long as the stored PASSCODE, the two are compared, and the entry is cleared before success or
 * a wrong code is reported. Cancel clears and reports in either mode, while in MODE_WAIT digit
 * taps are ignored.
 */
package com.elrator.live.lock.screen.lockerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.UserPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The passcode page: ten digit keys, a cancel key, a message line and the entered digits shown as
 * dots. In MODE_VERIFY it checks the entry against the stored PASSCODE.
 */
public class PasscodeLockLayout extends LinearLayout implements View.OnClickListener {

    public enum MODE {
        MODE_VERIFY, MODE_WAIT
    }

    public interface IPassWordListener {
        void onPasscodeWrong(MODE mode);

        void onPasscodeSuccess(MODE mode);

        void onPasscodeCancel();

        void onPasscodeDot(MODE mode);
    }

    /**
     * Key i gets the digit (i + 1) % 10, so key_0 shows 1 and key_9 shows 0 unless the keys are
     * shuffled.
     */
    private static int[] keyIds = {
            R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9
    };

    private final StringBuilder entered = new StringBuilder();
    private final TextView msgView;
    private final TextView dotsView;
    private MODE mode = MODE.MODE_VERIFY;
    private IPassWordListener listener;

    public PasscodeLockLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.BLACK);
        // keeps touches from reaching the slider below
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.passcode_lock, this, true);
        msgView = findViewById(R.id.passcode_msg);
        dotsView = findViewById(R.id.passcode_dots);
        for (int id : keyIds) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.passcode_cancel).setOnClickListener(this);
    }

    /**
     * Lays the digits on the keys as a phone keypad does (1 to 9, then 0), or shuffled.
     */
    public void initProfileImageSet(boolean random) {
        List<Integer> digits = new ArrayList<Integer>();
        for (int i = 0; i < keyIds.length; i++) {
            digits.add((i + 1) % 10);
        }
        if (random) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < keyIds.length; i++) {
            ((Button) findViewById(keyIds[i])).setText(String.valueOf(digits.get(i)));
        }
    }

    public void setListener(IPassWordListener listener) {
        this.listener = listener;
    }

    public void init(MODE mode) {
        this.mode = mode;
        clearEntry();
    }

    /**
     * Unlike init, only a switch to MODE_VERIFY clears the entry and restores the prompt; a switch
     * to MODE_WAIT leaves both as they are.
     */
    public void ModeNewSet(MODE mode) {
        this.mode = mode;
        if (mode == MODE.MODE_VERIFY) {
            clearEntry();
            msgView.setText(R.string.passcode_prompt);
        }
    }

    /**
     * Only the digit keys change, so cancel stays usable.
     */
    public void setEnable(boolean enable) {
        for (int id : keyIds) {
            findViewById(id).setEnabled(enable);
        }
    }

    public void setTextMsg(String msg) {
        msgView.setText(msg);
    }

    private void clearEntry() {
        entered.setLength(0);
        dotsView.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passcode_cancel) {
            clearEntry();
            listener.onPasscodeCancel();
            return;
        }
        if (mode != MODE.MODE_VERIFY) {
            return;
        }
        // The key's label is appended rather than its index, so a shuffled keypad still enters the
        // digits it shows.
        entered.append(((Button) v).getText());
        dotsView.setText(entered.toString());
        listener.onPasscodeDot(mode);

        String passcode = UserPreferenceManager.getString("PASSCODE", "");
        // With PASSCODE 2580, taps 2, 5 and 8 return here at lengths 1 to 3, and the fourth tap is
        // compared. A wrong entry is therefore judged only when it reaches full length.
        if (entered.length() < passcode.length()) {
            return;
        }
        if (passcode.contentEquals(entered)) {
            clearEntry();
            listener.onPasscodeSuccess(mode);
        } else {
            // Clearing first means the next attempt starts empty even if the listener disables the
            // keys.
            clearEntry();
            msgView.setText(R.string.passcode_wrong);
            listener.onPasscodeWrong(mode);
        }
    }
}
