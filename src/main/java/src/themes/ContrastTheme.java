/*
 * Metal colour theme that uses one black, one light grey and one white for both the primary and
 * the secondary palette, so controls and their surroundings share the same high-contrast colours.
 */
package src.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * High-contrast Metal theme: black on white with light grey.
 */
public class ContrastTheme extends DefaultMetalTheme
{
    /**
     * Each colour is built once per theme object and handed out by the getters: the first slot of
     * each palette is black, the second grey and the third white.
     */
    private final ColorUIResource black = new ColorUIResource(0, 0, 0);
    private final ColorUIResource grey = new ColorUIResource(204, 204, 204);
    private final ColorUIResource white = new ColorUIResource(255, 255, 255);
    
    public String getName() { return "Contrast"; }
    
    protected ColorUIResource getPrimary1() { return black; }
    protected ColorUIResource getPrimary2() { return grey; }
    protected ColorUIResource getPrimary3() { return white; }
    
    protected ColorUIResource getSecondary1() { return black; }
    protected ColorUIResource getSecondary2() { return grey; }
    protected ColorUIResource getSecondary3() { return white; }
}
