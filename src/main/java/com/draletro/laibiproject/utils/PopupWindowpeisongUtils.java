/*
 * Asks whether delivery is wanted and shows the delivery fee, which is passed in as a string. The
 * choice goes to a callback as 1 for the need button and 2 for the no-need button. The shared
 * instance holds the fee and callback that the inner dialog reads when creating its view, so they
 * are stored before the dialog is constructed.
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

public class PopupWindowpeisongUtils {


    private static PopupWindowpeisongUtils instance;

    public static synchronized PopupWindowpeisongUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowpeisongUtils();
        }
        return instance;
    }


    CustomCommonDialog dialog;


    private Context activity;//上下文

    ArrayList<String> listname = new ArrayList<>();

    private String ymoney;

    private int ChoosePosition;

    private PopupYearWindowCallBack callBack;

    /**
     * The dialog takes 80% of the screen width. ymoney must not be null, since the view code calls
     * isEmpty on it. An outside tap closes the dialog without any callback.
     */
    public void getShareDialog(Context context, String ymoney ,PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        this.ymoney =ymoney;
        dialog = new CustomCommonDialog(activity);
        dialog.widthScale(0.8f);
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

        TextView tv_need,tv_cancel,tv_money;

        public CustomCommonDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_peisong, null);
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            tv_need = inflate.findViewById(R.id.tv_need);
            tv_money = inflate.findViewById(R.id.tv_money);
            tv_cancel = inflate.findViewById(R.id.tv_noneed);
            // An empty fee becomes "0.00" so that the label shows a number; this also overwrites
            // the shared field.
            if (ymoney.isEmpty()) {
                ymoney = "0.00";
            }
            // The fee is formatted by ToolUtils.toTwoDecimals before "元" is appended.
            tv_money.setText("配送费：¥" + ToolUtils.toTwoDecimals(ymoney) + "元");

            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            tv_need.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons close the dialog before reporting, so the caller's handler runs
                    // with the dialog already dismissed.
                    dismiss();
                    callBack.doWork(1);
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    callBack.doWork(2);
                }
            });

        }


    }


    public interface PopupYearWindowCallBack {
        public void doWork(int type);
    }


}
