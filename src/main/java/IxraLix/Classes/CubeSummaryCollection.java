package IxraLix.Classes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The row, column and grand total summaries of a cube, built while Matrix2D.calculateValues walks
 * the cells.
 */
public class CubeSummaryCollection {
    private ArrayList<CubeSummaryItem> m_RowSummaries = new ArrayList<CubeSummaryItem>();
    private ArrayList<CubeSummaryItem> m_ColumnSummaries = new ArrayList<CubeSummaryItem>();
    private CubeSummaryItem m_GrandTotal = new CubeSummaryItem();

    public CubeSummaryCollection(int rows, int cols) {
        for (int i = 0; i < rows; i++) {
            m_RowSummaries.add(new CubeSummaryItem());
        }
        for (int i = 0; i < cols; i++) {
            m_ColumnSummaries.add(new CubeSummaryItem());
        }
    }

    /**
     * The cell's value is already the mode's (a count, sum, mean or variance), so the summaries
     * treat every mode alike.
     */
    public void updateRowandColSummaries(int row, int col, MatrixEntry me, Matrix2D.STATISTICAL_CALCULATION mode) {
        if (me.getHits().size() != 0) {
            m_RowSummaries.get(row).addValue(me.getValue());
            m_ColumnSummaries.get(col).addValue(me.getValue());
        } else {
            m_RowSummaries.get(row).addEmptyCell();
            m_ColumnSummaries.get(col).addEmptyCell();
        }
    }

    /**
     * The grand total's missing percentage is not about empty cells but about hits: the share of
     * the totalNoOfHits read hits that fell outside the grid (hidden taxonomy entries, or no tax
     * id).
     */
    public void calculateFinalSummaries(int totalNoOfHits, Matrix2D.STATISTICAL_CALCULATION mode, Matrix2D matrix) {
        Iterator<CubeSummaryItem> it = m_RowSummaries.iterator();
        while (it.hasNext()) {
            CubeSummaryItem item = it.next();
            item.calculate();
            Iterator<Double> itV = item.getValues().iterator();
            while (itV.hasNext()) {
                m_GrandTotal.addValue(itV.next());
            }
        }
        it = m_ColumnSummaries.iterator();
        while (it.hasNext()) {
            it.next().calculate();
        }
        m_GrandTotal.calculate();

        int hitsInGrid = 0;
        Iterator<ArrayList<MatrixEntry>> itRows = matrix.iterator();
        while (itRows.hasNext()) {
            Iterator<MatrixEntry> itCells = itRows.next().iterator();
            while (itCells.hasNext()) {
                hitsInGrid += itCells.next().getHits().size();
            }
        }
        m_GrandTotal.setMissingPercentage(100.0 * (totalNoOfHits - hitsInGrid) / totalNoOfHits);
    }

    public void calculateMissingPercentages(int capacityX, int capacityY) {
        Iterator<CubeSummaryItem> it = m_RowSummaries.iterator();
        while (it.hasNext()) {
            it.next().calculateMissingPercentage(capacityX);
        }
        it = m_ColumnSummaries.iterator();
        while (it.hasNext()) {
            it.next().calculateMissingPercentage(capacityY);
        }
    }

    public ArrayList<CubeSummaryItem> getRowSummaries() {
        return m_RowSummaries;
    }

    public ArrayList<CubeSummaryItem> getColumnSummaries() {
        return m_ColumnSummaries;
    }

    public CubeSummaryItem getGrandTotal() {
        return m_GrandTotal;
    }
}
