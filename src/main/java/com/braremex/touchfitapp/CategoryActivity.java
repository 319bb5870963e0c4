/*
 * Shows a two-level picker of restaurants and their menu items, where each item has a fixed
 * calorie count, and returns the chosen item to the caller. initData builds one Food list per
 * restaurant. Tapping a restaurant row swaps that restaurant's list into the second list view.
 * Tapping an item puts its "cal" and "food" extras into the result and finishes the activity.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braremex.adapter.FirstCategoryAdapter;
import com.braremex.adapter.SecondCategoryAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener,
        IBaseView.InitUI {

    /**
     * -1 is the same value as Activity.RESULT_OK.
     */
    public static final int RESULT_CODE = -1;
    private String[] parentChilds;
    private String[] kfcChilds;
    private String[] macChilds;
    private String[] starBChilds;
    private ListView mCategoryparentListView;
    private ListView mCategorySubListView;
    /**
     * Index of the restaurant whose items are shown; it starts at 0 to match list.get(0), which is
     * shown first.
     */
    private int mCurrentPosition;

    private FirstCategoryAdapter mFirstCategoryAdapter;
    private SecondCategoryAdapter mSecondCategoryAdapter;
    /**
     * Item lists indexed by restaurant position, in the order initData adds them.
     */
    private List<List<Food>> list = new ArrayList<List<Food>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showContentView(R.layout.activity_category, this);
        setTitleText(R.string.title_select_category);
        setTitleBgColor(getResources()
                .getColor(R.color.maindietbararccolor));
        showLeft(View.VISIBLE);

    }

    private void initData() {
        parentChilds = getResources().getStringArray(R.array.restaurant);
        kfcChilds = getResources().getStringArray(R.array.kfc_child);
        macChilds = getResources().getStringArray(R.array.mcd_child);
        starBChilds = getResources().getStringArray(R.array.star_child);

        List<Food> kfcList = new ArrayList<CategoryActivity.Food>();
        // Calorie values pair with the string array by index. The loop runs over the string
        // array's length, so each int array must be at least that long, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        int[] kfcKal = new int[] { 396, 310, 563, 471 };
        for (int i = 0; i < kfcChilds.length; i++) {
            Food food = new Food(kfcChilds[i], kfcKal[i]);
            kfcList.add(food);
        }
        // The order of adding sets the restaurant index: positions 0, 1 and 2 here must line up
        // with the entries of R.array.restaurant that the parent list shows.
        list.add(kfcList);
        List<Food> macList = new ArrayList<CategoryActivity.Food>();
        int[] macKal = new int[] { 260, 450, 500, 570, 430, 240, 220 };
        for (int i = 0; i < macChilds.length; i++) {
            Food food = new Food(macChilds[i], macKal[i]);
            macList.add(food);
        }
        list.add(macList);
        List<Food> starList = new ArrayList<CategoryActivity.Food>();
        int[] starKal = new int[] { 5, 15, 200, 300, 250 };
        for (int i = 0; i < starBChilds.length; i++) {
            Food food = new Food(starBChilds[i], starKal[i]);
            starList.add(food);
        }
        list.add(starList);
    }

    @Override
    public void onClick(View arg0) {

    }

    private AdapterView.OnItemClickListener mCategoryParentListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Highlights the tapped restaurant, remembers it for the item listener and swaps in
            // its items.
            mFirstCategoryAdapter.setPosition(position);
            mCurrentPosition = position;
            mSecondCategoryAdapter.changeDataSource(list.get(position));
        }
    };

    private AdapterView.OnItemClickListener mCategorySubListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {

            Intent intent = new Intent();
            // Looks up the item through mCurrentPosition, so it reads from the restaurant
            // currently shown.
            List<Food> foodList = list.get(mCurrentPosition);
            Food food = foodList.get(position);
            intent.putExtra("cal", food.cal);
            intent.putExtra("food", food.name);
            setResult(RESULT_CODE, intent);
            finish();
        }
    };

    @Override
    public void initUi() {
        // initData must run first, because the item adapter below is built from list.get(0).
        initData();
        mCategoryparentListView = (ListView) findViewById(R.id.categoryparentListView);
        mCategoryparentListView.setOnItemClickListener(mCategoryParentListener);
        mCategorySubListView = (ListView) findViewById(R.id.categorySubListView);
        mCategorySubListView.setOnItemClickListener(mCategorySubListener);
        mSecondCategoryAdapter = new SecondCategoryAdapter(mContext,
                list.get(0));
        mFirstCategoryAdapter = new FirstCategoryAdapter(mContext, parentChilds);
        mCategoryparentListView.setAdapter(mFirstCategoryAdapter);
        mCategorySubListView.setAdapter(mSecondCategoryAdapter);
    }

    /**
     * Menu item name with its calorie count, read back by the item listener when it builds the
     * result.
     */
    public class Food {

        String name;
        int cal;

        public String getName() {
            return name;
        }

        public int getCal() {
            return cal;
        }

        public Food(String name, int cal) {
            super();
            this.name = name;
            this.cal = cal;
        }

    }
}
