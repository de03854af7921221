/*
 * A JPanel that holds a dom4j Element as its root, set at construction and replaceable through
 * setRootElement.
 */
package src.gui;

import javax.swing.JPanel;

import org.dom4j.Element;

public class InnerPanel extends JPanel
{
    private Element root;
    
    public InnerPanel(Element e)
    { 
        super();
        root = e; 
    }
    
    public void setRootElement(Element e)
    {
        root = e;
    }
    
    public Element getRootElement()
    {
        return root;
    }
}
