package IxraLix.Classes;

/**
 * One statistic of one hit, named as in the Statistics section of the IxraLix file.
 */
public class HitStatistic {
    public static enum Type {Linear, Exponential}

    private String m_Name = "";
    private String m_Key = "";
    private Type m_Type = Type.Linear;
    private double m_Value = 0;

    public HitStatistic(String name, String key, Type type, double value) {
        m_Name = name;
        m_Key = key;
        m_Type = type;
        m_Value = value;
    }

    public String getName() { return m_Name; }
    public String getKey() { return m_Key; }
    public Type getType() { return m_Type; }
    public double getValue() { return m_Value; }
}
