/*
 * Base for the app's screens. Each screen is pushed onto a shared activity stack in onCreate and
 * popped in onDestroy. Every layout passed to setContentView is placed inside a common frame that
 * has a title bar and a back button. Subclasses override the init hooks and the empty listener
 * callbacks, and read or write stored string and int values through PreferencesUtils with the
 * screen as context.
 */
package com.draletro.laibiproject.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draletro.laibiproject.R;
import com.draletro.laibiproject.utils.ActivityStack;
import com.draletro.laibiproject.utils.PreferencesUtils;

import net.idik.lib.slimadapter.SlimAdapter;

/**
 * Screen base: title bar with back, the screen's layout below it, and stored-value helpers.
 * init_title() and init_Listener() run after onCreate unless the screen already ran them.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher {
    public Activity baseContext = this;
    public SlimAdapter mAdapter;
    /**
     * Paging state for subclasses, starting at page 1; the base code never changes pageNum or
     * isLoadingMore.
     */
    public int pageNum = 1;
    public boolean isLoadingMore = false;
    /**
     * Only the base init_title() and init_Listener() set these flags. An override that calls
     * neither super nor the base hook leaves its flag false, so onPostCreate calls the hook again
     * even if the screen already called it in onCreate.
     */
    private boolean titleDone, listenerDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy.
        ActivityStack.getScreenManager().pushActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shared frame with the title bar becomes the real content view. The screen's own
        // layout is inflated into fl_base_content inside it, so findViewById finds the screen's
        // views and the title views in one hierarchy.
        super.setContentView(R.layout.activity_base);
        findViewById(R.id.tv_base_back).setOnClickListener(v -> finish());
        // With attachToRoot true, the inflated layout is added as a child of the content frame
        // right away.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.fl_base_content), true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the views set up by setContentView
        // already exist when the hooks run.
        if (!titleDone)
            init_title();
        if (!listenerDone)
            init_Listener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getScreenManager().popActivity(this);
    }

    public void init_title() {
        titleDone = true;
    }

    /**
     * Unlike init_title(), this overload does not set titleDone; it only sets the title text.
     */
    public void init_title(String title) {
        changeTitle(title);
    }

    public void init_Listener() {
        listenerDone = true;
    }

    /**
     * Empty hook for subclasses to load data; nothing in this class calls it.
     */
    public void getData() {
    }

    public void changeTitle(String title) {
        ((TextView) findViewById(R.id.tv_base_title)).setText(title);
    }

    public void setToolbarVisibility(boolean visible) {
        // GONE takes the bar out of the layout instead of leaving blank space.
        findViewById(R.id.rl_base_title).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This hides the platform action bar, if there is one, not the custom title bar;
     * setToolbarVisibility controls that bar.
     */
    public void Hide_title() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    public void putString(String key, String value) {
        PreferencesUtils.putString(this, key, value);
    }

    public String GetString(String key) {
        return PreferencesUtils.getString(this, key);
    }

    public void putInt(String key, int value) {
        PreferencesUtils.putInt(this, key, value);
    }

    public int GetInt(String key) {
        return PreferencesUtils.getInt(this, key);
    }

    /**
     * Empty defaults, so a subclass overrides only the callbacks it needs. The base registers no
     * views with any of them.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
