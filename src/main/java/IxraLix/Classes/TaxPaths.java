package IxraLix.Classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A list of taxonomy paths, each the tax ids from the root down to one node. The cube uses one
 * path per Taxonomy row, in list order.
 */
public class TaxPaths extends ArrayList<ArrayList<Integer>> {

    /**
     * How a path is labelled: the names of all its nodes, or the name of its last node only.
     */
    public static enum PathDisplay {FullPath, NodeName}

    private TaxNodesWrapper m_Taxonomy = null;
    /**
     * Last node of each path to the path's index. Built on the first lookup, because the cube asks
     * once per hit and the list is complete by then.
     */
    private HashMap<Integer, Integer> m_IndexOfLastNode = null;

    public TaxPaths(TaxNodesWrapper taxonomy) {
        m_Taxonomy = taxonomy;
    }

    /**
     * The index of the path that ends in the deepest ancestor of taxID (taxID itself counts), so a
     * hit lands in the most specific row that covers it. -1 when no path covers it, which is also
     * the answer for an unknown taxID (-1).
     */
    public int getIndexForTaxID(int taxID) {
        if (m_IndexOfLastNode == null) {
            m_IndexOfLastNode = new HashMap<Integer, Integer>();
            for (int i = 0; i < this.size(); i++) {
                ArrayList<Integer> path = this.get(i);
                m_IndexOfLastNode.put(path.get(path.size() - 1), i);
            }
        }

        ArrayList<Integer> ancestors = m_Taxonomy.getPathFromRoot(taxID);
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            Integer index = m_IndexOfLastNode.get(ancestors.get(i));
            if (index != null)
                return index;
        }
        return -1;
    }

    public ArrayList<String> getPathsAsStrings(PathDisplay display) {
        ArrayList<String> labels = new ArrayList<String>();
        Iterator<ArrayList<Integer>> it = this.iterator();
        while (it.hasNext()) {
            ArrayList<Integer> path = it.next();
            int lastNode = path.get(path.size() - 1);
            switch (display) {
                case FullPath:
                    labels.add(m_Taxonomy.getTaxonomyPath(lastNode));
                    break;
                case NodeName:
                    labels.add(m_Taxonomy.getName(lastNode));
                    break;
            }
        }
        return labels;
    }
}
