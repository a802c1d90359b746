package com.jalrito.hidden.recorder.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One pager page that shows the LinearLayout at its position in the shared static list.
 */
public class PageFragment extends Fragment {

    private int position;
    public static List<LinearLayout> layouts ;

    public static PageFragment newInstance(int position,List<LinearLayout> pageLayouts) {
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The list is static, so all pages read the list from the latest newInstance call. Only
        // the position is kept in the arguments.
        layouts=pageLayouts;
        pageFragment.setArguments(args);
        return pageFragment;

    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        // 8 dp converted to pixels for the display density, e.g. 16 px at density 2.0.
        final int border = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                .getDisplayMetrics());

        LinearLayout layout= null;
        try {
            layout = layouts.get(position);
            params.setMargins(border, border, border, border);
            layout.setLayoutParams(params);
            // A recreated page takes the layout back from its old page view
            if (layout.getParent() != null)
                ((ViewGroup) layout.getParent()).removeView(layout);
            fl.addView(layout);
        } catch (Exception e) {
            getActivity().finish();
        }

        return fl;
    }
}
