/*
 * Lists the user's saved contacts from AppSession.contacts, filters them as the search box
 * changes, and opens a detail dialog to view or add one. Each Contact becomes a JSON string with a
 * summary line, and the adapter works only on these strings. Add, edit and delete run through
 * ApiTasks, and each success starts LoadPermissionsTask. onContactsLoaded replaces the session
 * contacts, refills the list, reapplies the search filter and dismisses the dialog. openType from
 * the intent picks a drawer screen (1) or a pushed screen with a back button (0).
 */
package com.valdelix.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ContactDetailFragment;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.UpdateContact;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;
import app.loan.core.NavigationHelper;
import app.loan.ui.ContactsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements View.OnClickListener, ContactsAdapter.ItemListener, ContactsAdapter.CountListener, BasicDialogFragment.DismissListener, ContactDetailFragment.ContactDetailListener, ApiTasks.ContactAddListener, ApiTasks.ContactEditListener, ApiTasks.PermissionsListener, ApiTasks.ContactDeleteListener {

    public static final String TAG = ContactsActivity.class.getSimpleName();
    /**
     * 1 when the extra is missing or has no "open_type"; 1 makes this a drawer destination and 0 a
     * pushed screen with a back arrow.
     */
    private int openType;
    private DrawerLayout mDrawerLayout;
    private RecyclerView contactList;
    private EditText searchBox;
    /**
     * The same list object given to the adapter; onContactsLoaded clears and refills it in place
     * so the adapter keeps seeing this instance.
     */
    private List<String> contactNames;
    private ContactsAdapter contactsAdapter;
    /**
     * The dialog and detail fragment last opened by showContactDialog; API callbacks use them to
     * re-enable its buttons or to dismiss it.
     */
    private BasicDialogFragment dialog;
    private ContactDetailFragment contactFragment;

    private void initOpenType() {
        // Any exception is printed and openType keeps whatever was assigned before it, 1 if the
        // assignment was reached.
        try {
            Bundle bundle = getIntent().getExtras();
            openType = 1;
            if (bundle != null) {
                openType = bundle.getInt("open_type", 1);
            }

            if (openType == 1) {
                // The helper is constructed before its static setSelectedId is called.
                new NavigationHelper(this);
                NavigationHelper.setSelectedId(R.id.btnContacts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TextView txtTitle = findViewById(R.id.toolbarTitle);
        ImageButton btnShare = findViewById(R.id.action_share);
        ImageButton btnBack = findViewById(R.id.action_back);
        ImageButton btnNotify = findViewById(R.id.action_notify);
        ImageButton btnContacts = findViewById(R.id.btnContacts);
        Toolbar toolbar = findViewById(R.id.toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        contactList = findViewById(R.id.recycleListView);
        searchBox = findViewById(R.id.txtSeachBox);
        FloatingActionButton btnNewContact = findViewById(R.id.btn_addContact);

        // The floating button always opens an empty form in New mode.
        btnNewContact.setOnClickListener(this::openNewContactDialog);

        txtTitle.setText(getString(R.string.title_activity_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtTitle.setText(getString(R.string.title_activity_contacts));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);

        toolbar.setBackground(getResources().getDrawable(R.drawable.fade_lc_gray));

        // As a pushed screen the toolbar shows a back arrow, the drawer is locked closed and the
        // notification button is hidden.
        if (openType == 0) {
            btnBack.setImageResource(R.drawable.ic_back);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            btnNotify.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(this);

        // Marks the contacts tab of the navigation bar as selected.
        btnContacts.setImageResource(R.drawable.ic_contact_n);
        btnContacts.setBackgroundResource(R.drawable.shape_circle_selected);

        contactNames = new ArrayList<>();
        contactNames.addAll(buildContactNames());
        contactsAdapter = new ContactsAdapter(contactNames, this);
        contactsAdapter.setItemListener(this);
        contactsAdapter.setCountListener(this);
        contactList.setAdapter(contactsAdapter);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        // Every keystroke refilters the adapter; the outcome is reflected through onCountChanged.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contactsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBox.setOnEditorActionListener(this::onSearchEditorAction);
    }

    private void openNewContactDialog(View v) {
        // A null contact JSON tells the detail fragment there is no existing contact to show.
        showContactDialog(getString(R.string.title_activity_contacts), null, ContactDetailFragment.ContactMode.New.ordinal());
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_DONE hides the keyboard and returns false so default
        // handling continues. Every other action is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
        return true;
    }

    private void showContactDialog(String title, String contactJson, int contactMode) {
        final FragmentManager fm = getSupportFragmentManager();
        // One contact dialog at a time under TAG. While it is open, new requests are ignored.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        dialog = new BasicDialogFragment();
        contactFragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        Bundle fragmentArgs = new Bundle();

        dialog.setDismissListener(this);
        contactFragment.setContactDetailListener(this);

        // contactJson is null for a new contact; mode is a ContactDetailFragment.ContactMode
        // ordinal.
        fragmentArgs.putString("detail_contact", contactJson);
        fragmentArgs.putInt("mode", contactMode);
        args.putString("dialog_title", title);

        contactFragment.setArguments(fragmentArgs);
        dialog.setArguments(args);
        dialog.setContentFragment(contactFragment);
        dialog.show(fm, TAG);
    }

    /**
     * With no contacts a single placeholder row with ID -1 is returned, so the list never shows
     * empty; otherwise one JSON string per contact in session order. On a JSON error the error
     * dialog is shown and an empty list is returned.
     */
    private List<String> buildContactNames() {
        List<String> contactNames = new ArrayList<>();
        contactNames.clear();
        if (AppSession.contacts == null || AppSession.contacts.size() == 0) {
            try {
                JSONObject json = new JSONObject();
                json.put("Name", "مخاطبی تعریف نشده است.").put("LastName", "").put("ID", -1);
                contactNames.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.showError(this, "خطا در بارگزاری لیست مخاطبین", false);
            }
        } else {
            if (AppSession.contacts.size() != 0) {
                for (Contact contact : AppSession.contacts) {
                    contactNames.add(contactToJson(contact));
                }
            }
        }
        return contactNames;
    }

    @Override
    public void onContactAdded(ApiResponse response) {
        // A successful add reloads data instead of inserting locally; on failure the fragment's
        // buttons are enabled again so the user can retry.
        if (response.isSuccess()) {
            ApiTasks.LoadPermissionsTask task = new ApiTasks.LoadPermissionsTask(this, AppSession.getLoginToken());
            task.execute();
        } else {
            DialogHelper.showError(this, response.getMessage(), false);
            contactFragment.setButtonsEnabled(true);
        }
    }

    @Override
    public void onContactUpdated(UpdateContact contact) {
        // A non-null contact is sent to the server, and its result arrives in onContactEdited;
        // null skips the update and only reloads.
        if (contact != null) {
            new ApiTasks.UpdateContactTask(this, contact).execute();

        } else {
            ApiTasks.LoadPermissionsTask task = new ApiTasks.LoadPermissionsTask(this, AppSession.getLoginToken());
            task.execute();
        }
    }

    /**
     * Builds the row JSON: name and last name that trim to the text "null" become empty, each info
     * item keeps Type, Value and ID, and counts per ContactInfoType make the "contactDes" summary.
     * On a JSON error it shows an error dialog and returns an empty string.
     */
    public String contactToJson(Contact contact) {
        try {
            JSONObject json = new JSONObject();
            json.put("Name", !contact.getName().trim().equals("null") ? contact.getName().trim() : "").put("LastName", !contact.getLastName().trim().equals("null") ? contact.getLastName().trim() : "").put("ID", contact.getId());
            JSONArray infoArray = new JSONArray();
            int accNoCount = 0;
            int loanNoCount = 0;
            int ShebaCount = 0;
            int cardNoCount = 0;
            for (ContactInfo info : contact.getContactInfoList()) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("Type", info.getType()).put("Value", info.getValue()).put("ID", info.getId());
                infoArray.put(infoJson);
                if (info.getType() == ContactInfo.ContactInfoType.Account.ordinal()) {
                    accNoCount++;
                }
                if (info.getType() == ContactInfo.ContactInfoType.Loan.ordinal()) {
                    loanNoCount++;
                }
                if (info.getType() == ContactInfo.ContactInfoType.Sheba.ordinal()) {
                    ShebaCount++;
                }
                if (info.getType() == ContactInfo.ContactInfoType.Card.ordinal()) {
                    cardNoCount++;
                }
            }
            json.put("ContactInfo", infoArray);
            // Each type appends "-", its count and its word when any earlier count is non-zero,
            // and otherwise replaces the default no-information text. Example: 2 accounts, 0
            // loans, 1 Sheba and 0 cards give the account phrase "2 …" followed directly by "- 1
            // …" with the Sheba word; with all counts 0 the default text stays.
            String contactDes = accNoCount != 0 ? String.format("%s %s", accNoCount, "حساب") : "اطلاعاتی موجود نمی باشد";
            if (loanNoCount != 0) {
                if (accNoCount > 0) {
                    contactDes += String.format("%s %s %s", "-", loanNoCount, "وام");
                } else {
                    contactDes = String.format("%s %s", loanNoCount, "وام");
                }
            }
            if (ShebaCount != 0) {
                if (accNoCount != 0 || loanNoCount != 0) {
                    contactDes += String.format("%s %s %s", "-", ShebaCount, "شناسه شبا");
                } else {
                    contactDes = String.format("%s %s", ShebaCount, "شناسه شبا");
                }
            }
            if (cardNoCount != 0) {
                if (accNoCount != 0 || loanNoCount != 0 || ShebaCount != 0) {
                    contactDes += String.format("%s %s %s", "-", cardNoCount, "کارت");
                } else {
                    contactDes = String.format("%s %s", cardNoCount, "کارت");
                }
            }
            json.put("contactDes", contactDes);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.showError(this, "خطا در بارگزاری لیست مخاطبین", false);
            return "";
        }
    }

    @Override
    public void onCountChanged() {
        // The search text turns red when the filter leaves no rows and black while any remain.
        if (contactsAdapter.getItemCount() > 0) {
            searchBox.setTextColor(Color.BLACK);
        } else {
            searchBox.setTextColor(Color.RED);
        }
    }

    @Override
    public void onItemClicked(String contactJson, int mode) {
        // Always opens in View mode with the clicked row's JSON, whatever mode the adapter passes.
        showContactDialog(getString(R.string.title_detail_contacts), contactJson, ContactDetailFragment.ContactMode.View.ordinal());
    }

    @Override
    public void onContactCreated(Contact contact) {
        // A null contact from the fragment sends nothing.
        if (contact != null) {
            ApiTasks.AddContactTask addContactTask = new ApiTasks.AddContactTask(this, contact);
            addContactTask.execute();
        }
    }

    @Override
    public void onDismissed() {
        // This screen receives dismissals from both the time-up warning and its own contact
        // dialog; only a timed-out state runs the base expiry handling, otherwise screen security
        // is reapplied.
        if (super.isTimedOut()) {
            super.onDismissed();
        } else {
            AppUtils.applyScreenSecurity(this);
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null result leaves the list and session untouched, but the dialog is still dismissed.
        if (contacts != null) {
            AppSession.contacts = contacts;
            contactNames.clear();
            contactNames.addAll(buildContactNames());
            // Refilling the list drops the current filter, so a non-empty search is applied again
            // before notifying.
            if (searchBox.getText().length() > 0) {
                contactsAdapter.getFilter().filter(searchBox.getText().toString());
            }
            contactsAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }

    @Override
    public void onContactEdited(ApiResponse response) {
        // Same handling as onContactAdded: reload on success, show the error and re-enable the
        // buttons on failure.
        if (response.isSuccess()) {
            ApiTasks.LoadPermissionsTask task = new ApiTasks.LoadPermissionsTask(this, AppSession.getLoginToken());
            task.execute();
        } else {
            DialogHelper.showError(this, response.getMessage(), false);
            contactFragment.setButtonsEnabled(true);
        }
    }

    @Override
    public void onContactDeleted(ApiResponse response) {
        // A successful delete reloads the list through LoadPermissionsTask; a failure only shows
        // the error message.
        if (response.isSuccess()) {
            ApiTasks.LoadPermissionsTask task = new ApiTasks.LoadPermissionsTask(this, AppSession.getLoginToken());
            task.execute();
        } else {
            DialogHelper.showError(this, response.getMessage(), false);
        }
    }

    @Override
    public void onBackPressed() {
        // close left navigation drawer if left navigation drawer is open
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // In drawer mode, back restarts the app through AppUtils.restart instead of finishing;
            // a pushed screen finishes with the slide-out animation.
            if (openType == 1) {
                AppUtils.restart(this, false);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // In drawer mode the toolbar button toggles the drawer; as a pushed screen it
                // finishes without the slide animation used by the back key.
                if (openType == 1) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_contacts);

        // Must come before initViews, which reads openType to set up the toolbar and drawer.
        initOpenType();
        initViews();

    }

    @Override
    public void onItemDeleteRequested(long contactId) {
        // Deletes by id; the outcome comes back through onContactDeleted.
        new ApiTasks.DeleteContactTask(this, contactId).execute();
    }
}
