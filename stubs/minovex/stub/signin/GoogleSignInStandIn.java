// Stands in for Google sign-in and the Play services behind it while the local stand-in server is
// on (system property notes.stub.server set): Play services count as available, the sign-in answers
// at once with a signed-in account, and the Drive credential hands out a fixed token instead of
// asking Play services for one. With the property unset nothing changes.
package minovex.stub.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import minovex.stub.server.LocalServer;

public final class GoogleSignInStandIn {

    private GoogleSignInStandIn() {
    }

    public static boolean isOn() {
        return System.getProperty(LocalServer.PROPERTY) != null;
    }

    /** The result intent of a successful sign-in, as the sign-in screen hands it back. */
    public static Intent signInResult() {
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
    }

    public static GoogleAccountCredential credential(GoogleAccountCredential credential) {
        if (!isOn()) {
            return credential;
        }
        // Only context, scope and back-off are copied onto the new credential, so an account name
        // already chosen on the passed one is dropped and getSelectedAccountName() on the result
        // gives null, whereas the real GoogleAccountCredential keeps whatever account was set on
        // it.
        return new StandInCredential(credential.getContext(), credential.getScope())
                .setBackOff(credential.getBackOff());
    }

    private static final class StandInCredential extends GoogleAccountCredential {
        StandInCredential(Context context, String scope) {
            super(context, scope);
        }

        @Override
        public String getToken() {
            return "stand-in-token";
        }
    }
}
