/*
 * Builds the drawer from the module list that DataManager loaded and, on each pick, replaces the
 * content frame with a forum screen or a web screen chosen by the module's type. Drawer positions
 * match indexes in modules because the titles are added in list order. The shown index lives in
 * current, survives recreation through the saved state, and lets refresh rebuild the same screen
 * after a forum sign-in returns RESULT_OK.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.islamweb.franais.app1.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows one module's screen at a time, the first at start, and lists all modules in
 * its drawer, which the home button opens.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private List<Module> modules;
    /**
     * Index in modules of the module on screen; showModule sets it, and a restore reads it back.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This is the list that DataManager holds, so a drawer position is also an index for
        // showModule's get.
        this.modules = ((ApplicationContext) getApplicationContext()).dataManager.getModules();
        List<String> titles = new ArrayList<String>();
        for (Module module : this.modules) {
            titles.add(module.getTitle());
        }

        this.drawerLayout = findViewById(R.id.drawer_layout);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showModule(position);
                drawerLayout.closeDrawers();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a first start the first module is shown; with an empty module list, get(0) throws
        // IndexOutOfBoundsException.
        if (savedInstanceState == null) {
            showModule(0);
        } else {
            this.current = savedInstanceState.getInt("module");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("module", this.current);
    }

    /**
     * Puts the screen of the module at that position of the list in the content frame.
     */
    public void showModule(int position) {
        this.current = position;
        Module module = this.modules.get(position);
        Fragment fragment;
        Bundle arguments = new Bundle();
        // Only the exact, case-sensitive type "Forum" gets the forum screen; every other type gets
        // the web screen. The two fragments read the module id under different argument keys.
        if (module.getType().equals("Forum")) {
            fragment = new ForumAccountFragment();
            arguments.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebViewFragment();
            arguments.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(arguments);
        getSupportActionBar().setTitle(module.getTitle());
        // replace removes the previous module's fragment, and each call builds a new fragment, so
        // refresh with the same position reloads the screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Shows the current module's screen anew.
     */
    public void refresh() {
        showModule(this.current);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer instead of navigating up, even though
        // setDisplayHomeAsUpEnabled shows it.
        if (item.getItemId() == android.R.id.home) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are left to the superclass and leave the
        // screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the forum sign-in that ForumAccountFragment starts through this activity.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            refresh();
        }
    }
}
