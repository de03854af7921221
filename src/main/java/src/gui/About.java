/*
 * Dialog owned by the main window that shows the program's name in bold, a centred description and
 * a close button. Every text comes from the owner's string lookup, so it follows the language the
 * window was built with. The dialog listens to its own button, and pressing it disposes the
 * dialog.
 */
package src.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import src.VisualXML;

/**
 * About dialog: the program's name, what it does and a button that closes it.
 */
public class About extends JDialog implements ActionListener
{
    public About(VisualXML owner, boolean modal)
    {
        super(owner, owner.getString("VisualXML.menuDocAbout"), modal);
        
        JLabel name = new JLabel(owner.getString("VisualXML.appname"), JLabel.CENTER);
        name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
        JButton close = new JButton(owner.getString("About.close"));
        close.addActionListener(this);
        
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        panel.add(name, BorderLayout.NORTH);
        // Added without a constraint, the description takes the BorderLayout centre, between the
        // name above and the button below.
        panel.add(new JLabel(owner.getString("About.description"), JLabel.CENTER));
        panel.add(close, BorderLayout.SOUTH);
        setContentPane(panel);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }
}
