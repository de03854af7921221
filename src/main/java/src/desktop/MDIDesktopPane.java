package src.desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Desktop of the element frames. Its preferred size covers every frame, so the scroll pane around
 * it reaches them all, and the connector lines follow the frames whenever one moves.
 */
public class MDIDesktopPane extends JDesktopPane
{
    protected ComponentAdapter frameListener = new ComponentAdapter()
    {
        public void componentMoved(ComponentEvent e) { updateDesktop(); }
        public void componentResized(ComponentEvent e) { updateDesktop(); }
    };
    
    @Override
    protected void addImpl(Component comp, Object constraints, int index)
    {
        super.addImpl(comp, constraints, index);
        if (comp instanceof InnerFrame)
        {
            comp.addComponentListener(frameListener);
            revalidate();
        }
    }
    
    /**
     * A removed frame takes its connector line with it.
     */
    @Override
    public void remove(Component comp)
    {
        if (comp instanceof InnerFrame && ((InnerFrame)comp).line != null)
            super.remove(((InnerFrame)comp).line);
        super.remove(comp);
        revalidate();
        repaint();
    }
    
    protected void updateDesktop()
    {
        JInternalFrame[] allFrames = getAllFrames();
        for (int i = 0; i < allFrames.length; i++)
        {
            if (allFrames[i] instanceof InnerFrame)
                ((InnerFrame)allFrames[i]).drawLine();
        }
        revalidate();
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = new Dimension(0, 0);
        JInternalFrame[] allFrames = getAllFrames();
        for (int i = 0; i < allFrames.length; i++)
        {
            d.width = Math.max(d.width, allFrames[i].getX() + allFrames[i].getWidth());
            d.height = Math.max(d.height, allFrames[i].getY() + allFrames[i].getHeight());
        }
        return d;
    }
}
