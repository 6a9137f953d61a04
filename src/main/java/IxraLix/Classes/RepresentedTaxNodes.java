package IxraLix.Classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The part of a taxonomy that a dataset's hit sequences fall in: their tax nodes and all their
 * ancestors, linked from the top down with each sequence under its node, and the lowest common
 * ancestors of the queries' hits.
 */
public class RepresentedTaxNodes {

    /**
     * One represented tax node, its represented children and the sequences of exactly this taxon.
     */
    public static class TaxNode {
        private int m_TaxID = -1;
        private String m_Name = "";
        private ArrayList<TaxNode> m_Children = new ArrayList<TaxNode>();
        private ArrayList<Sequence> m_Sequences = new ArrayList<Sequence>();

        public TaxNode(int taxID, String name) {
            m_TaxID = taxID;
            m_Name = name;
        }

        public int getTaxID() { return m_TaxID; }
        public String getName() { return m_Name; }
        public ArrayList<TaxNode> getChildren() { return m_Children; }
        public ArrayList<Sequence> getSequences() { return m_Sequences; }
    }

    private ArrayList<TaxNode> m_TopNodes = new ArrayList<TaxNode>();
    private ArrayList<Sequence> m_SequencesWithoutTaxon = new ArrayList<Sequence>();
    private LCATaxNodes m_LCATaxNodes = null;

    /**
     * The sequences' tax ids must be set already (QuerySequenceCollection.applyTaxonomy does that
     * first).
     */
    public RepresentedTaxNodes(QuerySequenceCollection queries, TaxNodesWrapper taxonomy) {
        // In file order, so that each node lists its sequences as the file does.
        ArrayList<Sequence> sequences = new ArrayList<Sequence>(queries.getSequences().values());
        Collections.sort(sequences, new Comparator<Sequence>() {
            @Override
            public int compare(Sequence a, Sequence b) {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });

        HashMap<Integer, TaxNode> nodes = new HashMap<Integer, TaxNode>();
        for (int i = 0; i < sequences.size(); i++) {
            Sequence seq = sequences.get(i);
            ArrayList<Integer> path = taxonomy.getPathFromRoot(seq.getTaxID());
            if (path.isEmpty()) {
                m_SequencesWithoutTaxon.add(seq);
                continue;
            }

            TaxNode parent = null;
            for (int j = 0; j < path.size(); j++) {
                TaxNode node = nodes.get(path.get(j));
                if (node == null) {
                    node = new TaxNode(path.get(j), taxonomy.getName(path.get(j)));
                    nodes.put(path.get(j), node);
                    // Normally there is one top node, the NCBI root; a nodes.dmp without it
                    // gives more.
                    if (parent == null)
                        m_TopNodes.add(node);
                    else
                        parent.getChildren().add(node);
                }
                parent = node;
            }
            parent.getSequences().add(seq);
        }

        m_LCATaxNodes = new LCATaxNodes(queries, taxonomy);
    }

    public ArrayList<TaxNode> getTopNodes() { return m_TopNodes; }

    /**
     * Sequences without a gi number in gi_taxid.dmp, or whose taxon nodes.dmp lacks.
     */
    public ArrayList<Sequence> getSequencesWithoutTaxon() { return m_SequencesWithoutTaxon; }

    public LCATaxNodes getLCATaxNodes() { return m_LCATaxNodes; }
}
