package IxraLix.Classes;

import IxraLix.GUI.MDIMain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cuts the range of one statistic over all hits of a dataset into equal intervals, so that a
 * statistic can serve as a cube dimension. Exponential statistics (E-values) span many orders of
 * magnitude, so they are cut on log10 of their positive values; a 0 has no logarithm and goes to
 * the first interval, next to the smallest values.
 */
public class StatIntervalUtil {
    private HitStatistic.Type m_Type = HitStatistic.Type.Linear;
    private int m_NoOfIntervals = 1;
    private double m_Min = Double.POSITIVE_INFINITY;
    private double m_Max = Double.NEGATIVE_INFINITY;

    public StatIntervalUtil(QuerySequenceCollection queries, int statisticsIndex, int noOfIntervals) {
        m_Type = queries.getStatisticsDescriptions().get(statisticsIndex).getType();
        m_NoOfIntervals = noOfIntervals;

        Iterator<QuerySequence> itQ = queries.iterator();
        while (itQ.hasNext()) {
            Iterator<Hit> itH = itQ.next().getHits().iterator();
            while (itH.hasNext()) {
                double value = itH.next().getStatistics().get(statisticsIndex).getValue();
                if (m_Type == HitStatistic.Type.Exponential) {
                    if (value <= 0) {
                        continue;
                    }
                    value = Math.log10(value);
                }
                m_Min = Math.min(m_Min, value);
                m_Max = Math.max(m_Max, value);
            }
        }
        // No value seen (no hits, or an Exponential statistic that is 0 everywhere): one point.
        if (m_Min > m_Max) {
            m_Min = 0;
            m_Max = 0;
        }
    }

    /**
     * Intervals are closed at the bottom and open at the top, except the last one, which also
     * holds the maximum. When all values are equal everything is in the first interval.
     */
    public int getIntervalIndex(HitStatistic stat) {
        double value = stat.getValue();
        if (m_Type == HitStatistic.Type.Exponential) {
            if (value <= 0) {
                return 0;
            }
            value = Math.log10(value);
        }
        if (m_Max == m_Min) {
            return 0;
        }
        int index = (int) Math.floor((value - m_Min) * m_NoOfIntervals / (m_Max - m_Min));
        if (index >= m_NoOfIntervals) {
            index = m_NoOfIntervals - 1;
        }
        return index;
    }

    /**
     * One "from - to" label per interval, led by first unless it is null (a column header list
     * needs a text above the row headers, a row header list does not). Linear bounds are rounded
     * as the cube's cells are; Exponential ones are shown as values, not logarithms.
     */
    public ArrayList<String> getAsTableHeaderDatasource(String first) {
        ArrayList<String> headers = new ArrayList<String>();
        if (first != null) {
            headers.add(first);
        }

        int decimalPlaces = MDIMain.getMDIMain().getPreferences().getLinearStatisticsDecimalPlaces();
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        symb.setExponentSeparator("e");
        DecimalFormat expFormatter = new DecimalFormat(MDIMain.getMDIMain().getPreferences().getExponentailStatisticsFormat(), symb);

        double width = (m_Max - m_Min) / m_NoOfIntervals;
        for (int i = 0; i < m_NoOfIntervals; i++) {
            double from = m_Min + i * width;
            double to = m_Min + (i + 1) * width;
            if (m_Type == HitStatistic.Type.Exponential) {
                headers.add(expFormatter.format(Math.pow(10, from)) + " - " + expFormatter.format(Math.pow(10, to)));
            } else {
                headers.add(GlobalUtils.Round(from, decimalPlaces) + " - " + GlobalUtils.Round(to, decimalPlaces));
            }
        }
        return headers;
    }
}
