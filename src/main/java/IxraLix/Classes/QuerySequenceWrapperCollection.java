/*
 * Groups a chosen subset of hits under their queries, keyed by query id, and writes them back as
 * an IxraLix file that QuerySequenceCollection.read loads. The map is filled through init or
 * addQueryWrapper; getUniqueSequences then gathers the sequences of the held hits; save writes the
 * four sections in the order read needs. Queries are written in the HashMap's iteration order, not
 * the order they were added.
 */
package IxraLix.Classes;

import IxraLix.Import.BLASTprogram;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A subset of hits grouped under their queries, keyed by query ID.
 */
public class QuerySequenceWrapperCollection extends HashMap<Integer, QuerySequenceWrapperCollection.QuerySequenceWrapper> {
    /**
     * The exponent that save writes for an Exponential value of 0, as the importer does.
     */
    private int m_ExpZeroValue = -9999;

    public QuerySequenceWrapperCollection(int expZeroValue) {
        m_ExpZeroValue = expZeroValue;
    }

    /**
     * A query and the hits of it that this collection holds.
     */
    public static class QuerySequenceWrapper {
        private QuerySequence m_Query = null;
        private HitCollection m_Hits = new HitCollection();

        public QuerySequenceWrapper(QuerySequence query) {
            m_Query = query;
        }

        public QuerySequence getQuery() { return m_Query; }
        public HitCollection getHits() { return m_Hits; }
        public void addHit(Hit hit) { m_Hits.add(hit); }
    }

    /**
     * Returns q's wrapper, made when absent; withAllHits adds every hit of q to it.
     */
    public QuerySequenceWrapper addQueryWrapper(QuerySequence q, boolean withAllHits) {
        // A second call for the same query id returns the wrapper made by the first.
        QuerySequenceWrapper wrapper = get(q.getID());
        if (wrapper == null) {
            wrapper = new QuerySequenceWrapper(q);
            put(q.getID(), wrapper);
        }
        if (withAllHits) {
            // Appends all of q's hits without checking for hits already held.
            wrapper.getHits().addAll(q.getHits());
        }
        return wrapper;
    }

    /**
     * Each hit goes under its own query's wrapper, made on that query's first hit, so only queries
     * with at least one listed hit appear.
     */
    public void init(ArrayList<Hit> hits) {
        for (Hit h : hits) {
            addQueryWrapper(h.getQuerySequence(), false).addHit(h);
        }
    }

    public SequenceCollection getUniqueSequences() {
        SequenceCollection seqs = new SequenceCollection();
        for (QuerySequenceWrapper wrapper : values()) {
            for (Hit h : wrapper.getHits()) {
                // Keyed by sequence id, so a sequence hit by several queries is written once.
                seqs.put(h.getSequence().getID(), h.getSequence());
            }
        }
        return seqs;
    }

    /**
     * Writes the wrapped queries, their hits and those hits' sequences as an IxraLix file, in the
     * layout of BLASTQueryCollection.writeIxraLixImportFile, keeping the IDs of the loaded file.
     */
    public void save(String filename, HitStatisticCollection descriptions, BLASTprogram program) throws Exception {
        String newline = GlobalUtils.NEWLINE;
        FileWriter fw = new FileWriter(filename);
        try {
            fw.write(program.toString() + newline);
            fw.write("Query_sequences:" + newline);
            for (QuerySequenceWrapper wrapper : values()) {
                fw.write(wrapper.getQuery().getID() + "\t" + wrapper.getQuery().getName() + newline);
            }
            fw.write("Hit_sequences:" + newline);
            for (Sequence s : getUniqueSequences().values()) {
                // With no synonyms the line ends in a tab and a space; read strips the space and
                // reads the missing column as "".
                fw.write(s.getID() + "\t" + s.getHeader() + "\t" + s.getSynonymousGiNumbers() + " " + newline);
            }
            fw.write("Statistics:" + newline);
            for (int i = 0; i < descriptions.size(); i++) {
                HitStatistic desc = descriptions.get(i);
                // An empty key is written as a space so the fourth column appears in the text;
                // read turns it back into "".
                String key = desc.getKey().equals("") ? " " : desc.getKey();
                // The leading index is ignored by read, which uses the line order instead.
                fw.write(i + "\t" + desc.getName() + "\t" + desc.getType() + "\t" + key + newline);
            }
            fw.write("BLAST_hits:" + newline);
            for (QuerySequenceWrapper wrapper : values()) {
                fw.write("Query_" + wrapper.getQuery().getID() + ":" + newline);
                // read takes the query id from this line, not from the header above it.
                fw.write(wrapper.getQuery().getID() + newline);
                for (Hit h : wrapper.getHits()) {
                    StringBuilder row = new StringBuilder(String.valueOf(h.getSequence().getID()));
                    for (HitStatistic stat : h.getStatistics()) {
                        row.append("\t");
                        // With the default exponent the zero is written as 1e-9999, which parses
                        // back to 0.
                        if (stat.getType() == HitStatistic.Type.Exponential && stat.getValue() == 0) {
                            row.append("1e").append(m_ExpZeroValue);
                        } else {
                            // Double's string form, such as 250.0 or 1.0E-30, is what read's
                            // Double.parseDouble takes back.
                            row.append(stat.getValue());
                        }
                    }
                    fw.write(row + newline);
                }
            }
        } finally {
            fw.close();
        }
    }
}
