// Local replacement for Cloud Storage for Firebase (see FirebaseStorage): a download is a file copy.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask {

    /**
     * Empty, unlike Firebase's, which reports bytes transferred.
     */
    public class TaskSnapshot {
    }

    private final Task<TaskSnapshot> task;

    /** Copies source to destination at once; a missing source or a failed copy fails the task. */
    FileDownloadTask(File source, File destination) {
        Task<TaskSnapshot> copied;
        try {
            // The copy runs in the constructor, so the task is already done, where Firebase
            // Storage downloads in the background.
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copied = Tasks.forResult(new TaskSnapshot());
        } catch (IOException e) {
            copied = Tasks.forException(e);
        }
        task = copied;
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
