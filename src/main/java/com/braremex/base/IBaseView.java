/*
 * Declares the screen-shell contract that BaseView implements: state views, title text, colour,
 * visibility and click handlers, and the background overlay. The nested onRetryListener and InitUI
 * carry callbacks; BaseView calls initUi once, right after the content stub inflates.
 */
package com.braremex.base;

import android.view.View;
import android.widget.TextView;

public interface IBaseView {
    interface onRetryListener {
        void callRetry();
    }

    interface InitUI {
        void initUi();
    }

    void showNetErrorView(onRetryListener onRetryListener);

    void showSubTechErrorView();

    void showEmptyView();

    void addContentView(int resId);

    void showContentView(int resId, InitUI init);

    void showContentView(InitUI init);

    void setTitleVisiable(int visibile);

    void setTitleText(int resId);

    void setTitleText(String title);

    void setTitleBgColor(int color);

    void showLeft(int visibile);

    void showRight(int visibility);

    public void showRightDiet(int visibility);

    void setRightText(String text);

    void setLeftClickListener(View.OnClickListener onClickListener);

    void setRightClickListener(View.OnClickListener onClickListener);

    void setRightDietClickListener(View.OnClickListener onClickListener);

    TextView getRightView();

    void addVerticalView(View v);

    void showBackgroundDark();

    void HideBackground();

}
