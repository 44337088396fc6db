package com.valdelix.fragment;

import com.fahalang.mobilebank.R;

/**
 * Help on the four kinds of transfer. Each opening counts as one tutorial read.
 */
public class TransferHelpFragment extends SimpleNotesFragment {

    public TransferHelpFragment() {
        // Set in the constructor, which also runs when the system recreates the fragment, so it is
        // in place before onCreateView.
        text = R.string.help_transfer;
    }
}
