// Local replacement for Cloud Storage for Firebase, which no registry serves: the object at path p
// is the file <folder>/p, the folder named by the system property firebase.folder ("firebase" if
// unset).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        // A new object each call, unlike Firebase's shared default instance.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.folder", "firebase")));
    }
}
