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
 * Body of a notice dialog: an animation, a message, an optional link (HTML anchor) and a download
 * button that is shown only when an update listener is set.
 */
public class UpdateFragment extends Fragment {

    private UpdateListener updateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LottieAnimationView lottieView = view.findViewById(R.id.lottieView);
        TextView messageText = view.findViewById(R.id.txtMessage);
        TextView linkText = view.findViewById(R.id.txtLink);
        Button downloadButton = view.findViewById(R.id.btnDownload);

        int imageId = args.getInt("image_id");
        if (imageId != 0) {
            lottieView.setAnimation(imageId);
            lottieView.playAnimation();
        }
        messageText.setText(args.getString("message"));
        String link = args.getString("link");
        if (link != null) {
            linkText.setText(Html.fromHtml(link));
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else linkText.setVisibility(View.GONE);

        // The time-up notice has no listener, so it shows no download button.
        if (updateListener != null)
            downloadButton.setOnClickListener(v -> onDownloadClicked());
        else downloadButton.setVisibility(View.GONE);
        return view;
    }

    private void onDownloadClicked() {
        updateListener.downloadUpdate();
        if (getParentFragment() instanceof DialogFragment)
            ((DialogFragment) getParentFragment()).dismiss();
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
