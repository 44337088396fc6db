/*
 * Binds a screen's drawer buttons and menu list to one handler, open, which closes the drawer and
 * switches screen. The account and loan buttons store their id in the static selectedId. They then
 * either turn MainActivity's pager directly or bring MainActivity back to the top so it can read
 * the id. Other ids map to a screen class, which is started unless it is the current one. Screens
 * other than MainActivity finish after starting another, which keeps the main screen beneath each
 * of them.
 */
package app.loan.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.ContactsActivity;
import com.valdelix.activities.HelpActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.activities.SettingsActivity;
import com.valdelix.activities.SupportActivity;
import com.valdelix.activities.TransferActivity;
import com.valdelix.models.NavItem;

import app.loan.ui.NavMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wires a screen's drawer (nav_drawer): round buttons and a menu list, each opening its screen.
 * selectedId is the entry of the current screen.
 */
public class NavigationHelper implements View.OnClickListener, NavMenuAdapter.OnNavItemClickListener {

    /** Menu list ids; TransferActivity records NAV_TRANSFER as its selected id. */
    public static final int NAV_TRANSFER = 5;
    public static final int NAV_HELP = 6;

    /**
     * Static, so the id survives the switch between screens and MainActivity can read it after
     * being brought forward.
     */
    private static int selectedId;

    private final Activity activity;

    public NavigationHelper(Activity activity) {
        this.activity = activity;
        // Each of these views must exist in the activity's layout, because findViewById's result
        // is used at once.
        int[] buttons = {R.id.btnAccount, R.id.btnLoan, R.id.btnContacts, R.id.btnSettings, R.id.btnSupport};
        for (int id : buttons)
            activity.findViewById(id).setOnClickListener(this);

        List<NavItem> items = new ArrayList<>();
        // The menu ids 5 and 6 are plain numbers that share the open method with the button view
        // ids.
        items.add(new NavItem(NAV_TRANSFER, activity.getString(R.string.account_transfer), R.drawable.ic_srv_transfer, true, true));
        items.add(new NavItem(NAV_HELP, activity.getString(R.string.title_activity_help), R.drawable.ic_srv_help, true, true));
        RecyclerView menuList = activity.findViewById(R.id.nav_menu_list);
        NavMenuAdapter adapter = new NavMenuAdapter(items, activity);
        adapter.setOnItemClickListener(this);
        menuList.setLayoutManager(new LinearLayoutManager(activity));
        menuList.setAdapter(adapter);
    }

    public static int getSelectedId() {
        return selectedId;
    }

    public static void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    public void onClick(View v) {
        open(v.getId());
    }

    @Override
    public void onItemClick(int id) {
        open(id);
    }

    private void open(int id) {
        closeDrawer();
        // For example, tapping btnLoan inside MainActivity records the id and turns to page 1.
        // From SettingsActivity it records the id and starts MainActivity instead.
        if (id == R.id.btnAccount || id == R.id.btnLoan) {
            setSelectedId(id);
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).goToPage(id == R.id.btnAccount ? 0 : 1);
            } else {
                // MainActivity's onStart turns to the page of the selected id.
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TOP finishes the screens above an existing MainActivity, and SINGLE_TOP
                // reuses that instance rather than creating another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
            return;
        }

        Class<?> target;
        if (id == R.id.btnContacts)
            target = ContactsActivity.class;
        else if (id == R.id.btnSettings)
            target = SettingsActivity.class;
        else if (id == R.id.btnSupport)
            target = SupportActivity.class;
        else if (id == NAV_TRANSFER)
            target = TransferActivity.class;
        else if (id == NAV_HELP)
            target = HelpActivity.class;
        else
            return;
        // Choosing the current screen only closes the drawer.
        if (target == activity.getClass())
            return;
        activity.startActivity(new Intent(activity, target));
        // A drawer screen opened from another one replaces it, so back always leads to the main
        // screen.
        if (!(activity instanceof MainActivity))
            activity.finish();
    }

    /**
     * Expects a drawer_layout in the layout whose drawer sits on the start edge.
     */
    private void closeDrawer() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }
}
