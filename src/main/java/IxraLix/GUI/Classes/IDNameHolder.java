/*
 * Pairs an integer ID, -1 unless set, with a name; toString returns the name, so lists and trees
 * holding it show the name.
 */
package IxraLix.GUI.Classes;

public class IDNameHolder
{
    private int m_ID = -1;
    private String m_Name = "";

    public IDNameHolder(int id, String name)
    {
        m_ID = id;
        m_Name = name;
    }

    public void setID(int id) { m_ID = id; }

    public int getID() { return m_ID; }
    
    public String getName() { return m_Name; }

    public void setName(String name) { m_Name = name; }
    
    @Override
    public String toString()
    {
        return m_Name;
    }

}
