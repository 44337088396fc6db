/*
 * Reads the stored SecureSettings into two switches and a seconds field, and writes them back on
 * save before dismissing the parent dialog. The checks compare the fingerprint switch with the
 * stored fingerprint state, not with the switch's first value. Turning the fingerprint off clears
 * the saved credentials, and leaving it on keeps them untouched.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.SecureSettings;

/**
 * The device settings: session timeout and its seconds, and fingerprint login. Turning the
 * fingerprint on asks for the password, checked against the session's hash, and keeps it with the
 * session's user name for the fingerprint login to fill in.
 */
public class GeneralSettingsFragment extends Fragment {

    /**
     * One instance, created in onCreateView and written by onSave; its stored fingerprint flag
     * decides whether a save counts as enabling.
     */
    private SecureSettings settings;
    private Switch swTimeout, swFingerprint;
    private EditText txtSeconds, txtPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_settings, container, false);
        settings = new SecureSettings(getContext());
        swTimeout = view.findViewById(R.id.swTimeout);
        swFingerprint = view.findViewById(R.id.swFingerprint);
        txtSeconds = view.findViewById(R.id.txtTimeoutSeconds);
        txtPassword = view.findViewById(R.id.txtPassword);

        swTimeout.setChecked(settings.isTimeoutEnabled());
        txtSeconds.setText(String.valueOf(settings.getTimeoutSeconds()));
        // The seconds field can be edited only while the timeout switch is on, both when the form
        // opens and on each toggle.
        txtSeconds.setEnabled(swTimeout.isChecked());
        swTimeout.setOnCheckedChangeListener((b, checked) -> txtSeconds.setEnabled(checked));
        swFingerprint.setChecked(settings.isFingerprintEnabled());
        // The password is asked only when the fingerprint login is being turned on.
        swFingerprint.setOnCheckedChangeListener((b, checked) ->
                txtPassword.setVisibility(checked && !settings.isFingerprintEnabled() ? View.VISIBLE : View.GONE));
        view.findViewById(R.id.btnSave).setOnClickListener(v -> onSave());
        return view;
    }

    private void onSave() {
        // Text that does not parse becomes 0. The int cast keeps only the low 32 bits of a larger
        // number, which can leave it zero or negative.
        int seconds = (int) AppUtils.parseLong(txtSeconds.getText().toString().trim(), 0);
        // Zero or negative seconds are refused only while the timeout is on; with it off they are
        // simply not stored.
        if (swTimeout.isChecked() && seconds <= 0) {
            Toast.makeText(getContext(), R.string.settings_error_timeout, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean fingerprint = swFingerprint.isChecked();
        String password = txtPassword.getText().toString();
        // True only when the switch is on and the stored state is off. A fingerprint login that is
        // already on needs no password.
        boolean enabling = fingerprint && !settings.isFingerprintEnabled();
        // The same hash the login sends; AppSession.userName is the plain user name.
        if (enabling && !AppUtils.encryptPassword(AppUtils.encode(AppSession.userName), AppUtils.encode(password))
                .equals(AppSession.password)) {
            Toast.makeText(getContext(), R.string.settings_error_password, Toast.LENGTH_SHORT).show();
            return;
        }

        settings.setTimeoutEnabled(swTimeout.isChecked());
        // A zero from an empty field leaves the stored seconds as they were.
        if (seconds > 0)
            settings.setTimeoutSeconds(seconds);
        // Three cases: newly enabled stores the session user name with the typed plain password,
        // switched off stores nulls, and kept on leaves the credentials untouched.
        if (enabling)
            settings.setSavedCredentials(AppSession.userName, password);
        else if (!fingerprint)
            settings.setSavedCredentials(null, null);
        settings.setFingerprintEnabled(fingerprint);
        settings.save();
        Toast.makeText(getContext(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
        ((DialogFragment) getParentFragment()).dismiss();
    }
}
