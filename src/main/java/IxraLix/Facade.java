package IxraLix;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDesktopPane;

/**
 * What a plug-in may reach of the program: Plugin.Facade.initialize receives it, and Expose
 * implements it. The nested classes are plain copies of the program's queries, hits and
 * statistics, so plug-ins never hold the program's own objects.
 */
public interface Facade {
    String getBLASTProgram();
    JDesktopPane getDesktopPane();
    void openIxraLixFile(String filename);
    String getTaxonomyName(int taxID);
    String getFASTAdbFileName();
    String getFASTAqueryFileName();
    String getBLASToutFileName();
    ArrayList<String> getBLASTAlignments(HashMap<String, IxraLixQuery> queries);
    HashMap<String, String> getFASTAQueries(HashMap<String, IxraLixQuery> queries);
    HashMap<String, String> getFASTACustomDBSequences(HashMap<String, IxraLixQuery> queries);

    public class IxraLixQuery {
        public String Name = "";
        public int IxraLixID = -1;
        public ArrayList<IxraLixHit> Hits = new ArrayList<IxraLixHit>();
    }

    public class IxraLixHit {
        public String SequenceHeader = "";
        public int IxraLixID = -1;
        public ArrayList<IxraLixStatistic> Statistics = new ArrayList<IxraLixStatistic>();
    }

    public class IxraLixStatistic {
        public String Name = "";
        public String Key = "";
        public double Value = 0;
    }
}
