package IxraLix.Classes;

import java.awt.Color;

/**
 * Helpers shared by the data model and the forms.
 */
public class GlobalUtils {
    public static final String NEWLINE = System.getProperty("line.separator");

    public static double Round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Black text on light backgrounds and white on dark ones, judged by perceived brightness so
     * that a heat map cell stays readable whatever its colour.
     */
    public static Color getForegroundColor(Color background) {
        double brightness = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        return brightness < 128 ? Color.white : Color.black;
    }
}
