package com.solvarix.app.ui.fragment;

import android.support.v4.app.Fragment;

import com.solvarix.app.common.fragment.AbstractFragment;

/** Test helper: the title of the content a screen shows. */
public final class AbstractFragmentAccess {
    private AbstractFragmentAccess() {
    }

    public static String shownItemTitle(Fragment fragment) {
        return ((AbstractFragment) fragment).item.title;
    }
}
