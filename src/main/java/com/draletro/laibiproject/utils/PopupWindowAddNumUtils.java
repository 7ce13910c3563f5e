/*
 * Shows a quantity-entry dialog and hands the confirmed text to a callback. getShareDialog stores
 * its arguments in fields of the shared instance, then builds and shows a CustomCommonDialog. That
 * dialog reads those fields while building its view, for the initial text, the input bound and the
 * purchase limit check. On confirm the dialog checks the entry, dismisses itself and calls doWork,
 * while setDismiss lets callers close it from outside.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.draletro.laibiproject.R;
import com.draletro.laibiproject.views.ClearEditText;

import java.util.ArrayList;

public class PopupWindowAddNumUtils {
    private PopupYearWindowCallBack callBack;
    ArrayList<String> listname = new ArrayList<String>();
    private String right;
    private Context activity;
    private int ChoosePosition;
    CustomCommonDialog dialog;
    private int mCanBuyNum;
    private int mShengYuum;
    boolean isMActivity;

    /**
     * 显示输入菜品数量的dialog
     */
    public void getShareDialog(Context activity, String sbuCtn,
                               final String sNum, boolean _isMActivity, int _shengyunum, int canbuynum, PopupYearWindowCallBack callBack) {
        // All fields are assigned before show(), because the inner dialog reads them while it
        // builds its view and wires the confirm button.
        this.activity = activity;
        this.callBack = callBack;
        this.sbuCtn = sbuCtn;
        this.sNum = sNum;
        mCanBuyNum = canbuynum;
        mShengYuum = _shengyunum;
        this.isMActivity = _isMActivity;
        // Each call creates a new dialog and replaces the field; an earlier dialog that is still
        // open is not closed here.
        dialog = new CustomCommonDialog(activity);
        dialog.widthScale(0.7f);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setDismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Non-static inner class, so it reads the outer fields of the instance that created it.
     */
    class CustomCommonDialog extends BaseDialog<CustomCommonDialog> {
        TextView pop_tv_title, tv_pop_ok;
        ClearEditText ed_pop_text;

        public CustomCommonDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            View inflate = View.inflate(mContext, R.layout.pop_permess, null);
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));

            pop_tv_title = inflate.findViewById(R.id.pop_tv_title);
            ed_pop_text = inflate.findViewById(R.id.ed_pop_text);
            tv_pop_ok = inflate.findViewById(R.id.tv_pop_ok);

            pop_tv_title.setText("请输入所需菜品数量");

            ed_pop_text.setText(sNum);
            // The filter's bounds are passed as strings: zero and the sbuCtn argument.
            ed_pop_text.setFilters(new InputFilter[]{new InputFilterMinMax("0", sbuCtn)});
            ed_pop_text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // 清空时补 0，去掉多余的前导 0
                    if (s.toString().isEmpty()) {
                        // Setting text here fires this watcher again; for empty input the second
                        // pass sees "0" and changes nothing.
                        ed_pop_text.setText("0");
                        ed_pop_text.setSelection(1);
                    }
                    if (s.length() > 1 && s.toString()
                            .startsWith("0")) {
                        // Only one leading zero is removed per pass, but setText re-enters the
                        // watcher, so "005" becomes "05" and then "5".
                        ed_pop_text.setText(s.toString().substring(1));
                        ed_pop_text.setSelection(1);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return inflate;
        }

        @Override
        public void setUiBeforShow() {

            tv_pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ed_pop_text.getText().toString().isEmpty()) {
                        ToastUtils.show(activity, "请输入内容");
                        return;
                    }
                    // The cap applies only when isMActivity is set and mShengYuum is nonzero; e.g.
                    // canbuynum 2, shengyunum 3, entry 4 shows the toast naming 3 and keeps the
                    // dialog open, while with shengyunum 0 the entry 4 is accepted.
                    if (isMActivity) {
                        if (Integer.parseInt(ed_pop_text.getText().toString()) > mCanBuyNum) {
                            if (mShengYuum != 0) {
                                ToastUtils.show(activity, "该活动价您最多只能选择" + mShengYuum + "份菜品！");
                                return;
                            }
                        }
                    }
                    // The dialog closes before the callback runs, and the callback gets the raw
                    // text, not a parsed number.
                    dismiss();
                    callBack.doWork(ed_pop_text.getText().toString());
                }
            });
        }
    }


    public interface PopupYearWindowCallBack {
        void doWork(String num);
    }

    private static PopupWindowAddNumUtils instance;

    /**
     * Lazily created single shared instance; every caller shares its fields, so a new
     * getShareDialog call overwrites the previous call's arguments and callback.
     */
    public synchronized static PopupWindowAddNumUtils getInstance() {
        if (instance == null)
            instance = new PopupWindowAddNumUtils();
        return instance;
    }

    private String sbuCtn;
    private String sNum;
}
