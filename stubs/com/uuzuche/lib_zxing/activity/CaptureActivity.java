// Stand-in for the lib_zxing library's scanner screen: written from this app's callers; there is no camera, so the code is typed in (or given as the "result" extra).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("result");
        if (given != null) {
            finishWith(given);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("输入取餐码");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> finishWith(input.getText().toString().trim()));
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }

    private void finishWith(String text) {
        Intent data = new Intent();
        data.putExtra(CodeUtils.RESULT_TYPE, text.isEmpty() ? CodeUtils.RESULT_FAILED : CodeUtils.RESULT_SUCCESS);
        data.putExtra(CodeUtils.RESULT_STRING, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
