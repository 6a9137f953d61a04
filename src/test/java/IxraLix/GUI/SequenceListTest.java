/*
 * Exercises the sequence list window on the sample dataset: switching data sources and display
 * modes, the multiple-hits filter, table export, opening a row's detail frame, and the help
 * label's jump into the user guide. Every Swing step runs on the event thread through edt, which
 * carries a checked exception back to the test thread, while failed assertions reach the caller
 * wrapped by invokeAndWait. Table contents are compared as sorted sets of "name|count|count"
 * strings, so row order does not matter. openList disposes every open internal frame first, so
 * frames are looked up fresh in each test.
 */
package IxraLix.GUI;

import static IxraLix.TestEnv.find;
import static org.junit.Assert.*;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.ClipboardCollection;
import IxraLix.Classes.GlobalUtils;
import IxraLix.Classes.Hit;
import IxraLix.Classes.QuerySequence;
import IxraLix.GUI.Classes.JTableExporter;
import IxraLix.TestEnv;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * View > Sequence list on the imported sample: its rows and counts, the export, the display of a
 * row and the "?" label's guide.
 */
public class SequenceListTest {
    private static final String NL = GlobalUtils.NEWLINE;
    /**
     * The three sequences query2 hits; in the sample, 1004 and 1006 are each also hit by another
     * query.
     */
    private static final String H1003 = ">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]";
    private static final String H1004 = ">gi|1004|gb|AAB00004.1| beta transporter homolog [Salmonella enterica]";
    private static final String H1006 = ">gi|1006|emb|CAA00006.1| gamma synthase-like protein [Bacillus cereus]";

    private interface Step {
        void run() throws Exception;
    }

    /** Runs on the event thread; a failure there fails the test. */
    private static void edt(Step step) throws Exception {
        // An array so the lambda can record the failure; Errors such as failed assertions are not
        // caught here and surface wrapped through invokeAndWait.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        // Rethrown on the test thread so the test fails with the original exception.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static <T extends JInternalFrame> T frame(Class<T> type) {
        // No name is given, so the type alone selects the frame.
        return find(MDIMain.getMDIMain().getDesktopPane(), type, null);
    }

    /** Closes what earlier tests left, then View > Sequence list. */
    private static frmSequenceDisplayList openList() {
        // Disposing first keeps the lookup below from finding a list or viewer left by an earlier
        // test.
        for (JInternalFrame f : MDIMain.getMDIMain().getDesktopPane().getAllFrames()) {
            f.dispose();
        }
        // The item is matched by component name among the menu's components and clicked; the frame
        // is looked up after the click.
        JMenu view = find(MDIMain.getMDIMain().getMenuBar(), JMenu.class, "mnuView");
        for (Component item : view.getMenuComponents()) {
            if ("mnuSequenceList".equals(item.getName())) {
                ((JMenuItem) item).doClick();
            }
        }
        return frame(frmSequenceDisplayList.class);
    }

    /** The table's rows as "name|count|count", in no order. */
    private static TreeSet<String> rows(frmSequenceDisplayList list) {
        JTable table = find(list, JTable.class, "tblSequences");
        // A TreeSet sorts the rows and drops duplicates, so two identical rows count once.
        TreeSet<String> rows = new TreeSet<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(table.getValueAt(i, 0) + "|" + table.getValueAt(i, 1) + "|" + table.getValueAt(i, 2));
        }
        return rows;
    }

    private static TreeSet<String> set(String... rows) {
        return new TreeSet<String>(Arrays.asList(rows));
    }

    /**
     * Returns the first query whose name starts with prefix; if none does, an AssertionError
     * naming the prefix fails the test.
     */
    private static QuerySequence query(String prefix) {
        for (QuerySequence q : MDIMain.getMDIMain().getQuerySequences()) {
            if (q.getName().startsWith(prefix)) {
                return q;
            }
        }
        throw new AssertionError(prefix);
    }

    @Test(timeout = 60000)
    public void listsTheDatasetAndAClipboardWithTheirCounts() throws Exception {
        TestEnv.openSample();
        edt(() -> {
            frmSequenceDisplayList list = openList();
            JComboBox<?> sources = find(list, JComboBox.class, "cmbDatasources");
            JCheckBox multipleHits = find(list, JCheckBox.class, "chkDisplaySequencesWithMultipleHits");
            // Index 1 lists the dataset's three queries, with their sequence and hit counts equal.
            sources.setSelectedIndex(1);
            assertEquals(set("query1 alpha kinase fragment|2|2", "query2 beta transporter|3|3", "query3 gamma synthase|3|3"), rows(list));
            find(list, JRadioButton.class, "rbtnDisplayHits").doClick();
            // Hit mode shows six rows, one per distinct hit sequence.
            assertEquals(6, rows(list).size());
            assertTrue(rows(list).contains(H1003 + "|1|1"));
            // The filter keeps only sequences hit by more than one query: 1004 and 1006, with two
            // hits each.
            multipleHits.doClick();
            assertEquals(set(H1004 + "|2|2", H1006 + "|2|2"), rows(list));

            // the default clipboard (index 3), with query2's hits and query3's hit on 1004
            Clipboard clipboard = MDIMain.getMDIMain().getClipboards().get(ClipboardCollection.DEFAULT_CLIPBOARD);
            // With the loop below, the clipboard holds four hits: 1004 twice, and 1003 and 1006
            // once each.
            clipboard.addHits(query("query2").getHits());
            for (Hit h : query("query3").getHits()) {
                if (h.getSequence().getGiNumber().equals("1004")) {
                    clipboard.addHit(h);
                }
            }
            sources.setSelectedIndex(3);
            // The filter is still on, so only 1004, hit twice inside the clipboard, remains.
            assertEquals(set(H1004 + "|2|2"), rows(list));
            multipleHits.doClick();
            assertEquals(set(H1003 + "|1|1", H1004 + "|2|2", H1006 + "|1|1"), rows(list));
            find(list, JRadioButton.class, "rbtnDisplayQueries").doClick();
            // Query mode counts only the clipboard's hits: query3 has one hit there, not the three
            // it has in the dataset.
            assertEquals(set("query2 beta transporter|3|3", "query3 gamma synthase|1|1"), rows(list));
            // the separator keeps no old rows, in either mode
            sources.setSelectedIndex(2);
            assertEquals(set(), rows(list));
            find(list, JRadioButton.class, "rbtnDisplayHits").doClick();
            assertEquals(set(), rows(list));
        });
    }

    @Test(timeout = 60000)
    public void exportsTheTableAndOpensARow() throws Exception {
        TestEnv.openSample();
        edt(() -> {
            frmSequenceDisplayList list = openList();
            find(list, JComboBox.class, "cmbDatasources").setSelectedIndex(1);
            // Choosing export index 2 opens a csv file viewer at once, as its title confirms.
            find(list, JComboBox.class, "cmbExportTable").setSelectedIndex(2);
            frmFileViewer viewer = frame(frmFileViewer.class);
            assertEquals("Export - csv format", viewer.getTitle());
            String text = find(viewer, JTextArea.class, "txtContent").getText();
            assertTrue(text.startsWith("Query,Number of sequences,Number of hits" + NL));
            assertTrue(text.contains(NL + "query2 beta transporter,3,3" + NL));
            // A header plus three query rows gives four lines; String.split drops a trailing empty
            // element, so a final newline does not add a fifth.
            assertEquals(4, text.split(NL).length);

            JTable table = find(list, JTable.class, "tblSequences");
            // A right-button press, the popup trigger on Linux, opens the popup; it exports too.
            viewer.dispose();
            // Dispatched straight to the table with the popup-trigger flag set and button 3, so no
            // real mouse is needed.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            MenuElement[] popup = MenuSelectionManager.defaultManager().getSelectedPath();
            // A selection path of one element means the popup is open with no submenu armed.
            assertEquals(1, popup.length);
            ((JMenu) ((JPopupMenu) popup[0]).getComponent(0)).getItem(0).doClick();
            // Clears the menu selection so the popup does not stay open for later steps.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            text = find(frame(frmFileViewer.class), JTextArea.class, "txtContent").getText();
            // The popup's first export item writes tab-separated rows.
            assertTrue(text.contains(NL + "query2 beta transporter\t3\t3" + NL));
            for (int i = 0; i < table.getRowCount(); i++) {
                if (table.getValueAt(i, 0).equals("query2 beta transporter")) {
                    // Selecting the query2 row opens its detail frame, checked next.
                    table.setRowSelectionInterval(i, i);
                }
            }
            frmSequenceDisplay display = frame(frmSequenceDisplay.class);
            assertEquals("query2 beta transporter", display.getTitle());
            JTable hits = find(display, JTable.class, "tblHits");
            // One header column plus the seventeen statistics.
            assertEquals(1 + 17, hits.getColumnCount());
            assertEquals(set(H1003, H1004, H1006), set((String) hits.getValueAt(0, 0), (String) hits.getValueAt(1, 0), (String) hits.getValueAt(2, 0)));
            // numeric: 19.2 before 101.0, which as text would come first
            hits.getRowSorter().toggleSortOrder(hits.getColumnModel().getColumnIndex("Bitscore"));
            assertEquals(H1006, hits.getValueAt(0, 0));
        });
    }

    @Test
    public void exportQuotesValuesHoldingTheSeparator() {
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"a,b", 3}}, new Object[] {"x;y", "z"}));
        // Only cells holding the separator are quoted: with a comma, "a,b" is quoted and x;y is
        // not; with a semicolon, the reverse.
        assertEquals("x;y,z" + NL + "\"a,b\",3" + NL, JTableExporter.exportTablAsText(table, ",").toString());
        assertEquals("\"x;y\";z" + NL + "a,b;3" + NL, JTableExporter.exportTablAsText(table, ";").toString());
        // as shown, after a column was dragged
        table.moveColumn(1, 0);
        // After moveColumn the export follows the on-screen column order, not the model's.
        assertEquals("z,x;y" + NL + "3,\"a,b\"" + NL, JTableExporter.exportTablAsText(table, ",").toString());
    }

    @Test(timeout = 60000)
    public void helpLabelOpensTheGuideAtTheListsSection() throws Exception {
        TestEnv.mdi();
        edt(() -> {
            // scrolling needs a laid-out window
            JFrame main = MDIMain.getMDIMain().getFrame();
            // Packed and shown only once; a later run finds it already visible.
            if (!main.isVisible()) {
                main.pack();
                main.setVisible(true);
            }
            JLabel help = find(openList(), JLabel.class, "jLabel6");
            // A click dispatched directly to the label reaches its mouse listener.
            help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        JEditorPane[] pane = new JEditorPane[1];
        Rectangle[] visible = new Rectangle[1];
        // the page loads and scrolls to its anchor in the background
        for (int i = 0; i < 100 && (visible[0] == null || visible[0].y == 0); i++) {
            Thread.sleep(100);
            edt(() -> {
                // The guide frame is found by its name, userGuide, and its editor pane by type.
                pane[0] = find(find(MDIMain.getMDIMain().getDesktopPane(), JInternalFrame.class, "userGuide"), JEditorPane.class, null);
                visible[0] = pane[0].getVisibleRect();
            });
        }
        edt(() -> {
            HTMLDocument doc = (HTMLDocument) pane[0].getDocument();
            int anchor = -1;
            // Walks every anchor tag for the one named after the list form; if several share the
            // name, the last one wins.
            for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
                if ("frmSequenceDisplayList".equals(it.getAttributes().getAttribute(HTML.Attribute.NAME))) {
                    anchor = it.getStartOffset();
                }
            }
            Rectangle at = pane[0].modelToView2D(anchor).getBounds();
            assertTrue(visible[0].y > 0);
            // The anchor's on-screen position must lie inside the visible area, so the pane
            // scrolled to the section and not just away from the top.
            assertTrue(visible[0] + " " + at, visible[0].contains(at.x, at.y));
        });
    }
}
