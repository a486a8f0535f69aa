// Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin).
// Signing in is left to an account picker, another app started with the intent getSignInIntent
// gives: action "com.google.android.gms.auth.ACCOUNT_PICKER". The picker answers RESULT_OK with
// the chosen account in the extras "email" and "displayName"; getSignInResultFromIntent reads
// them (no email: not a success). The account signed in last is kept in memory for the process:
// silentSignIn gives it back until signOut forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_ACCOUNT_PICKER = "com.google.android.gms.auth.ACCOUNT_PICKER";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_ACCOUNT_PICKER);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) return new GoogleSignInResult(null);
        lastAccount = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new GoogleSignInResult(lastAccount);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(lastAccount));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        lastAccount = null;
        return new OptionalPendingResult<>(new Status(true));
    }
}
