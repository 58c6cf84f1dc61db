// Stand-in for com.google.firebase.firestore.CollectionReference (Firebase is not served): the documents under a collection path.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.Objects;

public class CollectionReference extends Query {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        Objects.requireNonNull(documentPath, "Provided document path must not be null.");
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    // A new document with a new 20-character id.
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }
}
