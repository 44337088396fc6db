package com.valdelix.models;

import android.os.AsyncTask;

import com.valdelix.utilities.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.loan.core.AppLogger;
import core.shared.util.ApiConfig;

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

    public static synchronized PermissionManager getInstance() {
        if (instance == null)
            instance = new PermissionManager();
        return instance;
    }

    /** The one listener told when a load ends, successful or not. */
    public void registerListener(PermissionListener listener) {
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

    /**
     * POSTs to {baseUrl}permissions with the session token and keeps the "branch" and "user"
     * lists of the reply; then calls the listener on the main thread.
     */
    public void load() {
        AppSession.waiting = true;
        new LoadTask(this).execute();
    }

    private void onLoaded(JSONObject data) {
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
        for (int i = 0; array != null && i < array.length(); i++)
            target.add(array.optString(i));
    }

    public interface PermissionListener {
        void onUserPermissionsLoaded();
    }

    private static class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        private final PermissionManager manager;

        LoadTask(PermissionManager manager) {
            this.manager = manager;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + "permissions").openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (AppSession.token != null)
                    conn.setRequestProperty("Authorization", AppSession.token);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write("{}".getBytes(StandardCharsets.UTF_8));
                }
                InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; in != null && (n = in.read(chunk)) != -1; )
                    buffer.write(chunk, 0, n);
                JSONObject reply = new JSONObject(buffer.toString("UTF-8"));
                if (reply.optInt("errorCode") == -401)
                    AppSession.loginRequired = true;
                return reply.optBoolean("success") ? reply.optJSONObject("data") : null;
            } catch (Exception e) {
                AppLogger.error("Loading permissions failed: " + e.getMessage());
                return null;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            manager.onLoaded(data);
        }
    }
}
