/*
 * Builds the TV Viewer window, whose File, View and Help menus all send their clicks to one
 * handler. The handler tells the commands apart by the item's text. Items that act on a picture
 * start disabled and are turned on by the first successful open, which also creates the
 * NtscImageView and puts it in the scroll pane. Later opens hand the new picture to that same
 * view. Saving writes the view's current source image as PNG. The PNG is indexed when the picture
 * has at most 256 distinct ARGB values, and plain ARGB otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Main window of TV Viewer
 */
public final class MainFrame extends JFrame implements ActionListener {
    /**
     * color of the grid
     */
    static final Color GRID_COLOR = Color.GREEN;
    /**
     * color for tinting out of NTSC range pixels
     */
    static final Color TINT_COLOR = Color.MAGENTA;
    /**
     * image view, null until an image is open
     */
    NtscImageView view;
    /**
     * Stays empty until the first image is opened, when the view becomes its viewport.
     */
    private final JScrollPane scrollPane = new JScrollPane();
    /**
     * One chooser serves both Open and Save, so both dialogs start in the folder last used.
     */
    private final JFileChooser chooser = new JFileChooser();
    /**
     * menu items which need an open image
     */
    private final List viewItems = new Vector();

    /**
     * Create the window with its menus
     */
    public MainFrame () {
        super("TV Viewer");
        // Closing the window ends the whole program, not just the frame.
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);

        final JMenuBar menuBar = new JMenuBar();
        final JMenu fileMenu = new JMenu("File");
        // Passing false keeps the item enabled from the start, since it works with no image open.
        this.addItem(fileMenu, new JMenuItem("Open..."), false);
        // Passing true keeps the item disabled until open() has created the view, because its
        // command dereferences view.
        this.addItem(fileMenu, new JMenuItem("Limit colors"), true);
        this.addItem(fileMenu, new JMenuItem("Save as..."), true);
        fileMenu.addSeparator();
        this.addItem(fileMenu, new JMenuItem("Exit"), false);
        menuBar.add(fileMenu);

        final JMenu viewMenu = new JMenu("View");
        // The item starts checked; the handler passes the state after the click, so the first
        // click sends false.
        this.addItem(viewMenu, new JCheckBoxMenuItem("NTSC filter", true), true);
        this.addItem(viewMenu, new JCheckBoxMenuItem("Grid"), true);
        this.addItem(viewMenu, new JCheckBoxMenuItem("Tint out-of-range colors"), true);
        final JMenu scaleMenu = new JMenu("Scale");
        final ButtonGroup scaleGroup = new ButtonGroup();
        // The handler's last branch reads the scale from the first character of the text, so it
        // only works for single-digit scales like these.
        for (int i = 1; i <= 4; i++) {
            // The button group allows only one scale to be checked at a time, with 1x checked at
            // the start.
            final JMenuItem item = new JRadioButtonMenuItem(i + "x", i == 1);
            scaleGroup.add(item);
            this.addItem(scaleMenu, item, true);
        }
        viewMenu.add(scaleMenu);
        this.addItem(viewMenu, new JCheckBoxMenuItem("Pause"), true);
        menuBar.add(viewMenu);

        final JMenu helpMenu = new JMenu("Help");
        this.addItem(helpMenu, new JMenuItem("About..."), false);
        menuBar.add(helpMenu);

        this.setJMenuBar(menuBar);
        this.getContentPane().add(this.scrollPane);
        this.setSize(800, 600);
    }

    /**
     * Every item gets the frame as its listener, so actionPerformed must recognise each item's
     * text.
     */
    private void addItem ( final JMenu menu, final JMenuItem item, final boolean needsView ) {
        item.addActionListener(this);
        // The list collects only the disabled items, for open() to enable.
        item.setEnabled(!needsView);
        if (needsView) {
            this.viewItems.add(item);
        }
        menu.add(item);
    }

    /**
     * Open an image file and show it
     *
     * @param file image file
     * @throws IOException if the file is not a readable image
     */
    public final void open ( final File file ) throws IOException {
        // ImageIO.read returns null when no installed reader recognises the file, rather than
        // throwing.
        final BufferedImage image = ImageIO.read(file);

        // Throwing before any view change leaves the shown picture as it was when the file can't
        // be read.
        if (image == null) {
            throw new IOException("Not a readable image: " + file);
        }

        // Only the first image creates the view and installs it; the menu items are enabled then,
        // just once.
        if (this.view == null) {
            this.view = new NtscImageView(image);
            this.view.gridColor = GRID_COLOR;
            this.scrollPane.setViewportView(this.view);

            for (int i = 0; i < this.viewItems.size(); i++) {
                ((JMenuItem) this.viewItems.get(i)).setEnabled(true);
            }
        } else {
            // The view object, with fields such as showGrid, is kept; only its source changes.
            this.view.setSourceImage(image);
        }
    }

    /**
     * Save the shown source image as PNG, indexed when it has at most 256 colors
     *
     * @param file file to write
     * @throws IOException if the file can't be written
     */
    public final void save ( final File file ) throws IOException {
        // Assumes an image is open; the Save item is only enabled after open() has set the view.
        final BufferedImage image = this.view.sourceImage;
        final int width = image.getWidth();
        // The pixels come as ARGB ints in row-major order, so index = y * width + x.
        final int[] pixels = image.getRGB(0, 0, width, image.getHeight(), null, 0, width);
        final Set colors = new HashSet();

        // Counting stops once a 257th distinct color is added, so a picture with 1024 colors scans
        // only until the set exceeds 256, not every pixel.
        for (int i = 0; i < pixels.length && colors.size() <= 256; i++) {
            colors.add(new Integer(pixels[i]));
        }

        BufferedImage result = image;

        // At most 256 colors fit an 8-bit index; beyond that the source image is written
        // unchanged.
        if (colors.size() <= 256) {
            final ColorPalette palette = new ColorPalette(colors);
            final int size = palette.size();
            final byte[] red = new byte[size], green = new byte[size], blue = new byte[size], alpha = new byte[size];

            // Each palette entry's ARGB int is split into channel tables; the byte cast keeps the
            // low 8 bits, so 0x80FF0000 gives red 0xFF, green 0, blue 0.
            for (int i = 0; i < size; i++) {
                final int color = palette.colorAt(i).intValue();
                red[i] = (byte) (color >>> 16);
                green[i] = (byte) (color >>> 8);
                blue[i] = (byte) color;
                // alphaLevels holds the translucent colors, which come first in the palette
                alpha[i] = i < palette.alphaLevels.length ? palette.alphaLevels[i] : (byte) 0xFF;
            }

            // An 8-bit IndexColorModel with per-entry alpha lets translucent and transparent
            // colors survive the save.
            result = new BufferedImage(width, image.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, size, red, green, blue, alpha));
            final WritableRaster raster = result.getRaster();

            // Rebuilds x and y from the row-major index; with width 4, i = 6 gives x 2, y 1. Every
            // pixel's color is in the palette, so indexOf returns its own entry.
            for (int i = 0; i < pixels.length; i++) {
                raster.setSample(i % width, i / width, 0, palette.indexOf(pixels[i]));
            }
        }

        ImageIO.write(result, "png", file);
    }

    /**
     * Carry out a menu command
     *
     * @param e menu event
     */
    public final void actionPerformed ( final ActionEvent e ) {
        // No action command is set on the items, so Swing uses each item's text.
        final String command = e.getActionCommand();
        // Every source is a menu item from addItem; for plain items the selected state is read but
        // not used.
        final boolean selected = ((AbstractButton) e.getSource()).isSelected();

        // Only IOException is caught; it is shown in an error dialog and the window stays open.
        try {
            if (command.equals("Open...")) {
                if (this.chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    this.open(this.chooser.getSelectedFile());
                }
            } else if (command.equals("Limit colors")) {
                // Replaces the view's source with a color-limited copy of it; the copy is what a
                // later save writes.
                this.view.setSourceImage(NtscImageView.limitColors(this.view.sourceImage));
            } else if (command.equals("Save as...")) {
                if (this.chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    this.save(this.chooser.getSelectedFile());
                }
            } else if (command.equals("Exit")) {
                // Exits directly, as the window's close button does.
                System.exit(0);
            } else if (command.equals("NTSC filter")) {
                // The checkbox state after the click turns the filter on or off.
                this.view.setShowFiltered(selected);
            } else if (command.equals("Grid")) {
                // The field is set directly, so an explicit repaint is needed to show or hide the
                // grid.
                this.view.showGrid = selected;
                this.view.repaint();
            } else if (command.equals("Tint out-of-range colors")) {
                // Passing null turns tinting off.
                this.view.setTintColor(selected ? TINT_COLOR : null);
            } else if (command.equals("Pause")) {
                // The checkbox state after the click chooses between pausing and resuming.
                if (selected) {
                    this.view.pause();
                } else {
                    this.view.resume();
                }
            } else if (command.equals("About...")) {
                // The AboutDialog constructor shows the dialog.
                new AboutDialog(this);
            } else {
                // Scale items: "1x" to "4x"
                this.view.setScale(Integer.parseInt(command.substring(0, 1)));
            }
        } catch (IOException ex) {
            // The exception message, which names the file for an unreadable image, becomes the
            // dialog text.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "TV Viewer", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Start TV Viewer
     *
     * @param args optional image file to open
     */
    public static void main ( final String[] args ) {
        // Swing components are built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                final MainFrame frame = new MainFrame();
                frame.setVisible(true);

                // Only the first argument is used; if it can't be read, the error is reported and
                // the empty window stays up.
                if (args.length > 0) {
                    try {
                        frame.open(new File(args[0]));
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, ex.getMessage(), "TV Viewer", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }
}
