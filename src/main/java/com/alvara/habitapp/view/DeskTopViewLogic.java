/*
 * Builds a three-page swipeable desktop inside the ViewPager found in the given root view,
 * inflating one layout per page and handing each page view to its own logic object, along with the
 * shared listener and Realm. The pager opens on the middle page. A page-change listener calls
 * hint() on the left and right logic when their page is not selected, and it starts the left timer
 * whenever page 0 is selected. The constructor must finish before toLeft or startTime is called,
 * because both use objects it creates.
 */
package com.alvara.habitapp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面视图
 */

public class DeskTopViewLogic {
    private static final String TAG = "DeskTopViewLogic";
    private ViewPager viewpager;

    private View vLeft;
    private View vMiddle;
    private View vRight;
    private List<View> viewList;
    private View view;

    /**
     * This class never calls these callbacks itself; the instance given to the constructor is
     * passed unchanged to the three page logics.
     */
    private OnDeskTopViewListener onDeskTopViewListener;

    public interface OnDeskTopViewListener {
        void white();

        void qq();

        void weixin();

        void phone();

        void other(String packageName, String className);

        void hide(boolean isNormalUser);

        void hideView();
    }

    private DeskTopMidLogic deskTopMidLogic;
    private DeskTopLeftLogic deskTopLeftLogic;
    private DeskTopRightLogic deskTopRightLogic;
    private Context context;
    /**
     * Static, so every instance shares one Realm, and each new constructor call replaces it for
     * all of them.
     */
    public static Realm realm;


    /**
     * Serves the three views built in the constructor and reuses them for the life of this object,
     * so instantiateItem returns the view itself as the page key and isViewFromObject matches it
     * by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public DeskTopViewLogic(Context context, View view, Realm realm, OnDeskTopViewListener onDeskTopViewListener) {
        Log.e(TAG, "DeskTopViewLogic: ");
        DeskTopViewLogic.realm = realm;
        this.onDeskTopViewListener = onDeskTopViewListener;
        this.view = view;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        vLeft = inflater.inflate(R.layout.activity_xiti, null);
        vMiddle = inflater.inflate(R.layout.activity_lock_history, null);
        vRight = inflater.inflate(R.layout.layout_page_right, null);
        viewList = new ArrayList<>();// 将要分页显示的View装入数组中
        viewList.add(vLeft);
        viewList.add(vMiddle);
        viewList.add(vRight);

        assignViews(view);
    }

    private void assignViews(View view) {
        viewpager = view.findViewById(R.id.viewpager);
        viewpager.setAdapter(pagerAdapter);
        // Set before the page-change listener is registered, so opening on the middle page does
        // not fire onPageSelected.
        viewpager.setCurrentItem(1);
        viewpager.addOnPageChangeListener(onPageChangeListener);
        initPager();

        DBConfig dbConfig = realm.where(DBConfig.class).findFirst();
        // Takes paper_div1 or paper_div2 from the first stored DBConfig, depending on
        // DesktopService.isTime1.
        int time = DesktopService.isTime1(dbConfig) ? dbConfig.getPaper_div1() : dbConfig.getPaper_div2();
        String tips = "恭喜你学习完成，手机可正常使用" + time + "分钟，" +
                "并且倒计时已在通知栏开启，请注意查看，倒计时结束后，" +
                "会再次启动答题页面。为了保证不中断你的游戏，你可以在倒计时结束之前，" +
                "重新关闭屏幕，主动答题，从而提前获得更多娱乐时间。";
    }

    /**
     * When this changes the page, onPageSelected(0) follows, which starts the left timer and hints
     * the right page.
     */
    public void toLeft() {
        viewpager.setCurrentItem(0);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Worked cases: moving to 1 hints left and right; moving to 0 hints right and starts the
        // left timer; moving to 2 hints left only.
        @Override
        public void onPageSelected(int position) {
            Log.e(TAG, "onPageSelected: " + position);
            if (position != 0) {
                deskTopLeftLogic.hint();
            }
            if (position != 2 && deskTopRightLogic != null) {
                deskTopRightLogic.hint();
            }

            if (position == 0 && deskTopLeftLogic != null) {
                deskTopLeftLogic.startTimer();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Mid gets both the Realm and the pager, left gets the pager, and right gets the Realm; all
     * three share the one listener.
     */
    private void initPager() {
        deskTopMidLogic = new DeskTopMidLogic(vMiddle, context, realm, onDeskTopViewListener, viewpager);
        deskTopLeftLogic = new DeskTopLeftLogic(vLeft, viewpager, context, onDeskTopViewListener);
        deskTopRightLogic = new DeskTopRightLogic(vRight, onDeskTopViewListener, realm);
    }


    /**
     * Starts the left page timer directly, without changing the current page.
     */
    public void startTime() {
        deskTopLeftLogic.startTimer();
    }
}
