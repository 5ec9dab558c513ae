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
        switch (item.getItemId()) {
            case R.id.action_main:
                showScreen(new MainFragment());
                return true;
            case R.id.action_buy:
                showScreen(new BuyFragment());
                return true;
            case R.id.action_open:
                showScreen(new OpenCardFragment());
                return true;
            case R.id.action_collection:
                showScreen(new CollectionFragment());
                return true;
            case R.id.action_stats:
                showScreen(new StatsFragment());
                return true;
            case R.id.action_instructions:
                showScreen(new InstructionFragment());
                return true;
            case R.id.action_credits:
                showScreen(new CreditsFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
