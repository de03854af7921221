package src.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Connector line between two frames. It lies on the desktop from the origin, so its end points
 * are in desktop coordinates.
 */
public class Line extends JComponent
{
    protected int x1, y1, x2, y2;
    
    public Line(int x1, int y1, int x2, int y2)
    {
        super();
        setOpaque(false);
        redraw(x1, y1, x2, y2);
    }
    
    public void redraw(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        repaint();
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(Color.black);
        g.drawLine(x1, y1, x2, y2);
    }
}
