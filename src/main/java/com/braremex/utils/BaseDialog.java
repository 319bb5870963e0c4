/*
 * Builds and configures the app's modal dialogs as static helpers: progress tips, single- and
 * two-button message tips, warning and confirm dialogs, a page-number list, a share sheet, date
 * and time pickers, a photo-source chooser and a forced-update prompt. Most helpers create a
 * Dialog with a translucent, title-less theme, set a layout, wire buttons to the callback
 * interfaces declared here or passed in, and then size the window. The window gets three quarters
 * of the screen width and a 0.3 dim, either through initDialog or through an inline copy of the
 * same settings. Some helpers show the dialog before returning it; others return it unshown, so
 * the caller decides when to call show().
 */
package com.braremex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braremex.biz.session.ShareSession;
import com.braremex.context.ObandAppLog;
import com.braremex.fragment.menu.MainFragment;
import com.braremex.touchfitapp.R;

import java.util.Calendar;

public class BaseDialog {
    /**
     * Log tag for the fallback-message warnings written by the showTipsDialog variants.
     */
    private static final String TAG="BaseDialog";

    /**
     * Callback for single-button dialogs; showTipsDialog and showForceUpdateDialog call it only
     * after the dialog has been dismissed.
     */
    public interface IOnDialogClick{
        public void onClick();
    }

    /**
     * Callback pair for the two-button tips dialog: onCancle runs after the cancel button
     * dismisses, onOk after the confirm button does.
     */
    public interface IDoubleDialogClick{
        public void onCancle();
        public void onOk();
    }

    /**
     * Builds a centered progress tip on the tip_dialog_ui layout but does not show it. A touch
     * outside never cancels it, while a back-key cancel reaches mOnCancelListener when one is
     * given. A null message keeps the layout's own text. Any exception during setup is printed and
     * null is returned, so callers must check before calling show(). The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static Dialog createProgressDialog(Context context,
                                              String message, DialogInterface.OnCancelListener mOnCancelListener)
    {
        Activity a = (Activity) context;
        Activity p = a.getParent();
        // Climbs the getParent chain so the dialog is owned by the outermost activity when the
        // context is an activity embedded in another one. For a top-level activity the loop body
        // never runs and a stays the context itself.
        while (p != null) {
            a = p;
            p = p.getParent();
        }
        Dialog d = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar);


        try {
            d.setContentView(R.layout.tip_dialog_ui);

            Window w = d.getWindow();
            TextView txtMsg = (TextView) d.findViewById(R.id.tip_dialog_msg);
            if (message != null)
                txtMsg.setText(message);

            d.setCanceledOnTouchOutside(false);
            if (mOnCancelListener != null) d.setOnCancelListener(mOnCancelListener);
            LayoutParams wlps = w.getAttributes();
            // Integer arithmetic truncates. A 1080-pixel-wide screen gives 1080 * 3 / 4 = 810
            // pixels, and a 1081-pixel screen gives 3243 / 4 = 810 as well.
            wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
            wlps.height = LayoutParams.WRAP_CONTENT;
            wlps.dimAmount = 0.3f;
            // OR-ing keeps any flags the theme already set and only adds the dim flag; the 0.3
            // dimAmount above has an effect only while this flag is present.
            wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
            // Same OR pattern: the resize mode is added to whatever soft-input mode the window
            // already had, so the tip moves up when the keyboard opens.
            wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            wlps.gravity = Gravity.CENTER;
            // setAttributes pushes the edited width, height, dim and gravity to the window so they
            // take effect.
            w.setAttributes(wlps);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return d;
    }
    /**
     * Variant that takes a view inflated by the caller, which must contain tip_dialog_msg. Its
     * text is always replaced by the devicesyncdatatxt string. Unlike the message overloads, it
     * shows the dialog itself and sets no cancel listener. A touch outside does not cancel it. Any
     * failure inside the try is printed and turns into a null result.
     */
    public static Dialog createProgressDialog(Context context, View view)
    {
        Activity a = (Activity) context;
        Activity p = a.getParent();
        while (p != null) {
            a = p;
            p = p.getParent();
        }
        Dialog d = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar);
        // The text view is looked up on the view before it is attached. If the view lacks this id,
        // the setText call inside the try throws, and the method returns null.
        TextView txtView = (TextView)view.findViewById(R.id.tip_dialog_msg);

        try {
            d.setContentView(view);
            Window w = d.getWindow();
            txtView.setText(context.getResources().getString(R.string.devicesyncdatatxt));

            d.setCanceledOnTouchOutside(false);
            LayoutParams wlps = w.getAttributes();
            wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
            wlps.height = LayoutParams.WRAP_CONTENT;
            wlps.dimAmount = 0.3f;
            wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
            wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            wlps.gravity = Gravity.CENTER;

            w.setAttributes(wlps);
            // Shown here, so the caller receives an already visible dialog and only needs to
            // dismiss it.
            d.show();
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return d;
    }




    /**
     * Shows a bottom action sheet of share targets from dialog_share_view, using the AnimUp window
     * animation. Each target button dismisses the sheet and then calls the matching method of
     * itemClickListener when that listener is non-null. share_cancle only dismisses. A touch
     * outside cancels the sheet. The dialog is already showing when it is returned.
     */
    public static Dialog showShareDialog(Context mContext,  ShareSession.ShareListener listener,ShareSession shareSession,final MainFragment.ShareItemClickListener itemClickListener){

        Activity a = (Activity) mContext;
        Activity p = a.getParent();
        while (p != null) {
            a = p;
            p = p.getParent();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mActionSheetView = inflater.inflate(R.layout.dialog_share_view, null);
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimUp);
        dialog.setContentView(mActionSheetView);
        LayoutParams wl = window.getAttributes();

        // The window height is entry 1 of the array from WindowUtils.getViewSizeInfo for the
        // inflated sheet. The vertical offset comes from WindowUtils.getHeight(mContext), with x
        // pinned to 0.
        int []sizeInfo =  WindowUtils.getViewSizeInfo(mActionSheetView);
        wl.x = 0;
        wl.y = WindowUtils.getHeight(mContext);
        wl.dimAmount = 0.3f;
        wl.height = sizeInfo[1];
        wl.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wl.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        // Cancel only closes the sheet; no share callback fires.
        dialog.findViewById(R.id.share_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every target handler below follows the same order: dismiss first, then the null-checked
        // callback. A callback that opens another screen or dialog therefore runs while this sheet
        // is already closing.
        dialog.findViewById(R.id.sharePYQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.sharePYQitemClick();
                }
            }
        });
        dialog.findViewById(R.id.shareWX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareWXitemClick();
                }
            }
        });
        dialog.findViewById(R.id.shareWeiBo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareWBitemClick();
                }

            }
        });
        dialog.findViewById(R.id.shareQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareQQitemClick();
                }
            }
        });

        dialog.findViewById(R.id.shareQQzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareQQZoneClick();
                }
            }
        });
        dialog.findViewById(R.id.shareTencentWeiBo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareQQWBClick();
                }
            }
        });

        dialog.findViewById(R.id.shareRenren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareRRClick();
                }
            }
        });

        dialog.findViewById(R.id.shareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareFBClick();
                }
            }
        });
        dialog.findViewById(R.id.shareTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.shareTTClick();
                }
            }
        });

        // Hands the edited x, y, height, dim and soft-input values to the dialog before it is
        // first shown.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }



    /**
     * Same as the three-argument progress builder, but the caller chooses whether a touch outside
     * cancels it. When it does, that cancel also reaches mOnCancelListener, just like a back-key
     * cancel. The dialog is returned unshown, or null on any setup failure.
     */
    public static Dialog createProgressDialog(Context context,
                                              String message, DialogInterface.OnCancelListener mOnCancelListener,boolean canceledOnTouchOutside)
    {
        Activity a = (Activity) context;
        Activity p = a.getParent();
        while (p != null) {
            a = p;
            p = p.getParent();
        }
        Dialog d = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar);


        try {
            d.setContentView(R.layout.tip_dialog_ui);

            Window w = d.getWindow();
            TextView txtMsg = (TextView) d.findViewById(R.id.tip_dialog_msg);
            if (message != null)
                txtMsg.setText(message);

            d.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (mOnCancelListener != null) d.setOnCancelListener(mOnCancelListener);
            LayoutParams wlps = w.getAttributes();
            wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
            wlps.height = LayoutParams.WRAP_CONTENT;
            wlps.dimAmount = 0.3f;
            wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
            wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            wlps.gravity = Gravity.CENTER;
            w.setAttributes(wlps);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return d;
    }
    /**
     * Single-button tip anchored to the bottom of the screen. An empty or null message is logged
     * and replaced with the fallback text, so the dialog never appears blank. A null buttonStr
     * keeps the layout's button label. The button dismisses and then calls listener, so listener
     * must be non-null. Setup errors are printed, and the dialog is still returned, possibly never
     * shown.
     */
    public static Dialog showTipsDialog(Context context,final IOnDialogClick listener,String message,String buttonStr){
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        try{
            if(TextUtils.isEmpty(message)){
                ObandAppLog.e(TAG,"showTipsDialog---->>message is null!!");
                message = "server code error!!!";
            }
            d.setContentView(R.layout.dialog_tips_view);
            TextView tvMsg = (TextView)d.findViewById(R.id.msg);
            tvMsg.setText(message);
            Button btn_Ok = (Button)d.findViewById(R.id.ok_sure);

            if(null != buttonStr){
                btn_Ok.setText(buttonStr);
            }


            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing before the callback means a listener that opens a new dialog does
                    // so after this one has started closing.
                    d.dismiss();
                    listener.onClick();
                }
            });
            // The two-argument initDialog pins this tip to the bottom edge at three-quarter width.
            initDialog(context, d);
            d.show();

        }catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Resource-id variant: the text comes from messageId, and style picks placement through
     * initDialog, 0 for bottom and any other value for centered. Here listener may be null, in
     * which case the button only dismisses. getString runs outside the try, so an unknown id
     * throws Resources.NotFoundException to the caller instead of being printed.
     */
    public static Dialog showTipsDialog(Context context,final IOnDialogClick listener,int messageId,int style){
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        String message = context.getResources().getString(messageId);
        if(TextUtils.isEmpty(message)){
            ObandAppLog.e(TAG,"showTipsDialog---->>message is null!!");
            message = "server code error!!!";
        }
        try{
            d.setContentView(R.layout.dialog_tips_view);
            TextView tvMsg = (TextView)d.findViewById(R.id.msg);
            tvMsg.setText(message);
            Button btn_Ok = (Button)d.findViewById(R.id.ok_sure);
            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                    if(listener != null)listener.onClick();
                }
            });
            initDialog(context, d, style);
            d.show();

        }catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Shared window setup for bottom-anchored dialogs: three-quarter screen width, content height,
     * a 0.3 dim behind, and resize for the keyboard. Existing window flags and soft-input bits are
     * kept and only extended.
     */
    public static void initDialog(Context context,Dialog d){
        Window w = d.getWindow();
        LayoutParams wlps = w.getAttributes();
        wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        wlps.height = LayoutParams.WRAP_CONTENT;
        wlps.dimAmount = 0.3f;
        wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        wlps.gravity = Gravity.BOTTOM;
        w.setAttributes(wlps);
    }
    /**
     * Same settings plus a placement switch. Only type 0 anchors to the bottom; every other value
     * centers, so 1, 2 and -1 all give a centered dialog.
     */
    public static void initDialog(Context context,Dialog d,int type){
        Window w = d.getWindow();
        LayoutParams wlps = w.getAttributes();
        wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        wlps.height = LayoutParams.WRAP_CONTENT;
        wlps.dimAmount = 0.3f;
        wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if(type == 0){
            wlps.gravity = Gravity.BOTTOM;
        }else{
            wlps.gravity = Gravity.CENTER;
        }
        w.setAttributes(wlps);


    }

    /**
     * Resolves messageId and delegates to the string overload. The result is a bottom tip whose
     * button only dismisses, with the empty-text fallback applied.
     */
    public static Dialog showTipsDialog(Context context,int messageId){
        String message = context.getResources().getString(messageId);
        return showTipsDialog(context, message);
    }

    /**
     * Listener-free tip whose button only dismisses. isBottom goes straight to initDialog, so 0
     * means bottom and 1 means centered. The empty-text fallback is applied before the dialog is
     * built.
     */
    public static Dialog showTipsDialog(Context context,String message,int isBottom){
        if(TextUtils.isEmpty(message)){
            ObandAppLog.e(TAG,"showTipsDialog---->>message is null!!");
            message = "server code error!!!";
        }
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        try{
            d.setContentView(R.layout.dialog_tips_view);
            TextView tvMsg = (TextView)d.findViewById(R.id.msg);
            tvMsg.setText(message);
            Button btn_Ok = (Button)d.findViewById(R.id.ok_sure);
            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            initDialog(context, d, isBottom);
            d.show();

        }catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }

    /**
     * The plainest tip: fallback text for an empty message, a dismiss-only button, bottom
     * placement, and it is already shown when returned.
     */
    public static Dialog showTipsDialog(Context context,String message){
        if(TextUtils.isEmpty(message)){
            ObandAppLog.e(TAG,"showTipsDialog---->>message is null!!");
            message = "server code error!!!";
        }
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        try{
            d.setContentView(R.layout.dialog_tips_view);
            TextView tvMsg = (TextView)d.findViewById(R.id.msg);
            tvMsg.setText(message);
            Button btn_Ok = (Button)d.findViewById(R.id.ok_sure);
            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            initDialog(context, d);
            d.show();

        }catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Builds an unshown, centered warning on dialog_view with only the confirm button. Cancel is
     * hidden, and sureClickListener receives confirm clicks as is, so that listener must dismiss
     * the dialog itself. theme 0 selects the translucent default; any other value is used as a
     * style id. A touch outside does not cancel it.
     */
    public static Dialog createDialogOnlyForWarning(Context context, View contentView, int theme,String warnTxt,View.OnClickListener sureClickListener)
    {
        Dialog d = new Dialog(context,theme == 0?android.R.style.Theme_Translucent_NoTitleBar:theme);
        Window w = d.getWindow();

        LayoutParams wlps = w.getAttributes();
        d.setContentView(R.layout.dialog_view);
        wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        wlps.height = LayoutParams.WRAP_CONTENT;
        wlps.dimAmount = 0.3f;
        wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        wlps.gravity = Gravity.CENTER;
        w.setAttributes(wlps);
        w.setType(WindowManager.LayoutParams.TYPE_PHONE);
        d.setCanceledOnTouchOutside(false);

        // Gives the lone confirm button the full parent width less 20 on each side. LinearLayout
        // margins are raw pixels, not density-scaled, so the visible gap varies with screen
        // density.
        LinearLayout.LayoutParams paramsss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsss.leftMargin = 20;
        paramsss.rightMargin = 20;
        TextView txtVeiw = (TextView)d.findViewById(R.id.msg);
        txtVeiw.setText(warnTxt);
        Button v = (Button)d.findViewById(R.id.ok_sure);
        v.setLayoutParams(paramsss);
        ((Button)d.findViewById(R.id.ok_cancel)).setVisibility(View.GONE);
        // The caller's listener is attached directly; no automatic dismiss is added for this
        // button.
        v.setOnClickListener(sureClickListener);


        return d;

    }
    /**
     * Centered confirm dialog with a visible checkbox. Every text argument is a string resource
     * id: title, message, checkbox label, confirm label and cancel label, in that order. A null
     * cancelListener is replaced by one that only dismisses. sureClickListener and cbListener are
     * attached as given, so confirming does not close the dialog unless that listener does. The
     * dialog is shown before it is returned.
     */
    public static Dialog createDialogHasCheckBox(Context context, int theme,
                                          View.OnClickListener sureClickListener,
                                          View.OnClickListener cancelListener,
                                          CompoundButton.OnCheckedChangeListener cbListener,
                                          int titleMsg,int msgId, int cbmsg,
                                          int msgId2, int msgId3)
    {
        final Dialog d = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(R.layout.dialog_view);
        CheckBox cb = (CheckBox)d.findViewById(R.id.dialog_check);
        Button btnOK = (Button) d.findViewById(R.id.ok_sure);
        Button btnCancel = (Button) d.findViewById(R.id.ok_cancel);
        TextView txtTitle = (TextView) d.findViewById(R.id.title);
        txtTitle.setText(titleMsg);
        btnOK.setText(msgId2);
        btnCancel.setText(msgId3);
        cb.setText(cbmsg);
        cb.setVisibility(View.VISIBLE);

        TextView tvMsg = (TextView)d.findViewById(R.id.msg);
        tvMsg.setText(msgId);

        // Default cancel behaviour: with no caller listener, the cancel button still closes the
        // dialog.
        View.OnClickListener listener = cancelListener;
        if(cancelListener == null){
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();

                }
            };
        }
        d.findViewById(R.id.ok_sure).setOnClickListener(sureClickListener);
        d.findViewById(R.id.ok_cancel).setOnClickListener(listener);
        cb.setOnCheckedChangeListener(cbListener);
        // Type 1 selects centered placement in initDialog.
        initDialog(context, d, 1);
        d.show();
        return d;
    }
    /**
     * Confirm dialog with a plain-text title and a message parsed by Html.fromHtml, so markup in
     * msgId is rendered rather than shown literally. theme 0 means the translucent default. A null
     * cancelListener falls back to dismiss-only, while confirm clicks go straight to
     * sureClickListener. The window is centered and shown before return.
     */
    public static Dialog createDialogByString(Context context, View contentView, int theme,
                                                 View.OnClickListener sureClickListener,
                                                 View.OnClickListener cancelListener,
                                                 String title,String msgId, int msgId2,
                                                 int msgId3)
    {


        final Dialog d = new Dialog(context,theme == 0?android.R.style.Theme_Translucent_NoTitleBar:theme);
        d.setContentView(R.layout.dialog_view);

        TextView tvMsg = (TextView)d.findViewById(R.id.msg);
        TextView tvTitle = (TextView) d.findViewById(R.id.title);
        tvTitle.setText(title);
        tvMsg.setText(Html.fromHtml(msgId));

        View.OnClickListener listener = cancelListener;
        if(cancelListener == null){
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();

                }
            };
        }
        Button btn_ok = (Button)d.findViewById(R.id.ok_sure);
        // Zero means keep the layout's label, since 0 is never a valid resource id. Any other
        // msgId2 or msgId3 is looked up as a string resource.
        if(msgId2 != 0){
            btn_ok.setText(msgId2);
        }
        Button btn_cancel = (Button)d.findViewById(R.id.ok_cancel);
        if(msgId3 != 0){
            btn_cancel.setText(msgId3);
        }
        btn_ok.setOnClickListener(sureClickListener);
        d.findViewById(R.id.ok_cancel).setOnClickListener(listener);


        Window w = d.getWindow();
        LayoutParams wlps = w.getAttributes();
        wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        wlps.height = LayoutParams.WRAP_CONTENT;
        wlps.dimAmount = 0.3f;
        wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        wlps.gravity = Gravity.CENTER;
        w.setAttributes(wlps);


        d.show();
        return d;
    }
    /**
     * Returns an unshown, centered list of page numbers 1 to pageNum, which a touch outside can
     * cancel. The item listener receives the zero-based position, so position p stands for page p
     * + 1, and it must dismiss the dialog itself if needed.
     */
    public static Dialog createDialogHasList(Context context,int pageNum,AdapterView.OnItemClickListener listener)
    {

        Dialog d = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        Window w = d.getWindow();

        LayoutParams wlps = w.getAttributes();
        wlps.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        wlps.height = LayoutParams.WRAP_CONTENT;
        wlps.dimAmount = 0.3f;
        wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
        wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        wlps.gravity = Gravity.CENTER;
        w.setAttributes(wlps);
        w.setType(WindowManager.LayoutParams.TYPE_PHONE);
        d.setContentView(R.layout.dialog_list);
        d.setCanceledOnTouchOutside(true);
        ListView lv = (ListView)d.findViewById(R.id.dialog_list);
        // Example: pageNum 3 builds {"1","2","3"}. pageNum 0 gives an empty list, and a negative
        // value throws NegativeArraySizeException here.
        String[] tmpI = new String[pageNum];
        for(int i=0;i<pageNum;i++){
            tmpI[i] = String.valueOf(i + 1);
        }

        // Each row uses dialog_list_item, with the page label written into its dialog_tv text
        // view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.dialog_list_item, R.id.dialog_tv,tmpI);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);
        return d;

    }

    /**
     * Shows a platform AlertDialog listing the string-array resource arrayId under title. The
     * listener receives the tapped index, and a plain item list closes itself after a tap. No
     * handle is returned, so the caller cannot dismiss it later.
     */
    public static void showListDialog(Context mContext, int arrayId, DialogInterface.OnClickListener listener, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(arrayId, listener);
        builder.setTitle(title);
        builder.create();
        builder.show();
    }

    /**
     * Bottom-anchored date-and-time picker using the myDialog style. Confirm formats the picked
     * values as year-month-day hour:minute:second and passes the string to taketime, if set,
     * before dismissing. Cancel and outside touches only close the picker.
     */
    public static Dialog showDateAndTimeDialog(Context mContext,final  BaseSelectPictureUtil.ITakeTime taketime){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mActionSheetView = inflater.inflate(
                R.layout.dateandtimepickerview, null);
        final Dialog d = new Dialog(mContext, R.style.myDialog);
        d.setContentView(mActionSheetView);
        d.setCanceledOnTouchOutside(true);
        initDialog(mContext, d);

        final Button cancelButton = (Button) mActionSheetView.findViewById(R.id.dateandtimeview_cancelbtn);
        Button okButton = (Button) mActionSheetView.findViewById(R.id.dateandtimeview_okbtn);

        final DatePicker datePicker = (DatePicker) mActionSheetView.findViewById(R.id.dateandtimeview_datepicker);
        final TimePicker timePicker = (TimePicker)mActionSheetView.findViewById(R.id.dateandtimeview_timepicker);
        // Shows hours as 0 to 23, matching the range getCurrentHour reports and the hour field
        // written into the string.
        timePicker.setIs24HourView(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers have no seconds, so the seconds field is taken from the current
                // clock at the moment of the click.
                Calendar calendar = Calendar.getInstance();

                StringBuilder sb=new StringBuilder();
                sb.append(datePicker.getYear());
                sb.append("-");
                // DatePicker months are zero-based, so 1 is added. Each field below 10 gets a
                // leading zero: month index 2 becomes "03", day 5 becomes "05", hour 7 becomes
                // "07". The year is appended unpadded.
                sb.append(datePicker.getMonth()+1<10?("0"+(datePicker.getMonth()+1)):(datePicker.getMonth()+1));
                sb.append("-");
                sb.append(datePicker.getDayOfMonth()<10?("0"+datePicker.getDayOfMonth()):(datePicker.getDayOfMonth()));
                sb.append(" ");
                sb.append(timePicker.getCurrentHour()<10?("0"+timePicker.getCurrentHour()):(timePicker.getCurrentHour()));
                sb.append(":");
                sb.append(timePicker.getCurrentMinute()<10?("0"+timePicker.getCurrentMinute()):(timePicker.getCurrentMinute()));
                sb.append(":");
                sb.append(calendar.get(Calendar.SECOND)<10?("0"+calendar.get(Calendar.SECOND)):(calendar.get(Calendar.SECOND)));
                // The string is built even without a callback, and the dialog closes either way.
                if(taketime!=null){
                    taketime.callTakeTime(sb.toString());
                }
                d.dismiss();
            }
        });
        d.show();
        return d;
    }

    /**
     * Picks a start and an end time of day with two 24-hour pickers, both preset to the current
     * hour. Confirm passes start hour, start minute, end hour and end minute to takeTime, if set,
     * before dismissing. Nothing checks that the end comes after the start, so a range such as 22
     * to 6 arrives as picked. Cancel only dismisses.
     */
    public static Dialog showTimeAndTimeDialog(Context mContext,final BaseSelectPictureUtil.ITakeStartAndEndTime takeTime){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mActionSheetView = inflater.inflate(
                R.layout.timeandtimepickerview, null);
        final Dialog d = new Dialog(mContext, R.style.myDialog);
        d.setContentView(mActionSheetView);
        d.setCanceledOnTouchOutside(true);
        initDialog(mContext, d);

        final Button cancelButton = (Button) mActionSheetView.findViewById(R.id.timeandtimeview_cancelbtn);
        Button okButton = (Button) mActionSheetView.findViewById(R.id.timeandtimeview_okbtn);

        final TimePicker startTimePicker = (TimePicker)mActionSheetView.findViewById(R.id.timeandtimeview_starttimepicker);
        final TimePicker endTimePicker = (TimePicker)mActionSheetView.findViewById(R.id.timeandtimeview_endtimepicker);

        //设置默认是当前时间
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        startTimePicker.setIs24HourView(true);
        startTimePicker.setCurrentHour(hour);

        endTimePicker.setIs24HourView(true);
        endTimePicker.setCurrentHour(hour);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so whatever the user last scrolled to is
                // reported.
                int startHour = startTimePicker.getCurrentHour();
                int startMin = startTimePicker.getCurrentMinute();
                int endHour = endTimePicker.getCurrentHour();
                int endMin = endTimePicker.getCurrentMinute();

                if(takeTime != null){
                    takeTime.callTakeStartAndEndTime(startHour, startMin, endHour, endMin);
                }
                d.dismiss();
            }
        });
        d.show();
        return d;
    }


    /**
     * Bottom-anchored single 24-hour picker preset to the given hour and min. Confirm passes the
     * picked hour and minute to takeTime.callITakeAlarm, if set, before dismissing. Cancel and
     * outside touches only close it, so the preset values are never reported back.
     */
    public static Dialog showTimeDialog(Context mContext,final BaseSelectPictureUtil.ITakeAlarm takeTime,int hour,int min){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mActionSheetView = inflater.inflate(
                R.layout.timepickerview, null);
        final Dialog d = new Dialog(mContext, R.style.myDialog);
        d.setContentView(mActionSheetView);
        d.setCanceledOnTouchOutside(true);
        initDialog(mContext, d);

        final Button cancelButton = (Button) mActionSheetView.findViewById(R.id.timeview_cancelbtn);
        Button okButton = (Button) mActionSheetView.findViewById(R.id.timeview_okbtn);

        final TimePicker endTimePicker = (TimePicker)mActionSheetView.findViewById(R.id.timeview_timepicker);

        endTimePicker.setIs24HourView(true);
        endTimePicker.setCurrentHour(hour);
        endTimePicker.setCurrentMinute(min);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int endHour = endTimePicker.getCurrentHour();
                int endMin = endTimePicker.getCurrentMinute();

                if(takeTime != null){
                    takeTime.callITakeAlarm(endHour, endMin);
                }
                d.dismiss();
            }
        });
        d.show();
        return d;
    }


    // 弹出照相或者选择相册的选择项。
    public static Dialog showSelectPictureDialog(final Context mContext,final  BaseSelectPictureUtil.ITakePhoto takePhoto){
        // Bottom-anchored chooser with album, camera and cancel buttons, each dismissing first.
        // Album hands off to BaseSelectPictureUtil.doPicture with the context. Camera casts the
        // context to Activity, so it must be one, and forwards the path returned by
        // doPickPhotoAction to takePhoto.callPothoPath when takePhoto is set. Cancel and outside
        // touches only close the chooser.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mActionSheetView = inflater.inflate(
                R.layout.choose_avatar, null);
        final Dialog d = new Dialog(mContext, R.style.myDialog);
        d.setContentView(mActionSheetView);
        d.setCanceledOnTouchOutside(true);
        initDialog(mContext, d);

        Button albumButton = (Button) mActionSheetView .findViewById(R.id.choose_album);
        Button camButton = (Button) mActionSheetView .findViewById(R.id.choose_cam);
        Button cancelButton = (Button) mActionSheetView
                .findViewById(R.id.choose_cancel);

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                BaseSelectPictureUtil.doPicture(mContext);
            }
        });

        camButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View view){

                d.dismiss();
                String fullcamerapath = BaseSelectPictureUtil.doPickPhotoAction((Activity)mContext);
                if(takePhoto != null){
                    takePhoto.callPothoPath(fullcamerapath);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
        return d;
    }


    /**
     * Centered forced-update prompt. Empty content falls back to updateapppleasetxt, and the title
     * and button label come from resources. The button dismisses and then calls listener, which
     * must be non-null. A touch outside cannot cancel it, but the back key can. The context must
     * be an Activity because of the cancel handler. Nothing is returned, so the caller holds no
     * handle to it.
     */
    public static void showForceUpdateDialog(final Context context, String content, final IOnDialogClick listener){
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        if(TextUtils.isEmpty(content)){
            content = context.getResources().getString(R.string.updateapppleasetxt);
        }
        String buttonStr = context.getResources().getString(R.string.updatetxt);
        String title = context.getResources().getString(R.string.updateversiontxt);

        try{
            d.setContentView(R.layout.dialog_tips_view);
            TextView titleTv = (TextView)d.findViewById(R.id.title);
            titleTv.setText(title);

            TextView tvMsg = (TextView)d.findViewById(R.id.msg);
            tvMsg.setText(content);
            Button btn_Ok = (Button)d.findViewById(R.id.ok_sure);

            if(null != buttonStr){
                btn_Ok.setText(buttonStr);
            }

            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                    listener.onClick();
                }
            });
            // Fires only on a back-key cancel. Touch-outside is switched off below, and the button
            // uses dismiss, which does not trigger onCancel. The back press is then passed on to
            // the activity.
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ((Activity)context).onBackPressed();
                }
            });
            // Type 1 centers the prompt. setCanceledOnTouchOutside is applied after initDialog and
            // before show.
            initDialog(context, d,1);
            d.setCanceledOnTouchOutside(false);
            d.show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Two-button centered tip on dialog_tips_two_button_view. A null title, content or buttonStr
     * keeps the layout's text, and buttonStr only relabels confirm. Each button dismisses and then
     * calls onCancle or onOk, so listener must be non-null. Only touch-outside cancelling is
     * disabled; a back-key cancel still closes the dialog without either callback. The dialog is
     * returned even if setup failed and was printed.
     */
    public static Dialog showTipsDialog(Context context, int alignType, String content, String title, String buttonStr, final IDoubleDialogClick listener){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        try{
            dialog.setContentView(R.layout.dialog_tips_two_button_view);
            TextView titleTv = (TextView)dialog.findViewById(R.id.title);
            if(null != title){
                titleTv.setText(title);
            }
            TextView tvMsg = (TextView)dialog.findViewById(R.id.msg);
            if(content != null)
                tvMsg.setText(content);
            Button btn_Ok = (Button)dialog.findViewById(R.id.ok_sure);
            // Cancel is looked up as a plain View, so the layout may use any clickable view for it
            // rather than a Button.
            View btn_cancel = (View)dialog.findViewById(R.id.ok_cancel);
            if(null != buttonStr){
                btn_Ok.setText(buttonStr);
            }

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.onCancle();
                }
            });

            btn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.onOk();
                }
            });
            initDialog(context, dialog,1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }catch(Exception e){
            e.printStackTrace();
        }
        return dialog;
    }
}
