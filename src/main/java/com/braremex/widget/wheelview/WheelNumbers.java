/*
 * Drives a numeric picker built on the WheelView with id year inside the held view: initWheelView
 * fills it through a NumericWheelAdapter over min to max, makes it cyclic, selects index and sizes
 * its text, and getValue reads the selected label. Only the Context constructor sets mContext,
 * which initWheelView dereferences, and getValue works only after that set-up.
 */
package com.braremex.widget.wheelview;

import android.content.Context;
import android.view.View;

import com.braremex.touchfitapp.R;

/**
 * 数值滚轮选择控件
 */
public class WheelNumbers {
    private View view;
    private WheelView wv_year;
    public int screenheight;
    private Context mContext;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public WheelNumbers(Context context, View view) {
        this.view = view;
        this.mContext = context;
        setView(view);
    }

    public WheelNumbers(View view, boolean hasSelectTime) {
        super();
        this.view = view;

        setView(view);
    }

    public void initWheelView(int min, int max, int index, int type) {

        wv_year = (WheelView) view.findViewById(R.id.year);
        String[] city = mContext.getResources().getStringArray(R.array.age_items);
        NumericWheelAdapter adapter = new NumericWheelAdapter(min, max);
        wv_year.setAdapter(adapter);
        wv_year.setCyclic(true);
        wv_year.setCurrentItem(index);
        final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        // screenheight must be set first: it is divided by 100 before multiplying, so 1280 gives
        // 36 and anything under 100 gives 0.
        int textSize = (screenheight / 100) * 3;
        wv_year.TEXT_SIZE = textSize;

    }


    public String getValue() {
        String age = wv_year.getAdapter().getItem(wv_year.getCurrentItem());
        return age;
    }
}
