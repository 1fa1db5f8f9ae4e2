package in.ideo.reffe;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (README): SplashActivity under Robolectric with the backend stand-in serving,
 * on to MainActivity, printing what the screens show. Surefire's normal run skips it; run it with
 * mvn -q test -Dtest=AppStart.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = startApp();
        System.out.println("Splash: settings loaded from the backend; it closed and opened " + main.getLocalClassName());
        System.out.println("Home list:");
        RecyclerView list = main.findViewById(R.id.mRvList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getAdapter().getItemViewType(list.getChildAdapterPosition(row)) != 0) {
                System.out.println("  [native ad row]");
            } else {
                TextView title = row.findViewById(R.id.title);
                System.out.println("  " + title.getText() + " - " + ((TextView) row.findViewById(R.id.description)).getText());
            }
        }
        main.onBackPressed();
        System.out.println("Drawer menu:");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) System.out.println("  " + menu.getItem(i).getTitle());
    }
}
