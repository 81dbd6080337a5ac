package com.synedex.appMisc;

import com.synedex.jcomponents.FCOCGridBagJPanel;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Status bar at the bottom of a window: a message, the components the owner adds, and a progress
 * bar with its own text.
 */
public class FCOCStatusBar extends FCOCGridBagJPanel
{
	private static final long serialVersionUID = 1L;
	private final JLabel m_MessageLabel = new JLabel(" ");
	private final JProgressBar m_ProgressBar = new JProgressBar();
	private int m_nNextColumn = 1;

	public FCOCStatusBar()
	{
		super(1, 4, 1, 4);
		setBorder(BorderFactory.createLoweredBevelBorder());
		m_ProgressBar.setStringPainted(true);
		m_ProgressBar.setString("");
		add(m_MessageLabel, 0, 0, 1, 1, 10, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
		add(m_ProgressBar, 100, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.EAST);
	}

	/** Adds a component after the message and the ones added before. */
	public void addJComponent(JComponent Comp)
	{
		add(Comp, m_nNextColumn++, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		revalidate();
	}

	public void setText(String szText)
	{
		m_MessageLabel.setText(szText);
	}

	public void setStatusBarProgress(String szText, int nMin, int nMax, int nValue)
	{
		m_ProgressBar.setMinimum(nMin);
		m_ProgressBar.setMaximum(nMax);
		m_ProgressBar.setValue(nValue);
		m_ProgressBar.setString(szText);
	}

	public void setStatusBarProgressFinished()
	{
		m_ProgressBar.setValue(m_ProgressBar.getMinimum());
		m_ProgressBar.setString("");
	}
}
