/*
 * Checks the clipboard window built over the sample dataset: its tree of queries, hits and
 * statistic leaves, the text display modes, the select-all and delete-all buttons, and the popup's
 * extract items. Before each test, setUp opens the sample again, copies all its queries into the
 * default clipboard and shows a new form on it. The popup helper selects a tree node, then clicks
 * an item of the private popup menu, reached through reflection, and reads the text of the frame
 * that became selected.
 */
package IxraLix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.ClipboardCollection;
import IxraLix.Classes.Preferences;
import IxraLix.TestEnv;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/**
 * A clipboard opened as Clipboards > Open clipboard... does it: its views, buttons and popup.
 */
public class frmClipboardTest {
    /**
     * Rebuilt by setUp before every test, so no test sees another's clipboard contents or form.
     */
    private MDIMain m_MDI = null;
    private String m_Filename = "";
    private Clipboard m_Clipboard = null;
    private frmClipboard m_Form = null;

    @Before
    public void setUp() throws Exception {
        m_Filename = TestEnv.openSample();
        m_MDI = TestEnv.mdi();
        m_Clipboard = m_MDI.getClipboards().get(ClipboardCollection.DEFAULT_CLIPBOARD);
        m_Clipboard.addQueries(m_MDI.getQuerySequences());
        m_Form = new frmClipboard();
        m_MDI.showFrame(m_Form);
        m_Form.init(m_Clipboard, true);
    }

    private Component find(String name) {
        // Searches by component name within the form's content pane only.
        return TestEnv.find(m_Form.getContentPane(), Component.class, name);
    }

    private String textOfMode(int mode) {
        ((JComboBox) find("cmbDisplayMode")).setSelectedIndex(mode);
        return ((JTextArea) find("txtSeqDisplay")).getText();
    }

    /**
     * Clicks the popup item as a user would after selecting the node of that query, or of one of
     * its hits, and returns the text of the viewer it opened.
     */
    private String popup(String item, int query, int hit) throws Exception {
        JTree tree = (JTree) find("jTree1");
        // Query nodes are the root's children in clipboard order, and hit nodes are their
        // children; a negative hit index selects the query node itself.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(query);
        if (hit >= 0) {
            node = (DefaultMutableTreeNode) node.getChildAt(hit);
        }
        tree.setSelectionPath(new TreePath(node.getPath()));
        Field field = frmClipboard.class.getDeclaredField("m_PopupMenu");
        field.setAccessible(true);
        // Each menu item whose text matches exactly is clicked.
        for (Component c : ((JPopupMenu) field.get(m_Form)).getComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
                ((JMenuItem) c).doClick();
            }
        }
        // Reads whatever frame is now selected; if it has no txtContent area, as when the action
        // opens no viewer, the result is an empty string.
        JTextArea viewer = TestEnv.find(m_MDI.getDesktopPane().getSelectedFrame().getContentPane(), JTextArea.class, "txtContent");
        return viewer == null ? "" : viewer.getText();
    }

    @Test
    public void viewsSelectAllAndDeleteAll() {
        // Six sequences for three queries even though the tree holds eight hits, because two
        // sequences are each hit twice.
        assertEquals("Clipboard <Default> (3 queries, 6 sequences)", ((JLabel) find("lblClipboard")).getText());
        JTree tree = (JTree) find("jTree1");
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        assertEquals(3, root.getChildCount());
        assertEquals(2, root.getChildAt(0).getChildCount());
        // Each hit node carries one leaf per statistic, seventeen in all.
        assertEquals(17, root.getChildAt(0).getChildAt(0).getChildCount());

        ((JButton) find("btnSelectAll")).doClick();
        // The queries and their hits, not the statistic leaves.
        assertEquals(3 + 8, tree.getSelectionCount());

        // Display modes 2, 3 and 4 render the selection differently: the checks look for a full
        // header, every gi number, and an accession.
        assertTrue(textOfMode(2).contains(">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]"));
        String gis = textOfMode(3);
        for (String gi : new String[] {"1001", "1002", "1003", "1004", "1005", "1006"}) {
            assertTrue(gis.contains(gi));
        }
        assertTrue(textOfMode(4).contains("CAA00006.1"));

        ((JButton) find("btnDeleteAllFromClipboard")).doClick();
        // Deleting empties the clipboard's own hit list, not just the view.
        assertTrue(m_Clipboard.getHits().isEmpty());
        assertEquals("Clipboard <Default> (0 queries, 0 sequences)", ((JLabel) find("lblClipboard")).getText());
    }

    @Test
    public void popupExtractsTheSelectedItems() throws Exception {
        Preferences prefs = m_MDI.getPreferences();
        // With no FASTA query file set, the extract item reports a message and opens no viewer, so
        // popup returns empty text.
        prefs.setFileReference(m_Filename, Preferences.FASTA_QUERY, "");
        TestEnv.MESSAGES.clear();
        assertEquals("", popup("Extract sequences for the selected queries", 0, -1));
        assertTrue(TestEnv.MESSAGES.get(0).startsWith("No FASTA query file is set"));

        prefs.setFileReference(m_Filename, Preferences.FASTA_QUERY, TestEnv.resource("queries.fasta"));
        String fasta = popup("Extract sequences for the selected queries", 0, -1);
        assertTrue(fasta.startsWith(">query1 alpha kinase fragment"));
        assertTrue(fasta.contains("MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSG"));
        assertFalse(fasta.contains("query2"));

        // Hit 1 of query1 is sequence 1001, so only its header comes back.
        assertEquals(">gi|1001|ref|NP_000001.1| alpha kinase [Homo sapiens]", popup("Extract sequences for the selected BLAST hits", 0, 1).trim());

        prefs.setFileReference(m_Filename, Preferences.BLAST_OUT, TestEnv.resource("blastp.txt"));
        // Alignments are read from the file named by BLAST_OUT, and only the selected hit's
        // alignment appears.
        String text = popup("Extract alignments for selected BLAST hits", 0, 1);
        assertTrue(text.contains("Query= query1 alpha kinase fragment"));
        assertTrue(text.contains(">gi|1001|ref|NP_000001.1| alpha kinase [Homo sapiens]"));
        assertFalse(text.contains("gi|1002|"));

        prefs.setFileReference(m_Filename, Preferences.BLAST_OUT, TestEnv.resource("blastp.xml"));
        // The XML source yields the same hit in a different layout, marked by Alignment:.
        String xml = popup("Extract alignments for selected BLAST hits", 0, 1);
        assertTrue(xml.contains(">gi|1001|ref|NP_000001.1| alpha kinase [Homo sapiens]"));
        assertTrue(xml.contains("Alignment:"));
        assertFalse(xml.contains("gi|1002|"));
    }
}
