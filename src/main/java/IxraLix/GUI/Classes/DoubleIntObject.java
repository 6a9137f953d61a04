/*
 * Mutable holder pairing a double with an int, each read and replaced through its own getter and
 * setter.
 */
package IxraLix.GUI.Classes;

public class DoubleIntObject
{
    private double m_D = 0;
    private int m_I = 0;

    public DoubleIntObject(double d, int i)
    {
        m_D = d;
        m_I = i;
    }

    public double getD()
    {
        return m_D;
    }

    public void setD(double d)
    {
        m_D = d;
    }

    public int getI()
    {
        return m_I;
    }

    public void setI(int i)
    {
        this.m_I = i;
    }

}
