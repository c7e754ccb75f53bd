/*
 * Drives MainFrame as a user would: it writes pictures to temporary PNG files, opens them and
 * clicks menu items by their text. It checks the results by painting the view into an offscreen
 * image and comparing pixels. The test picture is 40 pixels wide and its rows are alike, so row 1
 * starts at index 40. A difference between rows or between paints shows the filter's scan lines or
 * its animation. A display is needed, since the frame is a real window.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of TV Viewer, through its main window's menus and view, under a display
 */
public final class MainFrameTest {
    /**
     * Files made here are deleted after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh window.
     */
    private final MainFrame frame = new MainFrame();

    /**
     * Disposes the window after each test.
     */
    @After
    public void dispose () {
        this.frame.dispose();
    }

    /**
     * 40x30 opaque picture whose rows are alike: a saturated red column, then 39 colors a TV can show
     */
    private static BufferedImage picture () {
        // The picture is ARGB and 40 by 30 pixels.
        final BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Column 0 is pure red. For x from 1, red is 60 + 3x, green is 0x80 and blue is
                // 180 - 2x; x = 1 gives 0xFF3F80B2.
                image.setRGB(x, y, x == 0 ? 0xFFFF0000 : 0xFF000000 | (60 + x * 3) << 16 | 0x8000 | 180 - x * 2);
            }
        }
        return image;
    }

    /**
     * Goes through a real file so open() reads it with ImageIO; the in-memory original is returned
     * for comparison.
     */
    private BufferedImage open ( final BufferedImage image ) throws IOException {
        final File file = this.folder.newFile();
        ImageIO.write(image, "png", file);
        this.frame.open(file);
        return image;
    }

    /**
     * The read-back image shows what save() actually wrote.
     */
    private BufferedImage saveAndReadBack ( final BufferedImage image ) throws IOException {
        this.open(image);
        final File file = this.folder.newFile();
        this.frame.save(file);
        return ImageIO.read(file);
    }

    /**
     * Depth-first over the menu tree; returns the first item with that text, or null.
     */
    private JMenuItem item ( final MenuElement element, final String text ) {
        if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
            return (JMenuItem) element;
        }
        final MenuElement[] children = element.getSubElements();
        for (int i = 0; i < children.length; i++) {
            final JMenuItem found = this.item(children[i], text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * doClick fires the action at once on this thread, so the effect can be checked right after.
     */
    private void click ( final String text ) {
        this.item(this.frame.getJMenuBar(), text).doClick();
    }

    private static int[] pixels ( final BufferedImage image ) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /**
     * What the view paints now
     */
    private int[] paint () {
        final Dimension size = this.frame.view.getSize();
        final BufferedImage shot = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        final Graphics g = shot.getGraphics();
        // Paints straight into the offscreen image, so no window has to be visible.
        this.frame.view.paint(g);
        g.dispose();
        return pixels(shot);
    }

    @Test
    public void opensPictureAndShowsItNtscFiltered () throws IOException {
        // Save starts disabled and is enabled by the first open.
        assertFalse(this.item(this.frame.getJMenuBar(), "Save as...").isEnabled());
        final BufferedImage source = this.open(picture());
        assertTrue(this.item(this.frame.getJMenuBar(), "Save as...").isEnabled());

        final int[] shown = this.paint();
        // The filter changes the painted pixels.
        assertFalse(Arrays.equals(pixels(source), shown));
        // scan lines: the source's rows are alike, the painted ones are not
        assertFalse(Arrays.equals(Arrays.copyOfRange(shown, 40, 80), Arrays.copyOfRange(shown, 80, 120)));
    }

    @Test
    public void unreadableFileFailsAndLeavesTheViewAsItWas () throws IOException {
        this.open(picture());
        final BufferedImage shown = this.frame.view.sourceImage;
        // The .png name with text content means only ImageIO's null result can reject it.
        final File text = this.folder.newFile("notes.png");
        Files.write(text.toPath(), "not a picture".getBytes());

        try {
            this.frame.open(text);
            fail("a text file opened as an image");
        } catch (IOException expected) {
        }
        // The failed open left the earlier image in place.
        assertSame(shown, this.frame.view.sourceImage);
    }

    @Test
    public void limitColorsKeepsEveryChannelInNtscRange () throws IOException {
        this.open(picture());
        this.click("Limit colors");

        // The limited copy has replaced the view's source.
        final int[] limited = pixels(this.frame.view.sourceImage);
        for (int i = 0; i < limited.length; i++) {
            // Shifts 0, 8 and 16 check blue, green and red; alpha is not checked.
            for (int shift = 0; shift < 24; shift += 8) {
                final int channel = limited[i] >>> shift & 0xFF;
                assertTrue(channel >= 8 && channel <= 217);
            }
        }
    }

    @Test
    public void savesIndexedPngUpTo256ColorsAndArgbBeyond () throws IOException {
        // Four colors repeat: opaque green, half-transparent red, fully transparent, opaque blue.
        final BufferedImage few = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        final int[] colors = {0xFF00C800, 0x80FF0000, 0x00000000, 0xFF0000FF};
        for (int i = 0; i < 16; i++) {
            few.setRGB(i % 4, i / 4, colors[i % 4]);
        }
        final BufferedImage fewSaved = this.saveAndReadBack(few);
        assertTrue(fewSaved.getColorModel() instanceof IndexColorModel);
        // The indexed round trip keeps every pixel exactly, alpha included.
        assertArrayEquals(pixels(few), pixels(fewSaved));

        final BufferedImage many = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 1024; i++) {
            // i * 0x3F1 stays below 2^24 for i < 1024, so all 1024 colors differ, well over 256.
            many.setRGB(i % 32, i / 32, 0xFF000000 | i * 0x3F1);
        }
        final BufferedImage manySaved = this.saveAndReadBack(many);
        // Too many colors, so the ARGB image is saved as it is.
        assertFalse(manySaved.getColorModel() instanceof IndexColorModel);
        assertArrayEquals(pixels(many), pixels(manySaved));
    }

    @Test
    public void filterOffPaintsTheSourceAsItIs () throws IOException {
        // With the filter off at 1x, the paint must match the source exactly.
        final BufferedImage source = this.open(picture());
        this.click("NTSC filter");
        assertArrayEquals(pixels(source), this.paint());
    }

    @Test
    public void filterOnAgainFiltersBothFrames () throws IOException, InterruptedException {
        this.open(picture());
        this.click("NTSC filter");
        // Opening a new image while the filter is off must still let the filter apply to it when
        // turned back on.
        final BufferedImage source = this.open(picture());
        this.click("NTSC filter");

        // a paint wakes the animation, which shows the other frame within a few milliseconds
        final int[] first = this.paint();
        // Gives the animation time to switch to the other frame.
        Thread.sleep(200);
        final int[] second = this.paint();
        assertFalse(Arrays.equals(first, second));
        assertFalse(Arrays.equals(pixels(source), first));
        assertFalse(Arrays.equals(pixels(source), second));
    }

    @Test
    public void pauseStopsTheFramesFromChanging () throws IOException, InterruptedException {
        this.open(picture());
        // The sleep lets the pause take effect before the first paint.
        this.click("Pause");
        Thread.sleep(100);

        final int[] first = this.paint();
        // Paused, the frame must stay the same for half a second.
        Thread.sleep(500);
        assertArrayEquals(first, this.paint());
    }

    /**
     * Threads looping in the view's animation
     */
    private static int animations () {
        int count = 0;
        // Each value is one live thread's stack trace.
        final Object[] traces = Thread.getAllStackTraces().values().toArray();
        for (int i = 0; i < traces.length; i++) {
            final StackTraceElement[] trace = (StackTraceElement[]) traces[i];
            // The bottom frame is the thread's entry point, so the frame above it is the first
            // code the thread runs.
            if (trace.length > 1 && trace[trace.length - 2].getClassName().equals(NtscImageView.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void closingTheWindowEndsTheAnimationAndShowingItAgainRestartsIt () throws IOException, InterruptedException {
        this.open(picture());
        // pack makes the frame displayable without showing it; here it is meant to start the
        // view's animation thread.
        this.frame.pack();
        final int shown = animations();
        // Dispose makes the frame undisplayable again; the view's thread is expected to end.
        this.frame.dispose();
        // Gives the animation loop time to notice and finish.
        Thread.sleep(1500);
        final int closed = animations();
        assertTrue(closed < shown);

        // Making the frame displayable again must start exactly one new animation thread.
        this.frame.pack();
        Thread.sleep(100);
        // Exactly one new animation thread.
        assertEquals(closed + 1, animations());
    }

    @Test
    public void tintPaintsOversaturatedPixelsInTheTintColor () throws IOException {
        this.open(picture());
        // paused, the view keeps the main frame, the one that is tinted
        this.click("Pause");
        this.click("Tint out-of-range colors");

        final int[] shown = this.paint();
        // Index 40 is the pure red pixel at the start of row 1, the oversaturated one.
        assertEquals(MainFrame.TINT_COLOR.getRGB(), shown[40]);
        // Its neighbour is in range and must keep its own color.
        assertTrue(shown[41] != MainFrame.TINT_COLOR.getRGB());
    }

    @Test
    public void scaleSetsTheViewSize () throws IOException {
        this.open(picture());
        this.click("3x");
        // Three times 40 by 30 gives 120 by 90.
        assertEquals(new Dimension(120, 90), this.frame.view.getPreferredSize());
    }

    @Test
    public void gridPaintsGridLines () throws IOException {
        this.open(picture());
        // The grid is expected in a darker shade of GRID_COLOR at pixel 40, the start of row 1.
        final int line = MainFrame.GRID_COLOR.darker().getRGB();
        assertTrue(this.paint()[40] != line);
        // The grid is off at first; clicking turns it on.
        this.click("Grid");
        assertEquals(line, this.paint()[40]);
    }
}
