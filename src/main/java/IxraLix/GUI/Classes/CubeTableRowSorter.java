/*
 * Row sorter for the cube table that gives each column a CustomStringComparator carrying the
 * summary and missing labels and the summary suffix.
 */
package IxraLix.GUI.Classes;

import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CubeTableRowSorter extends TableRowSorter<TableModel>
{
    private String m_MissingText = "";
    private String m_SummariesText =""; 
    private String m_SummaryValueSuffix = "";

    public CubeTableRowSorter(TableModel tm, String summariesText, String missingText, String summaryValueSuffix)
    {
        super.setModel(tm);
        m_SummariesText = summariesText;
        m_MissingText = missingText;
        m_SummaryValueSuffix = summaryValueSuffix;
    }

    /**
     * A new comparator is built on each call, and it uses the model's current column count to tell
     * the summary and missing columns apart.
     */
    @Override
    public Comparator<?> getComparator(int column)
    {
        return new CustomStringComparator(column, super.getModel().getColumnCount(), m_SummariesText, m_MissingText, m_SummaryValueSuffix);
    }
}
