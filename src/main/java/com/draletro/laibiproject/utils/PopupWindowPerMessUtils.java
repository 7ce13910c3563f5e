/*
 * Shows a centred text-entry dialog with a caller-given title and passes the typed text to a
 * callback once confirm is pressed with non-empty input. One shared instance holds the context,
 * title and callback, and the inner dialog reads them while it builds its view, so getShareDialog
 * must store them before creating the dialog. Each call replaces the held dialog, and setDismiss
 * closes only the most recent one.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.draletro.laibiproject.R;
import com.draletro.laibiproject.views.ClearEditText;

import java.util.ArrayList;

public class PopupWindowPerMessUtils {


    private static PopupWindowPerMessUtils instance;

    /**
     * Lazily creates the one shared instance; synchronized so that two threads calling it for the
     * first time cannot build two instances.
     */
    public static synchronized PopupWindowPerMessUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowPerMessUtils();
        }
        return instance;
    }


    CustomCommonDialog dialog;


    private Context activity;//上下文

    ArrayList<String> listname = new ArrayList<>();

    private String left;

    private String right;

    private int ChoosePosition;

    private PopupYearWindowCallBack callBack;

    private String title;

    /**
     * Stores the arguments first, because the dialog's view code reads title and activity later.
     * The dialog spans 70% of the screen width and closes on an outside tap, in which case the
     * callback is not called.
     */
    public void getShareDialog(Context context, String title, PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        this.title = title;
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
        ClearEditText ed_pop_text;
        TextView tv_pop_ok;
        TextView pop_tv_title;

        public CustomCommonDialog(Context context) {
            super(context);
        }

        /**
         * Inflates the layout with a white background rounded to 5dp and sets the title from the
         * outer instance's field as it stands at this moment.
         */
        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_permess, null);
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            pop_tv_title = inflate.findViewById(R.id.pop_tv_title);
            ed_pop_text = inflate.findViewById(R.id.ed_pop_text);
            tv_pop_ok = inflate.findViewById(R.id.tv_pop_ok);
            pop_tv_title.setText(title);
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            tv_pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input shows a toast and keeps the dialog open; whitespace-only text
                    // passes this check.
                    if (ed_pop_text.getText().toString().isEmpty()) {
                        ToastUtils.show(activity, "请输入内容");
                        return;
                    }
                    // Closes the dialog before the callback runs; the callback receives the text
                    // exactly as typed.
                    dismiss();
                    callBack.doWork(ed_pop_text.getText().toString());
                }
            });
        }
    }

    public interface PopupYearWindowCallBack {
        public void doWork(String content);
    }


}
