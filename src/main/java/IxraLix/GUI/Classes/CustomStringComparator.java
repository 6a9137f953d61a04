/*
 * Orders the cells of one cube table column and picks a rule from the column's position: column 0
 * holds row headers, the last column missing values, the one before it summaries, and every other
 * column data cells. Pairs that a rule cannot order, such as summary labels or values that fail to
 * parse, compare as equal (0).
 */
package IxraLix.GUI.Classes;

import java.util.Comparator;

public class CustomStringComparator implements Comparator<String>
{
    private int m_Column = 0;
    private int m_Cols = 0;
    private String m_MissingText = "";
    private String m_SummariesText = "";
    private String m_SummaryValueSuffix = "";


    public CustomStringComparator(int col, int noOfCols, String summariesText, String missingText, String summaryValueSuffix)
    {
        m_Column = col;
        m_Cols = noOfCols;
        m_SummariesText = summariesText;
        m_MissingText = missingText;
        m_SummaryValueSuffix = summaryValueSuffix;
    }


    /**
     * With 6 columns, column 5 uses the missing rule, column 4 the summary rule, and columns 1 to
     * 3 the data cell rule.
     */
    public int compare(String s1, String s2)
    {
        int res = 99;
        if(m_Column == 0)
        {
            res = compareRowHeaderColumn(s1, s2);
        }
        else if (m_Column == m_Cols - 1)
        {
            res = compareMissingColumn(s1, s2);
        }
        else if (m_Column == m_Cols - 2)
        { 
            res = compareSummaryColumn(s1, s2);
        }
        else
        {
            res = compareTableCellColumn(s1, s2);
        }
        return res;
    }

    /**
     * Values ending with the summary suffix and empty strings compare equal to anything. Two
     * numbers compare numerically, and a pair that fails to parse keeps res at 0.
     */
    private int compareSummaryColumn(String s1, String s2)
    {
        int res = 0;
        if(s1.endsWith(this.m_SummaryValueSuffix) || s2.endsWith(m_SummaryValueSuffix))
            res = 0;
        else if(s1.equals("") || s2.equals(""))
            res = 0;
        else
        {
            try
            {
                Double f1 = Double.parseDouble(s1);
                Double f2 = Double.parseDouble(s2);
                res = f1.compareTo(f2);
            }
            catch(Exception ex)
            {
            }
        }
        return res;
    }

    /**
     * Same rules as the summary column.
     */
    private int compareMissingColumn(String s1, String s2)
    {
        int res = 0;
        if(s1.endsWith(m_SummaryValueSuffix) || s2.endsWith(m_SummaryValueSuffix))
            res = 0;
        else if(s1.equals("") || s2.equals(""))
            res = 0;
        else
        {
            try
            {
                Double f1 = Double.parseDouble(s1);
                Double f2 = Double.parseDouble(s2);
                res = f1.compareTo(f2);
            }
            catch(Exception ex)
            {

            }
        }
        return res;
    }

    /**
     * The summaries and missing labels compare equal to any header. Other headers compare with
     * String.compareTo, so uppercase letters sort before lowercase.
     */
    private int compareRowHeaderColumn(String s1, String s2)
    {
        int res = 0;
        if(s1.equals(m_SummariesText) || s2.equals(m_SummariesText) || s1.equals(m_MissingText) || s2.equals(m_MissingText))
            res = 0;
        else
            res = s1.compareTo(s2);
        return res;
    }

    /**
     * "-" (no value) sorts before numbers, and two of them compare equal. A value ending with the
     * suffix compares equal, as does one that fails to parse.
     */
    private int compareTableCellColumn(String s1, String s2)
    {
        int res = 0;
        if(s1.endsWith(m_SummaryValueSuffix) || s2.endsWith(m_SummaryValueSuffix))
            res = 0;
        else
        {
            if(s1.equals("-") && s2.equals("-"))
                res = 0;
            else if(s1.equals("-"))
                res = -1;
            else if(s2.equals("-"))
                res = 1;
            else
            {
                // Double.compareTo orders numerically, so "9" sorts before "10".
                try
                {
                    Double f1 = Double.parseDouble(s1);
                    Double f2 = Double.parseDouble(s2);
                    res = f1.compareTo(f2);
                }
                catch(Exception ex)
                {
                }
            }
        }
        return res;
    }

}
