/*
 * Plain holder that pairs an image with an integer index.
 */
package app.commands;

import javax.microedition.lcdui.Image;

public class IconEntry {
    public Image image;
    public int index;
}
