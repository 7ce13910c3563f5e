/*
 * Shows a bottom action sheet with one of four fixed option lists, chosen by an integer type, and
 * reports the tapped row's index to a callback. getCommonDialog stores the context and callback on
 * the shared instance before building the sheet. It must do so first because showDialog reads the
 * context for colours and the click listener calls the stored callback.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.draletro.laibiproject.R;

public class PopupWindowCommonBottomUtils {
    private PopupYearWindowCallBack callBack;
    private Context activity;

    /**
     * 显示底部选择dialog
     */
    public void getCommonDialog(Context activity, int type,
                                PopupYearWindowCallBack callBack) {
        this.activity = activity;
        this.type = type;
        this.callBack = callBack;
        // Types 1 to 4 pick a list; any other value shows nothing, so the callback is never
        // called.
        if (type == 1) {
            showDialog(new String[]{"单身", "恋爱中", "已婚"});
        } else if (type == 2) {
            showDialog(new String[]{"男", "女"});
        } else if (type == 3) {
            showDialog(new String[]{"拍照", "相册选择"});
        } else if (type == 4) {
            showDialog(new String[]{"支付宝支付", "微信支付"});
        }
    }

    private void showDialog(String[] titles) {
        final ActionSheetDialog dialog = new ActionSheetDialog(activity, titles, null);
        // Of the two isTitleShow calls the later one, false, is left in force, so no title is
        // shown.
        dialog.isTitleShow(true)
                .isTitleShow(false)
                .itemTextColor(activity.getResources().getColor(R.color.black))
                .itemTextSize(15)
                .cancelText(activity.getResources().getColor(R.color.Color_666666))
                .cancelText("取消")
                .cancelTextSize(15)
                .widthScale(0.9f)
                .layoutAnimation(null)
                .show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Lists have at most three rows, so each row index 0 to 2 is passed through
                // unchanged; e.g. 微信支付 in type 4 yields doWork(1).
                switch (position) {
                    case 0:
                        callBack.doWork(0);
                        break;
                    case 1:
                        callBack.doWork(1);
                        break;
                    case 2:
                        callBack.doWork(2);
                        break;
                }
            }
        });
    }


    public interface PopupYearWindowCallBack {
        void doWork(int pos);

        void doBack();
    }

    private static PopupWindowCommonBottomUtils instance;

    public synchronized static PopupWindowCommonBottomUtils getInstance() {
        if (instance == null)
            instance = new PopupWindowCommonBottomUtils();
        return instance;
    }

    private int type;
}
