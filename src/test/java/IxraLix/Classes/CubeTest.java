package IxraLix.Classes;

import static org.junit.Assert.assertEquals;

import IxraLix.GUI.MDIMain;
import IxraLix.TestEnv;

import org.junit.Before;
import org.junit.Test;

/**
 * The cube's rules on the sample (src/test/resources/blastp.txt). Its 8 hits, as query/gi with
 * identity, E-value and bit score: query1: 1002 (50, 0, 104), 1001 (50, 1e-36, 104); query2: 1004
 * and 1003 (50, 2e-35, 101), 1006 (11, 0.005, 19.2); query3: 1006 and 1005 (50, 2e-33, 96.7),
 * 1004 (11, 0.006, 19.2). Every query is 50 long. query4 has no hits and is not imported.
 */
public class CubeTest {
    private static final int IDENTITY = 0;
    private static final int QUERY_LENGTH = 7;
    private static final int EVALUE = 9;
    private static final int BITSCORE = 10;

    private QuerySequenceCollection m_Queries;

    @Before
    public void openSample() throws Exception {
        TestEnv.openSample();
        m_Queries = MDIMain.getMDIMain().getQuerySequences();
    }

    private static HitStatistic stat(HitStatistic.Type type, double value) {
        return new HitStatistic("s", "", type, value);
    }

    @Test
    public void intervalIndexesAtTheRangesEnds() {
        // Bit scores 19.2..104 in 4 intervals of 21.2: the minimum in the first, the maximum in
        // the last.
        StatIntervalUtil bits = new StatIntervalUtil(m_Queries, BITSCORE, 4);
        assertEquals(0, bits.getIntervalIndex(stat(HitStatistic.Type.Linear, 19.2)));
        assertEquals(3, bits.getIntervalIndex(stat(HitStatistic.Type.Linear, 104)));
        assertEquals("[Queries, 19.2 - 40.4, 40.4 - 61.6, 61.6 - 82.8, 82.8 - 104.0]", bits.getAsTableHeaderDatasource("Queries").toString());
        assertEquals(4, bits.getAsTableHeaderDatasource(null).size());

        // E-values are cut on log10 from -36 (1e-36) to log10(0.006) = -2.22, 8.44 a step (labels
        // 10^-36, 10^-27.56, ..., 10^-10.67, 0.006); 0 has no logarithm and goes first. 1e-20 is
        // in the second interval, where a linear cut would put it in the first.
        StatIntervalUtil evalues = new StatIntervalUtil(m_Queries, EVALUE, 4);
        assertEquals(0, evalues.getIntervalIndex(stat(HitStatistic.Type.Exponential, 0)));
        assertEquals(0, evalues.getIntervalIndex(stat(HitStatistic.Type.Exponential, 1e-36)));
        assertEquals(1, evalues.getIntervalIndex(stat(HitStatistic.Type.Exponential, 1e-20)));
        assertEquals(3, evalues.getIntervalIndex(stat(HitStatistic.Type.Exponential, 0.006)));
        assertEquals("1.00e-36 - 2.78e-28", evalues.getAsTableHeaderDatasource(null).get(0));
        assertEquals("2.16e-11 - 6.00e-3", evalues.getAsTableHeaderDatasource(null).get(3));

        // All query lengths are 50: no range, everything in the first interval.
        assertEquals(0, new StatIntervalUtil(m_Queries, QUERY_LENGTH, 3).getIntervalIndex(stat(HitStatistic.Type.Linear, 50)));
    }

    private static String column(Object[][] table, int col) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < table.length; row++) {
            sb.append(row == 0 ? "" : "|").append(table[row][col]);
        }
        return sb.toString();
    }

    /**
     * Queries as rows against query length in 2 intervals: all hits of a query fall in the first
     * column, the second stays empty. Cells over identity: query1 {50, 50}, query2 and query3
     * {50, 50, 11}. Summaries are over the cells' values, so a row of one cell has that value as
     * its mean and 0 as its variance. An empty column sums to 0 but has no mean ("-").
     */
    @Test
    public void eachCalculationModesCellValuesAndSummaries() {
        Matrix2D m = queriesByQueryLength(2, 3);

        Object[][] t = table(m, Matrix2D.STATISTICAL_CALCULATION.COUNT);
        assertEquals("2.0|3.0|3.0|8.0 |0.0 ", column(t, 1));
        assertEquals("-|-|-|0.0 |100.0 ", column(t, 2));
        assertEquals("2.0|3.0|3.0|8.0 |", column(t, 3));
        assertEquals("50.0|50.0|50.0||0.0 ", column(t, 4));

        t = table(m, Matrix2D.STATISTICAL_CALCULATION.SUM);
        assertEquals("100.0|111.0|111.0|322.0 |0.0 ", column(t, 1));
        assertEquals("-|-|-|0.0 |100.0 ", column(t, 2));
        assertEquals("100.0|111.0|111.0|322.0 |", column(t, 3));

        // Mean of the cells: (50 + 37 + 37) / 3.
        t = table(m, Matrix2D.STATISTICAL_CALCULATION.AVG);
        assertEquals("50.0|37.0|37.0|41.33 |0.0 ", column(t, 1));
        assertEquals("-|-|-|- |100.0 ", column(t, 2));
        assertEquals("50.0|37.0|37.0|41.33 |", column(t, 3));

        // {50, 50, 11}: mean 37, (13^2 + 13^2 + 26^2) / 3 = 338. Cells 0, 338, 338: 228488 / 9.
        t = table(m, Matrix2D.STATISTICAL_CALCULATION.VAR);
        assertEquals("0.0|338.0|338.0|25387.56 |0.0 ", column(t, 1));
        assertEquals("0.0|0.0|0.0|25387.56 |", column(t, 3));
    }

    /**
     * The first rows queries of the sample against query length in that many intervals.
     */
    private Matrix2D queriesByQueryLength(int intervals, int rows) {
        Matrix2D m = new Matrix2D(intervals, rows, "-", "Summaries", "Missing", " ");
        m.setDimX(new Dimension("Query length", new StatIntervalUtil(m_Queries, QUERY_LENGTH, intervals)));
        m.setDimY(new Dimension(Dimension.Type.Queries));
        m.populateMatrix(QUERY_LENGTH, -1, m_Queries);
        return m;
    }

    private Object[][] table(Matrix2D m, Matrix2D.STATISTICAL_CALCULATION mode) {
        m.calculateValues(mode, IDENTITY);
        return m.getAsTableContentDatasource(m_Queries, mode, IDENTITY, null);
    }

    /**
     * The grand total's missing percentage counts the read hits that fell outside the grid: a
     * grid of two query rows drops query3's 3 hits of 8.
     */
    @Test
    public void hitsOutsideTheGridAreMissingFromTheGrandTotal() {
        Matrix2D m = queriesByQueryLength(1, 2);
        Object[][] t = table(m, Matrix2D.STATISTICAL_CALCULATION.COUNT);
        assertEquals("5.0 ", t[2][2]);
        assertEquals("37.5 ", t[3][3]);
    }
}
