package IxraLix.GUI.Classes;

import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CustomRowSorter extends TableRowSorter<TableModel>
{

    public CustomRowSorter(TableModel tm)
    {
        super.setModel(tm);
    }

    @Override
    public Comparator<?> getComparator(int column)
    {

        // Used for every column. "-" sorts before other values, and two of them compare equal.
        // Two numbers compare numerically, so "9" comes before "10"; if either fails to parse,
        // both compare as text, where "10" comes before "9".
        Comparator <String> strComp = new Comparator<String>(){

            public int compare(String s1, String s2)
            {
                int res = 0;
                if(s1.equals("-") && s2.equals("-"))
                    res = 0;
                else if(s1.equals("-"))
                    res = -1;
                else if(s2.equals("-"))
                    res = 1;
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
                        res = s1.compareTo(s2);
                    }
                }
                return res;
            }
        };

        return strComp;
        
    }
}
