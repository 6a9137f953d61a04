package IxraLix.Classes;

import java.awt.Color;

/**
 * Colours for the cube's cells: a gradient from blue at the minimum over pale yellow to red at the
 * maximum, so that low and high values stand apart from each other and from the middle.
 */
public class Heatmap {
    private static final Color LOW = new Color(49, 54, 149);
    private static final Color MIDDLE = new Color(255, 255, 191);
    private static final Color HIGH = new Color(165, 0, 38);

    private double m_Min = 0;
    private double m_Max = 0;

    public Heatmap(double min, double max) {
        m_Min = min;
        m_Max = max;
    }

    /**
     * Values outside min..max get the colour of the nearer end. When min equals max there is no
     * range to spread over, and every value gets the top colour.
     */
    public Color getColour(double value) {
        if (m_Max == m_Min) {
            return HIGH;
        }
        double f = (value - m_Min) / (m_Max - m_Min);
        f = Math.max(0, Math.min(1, f));
        if (f < 0.5) {
            return blend(LOW, MIDDLE, f * 2);
        }
        return blend(MIDDLE, HIGH, (f - 0.5) * 2);
    }

    private static Color blend(Color from, Color to, double f) {
        int r = (int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * f);
        int g = (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * f);
        int b = (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * f);
        return new Color(r, g, b);
    }
}
