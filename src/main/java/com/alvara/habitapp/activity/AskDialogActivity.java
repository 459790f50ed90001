package com.alvara.habitapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alvara.habitapp.R;

/**
 * Reminds, before the free time ends, with the "tip" extra; its button closes it.
 */
public class AskDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_dialog);
        ((TextView) findViewById(R.id.tv_ask_dialog_tip)).setText(getIntent().getStringExtra("tip"));
        findViewById(R.id.btn_ask_dialog_ok).setOnClickListener(v -> finish());
    }
}
