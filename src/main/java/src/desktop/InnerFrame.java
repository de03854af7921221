/*
 * Shows one XML element, or a page of same-named sibling elements, as a desktop internal frame
 * whose panels list attributes, child elements and text as editable rows. generateGUI builds one
 * InnerPanel per visible element through createPanel, records each panel's rows in rowsGlobal and
 * records each drill-down button's command in actionList. Right-clicks store the chosen element or
 * attribute in elementClicked and attributeClicked. actionPerformed then edits the dom4j tree,
 * mirrors the edit in parent.tree and calls parent.updateIFrames. Frames opened by drill-down keep
 * the frame that opened them in pIFrame, which placement, drawLine and killChildIFrames rely on.
 */
package src.desktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.dom4j.Attribute;
import org.dom4j.Element;

import src.VisualXML;
import src.gui.ExtendedTreeNode;
import src.gui.InnerPanel;
import src.gui.Line;

public class InnerFrame extends JInternalFrame 
                   implements ActionListener, 
                   FocusListener, ItemListener {
	
	/**
	 * Row type codes stored in Row.type; a Row starts as NODE and createPanel switches it to LIST
	 * or ATTR.
	 */
	private static int NODE = 0;
	private static int LIST = 1;
	private static int ATTR = 2;
	
	/**
	 * Owning window; this frame takes localized strings, the desktop, the tree view and the edited
	 * flag from it.
	 */
	private VisualXML parent;
	private Element root;
	/**
	 * Connector component, created by the first drawLine call that finds a parent frame and reused
	 * by later calls.
	 */
	protected Line line;
	/**
	 * Frame whose drill-down button opened this one, or null for a top-level frame; child frames
	 * are found by comparing this field by identity.
	 */
	public InnerFrame pIFrame = null;
	/**
	 * One map of Row objects per panel, in panel order, replaced on every generateGUI pass; the
	 * right-click and attribute handlers search it by component or attribute identity.
	 */
	private List<SortedMap> rowsGlobal;
	private List<InnerPanel> panels;
	/**
	 * True when the root element's parent holds more than one child with the root's name; set once
	 * in the constructor.
	 */
	public boolean isList = false;
	/**
	 * When false, a list root is shown alone, without the navigation bar.
	 */
	protected boolean displayAsList = true;
	/**
	 * Current page, counted from 1; together with pageLimit it selects which siblings get panels,
	 * and listLength keeps the sibling count from the last build.
	 */
	protected int page = 1;
	protected int pageLimit = 5;
	protected int listLength = 1;
	
	/**
	 * Maps each drill-down button's action command to the child element it opens; entries stay
	 * across rebuilds, and an equal key replaces the older element.
	 */
	private SortedMap<String,Element> actionList;
	
	protected JPopupMenu labelPopupMenu = null;
	protected JPopupMenu listLabelPopupMenu = null;
	protected JPopupMenu attrLabelPopupMenu = null;
	protected JPopupMenu panelPopupMenu = null;
	protected JPopupMenu filterPopupMenu = null;
	/**
	 * Visibility per row name, keyed by the element name or by "attr:" plus the attribute name;
	 * shared by all panels and kept across rebuilds, so hiding a name hides it on every page.
	 */
	protected SortedMap<String,Boolean> filterItems = null;
	/**
	 * Set by the right-click handlers just before a popup menu shows, and read by actionPerformed
	 * when a menu item fires.
	 */
	protected Element  elementClicked = null;
	protected Attribute attributeClicked = null;
	
	public InnerFrame(VisualXML pFrame, Element r, String title,
					  InnerFrame parentIFrame, boolean asList) {
		super(title,
				false, //resizable
				true, //closable
				false, //maximizable
				false
		);
		
		// A null element leaves the frame without menus, lists or location.
		if(r == null) return;
		parent = pFrame;
		root = r;
		pIFrame = parentIFrame;
		displayAsList = asList;
		
		labelPopupMenu = createLabelPopupMenu(false);
		listLabelPopupMenu = createLabelPopupMenu(true);
		attrLabelPopupMenu = createAttrPopupMenu();
		Element parentNode = root.getParent();
		
		if(parentNode != null) {
			// Example: for <a><b/><b/></a> with root the first b, elements("b") has size 2, so the
			// frame becomes a list.
			if(parentNode.elements(root.getName()).size() > 1) {
				isList = true;
			}
		}
		
		filterPopupMenu = new JPopupMenu();
		
		// The page-size field exists only for list frames. On focus loss its text is parsed as an
		// int; text that is not a positive number puts the current size back in the field. The page
		// resets to 1 so the current page cannot lie past the new last page, and child frames are
		// removed as on paging.
		if(isList) {
			JPanel jp = new JPanel();
			jp.add(new JLabel(getString("InnerFrame.filterPopup_elementCount")));
			JTextField jtf = new JTextField("",3);
			jtf.setText(""+pageLimit);
			jtf.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					JTextField field = (JTextField)e.getComponent();
					// The pattern allows leading zeros and at most nine significant digits, so
					// parseInt cannot overflow; zero, signs and blanks are refused.
					if(!field.getText().matches("0*[1-9][0-9]{0,8}")) {
						field.setText(""+pageLimit);
						return;
					}
					pageLimit = Integer.parseInt(field.getText());
					killChildIFrames(InnerFrame.this);
					page = 1;
					updateContent();
				}
			});
			jp.add(jtf);
			filterPopupMenu.add(jp);
			filterPopupMenu.addSeparator();
		}
		
		
		filterItems = new TreeMap<String,Boolean>();
	
		panelPopupMenu = createPanelPopupMenu();
		
		rowsGlobal = new ArrayList<SortedMap>();
		panels = new ArrayList<InnerPanel>();
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		
		// A child frame goes 10 pixels right of its parent frame and, when frames from the same
		// parent already exist, 10 pixels below the lowest of them. Example: parent at x 10 with
		// width 200 gives x 220; a sibling at y 10 with height 100 gives y 120. The cast assumes
		// every desktop frame is an InnerFrame.
		if(pIFrame != null) {
			JInternalFrame [] allFrames = parent.desktop.getAllFrames(); 
			int x = pIFrame.getX() + pIFrame.getWidth() + 10;
			int y = pIFrame.getY();
			
			for (int i=0; i<allFrames.length; i++) {
				if(((InnerFrame)allFrames[i]).pIFrame == pIFrame) {
					int top = allFrames[i].getY()+allFrames[i].getHeight()+10; 
					if(y < top) y = top;
				}
			}
			setLocation(x, y);
		} else {
			setLocation(10, 10);
		}
		
		actionList = new TreeMap<String,Element> ();
		if(root != null) {
			// pack must run before drawLine, which reads this frame's final size and position to
			// place the connector.
			generateGUI();
			pack();
			drawLine();
		}
	}

	public void setDisplayList(boolean list) {
		displayAsList = list;
	}

	public void setParentInnerFrame(InnerFrame p) {
		pIFrame = p;
	}

	public InnerFrame getParentInnerFrame() {
		return pIFrame;
	}

	public Element getRootElement() {
		return root;
	}

	protected String getString(String key){
		return parent.getString(key);
	}

	/**
	 * Rebuilds the panels and row maps from scratch for the current page. Horizontally each panel
	 * stretches to the frame width. Vertically the navigation bar, when present, comes first, and
	 * the panels follow in sibling order.
	 */
	protected void generateGUI() {
		rowsGlobal = new ArrayList<SortedMap>();
		panels = new ArrayList<InnerPanel>();
		
		//Create frame
		GroupLayout jInternalFrame1Layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(jInternalFrame1Layout);
			GroupLayout.ParallelGroup pGroup = 
								jInternalFrame1Layout.createParallelGroup(
										GroupLayout.Alignment.LEADING);

			GroupLayout.ParallelGroup vGroup = 
			jInternalFrame1Layout.createParallelGroup(
			GroupLayout.Alignment.LEADING);
			
			GroupLayout.SequentialGroup v1Group = 
			jInternalFrame1Layout.createSequentialGroup();
		
		Iterator i = null;
		JLabel navigLabel = null;
		
		// Test if root node is a list of elements and act accordingly
		if(isList && displayAsList) {
			// In list mode every sibling with the root's name is walked, not just root, so one
			// page can show panels for several siblings.
			i = root.getParent().elementIterator(root.getName());
			JPanel listNavig = new JPanel();
			listNavig.setLayout(new FlowLayout());
			
			String iconsL[] = new String[4];
			iconsL[0] = "images/left.png";
			iconsL[1] = "images/left_p.png";
			iconsL[2] = "images/left.png";
			iconsL[3] = "images/left_d.png";
			
			JButton left = createButton("listLeft", iconsL,
								getString("InnerFrame.listLeft_descr"));
			
			String iconsR[] = new String[4];
			iconsR[0] = "images/right.png";
			iconsR[1] = "images/right_p.png";
			iconsR[2] = "images/right.png";
			iconsR[3] = "images/right_d.png";
			
			JButton right = createButton("listRight", iconsR,
						                 getString("InnerFrame.listRight_descr"));
                  
			// Provisional text: listLength still holds the count from the previous pass (1 before
			// the first), and this text is replaced after the loop below.
			navigLabel = new JLabel(page+" "+
			          getString("InnerFrame.listCenter_of")+" "+
                      java.lang.Math.round(listLength/pageLimit));
			
			listNavig.add(left);
			listNavig.add(navigLabel);
            listNavig.add(right);
            
            String iconsF[] = new String[4];
			iconsF[0] = "images/filter.png";
			iconsF[1] = "images/filter_p.png";
			iconsF[2] = "images/filter_mo.png";
			iconsF[3] = "images/filter_d.png";
            
            // The filter button opens filterPopupMenu, which holds the page-size field and one
            // checkbox per row name seen so far.
            JButton filter = createButton("showFilter", iconsF,"Filter");
            filter.addMouseListener(new MouseAdapter(){
            	public void mouseClicked(MouseEvent e) {
            		filterPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            	}
            });
            listNavig.add(filter);
            
            pGroup.addGroup(jInternalFrame1Layout.createSequentialGroup()
            		.addComponent(listNavig,
            				GroupLayout.DEFAULT_SIZE,
            				GroupLayout.DEFAULT_SIZE,
            				Short.MAX_VALUE)
            				);
            
            v1Group.addComponent(listNavig,
        			GroupLayout.PREFERRED_SIZE,
    				GroupLayout.DEFAULT_SIZE,
    				GroupLayout.PREFERRED_SIZE);
		} else {
			i = Collections.singletonList(root).iterator();
		}
		
		// Half-open window of sibling indexes for the current page: page 2 with pageLimit 5 gives
		// x=5 and y=10, so siblings 5 through 9 get panels.
		Point range = new Point((page-1)*pageLimit,(page-1)*pageLimit+pageLimit);
		int counter = 0;
		listLength = 0;

		while (i.hasNext()) {
			Element node = (Element) i.next();
			// Every sibling is counted, including those off the page, so listLength ends as the
			// full sibling count that paging uses.
			listLength++;
			if(range.x <= counter && range.y > counter) {
				// counter is the sibling's index; passing it keeps row keys and action commands
				// distinct between panels.
				InnerPanel panel = createPanel(node,counter);
				panels.add(panel);
				
				GroupLayout.SequentialGroup p1Group =
				jInternalFrame1Layout.createSequentialGroup()
					.addComponent(panel,
								  GroupLayout.DEFAULT_SIZE,
								  GroupLayout.DEFAULT_SIZE,
								  Short.MAX_VALUE
					);
				
				v1Group.addComponent(panel,
						GroupLayout.PREFERRED_SIZE,
	    				GroupLayout.DEFAULT_SIZE,
	    				GroupLayout.PREFERRED_SIZE);
				
				pGroup.addGroup(p1Group);
			}
			counter++;
		}
		
		
		if(navigLabel != null) {
			// Page count rounded up: 12 siblings with pageLimit 5 gives 12 % 5 = 2, so 12 / 5 + 1
			// = 3; 10 siblings give exactly 2. Math.ceil gets an int quotient that is already
			// truncated, so the extra page comes only from the remainder test.
			int maxPages = (listLength % pageLimit) == 0
						   ? (int)Math.ceil(listLength / pageLimit)
						   : (int)Math.ceil(listLength / pageLimit)+1;
			
			navigLabel.setText(
	                page+" "+
			        getString("InnerFrame.listCenter_of")+" "+
	                 (maxPages));
		}
		
		vGroup.addGroup(v1Group);

		// Finally add the groups to the jFrame
		jInternalFrame1Layout.setHorizontalGroup(pGroup);
		jInternalFrame1Layout.setVerticalGroup(vGroup);
	}

	/**
	 * Builds the right-click menu for element-name labels. With list=true it builds the variant
	 * for a label that stands for several same-named siblings, which has list wording and no
	 * insert-attribute item. The first item is a disabled title, and every other item's command is
	 * handled by this frame's actionPerformed.
	 */
	protected JPopupMenu createLabelPopupMenu(boolean list) {
		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		JMenuItem mi = null;
		
		mi = new JMenuItem(parent.getString(
				"InnerFrame.popupMenu_NodeMenuTitle"));
		mi.setEnabled(false);
		mi.setBackground(Color.darkGray);
		popup.add(mi);
		
		if(!list) {
			mi = new JMenuItem(parent.getString(
			"XMLTree.popupMenu_cloneNode"));
		} else {
			mi = new JMenuItem(parent.getString(
					"InnerFrame.popupMenu_cloneFirstNode"));
		}
		
		mi.addActionListener(this);
		mi.setActionCommand("clone");
		popup.add(mi);
		
		if(!list) {
			mi = new JMenuItem(parent.getString(
					"InnerFrame.popupMenu_renameNode"));
		} else {
			mi = new JMenuItem(parent.getString(
					"InnerFrame.popupMenu_renameList"));
		}
		
		mi.addActionListener(this);
		mi.setActionCommand("rename");
		popup.add(mi);
		
		if(!list)
		{
			mi = new JMenuItem(parent.getString(
			"XMLTree.popupMenu_insertAttr"));
			mi.addActionListener(this);
			mi.setActionCommand("insertAttr");
			popup.add(mi);
		}
		
		popup.addSeparator();

		if(!list) {
			mi = new JMenuItem(parent.getString("XMLTree.popupMenu_remove"));
		} else {
			mi = new JMenuItem(parent.getString(
				"InnerFrame.popupMenu_removeList"));
		}
		
		mi.addActionListener(this);
		mi.setActionCommand("remove");
		popup.add(mi);
		
		popup.setOpaque(true);
		popup.setLightWeightPopupEnabled(true);
		return popup;
	}
	
	/**
	 * Builds the right-click menu for a whole panel; its items act on the panel's root element,
	 * which the panel mouse listener stores in elementClicked. "insertAttr" uses the same command
	 * as the label menu, so both lead to one handler.
	 */
	protected JPopupMenu createPanelPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		JMenuItem mi = null;
		
		mi = new JMenuItem("Parent menu");
		mi.setEnabled(false);
		mi.setBackground(Color.darkGray);
		popup.add(mi);
		
		mi = new JMenuItem(parent.getString(
			"InnerFrame.popupMenu_insertNode"));
		mi.addActionListener(this);
		mi.setActionCommand("insertNode");
		popup.add(mi);
		
		mi = new JMenuItem(parent.getString(
			"InnerFrame.popupMenu_insertAttr"));
		mi.addActionListener(this);
		mi.setActionCommand("insertAttr");
		popup.add(mi);
		popup.addSeparator();
		
		mi = new JMenuItem(parent.getString("XMLTree.popupMenu_remove"));
		mi.addActionListener(this);
		mi.setActionCommand("removeNode");
		popup.add(mi);
		
		popup.setOpaque(true);
		popup.setLightWeightPopupEnabled(true);
		return popup;
	}
	
	/**
	 * Attribute label menu; both items act on attributeClicked together with the Row that holds
	 * it, found in rowsGlobal.
	 */
	protected JPopupMenu createAttrPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		JMenuItem mi = null;
		
		mi = new JMenuItem(parent.getString("InnerFrame.popupMenu_AttrTitle"));
		mi.setEnabled(false);
		mi.setBackground(Color.darkGray);
		popup.add(mi);
		
		mi = new JMenuItem(parent.getString(
			"InnerFrame.popupMenu_renameAttr"));
		mi.addActionListener(this);
		mi.setActionCommand("renameAttr");
		popup.add(mi);
		popup.addSeparator();

		mi = new JMenuItem(parent.getString("InnerFrame.popupMenu_removeAttr"));
		
		mi.addActionListener(this);
		mi.setActionCommand("removeAttr");
		popup.add(mi);
		
		popup.setOpaque(true);
		popup.setLightWeightPopupEnabled(true);
		return popup;
	}
	
	/**
	 * Expects icons to hold at least four image paths in the order normal, pressed, rollover,
	 * disabled; an empty description gives no tooltip. The action command is sent to this frame's
	 * actionPerformed.
	 */
	protected JButton createButton(String action, 
			                       String [] icons, 
			                       String description) {
		JButton button = new JButton(new ImageIcon(
				icons[0],
				description));
            
            button.setPressedIcon(
            		new ImageIcon(
            				icons[1],
            				description));
            
            button.setRolloverIcon(
            		new ImageIcon(
            				icons[2],
            				description));
            
            button.setDisabledIcon(
            		new ImageIcon(
            				icons[3],
            				description));
            
            if(!description.equals(""))
            	button.setToolTipText(description);
            
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0,0,0,0));
            
            button.setActionCommand(action);
            button.addActionListener(this);
            
            return button;
	}
	
	/**
	 * The checkbox text is the filterItems key. The rebuild then drops or restores the matching
	 * rows.
	 */
	public void itemStateChanged(ItemEvent e) {
		JMenuItem source = (JMenuItem)e.getSource();
		
		// Because filterItems is shared, the change applies to every panel in the rebuilt frame.
		filterItems.put(source.getText(),new Boolean(e.getStateChange()==ItemEvent.SELECTED));
		
		updateContent();
	}

	
	/**
	 * Shared listener for element and attribute name labels. On a right-click it scans every row
	 * of every panel for the clicked label and shows the menu that matches the row's type. It then
	 * records the row's element and attribute; element rows carry a null attribute, which clears
	 * any earlier attribute choice.
	 */
	class LabelMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e){
			if(e.getButton() == MouseEvent.BUTTON3) {
				Iterator i = rowsGlobal.iterator();

				while(i.hasNext()) {
					SortedMap map = (SortedMap)i.next();
					Iterator ii = map.values().iterator();

					while(ii.hasNext()) {
						Row r = (Row)ii.next();
						
						if(r.label == e.getComponent()) {

							if(r.isNode()) {
								labelPopupMenu.show(e.getComponent(),
										            e.getX(), 
										            e.getY()
										);
							} else if(r.isList()) {
								listLabelPopupMenu.show(e.getComponent(),
			                            e.getX(), 
			                            e.getY()
			                            );
							} else if(r.isAttribute()) {
								attrLabelPopupMenu.show(e.getComponent(),
			                            e.getX(), 
			                            e.getY()
			                            );
							}
							
							elementClicked = r.e;
							attributeClicked = r.a;
						}
					}		
				}
			}
		}
	}
	
	/**
	 * Builds the panel for one element. It makes one row per visible attribute, one per distinct
	 * child element name and one for the element's own text when present. Its row map is appended
	 * to rowsGlobal, so panels and rowsGlobal stay in the same order.
	 */
	protected InnerPanel createPanel(Element node, final int counter) {
		InnerPanel panel = new InnerPanel(node);
		panel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getButton() == MouseEvent.BUTTON3) {
					// Right-clicking a panel stores that panel's root element for the panel menu;
					// the menu shows even when no panel matched.
					Iterator i = panels.iterator();
					
					while(i.hasNext()) {
						InnerPanel p = (InnerPanel)i.next();
						
						if(p == e.getComponent()) {
							elementClicked = p.getRootElement(); 
						}
					}
					
					panelPopupMenu.show(
						e.getComponent(),
						e.getX(), 
						e.getY()
					);
				}
			}
		});

		panel.setBorder(BorderFactory.createTitledBorder(getTitle()));
	
		GroupLayout panelLayout = new GroupLayout(panel);
		panel.setLayout(panelLayout);
			
		GroupLayout.ParallelGroup h = 
		panelLayout.createParallelGroup(
			GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup h1 =
		panelLayout.createSequentialGroup();
		
		GroupLayout.ParallelGroup buttons = 
		panelLayout.createParallelGroup(
			GroupLayout.Alignment.TRAILING,false);
		
		GroupLayout.ParallelGroup texts = 
		panelLayout.createParallelGroup(
			GroupLayout.Alignment.LEADING);

		GroupLayout.ParallelGroup v =
		panelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING);
			
		GroupLayout.SequentialGroup v1 =
		panelLayout.createSequentialGroup();
				
		SortedMap<String,Row> rows = new TreeMap<String,Row>();
		List attributes = node.attributes();
		Iterator attrIterator = attributes.iterator();
		int i = 0;
		
		while (attrIterator.hasNext()) {
			Attribute attr = (Attribute) attrIterator.next();
			
			// Test if the combo of parent element 
			// and dispalyed attributes
			// should be hidden.
				
			if(!filterItems.containsKey("attr:"+attr.getName()))
			{ 
				filterItems.put("attr:"+attr.getName(),new Boolean(true));
				JCheckBoxMenuItem check = new
					JCheckBoxMenuItem("attr:"+attr.getName(), true);
					
				check.addItemListener(this);
				
				filterPopupMenu.add(check);
			} else if(filterItems.get("attr:"+attr.getName()).
					  booleanValue() == false)
			{
				continue;
			}
			
			JLabel icon = new JLabel(new ImageIcon("./images/attr.gif"));
			
			// Create a label with the name 
			// of the element to be displayed inside
			JLabel name =  new JLabel("attr:"+attr.getName());
			name.addMouseListener(new LabelMouseAdapter());
				
			JText value =  new JText(attr.getValue(),node,attr);
			value.addFocusListener(this);
				
				Row r =
				new Row(node,attr,icon,name,value);
				r.setIsAttribute();
				// Attribute rows are keyed "attr:" plus the name plus the panel counter, such as
				// "attr:id:3", which keeps them apart from element rows keyed by the bare name.
				rows.put("attr:"+attr.getName()+":"+counter,r);	
				
				GroupLayout.SequentialGroup labels =
				panelLayout.createSequentialGroup();

				labels.addComponent(icon);
				labels.addGap(5);
				labels.addComponent(name);
				labels.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, 10, 
						Short.MAX_VALUE);
				labels.addComponent(value,
						GroupLayout.PREFERRED_SIZE, 
						GroupLayout.DEFAULT_SIZE, 
						GroupLayout.PREFERRED_SIZE);
				
				texts.addGroup(labels);
				
				GroupLayout.ParallelGroup row =
				panelLayout.createParallelGroup(
						GroupLayout.Alignment.BASELINE);
				
				row.addComponent(icon);
				row.addComponent(name);
				row.addComponent(value,
						GroupLayout.PREFERRED_SIZE, 20, 
						GroupLayout.PREFERRED_SIZE);
				
				v1.addGroup(row);
				v.addGroup(v1);
		}
		
		// Iterate on all represented elements
		List elements = node.elements();
		Iterator elementIterator = elements.iterator();
		
		while (elementIterator.hasNext()) {
			Element element = (Element) elementIterator.next();
			
			// Test if the combo of parent element 
			// and dispalyed attributes
			// should be hidden.
			if(!filterItems.containsKey(element.getName())) { 
				filterItems.put(element.getName(),new Boolean(true));
				JCheckBoxMenuItem check = 
					new JCheckBoxMenuItem(element.getName(), true);
				check.addItemListener(this);
				
				filterPopupMenu.add(check);
			} else if(filterItems.get(element.getName()).booleanValue() 
					  == false) {
				continue;
			}
			
			// Test if an element with 
			// the same name has been already
			// placed in this fram
			if(rows.containsKey(element.getName())) {
				// A repeated child name turns the first row into a list row instead of adding
				// another. With three <item> children the label ends as "item [3]", the button is
				// enabled and the inline text is hidden. The button still opens the first item
				// stored under its action command.
				Row r = rows.get(element.getName());
				r.icon.setIcon(new ImageIcon("images/list.gif"));
				r.count++;
				r.button.setEnabled(true);
				r.text.setVisible(false);
				r.label.setText(element.getName()+" [" + r.count +"]");

				r.setIsList();
			}
			else 
			{
				// Add elements for alisting through SHOW button
				String action = "show<" + element.getName() + "-" + counter + ">";
				actionList.put(action,element);
			
				String [] icons = new String[4];
				icons[0] = "images/plus.gif";
				icons[1] = "images/plus_p.gif";
				icons[2] = "images/plus_r.gif";
				icons[3] = "images/plus_d.gif";
			
				// Here we create a button
				JButton button = createButton(action, icons, 
							getString("InnerFrame.buttonShow_descr"));
			
				// Create image for the element
				JLabel icon = new JLabel();
			
				// Create a label with the name 
				// of the element to be displayed inside
				JLabel name =  new JLabel(element.getName());
				name.addMouseListener(new LabelMouseAdapter());
			
				// Create empty text field for attribute value
				JText value =  new JText("",null);
				// The placeholder JText has no element and no focus listener; it is only laid out
				// when editable is set below.
				boolean editable = false;
			
				// If there are attributes, print a label
				// with the attributes and their
				// values
				if(element.attributeCount() > 0)
				{
					Iterator attrI = element.attributeIterator();
					// Attributes are appended to the label text; a child <book id="7"> gets the
					// label 'book  id="7" ', with two spaces before each attribute name.
					String nameText = element.getName()+" ";
				
					while(attrI.hasNext())
					{
						Attribute attr = (Attribute) attrI.next();
						nameText += " "+attr.getName()+"=\""+
									attr.getValue()+"\" ";
					}
				
					name.setText(nameText);
				}
			
				// Only a text-only child without attributes is edited inline, and its drill-down
				// button is disabled; any other child keeps the button enabled so it can be opened
				// in its own frame.
				if(element.isTextOnly() && element.attributeCount() == 0) 
				{
					button.setEnabled(false);
					icon.setIcon(new ImageIcon("./images/text.gif"));
					value = new JText(element.getText(),element);
					value.addFocusListener(this);
					editable = true;
				}
				else 
				{
					icon.setIcon(new ImageIcon("./images/record.gif"));
				}
						
				rows.put(element.getName(),
					new Row(element, icon, button, name, value));
			
				// Here we add all elements in a row
				GroupLayout.SequentialGroup labels =
				panelLayout.createSequentialGroup();

				// All buttons share one column left of the label column, so labels line up across
				// rows; attribute and text rows leave that column empty.
				buttons.addComponent(button,
						GroupLayout.Alignment.LEADING,
						GroupLayout.PREFERRED_SIZE,
						14, 
						Short.MAX_VALUE);
			
				labels.addComponent(icon);
				labels.addGap(5);
				labels.addComponent(name);
				labels.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, 10, 
						Short.MAX_VALUE);
			
				if(editable) {
					labels.addComponent(value,
						GroupLayout.PREFERRED_SIZE, 
						GroupLayout.DEFAULT_SIZE, 
						GroupLayout.PREFERRED_SIZE);
				}
			
				texts.addGroup(labels);
			
				GroupLayout.ParallelGroup row =
				panelLayout.createParallelGroup(
						GroupLayout.Alignment.BASELINE);
			
				row.addComponent(button);
				row.addComponent(icon);
				row.addComponent(name);
			
				if(editable) {
					row.addComponent(value,
							GroupLayout.PREFERRED_SIZE, 20, 
						GroupLayout.PREFERRED_SIZE
					);
				}
			
				v1.addGroup(row);
				v.addGroup(v1);		
	
			}
		}
		
		// The element's own text gets a row named "this" that shows the trimmed text; focusLost
		// treats the trimmed value as unchanged, so simply leaving the field does not rewrite the
		// text.
		if(node.isTextOnly() || node.getTextTrim().length() > 0) {		
			JLabel icon = 
				new JLabel(new ImageIcon("./images/text.gif"));
			JText value = new JText(node.getTextTrim(), node);
			value.addFocusListener(this);
			JLabel name = new JLabel("this");
			
			GroupLayout.SequentialGroup labels =
			panelLayout.createSequentialGroup();
						
			labels.addComponent(icon);
			labels.addGap(5);
			labels.addComponent(name);
			labels.addPreferredGap(
					LayoutStyle.ComponentPlacement.RELATED, 10, 
					Short.MAX_VALUE);
			labels.addComponent(value,
				GroupLayout.PREFERRED_SIZE, 
				GroupLayout.DEFAULT_SIZE, 
				GroupLayout.PREFERRED_SIZE);
			
			texts.addGroup(labels);
			
			GroupLayout.ParallelGroup row =
			panelLayout.createParallelGroup(
					GroupLayout.Alignment.BASELINE);
			
			row.addComponent(icon);
			row.addComponent(name);
			row.addComponent(value,
					GroupLayout.PREFERRED_SIZE, 20, 
					GroupLayout.PREFERRED_SIZE);
			
			v1.addGroup(row);
			v.addGroup(v1);
		}
		
		// Horizontal layout: the button column, a related gap, then the column of icon, name and
		// value sequences; vertically each row is a baseline-aligned group in v1.
		h1.addGroup(buttons);
		h1.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED
		);
		
		h1.addGroup(texts);
		
		h.addGroup(h1);
	
		panelLayout.setHorizontalGroup(h);
		panelLayout.setVerticalGroup(v);
		
		rowsGlobal.add(rows);
		return panel;
	}
	
	/**
	 * Holds the components of one displayed row and the element it stands for, plus the attribute
	 * for attribute rows. count starts at 1 and grows as createPanel merges same-named children
	 * into a list row. Attribute rows have no button.
	 */
	protected class Row {
		public Element e =  null;
		public Attribute a = null;
		
		public JLabel icon;
		public JButton button;
		public JLabel label;
		public JTextField text;
		public int count;
		public int type = NODE;
		
		public Row(Element elem,
				JLabel ico,
				JButton butt,
				JLabel lab,
				JTextField txt) {
			e = elem;
			icon = ico;
			button = butt;
			label = lab;
			text = txt;
			count = 1;
		}
		
		public Row(Element elem,
				   Attribute attr,
				   JLabel ico,
				   JLabel lab,
				   JTextField txt) {
			e = elem;
			a = attr;
			icon = ico;
			button = null;
			label = lab;
			text = txt;
			count = 1;
		}
		
		public void setIsList() {
			type = LIST;
		}
		
		public void setIsAttribute() {
			type = ATTR;
		}
		
		public void setIsNode() {
			type = NODE;
		}
		
		public boolean isList() {
			return type == LIST;
		}
		
		public boolean isAttribute() {
			return type == ATTR;
		}
		
		public boolean isNode() {
			return type == NODE;
		}
	}
	
	public void focusGained(FocusEvent e) {}
	/**
	 * Writes an edited JText value back to the dom4j node when the text differs. Only JText fields
	 * register this listener, which the casts rely on. After an attribute change the parent frame
	 * is rebuilt as well, since its row for this element shows attribute values in the label. The
	 * window's edited flag is set only on a real change.
	 */
	public void focusLost(FocusEvent e) {
		Component c = e.getComponent();
		boolean changed = false;
		if(((JText)c).getAttribute() != null) {
			if(!((JText)c).getAttribute().getValue().equals(((JText)c).getText())) {
				((JText)c).getAttribute().setValue(((JText)c).getText());
				changed = true;
				// update all components for consistency reasons
				if(pIFrame != null) {
					pIFrame.updateContent();
				}
			}	
		} else {
			// Placeholder fields carry no element, so there is nothing to write.
			if(((JText)c).getElement() == null) {
				return;
			}

			// The node's own "this" row shows the trimmed text, so that text counts as unchanged.
			if(!((JText)c).getElement().getText().equals(((JText)c).getText())
					&& !((JText)c).getElement().getTextTrim().equals(((JText)c).getText())) {
				((JText)c).getElement().setText(((JText)c).getText());
				changed = true;
			}
		}
		
		if(changed && !parent.getEdited()) {
			parent.setEdited(true);
		}
	}
	
	public InnerFrame getParentFrame() {
		return pIFrame;
	}
	
	/**
	 * Text field of 10 columns that remembers which element, and which attribute if any, its value
	 * came from, so focusLost can write it back.
	 */
	class JText extends JTextField {
		protected Element e;
		protected Attribute a;
		
		public JText(String text, Element elem) {
			super(text,10);
			e = elem;
			a = null;
		}

		public JText(String text, Element elem, Attribute attr) {
			super(text,10);
			e = elem;
			a = attr;
		}
		
		public Element getElement() {
			return e;
		}
		
		public Attribute getAttribute() {
			return a;
		}
	}
	
	/**
	 * Segment between two points used by drawLine; the length is computed once, at construction.
	 * The angle comes from atan of dy/dx, so it lies within -90..90 degrees. Screen y grows
	 * downward, so a positive angle means the segment runs down to the right or up to the left.
	 */
	class Vector2D {
		Point p1,p2;
		double length;
		
		Vector2D(Point start, Point end) {
			p1 = start;
			p2 = end;
			length = Math.sqrt(Math.pow(p1.x-p2.x,2)+Math.pow(p1.y-p2.y,2));
		}
		
		public double getLength() {
			return length;
		}
		
		public Point getStartPoint() {
			return p1;
		}
		
		public Point getEndPoint() {
			return p2;
		}
		
		public double getAngleInDegrees() {
			double tan =  ((double)(p2.y- p1.y))/(double)(p2.x - p1.x); 
			return Math.toDegrees(Math.atan(tan));
		}
		
		public double getAngle() {
			return Math.atan(((double)(p2.y- p1.y))/(double)(p2.x - p1.x));
		}
	}
	
	/**
	 * Connects this frame to the frame that opened it. The parent anchor p is the centre of the
	 * parent frame. When the parent is a list, p is instead the centre of the parent's panel for
	 * this root's parent element, offset 15 pixels down. c is this frame's centre, and the branch
	 * is chosen by where c lies relative to p. Each branch tries segments from an edge point of
	 * the parent to an edge point of this frame.
	 */
	public void drawLine() {
		if(pIFrame == null) {
			return;
		}
		
		Point p = null;
		Point c = null;
		
		if(pIFrame.isList) {
			Rectangle bounds = 
				pIFrame.getPanelLocation(root.getParent());

			p = new Point(pIFrame.getX()+bounds.x+bounds.width/2,
					bounds.y+pIFrame.getY()+bounds.height/2+15);

			c = new Point(getX()+getWidth()/2,getY()+getHeight()/2);
		} else {
			p = new Point(pIFrame.getX()+pIFrame.getWidth()/2,
					pIFrame.getY()+pIFrame.getHeight()/2);
			c = new Point(getX()+getWidth()/2,getY()+getHeight()/2);
		}
		
		Point p1 = null;
		Point p2 = null;
		Point bounds = null;

		// Example: a parent at (10,10) and this frame at (220,10), both 200x100, give p=(110,60)
		// and c=(320,60). pB to chL has an angle of about -24 and pB to chT about -25. pR (210,60)
		// to chL (220,60) has angle 0, so index 2 wins and bounds becomes (220,60).
		if(p.x <= c.x && p.y <= c.y) {
			Point pB =  new Point(p.x,pIFrame.getY()+pIFrame.getHeight());
			Point pR =  new Point(pIFrame.getX()+pIFrame.getWidth(),p.y);
			Point chL = new Point(getX(), c.y);
			Point chT = new Point(c.x, getY());
						
			Vector2D lines [] = new Vector2D [4];
			lines[0] = new Vector2D(pB,chL);
			lines[1] = new Vector2D(pB,chT);
			lines[2] = new Vector2D(pR,chL);
			lines[3] = new Vector2D(pR,chT);
			int index;
			
			// The loop stops at the last index without testing it, so lines[3] is taken when no
			// earlier segment passes.
			for(index = 0; index < lines.length - 1; index++) {
				double angle = lines[index].getAngleInDegrees();
				
				if(angle <= 90 && angle >= 0) {
					break;
				}
			}
				
			p1 = lines[index].getStartPoint();
			p2 = lines[index].getEndPoint();
			bounds = new Point(p2.x,p2.y);
		} else if(p.x < c.x && p.y > c.y) {
			Point pT =  new Point(p.x,pIFrame.getY());
			Point pR =  new Point(pIFrame.getX()+pIFrame.getWidth(),p.y);
			Point chL = new Point(getX(), c.y);
			Point chB = new Point(c.x, getY()+getHeight());
			
			Vector2D lines [] = new Vector2D [4];
			lines[0] = new Vector2D(pR,chL);
			lines[1] = new Vector2D(pT,chL);
			lines[2] = new Vector2D(pT,chB);
			lines[3] = new Vector2D(pR,chB);
			
			int index;
			
			for(index = 0; index < lines.length - 1; index++) {
				double angle = lines[index].getAngleInDegrees();
				
				if(angle <= 0) {
					break;
				}	
			}
			
			p1 = lines[index].getStartPoint();
			p2 = lines[index].getEndPoint();
		
			// bounds takes x from the segment's end on this frame and y from its start on the
			// parent, as the lower-right extent in this position.
			bounds = new Point(p2.x,p1.y);
		} else if(p.x > c.x && p.y > c.y) {

			Point pT =  new Point(p.x,pIFrame.getY());
			Point pL =  new Point(pIFrame.getX(),p.y);
			Point chR =  new Point(getX()+getWidth(),c.y);
			Point chB = new Point(c.x, getY()+getHeight());
			
			Vector2D lines [] = new Vector2D [4];
			
			lines[0] = new Vector2D(pL,chR);
			lines[1] = new Vector2D(pT,chB);
			lines[2] = new Vector2D(pT,chR);
			lines[3] = new Vector2D(pL,chB);
			
			int index = 0;
			
			for(index = 0; index < lines.length - 1; index++) {
				double angle = lines[index].getAngleInDegrees();
				
				if(angle <= 90 && angle >= 0) {
					break;	
				}
			}
			
			p1 = lines[index].getStartPoint();
			p2 = lines[index].getEndPoint();
			
			bounds = new Point(p1.x,p1.y);
		} else {
			Point pB = new Point(p.x,pIFrame.getY()+pIFrame.getHeight());			
			Point pL = new Point(pIFrame.getX(),p.y);
			Point chR =  new Point(getX()+getWidth(),c.y);
			Point chT = new Point(c.x, getY());
			
			Vector2D lines [] = new Vector2D [4];
			
			lines[0] = new Vector2D(pB,chT);
			lines[1] = new Vector2D(pL,chR);
			lines[2] = new Vector2D(pB,chR);
			lines[3] = new Vector2D(pL,chT);
			
			int index = 0;
			
			for(index = 0; index < lines.length - 1; index++) {
				double angle = lines[index].getAngleInDegrees();
				if(angle <= 0) {
					break;	
				}
			}
			
			p1 = lines[index].getStartPoint();
			p2 = lines[index].getEndPoint();
			
			bounds = new Point(p1.x,p2.y);
		}
		
		if(p1 == null || p2 == null)
			return;
		
		// The Line component spans the desktop from its origin to bounds plus 5 pixels, and
		// receives the desktop coordinates computed above.
		if(line != null) {
			line.setBounds(0, 0, bounds.x+5, bounds.y+5);
			line.redraw(p1.x,p1.y,p2.x,p2.y);
		} else {
			Line l = new Line(p1.x,p1.y,p2.x,p2.y);
			l.setBounds(0, 0, bounds.x+5, bounds.y+5);
			parent.desktop.add(l);
			line = l;
		}
	}
	
	/**
	 * Handles every menu and button command of the frame. Drill-down commands are matched against
	 * actionList first. A match opens a frame titled with this frame's title, "/" and the child
	 * name, with this frame as its parent. Edits change the dom4j tree and mirror it in
	 * parent.tree when findNode returns a node. They then set the edited flag and call
	 * parent.updateIFrames.
	 */
	public void actionPerformed(ActionEvent e) {

		Iterator keys = actionList.keySet().iterator();
		
		while(keys.hasNext()) {
			String key = (String)keys.next();

			if(key.equals(e.getActionCommand())) {
				parent.createFrame(actionList.get(key),
				getTitle()+"/"+actionList.get(key).getName(), this);
			}
		}

		if("listLeft".equals(e.getActionCommand())) {
			
			// Child frames are removed before paging, because the panels they were opened from can
			// leave the page.
			if(page > 1){

				killChildIFrames(this);
				page--;
				updateContent();
			}
			
		} else if("listRight".equals(e.getActionCommand())) {
			// Example with 12 siblings and pageLimit 5: page 1 goes to 2 (5 < 12), 2 goes to 3 (10
			// < 12), and since 15 is not below 12, page 3 is the last.
			if(page*pageLimit < listLength){

				killChildIFrames(this);
				page++;
				updateContent();
			}
			
		} else if("insertAttr".equals(e.getActionCommand())) {
			String input = (String)
					JOptionPane.showInputDialog(parent,
							parent.getString("InnerFrame.dialog_enterAttrName"),
							parent.getString("InnerFrame.dialog_enterAttrName_title"),
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					"");

			// Cancel (null), empty input or an existing attribute name leave the element
			// unchanged; elementClicked comes from an earlier right-click.
			if(input != null && 
			   input.length() > 0 && 
			   elementClicked.attribute(input) == null) { 
				elementClicked.addAttribute(input,"");
				parent.updateIFrames(null);
				parent.setEdited(true);
				
				ExtendedTreeNode etn = parent.tree.findNode(elementClicked);
				
				if(etn != null)
					parent.tree.refreshNode(etn);
			}
		} else if("clone".equals(e.getActionCommand())) {
			ExtendedTreeNode etn = parent.tree.findNode(elementClicked);
			
			if(etn != null) {
				parent.tree.cloneNode(etn);
				parent.updateIFrames(null);
				parent.setEdited(true);
			}
		} else if("remove".equals(e.getActionCommand())) {
			// Removes every child of the parent that shares the clicked element's name, which is
			// the single element of a node row or all members of a list row.
			Iterator i = elementClicked.getParent().
				elementIterator(elementClicked.getName());
			
			Element parentElem = elementClicked.getParent();
			
			while(i.hasNext()) {
				Element elem = (Element)i.next();
				parentElem.remove(elem);
				
				ExtendedTreeNode etn = parent.tree.findNode(elem);
				
				if(etn != null)
					parent.tree.removeNode(etn);
			}
			
			parent.setEdited(true);
			parent.updateIFrames(null);
		} else if("rename".equals(e.getActionCommand())) {
			String input = (String)
					JOptionPane.showInputDialog(parent,
							parent.getString("InnerFrame.dialog_rename"),
							parent.getString("InnerFrame.dialog_rename_title"),
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					"");

			// Every same-named sibling is renamed, so a list row stays one list under the new
			// name.
			if(input != null && input.length() > 0) {
				Iterator i = elementClicked.getParent().elementIterator(elementClicked.getName());
				
				while(i.hasNext()) {
					Element elem = (Element)i.next();
					elem.setName(input);
					
					ExtendedTreeNode etn = parent.tree.findNode(elem);
					
					if(etn != null)
						parent.tree.renameNode(etn,input);
				}
				
				parent.setEdited(true);
				parent.updateIFrames(null);
			}
		} else if("removeAttr".equals(e.getActionCommand())) {
			Iterator i = rowsGlobal.iterator();

			while(i.hasNext()) {
				SortedMap map = (SortedMap)i.next();
				Iterator ii = map.values().iterator();

				while(ii.hasNext()) {
					Row r = (Row)ii.next();
					
					// Attributes are matched by identity, and the method returns after the first
					// match.
					if(r.a == attributeClicked) {
						
						r.e.remove(r.a);
						parent.setEdited(true);
						parent.updateIFrames(null);
						
						ExtendedTreeNode etn = parent.tree.findNode(r.e);
						
						if(etn != null)
							parent.tree.refreshNode(etn);
						
						return;
					}
				}
			}
		} else if("renameAttr".equals(e.getActionCommand())) {
			Iterator i = rowsGlobal.iterator();

			while(i.hasNext()) {
				SortedMap map = (SortedMap)i.next();
				Iterator ii = map.values().iterator();

				while(ii.hasNext()) {
					Row r = (Row)ii.next();
					
					if(r.a == attributeClicked) {

						String input = (String)
								JOptionPane.showInputDialog(parent,
										parent.getString("InnerFrame.dialog_rename"),
										parent.getString("InnerFrame.dialog_rename_title"),
								JOptionPane.PLAIN_MESSAGE,
								null,
								null,
								"");
						
						if(input != null && 
						   input.length() > 0 &&
						   r.e.attribute(input) == null) {
							// The rename adds a new attribute with the old value and then removes
							// the old one; a name already on the element, an empty name or cancel
							// changes nothing.
							r.e.addAttribute(input,r.a.getValue());
							r.e.remove(r.a);
							parent.setEdited(true);
							parent.updateIFrames(null);
							
							ExtendedTreeNode etn = parent.tree.findNode(r.e);
							
							if(etn != null)
								parent.tree.refreshNode(etn);
							
							return;
						}
					}
				}
			}
		} else if("removeNode".equals(e.getActionCommand())) {
			// A document root without a parent is left unchanged.
			Element parentElem = elementClicked.getParent();
			
			if(parentElem != null) {
				parentElem.remove(elementClicked);
				
				ExtendedTreeNode etn = parent.tree.findNode(elementClicked);
				
				if(etn != null)
					parent.tree.removeNode(etn);
				
				// A non-list frame shows only the removed element, so it closes. A list frame
				// moves its root to the first remaining sibling of that name, since generateGUI
				// reaches the siblings through root's parent. If none remain, the list frame
				// closes.
				if(!isList) {
					dispose();
				} else {
					if(root == elementClicked) {
						Iterator i = parentElem.elementIterator(root.getName());
						
						if(i.hasNext()) {
							root = (Element)i.next();
						} else {
							dispose();
						}
					}
				}
				
				parent.setEdited(true);
				parent.updateIFrames(null);
			}
		} else if("insertNode".equals(e.getActionCommand())) {

			String input = (String) JOptionPane.showInputDialog(parent,
					parent.getString("InnerFrame.dialog_enterName"),
					parent.getString("InnerFrame.dialog_enterName_title"),
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					"");
			
			if(input != null &&
			   input.length() > 0) {
				// The new child is added, empty and without attributes, to the element stored in
				// elementClicked.
				Element elem = elementClicked.addElement(input);
				
				ExtendedTreeNode etn = parent.tree.findNode(elementClicked);
				
				if(etn != null)
					parent.tree.addNode(etn,elem);
				
				parent.setEdited(true);
				parent.updateIFrames(null);
			}
		}
	}
	
	/**
	 * Order matters: old components would otherwise stay in the content pane beside the rebuilt
	 * ones, and pack runs before drawLine so the connector uses the new size.
	 */
	public void updateContent() {
		
		getContentPane().removeAll();
		generateGUI();
		pack();
		drawLine();
	}
	
	/**
	 * Removes the children of iframe, with their own children, from the desktop. Every desktop
	 * frame is assumed to be an InnerFrame.
	 */
	public void killChildIFrames(InnerFrame iframe) {
		JInternalFrame [] allFrames = parent.desktop.getAllFrames(); 
		for (int i=0; i<allFrames.length; i++) {
			// Recursion removes a child's descendants before the child itself; the array is a
			// snapshot taken before any removal.
			if(((InnerFrame)allFrames[i]).getParentFrame() == iframe) {
				killChildIFrames((InnerFrame)allFrames[i]);
				parent.desktop.remove(allFrames[i]);
			}
		}
	}
	
	/**
	 * Returns the bounds, relative to their container, of the panel whose root element is
	 * identical to e, or null when no panel on the current page has it.
	 */
	public Rectangle getPanelLocation(Element e) {
		Iterator i = panels.iterator();
		
		while(i.hasNext()) {
			InnerPanel p = (InnerPanel)i.next();
			
			if(p.getRootElement() == e){
				return p.getBounds();
			}
		}
		
		return null;
	}
}
