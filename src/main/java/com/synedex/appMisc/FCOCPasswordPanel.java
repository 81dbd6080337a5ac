/*
 * Pairs a prompt label with a 12-column password field. gainedFocus moves the keyboard focus into
 * the field on its first call only, and getPassword returns the characters typed.
 */
package com.synedex.appMisc;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class FCOCPasswordPanel extends JPanel
{
    private static final long serialVersionUID = 1430900058849681576L;

    private final JPasswordField m_PasswordField = new JPasswordField(12);

    /**
     * Set on the first gainedFocus call, so later calls leave the focus wherever the user has put
     * it.
     */
    private boolean m_isGainedFocusBefore;

    void gainedFocus()
    {
        if( !m_isGainedFocusBefore )
        {
            m_isGainedFocusBefore = true;
            m_PasswordField.requestFocusInWindow();
        }
    }

    public FCOCPasswordPanel(String szPrompt)
    {
        super(new FlowLayout());
        add(new JLabel(szPrompt));
        add(m_PasswordField);
    }

    public char[] getPassword()
    {
        return m_PasswordField.getPassword();
    }
}
