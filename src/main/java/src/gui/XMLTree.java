/*
 * Shows a dom4j element tree as a JTree of ExtendedTreeNodes, each holding its Element and a label
 * built from the element's name and attributes. A right-click popup offers show, clone, insert and
 * remove on the selected row. actionPerformed changes the dom4j element and the matching tree node
 * together, tells the DefaultTreeModel through nodeStructureChanged, and calls setEdited and
 * updateIFrames on the VisualXML. The helper methods let other code find a node by its Element and
 * update, rename, add or drop nodes after the document changes.
 */
package src.gui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.dom4j.Attribute;
import org.dom4j.Element;

import src.VisualXML;
import src.desktop.InnerFrame;

public class XMLTree extends JTree implements ActionListener 
{
    JPopupMenu popup;
    VisualXML parent;
    ExtendedTreeNode root;
    
    private Icon customOpenIcon = new ImageIcon("images/record_22.gif");
    private Icon customClosedIcon = new ImageIcon("images/record_21.gif");
    private Icon customLeafIcon = new ImageIcon("images/textNode.gif");
    
    /**
     * Sets only parent; root, popup and the custom renderer stay unset, so findNode needs the
     * other constructor.
     */
    public XMLTree(VisualXML jf)
    {
        super();
        parent = jf;
    }
    
    public XMLTree(ExtendedTreeNode r, VisualXML jf)
    {
        super(r);
        root = r;
        // Single selection matters because actionPerformed acts on the one selected path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        parent = jf;
        
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(customOpenIcon);
        renderer.setClosedIcon(customClosedIcon);
        renderer.setLeafIcon(customLeafIcon);
        setCellRenderer(renderer);
        
        popup = new JPopupMenu();
        JMenuItem mi = new JMenuItem(parent.getString("XMLTree.popupMenu_show"));
        mi.addActionListener(this);
        mi.setActionCommand("show");
        popup.add(mi);
        popup.addSeparator();
        mi = new JMenuItem(parent.getString("XMLTree.popupMenu_cloneNode"));
        mi.addActionListener(this);
        mi.setActionCommand("clone");
        popup.add(mi);
        mi = new JMenuItem(parent.getString("XMLTree.popupMenu_insertNode"));
        mi.addActionListener(this);
        mi.setActionCommand("insert");
        popup.add(mi);
        popup.addSeparator();
        mi = new JMenuItem(parent.getString("XMLTree.popupMenu_remove"));
        mi.addActionListener(this);
        mi.setActionCommand("remove");
        popup.add(mi);
        popup.setOpaque(true);
        
        popup.setLightWeightPopupEnabled(true);
        addMouseListener(new MouseAdapter() 
        {
            public void mousePressed(MouseEvent e) 
            {
                if (e.isPopupTrigger()) mouseReleased(e); // platforms that signal the trigger on press
            }
            
            public void mouseReleased(MouseEvent e) 
            {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) 
                {
                    try
                    {
                        // getPathForLocation returns null off any row, so the chained call throws
                        // and the catch below skips the popup.
                        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) getPathForLocation(e.getX(),e.getY()).getLastPathComponent();
                        mtn.getUserObject();
                        // Selecting the clicked row first is required, because the menu actions
                        // read getSelectionPath, not the click point.
                        XMLTree.this.setSelectionPath(XMLTree.this.getPathForLocation(e.getX(),e.getY()));
                        popup.show((JComponent)e.getSource(), e.getX(), e.getY()); 
                    }
                    catch(NullPointerException ex) { }
                }
            }
        });
        
    }
    
    /**
     * Walks the element children depth first, adding one node per child under DMTNRoot in document
     * order and recursing; nodeCount also counts text nodes, so a text-only element recurses but
     * adds nothing.
     */
    public void createNodes(ExtendedTreeNode DMTNRoot, Element ERoot)
    {
        Iterator elementIterator = ERoot.elementIterator();

        while (elementIterator.hasNext()) 
        {
            Element element = (Element)elementIterator.next();
            ExtendedTreeNode node = new ExtendedTreeNode(element, treeNodeLabel(element));
            DMTNRoot.add(node);
            if(element.nodeCount() > 0)
                createNodes(node, element);
        }
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        TreePath path = getSelectionPath();
        ExtendedTreeNode dmtn = (ExtendedTreeNode) path.getLastPathComponent();
        
        if (ae.getActionCommand().equals("show"))
        {
            InnerFrame iframe = parent.createFrame(dmtn.getContent(), 
                                      dmtn.getContent().getName(), null, false);
            if(iframe != null)
            {
                Point loc = parent.findFreePlace();
                iframe.setLocation(loc.x, loc.y);
            }
        }
        else if (ae.getActionCommand().equals("remove"))
        {
            ExtendedTreeNode node = (ExtendedTreeNode) dmtn.getParent();
            if (node == null) return; // the root element cannot be removed
            // The element is detached from its parent element and the node from its parent node,
            // so document and tree stay in step; the removed element is passed to updateIFrames.
            Element e = dmtn.getContent();
            Element eParent = node.getContent();
            eParent.remove(e);
            dmtn.removeAllChildren();
            node.remove(dmtn);
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
            parent.setEdited(true);
            parent.updateIFrames(e);
        }
        else if (ae.getActionCommand().equals("insert"))
        {
            // The dialog starts empty; Cancel returns null, and an empty answer is ignored, so
            // neither changes the document.
            String s = (String)JOptionPane.showInputDialog(parent,
                            parent.getString("XMLTree.dialog_enterName"),
                            parent.getString("XMLTree.dialog_enterName_title"),
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            null,
                            "");
            if (s != null && s.length() > 0) 
            {
                // addElement appends the element as the last child, as dmtn.add appends the node,
                // so tree order follows document order.
                Element e = dmtn.getContent().addElement(s);
                ExtendedTreeNode node = new ExtendedTreeNode(e, s);
                dmtn.add(node);
                parent.setEdited(true);
                ((DefaultTreeModel)getModel()).nodeStructureChanged(dmtn);
                parent.updateIFrames(null);
            }
        }
        else if(ae.getActionCommand().equals("clone"))
        {
            cloneNode(dmtn);
            parent.setEdited(true);
            parent.updateIFrames(null);
        }
    }
    
    public void cloneNode(ExtendedTreeNode dmtn)
    {
        // createCopy makes a deep copy, which goes at the end of the same parent element and gets
        // its own subtree from createNodes; the root element has no parent, so cloning it does
        // nothing.
        Element e = dmtn.getContent().createCopy();
        Element parent = dmtn.getContent().getParent();
        if(parent != null)
        {
            dmtn.getContent().getParent().add(e);
            // The copy's label is its bare name, without the attribute list that treeNodeLabel
            // adds.
            ExtendedTreeNode node = new ExtendedTreeNode(e, e.getName());
            ExtendedTreeNode parentNode = (ExtendedTreeNode) dmtn.getParent();
            parentNode.add(node);
            createNodes(node, e);
            refresh(parentNode);
        }
    }
    
    public ExtendedTreeNode findNode(Element elem)
    {
        // Matches by identity, not equality, so only the exact Element instance a node holds is
        // found; returns null when no node holds it.
        Enumeration e = root.breadthFirstEnumeration();
        while(e.hasMoreElements())
        {
            ExtendedTreeNode etn = (ExtendedTreeNode)e.nextElement();
            if(etn.getContent() == elem)
                return etn;
        }
        return null;
    }
    
    public void refreshNode(ExtendedTreeNode node)
    {
        // Rebuilds the label from the element's current name and attributes.
        node.setUserObject(treeNodeLabel(node.getContent()));
        refresh(node);
    }
    
    public void removeNode(ExtendedTreeNode dmtn)
    {
        // The node must have a parent, so the tree root cannot be passed here.
        ExtendedTreeNode node = (ExtendedTreeNode)dmtn.getParent();
        dmtn.removeAllChildren();
        node.remove(dmtn);
        refresh(node);
    }
    
    public void renameNode(ExtendedTreeNode node, String s)
    {
        // Changes only the displayed label; the Element keeps its name.
        node.setUserObject(s);
        refresh(node);
    }
    
    /**
     * nodeStructureChanged makes the model reload everything below parentNode, so it is needed
     * after every add or remove.
     */
    public void refresh(ExtendedTreeNode parentNode)
    {
        ((DefaultTreeModel)getModel()).nodeStructureChanged(parentNode);
    }
    
    public void addNode(ExtendedTreeNode parent, Element e)
    {
        // Appends at the end with the bare element name as label; children of e get no nodes.
        parent.add(new ExtendedTreeNode(e, e.getName()));
        refresh(parent);
    }
    
    private static String treeNodeLabel(Element e)
    {
        // Builds the name plus its attributes; for example, an element item with id=3 and type=a
        // becomes "item (id=3, type=a)", and with no attributes the bare name is returned.
        String treeNodeLabel = e.getName();
        
        if(e.attributeCount() > 0)
        {
            treeNodeLabel += " (";
            Iterator attrI = e.attributeIterator();
            int i=0;
            while (attrI.hasNext()) 
            {
                Attribute attr = (Attribute)attrI.next();
                if(i>0)
                    treeNodeLabel += ", ";
                treeNodeLabel += (attr.getName() + "=" + attr.getValue());
                i++;
            }
            treeNodeLabel += ")";
        }
        return treeNodeLabel;
    }
}
