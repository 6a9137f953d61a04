package IxraLix.Classes;

/**
 * One axis of the cube: what its rows or columns stand for.
 */
public class Dimension {
    public static enum Type {Statistic, Queries, Taxonomy, Sequences}

    private Type m_Type = Type.Queries;
    private String m_DimensionName = "";
    private StatIntervalUtil m_StatIntervalUtil = null;

    /**
     * A Queries, Taxonomy or Sequences dimension, named after its type.
     */
    public Dimension(Type type) {
        m_Type = type;
        m_DimensionName = type.name();
    }

    /**
     * A Statistic dimension, named after the statistic; its intervals give the rows or columns.
     */
    public Dimension(String statisticName, StatIntervalUtil statIntervalUtil) {
        m_Type = Type.Statistic;
        m_DimensionName = statisticName;
        m_StatIntervalUtil = statIntervalUtil;
    }

    public Type getType() {
        return m_Type;
    }

    public String getDimensionName() {
        return m_DimensionName;
    }

    public StatIntervalUtil getStatIntervalUtil() {
        return m_StatIntervalUtil;
    }
}
