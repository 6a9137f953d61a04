package IxraLix.Classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The lowest common ancestors of the queries' hit sequences, one entry per distinct ancestor,
 * keyed by its tax id, holding its path of tax ids from the root. Each entry is a Taxonomy row of
 * the cube unless the user has hidden it.
 */
public class LCATaxNodes extends HashMap<Integer, ArrayList<Integer>> {
    private TaxNodesWrapper m_Taxonomy = null;
    private HashSet<Integer> m_HiddenTaxIDs = new HashSet<Integer>();
    /**
     * The cube asks for the visible paths once per hit, so they are kept until an entry is hidden
     * or shown. Entries are only added by the constructor, before anyone asks.
     */
    private TaxPaths m_VisibleTaxPaths = null;

    public LCATaxNodes(QuerySequenceCollection queries, TaxNodesWrapper taxonomy) {
        m_Taxonomy = taxonomy;

        Iterator<QuerySequence> it = queries.iterator();
        while (it.hasNext()) {
            QuerySequence q = it.next();
            ArrayList<Integer> lca = null;
            Iterator<Hit> itH = q.getHits().iterator();
            while (itH.hasNext()) {
                ArrayList<Integer> path = taxonomy.getPathFromRoot(itH.next().getSequence().getTaxID());
                // Sequences without a known taxon do not take part, so they cannot pull the
                // ancestor up to the root.
                if (path.isEmpty())
                    continue;
                if (lca == null) {
                    lca = path;
                }
                else {
                    // The common ancestors are the common start of the two paths.
                    int common = 0;
                    while (common < lca.size() && common < path.size() && lca.get(common).equals(path.get(common)))
                        common++;
                    lca = new ArrayList<Integer>(lca.subList(0, common));
                }
            }
            // A query without hits of known taxa has no entry; neither have hits whose taxa share
            // no top node (a nodes.dmp without one root).
            if (lca != null && !lca.isEmpty())
                this.put(lca.get(lca.size() - 1), lca);
        }
    }

    public boolean isVisible(int taxID) {
        return !m_HiddenTaxIDs.contains(taxID);
    }

    public void setVisible(int taxID, boolean visible) {
        if (visible)
            m_HiddenTaxIDs.remove(taxID);
        else
            m_HiddenTaxIDs.add(taxID);
        m_VisibleTaxPaths = null;
    }

    /**
     * The paths of the entries that are not hidden, sorted by their path text, so that the cube's
     * Taxonomy rows read like an outline.
     */
    public TaxPaths getVisibleTaxPaths() {
        if (m_VisibleTaxPaths == null) {
            final HashMap<Integer, String> texts = new HashMap<Integer, String>();
            Iterator<Integer> it = this.keySet().iterator();
            while (it.hasNext()) {
                int taxID = it.next();
                if (isVisible(taxID))
                    texts.put(taxID, m_Taxonomy.getTaxonomyPath(taxID));
            }

            ArrayList<Integer> taxIDs = new ArrayList<Integer>(texts.keySet());
            Collections.sort(taxIDs, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return texts.get(a).compareTo(texts.get(b));
                }
            });

            m_VisibleTaxPaths = new TaxPaths(m_Taxonomy);
            for (int i = 0; i < taxIDs.size(); i++)
                m_VisibleTaxPaths.add(this.get(taxIDs.get(i)));
        }
        return m_VisibleTaxPaths;
    }
}
