/*
 * Full-screen pager of food images: the launching intent supplies the image paths (EXTRA_IMAGE),
 * matching CaloriesDetail records (IMAGES) and a start page (POSITION). Each page is an
 * ImageDetailFragment built from one path, and the page listener keeps a food-name caption and an
 * "n/total" counter in step with the selected page. A tap on the image view brings back the title
 * and footer bars if hidden and restarts a three-second timer on handler that slides them out
 * again. The back controls finish with a slide-right transition.
 */
package com.braremex.touchfitapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braremex.base.IBaseView;
import com.braremex.bean.CaloriesDetail;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends FragmentActivity implements IBaseView.InitUI,View.OnClickListener {
	public static final String POSITION = "position";
	public static final String EXTRA_IMAGE = "extra_image";
	public static final String EXTRA_IMAGE_DES = "extra_image_des";
	public static final String IMAGES = "images";
	public static final String MODIFY = "modify";
    private RelativeLayout mRelHead,mRelFoot;
    private ViewPager mPager;
    private TextView mTvContent,mTvPageSize;
    private ImageView mIvBack;
    private ImagePagerAdapter mAdapter;
    private LinearLayout mLinBack;
    private List<String> list = new ArrayList<String>();
	/**
	 * Read by page index alongside list, so both extras must have the same length and order; a
	 * caption lookup past the end of this list throws.
	 */
	private List<CaloriesDetail> mList = new ArrayList<CaloriesDetail>();
	private int mPosition;
	private Handler handler;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		initUi();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_IMAGE);
		// Both extras must be present, since addAll throws NullPointerException on a null list.
		this.list.addAll(list);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this.list);
		ArrayList<CaloriesDetail> tempList = (ArrayList<CaloriesDetail>) getIntent().getSerializableExtra(IMAGES);
		mList.addAll(tempList);
		// The handler is created before any click can reach onClick, and onDestroy relies on it
		// being non-null.
		initHandler();
		setListenerAndAdapter();
		// A missing POSITION reads as -1, leaving the pager on page 0 and the caption and counter
		// untouched.
		int extraCurrentItem = getIntent().getIntExtra(POSITION, -1);
		if(extraCurrentItem != -1){ 
			mPosition = extraCurrentItem;
			mPager.setCurrentItem(extraCurrentItem);
			mTvContent.setText(mList.get(extraCurrentItem).getFoodName());
			// The counter is one-based: POSITION 2 with five records shows "3/5".
			mTvPageSize.setText((extraCurrentItem+ 1) + "/"+ mList.size());
		}
	}


	@Override
	public void initUi() {
		mRelHead = (RelativeLayout) findViewById(R.id.detail_pager_rel_title);
		mRelFoot = (RelativeLayout) findViewById(R.id.detail_pager_rel_foot);
		mTvContent = (TextView) findViewById(R.id.detail_pager_tv_content);
		mLinBack = (LinearLayout) findViewById(R.id.title_lin_back);
		mIvBack = (ImageView) findViewById(R.id.titleBack);
		mTvPageSize = (TextView) findViewById(R.id.detail_pager_tv_pagesize);
		mPager = (ViewPager) findViewById(R.id.pager);
		// The page gap comes from a dimension resource, and an offscreen limit of 2 keeps up to
		// two pages on each side of the current one alive.
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		mPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Inner class so it can write mPosition and the activity's caption views; it reads the record
	 * list passed to its constructor.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		List<CaloriesDetail>  mList;
		public MyPageChangeListener (List<CaloriesDetail> list){
			mList = list;
		}
        
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        }

        public void onPageSelected(int position) {
        	mPosition = position;
        	mTvContent.setText(mList.get(position).getFoodName());
        	mTvPageSize.setText(((position) + 1) + "/"+ mList.size());
        }
    }
	
	
	 private void setListenerAndAdapter() {
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new MyPageChangeListener(mList));
		mLinBack.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onDestroy() {
		// Drops the pending hide runnable so dismiss does not run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The up item returns to the parent activity declared for this one through NavUtils; any
		// other item gets the default handling.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * FragmentStatePagerAdapter destroys fragments that leave the offscreen window, so a page
	 * coming back is rebuilt from its path by newInstance.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> list;
       
        public ImagePagerAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.list = list;
        }
        public int getCount() {
            return list.size();
        }
 
        @Override
        public ImageDetailFragment getItem(int position) {
            return ImageDetailFragment.newInstance(list.get(position));
        }
    }

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lin_back:
		case R.id.titleBack:
			ImageDetailActivity.this.finish();
			// The override comes right after finish so the closing screen slides out to the right.
			ImageDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
			break;
		case R.id.imageView:
			// A tap shows the bars only if they are hidden, then always sends message 0 to restart
			// the hide timer.
			if(mRelHead.getVisibility() == View.GONE) {
				show();
			}
			handler.sendEmptyMessage(0);
			break;
		default:
			
			break;
		}
	}

	// hides the title and footer bars three seconds after the last message
	private void initHandler () {
		// Each message first clears every pending callback, then posts dismiss 3000 ms later; taps
		// at 0 s and 2 s therefore hide the bars at 5 s, not 3 s.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 3000);
				}
			};
	}
	
	private void show() {
		Animation animTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		mRelHead.setAnimation(animTop);
		mRelFoot.setAnimation(animBottom);
		mRelHead.startAnimation(animTop);
		mRelFoot.startAnimation(animBottom);
		mRelHead.setVisibility(View.VISIBLE);
		mRelFoot.setVisibility(View.VISIBLE);
	}

	private void dismiss() {
		Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		Animation animTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		mRelHead.setAnimation(animTop);
		mRelFoot.setAnimation(animBottom);
		mRelHead.startAnimation(animTop);
		mRelFoot.startAnimation(animBottom);
		// The GONE state of mRelHead is what onClick checks to decide whether to show the bars
		// again.
		mRelHead.setVisibility(View.GONE);
		mRelFoot.setVisibility(View.GONE);
	}
}
