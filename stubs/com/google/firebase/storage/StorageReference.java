// Local replacement for Cloud Storage for Firebase (see FirebaseStorage): a reference is a file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the object to destination. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(file, destination);
    }

    /** The file's Uri; no file gives a failed task. */
    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        // A file Uri, unlike Firebase Storage, which gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }
}
