/*
 * Body of a notice dialog, filled from the arguments "image_id" (a Lottie animation), "message"
 * and an optional "link" shown as HTML with clickable anchors. setUpdateListener has to be called
 * before the view is created, because without a listener the download button is hidden. A download
 * click calls downloadUpdate, dismisses the parent DialogFragment and then calls
 * onDialogDismissed.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fahalang.mobilebank.R;

/**
 * Body of a notice dialog: animation, message, optional link (HTML anchor) and, with an update
 * listener (not the time-up notice), a download button.
 */
public class UpdateFragment extends Fragment {

    /**
     * Not kept in saved state, so a recreated fragment has no listener and hides the download
     * button.
     */
    private UpdateListener updateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        Bundle args = requireArguments();
        LottieAnimationView lottieView = view.findViewById(R.id.lottieView);
        TextView linkText = view.findViewById(R.id.txtLink);
        Button downloadButton = view.findViewById(R.id.btnDownload);
        lottieView.setAnimation(args.getInt("image_id"));
        lottieView.playAnimation();
        ((TextView) view.findViewById(R.id.txtMessage)).setText(args.getString("message"));
        String link = args.getString("link");
        if (link != null) {
            linkText.setText(Html.fromHtml(link));
            // LinkMovementMethod makes the anchors in the HTML react to taps.
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else linkText.setVisibility(View.GONE);
        if (updateListener != null)
            downloadButton.setOnClickListener(v -> onDownloadClicked());
        else downloadButton.setVisibility(View.GONE);
        return view;
    }

    private void onDownloadClicked() {
        updateListener.downloadUpdate();
        ((DialogFragment) requireParentFragment()).dismiss();
        // The listener hears about the dismissal only after the dialog has been closed.
        updateListener.onDialogDismissed();
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateListener {
        void downloadUpdate();

        void onDialogDismissed();

        void onDialogCancelled();
    }
}
