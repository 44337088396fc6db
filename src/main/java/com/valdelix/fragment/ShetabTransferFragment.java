package com.valdelix.fragment;

import android.widget.Toast;

import com.valdelix.models.ContactInfo;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

/**
 * Transfer form to a Shetab card: the destination is a 16-digit card number, with its owner's name.
 */
public class ShetabTransferFragment extends AccountTransferFragment {

    public static final String TAG = ShetabTransferFragment.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shetab_transfer;
    }

    @Override
    protected int getTransferType() {
        // 3 is also the id of the card row in AccountRepository.getAccounts.
        return 3;
    }

    @Override
    protected int getContactType() {
        // This is the ordinal of Card, so reordering ContactInfoType changes the value.
        return ContactInfo.ContactInfoType.Card.ordinal();
    }

    /**
     * Spaces and dashes are dropped, e.g. "6037-9912-3456-7890" becomes "6037991234567890".
     */
    @Override
    protected String checkDestination(String destination) {
        String cardNo = AppUtils.toLatinDigits(destination).replaceAll("[ -]", "");
        // Only exactly 16 digits pass. Anything else shows a toast and returns null.
        if (!cardNo.matches("[0-9]{16}")) {
            Toast.makeText(getContext(), R.string.transfer_error_card, Toast.LENGTH_SHORT).show();
            return null;
        }
        return cardNo;
    }
}
