/*
 * Shows a confirm dialog whose title and message are picked by an integer type: a phone number to
 * call, clearing the cache, logging out, a version update, or a notice that the order count
 * exceeds what the balance covers. Confirm closes the dialog and calls the callback; cancel only
 * closes it. The shared instance stores the phone, type, cancel flag and callback in fields that
 * the inner dialog reads when it builds its view.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.draletro.laibiproject.R;

import java.util.ArrayList;

public class PopupWindowTakePhoneUtils {


    private static PopupWindowTakePhoneUtils instance;

    public static synchronized PopupWindowTakePhoneUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowTakePhoneUtils();
        }
        return instance;
    }


    CustomCommonDialog dialog;


    private Context activity;//上下文

    ArrayList<String> listname = new ArrayList<>();


    private int type;

    private Boolean isNeedCancel;


    private int ChoosePosition;

    private String mMobile;

    private PopupYearWindowCallBack callBack;

    /**
     * isNeedCancel is unboxed when passed to setCanceledOnTouchOutside, so it must not be null. It
     * decides whether an outside tap closes the dialog and, for type 4, whether the cancel button
     * shows.
     */
    public void getShareDialog(Context context, String phone, Boolean isNeedCancel, int type, PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        this.isNeedCancel = isNeedCancel;
        this.type = type;
        this.mMobile = phone;
        dialog = new CustomCommonDialog(activity);
        dialog.widthScale(0.7f);
        dialog.show();
        dialog.setCanceledOnTouchOutside(isNeedCancel);
    }

    public void setDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 重新封装一个dialog
     */
    class CustomCommonDialog extends BaseDialog<CustomCommonDialog> {

        TextView tv_title, tv_phonenumber, pop_ok, tv_cancel;

        View view_line;

        public CustomCommonDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_takephone, null);
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            tv_title = inflate.findViewById(R.id.tv_title);
            tv_phonenumber = inflate.findViewById(R.id.tv_phonenumber);
            pop_ok = inflate.findViewById(R.id.pop_ok);
            tv_cancel = inflate.findViewById(R.id.pop_cancnel);
            view_line = inflate.findViewById(R.id.view_line);
            // Types 1 to 5 pick the texts. Any other value leaves the layout's own texts, and
            // types 1 to 3 keep the layout's cancel visibility.
            if (type == 1) {
                tv_title.setText("拨打电话");
                tv_phonenumber.setText(mMobile);
            } else if (type == 2) {
                tv_title.setText("温馨提示");
                tv_phonenumber.setText("确认要清除缓存吗？");
            } else if (type == 3) {
                tv_title.setText("温馨提示");
                tv_phonenumber.setText("确认要退出登录吗？");
            } else if (type == 4) {
                tv_title.setText("版本更新");
                tv_phonenumber.setText("有新版本可以更新，请点击确定至应用商店更新？");
                // For example, type 4 with isNeedCancel false hides cancel and ignores outside
                // taps, so confirm is the only button left to close the dialog.
                if (isNeedCancel) {
                    tv_cancel.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    tv_cancel.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            } else if (type == 5) {
                tv_title.setText("温馨提示");
                tv_phonenumber.setText("您的点餐数超过余额可使用最大点餐数，请使用其他方式支付");
                // Type 5 always hides cancel and its divider, whatever isNeedCancel says, though
                // outside taps still follow that flag.
                tv_cancel.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    callBack.doWork();
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }


    }


    public interface PopupYearWindowCallBack {
        public void doWork();

    }

}
