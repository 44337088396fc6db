/*
 * Checks the current password and a new one typed twice, then starts ChangePasswordTask with this
 * fragment as its result listener. The new password is kept in a field until onResult. On success,
 * onResult puts it into a saved fingerprint login and dismisses the parent dialog.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.models.ApiResponse;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;
import app.loan.core.SecureSettings;

/**
 * Changes the login password. The task hashes both passwords as the login does and keeps the new
 * hash in the session.
 */
public class ChangePasswordFragment extends Fragment implements ApiTasks.ResultListener {

    private EditText txtCurrent, txtNew, txtRepeat;
    /**
     * Null until a save passes the local checks; it is kept so that onResult stores the value that
     * was sent, not whatever the field holds by then.
     */
    private String newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        txtCurrent = view.findViewById(R.id.txtCurrentPassword);
        txtNew = view.findViewById(R.id.txtNewPassword);
        txtRepeat = view.findViewById(R.id.txtRepeatPassword);
        view.findViewById(R.id.btnSave).setOnClickListener(v -> onSave());
        return view;
    }

    private void onSave() {
        String current = txtCurrent.getText().toString();
        String password = txtNew.getText().toString();
        // All three fields must be non-empty; the repeat field is checked only by length here
        // because its text is compared below.
        if (current.isEmpty() || password.isEmpty() || txtRepeat.getText().length() == 0) {
            Toast.makeText(getContext(), R.string.password_error_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact with no trimming, so a trailing space in only one box counts as
        // a mismatch.
        if (!password.equals(txtRepeat.getText().toString())) {
            Toast.makeText(getContext(), R.string.password_error_repeat, Toast.LENGTH_SHORT).show();
            return;
        }
        newPassword = password;
        new ApiTasks.ChangePasswordTask(this, current, password).execute();
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(getActivity(), getString(R.string.password_waiting));
    }

    @Override
    public void onResult(ApiResponse response) {
        // The answer can arrive after the fragment has left its activity, when getActivity and
        // getContext are no longer usable, so nothing is shown then.
        if (!isAdded())
            return;
        DialogHelper.showResult(getActivity(), response);
        if (response.isSuccess()) {
            // A fingerprint login replays the saved password, so it follows the change.
            SecureSettings settings = new SecureSettings(getContext());
            // Only a fingerprint login that is already enabled is updated, and its saved user name
            // is written back unchanged.
            if (settings.isFingerprintEnabled())
                settings.setSavedCredentials(settings.getSavedUserName(), newPassword);
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }
}
