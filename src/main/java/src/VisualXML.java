package src;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import src.desktop.DesktopView;
import src.desktop.InnerFrame;
import src.desktop.MDIDesktopPane;
import src.gui.About;
import src.gui.ExtendedTreeNode;
import src.gui.XMLTree;
import src.themes.ContrastTheme;
import src.xml.ProcessXML;

/**
* Main class.
* <p>
* @see         	ProcessXML
* @see		XMLTree
 */
public class VisualXML extends JFrame implements ActionListener
	{
	protected File xmlFile; //edited file

	protected boolean newFile=false; //if new empty XML file is being edited

	/**
	 * Static, so the document is shared by all VisualXML instances.
	 */
	protected static Document doc; //edited document

	public XMLTree tree; //XML text tree view

	protected JScrollPane treeView; //scrollable XML-text-tree container
	protected Container treeViewContainer; //part of layout that hosts XMLTree

	protected JSplitPane content; //main content = XML text tree + Desktop of element frames

	protected JScrollPane scrollDesktop; 
	protected JPopupMenu desktopViewPopup; //popup with mini-desktopview
	protected DesktopView deskView; //miny-view of desktop

	public MDIDesktopPane desktop; //desktop were elements are laying around

	protected Locale currentLocale; //current locale object
	protected ResourceBundle messages; //Localization

	protected boolean edited; //edited Document Flag

	protected JToolBar toolBar = new JToolBar ();
 
	/**
	 	* VisualXML constructor.
	*/
	public VisualXML(String language, String country)
		{
		//Loading of localization
		try
			{
			currentLocale = new Locale (language, country);
			// Base name "lang/MessagesBundle" is resolved on the classpath for the given locale;
			// without it no UI text can be loaded, so the program exits.
			messages = ResourceBundle.getBundle("lang/MessagesBundle", currentLocale);
			}
			catch(Exception e)
			{
			System.out.println("Couldn't find locale messages bundle");
			System.exit(0);
			}

		//Basic Layout
		setTitle (messages.getString("VisualXML.appname"));
		int inset = 50;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame fills the screen minus 50 px on every side, e.g. 1920x1080 gives 1820x980 at
		// (50, 50).
		setBounds(inset, inset,
		screenSize.width  - inset*2,
		screenSize.height - inset*2);
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

		content = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT);
		
		try
			{
			String laf = UIManager.getCrossPlatformLookAndFeelClassName();
			// The Metal look and feel and theme are set before the tree, desktop and toolbar are
			// built, so those components use it.
			MetalLookAndFeel.setCurrentTheme(new ContrastTheme());
			UIManager.setLookAndFeel(laf);
			UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		catch (Exception e)
			{ System.err.println("Couldn't use system look and feel."); }

		//default state is NOT edited document
		edited = false;

		//TreeView component setup
		tree = new XMLTree (this);
		treeView = new JScrollPane (tree);
		// After wrapping, the tree's parent is the scroll pane's viewport, so this holds the
		// viewport and not the JScrollPane; every later tree swap goes through it.
		treeViewContainer = tree.getParent();
		treeViewContainer.setBackground (new Color (245, 245, 245)); //very light gray

		//Desktop of element-views
		desktop = new MDIDesktopPane();
		scrollDesktop = new JScrollPane (desktop);
		// Each wheel or arrow step scrolls 10 px instead of the default.
		scrollDesktop.getVerticalScrollBar().setUnitIncrement (10); //mouse wheel makes scrollpane scroll faster

		//Content
		content.setTopComponent (treeView);		
		content.setBottomComponent (scrollDesktop);
		Dimension minimumSize = new Dimension (150, 50);
		treeView.setMinimumSize (minimumSize);
		// The tree is taken out of the viewport so nothing shows until a document is loaded;
		// rebuildXMLTree puts a new XMLTree into the same container.
		treeViewContainer.remove (tree); //remove it and let it be added later

		//Population of JFrame
		getContentPane().add (createToolBar(), BorderLayout.PAGE_START );
		getContentPane().add (content);
		setJMenuBar (createMenuBar());
		setVisible (true);
		desktop.setDragMode (JDesktopPane.LIVE_DRAG_MODE);

		//PopupMenu
		desktopViewPopup = new JPopupMenu();
		desktopViewPopup.setBorder (BorderFactory.createLineBorder (Color.darkGray, 2));
		deskView = new DesktopView (this);
		desktopViewPopup.add (deskView);
		}

	/**
	 	* createMenuBar method.
	*/
	protected JMenuBar createMenuBar ()
		{
		JMenu menu;
		JMenuBar menuBar;
		JMenuItem menuItem;

		menuBar = new JMenuBar ();

		//Document Menu
        	menu = new JMenu (messages.getString("VisualXML.menuDoc"));
        	menuBar.add(menu);
        
		menuItem = new JMenuItem (messages.getString("VisualXML.menuDocNew"), new ImageIcon ("images/new_small.png"));
        	menuItem.setMnemonic(KeyEvent.VK_N);
        	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        	menuItem.setActionCommand("new");
        	menuItem.addActionListener(this);
        	menu.add(menuItem);

		menuItem = new JMenuItem (messages.getString("VisualXML.menuDocOpen"), new ImageIcon ("images/open_small.png"));
        	menuItem.setMnemonic(KeyEvent.VK_O);
        	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        	menuItem.setActionCommand("open");
        	menuItem.addActionListener(this);
        	menu.add(menuItem);

		menu.addSeparator(); 

        	menuItem = new JMenuItem (messages.getString("VisualXML.menuDocSave"), new ImageIcon ("images/save_small.png"));
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		menuItem.setActionCommand("save");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem (messages.getString("VisualXML.menuDocSaveAs"));
		menuItem.setActionCommand("saveas");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator(); 

		menuItem = new JMenuItem(messages.getString("VisualXML.menuDocClose"));
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		menuItem.setActionCommand("close");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator(); 

		menuItem = new JMenuItem (messages.getString("VisualXML.menuDocQuit"));
		menuItem.setActionCommand("quit");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		//Help Menu
		menu = new JMenu (messages.getString("VisualXML.menuHelp"));
        	menuBar.add(menu);
        	menuItem = new JMenuItem (messages.getString("VisualXML.menuDocAbout"));
        	menuItem.setActionCommand("about");
        	menuItem.addActionListener(this);
		 menu.add(menuItem);


		// End menu bar............
		return menuBar;
		}

	/**
	 	* createToolBar method.
	*/
	public JToolBar createToolBar ()
		{
		String PATH_WORKING = System.getProperty("user.dir"), PATH_ICONS = "/images/";
		int counter = 0;	
		// actionCommand and toolTipText are parallel arrays indexed by counter, so order and
		// length must match; the command also names the icon, e.g. "save" gives user.dir +
		// "/images/save.png".
		String[] actionCommand =  { "new", "open", "save",  "settings", "root", "desktop-view"};
		String[] toolTipText =
			{
			getString("VisualXML.toolbar_newFile"),
			getString("VisualXML.toolbar_openFile"),
			getString("VisualXML.toolbar_save"),
			getString("VisualXML.toolbar_settings"),
			getString("VisualXML.toolbar_showRoot"),
			getString("VisualXML.toolbar_desktopView") };
		
		//Toolbar
		toolBar.setFloatable (false);

		for (String s : actionCommand)
			{
			String imageName = s + ".png";
			ImageIcon icon = new ImageIcon (PATH_WORKING + PATH_ICONS + imageName );
			JButton button = new JButton ();			
			button.setActionCommand (s);
			button.setToolTipText (toolTipText[counter]);
			button.addActionListener(this);
			if(icon.getIconWidth() > 0) //image was loaded
				{ button.setIcon (icon); }
			else
				{ button.setText (toolTipText[counter]); }

			// addSeparator runs before toolBar.add, so the separators sit in front of button 3
			// ("settings") and button 4 ("root").
			if (counter == 3 || counter == 4) //separator before settings and root buttons
				{ toolBar.addSeparator (); } 
			if (counter == 5) //desktop-view button shows the mini-desktop popup
				{
				button.addMouseListener (new MouseAdapter()
					{
					public void mouseClicked(MouseEvent e)
						{
						// The mini view is refreshed before each show so it reflects the current
						// frames.
						deskView.refresh();
						desktopViewPopup.show(e.getComponent(), e.getX(), e.getY());
						}
					});
				}

			toolBar.add (button);
			counter++;
			}

		return toolBar;		
		}

	public void actionPerformed (ActionEvent e)
		{
		//New File
		if ("new".equals (e.getActionCommand()))
			{
			//prompt for saving if changed
		 	if (!saveIfChanged()) return;
			String s = (String)JOptionPane.showInputDialog (
					this,
					getString("VisualXML.dialog_newDoc"),
					getString("VisualXML.dialog_newDoc_title"),
					JOptionPane.PLAIN_MESSAGE,
					null, null, "");

			// A cancelled dialog gives null and an empty entry gives ""; both leave the current
			// document as it is, and any other text becomes the root element name.
			if ((s != null) && (s.length() > 0))
				{
				//There have to be something written down
				newFile = true;
				xmlFile = null;
				doc = DocumentHelper.createDocument();
				doc.setXMLEncoding("UTF-8");
				doc.addElement(s);
				resetTitle();
				edited = true;
				rebuildXMLTree(); 

				//remove all frames if is there some
				JInternalFrame[] iframes = desktop.getAllFrames(); //get all children frames and ...
				// Old frames are removed before the root frame is made, so the desktop only shows
				// elements of the new document.
				for (int i = 0; i < iframes.length; i++) 
					{ desktop.remove (iframes[i]); }
				createFrame (doc.getRootElement(),
					doc.getRootElement().getName(),
					null); /*top-level,  no parent*/

				} //if input is valid
			} //new

		//OPEN
		if ("open".equals (e.getActionCommand()))
			{
			if (!saveIfChanged()) return;
			File file = chooseFile (true);
			if (file != null) //File was chosen
				{
				//Check well-formedness of document
				ProcessXML p = new ProcessXML();
				p.createDOM (file.getPath());
		
				// A null document from ProcessXML means the file was not well-formed; the open
				// document and its file then stay as they are.
				if (p.getDOMDoc() == null)
					{
					//Document is not wellformed
					JOptionPane.showMessageDialog(this,
					getString("VisualXML.dialog_docNotWellFormed"),
					getString("VisualXML.dialog_docNotWellFormed_title"),
					JOptionPane.ERROR_MESSAGE);
					return;
					}
				xmlFile = file;
				doc = p.getDOMDoc();
				edited = false; //leaving this method -> user can't have changed the document (from last save)
				resetTitle(); //setTitle description of document (Name, edited, etc)
				rebuildXMLTree(); 
		
				//remove all frames if is there some
				JInternalFrame[] iframes = desktop.getAllFrames(); //get all children frames and ...
				for (int i = 0; i < iframes.length; i++)
					{ desktop.remove (iframes[i]); }
				createFrame (doc.getRootElement(),
					doc.getRootElement().getName(),
					null); /*top-level,  no parent*/

				} //valid choose file
			} //open
		else
		//CLOSE
		if ("close".equals (e.getActionCommand()))
			{
			//prompt for saving 
			if (!saveIfChanged()) return;
	
			JInternalFrame[] iframes = desktop.getAllFrames(); 
			for (int i = 0; i < iframes.length; i++)
				{ desktop.remove (iframes[i]); }
	
			if(tree != null)
				{
				treeViewContainer.remove (tree); 
				treeViewContainer.repaint ();
				}
	
			doc = null;
			xmlFile = null;
			// tree is set to null so rebuildXMLTree and a second close do not try to remove an
			// already removed tree.
			tree = null;
			edited = false;
			resetTitle();
			} //close
		else
		//ROOT
		if ("root".equals (e.getActionCommand()))
			{
			boolean root = false; 
			JInternalFrame[] allFrames = desktop.getAllFrames();
			for (int i = 0; i < allFrames.length; i++)
				{
				// Every desktop frame is cast to InnerFrame; a frame with no parent InnerFrame
				// counts as the root view.
				if(((InnerFrame) allFrames[i]).getParentInnerFrame() == null)
					{
					root = true;
					break;
					}                               	
				}
			//if there was no root node then create one
			if (!root)
				{
				if (doc != null) //only when a document is open
					createFrame (doc.getRootElement(), doc.getRootElement().getName(), null);
				}
			} //root
		else 
		//SAVE AS
		if ("saveas".equals (e.getActionCommand()))
			{
			if (doc != null) //do I have a document to save?
				{
				File file = chooseFile (false);
				if (file != null)
					{
					xmlFile = file; //for future reference
					// Save As writes even when the document is unchanged, and the chosen file
					// becomes the document's file from then on.
					try { ProcessXML.saveXML (xmlFile, doc); }
					catch (IOException ioe)
						{
						JOptionPane.showMessageDialog(this,
							getString("VisualXML.dialog_saveError"),
							getString("VisualXML.dialog_saveError_title"),
							JOptionPane.ERROR_MESSAGE);
						return;
						}
					edited = false; 
					resetTitle (); //update of title's description
					} //do nothing when there is no file because user has pressed CANCEL
				}
			} //saveas

	        //SAVE
        	else if ("save".equals (e.getActionCommand()))
           		{
			save();
			resetTitle ();			
			}
		//ABOUT
		else if ("about".equals (e.getActionCommand()))
			{
			About about = new About (this, true);
			about.setLocationRelativeTo (null);
			about.pack ();
			about.setVisible(true);
			}
		//QUIT
		else if ("quit".equals (e.getActionCommand()))
			{
			//did document changed -> ask if user want to save them
			if(edited)
				{
				int n = JOptionPane.showConfirmDialog (this,
					getString("VisualXML.dialog_docChanged"),
					getString("VisualXML.dialog_docChanged_title"),
					JOptionPane.YES_NO_CANCEL_OPTION);

				if (n == JOptionPane.YES_OPTION)
					{
					save(); //YES -> I want to save changes
					if (edited) return; //not saved (cancelled or failed) -> do not quit
					}
				else 
				if (n == JOptionPane.CANCEL_OPTION)
					return; // operation in progress is CANCELED
				}
			quit();	
			} //quit
		//SETTINGS
		else if ("settings".equals (e.getActionCommand()))
			{
			String s = (String)JOptionPane.showInputDialog (
					this,
					getString("VisualXML.dialog_scale"),
					getString("VisualXML.dialog_scale_title"),
					JOptionPane.PLAIN_MESSAGE,
					null, null, "" + deskView.getScale());
			if ((s != null) && s.matches ("0*[1-9][0-9]{0,8}")) //positive number only
				deskView.setScale (Integer.parseInt (s));
			} //settings
		
		} //actionPerform

 	/**
	* rebuildXMLTree method.
 	*/
	protected void rebuildXMLTree()
		{
		ExtendedTreeNode top = new ExtendedTreeNode( doc.getRootElement(),
			doc.getRootElement().getName()); //root

		if (tree != null)
			treeViewContainer.remove (tree);
		tree = new XMLTree (top, this);
		tree.createNodes (top, doc.getRootElement() );
		tree.setRootVisible (true);
		// Row 0 is the root, so its direct children show on load.
		tree.expandRow (0);
		treeViewContainer.add (tree);
		treeViewContainer.repaint ();
		}

	/**
	* save method.
 	*/
	protected void save()
		{
		//Is there some document to save?
		if (doc == null)
			return;

		// With no file yet, the save dialog is shown; if it is cancelled, xmlFile stays null and
		// nothing is written.
		if (doc != null && xmlFile == null) //no file yet -> ask where to save
			{
			xmlFile = chooseFile (false);
			}

		if (xmlFile != null)
			{
		   	// An unchanged document is not rewritten even when it has a file.
		   	if (edited)
				{
				try { ProcessXML.saveXML (xmlFile, doc); }
				catch (IOException ioe)
					{
					JOptionPane.showMessageDialog(this,
					getString("VisualXML.dialog_saveError"),
					getString("VisualXML.dialog_saveError_title"),
					JOptionPane.ERROR_MESSAGE);
					return;
					}
				edited = false; // saved -> settigs change to NOT EDITED
				resetTitle ();
				}
			newFile = false; //document was saved as new!
			}
		}
	/**
	* saveIf Changed method.
 	*/
	protected boolean saveIfChanged()
		{
		//did document changed -> ask if user want to save them
		if (doc != null && edited) //Document to save exists and there were some changes
			{
			int n = JOptionPane.showConfirmDialog (this,
				getString("VisualXML.dialog_docChanged"),
				getString("VisualXML.dialog_docChanged_title"),
				JOptionPane.YES_NO_CANCEL_OPTION);

			if (n == JOptionPane.YES_OPTION)
				{ save(); if (edited) return false; } //YES -> I want to save changes; not saved -> CANCELED

			else 
			if (n == JOptionPane.CANCEL_OPTION)
				return false; // operation in progress is CANCELED

			} //if DOCUMENT -  if statement true  DOCUMENT CHANGED

		// Reached on a saved YES, on NO, or when nothing was edited; CANCEL or an unsaved YES
		// returns false and stops the caller.
		newFile = false;
		
		return true;
		} 

	/**
	* createFrame method.
 	*/
	
	public InnerFrame createFrame (Element elem, String t, InnerFrame parent, boolean displayAsList)
		{
		//do not create frame if it is already visible
		JInternalFrame[] allFrames = desktop.getAllFrames(); //get all children frames and ...
		for (int i = 0; i < allFrames.length; i++)
			{
			// Frames match by element identity (==), so each element object gets at most one
			// frame; callers get null when a frame for elem already exists.
			if( ((InnerFrame) allFrames[i]).getRootElement() == elem )
				return null;
			}

		InnerFrame frame = new InnerFrame (this, elem, t, parent, displayAsList);
		frame.setVisible(true);
		desktop.add(frame);
		return frame;
		} 

	public InnerFrame createFrame (Element elem, String t, InnerFrame parent)
		{
		//do not create frame if it is already visible
		JInternalFrame[] allFrames = desktop.getAllFrames(); //get all children frames and ...
		for (int i = 0; i < allFrames.length; i++)
			{
			if( ((InnerFrame) allFrames[i]).getRootElement() == elem )
				return null; 
			}
		// Same as the four-argument version, with displayAsList fixed to true.
		InnerFrame frame = new InnerFrame (this, elem, t, parent, true);
		frame.setVisible(true);
		desktop.add(frame);
		return frame;
		}
	/**

	* findFreePlace method.
 	*/
	public Point findFreePlace() //complexity O(n)
		{
		int y = 0;
		JInternalFrame[] allFrames = desktop.getAllFrames();
		for (int i = 0; i < allFrames.length; i++) //find the most DOWN frame
			{
			if( (allFrames[i].getY() + allFrames[i].getHeight()) > y) //bottom edge lower than the current one
				{
				// The next free row starts 10 px below the lowest frame; e.g. one frame at y=40
				// with height 160 gives Point(10, 210), and an empty desktop gives Point(10, 0).
				y = allFrames[i].getY() + allFrames[i].getHeight() + 10; //10 px OFFSET
				}
			}
		return new Point (10, y); //to the most bottom
		}

	/**
	* quit method.
 	*/
	protected void quit()
		{
		System.exit(0);
		}

	/**
	* Filter - XML documents only.
 	*/
	private class XMLFileFilter extends FileFilter
		{
		public boolean accept( File file )
			{ return (file.getName().toLowerCase().endsWith(".xml") || file.isDirectory()); }
		public String getDescription()
			{ return "XML Files ( *.xml )"; }
		}

	/**
	* Choose XML File.
 	*/
	private File chooseFile(boolean open)
		{
		int result;
		JFileChooser jfc = new JFileChooser();
		jfc.setCurrentDirectory(new File("."));
		jfc.setFileFilter( new XMLFileFilter() );
		// With the accept-all filter removed, only .xml files and directories are listed;
		// directories are accepted so the user can still browse.
		jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());

		if (open)
			result = jfc.showOpenDialog(null);
		else
			result = jfc.showSaveDialog(null);

		// Cancel or a dialog error both return null; callers treat null as "do nothing".
		if (result != JFileChooser.APPROVE_OPTION)
			return null;

		return jfc.getSelectedFile();
		}

	/**
	* MAIN Method.
 	*/
	public static void main(String[] args)
		{
       		EventQueue.invokeLater (new Runnable()
			{
			public void run()
				{
     				// The locale is fixed to cs_CZ; the frame is built on the event dispatch
     				// thread.
     				new VisualXML("cs", "CZ");
				} 
       			} 
		);
		}

	public String getString (String key)
		{ return messages.getString(key); }

	public void setEdited (boolean b)
		{
		// The title changes along with the flag so the "*" marker stays in sync.
		edited = b;
		resetTitle();
		}

	public boolean getEdited ()
		{ return edited; }

	/**
	* resetTitle method = name of application after every change in xml file.
 	*/
	protected void resetTitle()
		{
		String t = "";
		if((xmlFile != null))
			{
			// e.g. "[ /tmp/a.xml *] - " followed by the app name while edited, without the "*"
			// once saved.
			t = "[ " + xmlFile.getPath() + " ";
			if (edited)
				t += "*";
			t += "] - "; 
			}
		else if (newFile)
			{
			// A new document that has no file yet is always shown as edited.
			t = "[ new document *] - "; 
			}
		setTitle (t + getString("VisualXML.appname") );
		}

 	/**
	* updateIFrames method.
 	*/
	public void updateIFrames(Element e)
		{
		JInternalFrame[] allFrames = desktop.getAllFrames();
		for (int i = 0; i < allFrames.length; i++)
			{
			if (allFrames[i] instanceof InnerFrame)
				{
				// Frames showing element e, or an element no longer in the document, are dropped,
				// all other InnerFrames redraw their content, and other frame types are skipped.
				if ( ((InnerFrame) allFrames[i]).getRootElement() == e
					|| ((InnerFrame) allFrames[i]).getRootElement().getDocument() == null)
					desktop.remove( allFrames[i] );
				else
					((InnerFrame) allFrames[i]).updateContent();
				}
			}
		}	
	}
