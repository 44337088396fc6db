/*
 * Shows one help string resource in a text view and counts a tutorial opening each time the
 * fragment is created. Subclasses pick the text by setting the package-private field text in their
 * constructor, which runs before onCreateView reads it.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.utilities.UsageStats;
import com.fahalang.mobilebank.R;

/**
 * Short security and usage notes. Each opening counts as one tutorial read.
 */
public class SimpleNotesFragment extends Fragment {

    /** The help text shown. */
    int text = R.string.help_notes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted in onCreate rather than onCreateView, so a view rebuilt when returning from the
        // back stack is not counted again.
        UsageStats.tutorialOpened(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_notes, container, false);
        ((TextView) view.findViewById(R.id.txtHelp)).setText(text);
        return view;
    }
}
