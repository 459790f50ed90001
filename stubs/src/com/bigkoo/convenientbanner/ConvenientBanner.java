// Stand-in for ConvenientBanner (image banner, not served by any registry): a ViewPager whose pages
// are built by Holders. The page indicator is not drawn and pages do not turn by themselves.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

public class ConvenientBanner<T> extends ViewPager {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private boolean manualPageable = true;
    private final GestureDetector tapDetector;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap anywhere on the banner, also over a page view that takes touches, is a click.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public ConvenientBanner<T> setPages(final CBViewHolderCreator<T> creator, final List<T> data) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(container.getContext());
                holder.UpdateUI(container.getContext(), position, data.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        return this;
    }

    /** The indicator is not drawn. */
    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        return this;
    }

    /** The indicator is not drawn; the drawable ids are not used. */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
        return this;
    }

    /** The indicator is not drawn. */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        return this;
    }

    /** Pages never turn by themselves, so there is nothing to stop. */
    public void stopTurning() {
    }

    public void setcurrentitem(int index) {
        setCurrentItem(index, false);
    }

    /** False turns off swiping between pages. */
    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return manualPageable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return manualPageable && super.onTouchEvent(ev);
    }
}
