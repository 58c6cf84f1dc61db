// Stand-in for com.google.firebase.firestore.Query (Firebase is not served): filters, orders and limits the documents of a collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final Predicate<Map<String, Object>> filter;
    private final Comparator<Map<String, Object>> order;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, fields -> true, (a, b) -> 0, Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore firestore, String path, Predicate<Map<String, Object>> filter,
                  Comparator<Map<String, Object>> order, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filter = filter;
        this.order = order;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Object wanted = FirebaseFirestore.copy(value, null, null);
        return new Query(firestore, path, filter.and(fields -> {
            Object stored = fields.get(field);
            return stored == null || wanted == null ? stored == wanted : FirebaseFirestore.compare(stored, wanted) == 0;
        }), order, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    // As in Firestore, documents without the field are left out.
    public Query orderBy(String field, Direction direction) {
        Comparator<Map<String, Object>> byField = (a, b) -> FirebaseFirestore.compare(a.get(field), b.get(field));
        return new Query(firestore, path, filter.and(fields -> fields.get(field) != null),
                order.thenComparing(direction == Direction.DESCENDING ? byField.reversed() : byField), limit);
    }

    /**
     * Unlike Firestore, which throws for a limit that is not positive, this stub accepts any
     * limit: zero gives no documents, and a negative one makes get() fail.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filter, order, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
                String documentPath = document.getKey();
                boolean inCollection = documentPath.startsWith(path + "/") && documentPath.indexOf('/', path.length() + 1) < 0;
                if (inCollection && filter.test(document.getValue())) {
                    found.add(new QueryDocumentSnapshot(documentPath, document.getValue()));
                }
            }
        }
        // Ties keep the iteration order of firestore.documents, whereas Firestore breaks ties by
        // document ID; the returned task is already complete.
        found.sort((a, b) -> order.compare(a.data, b.data));
        return Tasks.forResult(new QuerySnapshot(found.subList(0, (int) Math.min(limit, found.size()))));
    }
}
