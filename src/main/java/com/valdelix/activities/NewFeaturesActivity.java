/*
 * Shows a dismissible pager of five feature pages, each with an animation, a main title, a title
 * and a message. onCreate builds the page fragments first and then binds them to the pager, its
 * indicator and the dismiss button. Selecting a page starts that page's animation, and the dismiss
 * button closes the activity.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valdelix.fragment.FeatureFragment;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;
import com.rd.PageIndicatorView;

import app.loan.ui.TabsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pager pages in swipe order; every entry is a FeatureFragment.
     */
    private List<Fragment> fragments;

    /**
     * Passes the values to the fragment as arguments under the keys gif_id, main_title, title and
     * message, rather than through setters.
     */
    private FeatureFragment createFeatureFragment(int iconID, String mainTitle, String title, String message) {

        FeatureFragment fragment = new FeatureFragment();
        Bundle args = new Bundle();
        args.putInt("gif_id", iconID);
        args.putString("main_title", mainTitle);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each animation is looked up at runtime by its raw resource name, and getIdentifier returns 0
     * for a name it cannot find. The order of the adds here is the swipe order.
     */
    private void createFragments() {
        fragments = new ArrayList<>(5);
        fragments.add(createFeatureFragment(getResources().getIdentifier("lamp", "raw", getPackageName()),
                getString(R.string.frag_1_main_title),
                getString(R.string.frag_1_title),
                getString(R.string.frag_1_message)));
        fragments.add(createFeatureFragment(getResources().getIdentifier("feature_transfer", "raw", getPackageName()),
                getString(R.string.frag_2_main_title),
                getString(R.string.frag_2_title),
                getString(R.string.frag_2_message)));

        fragments.add(createFeatureFragment(getResources().getIdentifier("feature_new_face", "raw", getPackageName()),
                getString(R.string.frag_3_main_title),
                getString(R.string.frag_3_title),
                getString(R.string.frag_3_message)));
        fragments.add(createFeatureFragment(getResources().getIdentifier("feature_wifi", "raw", getPackageName()),
                getString(R.string.frag_4_main_title),
                getString(R.string.frag_4_title),
                getString(R.string.frag_4_message)));
        fragments.add(createFeatureFragment(getResources().getIdentifier("feature_technology", "raw", getPackageName()),
                getString(R.string.frag_5_main_title),
                getString(R.string.frag_5_title),
                getString(R.string.frag_5_message)));
    }

    /**
     * Must follow createFragments, because the adapter takes the fragments list as it has been
     * built.
     */
    private void setupPager() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        PageIndicatorView pgIndicator = findViewById(R.id.pager_indicator);
        Button btnDismiss = findViewById(R.id.btnDismiss);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        pgIndicator.setViewPager(viewPager);
        btnDismiss.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // The cast holds because createFragments adds only FeatureFragment instances.
        FeatureFragment fragment = (FeatureFragment)fragments.get(position);
        fragment.play();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only the dismiss button is registered with this listener, so every click finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_features);
        createFragments();
        setupPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume.
        AppUtils.applyScreenSecurity(this);
    }
}
