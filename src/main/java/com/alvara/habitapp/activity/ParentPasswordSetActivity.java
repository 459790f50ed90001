/*
 * Collects a new parent password twice and checks that it is non-empty, exactly six characters and
 * matched by the confirmation. On success it writes the value into the first DBConfig record in
 * Realm inside a transaction and closes the screen. The Realm opened in save is held in a field so
 * that onDestroy can close it.
 */
package com.alvara.habitapp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.zncommonutils.ToastUtils;

import io.realm.Realm;

/**
 * 家长模式密码设置界面
 *
 */

public class ParentPasswordSetActivity extends BaseActivity {
	private EditText etPassword;
	private EditText etPasswordConfirm;
	/**
	 * Stays null unless save passes every check, which is why onDestroy tests it before closing.
	 */
	private Realm realm;

	@Override
	protected int setLayoutResourceID() {
		return R.layout.activity_parent_password_set;
	}

	@Override
	protected void setUpView() {
		setNavigationTitle("设置家长密码");
		setNavigationBack(view -> finish());

		etPassword = findViewById(R.id.et_password);
		etPasswordConfirm = findViewById(R.id.et_password_confirm);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});

	}

	@Override
	protected void setUpData() {

	}

	private void save() {
		hideInputKeyboard();
		String password = etPassword.getText().toString();
		String passwordConfirm = etPasswordConfirm.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showShortToast(mContext, "请输入密码");
			return;
		}
		// Only the length is checked here; this code does not limit the characters to digits.
		if (password.length() != 6) {
			ToastUtils.showShortToast(mContext, "请输入6位密码");
			return;
		}
		if (TextUtils.isEmpty(passwordConfirm)) {
			ToastUtils.showShortToast(mContext, "请重新输入密码");
			return;
		}
		if (!password.equals(passwordConfirm)) {
			ToastUtils.showShortToast(mContext, "两次密码不一致");
			return;
		}
		realm = Realm.getDefaultInstance();
		// Precondition: a DBConfig record must already exist, since findFirst gives null when
		// there is none.
		DBConfig dbConfig = realm.where(DBConfig.class).findFirst();
		// Realm allows changes to a managed object only inside a write transaction, so the setter
		// sits between begin and commit.
		realm.beginTransaction();
		dbConfig.setPassword(password);
		realm.commitTransaction();
		ToastUtils.showShortToast(mContext, "设置成功");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (realm != null) {
			realm.close();
		}
	}
}
