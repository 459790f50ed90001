/*
 * Runs a six-digit keypad that gates the next screen behind a stored password. Each tapped digit
 * is appended to listPwd, and showEnteredDigits redraws six slots as circles or lines. When the
 * sixth digit arrives, checkPwd compares the joined string with the password loaded in setUpData
 * and posts the result to myHandler after a 500 ms delay. On a match the handler opens
 * HomeActivity or ParentPasswordSetActivity and finishes; on a mismatch it clears the entry.
 * setUpView must fill the slot lists and attach the button listeners before any tap can be
 * handled.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ParentPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private TextView           tvMessage;
	/**
	 * Slot i shows its circle when digit i has been entered and its line otherwise; listPwdLine
	 * uses the same indexes.
	 */
	private List<View>         listPwdCircle = new ArrayList<>();
	private List<View>         listPwdLine   = new ArrayList<>();
	/**
	 * The digits entered so far, one string per digit, in tap order; inputPwd keeps it at six or
	 * fewer.
	 */
	private List<String>       listPwd       = new ArrayList<>();
	/**
	 * Holds the "from" extra, or -1 when the intent carries none; it chooses the back arrow and
	 * the screen opened on success.
	 */
	private int                fromActivity;
	private String             parentPassword;
	/**
	 * Created without a Looper argument, so it delivers on the thread that builds the activity,
	 * and handleMessage runs once the 500 ms delay from checkPwd is over.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1: // 密码正确
					// A screen opened without a "from" extra goes to HomeActivity, and any sent
					// value, even 0, goes to the password set screen.
					if (fromActivity == -1)
					{
						startActivity(new Intent(mContext, HomeActivity.class));
					} else
					{
						startActivity(new Intent(mContext, ParentPasswordSetActivity.class));
					}
					// Finishing removes the keypad, so Back from the next screen does not return
					// to it.
					finish();
					break;
				case 2: // 密码错误
					// Clear the digits before showEnteredDigits so that all six slots go back to the
					// line state.
					listPwd.clear();
					tvMessage.setText("请输入密码");
					showEnteredDigits();
					break;
				default:
					break;
			}
		}
	};

	@Override protected int setLayoutResourceID() {
		return R.layout.activity_parent_password;
	}

	@Override protected void setUpView() {
		fromActivity = getIntent().getIntExtra("from", -1);
		setNavigationTitle("家长模式密码");
		// The back arrow is shown only when a "from" extra was sent; without one, only the system
		// back key leaves.
		if (fromActivity != -1)
		{
			setNavigationBack(v -> finish());
		}
		tvMessage = findViewById(R.id.tv_pwd_message);

		// Both lists must hold six views in slot order, because showEnteredDigits reads indexes 0 to 5
		// from each.
		listPwdCircle.add(findViewById(R.id.v_pwd_r_1));
		listPwdCircle.add(findViewById(R.id.v_pwd_r_2));
		listPwdCircle.add(findViewById(R.id.v_pwd_r_3));
		listPwdCircle.add(findViewById(R.id.v_pwd_r_4));
		listPwdCircle.add(findViewById(R.id.v_pwd_r_5));
		listPwdCircle.add(findViewById(R.id.v_pwd_r_6));
		listPwdLine.add(findViewById(R.id.v_pwd_l_1));
		listPwdLine.add(findViewById(R.id.v_pwd_l_2));
		listPwdLine.add(findViewById(R.id.v_pwd_l_3));
		listPwdLine.add(findViewById(R.id.v_pwd_l_4));
		listPwdLine.add(findViewById(R.id.v_pwd_l_5));
		listPwdLine.add(findViewById(R.id.v_pwd_l_6));
		findViewById(R.id.tv_pwd_0).setOnClickListener(this);
		findViewById(R.id.tv_pwd_1).setOnClickListener(this);
		findViewById(R.id.tv_pwd_2).setOnClickListener(this);
		findViewById(R.id.tv_pwd_3).setOnClickListener(this);
		findViewById(R.id.tv_pwd_4).setOnClickListener(this);
		findViewById(R.id.tv_pwd_5).setOnClickListener(this);
		findViewById(R.id.tv_pwd_6).setOnClickListener(this);
		findViewById(R.id.tv_pwd_7).setOnClickListener(this);
		findViewById(R.id.tv_pwd_8).setOnClickListener(this);
		findViewById(R.id.tv_pwd_9).setOnClickListener(this);
		findViewById(R.id.layout_pwd_del).setOnClickListener(this);

	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// A result still pending when the screen goes opens nothing.
		myHandler.removeCallbacksAndMessages(null);
	}

	@Override protected void setUpData() {
		// The password is read once here, and checkPwd uses equals, so a null value makes every
		// entry fail.
		parentPassword = Constants.parentPassword();
	}

	@Override public void onClick(View v) {
		// Only the ten digit keys and the delete area are registered, and any other id falls
		// through with no effect.
		switch (v.getId())
		{
			case R.id.tv_pwd_0:
				inputPwd("0");
				break;
			case R.id.tv_pwd_1:
				inputPwd("1");
				break;
			case R.id.tv_pwd_2:
				inputPwd("2");
				break;
			case R.id.tv_pwd_3:
				inputPwd("3");
				break;
			case R.id.tv_pwd_4:
				inputPwd("4");
				break;
			case R.id.tv_pwd_5:
				inputPwd("5");
				break;
			case R.id.tv_pwd_6:
				inputPwd("6");
				break;
			case R.id.tv_pwd_7:
				inputPwd("7");
				break;
			case R.id.tv_pwd_8:
				inputPwd("8");
				break;
			case R.id.tv_pwd_9:
				inputPwd("9");
				break;
			case R.id.layout_pwd_del:
				deletePwd();
				break;
		}
	}

	/**
	 * A tap made while six digits are held is ignored, which blocks input during the 500 ms wait
	 * after a full entry until a wrong entry is cleared.
	 */
	private void inputPwd(String num) {
		if (listPwd.size() >= 6)
		{
			return;
		}
		listPwd.add(num);
		showEnteredDigits();
		if (listPwd.size() == 6)
		{
			checkPwd();
		}
	}

	/**
	 * Removes the most recent digit; a delete with nothing entered does nothing.
	 */
	private void deletePwd() {
		if (listPwd.size() == 0)
		{
			return;
		}
		listPwd.remove(listPwd.size() - 1);
		showEnteredDigits();
	}

	/**
	 * 密码检测
	 */
	private void checkPwd() {
		// Taps 1,2,3,4,5,6 join to "123456", and only an exact string match counts.
		if (pwdString().equals(parentPassword))
		{
			tvMessage.setText("密码正确");
			Message message = new Message();
			message.what = 1;
			// The delay keeps "密码正确" or "密码错误" on screen for half a second before the handler
			// navigates or clears.
			myHandler.sendMessageDelayed(message, 500);
		} else
		{
			tvMessage.setText("密码错误");
			Message message = new Message();
			message.what = 2;
			myHandler.sendMessageDelayed(message, 500);
		}
	}

	/**
	 * With two digits entered, slots 0 and 1 show circles and slots 2 to 5 show lines.
	 */
	private void showEnteredDigits() {
		int digitCount = listPwd.size();
		for (int i = 0; i < 6; i++)
		{
			boolean select = digitCount > i;
			View    circle = listPwdCircle.get(i);
			View    line   = listPwdLine.get(i);
			if (select)
			{
				circle.setVisibility(View.VISIBLE);
				line.setVisibility(View.INVISIBLE);
			} else
			{
				line.setVisibility(View.VISIBLE);
				circle.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Joins the digits in tap order, so deleting and retyping a digit changes only the end of the
	 * string.
	 */
	private String pwdString() {
		StringBuffer stringBuffer = new StringBuffer();
		for (String digit : listPwd)
		{
			stringBuffer.append(digit);
		}
		return stringBuffer.toString();
	}
}
