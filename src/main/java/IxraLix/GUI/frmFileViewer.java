package IxraLix.GUI;

/**
 * Shows a text (extracted FASTA records, alignments, headers, an exported table) read-only, so
 * that the user can read it or copy it from here.
 */
public class frmFileViewer extends javax.swing.JInternalFrame {

    /** Creates new form frmFileViewer */
    public frmFileViewer(String title, String text) {
        initComponents();
        setTitle(title);
        txtContent.setText(text);
        // Show the start of the text, not its end where setText leaves the caret.
        txtContent.setCaretPosition(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        txtContent = new javax.swing.JTextArea();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmFileViewer.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        txtContent.setEditable(false);
        txtContent.setColumns(80);
        // A fixed-width font keeps the columns of BLAST alignments in line.
        txtContent.setFont(resourceMap.getFont("txtContent.font")); // NOI18N
        txtContent.setRows(25);
        txtContent.setName("txtContent"); // NOI18N
        jScrollPane1.setViewportView(txtContent);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtContent;
    // End of variables declaration//GEN-END:variables

}
