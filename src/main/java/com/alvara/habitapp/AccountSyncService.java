/*
 * Registers an app-owned account with a sync adapter so the system schedules a periodic sync,
 * which starts the app's process. The sync and the authenticator themselves do no work.
 * AccountHelper.addAccount must run before autoSyncAccount, because it sets the shared static
 * account that autoSyncAccount passes to ContentResolver. The system binds AccountSyncService to
 * get the adapter's binder and AuthenticatorService to get the authenticator's binder.
 */
package com.alvara.habitapp;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The app's sync service. Its account syncs periodically, so the system wakes the app (keep-alive);
 * the sync itself has nothing to do.
 */
public class AccountSyncService extends Service {
    /**
     * Made once in onCreate and returned on every bind, so all clients of this service share one
     * adapter.
     */
    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate because that runs before any onBind, so onBind never sees a null
        // adapter.
        syncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {
        SyncAdapter(Context context) {
            // The second argument, autoInitialize true, lets the framework mark the account
            // syncable when it asks for an initialization sync.
            super(context, true);
        }

        /**
         * Empty, so each sync ends at once with an untouched SyncResult; being started is the only
         * effect of a sync.
         */
        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        }
    }

    /**
     * Hands the system the authenticator of the app's account type.
     */
    public static class AuthenticatorService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // A new authenticator on each bind; it keeps no state, so nothing is lost between
            // binds.
            return new Authenticator(this).getIBinder();
        }
    }

    /**
     * Every override returns null and never calls the response, so none of these AccountManager
     * requests yields a result; the account comes only from addAccountExplicitly.
     */
    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }

    public static class AccountHelper {
        public static final String ACCOUNT_TYPE = "com.alvara.habitapp.account";
        public static final String AUTHORITY = "com.alvara.habitapp.sync";
        /**
         * Set by addAccount and read by autoSyncAccount; it stays null until addAccount has run
         * once in this process.
         */
        private static Account account;

        public static void addAccount(Context context) {
            AccountManager manager = AccountManager.get(context);
            // Rebuilt from the app name on each call, so the field is set even when the account
            // already exists and nothing is added.
            account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
            // Adds only when no account of this type exists, so a repeat call keeps the first
            // account; password and extras are null.
            if (manager.getAccountsByType(ACCOUNT_TYPE).length == 0) {
                manager.addAccountExplicitly(account, null, null);
            }
        }

        /**
         * Turns on the account's automatic sync, asked for every hour.
         */
        public static void autoSyncAccount() {
            // 1 marks the account syncable for this authority; without it the automatic and
            // periodic syncs below would not run.
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            // The period is in seconds: 60 * 60 = 3600, one hour. The empty Bundle is the extras
            // each sync gets.
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), 60 * 60);
        }
    }
}
