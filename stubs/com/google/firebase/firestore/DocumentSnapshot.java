// Local replacement for Cloud Firestore (see FirebaseFirestore): the fields of one JSON document.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** A missing field gives null. */
    public String getString(String field) {
        // A snapshot that does not exist throws here, where Firestore gives null.
        return (String) data.opt(field);
    }

    /** A missing field gives null. */
    public Boolean getBoolean(String field) {
        return (Boolean) data.opt(field);
    }
}
