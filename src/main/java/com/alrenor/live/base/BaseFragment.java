/*
 * Base fragment that keeps its attach-time context, inflates the subclass's layout, binds views,
 * and then calls the initVariable hook.
 */
package com.alrenor.live.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    protected Context context;

    protected abstract int getContentView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        // Binding happens before initVariable runs, so the hook can use the bound fields.
        ButterKnife.bind(this, view);
        initVariable();
        return view;
    }

    protected void initVariable() {
    }
}
