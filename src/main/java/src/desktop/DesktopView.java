/*
 * Draws a scaled-down map of the parent's desktop: each InnerFrame becomes a grey panel, and a
 * bordered MovableView marks the part of the desktop visible in its scroll viewport. Desktop
 * coordinates are divided by scale and offset by a 5-pixel margin, and dragging the marker
 * multiplies its position back up to scroll the viewport. The map is built once in the constructor
 * and is rebuilt only by refresh.
 */
package src.desktop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.MouseInputListener;

import src.VisualXML;

public class DesktopView extends JPanel
{
    protected VisualXML parent;
    /**
     * Desktop pixels per map pixel; setScale only stores the value, so a new scale shows after the
     * next refresh.
     */
    protected int scale = 5;
    
    public DesktopView(JFrame f)
    {
        super();
        setBackground(Color.white);
        setLayout(null);
        // The frame must be a VisualXML whose desktop sits in a JViewport, or the casts here and
        // in showView fail.
        parent = (VisualXML) f;
        showView();
        drawMiniFrames();
    }
    
    public void setScale(int s)
    {
        scale = s;
    }
    
    public int getScale()
    {
        return scale;
    }
    
    protected void showView()
    {
        MovableView mv = new MovableView();
        Rectangle bounds = ((JViewport)parent.desktop.getParent()).getViewRect();
        // With the viewport at (500, 250), 800 by 600 in size, and scale 5, the marker gets bounds
        // (105, 55, 160, 120).
        mv.setBounds(bounds.x/scale + 5, bounds.y/scale + 5, 
                     bounds.width/scale, bounds.height/scale);
        // Added before the mini frames, so Swing's z-order keeps the marker above them and it
        // receives the drags.
        add(mv);
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(parent.desktop.getWidth()/scale + 10, parent.desktop.getHeight()/scale + 10);
    }
    
    public void refresh()
    {
        removeAll();
        showView();
        drawMiniFrames();
    }
    
    public void drawMiniFrames()
    {
        JInternalFrame[] allFrames = parent.desktop.getAllFrames();
        for (int i = 0; i < allFrames.length; i++) 
        {
            // Only InnerFrame instances are drawn, and getNormalBounds gives a maximized frame its
            // size from before maximizing.
            if(allFrames[i] instanceof InnerFrame)
                createMiniFrame(allFrames[i].getNormalBounds());
        }
    }
    
    protected void createMiniFrame(Rectangle r)
    {
        JPanel p = new JPanel();
        p.setBackground(new Color(192,192,192));
        p.setBounds(r.x/scale + 5, r.y/scale + 5, r.width/scale, r.height/scale);
        add(p);
    }
    
    class MovableView extends JComponent implements MouseInputListener
    {
        int m_XDifference, m_YDifference;
        protected int width, height;
        boolean m_dragging;
        
        public MovableView()
        {
            super();
            setBorder(BorderFactory.createLineBorder(Color.black));
            addMouseListener(this);
            addMouseMotionListener(this);
        }
        
        public void mouseClicked(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
        public void mouseMoved(MouseEvent e) {  }
        
        @Override
        public void mouseDragged(MouseEvent e)
        {
            if (m_dragging) 
            {
                JViewport vp = (JViewport)parent.desktop.getParent();
                // m_XDifference is the press point inside this component, so the new origin
                // follows the mouse by the same offset, less the 5-pixel margin.
                int x = e.getX() - m_XDifference + getX() - 5; 
                int y = e.getY() - m_YDifference + getY() - 5; 
                
                // Keeps the marker inside the map: below zero it stops at the margin, and past the
                // far edge it stops where the viewport meets the desktop's end; for example,
                // desktop 2000 wide, viewport 800 and scale 5 allow at most x = (2000 - 800) / 5 =
                // 240.
                if(x < 0) x = 0;
                if(y < 0) y = 0;
                // x and y are in the scaled-down view's coordinates
                if(x*scale + vp.getWidth() > parent.desktop.getWidth()) 
                    x = (parent.desktop.getWidth() - vp.getWidth()) / scale;
                if(y*scale + vp.getHeight() > parent.desktop.getHeight()) 
                    y = (parent.desktop.getHeight() - vp.getHeight()) / scale;
                setLocation(x + 5, y + 5);
                
                // Scaling the clamped position back up scrolls the real desktop; x = 240 puts
                // desktop pixel 1200 at the viewport's left edge.
                vp.setViewPosition(new Point(x*scale, y*scale));
            }
        }
        
        public void mousePressed(MouseEvent e)
        {
            // The press point inside the marker is kept so the drag moves it without jumping to
            // the cursor.
            m_XDifference = e.getX();
            m_YDifference = e.getY();
            m_dragging=true;
        }
        
        public void mouseReleased(MouseEvent e)
        {
            m_dragging=false;
        }
    }
}
