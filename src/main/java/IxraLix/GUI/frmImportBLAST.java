package IxraLix.GUI;

import IxraLix.Classes.Preferences;
import IxraLix.Import.BLASTOutImporter_txt;
import IxraLix.Import.BLASTOutImporter_xml;
import IxraLix.Import.BLASTQueryCollection;
import IxraLix.Import.ImportEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.xml.sax.SAXException;

/**
 * File > Import BLAST output...: turns a plain-text or XML BLAST output file into an IxraLix file.
 */
public class frmImportBLAST extends javax.swing.JInternalFrame implements ImportEvent.ImportEventListener {

    /**
     * Rough sizes used to guess, from the file size, how many lines (text) or hits (XML) make one
     * percent of the progress bar. A wrong guess only makes the bar too fast or too slow.
     */
    static final int BYTES_PER_TEXT_LINE = 60;
    static final int BYTES_PER_XML_HIT = 1500;

    private org.jdesktop.application.ResourceMap m_ResourceMap = null;

    /**
     * Creates new form frmImportBLAST
     */
    public frmImportBLAST() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblBLASTfile = new javax.swing.JLabel();
        txtBLASTfile = new javax.swing.JTextField();
        btnBrowseBLASTfile = new javax.swing.JButton();
        lblIxraLixFile = new javax.swing.JLabel();
        txtIxraLixFile = new javax.swing.JTextField();
        btnBrowseIxraLixFile = new javax.swing.JButton();
        lblIdInferer = new javax.swing.JLabel();
        cmbIdInferer = new javax.swing.JComboBox();
        chkWarnMissingGi = new javax.swing.JCheckBox();
        chkWarnMultipleGi = new javax.swing.JCheckBox();
        chkWarnEmptyQueries = new javax.swing.JCheckBox();
        chkImportEmptyQueries = new javax.swing.JCheckBox();
        progressBar = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        btnImport = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        m_ResourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmImportBLAST.class);
        setTitle(m_ResourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        lblBLASTfile.setText(m_ResourceMap.getString("lblBLASTfile.text")); // NOI18N
        lblBLASTfile.setName("lblBLASTfile"); // NOI18N

        txtBLASTfile.setColumns(40);
        txtBLASTfile.setName("txtBLASTfile"); // NOI18N

        btnBrowseBLASTfile.setText(m_ResourceMap.getString("btnBrowseBLASTfile.text")); // NOI18N
        btnBrowseBLASTfile.setName("btnBrowseBLASTfile"); // NOI18N
        btnBrowseBLASTfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseBLASTfileActionPerformed(evt);
            }
        });

        lblIxraLixFile.setText(m_ResourceMap.getString("lblIxraLixFile.text")); // NOI18N
        lblIxraLixFile.setName("lblIxraLixFile"); // NOI18N

        txtIxraLixFile.setColumns(40);
        txtIxraLixFile.setName("txtIxraLixFile"); // NOI18N

        btnBrowseIxraLixFile.setText(m_ResourceMap.getString("btnBrowseIxraLixFile.text")); // NOI18N
        btnBrowseIxraLixFile.setName("btnBrowseIxraLixFile"); // NOI18N
        btnBrowseIxraLixFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseIxraLixFileActionPerformed(evt);
            }
        });

        lblIdInferer.setText(m_ResourceMap.getString("lblIdInferer.text")); // NOI18N
        lblIdInferer.setName("lblIdInferer"); // NOI18N

        // One item per inferer, in the enum's order, so the selected index is the inferer's ordinal.
        javax.swing.DefaultComboBoxModel inferers = new javax.swing.DefaultComboBoxModel();
        for (BLASTQueryCollection.BLASTHitIdInferer inferer : BLASTQueryCollection.BLASTHitIdInferer.values()) {
            inferers.addElement(m_ResourceMap.getString("cmbIdInferer." + inferer.name())); // NOI18N
        }
        cmbIdInferer.setModel(inferers);
        // gi numbers are what the taxonomy and the downloads look sequences up by.
        cmbIdInferer.setSelectedIndex(BLASTQueryCollection.BLASTHitIdInferer.GI_NUMBER.ordinal());
        cmbIdInferer.setName("cmbIdInferer"); // NOI18N

        chkWarnMissingGi.setText(m_ResourceMap.getString("chkWarnMissingGi.text")); // NOI18N
        chkWarnMissingGi.setName("chkWarnMissingGi"); // NOI18N

        chkWarnMultipleGi.setText(m_ResourceMap.getString("chkWarnMultipleGi.text")); // NOI18N
        chkWarnMultipleGi.setName("chkWarnMultipleGi"); // NOI18N

        chkWarnEmptyQueries.setSelected(true);
        chkWarnEmptyQueries.setText(m_ResourceMap.getString("chkWarnEmptyQueries.text")); // NOI18N
        chkWarnEmptyQueries.setName("chkWarnEmptyQueries"); // NOI18N

        chkImportEmptyQueries.setText(m_ResourceMap.getString("chkImportEmptyQueries.text")); // NOI18N
        chkImportEmptyQueries.setName("chkImportEmptyQueries"); // NOI18N

        progressBar.setStringPainted(true);
        progressBar.setName("progressBar"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        txtLog.setEditable(false);
        txtLog.setColumns(60);
        txtLog.setRows(12);
        txtLog.setName("txtLog"); // NOI18N
        jScrollPane1.setViewportView(txtLog);

        btnImport.setText(m_ResourceMap.getString("btnImport.text")); // NOI18N
        btnImport.setName("btnImport"); // NOI18N
        btnImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImportActionPerformed(evt);
            }
        });

        btnClose.setText(m_ResourceMap.getString("btnClose.text")); // NOI18N
        btnClose.setName("btnClose"); // NOI18N
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        // Rows of label, field and button; the flags, bar and log span the width; the log grows.
        getContentPane().setLayout(new java.awt.GridBagLayout());
        addRow(getContentPane(), lblBLASTfile, txtBLASTfile, btnBrowseBLASTfile, 0);
        addRow(getContentPane(), lblIxraLixFile, txtIxraLixFile, btnBrowseIxraLixFile, 1);
        addRow(getContentPane(), lblIdInferer, cmbIdInferer, null, 2);
        addWide(getContentPane(), chkWarnMissingGi, 3, 0);
        addWide(getContentPane(), chkWarnMultipleGi, 4, 0);
        addWide(getContentPane(), chkWarnEmptyQueries, 5, 0);
        addWide(getContentPane(), chkImportEmptyQueries, 6, 0);
        addWide(getContentPane(), progressBar, 7, 0);
        addWide(getContentPane(), jScrollPane1, 8, 1);
        javax.swing.JPanel buttons = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        buttons.add(btnImport);
        buttons.add(btnClose);
        addWide(getContentPane(), buttons, 9, 0);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The two forms' simple GridBagLayout: a row of label, growing field and optional button.
     */
    static void addRow(java.awt.Container pane, javax.swing.JComponent label, javax.swing.JComponent field, javax.swing.JComponent button, int row) {
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.gridy = row;
        c.insets = new java.awt.Insets(4, 4, 4, 4);
        c.anchor = java.awt.GridBagConstraints.WEST;
        pane.add(label, c);
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        pane.add(field, c);
        if (button != null) {
            c.fill = java.awt.GridBagConstraints.NONE;
            c.weightx = 0;
            pane.add(button, c);
        }
    }

    /**
     * A component across the three columns; one with weighty above 0 takes the height left over.
     */
    static void addWide(java.awt.Container pane, javax.swing.JComponent component, int row, double weighty) {
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.gridy = row;
        c.gridwidth = 3;
        c.insets = new java.awt.Insets(4, 4, 4, 4);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.fill = weighty > 0 ? java.awt.GridBagConstraints.BOTH : java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = weighty;
        pane.add(component, c);
    }

    private void btnBrowseBLASTfileActionPerformed(java.awt.event.ActionEvent evt) {
        String filename = MDIMain.getMDIMain().chooseFile(m_ResourceMap.getString("chooseBLASTfile.title"), JFileChooser.FILES_ONLY);
        if (!filename.equals("")) {
            txtBLASTfile.setText(filename);
        }
    }

    private void btnBrowseIxraLixFileActionPerformed(java.awt.event.ActionEvent evt) {
        String filename = MDIMain.getMDIMain().getSaveFilename(m_ResourceMap.getString("chooseIxraLixFile.title"));
        if (!filename.equals("")) {
            txtIxraLixFile.setText(filename);
        }
    }

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * The settings are read here, on the event thread, and the import runs in a worker so the
     * bar and the log can move while a large file is read. The file is offered for opening only
     * after the import and the preferences are written.
     */
    private void btnImportActionPerformed(java.awt.event.ActionEvent evt) {
        final String blastFilename = txtBLASTfile.getText().trim();
        final String ixraLixFilename = txtIxraLixFile.getText().trim();
        if (blastFilename.equals("") || ixraLixFilename.equals("")) {
            MDIMain.getMDIMain().showErrorMessage(new Exception(m_ResourceMap.getString("missingFilenames.message")));
            return;
        }
        if (!MDIMain.getMDIMain().writeFilePermissionOK(ixraLixFilename)) {
            return;
        }
        final BLASTQueryCollection.BLASTHitIdInferer idInferer = BLASTQueryCollection.BLASTHitIdInferer.values()[cmbIdInferer.getSelectedIndex()];
        final boolean warnMissingGi = chkWarnMissingGi.isSelected();
        final boolean warnMultipleGi = chkWarnMultipleGi.isSelected();
        final boolean warnEmptyQueries = chkWarnEmptyQueries.isSelected();
        final boolean importEmptyQueries = chkImportEmptyQueries.isSelected();

        btnImport.setEnabled(false);
        progressBar.setValue(0);
        txtLog.setText("");
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                importBLASTfile(blastFilename, ixraLixFilename, idInferer, warnMissingGi, warnMultipleGi, warnEmptyQueries, importEmptyQueries);
                return null;
            }

            @Override
            protected void done() {
                btnImport.setEnabled(true);
                try {
                    get();
                    int answer = JOptionPane.showConfirmDialog(frmImportBLAST.this, m_ResourceMap.getString("openFile.message", ixraLixFilename),
                            getTitle(), JOptionPane.YES_NO_OPTION);
                    if (answer == JOptionPane.YES_OPTION) {
                        MDIMain.getMDIMain().openIxraLixFile(ixraLixFilename);
                    }
                } catch (ExecutionException ex) {
                    MDIMain.getMDIMain().showErrorMessage(ex.getCause());
                } catch (Exception ex) {
                    MDIMain.getMDIMain().showErrorMessage(ex);
                }
            }
        }.execute();
    }

    /**
     * The import as the dialog runs it, without any dialog: text or XML by the file's first
     * line, XML refused unless well-formed, then the BLAST output file becomes the new file's
     * BLAST output reference. Runs on any thread; progress and messages reach the form through
     * HandleImportEvent.
     */
    void importBLASTfile(String blastFilename, String ixraLixFilename, BLASTQueryCollection.BLASTHitIdInferer idInferer,
            boolean warnMissingGi, boolean warnMultipleGi, boolean warnEmptyQueries, boolean importEmptyQueries) throws Exception {
        int expZeroValue = MDIMain.getMDIMain().getPreferences().getImport_EValZeroExponent();
        long bytes = new File(blastFilename).length();
        if (isXMLfile(blastFilename)) {
            BLASTOutImporter_xml importer = new BLASTOutImporter_xml(expZeroValue, onePercent(bytes, BYTES_PER_XML_HIT),
                    warnMissingGi, warnMultipleGi, warnEmptyQueries, importEmptyQueries);
            // Checked first, so a broken file is refused before any IxraLix file is written.
            try {
                importer.validateXML(blastFilename);
            } catch (SAXException ex) {
                throw new Exception(m_ResourceMap.getString("notWellFormed.message", blastFilename, ex.getMessage()));
            }
            importer.addImportEventListener(this);
            importer.importBLASTOutputFile(blastFilename, ixraLixFilename, idInferer);
        } else {
            BLASTOutImporter_txt importer = new BLASTOutImporter_txt(expZeroValue, onePercent(bytes, BYTES_PER_TEXT_LINE),
                    warnMissingGi, warnMultipleGi, warnEmptyQueries, importEmptyQueries);
            importer.addImportEventListener(this);
            importer.importBLASTOutputFile(blastFilename, ixraLixFilename, idInferer);
        }
        MDIMain.getMDIMain().getPreferences().setFileReference(ixraLixFilename, Preferences.BLAST_OUT, new File(blastFilename).getAbsolutePath());
        MDIMain.getMDIMain().persistPreferences();
    }

    /**
     * BLAST XML output starts with the XML declaration; anything else is read as plain text.
     */
    static boolean isXMLfile(String filename) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
            String firstLine = reader.readLine();
            return firstLine != null && firstLine.startsWith("<?xml");
        } finally {
            reader.close();
        }
    }

    /**
     * How many of the items (lines or hits) a file of that size holds per percent; at least 1,
     * since the importers divide by it.
     */
    static int onePercent(long bytes, int bytesPerItem) {
        return (int) Math.max(1, bytes / bytesPerItem / 100);
    }

    /**
     * The importers call this on the import's thread; the form is changed on the event thread.
     * A message with append false replaces the log, as the importers use it for the running
     * "Reading ..." line.
     */
    @Override
    public void HandleImportEvent(final String message, final boolean append, final Integer progress) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (progress != null) {
                    progressBar.setValue(progress);
                } else if (append) {
                    txtLog.append(message);
                } else {
                    txtLog.setText(message);
                }
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBrowseBLASTfile;
    private javax.swing.JButton btnBrowseIxraLixFile;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnImport;
    private javax.swing.JCheckBox chkImportEmptyQueries;
    private javax.swing.JCheckBox chkWarnEmptyQueries;
    private javax.swing.JCheckBox chkWarnMissingGi;
    private javax.swing.JCheckBox chkWarnMultipleGi;
    private javax.swing.JComboBox cmbIdInferer;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblBLASTfile;
    private javax.swing.JLabel lblIdInferer;
    private javax.swing.JLabel lblIxraLixFile;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTextField txtBLASTfile;
    private javax.swing.JTextField txtIxraLixFile;
    private javax.swing.JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

}
