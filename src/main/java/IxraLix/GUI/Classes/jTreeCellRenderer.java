/*
 * Tree renderer that paints node text red or black. Sequence and String user objects are always
 * red. An IDNameHolder is red when its ID is a key of getLCATaxNodes() of the queries' represented
 * tax nodes and black otherwise, and any other node is black.
 */
package IxraLix.GUI.Classes;

import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Classes.Sequence;
import IxraLix.Classes.TaxNodesWrapper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class jTreeCellRenderer extends DefaultTreeCellRenderer
{

    private TaxNodesWrapper m_TaxNodesWrapper = null;
    private QuerySequenceCollection m_Queries = null;

    public jTreeCellRenderer(TaxNodesWrapper taxNodesWrapper, QuerySequenceCollection queries)
    {
        m_TaxNodesWrapper = taxNodesWrapper;
        m_Queries = queries;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {

        Component c = super.getTreeCellRendererComponent(tree, value, selected,
                expanded, leaf, row, hasFocus);

        IDNameHolder item = null;
        // Reset first because DefaultTreeCellRenderer returns the same component for every node,
        // so a red from the previous node would otherwise carry over.
        c.setForeground(java.awt.Color.black);
        if(value instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;

            if(treeNode.getUserObject() instanceof Sequence)
            {
                c.setForeground(java.awt.Color.red);
            }
            else if(treeNode.getUserObject() instanceof String)
                    c.setForeground(java.awt.Color.red);
            else if(treeNode.getUserObject() instanceof IDNameHolder)                
            {
                item = (IDNameHolder)treeNode.getUserObject();
                // m_Queries must be set, since it is read for every IDNameHolder node.
                if(m_Queries.getRepresentedTaxNodes().getLCATaxNodes().containsKey(item.getID()))
                    c.setForeground(java.awt.Color.red);
                else
                    c.setForeground(java.awt.Color.black);            
            }

        }

        return c;
    }

}
