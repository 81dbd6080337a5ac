/*
 * Drives the sequencer's main window the way a user would and checks what comes out. It covers
 * start-up and the log file, editing the action list with buttons and the C, X and V keys, the
 * save format and its dialogs, and opening by menu, button and drag-and-drop. It also covers which
 * actions each device choice offers, the options menu and the About window. Private widgets are
 * reached by field name through field(...), so renaming one of those fields breaks these tests.
 * Each modal dialog is opened from a call passed to later, and then answerFile, findInDialogs or
 * answerOption deals with it on the test thread.
 */
package com.synedex.ledsequ;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.appMisc.FCOCAbout;
import com.synedex.ledsequApp.FCOCSequencerApp;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The offline jobs of the program: start, editing, saving and opening sequences, device choice,
 * options and About, driven through the main window as a user drives it.
 */
class FCOCSequencerOfflineTest extends FCOCGuiTestBase
{
	@Test
	void startOpensMainWindowAndLog() throws Exception
	{
		// The program sends the standard streams into its log, as the check on the log file shows;
		// the finally block puts them back so output after this test still reaches the console.
		PrintStream Out = System.out, Err = System.err;
		try
		{
			// Made before the application starts, because the test expects exactly one log file in
			// this folder afterwards.
			new File(m_Dir, "SyneDex_Data").mkdir();
			FCOCSequencerApp App = onEdt(FCOCSequencerApp::new);
			System.out.println("log line");
			System.out.println("second line");
			assertTrue(App.isShowing());
			FCOCSequencerGUI Gui = field(App, "m_MainPanel");
			assertEquals(Arrays.asList("Sequence", "Live control", "Main parameters"),
					Arrays.asList(Gui.getTitleAt(0), Gui.getTitleAt(1), Gui.getTitleAt(2)));
			JMenuBar Bar = App.getJMenuBar();
			// The four menus are checked in order, joined by single spaces.
			assertEquals("File Connection Options Help", Bar.getMenu(0).getText() + " " + Bar.getMenu(1).getText() + " " + Bar.getMenu(2).getText() + " " + Bar.getMenu(3).getText());
			assertEquals("TCP com state : Disconnected", ((JLabel) field(App, "m_TCPComMessage")).getText());
			assertEquals("I2C bus state : NA", ((JLabel) field(App, "m_I2CComMessage")).getText());
			File[] aLogs = new File(m_Dir, "SyneDex_Data").listFiles();
			assertEquals(1, aLogs.length);
			// Each line gets its header: type, time and caller
			assertTrue(Files.readString(aLogs[0].toPath()).contains("OfflineTest - log line" + System.lineSeparator() + "Mesg - "));
		}
		finally { System.setOut(Out); System.setErr(Err); }
	}

	@Test
	void editLabelsJumpsAndClipboard() throws Exception
	{
		// The list is still empty, so a Jump to label has no target. Its parameter panel shows
		// only a hint and Modify stays disabled, so the jump cannot be added.
		insert(0, "Jump to label");
		JPanel Para = field(m_Gui, "m_SequPanActionParaPanel");
		assertEquals("Please add at least one Label before.", onEdt(() -> ((JLabel) Para.getComponent(0)).getText()));
		assertFalse(((JButton) field(m_Gui, "m_SequPanModifyActionButton")).isEnabled());
		click(m_Gui, "m_ClearSequButton");
		// The checks here and the saved lines in saveWritesHeaderAndOneLinePerRow show four rows
		// after this call: label L1, a pause of 0 ms, a jump to L1 and the end mark.
		buildSequence();
		List<String> Rows = rows();
		assertEquals(4, Rows.size());
		assertTrue(Rows.get(0).startsWith("FCOCSequActionLabel:L1"));
		assertTrue(Rows.get(1).endsWith("Pause 0 ms"));
		assertTrue(Rows.get(2).endsWith("Jump to L1"), Rows.get(2));
		// The label a jump points to cannot be deleted
		select(0);
		assertFalse(((JButton) field(m_Gui, "m_SequPanDeleteActionButton")).isEnabled());
		// Copy the jump and paste it above the end mark, cut the pause and paste it first
		select(2); key(KeyEvent.VK_C); select(3); key(KeyEvent.VK_V);
		select(1); key(KeyEvent.VK_X); select(0); key(KeyEvent.VK_V);
		Rows = rows();
		assertTrue(Rows.get(0).endsWith("Pause 0 ms"));
		assertTrue(Rows.get(3).endsWith("Jump to L1"), Rows.toString());
		assertEquals("FCOCSequActionEOF", Rows.get(4).split(":")[0]);
		// Down moves the pause below the label, Delete removes it
		select(0); click(m_Gui, "m_SequPanMoveDownActionButton");
		assertTrue(rows().get(1).endsWith("Pause 0 ms"));
		select(1); click(m_Gui, "m_SequPanDeleteActionButton");
		assertEquals(4, rows().size());
	}

	/**
	 * Saves the list under a name given without extension and returns the file the program wrote,
	 * which has .5seq appended. It fails if that file does not appear within 5 seconds.
	 */
	private File save(String szName) throws Exception
	{
		File Target = new File(m_Dir, szName);
		// The lambda must be a plain Runnable, so the checked exception that field can throw is
		// caught here.
		later(() -> { try { ((JButton) field(m_Gui, "m_SequPanSaveSeqButton")).doClick(); } catch (Exception e) { } });
		answerFile(Target);
		File Saved = new File(m_Dir, szName + ".5seq");
		assertTrue(waitFor(Saved::exists, 5000));
		// A no-op round trip through onEdt, so that event-thread work still queued after the save
		// runs before the caller reads the file.
		onEdt(() -> 0);
		return Saved;
	}

	@Test
	void saveWritesHeaderAndOneLinePerRow() throws Exception
	{
		buildSequence();
		// Each row is written as 8 bytes in 16 hex digits, the all-FF end mark included. The four
		// rows plus the header line make the five lines checked.
		List<String> Lines = Files.readAllLines(save("seq").toPath());
		assertEquals("LEDSEQ Save file format.", Lines.get(0));
		assertEquals("040000000000314C", Lines.get(1));
		assertEquals("010100000000FFFF", Lines.get(2));
		assertEquals("0202FEFFFFFFFFFF", Lines.get(3));
		assertEquals("FFFFFFFFFFFFFFFF", Lines.get(4));
		assertEquals(5, Lines.size());
		// Cancel in the file dialog saves nothing; closing the overwrite warning keeps the file
		click(m_Gui, "m_ClearSequButton");
		later(() -> { try { ((JButton) field(m_Gui, "m_SequPanSaveSeqButton")).doClick(); } catch (Exception e) { } });
		JFileChooser Chooser = findInDialogs(JFileChooser.class, 5000);
		// A file name is entered before cancelling, to show that cancel ignores a name that is
		// present.
		edt(() -> { Chooser.setSelectedFile(new File(m_Dir, "other")); Chooser.cancelSelection(); });
		later(() -> { try { ((JButton) field(m_Gui, "m_SequPanSaveSeqButton")).doClick(); } catch (Exception e) { } });
		answerFile(new File(m_Dir, "seq"));
		// Saving again as seq hits the existing seq.5seq, so a warning appears. Closing that
		// window by its close box must count as a refusal, leaving the earlier content unchanged.
		JOptionPane Warning = findInDialogs(JOptionPane.class, 5000);
		Window Dialog = SwingUtilities.getWindowAncestor(Warning);
		edt(() -> Dialog.dispatchEvent(new WindowEvent(Dialog, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> 0);
		assertFalse(new File(m_Dir, "other.5seq").exists());
		assertEquals(Lines, Files.readAllLines(new File(m_Dir, "seq.5seq").toPath()));
	}

	@Test
	void openFromMenuButtonAndDrop() throws Exception
	{
		buildSequence();
		List<String> Saved = rows();
		File SeqFile = save("seq");
		click(m_Gui, "m_ClearSequButton");
		JMenuItem OpenItem = field(m_App, "m_FileOpenMenuItem");
		later(OpenItem::doClick);
		answerFile(SeqFile);
		// Opening finishes only after the file dialog has been answered, so the rows are polled
		// for up to 5 seconds rather than checked once.
		assertTrue(waitFor(() -> { try { return rows().equals(Saved); } catch (Exception e) { return false; } }, 5000));
		click(m_Gui, "m_ClearSequButton");
		later(() -> { try { ((JButton) field(m_Gui, "m_SequPanOpenSeqButton")).doClick(); } catch (Exception e) { } });
		answerFile(SeqFile);
		assertTrue(waitFor(() -> { try { return rows().equals(Saved); } catch (Exception e) { return false; } }, 5000));
		// Another header is refused and the list stays as it is
		File Bad = new File(m_Dir, "bad.5seq");
		// The lines are right but the header differs, so the file is refused. The rows opened just
		// before stay as they were.
		Files.writeString(Bad.toPath(), "OTHER file format.\r\nFFFFFFFFFFFFFFFF\r\n");
		edt(() -> m_Gui.readSeqFromFile(Bad.getPath()));
		assertEquals(Saved, rows());
		// Cancel in the open dialog keeps the list
		click(m_Gui, "m_ClearSequButton");
		later(OpenItem::doClick);
		JFileChooser Chooser = findInDialogs(JFileChooser.class, 5000);
		edt(() -> { Chooser.setSelectedFile(SeqFile); Chooser.cancelSelection(); });
		onEdt(() -> 0);
		// A cleared list holds only the end mark, and cancelling the open dialog leaves that
		// single row.
		assertEquals(1, rows().size());
		// A file cut short keeps what it holds, ends with EOF and can be edited
		Files.writeString(Bad.toPath(), "LEDSEQ Save file format.\r\n040000000000314C\r\n0101\r\n");
		edt(() -> m_Gui.readSeqFromFile(Bad.getPath()));
		assertEquals(Saved.get(0), rows().get(0));
		assertTrue(rows().get(1).startsWith("FCOCSequActionEOF:1 "), rows().toString());
		assertTrue(((JComboBox<?>) field(m_Gui, "m_SequPanActionCombo")).isEnabled());
		// A dropped file opens, two dropped files are refused
		click(m_Gui, "m_ClearSequButton");
		DropTarget Target = m_App.getDropTarget();
		// One file in the drop opens just as the Open command does.
		edt(() -> Target.drop(dropEvent(Target, Arrays.asList(SeqFile))));
		assertEquals(Saved, rows());
		// Dropping two files shows a message dialog, so the drop runs through later and
		// answerOption(0) reads its text while closing it.
		later(() -> Target.drop(dropEvent(Target, Arrays.asList(SeqFile, Bad))));
		assertEquals("Only one sequence file can be openend at a time !", answerOption(0));
	}

	/**
	 * Builds a drop of the given files at point (10, 10) as a copy. Overriding getTransferable
	 * hands the drop listener the test's data with no real drag in progress. The data offers only
	 * the Java file-list flavour.
	 */
	private static DropTargetDropEvent dropEvent(DropTarget Target, List<File> Files)
	{
		Transferable Data = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor F) { return F.isFlavorJavaFileListType(); }
			public Object getTransferData(DataFlavor F) { return Files; }
		};
		return new DropTargetDropEvent(Target.getDropTargetContext(), new java.awt.Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
		{
			private static final long serialVersionUID = 1L;
			public Transferable getTransferable() { return Data; }
		};
	}

	@Test
	void everyOfferedActionSurvivesSaveAndOpen() throws Exception
	{
		choose("Options", "Device choice", "Force all available actions");
		choose("Options", "Device choice", "Dietlin actions enabled");
		JComboBox<String> Combo = field(m_Gui, "m_SequPanActionCombo");
		List<String> Offered = onEdt(() -> { List<String> a = new ArrayList<>(); for(int i = 0; i < Combo.getItemCount(); i++) a.add(Combo.getItemAt(i)); return a; });
		// With all actions forced and the Dietlin actions on, the combo is expected to hold all
		// but three of the FCOESequAction values.
		assertEquals(FCOESequAction.values().length - 3, Offered.size());
		// The label L1 comes first so that jump actions in the loop have a target; without a label
		// a jump cannot be added, as editLabelsJumpsAndClipboard shows.
		FCOCSequActionPan Label = (FCOCSequActionPan) insert(0, "Label");
		edt(() -> find(Label, JTextField.class).setText("L1"));
		modify();
		for(String szAction : Offered)
		{
			if(szAction.equals("Unknown (raw bytes)")) continue;
			// The last row is the end mark, so each new action is inserted just above it.
			int nRow = list().size() - 1;
			FCOCSequActionPan Act = (FCOCSequActionPan) insert(nRow, szAction);
			String szClass = FCOESequAction.getClassName(szAction);
			assertEquals(szClass, Act.getClassName());
			// The bytes of the panel must decode back to the same class. Any extension bytes must
			// decode as Extension.
			String szDecoded = FCOESequAction.getClassName(Act.bytesGetter());
			assertEquals(szClass, szDecoded, szAction);
			if(Act.bytesGetterExtension() != null) assertEquals("Extension", FCOESequAction.getClassName(Act.bytesGetterExtension()));
			modify();
			// The row count before the insert is nRow + 1. An action of length L makes it nRow + 1
			// + L, so the difference from nRow is L + 1. For example, with 5 rows (nRow 4) and an
			// action of 2 rows, the list grows to 7 and 7 - 4 = 3.
			assertEquals(FCOESequAction.getActionLength(szClass) + 1, list().size() - nRow, szAction);
		}
		List<String> Saved = rows();
		File SeqFile = save("all");
		click(m_Gui, "m_ClearSequButton");
		edt(() -> m_Gui.readSeqFromFile(SeqFile.getPath()));
		List<String> Read = rows();
		assertEquals(Saved.size(), Read.size());
		assertEquals(Saved, Read);
		// The spinners of opened actions step both ways, a motor loop in per mille among them
		List<FCOCSequActionPan> Opened = new ArrayList<>(java.util.Collections.list(list().elements()));
		Opened.add(new FCOCSequActionMotLoopCnt(new Byte[] { 0x15, 0, 0, 0, 0, 0, 0, 0x10 }));
		// Each panel is visited on the event thread. The test passes if no step throws.
		for(FCOCSequActionPan Act : Opened) edt(() -> stepSpinners(Act));
	}

	/**
	 * Walks the component tree depth first. For each spinner it asks the model for the next and
	 * previous value, which computes those values without setting them.
	 */
	private static void stepSpinners(java.awt.Container Root)
	{
		for(java.awt.Component C : Root.getComponents())
		{
			if(C instanceof JSpinner) { ((JSpinner) C).getModel().getNextValue(); ((JSpinner) C).getModel().getPreviousValue(); }
			else if(C instanceof java.awt.Container) stepSpinners((java.awt.Container) C);
		}
	}

	@Test
	void actionsSaveWhatTheyShow() throws Exception
	{
		// A Stop of buzzer 2 stays on buzzer 2
		Byte[] aStop = { 0x19, (byte) 0x80, 0, 0, 0, 0, 0, 0 };
		// The panel built from these bytes must give back the same 8 bytes.
		assertArrayEquals(aStop, new FCOCSequActionBuzzer(aStop).bytesGetter());
		// A literal above 100 is brought into range when the type becomes Input percent
		FCOCSequActionRaptParkMot Park = onEdt(() -> new FCOCSequActionRaptParkMot(new Byte[] { (byte) 0x80, 0, 1, 1, 0, 0, 0, 0 }));
		JSpinner Value = field(Park, "m_LiteralValue");
		JComboBox<?> Type = field(Park, "m_Type");
		// The literal is set first and the type changed after, so it is the type change that
		// brings the 150 into range. Byte 4 of the result is expected to be 0xFF.
		edt(() -> Value.setValue(150));
		edt(() -> Type.setSelectedIndex(0));
		assertEquals((byte) 255, (byte) onEdt(Park::bytesGetter)[4]);
	}

	private int comboSize() throws Exception
	{
		JComboBox<String> Combo = field(m_Gui, "m_SequPanActionCombo");
		// Read on the event thread, since the combo is rebuilt there when a menu choice is made.
		return onEdt(Combo::getItemCount);
	}

	@Test
	void deviceChoiceAndDietlinRebuildActions() throws Exception
	{
		int nBase = comboSize();
		// Choosing the LEDSEQUENCER 4 device and then the Dietlin actions each make the list
		// longer.
		choose("Options", "Device choice", "FMod-LEDSEQUENCER 4");
		int nSeq4 = comboSize();
		assertTrue(nSeq4 > nBase);
		choose("Options", "Device choice", "Dietlin actions enabled");
		assertTrue(comboSize() > nSeq4);
		choose("Options", "Device choice", "Carrousel");
		JComboBox<String> Combo = field(m_Gui, "m_SequPanActionCombo");
		assertTrue(onEdt(() -> ((javax.swing.DefaultComboBoxModel<String>) Combo.getModel()).getIndexOf("Motor brake") >= 0));
		// The Dietlin item works as a toggle. After this second choice, with Carrousel selected,
		// the count is expected to equal the starting count.
		choose("Options", "Device choice", "Dietlin actions enabled");
		assertEquals(nBase, comboSize());
	}

	@Test
	void optionsShowsDebugAndVariables() throws Exception
	{
		JPanel Right = field(m_Gui, "m_SequVarRightPanel");
		// The right-hand panel starts detached. The options item places it inside m_SequPan and
		// raises the minimum window width to 1120, and the menu item clicked after that detaches
		// it again.
		assertNull(Right.getParent());
		choose("Options", "Display debug options and sequence variables");
		assertSame(field(m_Gui, "m_SequPan"), Right.getParent());
		assertEquals(1120, m_App.getMinimumSize().width);
		click(m_App, "m_DisplaySeqVarsMenuItem");
		assertNull(Right.getParent());
	}

	@Test
	void aboutOpensAndClosesOnClick() throws Exception
	{
		choose("Help", "About...");
		// The About window is found among all open windows; only one that is showing counts.
		FCOCAbout About = onEdt(() -> { for(Window W : Window.getWindows()) if(W instanceof FCOCAbout && W.isShowing()) return (FCOCAbout) W; return null; });
		assertNotNull(About);
		List<String> Texts = new ArrayList<>();
		edt(() -> collect(About.getContentPane(), Texts));
		assertTrue(Texts.contains("FMod-LEDSEQUENCER Application"));
		assertTrue(Texts.stream().anyMatch(s -> s.startsWith("Version")));
		// A single click at (5, 5) inside the window must dispose it, which isDisplayable then
		// reports as false.
		edt(() -> About.dispatchEvent(new MouseEvent(About, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertFalse(onEdt(About::isDisplayable));
	}

	/**
	 * Gathers the text of every JLabel at any depth under Root, in tree order.
	 */
	private static void collect(java.awt.Container Root, List<String> Texts)
	{
		for(java.awt.Component C : Root.getComponents())
		{
			if(C instanceof JLabel) Texts.add(((JLabel) C).getText());
			if(C instanceof java.awt.Container) collect((java.awt.Container) C, Texts);
		}
	}
}
