package com.valdelix.models;

import android.os.AsyncTask;

import com.valdelix.utilities.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.loan.core.ApiTasks;

/**
 * Holds the permissions of the branch and of the logged-in user, loaded from the server after
 * login. AppSession.waiting is true while a load runs.
 */
public class PermissionManager {
    private static PermissionManager instance;

    private final List<String> branchPermissions = new ArrayList<>();
    private final List<String> userPermissions = new ArrayList<>();
    private PermissionListener listener;

    private PermissionManager() {
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null)
            instance = new PermissionManager();
        return instance;
    }

    /** The one listener told when a load ends, successful or not. */
    public void registerListener(PermissionListener listener) {
        // Replaces any earlier listener; only the last registered one is called.
        this.listener = listener;
    }

    /** Forgets the permissions of the previous session. */
    public void reset() {
        branchPermissions.clear();
        userPermissions.clear();
    }

    public boolean hasBranchPermissions() {
        return !branchPermissions.isEmpty();
    }

    public boolean hasUserPermissions() {
        return !userPermissions.isEmpty();
    }

    /** Loads the "branch" and "user" lists from {baseUrl}permissions, then tells the listener. */
    public void load() {
        // Set before the task starts so screens see the wait at once; onLoaded clears it whatever
        // the outcome.
        AppSession.waiting = true;
        // An AsyncTask runs only once, so every load needs a new task.
        new LoadTask().execute();
    }

    private void onLoaded(JSONObject data) {
        // Old lists are cleared first, so a failed load leaves both empty rather than stale.
        reset();
        if (data != null) {
            readList(data.optJSONArray("branch"), branchPermissions);
            readList(data.optJSONArray("user"), userPermissions);
        }
        AppSession.waiting = false;
        if (listener != null)
            listener.onUserPermissionsLoaded();
    }

    private static void readList(JSONArray array, List<String> target) {
        // A missing array adds nothing; entries keep server order and duplicates stay.
        for (int i = 0; array != null && i < array.length(); i++)
            target.add(array.optString(i));
    }

    public interface PermissionListener {
        void onUserPermissionsLoaded();
    }

    private class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject reply = ApiTasks.post("permissions", new JSONObject());
            // No reply, success false or missing data all give null, which onLoaded treats as an
            // empty load.
            return reply != null && reply.optBoolean("success") ? reply.optJSONObject("data") : null;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            // Runs on the main thread, so the lists and the listener change only there.
            onLoaded(data);
        }
    }
}
