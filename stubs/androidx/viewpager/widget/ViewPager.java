package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx's ViewPager, which is not served here: hands on to the support library's
 * ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
