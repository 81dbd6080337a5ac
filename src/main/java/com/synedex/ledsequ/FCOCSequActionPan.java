/*
 * Abstract base for the action panels of an editable sequence held in one shared JList, which
 * setup must install first. Each action finds its own position by looking itself up in that list's
 * model. Subclasses turn their widgets into a Byte[] with bytesGetter and are rebuilt from those
 * bytes through a Byte[] constructor. Label-jump support is a set of no-op hooks here that jumping
 * actions override. modifyAction replaces an action together with its extension rows.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

abstract class FCOCSequActionPan
extends FCOCGridBagJPanel implements Cloneable
{
	protected static JList<FCOCSequActionPan> m_SequenceList;
	
	/**
	 * Drops "Pan" from this class's full name, leaving the package plus the FCOCSequAction prefix,
	 * so getClassName turns FCOCSequActionOledSetTime into "OledSetTime".
	 */
	private static final int m_nBASECLASSNAMELENGTH = FCOCSequActionPan.class.getName().length()-3;

	protected static final String[] m_aszVarShortList =
	{
		"Var1", "Var2", "Var3", "Var4", "Var5", "Var6", "Var7", "Var8"
	};
	
	protected static final String[] m_aszVarList =
	{
		"Var1", "Var2", "Var3", "Var4", "Var5", "Var6", "Var7", "Var8",
		"Var9", "Var10", "Var11", "Var12", "Var13", "Var14", "Var15", "Var16"
	};
	
	protected boolean m_isCutInProgress = false;
	
	public FCOCSequActionPan()
	{
		super(1, 1, 1, 1);
	}
	
	public FCOCSequActionPan(int nTopInset, int nLeftInset, int nBottomInset, int nRightInset)
	{
		super(nTopInset, nLeftInset, nBottomInset, nRightInset);
	}
	
	public String toStringExtension() { return null; }
	
	public static void setup(JList<FCOCSequActionPan> SequenceList)
	{
		m_SequenceList = SequenceList;
	}
	
	protected final int getIndex()
	{
		// Returns -1 when this action is not in the list, and 0 after logging when setup was never
		// called.
		try { return ((DefaultListModel)m_SequenceList.getModel()).indexOf(this); }
		catch (NullPointerException e)
		{
			System.err.println("Error: No Sequence list stored in FCOCSequActionPan. Call setup before using it.");
			e.printStackTrace();
		}
		return 0;
	}
	
	protected final String getSzIndex()
	{
		// Pads to six characters, so index 7 becomes "7" followed by five spaces.
		String szIndex = getIndex() + " ";
		while (szIndex.length() < 6) szIndex += " ";
		return szIndex;
	}
	
	public static Vector<FCOCSequActionLabel> getLabelsList()
	{
		final Vector<FCOCSequActionLabel> LabelsList = new Vector<FCOCSequActionLabel>();
		try
		{
			for (	Enumeration<FCOCSequActionPan> e = ((DefaultListModel)m_SequenceList.getModel()).elements();
					e.hasMoreElements(); )
			{
				try
				{
					final FCOCSequActionPan Act = e.nextElement();
					// Labels are recognised by their class name, and the row currently selected in
					// the list is left out.
					if (	(Act.getClassName().equals("Label")) &&
							(Act.getIndex() != m_SequenceList.getSelectedIndex()) )
					{
						LabelsList.add((FCOCSequActionLabel) Act);
					}
				} catch (ClassCastException e1) { /* Do Nothing If not a Label Action */ }
			}
		} catch (NullPointerException e)
		{
			System.err.println("Error: No Sequence list stored in FCOCSequActionPan. Call setup before using it.");
			e.printStackTrace();
		}
		return LabelsList;
	}
	
	public final String getClassName()
	{ return this.getClass().getName().substring(m_nBASECLASSNAMELENGTH).trim(); }
	
	@Override
	public FCOCSequActionPan clone() { return clone(false); }
	
	public FCOCSequActionPan clone(boolean isNewInstance)
	{
		final Class<?> ActClass = getClass(); 
		try
		{
			// Each subclass must declare a constructor taking Byte[]. The extension bytes are
			// copied separately, and any failure is printed and returns null.
			final FCOCSequActionPan NewAct =
					(FCOCSequActionPan) (ActClass.getDeclaredConstructor(Byte[].class).newInstance(new Object[]{bytesGetter()}));
			NewAct.bytesSetterExtension(bytesGetterExtension());
			return NewAct;
		} catch (Exception e) { e.printStackTrace(); }
		
		return null;
	}
	
	public void updateJumps() {}
	
	public boolean hasJumps() { return false; }

	public void modifyJumps(FCOCSequActionPan OldAction, FCOCSequActionPan NewAction) {}
	
	public boolean modifyAction(FCOCSequActionPan NewAction)
	{
		final int nSelectedIndex = ((DefaultListModel)m_SequenceList.getModel()).indexOf(this);
		FCOCSequActionPan ActualAction = this;
		// First asks without deleting; only when the answer is yes does it ask again with
		// deletion, so that label pointers are released.
		if (isDeleteAllowed(false))
		{
			try { ActualAction.isDeleteAllowed(true); }
			catch (NullPointerException e) { /* Do nothing: Catch 'not on Label' Exception */ }
					
			// Removes the old action and its extension rows by deleting repeatedly at the same
			// index. For example, an old length of 2 and a new length of 3 removes two rows, then
			// inserts the new action followed by two FCOCSequActionExtension rows.
			for (int i = 0; i < FCOESequAction.getActionLength(ActualAction.getClassName()); i++)
				((DefaultListModel)m_SequenceList.getModel()).removeElementAt(nSelectedIndex);
			((DefaultListModel)m_SequenceList.getModel()).add(nSelectedIndex, NewAction);
			for(int i = 1; i < FCOESequAction.getActionLength(NewAction.getClassName()); i++)
				((DefaultListModel)m_SequenceList.getModel()).add(nSelectedIndex+i, new FCOCSequActionExtension(null));
			
			return true;
		}
		return false;
	}
	
	public void forceAddPointer() {}
	
	public boolean isDeleteAllowed(boolean isDeleteAsked) { return true; }
	
	public Byte[] bytesGetterExtension() { return null; }
	public boolean bytesSetterExtension(Byte[] aBytes) { return false; }
	
	public abstract Byte[] bytesGetter();
	public abstract String toString();
	
	public void setCutInProgress(boolean isCutInProgress) { m_isCutInProgress = isCutInProgress; }
	public boolean isCutInProgress() { return m_isCutInProgress; }
}
