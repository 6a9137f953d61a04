/*
 * Builds the main window, opens forms on its desktop and keeps the session state that other
 * classes read through the static getMDIMain(). Opening an IxraLix file replaces the query
 * collection and the clipboards, applies a taxonomy that is already loaded, and refreshes open
 * sequence lists; loading a taxonomy later applies it to whatever collection is current. The FASTA
 * query, FASTA database and BLAST output references are kept in Preferences under the absolute
 * path of the current file, so they can be read or set only while a file is open. Plug-ins are
 * loaded from jars when the window is constructed, and each one is handed the same Expose.
 * Exceptions thrown by menu actions end up in an error dialog.
 */
package IxraLix.GUI;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.ClipboardCollection;
import IxraLix.Classes.FASTAparser;
import IxraLix.Classes.GlobalUtils;
import IxraLix.Classes.Hit;
import IxraLix.Classes.HitCollection;
import IxraLix.Classes.Preferences;
import IxraLix.Classes.QuerySequence;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Classes.Sequence;
import IxraLix.Classes.TaxNodesWrapper;
import IxraLix.Classes.TxtBLASTparser;
import IxraLix.Classes.XmlBLASTparser;
import IxraLix.Expose;
import IxraLix.Import.BLASTOutImporter_xml;

import java.awt.Cursor;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ServiceLoader;
import java.util.TreeSet;

import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.xml.sax.InputSource;

/**
 * The main window: a desktop on which every form opens as an internal frame. It holds the loaded
 * IxraLix file, its clipboards, the taxonomy and the plug-ins, and the forms reach them through
 * getMDIMain().
 */
public class MDIMain extends FrameView {

    /**
     * Set by the constructor and static, so that forms and classes such as StatIntervalUtil reach
     * the window with getMDIMain(); it is null until an MDIMain has been constructed.
     */
    private static MDIMain m_MDIMain = null;

    private JDesktopPane m_Desktop = new JDesktopPane();
    private ResourceMap m_ResourceMap = null;
    private JMenu m_PluginsMenu = null;
    private Preferences m_Preferences = null;
    /**
     * Starts as an empty collection, so getQuerySequences never returns null before a file is
     * opened; openIxraLixFile swaps in a new object, so a caller that kept the old reference keeps
     * the old data.
     */
    private QuerySequenceCollection m_QuerySequences = new QuerySequenceCollection();
    /**
     * Replaced by createClipboards each time a file is opened.
     */
    private ClipboardCollection m_Clipboards = null;
    /**
     * Absolute path of the open file, or "" while none is open; Preferences keys the file
     * references by it, so the reference methods test for "" first.
     */
    private String m_CurrentFilename = "";
    /**
     * null until loadTaxonomy succeeds; displayTaxonomyTools is just this null test.
     */
    private TaxNodesWrapper m_TaxNodesWrapper = null;
    /**
     * Keyed by the plug-in's class name, so a later plug-in with the same class name replaces the
     * earlier map entry.
     */
    private HashMap<String, Plugin.Facade> m_Plugins = new HashMap<String, Plugin.Facade>();
    /**
     * One Expose, built over the desktop, is passed to the initialize method of every plug-in.
     */
    private Expose m_PluginExpose = null;

    /**
     * A menu action; what it throws is shown in an error dialog.
     */
    private interface MenuAction {
        /**
         * Unlike Runnable.run, this may throw checked exceptions, so menu lambdas can call
         * openIxraLixFile, loadTaxonomy or persistPreferences directly and leave the catching to
         * addMenuItem.
         */
        void run() throws Exception;
    }

    public MDIMain(SingleFrameApplication app) {
        super(app);
        // Order matters here: the static reference is set first, so code running during
        // construction can reach getMDIMain; the preferences come before the clipboards, which
        // read the E-value zero exponent, and before loadPlugins, which reads the plug-in folder;
        // initComponents must create m_PluginsMenu before loadPlugins adds items to it.
        m_MDIMain = this;
        m_Preferences = new Preferences();
        m_Clipboards = createClipboards();
        m_PluginExpose = new Expose(m_Desktop);
        initComponents();
        loadPlugins(m_Preferences.getPluginFolder());
    }

    private void initComponents() {
        // addMenu and addMenuItem take every text from this map, so it must be set before any menu
        // is built.
        m_ResourceMap = getResourceMap();
        m_Desktop.setName("desktop");
        m_Desktop.setPreferredSize(new java.awt.Dimension(1024, 700));
        setComponent(m_Desktop);

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = addMenu(menuBar, "mnuFile");
        // chooseFile returns "" when the chooser is cancelled, and then nothing is opened.
        addMenuItem(menu, "mnuOpenFile", () -> {
            String filename = chooseFile(m_ResourceMap.getString("mnuOpenFile.text"), JFileChooser.FILES_ONLY);
            if (!filename.equals("")) {
                openIxraLixFile(filename);
            }
        });
        addMenuItem(menu, "mnuImportBLAST", () -> showFrame(new frmImportBLAST()));
        addMenuItem(menu, "mnuSplitBLAST", () -> showFrame(new frmSplitBLASTfile()));
        menu.addSeparator();
        addMenuItem(menu, "mnuSetFASTAquery", () -> setFileReference(Preferences.FASTA_QUERY, "mnuSetFASTAquery.text"));
        addMenuItem(menu, "mnuSetFASTAdb", () -> setFileReference(Preferences.FASTA_DB, "mnuSetFASTAdb.text"));
        addMenuItem(menu, "mnuSetBLASTout", () -> setFileReference(Preferences.BLAST_OUT, "mnuSetBLASTout.text"));
        menu.addSeparator();
        addMenuItem(menu, "mnuExit", () -> getApplication().exit());

        menu = addMenu(menuBar, "mnuView");
        addMenuItem(menu, "mnuSequenceList", () -> showFrame(new frmSequenceDisplayList()));
        addMenuItem(menu, "mnuCube", () -> showFrame(new frmCube()));

        menu = addMenu(menuBar, "mnuClipboards");
        addMenuItem(menu, "mnuOpenClipboard", () -> {
            Clipboard clipboard = chooseClipboard("mnuOpenClipboard.text");
            if (clipboard != null) {
                frmClipboard frm = new frmClipboard();
                showFrame(frm);
                frm.init(clipboard, true);
            }
        });
        addMenuItem(menu, "mnuNewClipboard", () -> {
            String name = JOptionPane.showInputDialog(getFrame(), m_ResourceMap.getString("clipboardName.text"));
            // showInputDialog returns null on cancel, and blank names are refused as well; an
            // accepted name is trimmed before the clipboard is created.
            if (name != null && !name.trim().equals("")) {
                addClipboard(new Clipboard(name.trim(), m_Preferences.getImport_EValZeroExponent()));
            }
        });
        addMenuItem(menu, "mnuAddDatasetToClipboard", () -> {
            Clipboard clipboard = chooseClipboard("mnuAddDatasetToClipboard.text");
            if (clipboard != null) {
                // The whole current dataset is added, not a selection.
                clipboard.addQueries(getQuerySequences());
            }
        });
        addMenuItem(menu, "mnuOverlappingClipboards", () -> createClipboardFromOverlap());

        menu = addMenu(menuBar, "mnuTaxonomy");
        addMenuItem(menu, "mnuLoadTaxonomy", () -> {
            String folder = chooseFile(m_ResourceMap.getString("mnuLoadTaxonomy.text"), JFileChooser.DIRECTORIES_ONLY);
            if (!folder.equals("")) {
                loadTaxonomy(folder);
            }
        });
        addMenuItem(menu, "mnuTaxonomyTree", () -> {
            // Throwing here, rather than showing a dialog, lets addMenuItem report the missing
            // taxonomy in the error dialog; the tree form opens only once a taxonomy is loaded.
            if (!displayTaxonomyTools()) {
                throw new Exception(m_ResourceMap.getString("noTaxonomy.text"));
            }
            showFrame(new frmTaxonomy());
        });

        // Kept in a field because loadPlugins adds one item per plug-in after initComponents has
        // run; the menu starts empty.
        m_PluginsMenu = addMenu(menuBar, "mnuPlugins");

        menu = addMenu(menuBar, "mnuHelp");
        addMenuItem(menu, "mnuUserGuide", () -> displayUserGuide("MDIMain"));
        setMenuBar(menuBar);
    }

    private JMenu addMenu(JMenuBar menuBar, String name) {
        JMenu menu = new JMenu(m_ResourceMap.getString(name + ".text"));
        menu.setName(name);
        menuBar.add(menu);
        return menu;
    }

    private JMenuItem addMenuItem(JMenu menu, String name, MenuAction action) {
        JMenuItem item = new JMenuItem(m_ResourceMap.getString(name + ".text"));
        item.setName(name);
        // The catch takes any Throwable, so runtime errors from an action also reach the dialog;
        // the cursor is reset first because an action may have set the wait cursor before failing.
        item.addActionListener(evt -> {
            try {
                action.run();
            } catch (Throwable ex) {
                setDefaultCursor();
                showErrorMessage(ex);
            }
        });
        menu.add(item);
        // The item is returned so that loadPlugins can replace the resource text with the
        // plug-in's own name.
        return item;
    }

    public static MDIMain getMDIMain() {
        return m_MDIMain;
    }

    public JDesktopPane getDesktopPane() {
        return m_Desktop;
    }

    /**
     * Adds a form to the desktop, shows it and brings it to the front.
     */
    public void showFrame(JInternalFrame frame) {
        m_Desktop.add(frame);
        frame.setVisible(true);
        // setSelected brings the frame to the front and gives it the focus; a veto is ignored, so
        // the frame is still shown.
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            // A frame that refuses the focus stays where it is.
        }
    }

    public QuerySequenceCollection getQuerySequences() {
        return m_QuerySequences;
    }

    public ClipboardCollection getClipboards() {
        return m_Clipboards;
    }

    public Preferences getPreferences() {
        return m_Preferences;
    }

    public void persistPreferences() throws IOException {
        m_Preferences.save();
    }

    private ClipboardCollection createClipboards() {
        ClipboardCollection clipboards = new ClipboardCollection();
        // Each new collection starts with the default clipboard, so after a reset chooseClipboard
        // has at least one name to offer as names[0].
        clipboards.put(ClipboardCollection.DEFAULT_CLIPBOARD, new Clipboard(ClipboardCollection.DEFAULT_CLIPBOARD, m_Preferences.getImport_EValZeroExponent()));
        return clipboards;
    }

    /**
     * Makes the file the current one. Its clipboards start anew, since the old ones hold hits of
     * the file that is closed.
     */
    public void openIxraLixFile(String filename) throws Exception {
        setWaitCursor();
        try {
            // The file is read before anything else changes: if reading throws, the old queries,
            // filename and clipboards stay, and the finally block still restores the cursor.
            m_QuerySequences = QuerySequenceCollection.read(filename);
            m_CurrentFilename = new File(filename).getAbsolutePath();
            m_Clipboards = createClipboards();
            if (m_TaxNodesWrapper != null) {
                // Sets the tax ids of the new sequences, so a taxonomy loaded before the file
                // applies to it too.
                m_QuerySequences.applyTaxonomy(m_TaxNodesWrapper);
            }
            getFrame().setTitle(getApplication().getContext().getResourceMap().getString("Application.title") + " - " + m_CurrentFilename);
            // Open sequence lists still show the old file's clipboards until this refresh runs.
            refreshSequenceLists();
        } finally {
            setDefaultCursor();
        }
    }

    public void addClipboard(Clipboard clipboard) {
        m_Clipboards.put(clipboard.getName(), clipboard);
        // Open sequence lists only see the new clipboard after this refresh.
        refreshSequenceLists();
    }

    /**
     * Open sequence lists offer the clipboards as data sources, so they are told of a change.
     */
    private void refreshSequenceLists() {
        for (JInternalFrame frame : m_Desktop.getAllFrames()) {
            // Only sequence list forms are refreshed; other frame types are skipped.
            if (frame instanceof frmSequenceDisplayList) {
                ((frmSequenceDisplayList) frame).initDatasources();
            }
        }
    }

    private Clipboard chooseClipboard(String titleKey) {
        // The TreeSet sorts the names alphabetically for the dialog.
        Object[] names = new TreeSet<String>(m_Clipboards.keySet()).toArray();
        Object name = JOptionPane.showInputDialog(getFrame(), m_ResourceMap.getString("chooseClipboard.text"),
                m_ResourceMap.getString(titleKey), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        // null means the dialog was cancelled; otherwise the chosen name is looked up in the
        // collection again.
        return name == null ? null : m_Clipboards.get(name.toString());
    }

    /**
     * Asks for two or more clipboards and a name; the new clipboard holds the hits whose
     * sequences are in all of them.
     */
    private void createClipboardFromOverlap() {
        JList<String> list = new JList<String>(new TreeSet<String>(m_Clipboards.keySet()).toArray(new String[0]));
        int answer = JOptionPane.showConfirmDialog(getFrame(), new JScrollPane(list), m_ResourceMap.getString("mnuOverlappingClipboards.text"), JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        // Fewer than two selected names is reported and the action stops before a name is asked
        // for.
        if (list.getSelectedValuesList().size() < 2) {
            showErrorMessage(new Exception(m_ResourceMap.getString("chooseTwoClipboards.text")));
            return;
        }
        String name = JOptionPane.showInputDialog(getFrame(), m_ResourceMap.getString("clipboardName.text"));
        if (name == null || name.trim().equals("")) {
            return;
        }
        // Only the selected clipboards are copied into this separate collection, which is passed
        // as the subsets.
        ClipboardCollection selected = new ClipboardCollection();
        for (String key : list.getSelectedValuesList()) {
            selected.put(key, m_Clipboards.get(key));
        }
        // Added through addClipboard, so open sequence lists offer the new clipboard at once.
        addClipboard(m_Clipboards.createClipboardFromSubsets(name.trim(), m_Preferences.getImport_EValZeroExponent(), selected));
    }

    public String getCurrentFASTAqueryFilename() {
        return getCurrentFileReference(Preferences.FASTA_QUERY);
    }

    public String getCurrentFASTAdbFilename() {
        return getCurrentFileReference(Preferences.FASTA_DB);
    }

    public String getCurrentBLASToutFilename() {
        return getCurrentFileReference(Preferences.BLAST_OUT);
    }

    private String getCurrentFileReference(String kind) {
        // With no file open there is no key for Preferences to look up, so "" is returned.
        if (m_CurrentFilename.equals("")) {
            return "";
        }
        return m_Preferences.getFileReference(m_CurrentFilename, kind);
    }

    /**
     * File > Set ... file: ties the chosen file to the current IxraLix file and keeps it.
     */
    private void setFileReference(String kind, String titleKey) throws Exception {
        if (m_CurrentFilename.equals("")) {
            // The exception goes to addMenuItem's error dialog, because a reference needs a
            // current file to belong to.
            throw new Exception(m_ResourceMap.getString("noFileOpen.text"));
        }
        String filename = chooseFile(m_ResourceMap.getString(titleKey), JFileChooser.FILES_ONLY);
        if (!filename.equals("")) {
            m_Preferences.setFileReference(m_CurrentFilename, kind, filename);
            // Saved right away, so the new reference does not wait for another save of the
            // preferences.
            persistPreferences();
        }
    }

    /**
     * A file saved from the current file's data gets the current file's three references.
     */
    public void inheritFileReferencesFromLoadedBGRfile(String filename) {
        // Copies each of the three kinds; a kind the current file lacks, or every kind when no
        // file is open, is stored as "".
        for (String kind : new String[] {Preferences.FASTA_QUERY, Preferences.FASTA_DB, Preferences.BLAST_OUT}) {
            m_Preferences.setFileReference(filename, kind, getCurrentFileReference(kind));
        }
    }

    /**
     * The chosen file or folder (by the JFileChooser selection mode), "" when the user cancels.
     */
    public String chooseFile(String title, int selectionMode) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(selectionMode);
        // Cancel and closing the dialog both return something other than APPROVE_OPTION, so
        // callers test for "".
        if (chooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return "";
        }
        return chooser.getSelectedFile().getAbsolutePath();
    }

    public String getSaveFilename(String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (chooser.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return "";
        }
        return chooser.getSelectedFile().getAbsolutePath();
    }

    public boolean writeFilePermissionOK(String filename) {
        // A file that does not exist yet needs no confirmation; for an existing one, only an
        // explicit Yes allows overwriting, and closing the dialog counts as No.
        if (!new File(filename).exists()) {
            return true;
        }
        return JOptionPane.showConfirmDialog(getFrame(), String.format(m_ResourceMap.getString("replaceFile.text"), filename),
                getFrame().getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void showErrorMessage(Throwable ex) {
        // Some exceptions carry no message, and toString then shows at least the class name.
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        JOptionPane.showMessageDialog(getFrame(), message, m_ResourceMap.getString("error.title"), JOptionPane.ERROR_MESSAGE);
    }

    public void setWaitCursor() {
        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setDefaultCursor() {
        getFrame().setCursor(Cursor.getDefaultCursor());
    }

    public void setStartupPositionToMiddleOfScreen(Window w) {
        // A null relative component centres the window on the screen.
        w.setLocationRelativeTo(null);
    }

    /**
     * Opens the user guide at the section of that form; the page's anchors carry the forms'
     * class names.
     */
    public void displayUserGuide(String formName) {
        try {
            // The guide is looked up relative to this class's package on the classpath.
            URL url = getClass().getResource("resources/UserGuide.html");
            JEditorPane pane = new JEditorPane();
            pane.setEditable(false);
            // The form name becomes the fragment, e.g. "MDIMain" gives UserGuide.html#MDIMain.
            pane.setPage(new URL(url, "#" + formName));
            // The four true flags make the frame resizable, closable, maximizable and iconifiable.
            JInternalFrame frame = new JInternalFrame(m_ResourceMap.getString("userGuide.title"), true, true, true, true);
            frame.setName("userGuide");
            frame.add(new JScrollPane(pane));
            frame.setSize(600, 500);
            showFrame(frame);
        } catch (Throwable ex) {
            // Errors are shown, not thrown, so callers need no handler.
            showErrorMessage(ex);
        }
    }

    public void showfrmFileViewerTextOnly(String title, String text) {
        showFrame(new frmFileViewer(title, text));
    }

    /**
     * The FASTA records of the queries, from the query FASTA file of the current file.
     */
    public void showfrmFileViewerFASTAqueries(QuerySequenceCollection queries) {
        try {
            String filename = getCurrentFASTAqueryFilename();
            if (filename.equals("")) {
                // Thrown only so that the catch below shows the message in the error dialog.
                throw new Exception(m_ResourceMap.getString("noFASTAqueryFile.text"));
            }
            ArrayList<String> names = new ArrayList<String>();
            for (QuerySequence q : queries) {
                names.add(q.getName());
            }
            HashMap<String, String> records = new FASTAparser(filename).readFASTAsequence(names);
            StringBuilder text = new StringBuilder();
            // The loop follows the query list, not the map, so records appear in query order, and
            // a query with no record in the FASTA file is left out.
            for (String name : names) {
                if (records.get(name) != null) {
                    text.append(records.get(name)).append(GlobalUtils.NEWLINE);
                }
            }
            showfrmFileViewerTextOnly(m_ResourceMap.getString("viewerFASTAqueries.title"), text.toString());
        } catch (Throwable ex) {
            showErrorMessage(ex);
        }
    }

    public void showfrmFileViewerFASTAheaders(HitCollection hits) {
        StringBuilder text = new StringBuilder();
        ArrayList<Sequence> shown = new ArrayList<Sequence>();
        for (Hit h : hits) {
            // Each sequence's header is shown once, at its first hit, even when several hits share
            // the sequence; contains searches the list linearly for every hit.
            if (!shown.contains(h.getSequence())) {
                shown.add(h.getSequence());
                text.append(h.getSequence().getHeader()).append(GlobalUtils.NEWLINE);
            }
        }
        showfrmFileViewerTextOnly(m_ResourceMap.getString("viewerFASTAheaders.title"), text.toString());
    }

    public void showfrmFileViewerBLASTalignments(HitCollection hits) {
        try {
            String filename = getCurrentBLASToutFilename();
            if (filename.equals("")) {
                throw new Exception(m_ResourceMap.getString("noBLASToutFile.text"));
            }
            // Same reading as the plug-ins use, with the lines joined back into one text.
            String text = String.join(GlobalUtils.NEWLINE, readBLASTAlignments(hits));
            showfrmFileViewerTextOnly(m_ResourceMap.getString("viewerBLASTalignments.title"), text);
        } catch (Throwable ex) {
            showErrorMessage(ex);
        }
    }

    /**
     * The hits' alignments from the current BLAST output file, a line an item, read as XML when
     * the file starts with an XML declaration and as plain text otherwise. The viewer and the
     * plug-ins both read them here, so they get the same.
     */
    public ArrayList<String> readBLASTAlignments(HitCollection hits) throws Exception {
        String filename = getCurrentBLASToutFilename();
        if (frmImportBLAST.isXMLfile(filename)) {
            XmlBLASTparser parser = new XmlBLASTparser(hits);
            new BLASTOutImporter_xml().createXMLReader(parser).parse(new InputSource(filename));
            // The XML parser returns one text; splitting with limit -1 keeps trailing empty lines,
            // so the list holds every line of that text, like the list from the text parser.
            return new ArrayList<String>(Arrays.asList(parser.getAlignments().split(GlobalUtils.NEWLINE, -1)));
        }
        // Any file that is not XML is read as plain-text BLAST output.
        return new TxtBLASTparser(filename).readBLASTAlignments(hits);
    }

    public void openFrmSequenceDisplay(QuerySequence query, HitCollection hits) {
        showFrame(new frmSequenceDisplay(query, hits));
    }

    public void openFrmSequenceDisplay(Sequence sequence, HitCollection hits) {
        showFrame(new frmSequenceDisplay(sequence, hits));
    }

    /**
     * Reads the NCBI taxonomy dump files of the folder and applies them to the open file; files
     * opened later get them too.
     */
    public void loadTaxonomy(String folder) throws Exception {
        setWaitCursor();
        try {
            // If the dump files cannot be read, the previous taxonomy, if any, stays and nothing
            // is applied.
            m_TaxNodesWrapper = new TaxNodesWrapper(folder);
            // Applied even when no file is open, to the empty collection.
            m_QuerySequences.applyTaxonomy(m_TaxNodesWrapper);
        } finally {
            setDefaultCursor();
        }
    }

    public boolean displayTaxonomyTools() {
        return m_TaxNodesWrapper != null;
    }

    public TaxNodesWrapper getTaxNodesWrapper() {
        return m_TaxNodesWrapper;
    }

    public HashMap<String, Plugin.Facade> getPlugins() {
        return m_Plugins;
    }

    public Expose getPluginExpose() {
        return m_PluginExpose;
    }

    /**
     * Loads the plug-ins of every jar in the folder: a jar names its classes in
     * META-INF/services/Plugin.Facade, and a jar that names none is passed over. Each plug-in gets
     * the Expose and an item in the Plugins menu.
     */
    public void loadPlugins(String folder) {
        // listFiles returns null when the folder is missing or not a directory, and then no
        // plug-ins are loaded.
        File[] jars = new File(folder).listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        for (File jar : jars) {
            try {
                // Each jar gets its own loader, with this class's loader as parent, so plug-in
                // classes resolve Plugin.Facade and the program's classes from the program.
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                // ServiceLoader creates each plug-in lazily while iterating, so a class that
                // cannot be loaded or created fails in the middle of this loop.
                for (Plugin.Facade plugin : ServiceLoader.load(Plugin.Facade.class, loader)) {
                    plugin.initialize(m_PluginExpose);
                    m_Plugins.put(plugin.getClass().getName(), plugin);
                    // The item is named by class name, which has no resource text, so its text is
                    // replaced with the plug-in's getName().
                    addMenuItem(m_PluginsMenu, plugin.getClass().getName(), () -> plugin.displayMain()).setText(plugin.getName());
                }
            } catch (Throwable ex) {
                // A failing jar is reported and the loop goes on with the next one; plug-ins of
                // that jar loaded before the failure stay registered.
                showErrorMessage(ex);
            }
        }
    }
}
