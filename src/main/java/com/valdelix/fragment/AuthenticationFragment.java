/*
 * Checks a re-typed password against the encoded password from the arguments. On a match it calls
 * the AuthenticationListener with true and then dismisses the parent dialog. The caller must pass
 * user_name and password and set the listener before the verify button can be pressed.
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

import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

/**
 * Verifies the user on a device new to him: the password, typed again and encoded as the login
 * encodes it, must match the one sent at login.
 */
public class AuthenticationFragment extends Fragment {

    private AuthenticationListener authenticationListener;
    private String userName, password;
    private EditText passwordText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userName = requireArguments().getString("user_name");
        password = requireArguments().getString("password");
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        passwordText = view.findViewById(R.id.txtAuthPassword);
        view.findViewById(R.id.btnVerify).setOnClickListener(v -> verify());
        return view;
    }

    private void verify() {
        String entered = passwordText.getText().toString();
        // Only all-blank input is refused here. The untrimmed text is what gets encoded, so stray
        // spaces cause a mismatch.
        if (entered.trim().length() == 0) {
            Toast.makeText(getContext(), getString(R.string.error_null_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // The result must equal the password argument exactly, so both sides have to use the same
        // encode and encryptPassword steps.
        String encrypted = AppUtils.encryptPassword(AppUtils.encode(userName), AppUtils.encode(entered));
        if (!encrypted.equals(password)) {
            // A mismatch clears the field and lets the user try again.
            passwordText.setText(null);
            Toast.makeText(getContext(), getString(R.string.fa_auth_wrong_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is called only on success. The parent must be a DialogFragment, and it is
        // dismissed after the callback returns.
        authenticationListener.onVerified(true);
        ((DialogFragment) requireParentFragment()).dismiss();
    }

    public void setAuthenticationListener(AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }

    public interface AuthenticationListener {
        void onVerified(boolean verified);
    }
}
