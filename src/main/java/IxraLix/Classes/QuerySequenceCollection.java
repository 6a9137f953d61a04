/*
 * Loads an IxraLix file into queries, hit sequences, statistic descriptions and hits, linking each
 * hit to both its query and its sequence. read walks the file line by line and switches section on
 * the four header lines. Hit rows look up their sequence by id, their statistics by column and
 * their query by the preceding query header, so those parts must come earlier in the file.
 * applyTaxonomy works on the loaded sequences and must follow read; until it runs,
 * getRepresentedTaxNodes returns null.
 */
package IxraLix.Classes;

import IxraLix.Import.BLASTprogram;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * The queries of an IxraLix file, with the file's sequences, BLAST program and statistics.
 */
public class QuerySequenceCollection extends ArrayList<QuerySequence> {
    private SequenceCollection m_Sequences = new SequenceCollection();
    private BLASTprogram m_BLASTprogram = null;
    private HitStatisticCollection m_StatisticsDescriptions = new HitStatisticCollection();
    private RepresentedTaxNodes m_RepresentedTaxNodes = null;

    /**
     * Linear search that returns the first query with that id, or null when none has it.
     */
    public QuerySequence getById(int id) {
        for (QuerySequence q : this) {
            if (q.getID() == id) {
                return q;
            }
        }
        return null;
    }

    public SequenceCollection getSequences() { return m_Sequences; }
    public BLASTprogram getBLASTprogram() { return m_BLASTprogram; }
    public HitStatisticCollection getStatisticsDescriptions() { return m_StatisticsDescriptions; }
    public RepresentedTaxNodes getRepresentedTaxNodes() { return m_RepresentedTaxNodes; }

    /**
     * Gives each sequence its tax id by its gi number, then gathers the tax nodes they stand in.
     */
    public void applyTaxonomy(TaxNodesWrapper taxonomy) {
        for (Sequence s : m_Sequences.values()) {
            s.setTaxID(taxonomy.getTaxID(s.getGiNumber()));
        }
        // Built after the loop, so every sequence already carries its tax id when the nodes are
        // gathered.
        m_RepresentedTaxNodes = new RepresentedTaxNodes(this, taxonomy);
    }

    /**
     * Reads an IxraLix file as BLASTQueryCollection.writeIxraLixImportFile and
     * QuerySequenceWrapperCollection.save write it. Trailing spaces are trimmed, so a key written
     * as a space reads as "".
     */
    public static QuerySequenceCollection read(String filename) throws Exception {
        QuerySequenceCollection queries = new QuerySequenceCollection();
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
            // The first line is the BLAST program text and is read before the loop, so it is never
            // taken for a section or a data row.
            queries.m_BLASTprogram = new BLASTprogram(reader.readLine());
            String section = "";
            QuerySequence query = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.stripTrailing();
                if (line.equals("")) {
                    continue;
                }
                // A header line only changes the section; the lines after it are read by the
                // branch for that section.
                if (line.equals("Query_sequences:") || line.equals("Hit_sequences:") || line.equals("Statistics:") || line.equals("BLAST_hits:")) {
                    section = line;
                    continue;
                }
                String[] fields = line.split("\t");
                if (section.equals("Query_sequences:")) {
                    queries.add(new QuerySequence(Integer.parseInt(fields[0]), fields[1]));
                } else if (section.equals("Hit_sequences:")) {
                    int id = Integer.parseInt(fields[0]);
                    // The synonyms column is optional: save writes it followed by a space, and an
                    // empty one is stripped and dropped by split, leaving two fields.
                    String synonyms = fields.length > 2 ? fields[2] : "";
                    // The last argument is the number of sequences stored so far, so the first row
                    // gets 0.
                    queries.m_Sequences.put(id, new Sequence(id, fields[1], synonyms, queries.m_Sequences.size()));
                } else if (section.equals("Statistics:")) {
                    String key = fields.length > 3 ? fields[3].trim() : "";
                    queries.m_StatisticsDescriptions.add(new HitStatistic(fields[1], key, HitStatistic.Type.valueOf(fields[2]), 0));
                } else if (line.startsWith("Query_") && line.endsWith(":")) {
                    // The "Query_n:" header is followed by the query id alone on its line.
                    query = queries.getById(Integer.parseInt(reader.readLine().trim()));
                } else {
                    Sequence seq = queries.m_Sequences.get(Integer.parseInt(fields[0]));
                    HitStatisticCollection stats = new HitStatisticCollection();
                    for (int i = 1; i < fields.length; i++) {
                        // Value column i takes description i - 1, so the descriptions' line order
                        // decides the meaning; for "12\t250\t1e-30" the 250 goes with the first
                        // description and 1e-30 with the second.
                        HitStatistic desc = queries.m_StatisticsDescriptions.get(i - 1);
                        // "1e-9999" underflows to 0, which is what a zero E-value is.
                        stats.add(new HitStatistic(desc.getName(), desc.getKey(), desc.getType(), Double.parseDouble(fields[i])));
                    }
                    // The hit is added to both its query and its sequence, so either side can
                    // reach it.
                    Hit hit = new Hit(query, seq, stats);
                    query.getHits().add(hit);
                    seq.getHits().add(hit);
                }
            }
        } finally {
            reader.close();
        }
        return queries;
    }
}
