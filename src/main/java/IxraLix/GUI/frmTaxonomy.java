package IxraLix.GUI;

import IxraLix.Classes.LCATaxNodes;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Classes.RepresentedTaxNodes;
import IxraLix.Classes.RepresentedTaxNodes.TaxNode;
import IxraLix.GUI.Classes.IDNameHolder;
import IxraLix.GUI.Classes.jTreeCellRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JInternalFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The represented part of the loaded taxonomy as a tree, from the root down, with each hit
 * sequence under its taxon. The queries' lowest common ancestors are drawn red; the selected one
 * can be hidden from the cube's Taxonomy rows and shown again.
 */
public class frmTaxonomy extends javax.swing.JInternalFrame {

    //=====================
    // Private variables
    //=====================
    private QuerySequenceCollection m_Queries = null;
    private org.jdesktop.application.ResourceMap m_ResourceMap = null;

    /**
     * Creates new form frmTaxonomy
     */
    public frmTaxonomy() {
        m_ResourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmTaxonomy.class);
        // The tree shows the dataset that is open now; a file opened later gets a new tree from a
        // new frame.
        m_Queries = MDIMain.getMDIMain().getQuerySequences();
        initComponents();
        initTree();
        updateHideShowButton();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblInfo = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jPanel1 = new javax.swing.JPanel();
        btnHideShow = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(m_ResourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        lblInfo.setText(m_ResourceMap.getString("lblInfo.text")); // NOI18N
        lblInfo.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        lblInfo.setName("lblInfo"); // NOI18N
        getContentPane().add(lblInfo, java.awt.BorderLayout.NORTH);

        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(520, 420));

        jTree1.setName("jTree1"); // NOI18N
        jTree1.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jTree1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnHideShow.setText(m_ResourceMap.getString("btnHideShow.text")); // NOI18N
        btnHideShow.setName("btnHideShow"); // NOI18N
        btnHideShow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnHideShowActionPerformed(evt);
            }
        });
        jPanel1.add(btnHideShow);

        btnClose.setText(m_ResourceMap.getString("btnClose.text")); // NOI18N
        btnClose.setName("btnClose"); // NOI18N
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        jPanel1.add(btnClose);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_jTree1ValueChanged
        updateHideShowButton();
    }//GEN-LAST:event_jTree1ValueChanged

    private void btnHideShowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHideShowActionPerformed
        try {
            // The button is only enabled while an LCA node is selected.
            int taxID = getSelectedLCATaxID();
            LCATaxNodes lcaNodes = m_Queries.getRepresentedTaxNodes().getLCATaxNodes();
            lcaNodes.setVisible(taxID, !lcaNodes.isVisible(taxID));
            updateHideShowButton();

            // Open cubes with a Taxonomy dimension rebuild their rows from the visible entries.
            JInternalFrame[] frames = getDesktopPane().getAllFrames();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof frmCube)
                    ((frmCube) frames[i]).taxEntriesChanged();
            }
        } catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }
    }//GEN-LAST:event_btnHideShowActionPerformed

    /**
     * Builds the tree from the represented tax nodes. Its root only holds the top nodes (normally
     * the NCBI root alone) and the sequences without a taxon, so it is not shown.
     */
    private void initTree() {
        // The Taxonomy menu opens this form only while a taxonomy is loaded, and MDIMain applies it
        // to the open dataset (an empty one too).
        RepresentedTaxNodes represented = m_Queries.getRepresentedTaxNodes();
        jTree1.setCellRenderer(new jTreeCellRenderer(MDIMain.getMDIMain().getTaxNodesWrapper(), m_Queries));

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(m_ResourceMap.getString("Form.title"));
        ArrayList<DefaultMutableTreeNode> lcaTreeNodes = new ArrayList<DefaultMutableTreeNode>();
        ArrayList<TaxNode> tops = sortedByName(represented.getTopNodes());
        for (int i = 0; i < tops.size(); i++)
            root.add(createTreeNode(tops.get(i), represented.getLCATaxNodes(), lcaTreeNodes));

        if (!represented.getSequencesWithoutTaxon().isEmpty()) {
            DefaultMutableTreeNode without = new DefaultMutableTreeNode(m_ResourceMap.getString("withoutTaxon.text"));
            for (int i = 0; i < represented.getSequencesWithoutTaxon().size(); i++)
                without.add(new DefaultMutableTreeNode(represented.getSequencesWithoutTaxon().get(i), false));
            root.add(without);
        }

        jTree1.setModel(new DefaultTreeModel(root));
        jTree1.setRootVisible(false);
        jTree1.setShowsRootHandles(true);

        // The LCA nodes are what the button acts on, so they are opened up to sight; the
        // sequences below them stay folded.
        for (int i = 0; i < lcaTreeNodes.size(); i++)
            jTree1.makeVisible(new TreePath(lcaTreeNodes.get(i).getPath()));
    }

    private DefaultMutableTreeNode createTreeNode(TaxNode node, LCATaxNodes lcaNodes, ArrayList<DefaultMutableTreeNode> lcaTreeNodes) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(new IDNameHolder(node.getTaxID(), node.getName()));
        if (lcaNodes.containsKey(node.getTaxID()))
            lcaTreeNodes.add(treeNode);

        ArrayList<TaxNode> children = sortedByName(node.getChildren());
        for (int i = 0; i < children.size(); i++)
            treeNode.add(createTreeNode(children.get(i), lcaNodes, lcaTreeNodes));
        for (int i = 0; i < node.getSequences().size(); i++)
            treeNode.add(new DefaultMutableTreeNode(node.getSequences().get(i), false));
        return treeNode;
    }

    private ArrayList<TaxNode> sortedByName(ArrayList<TaxNode> nodes) {
        ArrayList<TaxNode> sorted = new ArrayList<TaxNode>(nodes);
        Collections.sort(sorted, new Comparator<TaxNode>() {
            @Override
            public int compare(TaxNode a, TaxNode b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return sorted;
    }

    /**
     * The tax id of the selected node when it is an LCA entry, else -1.
     */
    private int getSelectedLCATaxID() {
        TreePath path = jTree1.getSelectionPath();
        if (path == null)
            return -1;
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (!(item instanceof IDNameHolder))
            return -1;
        int taxID = ((IDNameHolder) item).getID();
        if (!m_Queries.getRepresentedTaxNodes().getLCATaxNodes().containsKey(taxID))
            return -1;
        return taxID;
    }

    /**
     * The button offers what a click would do to the selected LCA entry.
     */
    private void updateHideShowButton() {
        int taxID = getSelectedLCATaxID();
        btnHideShow.setEnabled(taxID != -1);
        if (taxID != -1 && !m_Queries.getRepresentedTaxNodes().getLCATaxNodes().isVisible(taxID))
            btnHideShow.setText(m_ResourceMap.getString("btnHideShow.showText"));
        else
            btnHideShow.setText(m_ResourceMap.getString("btnHideShow.text"));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnHideShow;
    private javax.swing.JLabel lblInfo;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables
}
