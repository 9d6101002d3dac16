/*
 * Hosts AboutFragment under a toolbar. onCreate inflates the layout, binds the toolbar with
 * ButterKnife, configures it as the action bar with a back arrow, then puts the fragment into
 * fragment_container. The arrow and the system back key both go through onBackPressed.
 * onBackPressed then schedules a one-time status bar restyle for the next layout pass of the
 * window's decor view.
 */
package com.ixviria.android.videoclip.models.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixviria.android.videoclip.models.fragment.AboutFragment;
import com.ixviria.videoclip.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity {

    /*
     *    - VIEW
     */
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /*
     *    - DATA
     */
    public final List<Fragment> fragments = new ArrayList<>();

    /**
     * Waits for the decor view's next layout change, then sets the status bar background once. The
     * listener removes itself, so later layouts leave the background alone.
     */
    public final void applyStatusBarOnLayout() {
        Window window = getWindow();
        window.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setStatusBarBackground();
                window.getDecorView().removeOnLayoutChangeListener(this);
            }
        });
    }

    public final void setStatusBarBackground() {
        // Looks up the framework's status bar background view by resource name in the android
        // package, rather than by a compile-time id.
        int statusBarID = getResources().getIdentifier("statusBarBackground", "id", "android");
        getWindow().findViewById(statusBarID).setBackgroundResource(R.drawable.toolbar_background);
    }

    /*
     *    - TOOLBAR
     */
    public void initToolbar() {
        setSupportActionBar(toolbar);
        // The navigation arrow has no separate logic; it behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white, null));
        toolbar.setTitle(getString(R.string.about_activity));
        toolbar.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.toolbar_background, null));

        // Must run after setSupportActionBar, because getSupportActionBar returns the toolbar only
        // once it has been installed.
        configureActionBar();
    }

    public final void configureActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the status bar is restyled on the layout that
        // follows it.
        applyStatusBarOnLayout();
    }

    /*
     *     - LIFECYCLE
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, because the toolbar view exists only after
        // inflation. It must also precede initToolbar, which uses that field.
        ButterKnife.bind(this);

        initToolbar();

        AboutFragment aboutFragment = new AboutFragment();
        // replace, not add, so a re-created activity still shows a single AboutFragment in
        // fragment_container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, aboutFragment)
                .commit();
    }

    /*
     *     - CALLBACK
     */

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

}
