/*
 * Records a table's preferred column widths when built and puts them back later, matched by column
 * index.
 */
package IxraLix.GUI.Classes;

import java.util.ArrayList;

import javax.swing.JTable;

public class JTableColumnWidthFormatter
{
    private ArrayList<Integer> m_Widths = new ArrayList<Integer>();

    public JTableColumnWidthFormatter(JTable table)
    {
        for(int i=0;i<table.getColumnCount(); i++)
        {
            int w = table.getColumnModel().getColumn(i).getPreferredWidth();
            m_Widths.add(w);
        }
    }

    /**
     * The table must have at least as many columns as were recorded, or getColumn throws.
     */
    public void applyWidths(JTable table)
    {
        for(int i=0;i< m_Widths.size(); i++)
        {
            int w = m_Widths.get(i);
            table.getColumnModel().getColumn(i).setPreferredWidth(w);
        }

    }

}
