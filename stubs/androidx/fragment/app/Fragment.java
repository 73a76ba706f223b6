package androidx.fragment.app;

/**
 * Stand-in for androidx's Fragment, which is not served here: hands on to the support library's
 * Fragment.
 */
public class Fragment extends android.support.v4.app.Fragment {
}
