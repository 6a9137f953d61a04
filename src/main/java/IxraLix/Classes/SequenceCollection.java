package IxraLix.Classes;

import java.util.HashMap;

/**
 * Sequences by their ID.
 */
public class SequenceCollection extends HashMap<Integer, Sequence> {

    /**
     * The sequence at that place in the file, or null.
     */
    public Sequence getByIndex(int index) {
        for (Sequence s : values()) {
            if (s.getIndex() == index) {
                return s;
            }
        }
        return null;
    }
}
