package com.alvara.habitapp.util;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

public class DialogHelper {
    /**
     * 设置dialog大小
     *
     * @param activity 传入的activity
     * @param height   高度比例 double类型
     * @param width    宽度比例 double类型
     */
    public static void setWindows(Activity activity, double height, double width, int gravity) {
        // height and width are fractions of the screen. For example, 0.5 on a 1920-pixel-high
        // display gives 960. Results are truncated toward zero.
        Display display = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = activity.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (display.getHeight() * height);
        p.width = (int) (display.getWidth() * width);
        p.alpha = 1.0f;      //设置本身透明度
        p.dimAmount = 0.6f;      //设置黑暗度
        activity.getWindow().setAttributes(p);    //设置生效

        activity.getWindow().setGravity(gravity);
    }
}
