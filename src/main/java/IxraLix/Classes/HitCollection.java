package IxraLix.Classes;

import java.util.ArrayList;

public class HitCollection extends ArrayList<Hit> {

    /**
     * The first hit of that sequence, or null.
     */
    public Hit getFromSequenceID(int id) {
        for (Hit h : this) {
            if (h.getSequence().getID() == id) {
                return h;
            }
        }
        return null;
    }

    /**
     * The hits' distinct queries in the order they first occur.
     */
    public QuerySequenceCollection createQueries() {
        QuerySequenceCollection queries = new QuerySequenceCollection();
        for (Hit h : this) {
            if (!queries.contains(h.getQuerySequence())) {
                queries.add(h.getQuerySequence());
            }
        }
        return queries;
    }
}
