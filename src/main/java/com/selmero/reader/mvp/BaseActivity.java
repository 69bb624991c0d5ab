package com.selmero.reader.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The host's Activity: a full-window container in which a {@link CustomFragmentManager} stacks pages. */
public class BaseActivity extends Activity {
    private CustomFragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        setContentView(container);
        mFragmentManager = new CustomFragmentManager(this, container);
    }

    public CustomFragmentManager getCustomFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public void onBackPressed() {
        if (!mFragmentManager.onBackPressed()) super.onBackPressed();
    }
}
