/*
 * Holds one row of a service menu (a numeric id, title text, a drawable icon and an enabled flag)
 * and the static builders for each screen's list. Each builder reads titles from string resources
 * through the given Context and returns a new list on every call. The ids are the values the
 * screens switch on. Rows start enabled, and the flag is the only thing that can change after
 * construction.
 */
package com.valdelix.models;

import android.content.Context;

import com.fahalang.mobilebank.R;

import java.util.ArrayList;

/**
 * One row of a service list (id, title, icon, enabled), and the service lists of the screens.
 * The ids are what each screen's onServiceSelected switches on.
 */
public class AccountRepository {
    private final int id;
    private final String title;
    private final int icon;
    /**
     * This is the only mutable field. The constructor sets it to true, and only setEnabled changes
     * it.
     */
    private boolean enabled;

    public AccountRepository(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.enabled = true;
    }

    /**
     * The resolved text is stored, not the resource id, so a list keeps the language that was
     * current when it was built.
     */
    private static AccountRepository row(Context context, int id, int titleRes, int icon) {
        return new AccountRepository(id, context.getString(titleRes), icon);
    }

    /** Services of one account (AccountActivity): 10 to 15. */
    public static ArrayList<AccountRepository> getServiceList(Context context) {
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 10, R.string.srv_account_details, R.drawable.ic_srv_details));
        list.add(row(context, 11, R.string.srv_account_transfer, R.drawable.ic_srv_transfer));
        list.add(row(context, 12, R.string.srv_account_settle, R.drawable.ic_srv_card));
        list.add(row(context, 13, R.string.srv_account_recent, R.drawable.ic_srv_statement));
        list.add(row(context, 14, R.string.srv_account_statement, R.drawable.ic_srv_statement));
        // Id 15 shares its title and icon with loan row 20, but the screens tell them apart by id.
        list.add(row(context, 15, R.string.srv_loan_installment, R.drawable.ic_srv_loan));
        return list;
    }

    /** Services of one loan (LoanActivity): 20 to 22. */
    public static ArrayList<AccountRepository> getLoanServices(Context context) {
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 20, R.string.srv_loan_installment, R.drawable.ic_srv_loan));
        list.add(row(context, 21, R.string.srv_loan_insurance, R.drawable.ic_srv_card));
        list.add(row(context, 22, R.string.srv_loan_transactions, R.drawable.ic_srv_statement));
        return list;
    }

    /**
     * Settings (SettingsActivity): 30 to 33. The update row (32) must stay at index 3, where the
     * screen disables it when no newer version exists.
     */
    public static ArrayList<AccountRepository> getSettingsServices(Context context) {
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 30, R.string.srv_settings_general, R.drawable.ic_srv_settings));
        list.add(row(context, 31, R.string.srv_settings_password, R.drawable.ic_srv_password));
        // 33 is placed before 32, so the update row ends up fourth, at index 3.
        list.add(row(context, 33, R.string.srv_settings_user_name, R.drawable.ic_srv_user));
        list.add(row(context, 32, R.string.srv_settings_update, R.drawable.ic_srv_update));
        return list;
    }

    /** Support (SupportActivity): 40 call, 41 SMS, 42 lost card. */
    public static ArrayList<AccountRepository> getSupportServices(Context context) {
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 40, R.string.srv_support_call, R.drawable.ic_srv_phone));
        list.add(row(context, 41, R.string.srv_support_sms, R.drawable.ic_srv_sms));
        // Lost card (42) uses the same card icon as the settle and insurance rows.
        list.add(row(context, 42, R.string.srv_support_lost_card, R.drawable.ic_srv_card));
        return list;
    }

    /** Help (HelpActivity): 50 to 53; 52 (video tutorials) has no content yet and is disabled. */
    public static ArrayList<AccountRepository> getServices(Context context) {
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 50, R.string.srv_help_notes, R.drawable.ic_srv_help));
        list.add(row(context, 51, R.string.srv_help_transfer, R.drawable.ic_srv_transfer));
        AccountRepository video = row(context, 52, R.string.srv_help_video, R.drawable.ic_srv_help);
        // Disabled right after it is built, so the help list always holds this row switched off.
        video.setEnabled(false);
        list.add(video);
        list.add(row(context, 53, R.string.srv_help_release_notes, R.drawable.ic_srv_update));
        return list;
    }

    /** Transfer kinds (TransferActivity), clicked by position: ids 0 to 3 in that order. */
    public static ArrayList<AccountRepository> getAccounts(Context context) {
        // Ids match list positions 0 to 3, so a click position doubles as the id. Ids 2 and 3 also
        // equal the transfer types returned by SatnaTransferFragment and ShetabTransferFragment.
        ArrayList<AccountRepository> list = new ArrayList<>();
        list.add(row(context, 0, R.string.srv_transfer_self, R.drawable.ic_srv_transfer));
        list.add(row(context, 1, R.string.srv_transfer_inter_branch, R.drawable.ic_srv_transfer));
        list.add(row(context, 2, R.string.srv_transfer_satna_paya, R.drawable.ic_srv_bank));
        list.add(row(context, 3, R.string.srv_transfer_card, R.drawable.ic_srv_card));
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This is the only setter, so screens can switch a row on or off after the list is built, as
     * the settings screen does with the update row.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
