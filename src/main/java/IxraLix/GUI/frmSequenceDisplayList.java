/*
 * Shows a window that lists either sequences or queries, together with their hit counts, taken
 * from the whole dataset or from one clipboard, and opens a detail window for the row the user
 * picks. The data-source combo, the two radio buttons and the checkbox all lead to the same
 * rebuild. createHitsTableData or createQueriesTableData fills m_TableData with four-value rows
 * and passes them to fillSequencesTable, which installs a fresh table model. The fourth value of
 * each row is the underlying Sequence or QuerySequenceWrapper; it is hidden from view but kept in
 * the model, so the selection listener can pass it and its hits to MDIMain. The table can be
 * exported as delimited text from a combo or from a right-click popup menu.
 */
package IxraLix.GUI;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.Hit;
import IxraLix.Classes.HitCollection;
import IxraLix.Classes.QuerySequence;
import IxraLix.Classes.QuerySequenceWrapperCollection;
import IxraLix.Classes.QuerySequenceWrapperCollection.QuerySequenceWrapper;
import IxraLix.Classes.Sequence;
import IxraLix.GUI.Classes.JTableExporter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class frmSequenceDisplayList extends javax.swing.JInternalFrame {
    /**
     * Rows built by the last rebuild, each holding four values: a display label, a distinct count,
     * the total hit count and the object the row stands for.
     */
    private ArrayList<ArrayList<Object>> m_TableData;
    /**
     * Wrappers collected in queries mode; set to null whenever hits mode rebuilds the table.
     */
    private QuerySequenceWrapperCollection m_QueryWrappers = null;
    /**
     * Hits grouped by the sequence they hit, built in hits mode and read again by
     * clickTableHandler to pass the hits of a clicked sequence; queries mode leaves it untouched.
     */
    private HashMap<Sequence, HitCollection> m_HitsPrSequence = null;
    private JPopupMenu m_PopupMenu = null;

    /** Creates new form frmSequenceDisplayList */
    public frmSequenceDisplayList() {
        initComponents();
        // The popup must exist before addPopupMenuTableExportOptions adds to it and before the
        // mouse listener below can show it.
        m_PopupMenu = new JPopupMenu();
        addPopupMenuTableExportOptions();
        tblSequences.addMouseListener(new java.awt.event.MouseAdapter() {
            // The popup trigger is the press on some platforms (Linux) and the release on others.
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        // Replaces the placeholder items set in initComponents with the real datasource list, so
        // it must run after initComponents.
        initDatasources();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPane2 = new javax.swing.JScrollPane();
        tblSequences = new javax.swing.JTable();
        chkDisplaySequencesWithMultipleHits = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        cmbDatasources = new javax.swing.JComboBox();
        rbtnDisplayQueries = new javax.swing.JRadioButton();
        rbtnDisplayHits = new javax.swing.JRadioButton();
        jLabel1 = new javax.swing.JLabel();
        cmbExportTable = new javax.swing.JComboBox();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(IxraLix.IxraLixApp.class).getContext().getResourceMap(frmSequenceDisplayList.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // The table starts with no rows or columns; fillSequencesTable swaps in a complete model
        // on each rebuild.
        tblSequences.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tblSequences.setName("tblSequences"); // NOI18N
        jScrollPane2.setViewportView(tblSequences);

        chkDisplaySequencesWithMultipleHits.setText(resourceMap.getString("chkDisplaySequencesWithMultipleHits.text")); // NOI18N
        chkDisplaySequencesWithMultipleHits.setName("chkDisplaySequencesWithMultipleHits"); // NOI18N
        chkDisplaySequencesWithMultipleHits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDisplaySequencesWithMultipleHitsActionPerformed(evt);
            }
        });

        jLabel6.setBackground(resourceMap.getColor("jLabel6.background")); // NOI18N
        jLabel6.setFont(resourceMap.getFont("jLabel6.font")); // NOI18N
        jLabel6.setForeground(resourceMap.getColor("jLabel6.foreground")); // NOI18N
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setToolTipText(resourceMap.getString("jLabel6.toolTipText")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jLabel6.setOpaque(true);
        jLabel6.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel6MouseClicked(evt);
            }
        });

        jLabel8.setFont(resourceMap.getFont("jLabel8.font")); // NOI18N
        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N

        // Placeholder items; the constructor clears and refills this list through initDatasources.
        cmbDatasources.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cmbDatasources.setName("cmbDatasources"); // NOI18N
        cmbDatasources.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbDatasourcesActionPerformed(evt);
            }
        });

        buttonGroup1.add(rbtnDisplayQueries);
        rbtnDisplayQueries.setSelected(true);
        rbtnDisplayQueries.setText(resourceMap.getString("rbtnDisplayQueries.text")); // NOI18N
        rbtnDisplayQueries.setName("rbtnDisplayQueries"); // NOI18N
        rbtnDisplayQueries.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbtnDisplayQueriesActionPerformed(evt);
            }
        });

        buttonGroup1.add(rbtnDisplayHits);
        rbtnDisplayHits.setText(resourceMap.getString("rbtnDisplayHits.text")); // NOI18N
        rbtnDisplayHits.setName("rbtnDisplayHits"); // NOI18N
        rbtnDisplayHits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbtnDisplayHitsActionPerformed(evt);
            }
        });

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Index 0 is a prompt; cmbExportTableActionPerformed maps indexes 1, 2 and 3 to tab, comma
        // and semicolon delimiters.
        cmbExportTable.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "<select a format>", "csv - tab separated text", "csv - comma separated text", "csv - semicolon separated text" }));
        cmbExportTable.setName("cmbExportTable"); // NOI18N
        cmbExportTable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbExportTableActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 614, Short.MAX_VALUE)
                    .addComponent(chkDisplaySequencesWithMultipleHits)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 477, Short.MAX_VALUE)
                        .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cmbDatasources, 0, 402, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(rbtnDisplayQueries)
                        .addGap(18, 18, 18)
                        .addComponent(rbtnDisplayHits))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbExportTable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jLabel8))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbDatasources, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rbtnDisplayHits)
                    .addComponent(rbtnDisplayQueries))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkDisplaySequencesWithMultipleHits)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbExportTable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Rebuilds the table in whichever mode is now selected, showing the wait cursor during the
 * rebuild; on any Throwable it restores the default cursor and reports the error.
 */
private void rbtnDisplayHitsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbtnDisplayHitsActionPerformed
    try {
        MDIMain.getMDIMain().setWaitCursor();
        if (rbtnDisplayHits.isSelected()) {
            createHitsTableData();
        } else {
            createQueriesTableData();
        }
        MDIMain.getMDIMain().setDefaultCursor();
    } catch (Throwable ex) {
        MDIMain.getMDIMain().setDefaultCursor();
        MDIMain.getMDIMain().showErrorMessage(ex);
    }
}//GEN-LAST:event_rbtnDisplayHitsActionPerformed

/**
 * Runs the same rebuild when the queries button is picked; the branch tests rbtnDisplayHits, so it
 * follows the state of the button group.
 */
private void rbtnDisplayQueriesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbtnDisplayQueriesActionPerformed
    try {
        MDIMain.getMDIMain().setWaitCursor();
        if (rbtnDisplayHits.isSelected()) {
            createHitsTableData();
        } else {
            createQueriesTableData();
        }
        MDIMain.getMDIMain().setDefaultCursor();
    } catch (Throwable ex) {
        MDIMain.getMDIMain().showErrorMessage(ex);
    }
}//GEN-LAST:event_rbtnDisplayQueriesActionPerformed

/**
 * Toggling the filter needs a full rebuild, because rows with a single hit are dropped while the
 * rows are built, not by the table.
 */
private void chkDisplaySequencesWithMultipleHitsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkDisplaySequencesWithMultipleHitsActionPerformed
    try {
        MDIMain.getMDIMain().setWaitCursor();
        if (rbtnDisplayHits.isSelected()) {
            createHitsTableData();
        } else {
            createQueriesTableData();
        }
        MDIMain.getMDIMain().setDefaultCursor();
    } catch (Throwable ex) {
        MDIMain.getMDIMain().showErrorMessage(ex);
    }
}//GEN-LAST:event_chkDisplaySequencesWithMultipleHitsActionPerformed

/**
 * Opens the user guide section keyed by this class's simple name.
 */
private void jLabel6MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel6MouseClicked
    MDIMain.getMDIMain().displayUserGuide(this.getClass().getSimpleName());
}//GEN-LAST:event_jLabel6MouseClicked

/**
 * Rebuilds for the newly chosen data source. Indexes 0 and 2, the prompt and the separator, make
 * the builders read nothing, so the table ends up empty.
 */
private void cmbDatasourcesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbDatasourcesActionPerformed
    try {
        MDIMain.getMDIMain().setWaitCursor();
        if (rbtnDisplayHits.isSelected()) {
            createHitsTableData();
        } else if (rbtnDisplayQueries.isSelected()) {
            createQueriesTableData();
        }
        MDIMain.getMDIMain().setDefaultCursor();
    } catch (Exception ex) {
        MDIMain.getMDIMain().showErrorMessage(ex);
    }
}//GEN-LAST:event_cmbDatasourcesActionPerformed

/**
 * Passes the table and the delimiter for the chosen format to JTableExporter and shows the
 * returned text in a text-only viewer; index 0, the prompt, does nothing.
 */
private void cmbExportTableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbExportTableActionPerformed
    try {
        if (this.cmbExportTable.getSelectedIndex() == 1) {
            StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, "\t");
            MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
        } else if (this.cmbExportTable.getSelectedIndex() == 2) {
            StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, ",");
            MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
        } else if (this.cmbExportTable.getSelectedIndex() == 3) {
            StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, ";");
            MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
        }
    } catch (Exception ex) {
        MDIMain.getMDIMain().showErrorMessage(ex);
    }
}//GEN-LAST:event_cmbExportTableActionPerformed

    /**
     * Fills the data-source combo with fixed positions that the builders depend on: 0 is a prompt,
     * 1 is the whole dataset, 2 is a separator, and every index from 3 on holds a Clipboard that
     * the builders cast back. Inserting a fixed entry would shift all clipboard indexes.
     */
    public void initDatasources() {
        Iterator<String> it = MDIMain.getMDIMain().getClipboards().keySet().iterator();
        this.cmbDatasources.removeAllItems();
        this.cmbDatasources.addItem("(Select a datasource)");
        this.cmbDatasources.addItem("Entire dataset");
        this.cmbDatasources.addItem("---Clipboards---");
        while (it.hasNext()) {
            String key = it.next();
            // The Clipboard object itself is added, not its key, so getItemAt returns it for the
            // cast and its toString supplies the shown label.
            Clipboard clipboard = MDIMain.getMDIMain().getClipboards().get(key);
            cmbDatasources.addItem(clipboard);
        }
    }

    /**
     * Offers the same three delimiters as cmbExportTable, reached through the right-click menu on
     * the table.
     */
    private void addPopupMenuTableExportOptions() {
        JMenu exportItem = new JMenu("Export table as");
        m_PopupMenu.add(exportItem);
        JMenuItem  item1 = new JMenuItem("csv - tab separated text");
        item1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, "\t");
                MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
            }
        });
        exportItem.add(item1);
        item1 = new JMenuItem("csv - comma separated text");
        item1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, ",");
                MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
            }
        });
        exportItem.add(item1);
        item1 = new JMenuItem("csv - semicolon separated text");
        item1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                StringBuilder sb = JTableExporter.exportTablAsText(tblSequences, ";");
                MDIMain.getMDIMain().showfrmFileViewerTextOnly("Export - csv format", sb.toString());
            }
        });
        exportItem.add(item1);
    }

    /**
     * Hits mode, one row per Sequence. On index 0 or 2 nothing is read, so the table is filled
     * with no rows.
     */
    private void createHitsTableData() {
        // Hits mode does not use wrappers; clickTableHandler uses m_HitsPrSequence instead.
        m_QueryWrappers = null;
        // A fresh map on each rebuild keeps hits from a previous data source out of the new table.
        m_HitsPrSequence = new HashMap<>();
        Clipboard selClipboard = null;
        if (this.cmbDatasources.getSelectedIndex() == 1) {
            selClipboard = null;
            // Entire dataset: every sequence in the query-sequence store gets its own copy of its
            // hit list. A sequence with no hits still gets an entry with an empty collection,
            // which yields a row with counts of zero.
            Iterator<Integer> it = MDIMain.getMDIMain().getQuerySequences().getSequences().keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                Sequence seq = MDIMain.getMDIMain().getQuerySequences().getSequences().get(key);
                Iterator<Hit> itH = seq.getHits().iterator();
                HitCollection hits = new HitCollection();
                while (itH.hasNext()) {
                    Hit h = itH.next();
                    hits.add(h);
                }
                m_HitsPrSequence.put(seq, hits);
            }
        } else if (this.cmbDatasources.getSelectedIndex() > 2) {
            // Clipboard: hits are grouped by the sequence each one points to, and a collection is
            // created the first time a sequence is seen. For example, hits h1 and h2 on sequence S
            // and h3 on T give S -> {h1, h2} and T -> {h3}.
            selClipboard = (Clipboard) this.cmbDatasources.getItemAt(this.cmbDatasources.getSelectedIndex());
            Iterator<Hit> it = selClipboard.getHits().iterator();
            while (it.hasNext()) {
                Hit h = it.next();
                Sequence seq = h.getSequence();
                HitCollection hits = m_HitsPrSequence.get(seq);
                if (hits == null) {
                    hits = new HitCollection();
                    m_HitsPrSequence.put(seq, hits);
                }
                hits.add(h);
            }
        }
        // Row order follows HashMap iteration, so it is unspecified until the user sorts a column.
        m_TableData = new ArrayList<>();
        Iterator<Sequence> it = m_HitsPrSequence.keySet().iterator();
        while (it.hasNext()) {
            Sequence thisSeq = it.next();
            HitCollection theseHits = m_HitsPrSequence.get(thisSeq);
            // With the checkbox ticked, rows with exactly one hit are skipped, while rows with
            // zero hits remain; in the example above T is dropped and S is kept.
            if (theseHits.size() == 1 && chkDisplaySequencesWithMultipleHits.isSelected()) {
                continue;
            }
            ArrayList<Object> row = new ArrayList<>();
            row.add(thisSeq.getHeader());
            // Column 1 counts the distinct queries behind the hits and column 2 counts all hits; S
            // with two hits from the same query gives 1 and 2.
            row.add(getNoOfUniqueQueries(theseHits));
            row.add(theseHits.size());
            // Hidden fourth column, which clickTableHandler reads from the model.
            row.add(thisSeq);
            m_TableData.add(row);
        }
        fillSequencesTable(true);
    }

    /**
     * Counts distinct queries by list membership, which relies on equals; hits from queries A, A
     * and B give 2. The cost grows with the square of the hit count.
     */
    private int getNoOfUniqueQueries(HitCollection hits) {
        ArrayList<QuerySequence> uniqueQueries = new ArrayList<>();
        Iterator<Hit> it = hits.iterator();
        while (it.hasNext()) {
            QuerySequence q = it.next().getQuerySequence();
            if (!uniqueQueries.contains(q)) {
                uniqueQueries.add(q);
            }
        }
        return uniqueQueries.size();
    }

    /**
     * Works like getNoOfUniqueQueries, but over the sequences the hits point to; it supplies
     * column 1 in queries mode.
     */
    private int getNoOfUniqueSequences(HitCollection hits) {
        ArrayList<Sequence> uniqueSequences = new ArrayList<>();
        Iterator<Hit> it = hits.iterator();
        while (it.hasNext()) {
            Sequence seq = it.next().getSequence();
            if (!uniqueSequences.contains(seq)) {
                uniqueSequences.add(seq);
            }
        }
        return uniqueSequences.size();
    }

    /**
     * Builds queries-mode rows. The wrapper collection is recreated on each call, using the import
     * exponent setting read from preferences.
     */
    private void createQueriesTableData() {
        m_TableData = new ArrayList<>();
        m_QueryWrappers = new QuerySequenceWrapperCollection(MDIMain.getMDIMain().getPreferences().getImport_EValZeroExponent());
        Clipboard selClipboard = null;
        if (this.cmbDatasources.getSelectedIndex() == 1) {
            selClipboard = null;
            // Entire dataset: adds one wrapper for each query in the store; which hits that
            // wrapper holds is decided by addQueryWrapper.
            Iterator<QuerySequence> it = MDIMain.getMDIMain().getQuerySequences().iterator();
            while (it.hasNext()) {
                QuerySequence query = it.next();
                m_QueryWrappers.addQueryWrapper(query, true);
            }
        } else if (this.cmbDatasources.getSelectedIndex() > 2) {
            // Clipboard: for each wrapper the clipboard holds, a wrapper for the same query is
            // added to m_QueryWrappers, and the clipboard wrapper's hits are added to the wrapper
            // that call returns.
            selClipboard = (Clipboard) this.cmbDatasources.getItemAt(this.cmbDatasources.getSelectedIndex());
            Iterator<Integer> it = selClipboard.getQueryWrappers().keySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                QuerySequenceWrapper thisWrapper = selClipboard.getQueryWrappers().get(key);
                QuerySequence thisQuery = thisWrapper.getQuery();
                QuerySequenceWrapper wrapper = m_QueryWrappers.addQueryWrapper(thisQuery, this.isIcon());
                Iterator<Hit> itH = thisWrapper.getHits().iterator();
                while (itH.hasNext()) {
                    wrapper.addHit(itH.next());
                }
            }
        }
        Iterator<Integer> it = m_QueryWrappers.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            QuerySequenceWrapper wrapper = m_QueryWrappers.get(key);
            // Applies the same single-hit filter as hits mode.
            if (wrapper.getHits().size() == 1 && chkDisplaySequencesWithMultipleHits.isSelected()) {
                continue;
            }
            ArrayList<Object> row = new ArrayList<>();
            row.add(wrapper.getQuery().getName());
            // Column 1 counts the distinct sequences this query hit; three hits on two sequences
            // give 2 and 3.
            row.add(getNoOfUniqueSequences(wrapper.getHits()));
            row.add(wrapper.getHits().size());
            row.add(wrapper);
            m_TableData.add(row);
        }
        fillSequencesTable(false);
    }

    /**
     * Copies m_TableData into a four-column array, picks the header set for the mode, and then
     * replaces the model, sorter and selection model together. A displaysSequences value of true
     * selects the sequence headers.
     */
    private void fillSequencesTable(boolean displaysSequences) {
        // Always four columns, since every row from both builders holds exactly four values.
        Object[][] tableData = new Object[m_TableData.size()][4];
        Iterator<ArrayList<Object>> it = m_TableData.iterator();
        int count = 0;
        while (it.hasNext()) {
            ArrayList<Object> row = it.next();
            tableData[count][0] = row.get(0);
            tableData[count][1] = row.get(1);
            tableData[count][2] = row.get(2);
            tableData[count][3] = row.get(3);
            count++;
        }
        //get the headers
        ArrayList<String> tableHeaders = new ArrayList<>();
        if (displaysSequences) {
            tableHeaders.add("Sequence");
            tableHeaders.add("Number of queries");
            tableHeaders.add("Number of hits");
            tableHeaders.add("Sequence id");
        } else {
            tableHeaders.add("Query");
            tableHeaders.add("Number of sequences");
            tableHeaders.add("Number of hits");
            tableHeaders.add("Query id");
        }
        DefaultTableModel tableModel = new DefaultTableModel(tableData, tableHeaders.toArray());
        tblSequences.setModel(tableModel);
        // The auto-created sorter is replaced on the next line by SequenceTableRowSorter, so the
        // custom comparator applies to every column.
        tblSequences.setAutoCreateRowSorter(true);
        tblSequences.setRowSorter(new SequenceTableRowSorter(tableModel));
        // A new selection model on each rebuild makes the listener added below the only one on it;
        // adding to the old model would stack one listener per rebuild.
        tblSequences.setSelectionModel(new javax.swing.DefaultListSelectionModel());
        tblSequences.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                // Acts only once a selection settles, not on each intermediate event while the
                // user drags.
                if (!e.getValueIsAdjusting()) {
                    clickTableHandler(null);
                }
            }
        });
        // Starts with nothing selected, so the rebuild itself opens no detail window.
        tblSequences.getSelectionModel().clearSelection();
        // Widths are fractions of the table's preferred width; a width of 500 gives 400, 100 and
        // 100.
        double w = tblSequences.getPreferredSize().getWidth();
        tblSequences.getColumnModel().getColumn(0).setPreferredWidth((int) (w * 0.8));
        tblSequences.getColumnModel().getColumn(1).setPreferredWidth((int) (w * 0.2));
        tblSequences.getColumnModel().getColumn(2).setPreferredWidth((int) (w * 0.2));
        // Removes the object column from the view only. The model keeps it at index 3 for
        // clickTableHandler, and the widths above were set before the removal.
        tblSequences.getColumnModel().removeColumn(tblSequences.getColumnModel().getColumn(3));
    }

    /**
     * Opens the detail window for the selected row; the selection listener calls it with null.
     */
    private void clickTableHandler(MouseEvent e) {
        int index = getSelectedTableIndex();
        if (index == -1) {
            return;
        }
        // Reads the hidden object by model index, which works because column 3 was removed only
        // from the column model.
        Object o = tblSequences.getModel().getValueAt(index, 3);
        MDIMain.getMDIMain().setWaitCursor();
        // Clearing lets the same row be picked again. It also fires the listener once more, and
        // that call finds no selection and returns at the index check.
        tblSequences.clearSelection();
        // The cast follows the radio state, which matches the mode the table was last built in,
        // since every radio change rebuilds the table.
        if (rbtnDisplayQueries.isSelected()) {
            QuerySequenceWrapper wrapper = (QuerySequenceWrapper) o;
            MDIMain.getMDIMain().openFrmSequenceDisplay(wrapper.getQuery(), wrapper.getHits());
        } else if (rbtnDisplayHits.isSelected()) {
            Sequence selSeq = (Sequence) o;
            // Passes the hits from the map built in hits mode, the same collection whose size the
            // row shows.
            MDIMain.getMDIMain().openFrmSequenceDisplay(selSeq, m_HitsPrSequence.get(selSeq));
        }
        MDIMain.getMDIMain().setDefaultCursor();
    }

    /**
     * Returns the model index of the selected row, or -1 when none is selected; the conversion is
     * needed because sorting reorders the view rows.
     */
    private int getSelectedTableIndex() {
        int index = tblSequences.getSelectedRow();
        if(index==-1){
            return index;
        }
        index = tblSequences.convertRowIndexToModel(index);
        return index;
    }

    /**
     * Row sorter that returns the same comparator for every column.
     */
    private class SequenceTableRowSorter extends TableRowSorter<TableModel> {

        public SequenceTableRowSorter(TableModel tm) {
            // The model is set through the superclass after the implicit no-argument constructor,
            // which starts without one.
            super.setModel(tm);
        }

        @Override
        public Comparator<?> getComparator(int column) {
            // cells hold Strings and Integers; compare their text, numerically when possible
            Comparator<Object> strComp = new Comparator<Object>() {

                // Parses both texts as numbers and compares them numerically, falling back to a
                // text comparison if either fails. "10" and "9" compare as 10.0 > 9.0, so 9 sorts
                // first, whereas as text "10" would sort first; "5" against "abc" falls back to
                // text.
                public int compare(Object o1, Object o2) {
                    String s1 = o1.toString();
                    String s2 = o2.toString();
                    int res = 0;
                    Double f1 = 0.0;
                    Double f2 = 0.0;
                    try {
                        f1 = Double.parseDouble(s1);
                        f2 = Double.parseDouble(s2);
                        res = f1.compareTo(f2);
                    } catch (Exception ex) {
                        res = s1.compareTo(s2);
                    }
                    return res;
                }
            };
            return strComp;
        }
    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JCheckBox chkDisplaySequencesWithMultipleHits;
    /**
     * Items from index 3 on are Clipboard objects; see initDatasources.
     */
    private javax.swing.JComboBox cmbDatasources;
    private javax.swing.JComboBox cmbExportTable;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JRadioButton rbtnDisplayHits;
    private javax.swing.JRadioButton rbtnDisplayQueries;
    /**
     * Its model, sorter and selection model are all replaced on each rebuild by
     * fillSequencesTable.
     */
    private javax.swing.JTable tblSequences;
    // End of variables declaration//GEN-END:variables

}
