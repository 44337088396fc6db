package com.valdelix.fragment;

import android.widget.Toast;

import com.valdelix.models.ContactInfo;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

/**
 * Satna/Paya transfer form: the destination is a sheba, "IR" and 24 digits, with its owner's name.
 */
public class SatnaTransferFragment extends AccountTransferFragment {

    public static final String TAG = SatnaTransferFragment.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_satna_transfer;
    }

    @Override
    protected int getTransferType() {
        // 2 is also the id of the Satna/Paya row in AccountRepository.getAccounts.
        return 2;
    }

    @Override
    protected int getContactType() {
        // This is the ordinal of Sheba, so reordering ContactInfoType changes the value.
        return ContactInfo.ContactInfoType.Sheba.ordinal();
    }

    /**
     * Persian digits become Latin, spaces are dropped and letters upper-cased; 24 bare digits get
     * the "IR" prefix.
     */
    @Override
    protected String checkDestination(String destination) {
        String sheba = AppUtils.toLatinDigits(destination).replace(" ", "").toUpperCase();
        // 24 digits typed without the prefix become "IR" followed by those 24 digits.
        if (sheba.matches("[0-9]{24}"))
            sheba = "IR" + sheba;
        if (!sheba.matches("IR[0-9]{24}")) {
            Toast.makeText(getContext(), R.string.transfer_error_sheba, Toast.LENGTH_SHORT).show();
            // Returns null after the toast to mark the destination as rejected.
            return null;
        }
        return sheba;
    }
}
