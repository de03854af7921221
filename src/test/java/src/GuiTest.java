/*
 * Base class of the GUI tests, which builds the Czech main window before each test and disposes
 * every window after it. Test code runs on the test thread, while all Swing access goes through
 * on, get and later onto the event thread. Actions that may open a modal dialog are queued with
 * later, so the test thread is not blocked and can find the dialog with dialog, then answer it
 * with answer or choose. Finder helpers walk the component tree to reach buttons, labels, fields,
 * frames and lines by their text or action command.
 */
package src;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import src.desktop.InnerFrame;
import src.gui.Line;

/**
* Drives VisualXML as main builds it, answering its dialogs as a user would.
*/
abstract class GuiTest
	{
	/**
	 * Button indexes in an option pane, in component order: OK and Yes are the first button, No
	 * and Cancel the second, and Cancel of a yes/no/cancel question the third.
	 */
	static final int OK = 0, YES = 0, NO = 1, CANCEL = 1, CONFIRM_CANCEL = 2;
	static final String SAMPLE = sampleText();

	@TempDir File dir;
	VisualXML app;

	@BeforeEach void start()
		{
		// The document is a static field, so clearing it keeps one test's document from leaking
		// into the next.
		VisualXML.doc = null;
		on(() -> app = new VisualXML("cs", "CZ"));
		}

	@AfterEach void stop()
		{
		on(() ->
			{
			// An open popup would stay selected in the shared menu manager after its window is
			// disposed.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window w : Window.getWindows()) w.dispose();
			});
		}

	static String sampleText()
		{
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<library name=\"city\" open=\"yes\">\n");
		for (int i = 1; i <= 7; i++)
			s.append("<book id=\"" + i + (i == 1 ? "\" lang=\"cs" : "") + "\"><title>T" + i + "</title><tags><tag>t" + i + "</tag></tags></book>\n");
		return s.append("<meta><owner>Q</owner></meta>\n<shelf>north</shelf>\n</library>\n").toString();
		}

	static void on(Runnable r)
		{
		// Running directly on the event thread avoids a deadlock, because invokeAndWait would wait
		// on the thread that is calling it.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else try { SwingUtilities.invokeAndWait(r); }
		catch (Exception e) { throw new AssertionError(e); }
		}

	@SuppressWarnings("unchecked")
	static <T> T get(Supplier<T> s)
		{
		// A lambda cannot assign a local variable, so the one-slot array carries the result back
		// from the event thread.
		Object[] o = new Object[1];
		on(() -> o[0] = s.get());
		return (T) o[0];
		}

	static void later(Runnable r) { SwingUtilities.invokeLater(r); }

	/**
	 * Two empty round trips let events queued by earlier events run as well, such as work that a
	 * menu handler queued itself.
	 */
	static void idle() { on(() -> {}); on(() -> {}); }

	static <T> List<T> all(Component c, Class<T> type)
		{
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c)) list.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) list.addAll(all(k, type));
		return list;
		}

	static <T> T find(Component c, Class<T> type, Predicate<T> p)
		{
		for (T t : all(c, type)) if (p.test(t)) return t;
		throw new AssertionError("no such " + type.getSimpleName());
		}

	/** Presses a menu item of the main window, by its action command. */
	void menu(String command)
		{
		// Queued instead of waited for, since the item may open a modal dialog that would block
		// until the test answers it.
		later(() ->
			{
			JMenuBar bar = app.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (Component c : bar.getMenu(i).getMenuComponents())
					if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()))
						((AbstractButton) c).doClick();
			});
		}

	JButton tool(String command)
		{ return get(() -> find(app.toolBar, JButton.class, b -> command.equals(b.getActionCommand()))); }

	/** The modal dialog that is showing now, waited for. */
	static JDialog dialog()
		{
		// Polls up to 200 times at 25 ms, about five seconds, for the first showing dialog.
		for (int i = 0; i < 200; i++)
			{
			JDialog d = get(() ->
				{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
				return null;
				});
			if (d != null) return d;
			try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
			}
		throw new AssertionError("no dialog");
		}

	/** Types text (unless null) into the option pane's field and presses its button number n. */
	static JOptionPane answer(String text, int n)
		{
		JDialog d = dialog();
		return get(() ->
			{
			JOptionPane p = find(d, JOptionPane.class, x -> true);
			if (text != null) find(p, JTextField.class, x -> true).setText(text);
			// Buttons are counted in component order inside the pane, matching the constants
			// above.
			all(p, JButton.class).get(n).doClick();
			return p;
			});
		}

	/** Picks f in the file chooser, or cancels it when f is null. */
	static void choose(File f)
		{
		JDialog d = dialog();
		on(() ->
			{
			JFileChooser c = find(d, JFileChooser.class, x -> true);
			if (f == null) c.cancelSelection();
			else { c.setSelectedFile(f); c.approveSelection(); }
			});
		}

	File sample() throws Exception
		{
		File f = new File(dir, "lib.xml");
		Files.writeString(f.toPath(), SAMPLE);
		return f;
		}

	static String read(File f) throws Exception { return Files.readString(f.toPath(), StandardCharsets.UTF_8); }

	void open(File f)
		{
		menu("open");
		choose(f);
		idle();
		}

	String title() { return get(app::getTitle); }

	int frames() { return get(() -> app.desktop.getAllFrames().length); }

	List<Line> lines() { return get(() -> all(app.desktop, Line.class)); }

	InnerFrame frame(String title)
		{
		return get(() -> (InnerFrame) find(app.desktop, InnerFrame.class, f -> f.getTitle().equals(title)));
		}

	JButton button(Component c, String command)
		{ return get(() -> find(c, JButton.class, b -> b.getActionCommand().startsWith(command))); }

	JLabel label(Component c, String text)
		{ return get(() -> find(c, JLabel.class, l -> text.equals(l.getText()))); }

	JTextField field(Component c, String text)
		{ return get(() -> find(c, JTextField.class, t -> text.equals(t.getText()))); }

	/** Types into a field and leaves it. */
	static void edit(JTextField f, String text)
		{
		on(() ->
			{
			f.setText(text);
			// Listeners are called directly, since a test thread cannot move real keyboard focus;
			// this runs the write-back that normally happens when a field loses focus.
			for (FocusListener l : f.getFocusListeners()) l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
			});
		}

	static void click(Component c, int x, int y, int button, int... ids)
		{
		on(() ->
			{
			// One event is sent for each id at the same point, with a click count of 1 and no
			// popup-trigger flag.
			for (int id : ids) c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, button));
			});
		}

	/** The popup menu that is showing now; it is closed, its items stay usable. */
	static JPopupMenu shownPopup()
		{
		return get(() ->
			{
			// The first element of the selected path is the popup itself, and clearing the path
			// hides it.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return menu;
			});
		}

	/** Right-clicks c at (x, y) and presses the popup item with the text of the bundle key. */
	void popup(Component c, int x, int y, String key)
		{
		// Released and clicked are both sent, so a component that opens its popup on either event
		// reacts.
		click(c, x, y, MouseEvent.BUTTON3, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
		AbstractButton item = get(() -> find(shownPopup(), AbstractButton.class, i -> app.getString(key).equals(i.getText())));
		// Queued, since the item's action may open a modal prompt.
		later(item::doClick);
		}

	void popup(Component c, String key) { popup(c, 2, 2, key); }

	/** Right-clicks the tree row with the given label and presses a popup item. */
	void treePopup(String row, String key)
		{
		JTree t = app.tree;
		java.awt.Rectangle r = get(() ->
			{
			for (int i = 0; i < t.getRowCount(); i++)
				if (t.getPathForRow(i).getLastPathComponent().toString().equals(row)) return t.getRowBounds(i);
			throw new AssertionError("no row " + row);
			});
		// The click lands 5 pixels inside the row's bounds, so it hits that row.
		popup(t, r.x + 5, r.y + 5, key);
		}
	}
