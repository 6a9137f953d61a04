package IxraLix.GUI;

import IxraLix.Classes.GlobalUtils;
import IxraLix.Classes.Hit;
import IxraLix.Classes.HitCollection;
import IxraLix.Classes.HitStatistic;
import IxraLix.Classes.HitStatisticCollection;
import IxraLix.Classes.Preferences;
import IxraLix.Classes.QuerySequence;
import IxraLix.Classes.Sequence;
import IxraLix.GUI.Classes.CustomRowSorter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.table.DefaultTableModel;

/**
 * One query or one hit sequence and a table of its hits: one row per hit, named by the other
 * side of the hit, with one column per statistic of the loaded file.
 */
public class frmSequenceDisplay extends javax.swing.JInternalFrame {
    private org.jdesktop.application.ResourceMap m_ResourceMap = null;

    /** A query: each row names the sequence that the hit found. */
    public frmSequenceDisplay(QuerySequence query, HitCollection hits) {
        initComponents();
        setTitle(query.getName());
        fillHitsTable(m_ResourceMap.getString("colSequence.text"), hits, true);
    }

    /** A hit sequence: each row names the query that found it. */
    public frmSequenceDisplay(Sequence sequence, HitCollection hits) {
        initComponents();
        setTitle(sequence.getHeader());
        fillHitsTable(m_ResourceMap.getString("colQuery.text"), hits, false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tblHits = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        m_ResourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmSequenceDisplay.class);
        setTitle(m_ResourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        jScrollPane1.setPreferredSize(new java.awt.Dimension(700, 250));
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // One column per statistic is too many to squeeze into the frame: keep their widths and
        // scroll sideways.
        tblHits.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tblHits.setName("tblHits"); // NOI18N
        jScrollPane1.setViewportView(tblHits);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cells are strings as the user sees them; CustomRowSorter still sorts them as numbers.
     */
    private void fillHitsTable(String otherSideTitle, HitCollection hits, boolean otherSideIsSequence) {
        HitStatisticCollection descriptions = MDIMain.getMDIMain().getQuerySequences().getStatisticsDescriptions();
        Preferences prefs = MDIMain.getMDIMain().getPreferences();
        // Symbols of no locale: a decimal comma would make text that CustomRowSorter cannot parse.
        DecimalFormat expFormat = new DecimalFormat(prefs.getExponentailStatisticsFormat(), DecimalFormatSymbols.getInstance(Locale.ROOT));
        int decimals = prefs.getLinearStatisticsDecimalPlaces();

        String[] headers = new String[descriptions.size() + 1];
        headers[0] = otherSideTitle;
        for (int i = 0; i < descriptions.size(); i++) {
            headers[i + 1] = descriptions.get(i).getName();
        }

        String[][] data = new String[hits.size()][headers.length];
        for (int row = 0; row < hits.size(); row++) {
            Hit h = hits.get(row);
            data[row][0] = otherSideIsSequence ? h.getSequence().getHeader() : h.getQuerySequence().getName();
            HitStatisticCollection stats = h.getStatistics();
            for (int i = 0; i < stats.size(); i++) {
                HitStatistic stat = stats.get(i);
                if (stat.getType() == HitStatistic.Type.Exponential) {
                    data[row][i + 1] = expFormat.format(stat.getValue());
                } else {
                    data[row][i + 1] = String.valueOf(GlobalUtils.Round(stat.getValue(), decimals));
                }
            }
        }

        DefaultTableModel model = new DefaultTableModel(data, headers) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tblHits.setModel(model);
        tblHits.setRowSorter(new CustomRowSorter(model));
        tblHits.getColumnModel().getColumn(0).setPreferredWidth(300);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tblHits;
    // End of variables declaration//GEN-END:variables

}
