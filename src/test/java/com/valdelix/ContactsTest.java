/*
 * Robolectric tests for the contacts screen. Each test starts the in-process bank server, logs in
 * and opens the screen through the main drawer's contacts button, using SettingsTest's open(), and
 * stops the server afterwards. Helpers read the recycler list and its adapter count, open the
 * detail dialog for a row or for a new contact, and add info entries by choosing a spinner
 * position and then using SettingsTest's save(). Tests cover search filtering, adding, viewing and
 * editing, deleting, and saves that fail locally or on the server.
 */
package com.valdelix;

import static com.valdelix.SettingsTest.*;
import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.ContactsActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    ContactsActivity c;

    @Before
    public void setUp() throws Exception {
        startServer();
        c = open(R.id.btnContacts, ContactsActivity.class);
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    RecyclerView list() {
        return c.findViewById(R.id.recycleListView);
    }

    int count() {
        return list().getAdapter().getItemCount();
    }

    /**
     * A negative index presses the add button instead of a row, so detail(-1) starts a new
     * contact. In both cases the returned view is the content of the dialog tagged
     * ContactsActivity.TAG.
     */
    View detail(int i) {
        click(i < 0 ? c.findViewById(R.id.btn_addContact) : row(list(), i));
        return dialogContent(c, ContactsActivity.TAG).getView();
    }

    /**
     * The spinner position picks the info type before the value is typed and the add button is
     * pressed. In these tests position 0 counts as an account, 2 as a sheba ID and 3 as a card in
     * the row description.
     */
    static void addInfo(View v, int type, String value) {
        ((Spinner) v.findViewById(R.id.spnInfoType)).setSelection(type);
        save(v, R.id.btnAddInfo, R.id.txtInfoValue, value);
    }

    String des(int i) {
        return ((TextView) row(list(), i).findViewById(R.id.lbl_contact_des)).getText().toString();
    }

    @Test
    public void listAndSearch() {
        assertEquals(2, count());
        EditText box = c.findViewById(R.id.txtSeachBox);
        box.setText("کریم");
        // Typing a name narrows the two seeded contacts to one match. A query with no matches
        // empties the list, and the box text turns red once the count has reached zero.
        waitFor(() -> count() == 1);
        box.setText("zz");
        waitFor(() -> count() == 0);
        assertEquals(Color.RED, box.getCurrentTextColor());
    }

    @Test
    public void addWithTwoInfos() {
        View v = detail(-1);
        addInfo(v, 0, "10020002");
        addInfo(v, 3, "6037");
        save(v, R.id.btnSave, R.id.txtName, "مینا");
        // The new contact appears at index 2, after the two seeded ones. Its description counts
        // the one account and the one card just added.
        waitFor(() -> count() == 3);
        assertEquals("1 حساب- 1 کارت", des(2));
    }

    @Test
    public void viewAndEdit() {
        View v = detail(0);
        assertFalse(v.findViewById(R.id.txtName).isEnabled());
        click(v.findViewById(R.id.btnEdit));
        addInfo(v, 2, "IR01");
        // Deletes the contact's first existing info row and confirms with button -1, which is
        // AlertDialog.BUTTON_POSITIVE.
        click(row(v.findViewById(R.id.lstContactInfo), 0).findViewById(R.id.btnDelete));
        click(latest().getButton(-1));
        click(v.findViewById(R.id.btnSave));
        // A successful save closes the dialog. The description then counts the added sheba entry
        // and the remaining card; the deleted first row no longer appears.
        waitFor(() -> dialog(c, ContactsActivity.TAG) == null);
        assertEquals("1 شناسه شبا- 1 کارت", des(0));
    }

    @Test
    public void delete() {
        View v = detail(0);
        click(((ViewGroup) v.findViewById(R.id.btnEdit).getParent()).findViewById(R.id.btnDelete));
        click(latest().getButton(-1));
        waitFor(() -> count() == 1);
    }

    @Test
    public void emptyNameAndFailedSave() throws Exception {
        View v = detail(1);
        // Removes a contact on the server side while its dialog is already open, so the later save
        // refers to a contact the server no longer has.
        BankServer.contacts(11).remove(1);
        click(v.findViewById(R.id.btnEdit));
        // A blank name is refused locally with a toast. A real name then reaches the server and
        // fails with a not-found alert, and the save button is left enabled so the save can be
        // retried.
        save(v, R.id.btnSave, R.id.txtName, " ");
        assertEquals(c.getString(R.string.contact_error_name), lastToast());
        save(v, R.id.btnSave, R.id.txtName, "رضا");
        assertEquals("مخاطب یافت نشد", alert());
        assertTrue(v.findViewById(R.id.btnSave).isEnabled());
    }
}
