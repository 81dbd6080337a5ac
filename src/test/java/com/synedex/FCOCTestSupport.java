package com.synedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing program from a test: runs code on the event thread, reads private fields,
 * waits, and answers the modal dialogs the program opens.
 */
public final class FCOCTestSupport
{
	private FCOCTestSupport() {}

	public static <T> T onEdt(Callable<T> Code) throws Exception
	{
		AtomicReference<T> Result = new AtomicReference<>();
		AtomicReference<Exception> Error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> { try { Result.set(Code.call()); } catch (Exception e) { Error.set(e); } });
		if(Error.get() != null) throw Error.get();
		return Result.get();
	}

	public static void edt(Runnable Code) throws Exception
	{
		SwingUtilities.invokeAndWait(Code);
	}

	/** Runs the code later on the event thread, for actions that open a modal dialog. */
	public static void later(Runnable Code)
	{
		SwingUtilities.invokeLater(Code);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object Obj, String szName) throws Exception
	{
		for(Class<?> C = Obj.getClass(); C != null; C = C.getSuperclass())
		{
			try
			{
				Field F = C.getDeclaredField(szName);
				F.setAccessible(true);
				return (T) F.get(Obj);
			}
			catch(NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(szName);
	}

	/** The menu item at this path of menu texts, as a user reaches it. */
	public static javax.swing.JMenuItem menu(javax.swing.JMenuBar Bar, String... aszPath)
	{
		javax.swing.MenuElement Current = Bar;
		for(String szText : aszPath)
		{
			javax.swing.MenuElement Next = null;
			for(javax.swing.MenuElement E : Current.getSubElements())
			{
				if(E instanceof javax.swing.JPopupMenu) E = findText((javax.swing.JPopupMenu) E, szText);
				if(E instanceof javax.swing.JMenuItem && szText.equals(((javax.swing.JMenuItem) E).getText())) Next = E;
			}
			if(Next == null) throw new AssertionError("No menu item " + szText);
			Current = Next;
		}
		return (javax.swing.JMenuItem) Current;
	}

	private static javax.swing.MenuElement findText(javax.swing.JPopupMenu Popup, String szText)
	{
		for(javax.swing.MenuElement E : Popup.getSubElements())
			if(E instanceof javax.swing.JMenuItem && szText.equals(((javax.swing.JMenuItem) E).getText())) return E;
		return null;
	}

	public static boolean waitFor(BooleanSupplier Condition, long lTimeoutMs) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lTimeoutMs;
		while(System.currentTimeMillis() < lEnd)
		{
			if(Condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return Condition.getAsBoolean();
	}

	public static <T extends Component> T find(Container Root, Class<T> Type)
	{
		for(Component C : Root.getComponents())
		{
			if(Type.isInstance(C)) return Type.cast(C);
			if(C instanceof Container)
			{
				T Found = find((Container) C, Type);
				if(Found != null) return Found;
			}
		}
		return null;
	}

	public static <T extends Component> T findInDialogs(Class<T> Type, long lTimeoutMs) throws InterruptedException
	{
		AtomicReference<T> Found = new AtomicReference<>();
		waitFor(() -> {
			for(Window W : Window.getWindows())
				if(W instanceof JDialog && W.isShowing() && find(W, Type) != null) { Found.set(find(W, Type)); return true; }
			return false;
		}, lTimeoutMs);
		if(Found.get() == null) throw new AssertionError("No dialog with " + Type.getSimpleName() + " opened");
		return Found.get();
	}

	/** Waits for a message or option dialog, answers it with the option at nOption, returns its message. */
	public static String answerOption(int nOption) throws Exception
	{
		JOptionPane Pane = findInDialogs(JOptionPane.class, 5000);
		String szMessage = String.valueOf(Pane.getMessage());
		edt(() -> {
			Object[] aOptions = Pane.getOptions();
			Pane.setValue(aOptions == null ? Integer.valueOf(nOption) : aOptions[nOption]);
		});
		return szMessage;
	}

	/** Waits for a file chooser and approves the given file in it. */
	public static void answerFile(File SelectedFile) throws Exception
	{
		JFileChooser Chooser = findInDialogs(JFileChooser.class, 5000);
		edt(() -> { Chooser.setSelectedFile(SelectedFile); Chooser.approveSelection(); });
	}
}
