/*
 * ViewModel with no state, obtained by PaperFragment in onActivityCreated.
 */
package com.alvara.habitapp.activity.ui.paper;

import android.arch.lifecycle.ViewModel;

public class PaperViewModel extends ViewModel {
}
