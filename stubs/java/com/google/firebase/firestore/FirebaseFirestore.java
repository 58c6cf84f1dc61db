// Stand-in for com.google.firebase.firestore.FirebaseFirestore (the Firestore server can't be had): one in-memory database per process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    // Document path ("collection/id/collection/id...") -> fields, in path order.
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // Reads and writes of the function apply only when it returns; whatever it throws fails the task as it is.
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction(this);
        try {
            TResult result = updateFunction.apply(transaction);
            write(transaction.batch.writes);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    // Applies every write or, when one fails, none.
    synchronized void write(List<WriteBatch.Write> writes) throws FirebaseFirestoreException {
        Timestamp now = Timestamp.now();
        Map<String, Map<String, Object>> changed = new HashMap<>();
        for (WriteBatch.Write write : writes) {
            Map<String, Object> current = changed.containsKey(write.path()) ? changed.get(write.path()) : documents.get(write.path());
            Map<String, Object> fields = null;
            if (write.data() != null) {
                if (write.update() && current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + write.path(), FirebaseFirestoreException.Code.NOT_FOUND);
                }
                fields = write.update() ? new HashMap<>(current) : new HashMap<>();
                for (Map.Entry<String, Object> entry : write.data().entrySet()) {
                    fields.put(entry.getKey(), copy(entry.getValue(), fields.get(entry.getKey()), now));
                }
            }
            changed.put(write.path(), fields);
        }
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
        }
    }

    // Copies a value as Firestore stores it: maps and lists deeply, whole numbers as Long, other numbers as Double,
    // dates as Timestamp; with a write time, a FieldValue becomes its result over the old value.
    static Object copy(Object value, Object old, Timestamp now) {
        if (value instanceof FieldValue && now != null) {
            return ((FieldValue) value).applyTo(old, now);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue(), null, now));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item, null, now));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        return value;
    }

    // Orders two stored values: same types by their own order, numbers by value, other types by type.
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() == b.getClass()) {
            return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
        }
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
