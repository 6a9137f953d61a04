/*
 * Turns a table into delimited text: one header line, then one line per row, with fields joined by
 * the given separator.
 */
package IxraLix.GUI.Classes;

import IxraLix.Classes.GlobalUtils;

import javax.swing.JTable;

public class JTableExporter
{
    /**
     * Headers and cells are both read through the table, so the text is the table as shown, in its
     * column and row order.
     */
    public static StringBuilder exportTablAsText(JTable table, String fieldSeparator)
    {
        StringBuilder content = new StringBuilder();
        String sep = "";
        Object o;
        String value = "";

        int headerColCount = table.getTableHeader().getColumnModel().getColumnCount();
        for(int i=0;i<headerColCount;i++)
        {
           o = table.getColumnModel().getColumn(i).getHeaderValue();
            value = o.toString().trim();
            // A field containing the separator is wrapped in double quotes, so with "," the value
            // b,c is written as "b,c".
            if(value.contains(fieldSeparator))
                value = "\"" + value + "\"";
           content.append(sep);
           content.append(value);
           // sep starts empty so no line begins with a separator; from the second field on it
           // holds the separator.
           sep = fieldSeparator;
        }
        content.append(GlobalUtils.NEWLINE);

        sep = "";
        int rowCount = table.getRowCount();
        int colCount = table.getColumnCount();
        for(int row = 0;row < rowCount;row++)
        {


            for(int col=0;col < colCount;col++)
            {
                o = table.getValueAt(row, col);
                value = o.toString().trim();
                if(value.contains(fieldSeparator))
                     value = "\"" + value + "\"";
                content.append(sep);
                content.append(value);
                sep = fieldSeparator;
            }
            // Reset so the next row also starts without a separator.
            sep = "";
            content.append(GlobalUtils.NEWLINE);
        }
        return content;
    }
}
