/*
 * Maps clipboard names to clipboards and derives a new clipboard holding the hits on sequences
 * shared by a chosen set of clipboards. getOverlappingHits first tallies, per sequence ID, which
 * clipboards hit it and keeps the IDs seen in all of them. createClipboardFromSubsets then walks
 * the clipboards again and copies the matching hits into the new one.
 */
package IxraLix.Classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ClipboardCollection extends HashMap<String, Clipboard> {
    public static String DEFAULT_CLIPBOARD = "<Default>";
    
    /**
     * Narrows HashMap.get to String keys; a missing key gives null.
     */
    public Clipboard get(String key) { return super.get(key); }
    
    /**
     * Builds a clipboard from the selected clipboards' hits whose sequence ID occurs in every
     * selected clipboard. Each such hit is added once, however many of them hold it.
     */
    public Clipboard createClipboardFromSubsets(String name, int expZeroValue, ClipboardCollection selectedClipboards) {
        HashSet<Integer> overlappingHits = new HashSet<Integer>(getOverlappingHits(selectedClipboards));
        HashSet<Hit> added = new HashSet<Hit>();
        Clipboard newClipboard = new Clipboard(name, expZeroValue);
        
        //Copy search results that meet criteria
        Iterator<String> it = selectedClipboards.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Clipboard thisClipboard = selectedClipboards.get(key);
            //Select only hits on sequences that overlap with others, each hit once
            for (Hit thisHit : thisClipboard.getHits()) {
                // added.add runs only for overlapping IDs and returns false for a hit already
                // copied, so a hit held by several clipboards goes in once, while hits that differ
                // by Hit's equals all go in. For example, if A holds h1 and h2 on sequence 7 and B
                // holds h1 on sequence 7, then 7 qualifies: A contributes h1 and h2, and B's h1 is
                // skipped.
                if (overlappingHits.contains(thisHit.getSequence().getID()) && added.add(thisHit)) {
                    newClipboard.addHit(thisHit);
                }
            }
            

        }

        return newClipboard;
    }
    
    /**
     * Per-sequence tally; Count rises for each hit, but only the distinct clipboard names decide
     * overlap.
     */
    private class IncludedItem {
        public int ID = -1;
        public int Count = 0;
        public ArrayList<String> Clipboards = new ArrayList<String>();        
    }
    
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
                IncludedItem incItem = hitsInClipboards.get(id);
                if (incItem == null) {
                    incItem = new IncludedItem();
                    incItem.ID = id;
                    hitsInClipboards.put(id, incItem);
                }
                incItem.Count++;
                // Stores each name once, so several hits on one sequence in one clipboard still
                // count that clipboard once.
                if (!incItem.Clipboards.contains(thisClipboard.getName()))
                    incItem.Clipboards.add(thisClipboard.getName());
                
                
            }
        }
        
        //Test for overlapping sequences
        Iterator<Integer> it2 = hitsInClipboards.keySet().iterator();
        while (it2.hasNext()) {
            Integer seqID = it2.next();
            IncludedItem thisItem = hitsInClipboards.get(seqID);
            // A sequence qualifies only when its distinct clipboard names number as many as the
            // selection. For example, with three clipboards selected and sequence 42 hit twice in
            // A and once in B, Count is 3 but there are only two names, so 42 is left out. An
            // empty selection yields no IDs.
            if (thisItem.Clipboards.size() == selectedClipboards.size())
                hits.add(seqID); 
        }
        
        return hits;
    }
}
