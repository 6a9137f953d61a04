/*
 * Styles the cells of a cube table whose layout comes from a matrix: column 0 holds row headers,
 * then come the data columns, then a summary column and a missing column, with a summary row and a
 * missing row below the data rows. init records those indices and builds the heatmap from the
 * matrix's value range. applyCommonStyle then gives headers, totals and selected cells their look,
 * and returns null for any other cell so that a subclass such as the heatmap renderer can colour
 * it. init must run before rendering, because until then all four indices are 0.
 */
package IxraLix.GUI.Classes;

import IxraLix.Classes.Heatmap;
import IxraLix.Classes.Matrix2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class BasicCubeTableCellRenderer extends DefaultTableCellRenderer
{
        
    private MatteBorder m_SelectedBorder = new javax.swing.border.MatteBorder(1,1,1,1,java.awt.Color.green);
    private MatteBorder m_VerticalSummaryBorder = new javax.swing.border.MatteBorder(2,0,0,0,java.awt.Color.black);
    private MatteBorder m_HorizontalSummaryBorder = new javax.swing.border.MatteBorder(0,2,0,0,java.awt.Color.black);
    private MatteBorder m_GrandTotalSummaryBorder = new javax.swing.border.MatteBorder(2,2,0,0,java.awt.Color.black);
    private BevelBorder m_RowHeaderBorder = new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED);
    private Font m_SelectedFont = null;
    private Font m_SummaryAndMissingFont = null;
    private int m_SummaryRow = 0;
    private int m_SummaryCol = 0;
    private int m_MissingRow = 0;
    private int m_MissingCol = 0;
    private java.awt.Color m_SummaryColor = new java.awt.Color(0.97F, 0.97F, 0.97F);
    private Heatmap m_Heatmap = null;
    
    
    public BasicCubeTableCellRenderer()
    {

    }
    
    /**
     * With getCapacityX 3 and getCapacityY 4, the data sit in columns 1 to 3 and rows 0 to 3, so
     * the summary column is 4, the missing column 5, the summary row 4 and the missing row 5. The
     * columns sit one further right than the rows because column 0 holds the row headers.
     */
    public void init(Matrix2D matrix)
    {
        //Populate the heatmap object with the matrix min/max values
        m_Heatmap = new Heatmap(matrix.getMinValue(), matrix.getMaxValue());
        m_SummaryRow = matrix.getCapacityY();
        m_MissingRow = matrix.getCapacityY() + 1;
        m_SummaryCol = matrix.getCapacityX() + 1;
        m_MissingCol = matrix.getCapacityX() + 2;
    }
    
    /**
     * Replaces only the colour scale; the summary and missing indices set by init stay as they
     * are.
     */
    public void initHeatmap(double minValue, double maxValue)
    {
        m_Heatmap = new Heatmap(minValue, maxValue);
    }
    
    public Heatmap getHeatmap()
    {
        return m_Heatmap;
    }
    
    public Component applyCommonStyle(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        
        Component c = null;
        JComponent jc;
        // Set on every call because the renderer component is shared between cells, and the row
        // header branch switches it to left alignment.
        super.setHorizontalAlignment(SwingConstants.RIGHT);
        if(column == 0) // Row header style
        {
            super.setHorizontalAlignment(SwingConstants.LEFT);
            c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            jc = (JComponent)c;
            c.setBackground(SystemColor.control);
            c.setForeground(SystemColor.textText);
            jc.setBorder(m_RowHeaderBorder);
            jc.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }
        else if(column == m_SummaryCol && row == m_SummaryRow || column == m_MissingCol && row == m_MissingRow) // Grand total cells
        {
            c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                                        
                jc = (JComponent)c;
                
                // Derived once from the first total cell's font and cached, so later calls reuse
                // it.
                if(m_SummaryAndMissingFont == null)
                    m_SummaryAndMissingFont = c.getFont().deriveFont(Font.BOLD | Font.ITALIC);
                c.setBackground(m_SummaryColor);
                c.setForeground(Color.black);
                c.setFont(m_SummaryAndMissingFont);
                if(row == m_SummaryRow && column == m_SummaryCol)
                    jc.setBorder(m_GrandTotalSummaryBorder);
                
        }
        else if(column == m_MissingCol || row == m_MissingRow || column == m_SummaryCol || row == m_SummaryRow) //Any other total or blank cell
        {
            
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                jc = (JComponent)c;
                c.setBackground(m_SummaryColor);
                c.setForeground(Color.black);

                if(row == m_SummaryRow)
                    jc.setBorder(m_VerticalSummaryBorder);
                else if(column == m_SummaryCol)
                    jc.setBorder(m_HorizontalSummaryBorder);
             
        }
        else
        {
            // Unselected data cells fall through with c still null, which tells the caller to
            // render and colour them itself.
            if(isSelected)
            {
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);                
                if(m_SelectedFont == null)
                    m_SelectedFont = c.getFont().deriveFont(Font.BOLD | Font.ITALIC);
                jc = (JComponent)c;
                jc.setBorder(m_SelectedBorder);
                c.setFont(m_SelectedFont);
            }
        }
        
        return c;
    }

}
