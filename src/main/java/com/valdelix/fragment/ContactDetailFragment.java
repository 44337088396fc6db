/*
 * Shows a contact form whose number rows are kept as JSON strings in infoItems, the list handed to
 * ContactInfoAdapter. onCreateView wires the views, fills the form from the detail_contact
 * argument and then applies the mode argument, an ordinal of ContactMode. Rows are added and
 * removed only locally. save turns the rows into ContactInfo objects and passes a Contact or an
 * UpdateContact to the ContactDetailListener; the fragment sends no request itself. save and
 * delete call the listener directly, so setContactDetailListener has to be called first. After
 * save disables the buttons, only a call to the public setButtonsEnabled turns them back on.
 */
package com.valdelix.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.UpdateContact;
import com.fahalang.mobilebank.R;

import app.loan.ui.ContactInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows, creates or edits one contact, given as ContactsActivity's JSON (Name, LastName, ID,
 * ContactInfo [{Type, Value, ID}]). Save sends the whole number list (new ones with id 0).
 */
public class ContactDetailFragment extends Fragment {

    private ContactDetailListener listener;
    /**
     * Ordinal of ContactMode; save reads it to choose between update and create.
     */
    private int mode;
    /**
     * Server id read from the arguments; it stays 0 when there is no contact JSON, and it is the
     * id that update and delete pass on.
     */
    private long contactId;
    /** Numbers not yet saved get negative ids, so each can still be deleted by its id. */
    private long nextNewId = -1;
    /**
     * Each entry is one number's JSON text {Type, Value, ID}; every change to the list is followed
     * by notifyDataSetChanged on the adapter.
     */
    private final List<String> infoItems = new ArrayList<>();
    private ContactInfoAdapter adapter;
    private EditText txtName, txtLastName, txtInfoValue;
    private Spinner spnInfoType;
    private View addInfoLayout;
    private Button btnSave, btnEdit, btnDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        txtName = view.findViewById(R.id.txtName);
        txtLastName = view.findViewById(R.id.txtLastName);
        txtInfoValue = view.findViewById(R.id.txtInfoValue);
        spnInfoType = view.findViewById(R.id.spnInfoType);
        addInfoLayout = view.findViewById(R.id.add_info_layout);
        btnSave = view.findViewById(R.id.btnSave);
        btnEdit = view.findViewById(R.id.btnEdit);
        btnDelete = view.findViewById(R.id.btnDelete);
        RecyclerView infoList = view.findViewById(R.id.lstContactInfo);

        spnInfoType.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.contact_info_types,
                android.R.layout.simple_spinner_dropdown_item));
        adapter = new ContactInfoAdapter(infoItems, getContext());
        adapter.setDeleteListener(this::removeInfo);
        infoList.setAdapter(adapter);
        infoList.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.btnAddInfo).setOnClickListener(v -> addInfo());
        btnSave.setOnClickListener(v -> save());
        btnEdit.setOnClickListener(v -> setMode(ContactMode.Edit.ordinal()));
        btnDelete.setOnClickListener(v -> confirmDelete());

        // The arguments must be set. A missing detail_contact leaves an empty form, and a missing
        // mode reads as 0, which is New.
        readContact(getArguments().getString("detail_contact"));
        setMode(getArguments().getInt("mode"));
        return view;
    }

    private void readContact(String contactJson) {
        if (contactJson == null)
            return;
        try {
            JSONObject json = new JSONObject(contactJson);
            // ID, Name and LastName are required. When one is missing, the exception stops the
            // read at that point, so the later fields and all numbers stay empty.
            contactId = json.getLong("ID");
            txtName.setText(json.getString("Name"));
            txtLastName.setText(json.getString("LastName"));
            // ContactInfo may be absent. Each entry is kept as its own JSON text, so its server ID
            // travels with it.
            JSONArray infos = json.optJSONArray("ContactInfo");
            for (int i = 0; infos != null && i < infos.length(); i++)
                infoItems.add(infos.getJSONObject(i).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** View is read-only with Edit and Delete; New and Edit allow typing and adding numbers. */
    private void setMode(int mode) {
        this.mode = mode;
        // The adapter receives the same raw ordinal, so its rows follow the form's mode.
        boolean editable = mode != ContactMode.View.ordinal();
        txtName.setEnabled(editable);
        txtLastName.setEnabled(editable);
        addInfoLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        btnSave.setVisibility(editable ? View.VISIBLE : View.GONE);
        btnEdit.setVisibility(editable ? View.GONE : View.VISIBLE);
        btnDelete.setVisibility(editable ? View.GONE : View.VISIBLE);
        adapter.setMode(mode);
    }

    private void addInfo() {
        try {
            // Type is stored as the spinner position in contact_info_types, not as text. An empty
            // value is still added as a row. nextNewId counts down, so three new rows get -1, -2
            // and -3 and never share an id.
            infoItems.add(new JSONObject().put("Type", spnInfoType.getSelectedItemPosition())
                    .put("Value", txtInfoValue.getText().toString().trim()).put("ID", nextNewId--).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The input is cleared even when building the row failed.
        txtInfoValue.setText(null);
        adapter.notifyDataSetChanged();
    }

    private void removeInfo(long id) {
        // Every row whose parsed ID equals the given id is removed. A row that does not parse
        // reads as ID 0.
        infoItems.removeIf(item -> parse(item).optLong("ID") == id);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives an empty object instead of throwing, so callers can rely on the opt getters and their
     * defaults, such as 0 for ID.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void save() {
        String name = txtName.getText().toString().trim();
        String lastName = txtLastName.getText().toString().trim();
        // Only the first name is required; the last name may be left empty.
        if (name.isEmpty()) {
            Toast.makeText(getContext(), R.string.contact_error_name, Toast.LENGTH_SHORT).show();
            return;
        }
        List<ContactInfo> infos = new ArrayList<>();
        for (String item : infoItems) {
            JSONObject json = parse(item);
            // Math.max turns the negative ids of unsaved rows into 0 so they go out as new, while
            // saved ids pass through. For example, -2 becomes 0 and 57 stays 57.
            infos.add(new ContactInfo(Math.max(json.optLong("ID"), 0), json.optInt("Type"), json.optString("Value")));
        }
        // Disabled before the listener is called, so a second tap cannot send the same save again.
        setButtonsEnabled(false);
        // Edit sends contactId with the update; any other mode creates a Contact with id 0.
        if (mode == ContactMode.Edit.ordinal())
            listener.onContactUpdated(new UpdateContact(contactId, name, lastName, infos));
        else
            listener.onContactCreated(new Contact(0, name, lastName, infos));
    }

    private void confirmDelete() {
        // The listener is called only on Yes and gets just the contact id; No closes the dialog
        // with no effect.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.contact_delete_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onItemDeleteRequested(contactId))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * save calls this with false; nothing in this fragment enables the buttons again.
     */
    public void setButtonsEnabled(boolean enabled) {
        btnSave.setEnabled(enabled);
        btnEdit.setEnabled(enabled);
        btnDelete.setEnabled(enabled);
    }

    public void setContactDetailListener(ContactDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Declaration order fixes the ordinals used by the mode argument and field: New is 0, View is
     * 1 and Edit is 2.
     */
    public enum ContactMode {
        New, View, Edit
    }

    /**
     * Implemented by the host, which receives the data built here for create, update and delete.
     */
    public interface ContactDetailListener {
        void onContactCreated(Contact contact);

        void onContactUpdated(UpdateContact contact);

        void onItemDeleteRequested(long contactId);
    }
}
