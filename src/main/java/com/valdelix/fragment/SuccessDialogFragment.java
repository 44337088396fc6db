/*
 * Shows a success screen from its arguments: a title string and a list of two-string items.
 * onCreateView reads the arguments first, because bindViews needs those fields. It then inflates
 * the success layout, puts the title in its label, shows the list through TitleValueAdapter and
 * loads the success Lottie animation.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.loan.ui.TitleValueAdapter;

import com.valdelix.utilities.ShareItem;
import com.airbnb.lottie.LottieAnimationView;
import com.fahalang.mobilebank.R;

import java.util.List;

public class SuccessDialogFragment extends Fragment {
    public static final String TAG = SuccessDialogFragment.class.getSimpleName();

    private String messageTitle;
    private List<ShareItem<String, String>> fieldValues;

    private TextView titleView;

    private ListView fieldList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_success_dialog, container, false);
        bindViews(view);
        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            messageTitle = args.getString("message_title");
            // The keys match those TransferSummaryFragment puts in its receipt bundles. The cast
            // is unchecked, so the stored value must be a list of ShareItem<String, String>. With
            // no arguments both fields stay null.
            fieldValues = (List<ShareItem<String, String>>) args.getSerializable("extra_field_value_list");
        }
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.txtMessageTitle);

        fieldList = view.findViewById(R.id.fieldList);

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottieView);

        titleView.setText(messageTitle);

        // Each item of the argument list becomes one row of the list view, in list order.
        ArrayAdapter<ShareItem<String, String>> listAdapter = new TitleValueAdapter(getContext(), fieldValues);
        fieldList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        lottieAnimationView.setAnimation(R.raw.success);
    }
}
