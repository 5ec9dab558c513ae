package com.cyvetra.Gwent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Launcher. Shows the main menu and swaps in each screen chosen from the options menu; the screen
 * left is destroyed, not kept on the back stack, so its onDestroy saves before the next one reads.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the current screen, and showing MainFragment
        // again would throw that screen away.
        if (savedInstanceState == null)
            showScreen(new MainFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen;
        switch (item.getItemId()) {
            case R.id.action_main: screen = new MainFragment(); break;
            case R.id.action_buy: screen = new BuyFragment(); break;
            case R.id.action_open: screen = new OpenCardFragment(); break;
            case R.id.action_collection: screen = new CollectionFragment(); break;
            case R.id.action_stats: screen = new StatsFragment(); break;
            case R.id.action_instructions: screen = new InstructionFragment(); break;
            case R.id.action_credits: screen = new CreditsFragment(); break;
            // Unknown items go to the superclass so that they keep their default handling.
            default: return super.onOptionsItemSelected(item);
        }
        showScreen(screen);
        return true;
    }

    private void showScreen(Fragment fragment) {
        // There is no addToBackStack, so Back does not return to the screen being replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
