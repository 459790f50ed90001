/*
 * An empty ViewModel for the home screen, with no fields or methods.
 */
package com.alvara.habitapp.activity.ui.home;

import android.arch.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
