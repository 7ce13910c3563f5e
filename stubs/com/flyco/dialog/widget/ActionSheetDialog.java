// Stand-in for the FlycoDialog library's action sheet: written from this app's callers.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.Arrays;

public class ActionSheetDialog extends BottomBaseDialog<ActionSheetDialog> {
    private final String[] items;
    private boolean titleShow = true;
    private int itemTextColor = Color.BLACK;
    private float itemTextSize = 17;
    private String cancelText = "取消";
    private int cancelTextColor = Color.BLACK;
    private float cancelTextSize = 17;
    /**
     * Starts as null, so rows appear without any animation unless a caller passes one, unlike the
     * library's action sheet, which animates its rows by default.
     */
    private LayoutAnimationController layoutAnimation;
    private OnOperItemClickL onOperItemClickL;

    /**
     * The animateView argument is ignored in this stub, unlike the library, which animates that
     * view when the sheet shows and dismisses.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
    }

    public ActionSheetDialog isTitleShow(boolean show) { titleShow = show; return this; }

    public ActionSheetDialog itemTextColor(int color) { itemTextColor = color; return this; }

    public ActionSheetDialog itemTextSize(float size) { itemTextSize = size; return this; }

    public ActionSheetDialog cancelText(int color) { cancelTextColor = color; return this; }

    public ActionSheetDialog cancelText(String text) { cancelText = text; return this; }

    public ActionSheetDialog cancelTextSize(float size) { cancelTextSize = size; return this; }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) { layoutAnimation = animation; return this; }

    public void setOnOperItemClickL(OnOperItemClickL l) { onOperItemClickL = l; }

    private TextView row(String text, int color, float size) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp2px(48));
        return tv;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp2px(5), dp2px(5), dp2px(5), dp2px(5));
        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        if (titleShow) sheet.addView(row("提示", Color.GRAY, 15));
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, Arrays.asList(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position), itemTextColor, itemTextSize);
            }
        });
        list.setLayoutAnimation(layoutAnimation);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) onOperItemClickL.onOperItemClick(parent, view, position, id);
        });
        sheet.addView(list);
        root.addView(sheet);
        TextView cancel = row(cancelText, cancelTextColor, cancelTextSize);
        cancel.setBackground(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp2px(8);
        root.addView(cancel, lp);
        cancel.setOnClickListener(v -> dismiss());
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }
}
