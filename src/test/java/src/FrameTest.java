/*
 * Tests of the tree popup and of the element frames on the desktop, all run on the opened sample
 * file with the root frame titled library. Helpers open the book list frame, read its page label
 * and drag frames through the desktop manager as a mouse would. Each test acts through popups,
 * buttons or fields on the event thread and then checks the document model, the frames, the
 * connector lines and the labels.
 */
package src;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.DesktopManager;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import src.desktop.InnerFrame;
import src.gui.InnerPanel;
import src.gui.Line;

/**
* Tree and frame jobs: tree popup, child frames, list paging, editing, popup menus, desktop, mini view.
*/
class FrameTest extends GuiTest
	{
	Element library;
	InnerFrame root;

	@BeforeEach void openSample() throws Exception
		{
		open(sample());
		library = VisualXML.doc.getRootElement();
		root = frame("library");
		}

	InnerFrame showList()
		{
		// The button's action command starts with show<book, and the frame it opens is titled by
		// its path from the root, library/book.
		on(() -> button(root, "show<book").doClick());
		return frame("library/book");
		}

	String pages(InnerFrame list)
		{ return get(() -> find(list, JLabel.class, l -> l.getText().matches("\\d+ z \\d+")).getText()); }

	void drag(InnerFrame f, int x, int y)
		{
		on(() ->
			{
			// Going through the desktop manager fires the same move events as a real mouse drag,
			// so the desktop can redraw lines and resize.
			DesktopManager m = app.desktop.getDesktopManager();
			m.beginDraggingFrame(f);
			m.dragFrame(f, x, y);
			m.endDraggingFrame(f);
			});
		idle();
		}

	@Test void treeShowPlacesFrameBelowTheOthers()
		{
		// A right press that counts as a popup trigger must open the tree's popup menu.
		on(() -> app.tree.dispatchEvent(new MouseEvent(app.tree, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 5, 1, true, MouseEvent.BUTTON3)));
		assertNotNull(shownPopup());
		treePopup("book (id=3)", "XMLTree.popupMenu_show");
		idle();
		InnerFrame f = frame("book");
		assertSame(library.elements("book").get(2), f.getRootElement());
		// A frame opened from the tree goes at x 10, 10 pixels below the lowest frame on the
		// desktop.
		assertEquals(new Point(10, root.getY() + root.getHeight() + 10), f.getLocation());
		}

	@Test void treeCloneInsertRemoveFollowDocumentTreeAndFrames()
		{
		treePopup("meta", "XMLTree.popupMenu_cloneNode");
		idle();
		assertEquals(2, library.elements("meta").size());
		// The root frame's list label shows the child count in brackets, so cloning meta turns it
		// into meta [2].
		assertNotNull(label(root, "meta [2]"));
		assertTrue(title().endsWith("*] - VisualXML"));
		treePopup("shelf", "XMLTree.popupMenu_insertNode");
		answer("note", OK);
		idle();
		assertNotNull(library.element("shelf").element("note"));
		on(() -> app.tree.setSelectionRow(0));
		// Asking to remove the root row must leave the document root in place.
		on(() -> app.tree.actionPerformed(new ActionEvent(app.tree, 0, "remove")));
		assertSame(library, VisualXML.doc.getRootElement());
		treePopup("book (id=1, lang=cs)", "XMLTree.popupMenu_remove");
		idle();
		assertEquals(6, library.elements("book").size());
		assertNotNull(label(root, "book [6]"));
		// After book 1 is removed, the tree's first child is book 2, whose only attribute is id.
		assertEquals("book (id=2)", get(() -> app.tree.getModel().getChild(app.tree.getModel().getRoot(), 0).toString()));
		}

	@Test void showButtonOpensListFrameTiedByLine()
		{
		assertTrue(get(() -> button(root, "show<book").getHeight()) >= 16);
		InnerFrame list = showList();
		assertTrue(get(() -> button(list, "listRight").getWidth()) >= 16);
		// The list frame opens 10 pixels to the right of the root frame.
		assertEquals(root.getX() + root.getWidth() + 10, list.getX());
		// With seven books, the first page shows five element panels.
		assertEquals(5, get(() -> all(list, InnerPanel.class).size()));
		Line line = lines().get(0);
		BufferedImage img = new BufferedImage(line.getWidth(), line.getHeight(), BufferedImage.TYPE_INT_ARGB);
		on(() -> line.paint(img.getGraphics()));
		// Painting the line into a transparent image must colour at least one pixel.
		assertTrue(java.util.Arrays.stream(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())).anyMatch(c -> c != 0));
		}

	@Test void listPagesStopAtBothEnds()
		{
		InnerFrame list = showList();
		// Seven books at five per page give two pages, with two panels on the second one.
		assertEquals("1 z 2", pages(list));
		on(() -> button(list, "listRight").doClick());
		assertEquals("2 z 2", pages(list));
		assertEquals(2, get(() -> all(list, InnerPanel.class).size()));
		// Paging right on the last page and left on the first one leaves the page where it was.
		on(() -> button(list, "listRight").doClick());
		assertEquals("2 z 2", pages(list));
		on(() -> button(list, "listLeft").doClick());
		on(() -> button(list, "listLeft").doClick());
		assertEquals("1 z 2", pages(list));
		}

	@Test void pageSizeFieldAndFilterChangeTheList()
		{
		InnerFrame list = showList();
		// Opening a tags frame from the list page shows that a page-size change later closes it
		// and its line.
		on(() -> button(list, "show<tags-3").doClick());
		click(button(list, "showFilter"), 2, 2, MouseEvent.BUTTON1, MouseEvent.MOUSE_CLICKED);
		JPopupMenu filter = shownPopup();
		JTextField size = get(() -> find(filter, JTextField.class, t -> true));
		edit(size, "3");
		// A page size of 3 gives ceil(7 / 3) = 3 pages, and only the root and list frames stay,
		// with one line.
		assertEquals("1 z 3", pages(list));
		assertEquals(2, frames());
		assertEquals(1, lines().size());
		edit(size, "7");
		edit(size, "0");
		edit(size, "x");
		// Zero and a non-number are refused, so the field keeps 7 and all seven books fit on one
		// page.
		assertEquals("7", get(size::getText));
		assertEquals("1 z 1", pages(list));
		// Unticking the id attribute in the filter hides its labels, while the title labels stay.
		on(() -> find(filter, JCheckBoxMenuItem.class, c -> c.getText().equals("attr:id")).doClick());
		assertTrue(get(() -> all(list, JLabel.class).stream().noneMatch(l -> "attr:id".equals(l.getText()))));
		assertNotNull(label(list, "title"));
		}

	@Test void leavingFieldsWritesValuesAndMarksEdited()
		{
		// Leaving a field with its text unchanged must not mark the document as edited.
		edit(field(root, "city"), "city");
		assertFalse(app.getEdited());
		edit(field(root, "yes"), "no");
		assertEquals("no", library.attributeValue("open"));
		assertTrue(app.getEdited());
		edit(field(root, "north"), "south");
		assertEquals("south", library.elementText("shelf"));
		}

	@Test void panelMenuInsertsChildAndAttributeAndRemovesElement()
		{
		on(() -> button(root, "show<meta").doClick());
		InnerFrame meta = frame("library/meta");
		Element e = meta.getRootElement();
		popup(get(() -> find(meta, InnerPanel.class, p -> true)), "InnerFrame.popupMenu_insertNode");
		answer("note", OK);
		idle();
		assertNotNull(e.element("note"));
		popup(get(() -> find(meta, InnerPanel.class, p -> true)), "InnerFrame.popupMenu_insertAttr");
		answer("x", OK);
		idle();
		// An inserted attribute starts with an empty value.
		assertEquals("", e.attributeValue("x"));
		popup(get(() -> find(meta, InnerPanel.class, p -> true)), "XMLTree.popupMenu_remove");
		idle();
		assertNull(library.element("meta"));
		// Removing the element that a frame shows also removes that frame and its connector line.
		assertEquals(1, frames());
		assertEquals(0, lines().size());
		InnerFrame list = showList();
		on(() -> button(list, "show<tags-1").doClick());
		// Panel index 1 holds the second book, and removing it leaves six books, with two frames
		// and one line left.
		popup(get(() -> all(list, InnerPanel.class).get(1)), "XMLTree.popupMenu_remove");
		idle();
		assertEquals(6, library.elements("book").size());
		assertEquals(2, frames());
		assertEquals(1, lines().size());
		}

	@Test void elementLabelRenamesAddsAttributeAndClones()
		{
		popup(label(root, "meta"), "InnerFrame.popupMenu_renameNode");
		answer("info", OK);
		idle();
		assertNull(library.element("meta"));
		popup(label(root, "info"), "XMLTree.popupMenu_insertAttr");
		answer("k", OK);
		idle();
		assertEquals("", library.element("info").attributeValue("k"));
		// After the attribute is added, the element's label text starts with the new name followed
		// by a space.
		popup(get(() -> find(root, JLabel.class, l -> String.valueOf(l.getText()).startsWith("info "))), "XMLTree.popupMenu_cloneNode");
		idle();
		assertEquals(2, library.elements("info").size());
		assertTrue(app.getEdited());
		}

	@Test void listLabelRenamesAndRemovesEveryElementOfThatName()
		{
		showList();
		popup(label(root, "book [7]"), "InnerFrame.popupMenu_renameList");
		answer("novel", OK);
		idle();
		// Renaming a list label renames all seven books at once.
		assertEquals(7, library.elements("novel").size());
		popup(label(root, "novel [7]"), "InnerFrame.popupMenu_removeList");
		idle();
		assertEquals(0, library.elements("novel").size());
		assertEquals(1, frames());
		assertEquals(0, lines().size());
		// With every book gone, the tree root keeps only meta and shelf.
		assertEquals(2, get(() -> app.tree.getModel().getChildCount(app.tree.getModel().getRoot())));
		}

	@Test void attributeRenameRefusesExistingNameThenRenamesAndRemoves()
		{
		popup(label(root, "attr:name"), "InnerFrame.popupMenu_renameAttr");
		// Renaming to a name the element already uses is refused, and both attributes keep their
		// values.
		answer("open", OK);
		idle();
		assertEquals("city", library.attributeValue("name"));
		assertEquals("yes", library.attributeValue("open"));
		popup(label(root, "attr:name"), "InnerFrame.popupMenu_renameAttr");
		answer("town", OK);
		idle();
		// A rename keeps the attribute's value under the new name.
		assertEquals("city", library.attributeValue("town"));
		assertNull(library.attribute("name"));
		popup(label(root, "attr:town"), "InnerFrame.popupMenu_removeAttr");
		idle();
		assertNull(library.attribute("town"));
		}

	@Test void desktopGrowsToFramesAndLinesFollowDragsAndCloses()
		{
		InnerFrame list = showList();
		Line line = lines().get(0);
		Rectangle before = get(line::getBounds);
		drag(list, 400, 1500);
		assertNotEquals(before, get(line::getBounds));
		// Dragging the list to y 1500 makes the desktop at least tall enough to reach the list's
		// bottom edge.
		assertTrue(get(() -> app.desktop.getHeight()) >= 1500 + list.getHeight());
		drag(root, 600, 20);
		// With the root moved to x 600, the line between the two frames is at least 600 pixels
		// wide.
		assertTrue(get(line::getBounds).width >= 600);
		on(() -> list.doDefaultCloseAction());
		idle();
		assertEquals(0, lines().size());
		}

	@Test void miniViewShowsFramesAndItsRectangleScrollsTheDesktop()
		{
		drag(showList(), 10, 2000);
		click(tool("desktop-view"), 2, 2, MouseEvent.BUTTON1, MouseEvent.MOUSE_CLICKED);
		assertTrue(get(() -> app.desktopViewPopup.isVisible()));
		// The mini view holds one panel more than the two frames on the desktop.
		assertEquals(2, get(() -> all(app.deskView, JPanel.class).size()) - 1);
		Component view = get(() -> app.deskView.getComponent(0));
		click(view, 5, 5, MouseEvent.BUTTON1, MouseEvent.MOUSE_PRESSED);
		click(view, 5, 105, MouseEvent.BUTTON1, MouseEvent.MOUSE_DRAGGED);
		// Dragging 100 pixels down in the mini view, at the default scale of 5, scrolls the
		// desktop view to y 500.
		assertEquals(500, get(() -> app.scrollDesktop.getViewport().getViewPosition().y));
		}
	}
