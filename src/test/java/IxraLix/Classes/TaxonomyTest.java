package IxraLix.Classes;

import static IxraLix.TestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import IxraLix.GUI.MDIMain;
import IxraLix.GUI.frmCube;
import IxraLix.GUI.frmTaxonomy;
import IxraLix.GUI.Classes.IDNameHolder;
import IxraLix.TestEnv;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The dumps in src/test/resources/taxonomy place the sample's hit sequences: gi 1001 Homo sapiens,
 * 1002 Mus musculus (both Mammalia), 1003 Escherichia coli, 1004 Salmonella enterica (both
 * Gammaproteobacteria), 1005 Bacillus subtilis; gi 1006 is not in gi_taxid.dmp.
 */
public class TaxonomyTest {
    private static final String FOLDER = TestEnv.resource("taxonomy");

    /**
     * Taxonomy > Load taxonomy... on the open sample, a cube with Taxonomy rows, and hiding an
     * entry in the taxonomy tree.
     */
    @Test
    public void loadedTaxonomyGivesTreeAndCubeRows() throws Exception {
        final MDIMain mdi = TestEnv.mdi();
        TestEnv.openSample();
        mdi.loadTaxonomy(FOLDER);
        final JInternalFrame[] frames = new JInternalFrame[2];
        SwingUtilities.invokeAndWait(() -> {
            frames[0] = new frmCube();
            mdi.showFrame(frames[0]);
            frames[0].validate();
            // At the size it opens with, the cube and its Show and path display are in sight.
            for (JComponent c : new JComponent[] {find(frames[0], JButton.class, "btnShow"), find(frames[0], JComboBox.class, "cmbTaxDisplay")}) {
                assertTrue(c.getName(), new Rectangle(c.getParent().getSize()).contains(c.getBounds()));
            }
            assertTrue(new Rectangle(mdi.getDesktopPane().getSize()).contains(frames[0].getBounds()));
            find(frames[0], JComboBox.class, "cmbDimX").setSelectedItem(Dimension.Type.Queries);
            find(frames[0], JComboBox.class, "cmbDimY").setSelectedItem(Dimension.Type.Taxonomy);
            find(frames[0], JComboBox.class, "cmbCalculation").setSelectedItem(Matrix2D.STATISTICAL_CALCULATION.COUNT);
            find(frames[0], JComboBox.class, "cmbTaxDisplay").setSelectedItem(TaxPaths.PathDisplay.NodeName);
            find(frames[0], JButton.class, "btnShow").doClick();
            frames[1] = new frmTaxonomy();
            mdi.showFrame(frames[1]);
        });
        TableModel cube = find(frames[0], JTable.class, "tblCube").getModel();

        // Queries across, hit counts: query1 has its two hits in Mammalia, query2 two in
        // Gammaproteobacteria (gi 1006 falls out), query3 one each in Bacteria (B. subtilis) and
        // Gammaproteobacteria.
        assertEquals("Bacteria|-|-|1.0 Gammaproteobacteria|-|2.0|1.0 Mammalia|2.0|-|- Summaries", rows(cube));

        final JTree tree = find(frames[1], JTree.class, "jTree1");
        final JButton btnHideShow = find(frames[1], JButton.class, "btnHideShow");
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        assertEquals("root", root.getChildAt(0).toString());
        DefaultMutableTreeNode without = (DefaultMutableTreeNode) root.getChildAt(1);
        assertEquals(1, without.getChildCount());
        assertEquals("1006", ((Sequence) ((DefaultMutableTreeNode) without.getChildAt(0)).getUserObject()).getGiNumber());

        final DefaultMutableTreeNode gamma = findTaxon(root, 1236);
        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionPath(new TreePath(gamma.getPath()));
            btnHideShow.doClick();
        });
        assertEquals("Show in cube", btnHideShow.getText());

        // With Gammaproteobacteria hidden the open cube puts its hits in Bacteria.
        cube = find(frames[0], JTable.class, "tblCube").getModel();
        assertEquals("Bacteria|-|2.0|2.0 Mammalia|2.0|-|- Summaries", rows(cube));

        // Every entry hidden leaves no rows; showing one again fills the cube with its hits.
        final DefaultMutableTreeNode bacteria = findTaxon(root, 2), mammalia = findTaxon(root, 40674);
        SwingUtilities.invokeAndWait(() -> {
            for (DefaultMutableTreeNode n : new DefaultMutableTreeNode[] {bacteria, mammalia, mammalia}) {
                tree.setSelectionPath(new TreePath(n.getPath()));
                btnHideShow.doClick();
            }
        });
        assertEquals("Mammalia|2.0|-|- Summaries", rows(find(frames[0], JTable.class, "tblCube").getModel()));
        SwingUtilities.invokeAndWait(() -> {
            frames[0].dispose();
            frames[1].dispose();
        });
    }

    @Test
    public void lcaIsTheDeepestTaxonOfAllKnownHitsOfAQuery() throws Exception {
        LCATaxNodes lca = sampleWithTaxonomy().getRepresentedTaxNodes().getLCATaxNodes();
        // query1 Mammalia; query2 and query3 without gi 1006, which has no taxon. (query4 had no
        // hits and is not in the file.)
        assertEquals(new HashSet<Integer>(Arrays.asList(40674, 1236, 2)), lca.keySet());
        assertEquals(Arrays.asList(1, 131567, 2, 1236), lca.get(1236));
    }

    @Test
    public void indexForTaxIDIsThatOfTheDeepestVisibleAncestor() throws Exception {
        LCATaxNodes lca = sampleWithTaxonomy().getRepresentedTaxNodes().getLCATaxNodes();
        TaxPaths paths = lca.getVisibleTaxPaths();
        assertEquals(1, paths.getIndexForTaxID(562));      // E. coli: Gammaproteobacteria, not Bacteria
        assertEquals(1, paths.getIndexForTaxID(1236));     // the entry itself
        assertEquals(0, paths.getIndexForTaxID(1423));
        assertEquals(2, paths.getIndexForTaxID(9606));
        assertEquals(-1, paths.getIndexForTaxID(2759));    // Eukaryota lies above Mammalia
        assertEquals(-1, paths.getIndexForTaxID(-1));

        lca.setVisible(1236, false);
        assertEquals(0, lca.getVisibleTaxPaths().getIndexForTaxID(562));
        lca.setVisible(1236, true);
        assertEquals(3, lca.getVisibleTaxPaths().size());
    }

    @Test
    public void pathLabelsAndNamesComeFromTheDumps() throws Exception {
        TaxPaths paths = sampleWithTaxonomy().getRepresentedTaxNodes().getLCATaxNodes().getVisibleTaxPaths();
        assertEquals(Arrays.asList("root; cellular organisms; Bacteria",
                "root; cellular organisms; Bacteria; Gammaproteobacteria",
                "root; cellular organisms; Eukaryota; Mammalia"), paths.getPathsAsStrings(TaxPaths.PathDisplay.FullPath));
        assertEquals(Arrays.asList("Bacteria", "Gammaproteobacteria", "Mammalia"), paths.getPathsAsStrings(TaxPaths.PathDisplay.NodeName));

        TaxNodesWrapper taxonomy = new TaxNodesWrapper(FOLDER);
        // Only scientific names count: names.dmp also has "human" and "Monera".
        assertEquals("Homo sapiens", taxonomy.getName(9606));
        assertEquals("Bacteria", taxonomy.getName(2));
        assertEquals("", taxonomy.getName(4711));
        assertEquals("", taxonomy.getTaxonomyPath(-1));
        assertEquals(-1, taxonomy.getTaxID("1006"));
        assertEquals(-1, taxonomy.getTaxID(""));
    }

    private static QuerySequenceCollection sampleWithTaxonomy() throws Exception {
        QuerySequenceCollection queries = QuerySequenceCollection.read(TestEnv.openSample());
        queries.applyTaxonomy(new TaxNodesWrapper(FOLDER));
        return queries;
    }

    /**
     * Each table row's first four cells, "|" between them, up to the summary row.
     */
    private static String rows(TableModel table) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            sb.append(row == 0 ? "" : " ").append(table.getValueAt(row, 0));
            if (row == table.getRowCount() - 2)
                break;
            for (int col = 1; col < 4; col++)
                sb.append("|").append(table.getValueAt(row, col));
        }
        return sb.toString();
    }

    private static DefaultMutableTreeNode findTaxon(DefaultMutableTreeNode root, int taxID) {
        Enumeration<?> e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() instanceof IDNameHolder && ((IDNameHolder) n.getUserObject()).getID() == taxID)
                return n;
        }
        return null;
    }
}
