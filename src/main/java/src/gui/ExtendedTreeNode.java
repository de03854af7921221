package src.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Element;

/**
* This class is a subclass of DefaultMutableTreeNode. It additionally keeps track
* of the associated Element of the tree node
*/
public class ExtendedTreeNode extends DefaultMutableTreeNode 
{
    /**
     * The dom4j element this node shows; null when built with the label-only constructor.
     */
    Element element;
    
    public ExtendedTreeNode(String s) { super(s); }
    public ExtendedTreeNode(Element e, String s)
    { 
        super(s);
        element = e;
    }
    
    public Element getContent() { return element; }
    public void setContent(Element e) { element = e; }
}
