package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fahalang.mobilebank.R;

/**
 * A page of the new features screen: titles, message and an animation played on each play().
 */
public class FeatureFragment extends Fragment {

    private LottieAnimationView lottieView;
    /**
     * 0 means the page has no animation, and play() then does nothing.
     */
    private int gifId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        Bundle args = requireArguments();
        gifId = args.getInt("gif_id");
        lottieView = view.findViewById(R.id.lottieView);
        ((TextView) view.findViewById(R.id.txtMainTitle)).setText(args.getString("main_title"));
        ((TextView) view.findViewById(R.id.txtTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.txtMessage)).setText(args.getString("message"));
        // getIdentifier gave 0 when the animation is missing; the page then has none.
        if (gifId != 0)
            lottieView.setAnimation(gifId);
        // Played once when the view is built; play() can be called again later to restart from the
        // start.
        play();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so a later play() does nothing instead of touching a destroyed
        // view.
        lottieView = null;
    }

    /** Plays the animation from its start while the page has a view. */
    public void play() {
        if (lottieView != null && gifId != 0) {
            lottieView.setProgress(0f);
            lottieView.playAnimation();
        }
    }
}
