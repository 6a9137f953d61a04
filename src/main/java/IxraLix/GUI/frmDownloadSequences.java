package IxraLix.GUI;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.GlobalUtils;
import IxraLix.Classes.Sequence;
import IxraLix.Classes.SequenceCollection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fetches the FASTA records of a clipboard's sequences from NCBI's efetch service (or whatever
 * the efetch URL preference points at) and shows them in the file viewer.
 */
public class frmDownloadSequences extends javax.swing.JDialog {

    //=====================
    // Private variables
    //=====================
    private ArrayList<String> m_IDs = new ArrayList<String>();
    private org.jdesktop.application.ResourceMap m_ResourceMap = null;

    /**
     * Creates new form frmDownloadSequences
     */
    public frmDownloadSequences(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblIDs = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtIDs = new javax.swing.JTextArea();
        pnlButtons = new javax.swing.JPanel();
        btnDownload = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        m_ResourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmDownloadSequences.class);
        setTitle(m_ResourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        lblIDs.setText(m_ResourceMap.getString("lblIDs.text")); // NOI18N
        lblIDs.setName("lblIDs"); // NOI18N
        getContentPane().add(lblIDs, java.awt.BorderLayout.NORTH);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        txtIDs.setEditable(false);
        txtIDs.setColumns(30);
        txtIDs.setRows(12);
        txtIDs.setName("txtIDs"); // NOI18N
        jScrollPane1.setViewportView(txtIDs);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pnlButtons.setName("pnlButtons"); // NOI18N
        pnlButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnDownload.setText(m_ResourceMap.getString("btnDownload.text")); // NOI18N
        btnDownload.setName("btnDownload"); // NOI18N
        btnDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDownloadActionPerformed(evt);
            }
        });
        pnlButtons.add(btnDownload);

        btnClose.setText(m_ResourceMap.getString("btnClose.text")); // NOI18N
        btnClose.setName("btnClose"); // NOI18N
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        pnlButtons.add(btnClose);

        getContentPane().add(pnlButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnDownloadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDownloadActionPerformed
        download();
    }//GEN-LAST:event_btnDownloadActionPerformed

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    /**
     * Lists the ids of the clipboard's distinct sequences: the gi number, or the accession for a
     * sequence without one. A sequence with neither cannot be asked for and is left out.
     */
    public void init(Clipboard clipboard) {
        m_IDs = new ArrayList<String>();
        StringBuilder text = new StringBuilder();

        SequenceCollection seqs = clipboard.getQueryWrappers().getUniqueSequences();
        Iterator<Integer> it = seqs.keySet().iterator();
        while (it.hasNext()) {
            Sequence seq = seqs.get(it.next());
            String id = seq.getGiNumber();
            if (id.equals("")) {
                id = seq.getAccessionNumber();
            }
            if (!id.equals("")) {
                m_IDs.add(id);
                text.append(id).append(GlobalUtils.NEWLINE);
            }
        }
        txtIDs.setText(text.toString());
        txtIDs.setCaretPosition(0);
    }

    /**
     * Sends all ids in one efetch request and shows the FASTA answer. On success the dialog
     * closes, since a modal dialog left open would keep the user from the viewer; on a failure
     * it stays, so the user can try again. Package-private so that tests can run it without
     * showing the modal dialog.
     */
    void download() {
        try {
            MDIMain.getMDIMain().setWaitCursor();
            String fasta = fetch(buildURL());
            MDIMain.getMDIMain().setDefaultCursor();
            MDIMain.getMDIMain().showfrmFileViewerTextOnly(m_ResourceMap.getString("viewer.title"), fasta);
            setVisible(false);
            dispose();
        } catch (Throwable ex) {
            MDIMain.getMDIMain().setDefaultCursor();
            MDIMain.getMDIMain().showErrorMessage(ex);
        }
    }

    /**
     * The efetch GET: the sequences are in NCBI's nucleotide database when the search ran
     * against nucleotides (BLASTN, TBLASTN, TBLASTX), else in its protein database.
     */
    private URL buildURL() throws Exception {
        String db = "protein";
        switch (MDIMain.getMDIMain().getQuerySequences().getBLASTprogram().getProgram()) {
            case BLASTN:
            case TBLASTN:
            case TBLASTX:
                db = "nucleotide";
                break;
            default:
                break;
        }

        // Each id is encoded on its own, so that the commas between them stay commas.
        StringBuilder ids = new StringBuilder();
        for (String id : m_IDs) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(URLEncoder.encode(id, "UTF-8"));
        }
        return new URL(MDIMain.getMDIMain().getPreferences().getEfetchURL() + "?db=" + db + "&id=" + ids
                + "&rettype=fasta&retmode=text");
    }

    /**
     * Returns the answer's text. A refused connection or an HTTP error status throws, with the
     * address in the message, so that the user sees which server failed.
     */
    private String fetch(URL url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new Exception(m_ResourceMap.getString("downloadFailed.text", url.getProtocol() + "://" + url.getAuthority() + url.getPath(), ex.toString()), ex);
        } finally {
            con.disconnect();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnDownload;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblIDs;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JTextArea txtIDs;
    // End of variables declaration//GEN-END:variables

}
