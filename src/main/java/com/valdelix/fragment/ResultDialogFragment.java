/*
 * Builds a result dialog from its Bundle: "success", "dialog_title", "message_title",
 * "error_message" and "extra_field_value_list". On success it asks a RefreshListener activity to
 * reload and puts a SuccessDialogFragment, given the same Bundle, into result_container. On
 * failure it shows the error layout with a warning animation. The share button stays visible only
 * for a success that carries field values.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;

import java.util.List;

import app.loan.listeners.RefreshListener;

/**
 * Outcome of an operation: on success SuccessDialogFragment shows the receipt rows (which the
 * share button sends), on failure the error message appears under a warning animation.
 */
public class ResultDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = ResultDialogFragment.class.getSimpleName();

    /**
     * Kept in a field so the share click sends the values read when the view was built. It is null
     * when the Bundle has no list.
     */
    private List<ShareItem<String, String>> fieldValues;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_dialog, container, false);
        Bundle args = getArguments();
        // The arguments are not null-checked, so the dialog must be created with a Bundle.
        // getBoolean returns false for a missing key, so a missing "success" shows the failure
        // layout.
        boolean success = args.getBoolean("success");
        fieldValues = (List<ShareItem<String, String>>) args.getSerializable("extra_field_value_list");

        ((TextView) view.findViewById(R.id.lblTitle)).setText(args.getString("dialog_title"));
        View shareButton = view.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(v -> AppUtils.shareItems(getActivity(), fieldValues));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());

        if (success) {
            // A screen that shows the account's figures (RefreshListener) reloads them after the change.
            if (getActivity() instanceof RefreshListener)
                ((RefreshListener) getActivity()).onRefresh();
            // SuccessDialogFragment reads the same keys: message_title and extra_field_value_list.
            Fragment successFragment = new SuccessDialogFragment();
            // The Bundle is passed on as it is, so both fragments read the same keys.
            successFragment.setArguments(args);
            // replace rather than add, so running this again after recreation still leaves a
            // single success fragment in the container.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.result_container, successFragment, SuccessDialogFragment.TAG)
                    .commit();
        } else {
            view.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtErrorTitle)).setText(args.getString("message_title"));
            ((TextView) view.findViewById(R.id.txtErrorMessage)).setText(args.getString("error_message"));
            LottieAnimationView lottieView = view.findViewById(R.id.lottieError);
            lottieView.setAnimation(R.raw.warning);
            lottieView.playAnimation();
        }
        // Failure always hides the share button; for example, a success whose Bundle has no field
        // list hides it too.
        if (!success || fieldValues == null)
            shareButton.setVisibility(View.GONE);
        return view;
    }
}
