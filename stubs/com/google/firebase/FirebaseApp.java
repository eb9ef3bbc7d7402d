// Stand-in for the Firebase SDK's FirebaseApp: there is no Firebase project to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
    }
}
