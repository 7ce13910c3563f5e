/*
 * Shows a caller-supplied bitmap in a bottom dialog with a transparent window background and a
 * close icon. The shared instance keeps the bitmap and the callback, and the inner dialog reads
 * them when building its view. Each call replaces the held dialog.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.draletro.laibiproject.R;

import java.util.ArrayList;

public class PopupWindowgetcodeUtils {


    private static PopupWindowgetcodeUtils instance;

    public static synchronized PopupWindowgetcodeUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowgetcodeUtils();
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

    Bitmap bitmap;

    /**
     * The bitmap is stored before the dialog is built, because onCreateView puts it into the image
     * view. The window background is made transparent before show, so only the layout's own
     * background appears.
     */
    public void getShareDialog(Context context, Bitmap bitmap ,PopupYearWindowCallBack callBack) {
        this.activity = context;
        this.callBack = callBack;
        this.bitmap =bitmap;
        dialog = new CustomCommonDialog(activity);
        dialog.widthScale(0.7f);
        dialog.getWindow().setBackgroundDrawableResource(R.color.Color_00000000);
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
    class CustomCommonDialog extends BottomBaseDialog<CustomCommonDialog> {

        ImageView   imv_qucode_cancel,imv_qucode;

        public CustomCommonDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_getcode, null);
            imv_qucode_cancel = inflate.findViewById(R.id.imv_qucode_cancel);
            imv_qucode = inflate.findViewById(R.id.imv_qucode);
                    imv_qucode.setImageBitmap(bitmap);
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            imv_qucode_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon reports an empty string and then closes the dialog; closing
                    // it with an outside tap skips the callback.
                    callBack.doWork("");
                    dismiss();
                }
            });


        }


    }


    public interface PopupYearWindowCallBack {
        public void doWork(String content);
    }


}
