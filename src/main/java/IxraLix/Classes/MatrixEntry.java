package IxraLix.Classes;

import java.util.Iterator;

/**
 * One cell of the cube: the hits that fall in it, the value the chosen calculation gives them, and
 * whether the user has selected the cell.
 */
public class MatrixEntry {
    private HitCollection m_Hits = new HitCollection();
    private double m_Value = 0;
    private boolean m_IsSelected = false;

    public HitCollection getHits() {
        return m_Hits;
    }

    public double getValue() {
        return m_Value;
    }

    public void setValue(double value) {
        m_Value = value;
    }

    public boolean getIsSelected() {
        return m_IsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        m_IsSelected = isSelected;
    }

    /**
     * The normalized and percentile modes start from the count: Matrix2D turns the counts into
     * shares afterwards. SUM, AVG and VAR work on the statistic at statisticsIndex; VAR is the
     * population variance, so a cell with one hit gives 0 rather than a division by zero.
     */
    public void calculateCellValue(Matrix2D.STATISTICAL_CALCULATION mode, int statisticsIndex) {
        m_Value = 0;
        if (m_Hits.isEmpty()) {
            return;
        }
        switch (mode) {
            case COUNT:
            case ROW_NORMALIZED:
            case COL_NORMALIZED:
            case ROW_PERCENTILES_rising:
            case ROW_PERCENTILES_falling:
            case COL_PERCENTILES_rising:
            case COL_PERCENTILES_falling:
                m_Value = m_Hits.size();
                break;
            case SUM:
                m_Value = getSum(statisticsIndex);
                break;
            case AVG:
                m_Value = getSum(statisticsIndex) / m_Hits.size();
                break;
            case VAR:
                double avg = getSum(statisticsIndex) / m_Hits.size();
                double squares = 0;
                Iterator<Hit> it = m_Hits.iterator();
                while (it.hasNext()) {
                    double d = it.next().getStatistics().get(statisticsIndex).getValue() - avg;
                    squares += d * d;
                }
                m_Value = squares / m_Hits.size();
                break;
        }
    }

    private double getSum(int statisticsIndex) {
        double sum = 0;
        Iterator<Hit> it = m_Hits.iterator();
        while (it.hasNext()) {
            sum += it.next().getStatistics().get(statisticsIndex).getValue();
        }
        return sum;
    }
}
