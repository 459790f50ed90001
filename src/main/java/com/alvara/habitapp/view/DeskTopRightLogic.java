/*
 * Runs a six-digit parent-password keypad. Digit keys build the entered code in pwd, six dots
 * mirror its length, and a match against the password from the first DBConfig row asks the
 * listener to hide the desk-top view. One shared click listener routes key presses to addNumber,
 * cancelNumber and submitNumber, and addNumber and cancelNumber redraw the dots through
 * changeNumber. A wrong code shows an error, disables the prompt and posts a delayed message whose
 * handler clears the entry. hint() lets the owner reset the prompt, entry and dots from outside.
 */
package com.alvara.habitapp.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBConfig;

import io.realm.Realm;

public class DeskTopRightLogic {

    private Realm realm;
    private DBConfig dbConfig;
    private TextView tv_pwd_input;
    private TextView tv_pwd_cancel;
    private ImageView lp_right_1;
    private ImageView lp_right_2;
    private ImageView lp_right_3;
    private ImageView lp_right_4;
    private ImageView lp_right_5;
    private ImageView lp_right_6;

    /**
     * The stored code, copied once in the constructor; later changes to DBConfig are not seen
     * until a new instance is built.
     */
    private String password = "";
    /**
     * Each digit key appends its own digit to pwd; the delete key removes the last one and the
     * submit key submits what is entered.
     */
    private View.OnClickListener onPwdClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_pwd_0:
                addNumber(0);
                break;
            case R.id.tv_pwd_1:
                addNumber(1);
                break;
            case R.id.tv_pwd_2:
                addNumber(2);
                break;
            case R.id.tv_pwd_3:
                addNumber(3);
                break;
            case R.id.tv_pwd_4:
                addNumber(4);
                break;
            case R.id.tv_pwd_5:
                addNumber(5);
                break;
            case R.id.tv_pwd_6:
                addNumber(6);
                break;
            case R.id.tv_pwd_7:
                addNumber(7);
                break;
            case R.id.tv_pwd_8:
                addNumber(8);
                break;
            case R.id.tv_pwd_9:
                addNumber(9);
                break;
            case R.id.tv_pwd_del:
                cancelNumber();
                break;
            case R.id.tv_pwd_submit:
                submitNumber();
                break;
        }
    };

    DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener;

    public DeskTopRightLogic(View view, DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener, Realm realm) {
        this.onDeskTopViewListener = onDeskTopViewListener;
        this.realm = realm;
        // findFirst reads whichever DBConfig row comes first; the constructor expects such a row
        // to exist before the view is built.
        dbConfig = realm.where(DBConfig.class).findFirst();
        password = dbConfig.getPassword();
        setupRightView(view);
    }

    private void setupRightView(View view) {
        //密码
        tv_pwd_input = view.findViewById(R.id.tv_pwd_input);

        tv_pwd_cancel = view.findViewById(R.id.tv_pwd_cancel);
        lp_right_1 = view.findViewById(R.id.lp_right_1);
        lp_right_2 = view.findViewById(R.id.lp_right_2);
        lp_right_3 = view.findViewById(R.id.lp_right_3);
        lp_right_4 = view.findViewById(R.id.lp_right_4);
        lp_right_5 = view.findViewById(R.id.lp_right_5);
        lp_right_6 = view.findViewById(R.id.lp_right_6);

        // All twelve keys share one listener, which tells them apart by view id.
        view.findViewById(R.id.tv_pwd_1).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_2).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_3).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_4).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_5).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_6).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_7).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_8).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_9).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_0).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_del).setOnClickListener(onPwdClickListener);
        view.findViewById(R.id.tv_pwd_submit).setOnClickListener(onPwdClickListener);

        // The cancel text acts as a second delete key, removing one digit rather than clearing the
        // whole entry.
        tv_pwd_cancel.setOnClickListener(v -> cancelNumber());
    }


    /**
     * Appends the digit as text, so "12" plus 3 gives "123". Reaching six digits submits before
     * the dots are redrawn, so the sixth dot fills even when the code is wrong and the reset is
     * already queued.
     */
    private void addNumber(int number) {
        pwd += number;
        if (pwd.length() == 6) {
            submitNumber();
        }
        changeNumber();
    }

    /**
     * Fills the first n dots with shape_oval_white1 and leaves the rest as shape_oval_white2,
     * where n is the entry length. A length over six matches no case and leaves the dots as they
     * were.
     */
    private void changeNumber() {
        switch (pwd.length()) {
            case 0:
                lp_right_1.setImageResource(R.drawable.shape_oval_white2);
                lp_right_2.setImageResource(R.drawable.shape_oval_white2);
                lp_right_3.setImageResource(R.drawable.shape_oval_white2);
                lp_right_4.setImageResource(R.drawable.shape_oval_white2);
                lp_right_5.setImageResource(R.drawable.shape_oval_white2);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 1:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white2);
                lp_right_3.setImageResource(R.drawable.shape_oval_white2);
                lp_right_4.setImageResource(R.drawable.shape_oval_white2);
                lp_right_5.setImageResource(R.drawable.shape_oval_white2);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 2:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white1);
                lp_right_3.setImageResource(R.drawable.shape_oval_white2);
                lp_right_4.setImageResource(R.drawable.shape_oval_white2);
                lp_right_5.setImageResource(R.drawable.shape_oval_white2);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 3:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white1);
                lp_right_3.setImageResource(R.drawable.shape_oval_white1);
                lp_right_4.setImageResource(R.drawable.shape_oval_white2);
                lp_right_5.setImageResource(R.drawable.shape_oval_white2);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 4:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white1);
                lp_right_3.setImageResource(R.drawable.shape_oval_white1);
                lp_right_4.setImageResource(R.drawable.shape_oval_white1);
                lp_right_5.setImageResource(R.drawable.shape_oval_white2);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 5:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white1);
                lp_right_3.setImageResource(R.drawable.shape_oval_white1);
                lp_right_4.setImageResource(R.drawable.shape_oval_white1);
                lp_right_5.setImageResource(R.drawable.shape_oval_white1);
                lp_right_6.setImageResource(R.drawable.shape_oval_white2);
                break;
            case 6:
                lp_right_1.setImageResource(R.drawable.shape_oval_white1);
                lp_right_2.setImageResource(R.drawable.shape_oval_white1);
                lp_right_3.setImageResource(R.drawable.shape_oval_white1);
                lp_right_4.setImageResource(R.drawable.shape_oval_white1);
                lp_right_5.setImageResource(R.drawable.shape_oval_white1);
                lp_right_6.setImageResource(R.drawable.shape_oval_white1);
                break;
        }
    }

    /**
     * Removes the last digit; an empty entry is left alone, so repeated presses do nothing.
     */
    private void cancelNumber() {
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        if (pwd.length() == 1) {
            pwd = "";
        } else {
            pwd = pwd.substring(0, pwd.length() - 1);
        }
        changeNumber();
    }

    private void submitNumber() {
        // A plain string comparison against the stored password. The submit key can call this with
        // fewer than six digits, and a shorter entry simply fails.
        if (pwd.equals(password)) {
            onDeskTopViewListener.hide(true);
        } else {
            Message message = new Message();
            message.what = 1;
            // The 800 ms delay keeps the error text on screen before the handler restores the
            // prompt and clears the entry. pwd is not cleared here, so digits pressed in the
            // meantime append to the failed code until the reset runs.
            resetHandler.sendMessageDelayed(message, 800);
            tv_pwd_input.setText("密码错误");
            tv_pwd_input.setEnabled(false);
        }
    }

    private String pwd = "";
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds this
     * object. handleMessage ignores the message's what value and always performs the reset.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_pwd_input.setText("输入家长密码");
            tv_pwd_input.setEnabled(true);
            pwd = "";
            changeNumber();
        }
    };

    /**
     * Clears the entry and dots and restores the prompt text. It does not touch the prompt's
     * enabled state or any reset still pending in resetHandler.
     */
    public void hint() {
        tv_pwd_input.setText("输入家长密码");
        pwd = "";
        lp_right_1.setImageResource(R.drawable.shape_oval_white2);
        lp_right_2.setImageResource(R.drawable.shape_oval_white2);
        lp_right_3.setImageResource(R.drawable.shape_oval_white2);
        lp_right_4.setImageResource(R.drawable.shape_oval_white2);
        lp_right_5.setImageResource(R.drawable.shape_oval_white2);
        lp_right_6.setImageResource(R.drawable.shape_oval_white2);
    }
}
