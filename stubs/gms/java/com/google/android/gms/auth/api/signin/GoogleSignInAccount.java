// Stand-in for Google Play services' GoogleSignInAccount: the account the picker chose.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email, displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The picker gives no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
