/*
 * Base activity that sets the layout returned by the subclass, binds views with ButterKnife, and
 * then calls the initVariable hook, in that order.
 */
package com.alrenor.live.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity activity;

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getContentView());
        // Must come after setContentView so that the annotated views exist.
        ButterKnife.bind(this);
        // Runs after binding, so subclasses can use the bound views here.
        initVariable();
    }

    protected void initVariable() {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
