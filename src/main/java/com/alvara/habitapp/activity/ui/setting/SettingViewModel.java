/*
 * ViewModel with no state, obtained by SettingFragment in onActivityCreated.
 */
package com.alvara.habitapp.activity.ui.setting;

import android.arch.lifecycle.ViewModel;

public class SettingViewModel extends ViewModel {
}
