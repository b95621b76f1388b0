// Local replacement for Cloud Firestore (see FirebaseFirestore): a document is a JSON file.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {
    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    /** Reads the file; no file gives a snapshot that does not exist, unreadable JSON a failed task. */
    public Task<DocumentSnapshot> get() {
        // Completes before returning, unlike Firestore, whose task resolves later from the server
        // or cache.
        if (!file.exists()) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return Tasks.forResult(new DocumentSnapshot(new JSONObject(json)));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
