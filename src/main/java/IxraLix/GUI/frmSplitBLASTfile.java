/*
 * Takes a BLAST output file, a result folder and a number of parts, checks them on the event
 * thread, then runs splitBLASTfile on a SwingWorker so the form stays responsive. splitBLASTfile
 * chooses the XML or the text splitter through frmImportBLAST.isXMLfile. It first counts the
 * queries, with a progress maximum estimated from the file size, and then writes the parts. The
 * layout reuses frmImportBLAST's row helpers. The Split button is disabled while a worker runs and
 * enabled again in done(), which also shows any failure from the background work.
 */
package IxraLix.GUI;

import IxraLix.GUI.Classes.NumberVerifier;
import IxraLix.Import.BLASTOutFileSplitter_txt;
import IxraLix.Import.BLASTOutFileSplitter_xml;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

/**
 * File > Split BLAST output file...: cuts a plain-text or XML BLAST output file into parts of
 * whole queries, "<name>-(n).<ext>" in a chosen folder.
 */
public class frmSplitBLASTfile extends javax.swing.JInternalFrame {

    /**
     * Set in initComponents before any label text is read, and used afterwards by every handler
     * for titles and messages, so initComponents has to run first in the constructor.
     */
    private org.jdesktop.application.ResourceMap m_ResourceMap = null;

    /**
     * Creates new form frmSplitBLASTfile
     */
    public frmSplitBLASTfile() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblBLASTfile = new javax.swing.JLabel();
        txtBLASTfile = new javax.swing.JTextField();
        btnBrowseBLASTfile = new javax.swing.JButton();
        lblResultFolder = new javax.swing.JLabel();
        txtResultFolder = new javax.swing.JTextField();
        btnBrowseResultFolder = new javax.swing.JButton();
        lblNoOfParts = new javax.swing.JLabel();
        txtNoOfParts = new javax.swing.JTextField();
        progressBar = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtReport = new javax.swing.JTextArea();
        btnSplit = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        m_ResourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmSplitBLASTfile.class);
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

        lblResultFolder.setText(m_ResourceMap.getString("lblResultFolder.text")); // NOI18N
        lblResultFolder.setName("lblResultFolder"); // NOI18N

        txtResultFolder.setColumns(40);
        txtResultFolder.setName("txtResultFolder"); // NOI18N

        btnBrowseResultFolder.setText(m_ResourceMap.getString("btnBrowseResultFolder.text")); // NOI18N
        btnBrowseResultFolder.setName("btnBrowseResultFolder"); // NOI18N
        btnBrowseResultFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseResultFolderActionPerformed(evt);
            }
        });

        lblNoOfParts.setText(m_ResourceMap.getString("lblNoOfParts.text")); // NOI18N
        lblNoOfParts.setName("lblNoOfParts"); // NOI18N

        txtNoOfParts.setText(m_ResourceMap.getString("txtNoOfParts.text")); // NOI18N
        // The start value comes from the resources; the verifier checks the text as an integer
        // when the field loses the focus.
        txtNoOfParts.setInputVerifier(new NumberVerifier(NumberVerifier.NumberParseFormat.AsInteger));
        txtNoOfParts.setName("txtNoOfParts"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Read-only for the user; the splitters and done() append their report here.
        txtReport.setEditable(false);
        txtReport.setColumns(60);
        txtReport.setRows(6);
        txtReport.setName("txtReport"); // NOI18N
        jScrollPane1.setViewportView(txtReport);

        btnSplit.setText(m_ResourceMap.getString("btnSplit.text")); // NOI18N
        btnSplit.setName("btnSplit"); // NOI18N
        btnSplit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSplitActionPerformed(evt);
            }
        });

        btnClose.setText(m_ResourceMap.getString("btnClose.text")); // NOI18N
        btnClose.setName("btnClose"); // NOI18N
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        // Rows 0 to 2 hold a label, a field and a browse button each, with no button on row 2;
        // rows 3 to 5 span the width for the bar, the report and the button panel.
        getContentPane().setLayout(new java.awt.GridBagLayout());
        frmImportBLAST.addRow(getContentPane(), lblBLASTfile, txtBLASTfile, btnBrowseBLASTfile, 0);
        frmImportBLAST.addRow(getContentPane(), lblResultFolder, txtResultFolder, btnBrowseResultFolder, 1);
        frmImportBLAST.addRow(getContentPane(), lblNoOfParts, txtNoOfParts, null, 2);
        frmImportBLAST.addWide(getContentPane(), progressBar, 3, 0);
        frmImportBLAST.addWide(getContentPane(), jScrollPane1, 4, 1);
        javax.swing.JPanel buttons = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        buttons.add(btnSplit);
        buttons.add(btnClose);
        frmImportBLAST.addWide(getContentPane(), buttons, 5, 0);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnBrowseBLASTfileActionPerformed(java.awt.event.ActionEvent evt) {
        // An empty name leaves the field with its previous text.
        String filename = MDIMain.getMDIMain().chooseFile(m_ResourceMap.getString("chooseBLASTfile.title"), JFileChooser.FILES_ONLY);
        if (!filename.equals("")) {
            txtBLASTfile.setText(filename);
        }
    }

    private void btnBrowseResultFolderActionPerformed(java.awt.event.ActionEvent evt) {
        String folder = MDIMain.getMDIMain().chooseFile(m_ResourceMap.getString("chooseResultFolder.title"), JFileChooser.DIRECTORIES_ONLY);
        if (!folder.equals("")) {
            txtResultFolder.setText(folder);
        }
    }

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {
        // The frame is hidden first and then released, so it disappears from the desktop at once.
        setVisible(false);
        dispose();
    }

    /**
     * The split runs in a worker so the bar and the report move while a large file is read.
     */
    private void btnSplitActionPerformed(java.awt.event.ActionEvent evt) {
        // Trimmed and final, because the worker below reads them on another thread after this
        // method has returned.
        final String blastFilename = txtBLASTfile.getText().trim();
        final String resultFolder = txtResultFolder.getText().trim();
        final int noOfParts;
        try {
            // Raising an exception here lets one catch block report both a missing name and a bad
            // number the same way.
            if (blastFilename.equals("") || resultFolder.equals("")) {
                throw new Exception(m_ResourceMap.getString("missingFilenames.message"));
            }
            // The verifier keeps a wrong number in its field, but the field may never have had
            // the focus.
            noOfParts = Integer.parseInt(txtNoOfParts.getText().trim());
        } catch (Exception ex) {
            // A NumberFormatException from parseInt, for example for "abc" or an empty field, ends
            // up here too, and no worker starts.
            MDIMain.getMDIMain().showErrorMessage(ex);
            return;
        }

        // Disabled so that a second click cannot start a split that overlaps the first; done()
        // enables the button again before anything else, whatever the outcome.
        btnSplit.setEnabled(false);
        txtReport.setText("");
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Runs on the worker thread, not on the event thread.
                splitBLASTfile(blastFilename, resultFolder, noOfParts);
                return null;
            }

            @Override
            protected void done() {
                btnSplit.setEnabled(true);
                // get() rethrows a failure of doInBackground wrapped in an ExecutionException,
                // whose cause is shown so the user sees the splitter's own message; other
                // exceptions, such as an interruption, are shown as they are.
                try {
                    get();
                    // The success message is built from the file name, the number of parts and the
                    // folder, in that order of arguments.
                    txtReport.append(m_ResourceMap.getString("splitDone.message", blastFilename, noOfParts, resultFolder));
                } catch (ExecutionException ex) {
                    MDIMain.getMDIMain().showErrorMessage(ex.getCause());
                } catch (Exception ex) {
                    MDIMain.getMDIMain().showErrorMessage(ex);
                }
            }
        }.execute();
    }

    /**
     * The split as the dialog runs it, without any dialog: text or XML by the file's first line,
     * the queries counted, then the parts written. The splitters write to the report area and the
     * bar themselves, from this thread; both only keep the value and repaint later. A part that
     * exists already stops the split.
     */
    void splitBLASTfile(String blastFilename, String resultFolder, int noOfParts) throws Exception {
        // The size only feeds the progress estimate below; File.length gives 0 for a file that
        // does not exist.
        long bytes = new File(blastFilename).length();
        if (frmImportBLAST.isXMLfile(blastFilename)) {
            BLASTOutFileSplitter_xml splitter = new BLASTOutFileSplitter_xml(blastFilename);
            // The progress maximum is an estimated count of hits: the size divided by the bytes of
            // one typical XML hit. Math.max keeps it at 1 or more, so a file smaller than one hit
            // gives 0 and is raised to 1, and the cast to int is applied to the quotient.
            splitter.getNumberOfQueries(txtReport, progressBar, (int) Math.max(1, bytes / frmImportBLAST.BYTES_PER_XML_HIT));
            splitter.splitFile(resultFolder, noOfParts, txtReport);
        } else {
            BLASTOutFileSplitter_txt splitter = new BLASTOutFileSplitter_txt(blastFilename);
            // The same estimate for plain text counts lines instead of hits. An empty file gives 0
            // / BYTES_PER_TEXT_LINE = 0, which becomes 1.
            splitter.getNoOfQueries(txtReport, progressBar, (int) Math.max(1, bytes / frmImportBLAST.BYTES_PER_TEXT_LINE));
            splitter.splitFile(resultFolder, noOfParts, txtReport);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBrowseBLASTfile;
    private javax.swing.JButton btnBrowseResultFolder;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnSplit;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblBLASTfile;
    private javax.swing.JLabel lblNoOfParts;
    private javax.swing.JLabel lblResultFolder;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTextField txtBLASTfile;
    private javax.swing.JTextField txtNoOfParts;
    private javax.swing.JTextField txtResultFolder;
    private javax.swing.JTextArea txtReport;
    // End of variables declaration//GEN-END:variables

}
