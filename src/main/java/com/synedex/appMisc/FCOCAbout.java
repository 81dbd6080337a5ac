package com.synedex.appMisc;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class FCOCAbout extends JFrame implements MouseListener
{
    /**
     * Paints the logo from /images/logo.jpg, centred on a white background; the size and paint
     * methods read m_Logo directly, so they depend on the image having loaded.
     */
    private final class CLogo extends JComponent
    {
        BufferedImage m_Logo;

        CLogo()
        {
            // The image is read from the class path; if reading throws an IOException, the stack
            // trace is printed and m_Logo stays null.
            URL          ImageURL = CLogo.class.getResource("/images/logo.jpg");
            try { m_Logo = ImageIO.read(ImageURL); }
            catch (IOException e) { e.printStackTrace(); }

            super.setBackground(Color.WHITE);
            super.setOpaque(true);
        }

        @Override
        public Dimension getMinimumSize()
        {
            // The minimum size adds a margin to the image size, 10 px of width and 5 px of height,
            // so a 100×50 image gives 110×55.
            return new Dimension(m_Logo.getWidth() + 10,m_Logo.getHeight() + 5);
        }

        @Override
        public Dimension getPreferredSize()
        {
            // The preferred size adds 10 px in both directions, for example 110×60 for a 100×50
            // image; pack() in the constructor sizes the frame from preferred sizes like this one.
            return new Dimension(m_Logo.getWidth() + 10,m_Logo.getHeight() + 10);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            // The whole area is filled white first, so the margins around the image match the
            // white text panel below.
            g.setColor(Color.WHITE);
            g.fillRect(0,0,this.getWidth(),this.getHeight());

            // Centring offsets: in a 328 px wide component with a 300 px wide image, x = (328 -
            // 300) / 2 = 14; a component smaller than the image gives a negative offset, and the
            // image is clipped on both sides.
            int x = (this.getWidth() - m_Logo.getWidth())/2;
            int y = (this.getHeight() - m_Logo.getHeight())/2;
            g.drawImage(m_Logo, x, y, this);
        }
    }

    JLabel m_LinkLabel;

    public FCOCAbout(String szAppName, String szVersionText)
    {
        super("About");

        // The HTML anchor only makes the label look like a link; the label itself does nothing on
        // a click, which reaches mouseClicked through the listener added below.
        m_LinkLabel = new JLabel("<html><a href='http://www.devicemaker.example'>www.devicemaker.example</a></html>", SwingConstants.CENTER);

        FCOCGridBagJPanel TextPane = new FCOCGridBagJPanel(1,1,1,1);

        add(new CLogo(),BorderLayout.NORTH);

        TextPane.add(new JLabel(szAppName,SwingConstants.CENTER),0,0);
        TextPane.add(new JLabel(szVersionText,SwingConstants.CENTER),0,1);
        // The end year is read from the calendar when the window is built, so the line shows the
        // year in which the window was opened.
        TextPane.add(new JLabel("Examplecorp Copyright 2002-"+new GregorianCalendar().get(Calendar.YEAR),SwingConstants.CENTER),0,2);
        TextPane.add(new JLabel("All right reserved",SwingConstants.CENTER),0,3);
        TextPane.add(m_LinkLabel,0,4);
        // Registering the frame as the label's listener lets mouseClicked tell a link click from
        // any other click by the event source.
        m_LinkLabel.addMouseListener(this);

        TextPane.setBackground(Color.WHITE);

        add(TextPane,BorderLayout.CENTER);

        // A fixed size is set before centring; pack() at the end then replaces it with the
        // preferred size of the contents.
        setSize(328,200);
        FCOCUtils.centerFrame(this);
        setBackground(Color.WHITE);

        // Several icon sizes are supplied so the platform can choose the best fit for each place
        // where it shows the window icon.
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCAbout.class.getResource("/images/logo198px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCAbout.class.getResource("/images/logo75px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCAbout.class.getResource("/images/logo40px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCAbout.class.getResource("/images/logo32px.png")));
        setIconImages(imageList);

        addMouseListener(this);

        setVisible(true);
        pack();
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A click whose source is anything other than the link label is one delivered to the frame
        // itself, and it closes the window.
        if (e.getSource() == m_LinkLabel)
        {
            String szURL = "http://www.devicemaker-intl.example";

            try
            {
                // Desktop.browse hands the address to the default browser; an IOException from it
                // is only printed, and the window stays open.
                Desktop.getDesktop().browse(URI.create(szURL));
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        else
        {
            dispose();
        }
    }

    /**
     * The remaining MouseListener methods are empty because only clicks are acted on.
     */
    @Override
    public void mousePressed(MouseEvent e){}

    @Override
    public void mouseReleased(MouseEvent e){}

    @Override
    public void mouseEntered(MouseEvent e){}

    @Override
    public void mouseExited(MouseEvent e){}
}
