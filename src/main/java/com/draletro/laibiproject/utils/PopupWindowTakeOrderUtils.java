/*
 * Shows a one-button notice about a purchase limit on promotional goods, using the number the
 * caller gives, and calls a callback when it is confirmed. The shared instance keeps the number
 * and the callback in fields that the inner dialog reads while it creates its view, so both are
 * set before the dialog is constructed. Each call replaces the held dialog.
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

public class PopupWindowTakeOrderUtils {


    private static PopupWindowTakeOrderUtils instance;

    public static synchronized PopupWindowTakeOrderUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowTakeOrderUtils();
        }
        return instance;
    }


    CustomCommonDialog dialog;


    private Context activity;//上下文

    ArrayList<String> listname = new ArrayList<>();


    private int lastNum;

    private Boolean isNeedCancel;


    private int ChoosePosition;

    private String mMobile;

    private PopupYearWindowCallBack callBack;

    /**
     * lastNum must be stored before the dialog is built, because onCreateView formats it into the
     * message. The dialog is 70% of the screen width and can also be closed by an outside tap,
     * which does not call the callback.
     */
    public void getShareDialog(Context context, int lastNum, PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        this.lastNum = lastNum;
        dialog = new CustomCommonDialog(activity);
        dialog.widthScale(0.7f);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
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
            tv_title.setText("温馨提示");
            // With lastNum 3 the message reads "活动商品限购3份儿，超过3份儿恢复原价": the promotion allows up to 3
            // items, and buying more than 3 restores the original price.
            tv_phonenumber.setText("活动商品限购" + lastNum + "份儿，超过" + lastNum + "份儿恢复原价");
            // Hides the cancel button and its divider line, leaving confirm as the only visible
            // button.
            tv_cancel.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog before notifying the caller.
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
