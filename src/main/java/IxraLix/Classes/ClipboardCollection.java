package IxraLix.Classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Clipboards keyed by name.
 */
public class ClipboardCollection extends HashMap<String, Clipboard> {
    public static String DEFAULT_CLIPBOARD = "<Default>";
    
    public Clipboard get(String key) { return super.get(key); }
    
    /**
     * Builds a clipboard from hits whose sequence ID occurs in every selected clipboard. A
     * matching hit is added once per clipboard and per query that contains it. For example, if
     * sequence 7 sits under one query in each of two clipboards, the new clipboard gets two hits
     * for 7.
     */
    public Clipboard createClipboardFromSubsets(String name, int expZeroValue, ClipboardCollection selectedClipboards) {
        ArrayList<Integer> overlappingHits = getOverlappingHits(selectedClipboards);        
        Clipboard newClipboard = new Clipboard(name, expZeroValue);
        
        HashMap<String,HashMap<Integer,Hit>> newClcons = new HashMap<String,HashMap<Integer,Hit>>();
        ArrayList<String> newClNames = new ArrayList<String>();
        //Copy search results that meet criteria
        Iterator<String> it = selectedClipboards.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Clipboard thisClipboard = selectedClipboards.get(key);
            QuerySequenceWrapperCollection qsws = thisClipboard.getQueryWrappers();
            Iterator<Integer> itQW = qsws.keySet().iterator();
            
            while (itQW.hasNext()) {
                Integer ind = itQW.next();
                QuerySequenceWrapperCollection.QuerySequenceWrapper qw = qsws.get(ind);
                //Select only sequences that overlap with others
                Iterator<Integer> itHit = overlappingHits.iterator();
                while (itHit.hasNext()) {
                    Integer seqID = itHit.next();
                    Hit thisHit = qw.getHits().getFromSequenceID(seqID);
                    // add hit to newClipboard
                    if (thisHit != null) {
                        newClipboard.addHit(thisHit);

                    }
                }
            }
            

        }

        return newClipboard;
    }
    
    private class IncludedItem {
        public int ID = -1;
        public int Count = 0;
        public ArrayList<String> Clipboards = new ArrayList<String>();        
    }
    
    /**
     * Returns the sequence IDs found in all selected clipboards. An empty selection gives an empty
     * list.
     */
    private ArrayList<Integer> getOverlappingHits(ClipboardCollection selectedClipboards) {
        HashMap<Integer,IncludedItem> hitsInClipboards = new HashMap<Integer,IncludedItem>();
        ArrayList<Integer> hits = new ArrayList<Integer>();
        
        //Count instances of hit (sequence) in clipboards
        Iterator<String> it = selectedClipboards.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();            
            Clipboard thisClipboard = selectedClipboards.get(key);

            for (Hit hit : thisClipboard.getHits()) {
                int id = hit.getSequence().getID();
                String header = hit.getSequence().getHeader();
                IncludedItem incItem = hitsInClipboards.get(id);
                if (incItem == null) {
                    incItem = new IncludedItem();
                    incItem.ID = id;
                    hitsInClipboards.put(id, incItem);
                }
                // Count includes repeats and is not used in the test below. Only the number of
                // distinct clipboard names decides.
                incItem.Count++;
                if (!incItem.Clipboards.contains(thisClipboard.getName()))
                    incItem.Clipboards.add(thisClipboard.getName());
                
                
            }
        }
        
        //Test for overlapping sequences
        Iterator<Integer> it2 = hitsInClipboards.keySet().iterator();
        while (it2.hasNext()) {
            Integer seqID = it2.next();
            IncludedItem thisItem = hitsInClipboards.get(seqID);
            // Compares distinct names with the number of selected clipboards. With three selected
            // clipboards, a sequence found in A and C has two names and is left out.
            if (thisItem.Clipboards.size() == selectedClipboards.size())
                hits.add(seqID); 
        }
        
        return hits;
    }
}
