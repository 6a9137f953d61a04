package Plugin;

import java.util.HashMap;

/**
 * Plugin contract; initialize receives the IxraLix.Facade instance the plugin works with.
 */
public interface Facade
{
    void initialize(IxraLix.Facade grabber);
    
    public String getName();
    
    public void displayMain();
    
    public boolean doesProcessSelectedClipboardData();
    
    public void processSelectedClipboardItems(HashMap<String,IxraLix.Facade.IxraLixQuery> selectedIxraLixQueries, HashMap<String,IxraLix.Facade.IxraLixQuery> allIxraLixQueries);
}
