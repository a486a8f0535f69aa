// The start, not a test: launches MainActivity the way the app runs here (under Robolectric, against
// the SQL Server stand-in in stubs/sqlserver) and prints what the home screen shows.
// Run with: mvn test -Dtest=StartApp
package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.MainActivity;
import com.valtatia.ukmmarketing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs AsyncTasks inline, builds MainActivity through its lifecycle, drains the main looper, then
 * prints each TextView under nav_host whose own visibility is VISIBLE (hint, then text) and the
 * bottom navigation titles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("Home screen:\n");
        print(activity.findViewById(R.id.nav_host), out);
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        out.append("Bottom navigation:");
        for (int i = 0; i < menu.size(); i++) out.append(" [").append(menu.getItem(i).getTitle()).append(']');
        System.out.println(out);
    }

    private static void print(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            out.append("  ").append(text.getHint() == null ? "" : text.getHint() + ": ").append(text.getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
