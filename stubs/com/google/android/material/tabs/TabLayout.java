package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for Material Components' TabLayout, which is not served here: hands on to the support
 * design library's TabLayout.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
