package IxraLix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import IxraLix.Classes.ClipboardCollection;
import IxraLix.Classes.Dimension;
import IxraLix.Classes.Heatmap;
import IxraLix.Classes.Hit;
import IxraLix.Classes.Matrix2D;
import IxraLix.GUI.Classes.CustomRowSorter;
import IxraLix.GUI.Classes.CustomStringComparator;
import IxraLix.TestEnv;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import org.junit.Before;
import org.junit.Test;

/**
 * frmCube on the sample (see CubeTest for its hits): bit score in 2 intervals, 19.2 - 61.6 and
 * 61.6 - 104, against the queries. Counts: query1 [-, 2] (1002, 1001), query2 [1 (1006), 2 (1004,
 * 1003)], query3 [1 (1004), 2 (1006, 1005)].
 */
public class frmCubeTest {
    private frmCube m_Cube;

    @Before
    public void showCountCube() throws Exception {
        TestEnv.openSample();
        m_Cube = new frmCube();
        m_Cube.cmbDimX.setSelectedItem(Dimension.Type.Statistic);
        m_Cube.cmbStatX.setSelectedItem("Bitscore");
        m_Cube.txtIntervalsX.setText("2");
        m_Cube.cmbDimY.setSelectedItem(Dimension.Type.Queries);
        show(Matrix2D.STATISTICAL_CALCULATION.COUNT);
    }

    private void show(Matrix2D.STATISTICAL_CALCULATION mode) {
        m_Cube.cmbCalculation.setSelectedItem(mode);
        m_Cube.btnShow.doClick();
    }

    private String row(int row) {
        StringBuilder sb = new StringBuilder();
        for (int col = 0; col < m_Cube.tblCube.getModel().getColumnCount(); col++) {
            sb.append(col == 0 ? "" : "|").append(m_Cube.tblCube.getModel().getValueAt(row, col));
        }
        return sb.toString();
    }

    private String column(int col) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < m_Cube.tblCube.getModel().getRowCount(); row++) {
            sb.append(row == 0 ? "" : "|").append(m_Cube.tblCube.getModel().getValueAt(row, col));
        }
        return sb.toString();
    }

    private Component render(int row, int col) {
        return m_Cube.tblCube.prepareRenderer(m_Cube.tblCube.getCellRenderer(row, col), row, col);
    }

    /**
     * The selected hits as "query/gi", sorted.
     */
    private static String hits(List<Hit> hits) {
        ArrayList<String> names = new ArrayList<String>();
        for (Hit h : hits) {
            names.add(h.getQuerySequence().getName().split(" ")[0] + "/" + h.getSequence().getGiNumber());
        }
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void countsWithSummariesMissingAndHeatmap() {
        StringBuilder headers = new StringBuilder();
        for (int col = 0; col < m_Cube.tblCube.getColumnCount(); col++) {
            headers.append(col == 0 ? "" : "|").append(m_Cube.tblCube.getColumnName(col));
        }
        assertEquals("Queries|19.2 - 61.6|61.6 - 104.0|Summaries|Missing %", headers.toString());
        assertEquals("query1 alpha kinase fragment|-|2.0|2.0|50.0", row(0));
        assertEquals("query2 beta transporter|1.0|2.0|3.0|0.0", row(1));
        assertEquals("query3 gamma synthase|1.0|2.0|3.0|0.0", row(2));
        assertEquals("Summaries|2.0 |6.0 |8.0 |", row(3));
        assertEquals("Missing %|33.33 |0.0 ||0.0 ", row(4));

        // No hits: white on black; the counts span the heat map from 1 to 2.
        assertEquals(Color.black, render(0, 1).getBackground());
        assertEquals(new Heatmap(1, 2).getColour(1), render(1, 1).getBackground());
        assertEquals(new Heatmap(1, 2).getColour(2), render(0, 2).getBackground());
    }

    @Test
    public void clickedCellsHitsGoToTheClipboard() {
        m_Cube.tableClicked(1, 1); // query2's low cell
        m_Cube.tableClicked(0, 0); // query1's row header: both its cells
        m_Cube.tableClicked(3, 2); // summary under the high column, which has query1's: cleared
        m_Cube.tableClicked(3, 2); // now without a selection: all of it
        m_Cube.tableClicked(2, 2); // query3's high cell toggled off again
        assertTrue(render(1, 1).getFont().isBold());
        assertFalse(render(2, 2).getFont().isBold());

        m_Cube.btnAddToClipboard.doClick();
        assertEquals("[query1/1001, query1/1002, query2/1003, query2/1004, query2/1006]",
                hits(MDIMain.getMDIMain().getClipboards().get(ClipboardCollection.DEFAULT_CLIPBOARD).getHits()));
    }

    @Test
    public void thresholdAndLeftmostRightmostSelection() {
        // A value equal to the threshold counts as above it; the other cells with hits are cleared.
        m_Cube.txtThreshold.setText("2");
        m_Cube.btnSelectAbove.doClick();
        assertEquals("[query1/1001, query1/1002, query2/1003, query2/1004, query3/1005, query3/1006]", hits(m_Cube.m_Matrix.getSelectedHits()));
        m_Cube.btnSelectBelow.doClick();
        assertEquals("[query2/1006, query3/1004]", hits(m_Cube.m_Matrix.getSelectedHits()));

        // Leftmost skips query1's empty cell.
        m_Cube.btnClear.doClick();
        m_Cube.btnSelectLeftmost.doClick();
        assertEquals("[query1/1001, query1/1002, query2/1006, query3/1004]", hits(m_Cube.m_Matrix.getSelectedHits()));
        m_Cube.btnClear.doClick();
        m_Cube.btnSelectRightmost.doClick();
        assertEquals(6, m_Cube.m_Matrix.getSelectedHits().size());
    }

    /**
     * Shares of the row (query2: 1/3, 2/3) or column (low: -, 1/2, 1/2; high: 1/3 each), as they
     * are or accumulated rising (left to right, top down) or falling (the other way). The
     * summaries are no longer sums: 1.0 and N/A, and the grand total counts the rows or columns.
     */
    @Test
    public void normalizedAndPercentileModes() {
        show(Matrix2D.STATISTICAL_CALCULATION.ROW_NORMALIZED);
        assertEquals("query2 beta transporter|0.33|0.67|1.0 |0.0", row(1));
        assertEquals("Summaries|N/A|N/A|3 |", row(3));
        // The shares span the heat map from 0 to 1, not the counts' 1 to 2.
        assertEquals(new Heatmap(0, 1).getColour(1), render(0, 2).getBackground());
        // Sorted descending by the summaries, the Summaries row stays below the data.
        m_Cube.tblCube.getRowSorter().toggleSortOrder(3);
        m_Cube.tblCube.getRowSorter().toggleSortOrder(3);
        assertEquals("Summaries", m_Cube.tblCube.getValueAt(3, 0));

        show(Matrix2D.STATISTICAL_CALCULATION.COL_NORMALIZED);
        assertEquals("19.2 - 61.6|-|0.5|0.5|1.0 |33.33 ", m_Cube.tblCube.getColumnName(1) + "|" + column(1));
        assertEquals("N/A|N/A|N/A|2 |", column(3));

        show(Matrix2D.STATISTICAL_CALCULATION.ROW_PERCENTILES_rising);
        assertEquals("query2 beta transporter|0.33|1.0|N/A|0.0", row(1));
        show(Matrix2D.STATISTICAL_CALCULATION.ROW_PERCENTILES_falling);
        assertEquals("query2 beta transporter|1.0|0.67|N/A|0.0", row(1));

        show(Matrix2D.STATISTICAL_CALCULATION.COL_PERCENTILES_rising);
        assertEquals("0.33|0.67|1.0|N/A|0.0 ", column(2));
        show(Matrix2D.STATISTICAL_CALCULATION.COL_PERCENTILES_falling);
        assertEquals("-|1.0|0.5|N/A|33.33 ", column(1));
        assertEquals("Summaries|N/A|N/A|N/A |", row(3));
    }

    /**
     * Columns of a 5-column cube table: 0 row headers, 1-2 cells, 3 summaries, 4 missing.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void customStringComparatorColumnRules() {
        CustomStringComparator header = comparator(0);
        assertTrue(header.compare("query2", "query10") > 0);
        assertEquals(0, header.compare("Summaries", "a"));
        assertEquals(0, header.compare("a", "Missing %"));

        // Cells: no value first, numbers by value, summary cells (with the suffix) stay.
        CustomStringComparator cells = comparator(1);
        assertTrue(cells.compare("-", "1.0") < 0);
        assertTrue(cells.compare("1.0", "-") > 0);
        assertEquals(0, cells.compare("-", "-"));
        // the same rule in the sequence display's sorter
        assertEquals(0, ((Comparator<String>) new CustomRowSorter(new DefaultTableModel()).getComparator(0)).compare("-", "-"));
        assertTrue(cells.compare("10.0", "9.0") > 0);
        assertTrue(cells.compare("1.00e-5", "2.0") < 0);
        assertEquals(0, cells.compare("2.0 ", "1.0"));

        for (int col = 3; col <= 4; col++) {
            CustomStringComparator summary = comparator(col);
            assertTrue(summary.compare("10.0", "9.0") > 0);
            assertEquals(0, summary.compare("8.0 ", "1.0"));
            assertEquals(0, summary.compare("", "1.0"));
        }
    }

    private static CustomStringComparator comparator(int col) {
        return new CustomStringComparator(col, 5, "Summaries", "Missing %", " ");
    }
}
