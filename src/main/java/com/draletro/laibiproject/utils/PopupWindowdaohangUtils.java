/*
 * Shows a bottom sheet offering navigation in the map apps that MapUtil reports as installed, and
 * reports the chosen app to the caller as 1, 2 or 3. The visibility of each app's row is decided
 * when the view is created, and rows for missing apps are hidden, so with none installed only the
 * cancel entry remains. The shared instance holds the context and callback that the inner dialog
 * uses.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.draletro.laibiproject.R;

public class PopupWindowdaohangUtils {


    private static PopupWindowdaohangUtils instance;

    public static synchronized PopupWindowdaohangUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowdaohangUtils();
        }
        return instance;
    }


    CustomAppShareDialog dialog;

    //1、腾讯地图 2、高德地图 3、百度地图
    int mType = 0;


    private Context activity;//上下文
    private int type;

    private PopupYearWindowCallBack callBack;

    /**
     * The dialog is anchored to the bottom and has no width scale set. This class has no
     * setDismiss, so the caller cannot close the sheet; it closes through its own entries or an
     * outside tap.
     */
    public void getShareDialog(Context context, PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        dialog = new CustomAppShareDialog(activity);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * 重新封装一个dialog
     */
    class CustomAppShareDialog extends BottomBaseDialog<CustomAppShareDialog> {

        TextView tv_dh_tencent, tv_dh_gd, tv_dh_bd, tv_dh_cancel;

        LinearLayout li_tencent, li_gd, li_bd;

        public CustomAppShareDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_daohang, null);
            tv_dh_tencent = inflate.findViewById(R.id.tv_dh_tencent);
            tv_dh_gd = inflate.findViewById(R.id.tv_dh_gd);
            tv_dh_bd = inflate.findViewById(R.id.tv_dh_bd);
            tv_dh_cancel = inflate.findViewById(R.id.tv_dh_cancel);
            li_tencent = inflate.findViewById(R.id.li_tencent);
            li_gd = inflate.findViewById(R.id.li_gd);
            li_tencent = inflate.findViewById(R.id.li_tencent);
            li_bd = inflate.findViewById(R.id.li_bd);
            // Each row is visible only when its install check succeeds. The checks run every time
            // a dialog is built, so installing or removing an app shows up on the next call.
            if (!MapUtil.isTencentMapInstalled()) {
                li_tencent.setVisibility(View.GONE);
            } else {
                li_tencent.setVisibility(View.VISIBLE);
            }
            if (!MapUtil.isGdMapInstalled()) {
                li_gd.setVisibility(View.GONE);
            } else {
                li_gd.setVisibility(View.VISIBLE);
            }
            if (!MapUtil.isBaiduMapInstalled()) {
                li_bd.setVisibility(View.GONE);
            } else {
                li_bd.setVisibility(View.VISIBLE);
            }
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            tv_dh_tencent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tencent entry reports 1, gd reports 2 and bd reports 3, matching the
                    // codes listed on mType. Here the callback runs before dismiss.
                    callBack.doWork(1);
                    dismiss();
                }
            });
            tv_dh_gd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.doWork(2);
                    dismiss();
                }
            });
            tv_dh_bd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.doWork(3);
                    dismiss();
                }
            });
            tv_dh_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the sheet without calling the callback.
                    dismiss();
                }
            });

        }


    }


    public interface PopupYearWindowCallBack {
        public void doWork(int type);
    }

}
