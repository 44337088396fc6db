/*
 * A generic blurred dialog with a title and one content fragment supplied by the caller. The
 * content comes from setContentFragment or a "fragment" argument, and the title from a
 * "dialog_title" argument or setDialogTitle. onAttach reads the arguments and places the content
 * before the view is created. The back button pops the child back stack and tells the optional
 * back listener, or dismisses when the stack is empty. Every dismissal is reported to the optional
 * dismiss listener.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fahalang.mobilebank.R;

import java.io.Serializable;

public class BasicDialogFragment extends MyBlurDialogFragment implements Serializable {

    public static final String TAG = BasicDialogFragment.class.getSimpleName();

    private Fragment contentFragment;
    private String dialogTitle;
    private TextView titleLabel;
    private DismissListener dismissListener;
    private BackListener backListener;

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // This arguments entry, when given, replaces any fragment given through setContentFragment.
            if (args.containsKey("fragment"))
                contentFragment = (Fragment) args.getSerializable("fragment");
            // A missing "dialog_title" key reads as null.
            dialogTitle = args.getString("dialog_title");
        }
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.lblTitle);
        ImageButton shareButton = view.findViewById(R.id.btnShare);
        ImageButton backButton = view.findViewById(R.id.btnBack);
        ImageButton saveButton = view.findViewById(R.id.btnSave);

        titleLabel.setText(dialogTitle);
        shareButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        // The content is attached without addToBackStack, so the count includes only screens
        // pushed later onto this dialog's child manager. When there are none, back dismisses the
        // dialog.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            // The listener is called once the pop is requested. popBackStack itself runs
            // asynchronously.
            if (backListener != null)
                backListener.onBackNavigated();
        } else dismiss();
    }

    private void attachContent() {
        if (contentFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The content is registered under BasicDialogFragment.TAG in the child manager, the
            // same tag TransferActivity gives the dialog itself in its own manager.
            ft.replace(R.id.fragment_container, contentFragment, TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The content is attached in onAttach, so setContentFragment or the arguments must give it
        // before the dialog is shown.
        loadArguments();
        attachContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the base dismissal handling, whether the back button or other code closed
        // the dialog.
        if (dismissListener != null)
            dismissListener.onDismissed();
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        // Before the view exists the title is shown by initViews.
        if (titleLabel != null)
            titleLabel.setText(dialogTitle);
    }

    public void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    public interface BackListener {
        void onBackNavigated();
    }

    public interface DismissListener {
        void onDismissed();
    }
}
