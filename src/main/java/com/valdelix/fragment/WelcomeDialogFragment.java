/*
 * Welcome dialog shown on the app's first run. Its start button dismisses it, and any dismissal
 * records in SecureSettings that the first run is over.
 */
package com.valdelix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fahalang.mobilebank.R;

import app.loan.core.SecureSettings;

/**
 * Greets the user on the first run of the app; closing it records that the first run is over.
 */
public class WelcomeDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = WelcomeDialogFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_dialog, container, false);
        view.findViewById(R.id.btnStart).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Done in onDismiss, so the flag is written on every path that closes the dialog, not only
        // the start button.
        new SecureSettings(requireContext()).setFirstRun(false);
    }
}
