// Stand-in for Play Games Services v2 players: the signed-in player, from the device's Google
// account (standin.GoogleAccount).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        GoogleAccount account = GoogleAccount.device();
        if (account == null) {
            return Tasks.forException(new ApiException(GoogleAccount.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return Tasks.forResult(new Player("g" + account.id, account.displayName, "", System.currentTimeMillis()));
    }
}
