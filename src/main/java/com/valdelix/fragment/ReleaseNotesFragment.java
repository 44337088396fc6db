/*
 * Shows release notes as rows inflated into a linear container. When the arguments carry
 * "release_notes", they are drawn at once, filtered by "show_this_version". Otherwise
 * FetchReleaseNotesTask fetches them and calls back onReleaseNotesLoaded, and this path also
 * records a tutorial visit. The task is kept so it can be cancelled when the view is destroyed.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.ReleaseNote;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.UsageStats;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;

import java.util.List;

/**
 * Lists release notes. LoginActivity passes this version's notes (show_this_version); without
 * notes (the help screen) they are fetched from the server, and the visit counts as a tutorial.
 */
public class ReleaseNotesFragment extends Fragment implements ApiTasks.ReleaseNotesListener {

    /**
     * This stays false when there are no arguments, and then every note is shown with its version
     * line.
     */
    private boolean showThisVersion;
    private LinearLayout notesContainer;
    private TextView emptyText;
    /**
     * This stays null when the notes came from the arguments.
     */
    private ApiTasks.FetchReleaseNotesTask fetchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_notes, container, false);
        notesContainer = view.findViewById(R.id.notesContainer);
        emptyText = view.findViewById(R.id.txtEmpty);

        List<ReleaseNote> notes = null;
        if (getArguments() != null) {
            showThisVersion = getArguments().getBoolean("show_this_version");
            notes = getArguments().getParcelableArrayList("release_notes");
        }
        // Notes are null both when there are no arguments and when the arguments lack the
        // "release_notes" key, and both cases fetch from the server.
        if (notes != null) {
            onReleaseNotesLoaded(notes);
        } else {
            UsageStats.tutorialOpened(getContext());
            // The loading text stays visible until the callback replaces it with the notes or with
            // the empty message.
            emptyText.setText(getString(R.string.fa_release_notes_loading));
            emptyText.setVisibility(View.VISIBLE);
            fetchTask = new ApiTasks.FetchReleaseNotesTask(this);
            fetchTask.execute();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a fetch that may still be running once the views it would fill are gone.
        ApiTasks.cancelTask(fetchTask);
    }

    /** One row per note; with show_this_version only this version's notes, without their version line. */
    @Override
    public void onReleaseNotesLoaded(List<ReleaseNote> notes) {
        // A null list and an empty list are handled alike and show the empty message.
        if (notes == null || notes.isEmpty()) {
            emptyText.setText(getString(R.string.fa_release_notes_empty));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ReleaseNote note : notes) {
            // Versions are matched by exact string equality with the installed version, so "2.1"
            // and "2.1.0" count as different.
            if (showThisVersion && !note.getVersion().equals(AppUtils.getInstalledVersion()))
                continue;
            View row = inflater.inflate(R.layout.list_item_release_note, notesContainer, false);
            TextView versionText = row.findViewById(R.id.lblNoteVersion);
            versionText.setText(note.getVersion());
            versionText.setVisibility(showThisVersion ? View.GONE : View.VISIBLE);
            ((TextView) row.findViewById(R.id.lblNoteTitle)).setText(note.getTitle());
            ((TextView) row.findViewById(R.id.lblNoteText)).setText(note.getDescription());
            // Rows are appended to whatever the container already holds.
            notesContainer.addView(row);
        }
    }
}
