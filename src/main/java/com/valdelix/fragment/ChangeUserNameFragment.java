/*
 * Checks the current password and a new user name typed twice, then starts ChangeUserNameTask with
 * this fragment as its result listener. The trimmed name is kept in a field until onResult. On
 * success, onResult puts it into a saved fingerprint login and dismisses the parent dialog.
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
 * Changes the login user name; the current password proves the user. The task keeps the new name
 * and password hash in the session.
 */
public class ChangeUserNameFragment extends Fragment implements ApiTasks.ResultListener {

    private EditText txtPassword, txtUserName, txtRepeat;
    /**
     * The trimmed name accepted by the last save, which is the same value handed to the task.
     */
    private String newUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_user_name, container, false);
        txtPassword = view.findViewById(R.id.txtCurrentPassword);
        txtUserName = view.findViewById(R.id.txtNewUserName);
        txtRepeat = view.findViewById(R.id.txtRepeatUserName);
        view.findViewById(R.id.btnSave).setOnClickListener(v -> onSave());
        return view;
    }

    private void onSave() {
        // Both name entries are trimmed before they are compared, so "ab " and "ab" match; the
        // password is never trimmed.
        String userName = txtUserName.getText().toString().trim();
        // The empty-field message reuses the password string for all three fields.
        if (txtPassword.getText().length() == 0 || userName.isEmpty() || txtRepeat.getText().length() == 0) {
            Toast.makeText(getContext(), R.string.password_error_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!userName.equals(txtRepeat.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.user_name_error_repeat, Toast.LENGTH_SHORT).show();
            return;
        }
        newUserName = userName;
        // The password is read from its field again here, untrimmed, and is not kept after the
        // call.
        new ApiTasks.ChangeUserNameTask(this, txtPassword.getText().toString(), userName).execute();
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(getActivity(), getString(R.string.user_name_waiting));
    }

    @Override
    public void onResult(ApiResponse response) {
        // Nothing is done once the fragment is detached, since its activity and context are then
        // gone.
        if (!isAdded())
            return;
        DialogHelper.showResult(getActivity(), response);
        if (response.isSuccess()) {
            // A fingerprint login replays the saved user name, so it follows the change.
            SecureSettings settings = new SecureSettings(getContext());
            // Only a fingerprint login that is already enabled is updated; its saved password is
            // written back as it was.
            if (settings.isFingerprintEnabled())
                settings.setSavedCredentials(newUserName, settings.getSavedPassword());
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }
}
