/*
 * A STAND-IN for a third party's plug-in: a small example of what IxraLix loads from its plug-in
 * folder (default "plugins" in the working folder). It is not part of the program. It shows the
 * BLAST program and the three file names (Plugins menu), and, run from a clipboard's popup menu
 * (Plugins > Example plug-in), the queries and hits it was given, their statistics, the hits'
 * alignments (getBLASTAlignments) and the FASTA records of the queries and the hits' sequences.
 *
 * Build its jar into the plug-in folder, from the program's folder after `mvn -B package`:
 *   javac -cp target/classes -d target/plugin-classes stubs/plugin/ExamplePlugin/ExamplePlugin.java && mkdir -p plugins && jar cf plugins/ExamplePlugin.jar -C target/plugin-classes . -C stubs/plugin META-INF/services
 */
package ExamplePlugin;

import IxraLix.Facade.IxraLixHit;
import IxraLix.Facade.IxraLixQuery;
import IxraLix.Facade.IxraLixStatistic;

import java.awt.Font;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExamplePlugin implements Plugin.Facade {
    private static final String NL = System.lineSeparator();
    private IxraLix.Facade m_Grabber = null;

    public void initialize(IxraLix.Facade grabber) {
        m_Grabber = grabber;
    }

    public String getName() {
        return "Example plug-in";
    }

    public void displayMain() {
        show(getName(), "BLAST program: " + m_Grabber.getBLASTProgram() + NL
                + "FASTA query file: " + m_Grabber.getFASTAqueryFileName() + NL
                + "FASTA database file: " + m_Grabber.getFASTAdbFileName() + NL
                + "BLAST output file: " + m_Grabber.getBLASToutFileName() + NL);
    }

    public boolean doesProcessSelectedClipboardData() {
        return true;
    }

    /**
     * The first map holds the selected queries, the second the queries of the selected hits, each
     * with those hits.
     */
    public void processSelectedClipboardItems(HashMap<String, IxraLixQuery> selectedIxraLixQueries, HashMap<String, IxraLixQuery> allIxraLixQueries) {
        StringBuilder text = new StringBuilder("Selected queries:" + NL);
        for (IxraLixQuery q : selectedIxraLixQueries.values()) {
            text.append("  ").append(q.Name).append(" (ID ").append(q.IxraLixID).append(")").append(NL);
        }
        text.append(NL).append("Selected hits:").append(NL);
        for (IxraLixQuery q : allIxraLixQueries.values()) {
            text.append("  ").append(q.Name).append(NL);
            for (IxraLixHit h : q.Hits) {
                text.append("    ").append(h.SequenceHeader).append(" (ID ").append(h.IxraLixID).append(")").append(NL);
                for (IxraLixStatistic s : h.Statistics) {
                    text.append("      ").append(s.Name).append(" = ").append(s.Value).append(NL);
                }
            }
        }
        text.append(NL).append("Alignments:").append(NL);
        // The program answers null when the file has no BLAST output file set.
        ArrayList<String> lines = m_Grabber.getBLASTAlignments(allIxraLixQueries);
        text.append(lines == null ? "(no BLAST output file)" : String.join(NL, lines)).append(NL);
        text.append(NL).append("FASTA records of the selected queries and of the hits' sequences:").append(NL);
        text.append(records(m_Grabber.getFASTAQueries(selectedIxraLixQueries)));
        text.append(records(m_Grabber.getFASTACustomDBSequences(allIxraLixQueries)));
        show(getName() + ": selected items", text.toString());
    }

    private static String records(HashMap<String, String> records) {
        // Null when the file has no such FASTA file set.
        return records == null ? "(no FASTA file)" + NL : String.join("", records.values());
    }

    private void show(String title, String text) {
        JTextArea area = new JTextArea(text, 25, 80);
        area.setEditable(false);
        // Alignments line up only in a fixed-width font.
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
        frame.add(new JScrollPane(area));
        frame.pack();
        m_Grabber.getDesktopPane().add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            // It stays behind the others.
        }
    }
}
