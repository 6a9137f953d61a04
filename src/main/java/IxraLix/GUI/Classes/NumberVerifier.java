/*
 * Swing input verifier that checks whether a text field's text parses as an integer, a number or a
 * non-negative number, as chosen at construction. On failure it shows the error through the main
 * window and returns false, which under Swing's default focus handling keeps focus on the field.
 */
package IxraLix.GUI.Classes;

import IxraLix.GUI.MDIMain;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NumberVerifier extends InputVerifier
{
    public enum NumberParseFormat
    {
        AsInteger,
        AsFloat,
        AsPositiveFloat
    }
    
    private NumberParseFormat m_Format = NumberParseFormat.AsFloat;
    
    public NumberVerifier(NumberParseFormat format)
    {
        m_Format = format;
    }

    @Override
    public boolean verify(JComponent input)
    {
        Exception errorMessage = null;
        // The component must be a JTextField, or this cast throws.
        String s = ((JTextField)input).getText();
        switch(m_Format)
        {
            case AsInteger:
                try
                {
                    // Rejects decimals such as 1.5 and values outside the int range.
                    Integer.parseInt(s);
                }
                catch(Exception ex)
                {
                    errorMessage = new Exception("Input not an integer value!");
                };
                break;
            case AsFloat:
                try
                {
                    Double.parseDouble(s);
                }
                catch(Exception ex)
                {
                    errorMessage = new Exception("Input not a number!");
                };
                break;                
            case AsPositiveFloat:
                // Any minus sign rejects the text, including one in an exponent such as 1e-3; zero
                // passes.
                if(s.contains("-"))
                    errorMessage = new Exception("Input not a positive number!");
                else
                {
                    try
                    {
                        Double.parseDouble(s);
                    }
                    catch(Exception ex)
                    {
                        errorMessage = new Exception("Input not a number!");
                    }
                
                }
        }
        if(errorMessage == null)
            return true;
        else
        {
            MDIMain.getMDIMain().showErrorMessage(errorMessage);
            return false;
        }

    }

}
