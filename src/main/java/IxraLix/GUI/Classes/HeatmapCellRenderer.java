/*
 * Colours the data cells of the cube table as a heatmap, after the base class has styled headers,
 * totals and selected cells.
 */
package IxraLix.GUI.Classes;

import IxraLix.Classes.GlobalUtils;
import IxraLix.Classes.Matrix2D;
import IxraLix.GUI.MDIMain;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class HeatmapCellRenderer extends BasicCubeTableCellRenderer
{
    private String m_EmptyCellValue = "";


    @Override
    public void init(Matrix2D matrix)
    {
        // The base init builds the heatmap and the total indices; "-" then marks cells that hold
        // no value.
        super.init(matrix);
        m_EmptyCellValue = "-";
        
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {

        Component c = super.applyCommonStyle(table, value, isSelected, hasFocus, row, column);
        // Null means an unselected data cell, the only kind of cell the base style leaves to this
        // class.
        if(c == null)
        {
                        
            c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(m_EmptyCellValue.equals(value)) //No value
            {
                c.setBackground(java.awt.Color.black);
                c.setForeground(java.awt.Color.white);
            }
            else
            {

                try
                {
                    // A value that fails to parse shows an error message and keeps the default
                    // colours. The text colour is chosen from the background colour.
                    double numValue = java.lang.Double.parseDouble(value.toString());
                    Color thisColor = super.getHeatmap().getColour(numValue);
                    c.setBackground(thisColor);
                    c.setForeground(GlobalUtils.getForegroundColor(thisColor));
                }
                catch(Exception ex)
                {
                    MDIMain.getMDIMain().showErrorMessage(ex);
                }
            }

        }

        return c;
    }

}
