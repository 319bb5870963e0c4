/*
 * Builds a slide-down menu: a full-size main layout, plus a menu layout of height menuHeight that
 * sits directly above it through a negative top margin, so the menu starts outside the visible
 * area. animationMenu starts a Scroller toward the menu or back again, and computeScroll replays
 * the scroller's positions with scrollTo on each frame. Children given to addView go into the main
 * layout, and addMenuView fills the menu.
 */
package com.braremex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.utils.UIHelper;

public class ScrollMenuView extends RelativeLayout{
	public static final String TAG="ScrollMenuView";
	private int menuHeight=100;		//menu width
	/**
	 * Flips between 1 and -1 on each animationMenu call. Starting at 1, the first call scrolls by
	 * -menuHeight, which pulls the content down to reveal the menu, and the next call scrolls
	 * back.
	 */
	private int direction=1;	//show menu or hide menu
	private static int MAIN_VIEW_ID=123;
	private LinearLayout menuLayout;		//menu layout
	private LinearLayout mainLayout;		//main layout 
	private Scroller mScroller;
	public int getDirection(){
		return direction;
	}
	public Scroller getScroller(){
		return mScroller;
	}
	

	public ScrollMenuView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
	}
	public ScrollMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ScrollMenuView(Context context) {
		super(context);
		init(context);
	}
	public void init(Context context){
	
		/*
		 * Get the screen size Parameters 获取屏幕尺寸参数的指针   
		 */  
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
	  
		/*
		 * Get the Display Objects 获得Display对象   
		 */  
		Display display = windowManager.getDefaultDisplay();  
		// Works out to the display height less the pixel value of 100 dp, e.g. 1920 - 300 = 1620
		// when dip2px gives 300, before the resource value is subtracted.
		menuHeight=(int) (display.getHeight()*((float)(display.getHeight()-UIHelper.dip2px(context,100))/display.getHeight()));
		Rect target=new Rect();
		menuHeight-=context.getResources().getInteger(R.integer.main_scrollmenuheight);
		ObandAppLog.v(TAG, "menuHeight======"+menuHeight);
		ObandAppLog.v(TAG, "display.getheight===="+display.getHeight());
		ObandAppLog.v(TAG, "dp======="+UIHelper.dip2px(context, 100));
		mScroller=new Scroller(context);
		mainLayout=new LinearLayout(context);
		mainLayout.setId(MAIN_VIEW_ID);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		menuLayout=new LinearLayout(context);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				menuHeight);
		// The menu is aligned to the main layout's top and then lifted by its own height, so it
		// stays entirely above the visible area until scrolled.
		params.addRule(RelativeLayout.ALIGN_TOP,MAIN_VIEW_ID);
		params.topMargin=-menuHeight;
		// super.addView is needed here because this class's addView sends children into mainLayout
		// instead.
		super.addView(mainLayout);
		super.addView(menuLayout,params);
	}

    /**
     * show or hidden the menu 
     */
	public void animationMenu(int duration){
		direction*=(-1);
		//scroller the distance between start and scroller the menuHeight
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 0, direction*menuHeight, duration);
		// request a redraw so the scroll is computed
		postInvalidate();
	}
	/**
	 * Changes only the distance of later animations; the menu's layout height set in init stays as
	 * it was.
	 */
	public void setMenuWidth(int width){
		this.menuHeight=width;
	}
	public int getMenuWidth(){
		return menuHeight;
	}

	/**
	 * While the scroller is still running, each call applies its current offset and requests
	 * another frame, which calls this method again until the animation ends.
	 */
	public void computeScroll(){
		if(mScroller.computeScrollOffset()){
			scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	/**
	 * Children go into the main layout rather than into this RelativeLayout; any child passed
	 * before init has built the layouts is dropped.
	 */
	public void addView(View child){
		if(menuLayout!=null){
			this.mainLayout.addView(child);
		}
	}
	public void addMenuView(View child){
		if(menuLayout!=null){
			this.menuLayout.addView(child);
		}
	}
}
