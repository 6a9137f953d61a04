package IxraLix.Classes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The summary of one row, one column or the whole cube, over the values of its cells that have
 * hits. Empty cells are only counted, for the missing percentage.
 */
public class CubeSummaryItem {
    private ArrayList<Double> m_Values = new ArrayList<Double>();
    private int m_EmptyCells = 0;
    // The sum starts at 0 and is never NaN: Matrix2D parses the row and column sums back from the
    // table text, and a row without hits must still give a number there.
    private double m_Sum = 0;
    private double m_Avg = Double.NaN;
    private double m_Var = Double.NaN;
    private double m_MissingPercentage = 0;

    public double getSum() {
        return m_Sum;
    }

    /**
     * NaN when no cell has hits; the table shows "-" then.
     */
    public double getAvg() {
        return m_Avg;
    }

    /**
     * The population variance of the values; NaN when no cell has hits.
     */
    public double getVar() {
        return m_Var;
    }

    public double getMissingPercentage() {
        return m_MissingPercentage;
    }

    void addValue(double value) {
        m_Values.add(value);
        m_Sum += value;
    }

    void addEmptyCell() {
        m_EmptyCells++;
    }

    ArrayList<Double> getValues() {
        return m_Values;
    }

    void calculate() {
        m_Avg = m_Sum / m_Values.size();
        double squares = 0;
        Iterator<Double> it = m_Values.iterator();
        while (it.hasNext()) {
            double d = it.next() - m_Avg;
            squares += d * d;
        }
        m_Var = squares / m_Values.size();
    }

    /**
     * The share of empty cells among the noOfCells cells of the row or column, in percent.
     */
    void calculateMissingPercentage(int noOfCells) {
        m_MissingPercentage = 100.0 * m_EmptyCells / noOfCells;
    }

    void setMissingPercentage(double value) {
        m_MissingPercentage = value;
    }
}
