// Local replacement for Cloud Firestore (see FirebaseFirestore): a collection is a folder.
package com.google.firebase.firestore;

import java.io.File;

public class CollectionReference {
    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(new File(folder, path + ".json"));
    }
}
