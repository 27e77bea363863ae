/*
 * The builder fills two parallel lists, names and listeners, on a single dialog instance.
 * onCreateView turns them into a column of 50dp white rows, with 1px gaps that let the grey root
 * background show between rows.
 */
package alvirix.widget.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单, 点击任一项执行其监听 (可为 null) 并关闭
 */
public class BottomMenuDialog extends BottomSheetDialogFragment {
    /**
     * Index i here matches index i in listeners; both lists are filled only by
     * BottomMenuBuilder.addItem.
     */
    private final List<String> names = new ArrayList<>();
    private final List<View.OnClickListener> listeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFE5E5E5);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        for (int i = 0; i < names.size(); i++) {
            // Captured for each row so that every click runs that row's own listener.
            View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(getContext());
            item.setText(names.get(i));
            item.setTextSize(16);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(0xFFFFFFFF);
            item.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v);
                // Runs after the listener on every click, including rows whose listener is null.
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // A 1px top margin exposes the grey root background as a divider between rows; the
            // first row has no margin.
            params.topMargin = i == 0 ? 0 : 1;
            root.addView(item, params);
        }
        return root;
    }

    public void show(FragmentManager manager) {
        // The isAdded check skips a second show of this instance while it is already attached.
        if (!isAdded()) show(manager, "BottomMenuDialog");
    }

    public static class BottomMenuBuilder {
        /**
         * Each builder owns exactly one dialog, and build returns that same instance, so items
         * added after build still appear in it.
         */
        private final BottomMenuDialog dialog = new BottomMenuDialog();

        public BottomMenuBuilder addItem(String name, View.OnClickListener listener) {
            dialog.names.add(name);
            dialog.listeners.add(listener);
            return this;
        }

        public BottomMenuDialog build() {
            return dialog;
        }
    }
}
