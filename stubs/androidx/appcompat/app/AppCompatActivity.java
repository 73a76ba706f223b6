package androidx.appcompat.app;

/**
 * Stand-in for androidx's AppCompatActivity, which is not served here: hands on to the support
 * library's AppCompatActivity.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
