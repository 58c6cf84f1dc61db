// Stand-in for com.google.firebase.firestore.WriteBatch (Firebase is not served): collects writes and applies them all or none at commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    // data is null for a delete; an update needs the document to exist.
    record Write(String path, Map<String, Object> data, boolean update) {
    }

    private final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    @SuppressWarnings("unchecked")
    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef.path, (Map<String, Object>) FirebaseFirestore.copy(data, null, null), false));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, FirebaseFirestore.copy(value, null, null));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], FirebaseFirestore.copy(moreFieldsAndValues[i + 1], null, null));
        }
        writes.add(new Write(documentRef.path, data, true));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(new Write(documentRef.path, null, false));
        return this;
    }

    /**
     * The writes are applied before this returns, so the task is already done. Firestore instead
     * refuses further writes or commits once commit() has been called, which this stub does not
     * check.
     */
    public Task<Void> commit() {
        try {
            firestore.write(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
