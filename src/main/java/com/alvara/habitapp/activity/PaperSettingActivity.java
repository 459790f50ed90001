/*
 * Edits two daily quiz time ranges and saves them into the first DBConfig row in Realm; each range
 * has a question count, a reminder lead time and an interval. setUpData fills the views and the
 * selected-index fields from the stored row. The list dialogs update an index and its text, and
 * the time pickers write "HH:mm-HH:mm" text, with a pick for the first range also filling the
 * second range with the rest of the day. The save button checks that both ranges contain "-", maps
 * the indexes back through the MyApplication arrays and parses them as integers. It then writes
 * all eight values in one transaction and closes the screen.
 */
package com.alvara.habitapp.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description:     答题设置界面
 */
public class PaperSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views for the first range: each LinearLayout is a tappable row, and the TextView beside it
     * shows the current value.
     */
    private LinearLayout layoutSettingHour;
    private TextView tvSettingHour;
    private LinearLayout layoutSettingNumber;
    private TextView tvSettingNumber;
    private LinearLayout layoutSettingNotification;
    private TextView tvSettingNotification;
    private LinearLayout layoutSettingDiv;
    private TextView tvSettingDiv;


    /**
     * The matching rows and texts for the second range, served by the handlers whose names end in
     * 2.
     */
    private LinearLayout layoutSettingHour2;
    private TextView tvSettingHour2;
    private LinearLayout layoutSettingNumber2;
    private TextView tvSettingNumber2;
    private LinearLayout layoutSettingNotification2;
    private TextView tvSettingNotification2;
    private LinearLayout layoutSettingDiv2;
    private TextView tvSettingDiv2;

    private Button btnSave;

    /**
     * Indexes into MyApplication.paperNumber, paperNotification and paperDiv for the first range.
     * setUpData sets them to the stored values (0 when a value is not in the array), and they
     * change when an item is picked in the matching list dialog.
     */
    int numberWhich = 0;
    int notificationWhich = 0;
    int divWhich = 0;
    /**
     * Used both to parse picked times and to format the derived second range, so both ends share
     * the 24-hour "HH:mm" form.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "HH:mm" );

    /**
     * The second range's indexes, set from the stored second-range values and by the dialogs whose
     * names end in 2.
     */
    int numberWhich2 = 0;
    int notificationWhich2 = 0;
    int divWhich2 = 0;

    /**
     * Opened in setUpData to read the stored row and closed in onDestroy; the save handler opens
     * and closes its own instance.
     */
    private Realm realm;

    @Override
    protected void setUpView() {
        setNavigationTitle("答题设置");
        setNavigationBack((v) -> finish());

        assignViews();

        btnSave.setOnClickListener((v) -> {
            String settingHour = tvSettingHour.getText().toString();
            // A range's text contains "-" only after both its start and its end have been picked,
            // so a half-picked range such as "08:00" blocks saving.
            if( !settingHour.contains( "-" ) ) {
                Toast.makeText( mContext , "请正确填写时间一段" , Toast.LENGTH_SHORT ).show();
                return;
            }
            // The saved values come from the arrays at the chosen indexes, not from the TextViews,
            // because the notification and interval texts carry the " 分钟" suffix.
            String settingNumber = MyApplication.paperNumber[numberWhich];
            String settingNotification = MyApplication.paperNotification[notificationWhich];
            String settingDiv = MyApplication.paperDiv[divWhich];

            String settingHour2 = tvSettingHour2.getText().toString();
            if( !settingHour2.contains( "-" ) ) {
                Toast.makeText( mContext , "请正确填写时间二段" , Toast.LENGTH_SHORT ).show();
                return;
            }
            String settingNumber2 = MyApplication.paperNumber[numberWhich2];
            String settingNotification2 = MyApplication.paperNotification[notificationWhich2];
            String settingDiv2 = MyApplication.paperDiv[divWhich2];



            Realm realm = Realm.getDefaultInstance();
            DBConfig dbConfig = realm.where(DBConfig.class).findFirst();
            // Realm requires writes to managed objects to happen inside a transaction, and all
            // eight setters share this one, so the row is updated as a whole.
            realm.beginTransaction();
            dbConfig.setPaper_time1(settingHour);
            // Integer.parseInt needs each array entry to be a plain decimal number. setUpData
            // later turns these same integers back into text to find their index.
            dbConfig.setPaper_number1(Integer.parseInt(settingNumber));
            dbConfig.setPaper_notification1(Integer.parseInt(settingNotification));
            dbConfig.setPaper_div1(Integer.parseInt(settingDiv));

            dbConfig.setPaper_time2(settingHour2);
            dbConfig.setPaper_number2(Integer.parseInt(settingNumber2));
            dbConfig.setPaper_notification2(Integer.parseInt(settingNotification2));
            dbConfig.setPaper_div2(Integer.parseInt(settingDiv2));
            realm.commitTransaction();
            // This closes only the local instance; the field realm opened in setUpData stays open
            // until onDestroy.
            realm.close();


            finish();
        });
    }

    private void assignViews() {
        layoutSettingHour = findViewById(R.id.layout_setting_hour);
        tvSettingHour = findViewById(R.id.tv_setting_hour);
        layoutSettingNumber = findViewById(R.id.layout_setting_number);
        tvSettingNumber = findViewById(R.id.tv_setting_number);
        layoutSettingNotification = findViewById(R.id.layout_setting_notification);
        tvSettingNotification = findViewById(R.id.tv_setting_notification);
        layoutSettingDiv = findViewById(R.id.layout_setting_div);
        tvSettingDiv = findViewById(R.id.tv_setting_div);

        layoutSettingHour2 = findViewById(R.id.layout_setting_hour2);
        tvSettingHour2 = findViewById(R.id.tv_setting_hour2);
        layoutSettingNumber2 = findViewById(R.id.layout_setting_number2);
        tvSettingNumber2 = findViewById(R.id.tv_setting_number2);
        layoutSettingNotification2 = findViewById(R.id.layout_setting_notification2);
        tvSettingNotification2 = findViewById(R.id.tv_setting_notification2);
        layoutSettingDiv2 = findViewById(R.id.layout_setting_div2);
        tvSettingDiv2 = findViewById(R.id.tv_setting_div2);

        btnSave = findViewById(R.id.btn_save);

        // Each tap starts a fresh two-step pick from the current time, with an empty startTime so
        // that the first dialog picks the start.
        layoutSettingHour.setOnClickListener(
                (v) -> showTimePickerDialog( this , 2 , tvSettingHour ,Calendar.getInstance() ,"" )
        );

        layoutSettingNumber.setOnClickListener(this);
        layoutSettingNotification.setOnClickListener(this);
        layoutSettingDiv.setOnClickListener(this);

        layoutSettingHour2.setOnClickListener(
                (v) -> showTimePickerDialog( this , 2 , tvSettingHour2 ,Calendar.getInstance() , "")
        );

        layoutSettingNumber2.setOnClickListener(this);
        layoutSettingNotification2.setOnClickListener(this);
        layoutSettingDiv2.setOnClickListener(this);
    }

    /**
     * 显示时间选择器
     * @param activity  当前界面
     * @param theme     布局样式
     * @param textView  填充的文本布局
     * @param startDate 开始时间
     * @param startTime 开始时间字符串
     */
    private void showTimePickerDialog(Activity activity , int theme , TextView textView , Calendar startDate ,String startTime ) {
        // Called twice per range. First it is called with an empty startTime: the picked time
        // becomes the start and a second picker opens for the end. Then it is called with that
        // start, and the text becomes "start-end".
        TimePickerDialog dialog = new TimePickerDialog(activity, theme, (view, hourOfDay, minute) -> {
            //回调
            String endTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);

            // The picked hour and minute are zero-padded into endTime, so 8 and 5 give "08:05",
            // the form simpleDateFormat parses.
            textView.setText(startTime + "-" +endTime );
            if( TextUtils.isEmpty( startTime ) ) {
                textView.setText( endTime );
                // The nested dialog opens at the current time, not at the start that was just
                // picked.
                showTimePickerDialog( this , 2 ,textView, Calendar.getInstance() , endTime );
            }else {
                textView.setText( startTime + "-" +endTime );
                try {
                    long startMillis = this.simpleDateFormat.parse( startTime ).getTime();
                    long endMillis = this.simpleDateFormat.parse( endTime ).getTime();

                    // Picking the first range sets the second one. Each bound is moved one minute
                    // outward, so the second range covers the rest of the day without the first
                    // range's endpoints. For example, a first range of 08:00-12:00 gives a second
                    // range of 12:01-07:59.
                    startMillis -= 60 * 1000;
                    endMillis += 60 * 1000;

                    //第二段时间为第一段时间之外的时间
                    String secondStart = this.simpleDateFormat.format( new Date( endMillis ) );
                    String secondEnd = this.simpleDateFormat.format( new Date( startMillis ) );

                    // Only a pick for the first range rewrites the second; picking the second
                    // range directly leaves the first range unchanged.
                    if( textView == tvSettingHour )
                        tvSettingHour2.setText( secondStart + "-" +secondEnd );
                } catch (ParseException e) {
                    // If parsing fails, the range text has already been set, but the second range
                    // is not derived.
                    e.printStackTrace();
                }
            }
        }, startDate.get(Calendar.HOUR_OF_DAY) /*currentHour*/, startDate.get(Calendar.MINUTE) /*currentMinute*/, true);
        dialog.show();
    }

    @Override
    protected void setUpData() {

        // Loads only the first stored DBConfig. If no row exists, the views keep their layout text
        // and the index fields stay 0. The Realm is closed in onDestroy.
        realm = Realm.getDefaultInstance();
        RealmResults<DBConfig> allData = realm.where(DBConfig.class).findAll();
        if(allData.size()==0){
            return ;
        }
        DBConfig dbConfig = allData.get(0);

        String time = dbConfig.getPaper_time1();
        int number = dbConfig.getPaper_number1();
        int notification = dbConfig.getPaper_notification1();
        int div = dbConfig.getPaper_div1();

        tvSettingHour.setText(time);
        // The count is shown as plain text, while the notification and interval values go through
        // setTextView to get the unit suffix.
        tvSettingNumber.setText(number+"");
        setTextView(tvSettingNotification, String.valueOf(notification));
        setTextView(tvSettingDiv, String.valueOf(div));
        // indexOf compares strings, so the stored int is turned into text first; for example, 10
        // becomes "10" and must equal an array entry exactly.
        numberWhich = Math.max(0, Arrays.asList(MyApplication.paperNumber).indexOf(number + ""));
        notificationWhich = Math.max(0, Arrays.asList(MyApplication.paperNotification).indexOf(notification + ""));
        divWhich = Math.max(0, Arrays.asList(MyApplication.paperDiv).indexOf(div + ""));


        time = dbConfig.getPaper_time2();
        number = dbConfig.getPaper_number2();
        notification = dbConfig.getPaper_notification2();
        div = dbConfig.getPaper_div2();

        // The second range is loaded the same way from its own getters and fills its own index
        // fields.
        tvSettingHour2.setText(time);
        tvSettingNumber2.setText(number+"");
        setTextView(tvSettingNotification2, String.valueOf(notification));
        setTextView(tvSettingDiv2, String.valueOf(div));
        numberWhich2 = Math.max(0, Arrays.asList(MyApplication.paperNumber).indexOf(number + ""));
        notificationWhich2 = Math.max(0, Arrays.asList(MyApplication.paperNotification).indexOf(notification + ""));
        divWhich2 = Math.max(0, Arrays.asList(MyApplication.paperDiv).indexOf(div + ""));
    }

    @Override
    public void onClick(View v) {
        // One handler serves the six list rows; the two time rows have their own lambdas, so they
        // never reach this switch.
        switch (v.getId()) {
            case R.id.layout_setting_number:
                showNumberAlertDialog();
                break;
            case R.id.layout_setting_notification:
                showNotificationAlertDialog();
                break;
            case R.id.layout_setting_div:
                showDivAlertDialog();
                break;
            case R.id.layout_setting_number2:
                showNumberAlertDialog2();
                break;
            case R.id.layout_setting_notification2:
                showNotificationAlertDialog2();
                break;
            case R.id.layout_setting_div2:
                showDivAlertDialog2();
                break;
        }
    }

    /**
     * 显示答题数量对话框
     */
    private void showNumberAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("每次答题数量");
        // setItems passes the tapped position as which. That position indexes the same array that
        // save reads, so the stored index stays within paperNumber.
        builder.setItems(MyApplication.paperNumber, (dialog, which) -> {
            tvSettingNumber.setText(MyApplication.paperNumber[which]);
            numberWhich = which;
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示答题提醒弹窗
     */
    private void showNotificationAlertDialog() {
        //AlertDialog.Builder：弹窗的构造器。
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        ///设置弹窗的标题
        builder.setTitle("即将答题倒计时提醒(分钟)");
        //设置弹窗的列表说明栏
        builder.setItems(MyApplication.paperNotification, (dialog, which) -> {
            // Unlike the count dialog, this text goes through setTextView to show the value with
            // its minute unit.
            notificationWhich = which;
            setTextView(tvSettingNotification, MyApplication.paperNotification[notificationWhich]);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示日常答题间隔设置弹窗
     */
    private void showDivAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("答题间隔时间(分钟)");
        builder.setItems(MyApplication.paperDiv, (dialog, which) -> {
            divWhich = which;
            setTextView(tvSettingDiv, MyApplication.paperDiv[divWhich]);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示答题数量对话框
     */
    private void showNumberAlertDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("每次答题数量");
        builder.setItems(MyApplication.paperNumber, (dialog, which) -> {
            tvSettingNumber2.setText(MyApplication.paperNumber[which]);
            numberWhich2 = which;
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示答题提醒弹窗
     */
    private void showNotificationAlertDialog2() {
        //AlertDialog.Builder：弹窗的构造器。
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        ///设置弹窗的标题
        builder.setTitle("即将答题倒计时提醒(分钟)");
        //设置弹窗的列表说明栏
        builder.setItems(MyApplication.paperNotification, (dialog, which) -> {
            notificationWhich2 = which;
            setTextView(tvSettingNotification2, MyApplication.paperNotification[notificationWhich2]);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示日常答题间隔设置弹窗
     */
    private void showDivAlertDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("答题间隔时间(分钟)");
        builder.setItems(MyApplication.paperDiv, (dialog, which) -> {
            divWhich2 = which;
            setTextView(tvSettingDiv2, MyApplication.paperDiv[divWhich2]);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 设置文本框内容
     */
    private void setTextView(TextView textView, String content) {
        //SpannableString 可用于格式化文字
        SpannableString spannableString = new SpannableString(content + " 分钟");
        //首先为 ForegroundColorSpan 设置颜色对象。接下来，invoke setSpan() 来设置您的文本视图。然后将其传递给 TextViews setText() 方法。
        //格式化前一个字符串
        ForegroundColorSpan valueSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        // The value is colored black and the unit grey. For content "15" the text is "15 分钟": the
        // first span covers 0-2 and the second covers 2-5, which are the three characters of the
        // space and the two-character unit.
        spannableString.setSpan(valueSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //格式化后部分字符串
        ForegroundColorSpan unitSpan = new ForegroundColorSpan(Color.parseColor("#6B737B"));
        spannableString.setSpan(unitSpan, content.length(), content.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // realm is assigned only in setUpData, so the null check covers a destroy that happens
        // before that method ran.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_paper_setting;
    }
}
