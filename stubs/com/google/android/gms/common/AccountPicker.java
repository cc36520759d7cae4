// Stand-in for Play services' account picker: the screen to start (standin.GoogleAccount plays it).
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import standin.GoogleAccount;

public class AccountPicker {

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts, String[] allowableAccountTypes,
                                                boolean alwaysPromptForAccount, String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Every argument but allowableAccountTypes is ignored, though the real picker uses them.
        return new Intent(GoogleAccount.PICKER_SCREEN).putExtra("allowableAccountTypes", allowableAccountTypes);
    }
}
