/*
 * Wraps Play Games sign-in, authentication check, server auth token request and current player
 * lookup for the Unity activity. Each call reports through a listener that takes a GPCException,
 * an inner exception and a result. All four calls follow one pattern: a failed task maps to the
 * EXCEPTION code if it carries an exception, otherwise to the UNKNOWN code. A Throwable while
 * handling the result maps to the HANDLE code, and one while starting the call maps to the
 * THROWABLE code. Success passes GPCException.noneException(). The Play Games clients are taken
 * once in the constructor, so a helper stays bound to the activity current at that moment.
 */
package com.garbelix.wrapper.sdk.account.googlepgs;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garbelix.wrapper.sdk.account.googlepgs.bean.PGSPlayer;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

public class GPCGooglePGSHelper {
    /**
     * Codes are grouped by call: 900x isAuthenticated, 901x signIn, 902x requestServerSideAccess
     * and 903x getPlayer; listeners receive them wrapped by GPCException.exception.
     */
    public static final String REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL = "9020";
    public static final String REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL = "9021";
    public static final String REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL = "9022";
    public static final String REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL = "9023";
    public static final String REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL = "9024";
    public static final String REQUEST_SERVER_SIDE_ACCESS_TASK_TIMEOUT = "9025";
    public static final String IS_AUTHENTICATED_EXCEPTION_FAIL = "9000";
    public static final String IS_AUTHENTICATED_THROWABLE_FAIL = "9001";
    public static final String IS_AUTHENTICATED_UNKNOWN_FAIL = "9002";
    public static final String IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL = "9003";
    public static final String IS_AUTHENTICATED_TASK_TIMEOUT = "9005";
    public static final String SIGN_IN_EXCEPTION_FAIL = "9010";
    public static final String SIGN_IN_THROWABLE_FAIL = "9011";
    public static final String SIGN_IN_UNKNOWN_FAIL = "9012";
    public static final String SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL = "9013";
    public static final String SIGN_IN_TASK_TIMEOUT = "9014";
    public static final String GET_PLAYER_EXCEPTION_FAIL = "9030";
    public static final String GET_PLAYER_THROWABLE_FAIL = "9031";
    public static final String GET_PLAYER_UNKNOWN_FAIL = "9032";
    public static final String GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL = "9033";
    public static final String GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL = "9034";
    public static final String GET_PLAYER_TASK_TIMEOUT = "9035";
    public static final long TASK_TIMEOUT = 3000L;

    private static final String TAG = "GPCGooglePGSHelper";
    /**
     * Package that hasInstalled looks for to decide whether the Play Games app is present.
     */
    private static final String PLAY_GAMES_PACKAGE_NAME =
            "com.google.android.play.games";

    /**
     * Read by each requestServerSideAccess call as its force-refresh argument; false unless
     * setForceRefreshToken is called before the request.
     */
    private boolean forceRefreshToken = false;

    private final Activity activity;

    private final GamesSignInClient gamesSignInClient;
    private final PlayersClient playersClient;

    private final String clientID;

    public GPCGooglePGSHelper(String clientID) {
        // Both clients are obtained once for the activity current at construction and reused by
        // every later call.
        this.activity = UnityPlayer.currentActivity;
        this.gamesSignInClient = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);
        this.playersClient = PlayGames.getPlayersClient(UnityPlayer.currentActivity);

        this.clientID = clientID;
    }

    public void getPlayer(final OnGetPlayerListener onGetPlayerListener) {
        LogUtils.i(TAG, "getPlayer");
        try {
            // The outer catch covers only starting the request; errors inside the completion
            // callback are caught by the inner try.
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {

                        LogUtils.i(TAG, "getPlayer onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            Player player = task.getResult();
                            // A successful task that yields a null player is reported as a failure
                            // with the empty-data code 9033 and a null player.
                            if (player != null) {
                                PGSPlayer pgsPlayer = new PGSPlayer();
                                pgsPlayer.setPlayerId(player.getPlayerId());
                                pgsPlayer.setDisplayName(player.getDisplayName());
                                pgsPlayer.setTitle(player.getTitle());
                                // Four fields are copied into a PGSPlayer, the type listeners
                                // receive, instead of passing the Play Games Player itself.
                                pgsPlayer.setRetrievedTimestamp(player.getRetrievedTimestamp());

                                LogUtils.d(TAG, "player :" + player.getPlayerId() + ", " + player.getDisplayName());
                                // Success passes null as innerException, unlike isAuthenticated
                                // and signIn, which pass an Exception with message "success".
                                onGetPlayerListener.onComplete(GPCException.noneException(), null, pgsPlayer);

                            } else {
                                LogUtils.e(TAG, "getPlayer result is null");
                                GPCException gpcException = GPCException.exception(GET_PLAYER_UNKNOWN_DATG_EMPTY_FAIL);
                                Exception e = new Exception("PGS getPlayer result is null");

                                onGetPlayerListener.onComplete(gpcException, e, null);
                            }

                        } else {
                            // A failed task forwards its own exception; without one a new
                            // Exception is built, so innerException is non-null on every failure
                            // path.
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "getPlayer exception", task.getException());
                                onGetPlayerListener.onComplete(GPCException.exception(GET_PLAYER_EXCEPTION_FAIL), task.getException(), null);

                            } else {
                                LogUtils.e(TAG, "getPlayer exception unknown");
                                GPCException gpcException = GPCException.exception(GET_PLAYER_UNKNOWN_FAIL);
                                Exception e = new Exception("PGS getPlayer unknown exception");

                                onGetPlayerListener.onComplete(gpcException, e, null);
                            }
                        }

                    } catch (Throwable t) {
                        // This catch also traps anything the listener's own onComplete throws
                        // above, in which case the listener is called again with code 9034.
                        LogUtils.e(TAG, "getPlayer Throwable", t);
                        onGetPlayerListener.onComplete(GPCException.exception(GET_PLAYER_HANDLE_RESULE_THROWABLE_FAIL), new Exception(t), null);
                    }
                }
            });
        } catch (Throwable t) {
            LogUtils.e(TAG, "getPlayer Throwable", t);
            // Reached when getCurrentPlayer or addOnCompleteListener throws at once; the listener
            // then runs on the calling thread, not from the task.
            onGetPlayerListener.onComplete(GPCException.exception(GET_PLAYER_THROWABLE_FAIL), new Exception(t), null);
        }
    }

    public boolean hasInstalled() {
        // True when DeviceUtil finds the Play Games app package installed on the device.
        return DeviceUtil.hasInstalled(activity, PLAY_GAMES_PACKAGE_NAME);
    }

    public void isAuthenticated(final OnAuthenticateListener onAuthenticateListener) {
        LogUtils.i(TAG, "isAuthenticated");
        try {
            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {

                    try {
                        LogUtils.i(TAG, "isAuthenticated onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // getResult is called twice; a successful task returns the same result
                            // both times.
                            LogUtils.i(TAG, "isAuthenticated result: " + task.getResult().isAuthenticated());
                            // innerException is non-null even on success, with message "success",
                            // so callers must judge success from gpcException, not from
                            // innerException.
                            onAuthenticateListener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult().isAuthenticated());

                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "isAuthenticated exception", task.getException());
                                onAuthenticateListener.onComplete(GPCException.exception(IS_AUTHENTICATED_EXCEPTION_FAIL), task.getException(), false);

                            } else {
                                LogUtils.e(TAG, "isAuthenticated exception unknown");
                                GPCException gpcException = GPCException.exception(IS_AUTHENTICATED_UNKNOWN_FAIL);
                                Exception e = new Exception("PGS isAuthenticated unknown exception");

                                onAuthenticateListener.onComplete(gpcException, e, false);
                            }
                        }
                    } catch (Throwable t) {
                        LogUtils.e(TAG, "isAuthenticated Throwable", t);
                        onAuthenticateListener.onComplete(GPCException.exception(IS_AUTHENTICATED_HANDLE_RESULE_THROWABLE_FAIL), new Exception(t), false);
                    }
                }
            });
        } catch (Throwable t) {
            LogUtils.e(TAG, "isAuthenticated Throwable", t);
            onAuthenticateListener.onComplete(GPCException.exception(IS_AUTHENTICATED_THROWABLE_FAIL), new Exception(t), false);
        }
    }

    public void requestServerSideAccess(final OnRequestServerSideAccessListener onRequestServerSideAccessListener) {
        LogUtils.i(TAG, "requestServerSideAccess");
        try {
            // Uses the client ID given to the constructor and whatever forceRefreshToken holds at
            // the moment of the call.
            gamesSignInClient.requestServerSideAccess(clientID, forceRefreshToken).addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        LogUtils.i(TAG, "requestServerSideAccess onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // A successful task with a null or empty token counts as failure with
                            // code 9023, and the listener gets an empty string rather than null.
                            if (!TextUtils.isEmpty(task.getResult())) {
                                onRequestServerSideAccessListener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult());

                            } else {
                                LogUtils.e(TAG, "requestServerSideAccess result is null");
                                GPCException gpcException = GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_DATG_EMPTY_FAIL);
                                Exception e = new Exception("PGS requestServerSideAccess result is null");

                                // Every failure path passes an empty token, never null.
                                onRequestServerSideAccessListener.onComplete(gpcException, e, "");
                            }

                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "requestServerSideAccess exception", task.getException());
                                onRequestServerSideAccessListener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_EXCEPTION_FAIL), task.getException(), "");

                            } else {
                                LogUtils.e(TAG, "requestServerSideAccess exception unknown");
                                GPCException gpcException = GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_UNKNOWN_FAIL);
                                Exception e = new Exception("PGS requestServerSideAccess unknown exception");

                                onRequestServerSideAccessListener.onComplete(gpcException, e, "");
                            }
                        }

                    } catch (Throwable t) {
                        LogUtils.e(TAG, "requestServerSideAccess Throwable", t);
                        onRequestServerSideAccessListener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_HANDLE_RESULE_THROWABLE_FAIL), new Exception(t), "");
                    }
                }
            });
        } catch (Throwable t) {
            LogUtils.e(TAG, "requestServerSideAccess Throwable", t);
            onRequestServerSideAccessListener.onComplete(GPCException.exception(REQUEST_SERVER_SIDE_ACCESS_THROWABLE_FAIL), new Exception(t), "");
        }
    }

    /**
     * Takes effect on the next requestServerSideAccess call; calls already started keep the value
     * they read.
     */
    public void setForceRefreshToken(boolean forceRefreshToken) {
        this.forceRefreshToken = forceRefreshToken;
    }

    public void signIn(final OnSignInListener onSignInListener) {
        LogUtils.i(TAG, "signIn");
        try {
            gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    LogUtils.i(TAG, "signIn onComplete 1");
                    // Only the completion callback checks for a null listener; with none, the
                    // result is logged and dropped.
                    if (onSignInListener == null) {
                        LogUtils.i(TAG, "signIn onComplete 2");
                        return;
                    }
                    try {
                        LogUtils.i(TAG, "signIn onComplete 111");
                        LogUtils.i(TAG, "signIn onComplete " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // Reports the isAuthenticated flag of the result, so a completed
                            // sign-in can still give false together with noneException.
                            onSignInListener.onComplete(GPCException.noneException(), new Exception("success"), task.getResult().isAuthenticated());

                        } else {
                            if (task.getException() != null) {
                                LogUtils.e(TAG, "signIn exception", task.getException());
                                onSignInListener.onComplete(GPCException.exception(SIGN_IN_EXCEPTION_FAIL), task.getException(), false);

                            } else {
                                LogUtils.e(TAG, "signIn exception unknown");
                                GPCException gpcException = GPCException.exception(SIGN_IN_UNKNOWN_FAIL);
                                Exception e = new Exception("PGS signIn unknown exception");

                                onSignInListener.onComplete(gpcException, e, false);
                            }
                        }
                    } catch (Throwable t) {
                        LogUtils.e(TAG, "signIn Throwable", t);
                        onSignInListener.onComplete(GPCException.exception(SIGN_IN_HANDLE_RESULE_HROWABLE_FAIL), new Exception(t), false);
                    }
                }
            });
        } catch (Throwable t) {
            LogUtils.e(TAG, "signIn Throwable", t);
            onSignInListener.onComplete(GPCException.exception(SIGN_IN_THROWABLE_FAIL), new Exception(t), false);
        }
    }

    /**
     * Gets a PGSPlayer on success and null on every failure path.
     */
    public interface OnGetPlayerListener {
        public void onComplete(GPCException gpcException, Exception innerException, PGSPlayer player);
    }

    /**
     * isAuthenticated is false on every failure path.
     */
    public interface OnAuthenticateListener {
        public void onComplete(GPCException gpcException, Exception innerException, boolean isAuthenticated);
    }

    /**
     * serverAuthToken is non-empty on success and an empty string on every failure path.
     */
    public interface OnRequestServerSideAccessListener {
        public void onComplete(GPCException gpcException, Exception innerException, String serverAuthToken);
    }

    /**
     * Same contract as OnAuthenticateListener, for signIn: false on every failure path.
     */
    public interface OnSignInListener {
        public void onComplete(GPCException gpcException, Exception innerException, boolean isAuthenticated);
    }
}
