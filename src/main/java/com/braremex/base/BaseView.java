/*
 * Builds a reusable screen shell around one inflated layout: a title bar, a background image and
 * four ViewStubs (empty, network error, technical error, content). The layout is added to this
 * view and fills it in both dimensions. Each stub is inflated only when its state is first shown,
 * and every error or empty state also hides the title's right item. Title calls are passed
 * straight to the title view. A GestureDetector built here turns long, fast horizontal flings into
 * flingRight and flingLeft calls on a listener the host must set.
 */
package com.braremex.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.touchfitapp.R;

public class BaseView extends LinearLayout implements IBaseView {

    private BaseTitleView mBaseTitleView;
    private ViewStub mBaseViewSubEmpty;
    private ViewStub mBaseViewSubNetError;
    private ViewStub mBaseViewSubTechError;
    private ViewStub mBaseViewSubContent;
    private GestureDetector mDetector;
    private ImageView mIvBackGround;

    public void setCustomGestureLitsener(CustomGestureLitsener mCustomGestureLitsener) {
        this.mCustomGestureLitsener = mCustomGestureLitsener;
    }

    /**
     * Called without a null check, so it must be set before any fling that passes both thresholds
     * reaches the detector.
     */
    private CustomGestureLitsener mCustomGestureLitsener;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflating with a null root drops the layout root's own parameters, which is why addView
     * supplies MATCH_PARENT for width and height. Both constructors call this, so every field is
     * set before any other method can run.
     */
    private void initView() {
        View mContainerView = LayoutInflater.from(getContext())
                .inflate(R.layout.baseview, null);

        mBaseTitleView = (BaseTitleView) mContainerView
                .findViewById(R.id.baseTitleView);
        mBaseViewSubEmpty = (ViewStub) mContainerView
                .findViewById(R.id.baseViewSubEmpty);
        mBaseViewSubContent = (ViewStub) mContainerView
                .findViewById(R.id.baseViewSubContent);

        mBaseViewSubNetError = (ViewStub) mContainerView
                .findViewById(R.id.baseViewSubNetError);
        mBaseViewSubTechError = (ViewStub) mContainerView
                .findViewById(R.id.baseViewSubTechError);

        mIvBackGround = (ImageView) mContainerView.findViewById(R.id.iv_background);

        this.addView(mContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The listener casts the context to Activity, so this view must be created with an
        // Activity context. Nothing in this class feeds touches to the detector; getmDetector
        // exposes it so a host can forward its MotionEvents.
        mDetector = new GestureDetector(getContext(), new BaseViewGestureListener(getContext()));
    }

    public GestureDetector getmDetector() {
        return mDetector;
    }

    /**
     * Searches the whole hierarchy for that id on every call, so it returns null while no view
     * with that id is attached.
     */
    public View getmBaseViewSubNetError() {
        return findViewById(R.id.loadfailview);
    }

    @Override
    public void showNetErrorView(final onRetryListener reTryListener) {
        // Once inflated, a ViewStub leaves its parent, so a null parent means the view is already
        // there. This check stops a second inflate, and a repeat call only hides the right item
        // again.
        if (mBaseViewSubNetError.getParent() != null) {
            mBaseViewSubNetError.inflate();
        }
        showRight(GONE);
    }

    @Override
    public void showSubTechErrorView() {
        if (mBaseViewSubTechError.getParent() != null) {
            mBaseViewSubTechError.inflate();
        }
        showRight(GONE);
    }

    @Override
    public void showEmptyView() {
        if (mBaseViewSubEmpty.getParent() != null) {
            mBaseViewSubEmpty.inflate();
        }
        showRight(GONE);
    }

    /**
     * The new layout only takes effect if the stub has not inflated yet; after the first inflation
     * resid is ignored.
     */
    public void showEmptyView(int resid) {
        mBaseViewSubEmpty.setLayoutResource(resid);
        if (mBaseViewSubEmpty.getParent() != null) {
            mBaseViewSubEmpty.inflate();
        }
        showRight(GONE);
    }

    @Override
    public void addContentView(int resid) {
        // Only chooses which layout the content stub will inflate. It has no effect once the stub
        // has inflated, and nothing shows until showContentView.
        mBaseViewSubContent.setLayoutResource(resid);
    }

    @Override
    public void showContentView(InitUI init) {
        // init runs only on the first inflation, so repeated calls neither inflate again nor
        // re-run initUi; a null init is skipped.
        if (mBaseViewSubContent.getParent() != null) {
            mBaseViewSubContent.inflate();

            if (init != null) {
                init.initUi();
            }
        }
    }

    @Override
    public void showContentView(int resId, InitUI init) {
        if (mBaseViewSubContent.getParent() != null) {
            // resId is applied only while the stub is still in place, so on later calls both it
            // and init are ignored.
            addContentView(resId);
            mBaseViewSubContent.inflate();

            if (init != null) {
                init.initUi();
            }
        }
    }

    @Override
    public void setTitleVisiable(int visiable) {
        mBaseTitleView.setVisibility(visiable);
    }

    @Override
    public void setTitleText(int resId) {
        mBaseTitleView.setTitle(resId);
    }

    public void setTitleTypeFace() {
        mBaseTitleView.setTitleTypeFace();

    }

    @Override
    public void setTitleText(String title) {
        mBaseTitleView.setTitle(title);
    }

    @Override
    public void setTitleBgColor(int color) {
        mBaseTitleView.setTitleViewBgColor(color);
    }

    @Override
    public void showLeft(int visiable) {
        mBaseTitleView.showLeft(visiable);
    }

    @Override
    public void showRight(int visiable) {
        mBaseTitleView.showRight(visiable);
    }

    @Override
    public void showRightDiet(int visiable) {
        mBaseTitleView.showRightDiet(visiable);
    }

    @Override
    public void setRightText(String text) {
        mBaseTitleView.setRightText(text);
    }

    @Override
    public void setLeftClickListener(OnClickListener onClickListener) {
        mBaseTitleView.addLeftClickListener(onClickListener);
    }

    @Override
    public void setRightClickListener(OnClickListener onClickListener) {
        mBaseTitleView.addRightClickListener(onClickListener);
    }

    @Override
    public void setRightDietClickListener(OnClickListener onClickListener) {
        mBaseTitleView.addRightDietClickListener(onClickListener);
    }

    @Override
    public TextView getRightView() {
        // Casts whatever sits under that id inside the title view, so the title layout must hold a
        // TextView there.
        return (TextView) mBaseTitleView.findViewById(R.id.titleRightsleep);
    }

    @Override
    public void addVerticalView(View v) {
        mBaseTitleView.addVerticalView(v);
    }

    @Override
    public void showBackgroundDark() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_in);
        mIvBackGround.setAnimation(anim);
        anim.start();
        mIvBackGround.setVisibility(VISIBLE);
    }

    @Override
    public void HideBackground() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_out);
        mIvBackGround.setAnimation(anim);
        anim.start();
        mIvBackGround.setVisibility(GONE);
    }

    class BaseViewGestureListener implements GestureDetector.OnGestureListener {
        private Context mContext;
        private int mFlingWidth;
        private static final float VELOCITY_X = 500;

        public BaseViewGestureListener(Context context) {
            mContext = context;
            // minimum horizontal fling distance: one sixth of the screen width
            mFlingWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() / 6;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // With a 1080-pixel-wide screen the threshold is 180. A move from x=100 to x=400
            // covers 300 to the right, and at a velocityX of 800 or -800 it passes the 500 limit,
            // so flingRight fires. Vertical movement is never checked.
            if (e2.getX() - e1.getX() > mFlingWidth && Math.abs(velocityX) > VELOCITY_X) {
                mCustomGestureLitsener.flingRight();
            }

            if (e1.getX() - e2.getX() > mFlingWidth && Math.abs(velocityX) > VELOCITY_X) {
                mCustomGestureLitsener.flingLeft();
            }
            // The detector always reports the fling as unhandled, even when a callback fired.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    public interface CustomGestureLitsener {
        void flingRight();

        void flingLeft();
    }
}
