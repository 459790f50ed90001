/*
 * Walks the answer-settings screen through its time pickers and choice dialogs. It checks what the
 * screen saves in the first DBConfig row and what it shows when reopened, and that an incomplete
 * second slot is refused. The picks are driven through the latest dialog Robolectric recorded, so
 * each helper relies on the click before it having opened that dialog.
 */
package com.alvara.habitapp.setup;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.PaperSettingActivity;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaperSettingTest {

    @Test
    public void pickBothSlotsSaveAndReopen() {
        PaperSettingActivity screen = Robolectric.buildActivity(PaperSettingActivity.class).setup().get();
        // Saving with nothing picked is refused at the first slot and leaves the paper-settings
        // flag off.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确填写时间一段", ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isSettingPaper());

        screen.findViewById(R.id.layout_setting_hour).performClick();
        // The first pick sets the start and opens the end picker, which the second pickTime reads
        // as the latest dialog.
        pickTime(8, 0);
        pickTime(12, 0);
        assertEquals("08:00-12:00", text(screen, R.id.tv_setting_hour));
        // The second slot becomes the rest of the day: one minute after 12:00 to one minute before
        // 08:00.
        assertEquals("12:01-07:59", text(screen, R.id.tv_setting_hour2));
        // These are item indexes, not values. For the first slot the stored string pairs index 2
        // with 5, index 1 with 3 and index 3 with 60; for the second, index 3 with 10 and index 2
        // with 30. The second notification is never picked and stays at 1.
        pickItem(screen, R.id.layout_setting_number, 2);
        pickItem(screen, R.id.layout_setting_notification, 1);
        pickItem(screen, R.id.layout_setting_div, 3);
        pickItem(screen, R.id.layout_setting_number2, 3);
        pickItem(screen, R.id.layout_setting_div2, 2);
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());

        DBConfig config = Realm.getDefaultInstance().where(DBConfig.class).findFirst();
        // Each slot stores time, number, notification and interval, in that order.
        assertEquals("08:00-12:00 5 3 60 | 12:01-07:59 10 1 30", stored(config));
        assertTrue(Constants.isSettingPaper());

        PaperSettingActivity again = Robolectric.buildActivity(PaperSettingActivity.class).setup().get();
        int[] views = {R.id.tv_setting_hour, R.id.tv_setting_number, R.id.tv_setting_notification, R.id.tv_setting_div,
                R.id.tv_setting_hour2, R.id.tv_setting_number2, R.id.tv_setting_notification2, R.id.tv_setting_div2};
        StringBuilder shown = new StringBuilder();
        for (int id : views) shown.append(text(again, id)).append(";");
        // The reopened screen shows the saved values, with 分钟 after the two minute fields.
        assertEquals("08:00-12:00;5;3 分钟;60 分钟;12:01-07:59;10;1 分钟;30 分钟;", shown.toString());

        // the second slot picked only half way: no "-", refused, nothing stored
        again.findViewById(R.id.layout_setting_hour2).performClick();
        pickTime(9, 30);
        // Cancels the end picker that the first pick opened, leaving only a start time.
        ShadowDialog.getLatestDialog().cancel();
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确填写时间二段", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("12:01-07:59", config.getPaper_time2());

        // only the second slot's time picked anew: the first slot and the loaded picks are kept
        again.findViewById(R.id.layout_setting_hour2).performClick();
        pickTime(13, 0);
        pickTime(17, 0);
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("08:00-12:00 5 3 60 | 13:00-17:00 10 1 30", stored(config));
    }

    private static String stored(DBConfig config) {
        // Joins each slot as "time number notification div", with " | " between the slots.
        return config.getPaper_time1() + " " + config.getPaper_number1() + " " + config.getPaper_notification1() + " "
                + config.getPaper_div1() + " | " + config.getPaper_time2() + " " + config.getPaper_number2() + " "
                + config.getPaper_notification2() + " " + config.getPaper_div2();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's time and presses its OK button, as a user would.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK callback posted, such as opening the end picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(Activity screen, int row, int which) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both which; no row view is passed.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
