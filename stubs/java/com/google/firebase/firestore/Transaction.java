// Stand-in for com.google.firebase.firestore.Transaction (Firebase is not served): reads the database and holds writes until the function returns.
package com.google.firebase.firestore;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final WriteBatch batch;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
        batch = new WriteBatch(firestore);
    }

    /**
     * Firestore fails a read that comes after a write in the same transaction, but this stub does
     * not check that order.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return firestore.read(documentRef.path);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        batch.set(documentRef, data);
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        batch.update(documentRef, field, value, moreFieldsAndValues);
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        batch.delete(documentRef);
        return this;
    }
}
