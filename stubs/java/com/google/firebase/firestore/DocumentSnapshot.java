// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Firebase is not served): a copy of a document as it was read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    final Map<String, Object> data; // null when the document does not exist

    @SuppressWarnings("unchecked")
    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = (Map<String, Object>) FirebaseFirestore.copy(data, null, null);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.copy(data, null, null);
    }

    public String getString(String field) {
        return (String) value(field);
    }

    public Long getLong(String field) {
        Number number = (Number) value(field);
        return number == null ? null : number.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) value(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) value(field);
    }

    /**
     * Looks the name up as one key; Firestore treats dots as a path into nested maps.
     */
    private Object value(String field) {
        return data == null ? null : data.get(field);
    }
}
