package IxraLix.Classes;

import java.util.ArrayList;

/**
 * One hit's statistics in the order of the file's Statistics section; also that section itself.
 */
public class HitStatisticCollection extends ArrayList<HitStatistic> {
}
