// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (Firebase is not served): a document found by a query.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String path, Map<String, Object> data) {
        super(path, data);
    }
}
