// Local replacement for Cloud Firestore, which no registry serves: a document c/d is the JSON file
// <folder>/c/d.json, the folder named by the system property firebase.folder ("firebase" if unset).
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {

    public static FirebaseFirestore getInstance() {
        // A new object each call, unlike Firestore's shared instance.
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(new File(System.getProperty("firebase.folder", "firebase"), path));
    }
}
