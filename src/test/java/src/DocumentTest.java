/*
 * Tests of the document-level actions, run against the Czech main window and answering its option
 * panes and file chooser through the helpers of the base class. Each test starts with no document
 * loaded and works on a fresh sample file in a temporary folder. They check the window title, the
 * document model, the tree, the frames and the bytes written to disk. The unsaved-changes tests
 * also cover the order of prompts: first the question about the changes, then any file chooser,
 * then the next prompt.
 */
package src;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import src.themes.ContrastTheme;

/**
* Document jobs: start, new, open, save, save as, unsaved changes, close, quit, about, root, settings.
*/
class DocumentTest extends GuiTest
	{
	@Test void startShowsCzechWindowToolbarAndContrastTheme()
		{
		// Ocean is set first, so the later check shows that building the window itself switches
		// the look to the contrast theme and reloads the panel colours.
		on(() -> { MetalLookAndFeel.setCurrentTheme(new OceanTheme()); app = new VisualXML("cs", "CZ"); });
		assertEquals("VisualXML", title());
		assertEquals("Dokument", get(() -> app.getJMenuBar().getMenu(0).getText()));
		assertEquals("Nápověda", get(() -> app.getJMenuBar().getMenu(1).getText()));
		List<JButton> buttons = get(() -> all(app.toolBar, JButton.class));
		assertEquals(6, buttons.size());
		for (JButton b : buttons) assertEquals(24, b.getIcon().getIconWidth());
		assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof ContrastTheme);
		assertEquals(MetalLookAndFeel.getControl(), UIManager.getColor("Panel.background"));
		// With no document open, the tree has not been placed in any container yet.
		assertNull(get(() -> app.tree.getParent()));
		assertEquals(0, frames());
		}

	@Test void newDocumentCreatesRootTreeAndFrame()
		{
		menu("new");
		assertEquals(app.getString("VisualXML.dialog_newDoc"), answer("catalog", OK).getMessage());
		idle();
		// A new document has no file yet, so the title shows the placeholder name with the unsaved
		// mark.
		assertEquals("[ new document *] - VisualXML", title());
		assertEquals("catalog", VisualXML.doc.getRootElement().getName());
		assertEquals("catalog", get(() -> app.tree.getModel().getRoot().toString()));
		assertNotNull(frame("catalog"));
		}

	@Test void newCancelledOrEmptyChangesNothing()
		{
		menu("new");
		// Cancel and an empty name are both tried, and neither one may create a document.
		answer(null, CANCEL);
		menu("new");
		answer("", OK);
		idle();
		assertNull(VisualXML.doc);
		assertEquals("VisualXML", title());
		assertEquals(0, frames());
		}

	@Test void openShowsTreeWithAttributeLabelsAndRootFrame() throws Exception
		{
		File f = sample();
		open(f);
		assertEquals("[ " + f.getPath() + " ] - VisualXML", title());
		TreeModel m = get(() -> app.tree.getModel());
		assertEquals("library", m.getRoot().toString());
		assertEquals("book (id=1, lang=cs)", m.getChild(m.getRoot(), 0).toString());
		// The sample root has seven book children, so meta is child index 7, and a book label
		// lists its attributes in brackets.
		assertEquals("meta", m.getChild(m.getRoot(), 7).toString());
		assertNotNull(frame("library"));
		assertFalse(app.edited);
		}

	@Test void openNotWellFormedShowsErrorAndKeepsTheOpenDocument() throws Exception
		{
		File f = sample(), bad = new File(dir, "bad.xml");
		Files.writeString(bad.toPath(), "<a><b></a>");
		open(f);
		menu("open");
		choose(bad);
		// After the broken file is refused, the first document must still be open and still be
		// saved to its own file.
		assertEquals(app.getString("VisualXML.dialog_docNotWellFormed"), answer(null, OK).getMessage());
		idle();
		assertEquals("[ " + f.getPath() + " ] - VisualXML", title());
		edit(field(frame("library"), "city"), "town");
		menu("save");
		idle();
		assertTrue(read(f).contains("name=\"town\""));
		}

	@Test void saveWritesEditedDocumentPrettyPrinted() throws Exception
		{
		File f = sample();
		open(f);
		edit(field(frame("library"), "city"), "town");
		assertTrue(title().contains("*"));
		menu("save");
		idle();
		String s = read(f);
		assertTrue(s.contains("<library name=\"town\"") && s.contains("\n    <title>T1</title>\n"), s);
		// No open descriptor of this process may still point at the saved file, which shows the
		// writer was closed after saving (Linux /proc only).
		for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath());
		assertEquals("[ " + f.getPath() + " ] - VisualXML", title());
		}

	@Test void saveSkipsUnchangedAndAsksFileForNewDocument() throws Exception
		{
		File f = sample();
		open(f);
		menu("save");
		idle();
		// Saving an unchanged document must leave the file exactly as the sample text wrote it.
		assertEquals(SAMPLE, read(f));
		menu("new");
		answer("catalog", OK);
		menu("save");
		// Cancelling the chooser on a first save keeps the document unnamed and still marked
		// unsaved.
		choose(null);
		idle();
		assertEquals("[ new document *] - VisualXML", title());
		File g = new File(dir, "new.xml");
		menu("save");
		choose(g);
		idle();
		assertTrue(read(g).contains("<catalog/>"));
		assertEquals("[ " + g.getPath() + " ] - VisualXML", title());
		}

	@Test void saveAsWritesChosenFileThatBecomesTheDocumentsFile() throws Exception
		{
		File f = sample(), g = new File(dir, "copy.xml");
		open(f);
		menu("saveas");
		choose(g);
		idle();
		assertTrue(read(g).contains("<shelf>north</shelf>"));
		assertEquals("[ " + g.getPath() + " ] - VisualXML", title());
		}

	@Test void saveWritesBackTheEncodingThatOpenRead() throws Exception
		{
		Charset latin2 = Charset.forName("ISO-8859-2");
		File f = new File(dir, "latin2.xml");
		// Latin-2 bytes with a matching declaration check that saving keeps both the declared
		// encoding and the byte encoding used when the file was read.
		Files.write(f.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-2\"?><a b=\"c\">žluť</a>".getBytes(latin2));
		open(f);
		edit(field(frame("a"), "žluť"), "kůň");
		menu("save");
		idle();
		String s = new String(Files.readAllBytes(f.toPath()), latin2);
		assertTrue(s.contains("encoding=\"ISO-8859-2\"") && s.contains("<a b=\"c\">kůň</a>"), s);
		menu("close");
		open(f);
		assertNotNull(field(frame("a"), "kůň"));
		}

	@Test void unsavedChangesYesNoCancel() throws Exception
		{
		File f = sample();
		open(f);
		edit(field(frame("library"), "city"), "town");
		menu("close");
		// The third button of the yes/no/cancel question cancels the close and keeps the frames.
		assertEquals(app.getString("VisualXML.dialog_docChanged"), answer(null, CONFIRM_CANCEL).getMessage());
		idle();
		assertNotNull(frame("library"));
		menu("close");
		answer(null, NO);
		idle();
		assertNull(VisualXML.doc);
		assertEquals(SAMPLE, read(f));
		open(f);
		edit(field(frame("library"), "city"), "town");
		menu("new");
		// Yes saves to the known file without a chooser, then the name prompt for the new document
		// is cancelled, so the saved edit stays on disk.
		answer(null, YES);
		answer(null, CANCEL);
		idle();
		assertTrue(read(f).contains("name=\"town\""));
		edit(field(frame("library"), "town"), "city");
		menu("open");
		answer(null, NO);
		choose(f);
		idle();
		assertEquals("[ " + f.getPath() + " ] - VisualXML", title());
		menu("new");
		answer("catalog", OK);
		menu("close");
		// Yes on an unnamed document opens the chooser, and cancelling it also cancels the close.
		answer(null, YES);
		choose(null);
		idle();
		assertNotNull(frame("catalog"));
		}

	@Test void closeClearsFramesLinesTreeAndTitle() throws Exception
		{
		open(sample());
		// Opening the book list adds one connector line, which the close must also remove from the
		// desktop.
		on(() -> button(frame("library"), "show<book").doClick());
		assertEquals(1, lines().size());
		menu("close");
		idle();
		assertEquals(0, get(() -> app.desktop.getComponentCount()));
		assertNull(app.tree);
		assertEquals("VisualXML", title());
		}

	@Test void quitAsksWhenEditedThenExits()
		{
		boolean[] quit = {false};
		// The anonymous subclass only records the quit instead of ending the test run.
		on(() -> app = new VisualXML("cs", "CZ") { protected void quit() { quit[0] = true; } });
		menu("new");
		answer("a", OK);
		menu("quit");
		answer(null, CONFIRM_CANCEL);
		menu("quit");
		answer(null, YES);
		// A cancelled save chooser stops the quit, and only No lets it go ahead.
		choose(null);
		idle();
		assertFalse(quit[0]);
		menu("quit");
		answer(null, NO);
		idle();
		assertTrue(quit[0]);
		}

	@Test void aboutShowsModalDialogThatCloses()
		{
		menu("about");
		JDialog d = dialog();
		assertTrue(d.isModal());
		assertSame(app, d.getOwner());
		assertNotNull(get(() -> find(d, JLabel.class, l -> l.getText().equals("VisualXML"))));
		on(() -> find(d, JButton.class, b -> true).doClick());
		assertFalse(d.isShowing());
		}

	@Test void rootButtonReopensRootFrameOnlyWhenMissing() throws Exception
		{
		open(sample());
		on(() -> frame("library").doDefaultCloseAction());
		assertEquals(0, frames());
		// The second press must not add a second root frame.
		on(() -> tool("root").doClick());
		on(() -> tool("root").doClick());
		assertEquals(1, frames());
		}

	@Test void settingsSetsMiniViewScale()
		{
		later(tool("settings")::doClick);
		// The prompt starts at the current scale of 5; after 10 the mini view's preferred width is
		// the desktop width divided by 10, plus 10.
		assertEquals("5", answer("10", OK).getInitialSelectionValue());
		idle();
		assertEquals(10, app.deskView.getScale());
		assertEquals(get(() -> app.desktop.getWidth()) / 10 + 10, get(() -> app.deskView.getPreferredSize().width));
		later(tool("settings")::doClick);
		// An empty answer and zero are both ignored, so the scale stays 10.
		answer("", OK);
		later(tool("settings")::doClick);
		answer("0", OK);
		idle();
		assertEquals(10, app.deskView.getScale());
		}
	}
