/*
 * Drives an age picker built on the WheelView with id year inside the held view:
 * initDateTimePicker fills it from the age_items string array, makes it cyclic, selects index and
 * sizes its text, and getAge reads the selected label. Only the Context constructor sets mContext,
 * which initDateTimePicker dereferences, and getAge works only after that set-up.
 */
package com.braremex.widget.wheelview;

import android.content.Context;
import android.view.View;

import com.braremex.touchfitapp.R;

/**
 * 年龄滚轮选择控件
 */
public class WheelAge {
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

    public WheelAge(Context context, View view) {
        this.view = view;
        this.mContext = context;
        setView(view);
    }

    public WheelAge(View view, boolean hasSelectTime) {
        super();
        this.view = view;

        setView(view);
    }

    public void initDateTimePicker(int index) {

        wv_year = (WheelView) view.findViewById(R.id.year);
        String[] city = mContext.getResources().getStringArray(R.array.age_items);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(city, 0);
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
        // Integer division comes first: screenheight 1920 gives 19 * 3 = 57, and any value under
        // 100, including the unset 0, gives 0.
        int textSize = (screenheight / 100) * 3;
        wv_year.TEXT_SIZE = textSize;
    }


    public String getAge() {
        String age = wv_year.getAdapter().getItem(wv_year.getCurrentItem());
        return age;
    }
}
