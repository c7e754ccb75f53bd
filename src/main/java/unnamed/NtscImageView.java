/*
 * Shows an image as it might look on an NTSC screen, scaled by an integer factor, with an optional
 * guide grid. setSourceImage renders two filtered copies whose darkened rows fall on opposite
 * lines. A daemon thread swaps between them while the scale is 1 and filtering is on, so the dark
 * rows flicker. Image fields are changed and drawn only under one static lock; paint calls
 * notifyAll so the thread waits for each frame to be painted before the next swap. removeNotify
 * stops that thread and addNotify starts a new one; limitColors is an independent static helper
 * that narrows an image's colors.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.JComponent;

/**
 * Panel class which can show an image source for NTSC
 */

public final class NtscImageView extends JComponent implements Runnable {
    /**
     * image size
     */
    private int imageWidth, imageHeight;
    /**
     * view size scale
     */
    private int scale = 1;
    /**
     * flag to show grid
     */
    public boolean showGrid = false;
    /**
     * color for tinting for out of NTSC range pixels
     */
    private Color tintColor = null;
    /**
     * color of grid painting mode
     */
    public Color gridColor = null;
    /**
     * show NTSC filtered image flag
     */
    private boolean showFiltered = true;
    /**
     * source image
     */
    public BufferedImage sourceImage;
    /**
     * show buffer image
     */
    private BufferedImage filteredImage, alternateImage, displayImage;
    /**
     * flags of the animation thread
     */
    private volatile boolean running, paused;
    /**
     * animation thread, the one that run() loops in
     */
    private volatile Thread thread;
    /**
     * Synchronize object
     */
    private final static Object lock = new Object();

    /**
     * Constructor which set an image for preview
     *
     * @param sourceImage image for preview
     */
    public NtscImageView ( final BufferedImage sourceImage ) {
        // This must run before the thread starts, since it sets the image size and displayImage,
        // which run and paint read and which are null until then.
        this.setSourceImage(sourceImage);

        this.updateSize();

        // setup animation thread
        final Thread thread = new Thread(NtscImageView.this);
        // running is set before start() so the loop begins immediately. removeNotify sets it to
        // false and addNotify starts a new thread.
        this.running = true;
        this.thread = thread;
        try {
            // As a daemon, the animation thread never keeps the JVM alive on its own; a failure to
            // set the flag is ignored.
            thread.setDaemon(true);
        } catch (Exception thr) {
        }
        thread.start();
    }

    public final void update ( final Graphics g ) {
        // Repaint requests go straight to paint.
        this.paint(g);
    }

    public final void paint ( final Graphics g ) {
        // Holding the lock stops setSourceImage and run from replacing images while they are being
        // drawn.
        synchronized (lock) {
            if (this.showFiltered) {
                // The buffer is stretched by the scale, so a 320x240 image at scale 2 is drawn as
                // 640x480.
                g.drawImage(displayImage, 0, 0, this.imageWidth * this.scale, this.imageHeight * this.scale, null);
            } else {
                g.drawImage(this.sourceImage, 0, 0, this.imageWidth * this.scale, this.imageHeight * this.scale, null);
            }

            if (this.showGrid) {
                this.drawGrid(g, this.scale);
            }

            // Wakes run, which waits on lock after each swap, so the next swap comes only after
            // this paint or after its 1-second timeout.
            lock.notifyAll();
        }
    }

    /**
     * The size comes from the image and the scale, not from layout bounds, so the preferred,
     * minimum and maximum sizes are all the same.
     */
    public final Dimension getSize () {
        return new Dimension(this.imageWidth * this.scale, this.imageHeight * this.scale);
    }

    public final Dimension getPreferredSize () {
        return this.getSize();
    }

    public final Dimension getMinimumSize () {
        return this.getSize();
    }

    public final Dimension getMaximumSize () {
        return this.getSize();
    }

    public strictfp static BufferedImage limitColors ( BufferedImage srcImage ) {
        // Copying into a TYPE_INT_ARGB image gives a DataBufferInt raster with one packed ARGB int
        // per pixel, which the loop edits in place without touching srcImage.
        final BufferedImage result = new BufferedImage(srcImage.getWidth(), srcImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics graphics = result.getGraphics();
        graphics.drawImage(srcImage, 0, 0, null);
        graphics.dispose();

        final int[] pixels = ((DataBufferInt) result.getRaster().getDataBuffer()).getData();
        final int narray = pixels.length;
        final float[] _hsb = new float[3];

        for (int i = 0; i < narray; i++) {
            final int color;
            final int alpha = (color = pixels[i]) >>> 24 & 0xFF;
            // Fully transparent pixels are left unchanged.
            if (alpha == 0) continue;

            Color.RGBtoHSB(color >>> 16 & 0xFF, color >>> 8 & 0xFF, color & 0xFF, _hsb);
            int r, g, b;
            // Saturation above 0.81 is cut to 0.71; pure red (255,0,0) becomes (255,74,74) here
            // and (217,74,74) after the clamps below.
            if (_hsb[1] > 0.81f) {
                _hsb[1] = 0.71f;
                pixels[i] = Color.HSBtoRGB(_hsb[0], _hsb[1], _hsb[2]);
            }
            r = pixels[i] >>> 16 & 0xFF;
            g = pixels[i] >>> 8 & 0xFF;
            b = pixels[i] & 0xFF;

            if (r < 8) r = 8;
            if (g < 8) g = 8;
            if (b < 8) b = 8;

            if (r > 217) r = 217;
            if (g > 217) g = 217;
            if (b > 217) b = 217;
            // The pixel is rebuilt with the original alpha, because HSBtoRGB returns alpha 0xFF.
            pixels[i] = alpha << 24 | r << 16 | g << 8 | b;
        }

        return result;
    }

    /**
     * Apply NTSC filtering to a buffered image in place
     *
     * @param img       image to be filtered
     * @param tintColor color for tinting for saturated pixeles
     * @param saveColor true to tint saturated pixels
     */
    private static strictfp void applyNtscFilter ( final BufferedImage img, final Color tintColor, final boolean saveColor ) {
        final int[] data = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        final int n = data.length;
        final int w = img.getWidth();
        final int lastColumn = w - 1;
        // Math.round(26.775F) is 27, so startColor is 27 << 8 = 6912, a luma offset on the same
        // scale of 256 per level that y uses.
        final int startColor = Math.round(26.775F) << 8;
        int pix, px, pi = 0, pq = 0, py = 0, pixelCount = 0, lineCount = 0, pr, pg, pb, pa;
        float prh = 0, dr = 0;
        float[] _hsb = new float[3];

        for (int i = 0; i < n; i++) {
            pix = data[i];
            pa = pix >>> 24;
            pr = pix >>> 16 & 0xff;
            pg = pix >>> 8 & 0xff;
            pb = pix & 0xff;

            // Partly transparent pixels are blended onto black and made opaque; alpha 128 with red
            // 200 gives 128*200/255 = 100.
            if (pa > 0 && pa < 0xFF) {
                pr = pa * pr / 0xFF;
                pg = pa * pg / 0xFF;
                pb = pa * pb / 0xFF;
                pa = 0xFF;
            }

            boolean skipProcess = false;

            if (pa > 0 && saveColor) {
                Color.RGBtoHSB(pr, pg, pb, _hsb);
                // tint oversaturated, too dark or too bright pixels
                if (tintColor != null
                        && (_hsb[1] >= 0.81f ||
                        (pr < 0x07 && pg < 0x07 && pb < 0x07)
                        || (pr > 0xD9 && pg > 0xD9 && pb > 0xD9))
                ) {
                    // Pixels with saturation of at least 0.81, with all channels below 7, or with
                    // all channels above 217 are replaced by the tint color at the pixel's alpha
                    // and skip the filter below.
                    data[i] = (pa << 24) | (tintColor.getRGB());
                    skipProcess = true;
                }
            }

            if (!skipProcess) {
                boolean signProcess = false;

                final int y = 76 * pr + 150 * pg + 29 * pb;
                int chromaI, chromaQ;
                chromaI = (152 * pr - 70 * pg - 82 * pb) >> 8;
                chromaQ = (54 * pr - 134 * pg + 80 * pb) >> 8;

                if (pixelCount > 0) {
                    dr = prh - _hsb[2];
                    // A brightness step of at least 0.6 from the previously recorded pixel marks a
                    // sharp edge that gets an extra offset after conversion.
                    signProcess = Math.abs(dr) >= 0.60f;
                    prh = _hsb[2];
                }

                if ((pixelCount & 1) == 0) {
                    pi = chromaI;
                    pq = chromaQ;
                    // Even columns keep their own chroma in pi and pq for the next pixel, and the
                    // luma keeps 80% of the previous pixel's value: 200*256 followed by 100*256
                    // gives 25600 + 20480 = 180*256. The darkening hits odd rows when saveColor is
                    // true and even rows otherwise, so the two buffers built in setSourceImage are
                    // darkened on opposite rows.
                    py = y + Math.round((py - y) * 0.8f);

                    // darken every other line
                    if ((saveColor ? (lineCount & 1) != 0 : (lineCount & 1) == 0)) py -= 256 * 45;
                    // limit the brightness
                    py = py > 247 * 256 ? 247 * 256 : (py < 8 * 256 ? 8 * 256 : py);
                } else {
                    // Odd columns average the stored chroma with the right neighbour's chroma and
                    // keep 50% of the previous luma; in the last column there is no neighbour, so
                    // the stored chroma is halved.
                    if (pixelCount == lastColumn) {
                        chromaI = pi >> 1;
                        chromaQ = pq >> 1;
                    } else {
                        if (i < n - 1) {
                            px = data[i + 1];
                            pr = px >> 16 & 0xff;
                            pg = px >> 8 & 0xff;
                            pb = px & 0xff;
                        }
                        chromaI = (pi + ((152 * pr - 70 * pg - 82 * pb) >> 8)) >> 1;
                        chromaQ = (pq + ((54 * pr - 134 * pg + 80 * pb) >> 8)) >> 1;
                    }
                    py = y + Math.round((py - y) * 0.5f);
                    // darken every other line
                    if (!saveColor ? (lineCount & 1) == 0 : (lineCount & 1) != 0) py -= 256 * 45;
                    // limit the brightness
                    py = py > 247 * 256 ? 247 * 256 : (py < 8 * 256 ? 8 * 256 : py);
                }

                // This converts back to RGB: with zero chroma each channel is (py + 6912) >> 8, so
                // py = 100*256 gives 127.
                final int luma = py + startColor;
                pr = (luma + 245 * chromaI + 159 * chromaQ) >> 8;
                pg = (luma - 70 * chromaI - 166 * chromaQ) >> 8;
                pb = (luma - 282 * chromaI + 435 * chromaQ) >> 8;

                if (signProcess) {
                    // The offset is 255 times the brightness step; a step of 0.7 adds 179 to each
                    // channel, and dr is positive when this pixel is darker than the last one.
                    px = Math.abs(Math.round(255F * dr));
                    if (dr > 0) {
                        pr += px;
                        pg += px;
                        pb += px;
                    } else {
                        pr -= px;
                        pg -= px;
                        pb -= px;
                    }
                }

                pb = pb < 0 ? 0 : (pb > 0xFF ? 0xFF : pb);
                pg = pg < 0 ? 0 : (pg > 0xFF ? 0xFF : pg);
                pr = pr < 0 ? 0 : (pr > 0xFF ? 0xFF : pr);
                // Setting the low bits keeps red and blue at 7 or above and green at 3 or above;
                // red 0 becomes 7 and red 200 becomes 207.
                pg |= 3;
                pr |= 7;
                pb |= 7;

                data[i] = (pr) << 16 | (pg) << 8 | (pb) | (pa << 24);
            }

            // The data is walked row by row, so pixelCount is the column and lineCount is the row
            // that drives the alternate-line darkening.
            if (++pixelCount == w) {
                pixelCount = 0;
                lineCount++;
            }
        }
    }

    /**
     * Paint grid onto select graphics object
     *
     * @param g     graphics
     * @param scale size scale factor
     */
    private void drawGrid ( final Graphics g, final int scale ) {
        float i;
        int c;

        final int realHeight = scale * this.imageHeight;
        final int realWidth = scale * this.imageWidth;

        // The grid has 30 columns and 9 rows; float steps avoid drift, so a width of 640 gives a
        // step of 21.33 and lines at 0, 21, 43, 64 and so on.
        final float lineV = realWidth / 30f;
        final float lineH = realHeight / 9f;

        // gridColor must be set whenever showGrid is true, since darker() is called on it here.
        g.setColor(this.gridColor.darker());
        for (i = 0; i < realWidth; i += lineV) {
            c = Math.round(i);
            g.drawLine(c, 0, c, realHeight);
        }

        for (i = 0; i < realHeight; i += lineH) {
            c = Math.round(i);
            g.drawLine(0, c, realWidth, c);
        }

        g.setColor(this.gridColor.brighter());
        g.drawLine(0, 0, realWidth, realHeight);
        g.drawLine(0, realHeight, realWidth, 0);
        // draw screen frame
        final int mcWidth = Math.round(0.95f * realWidth), mcHeight = Math.round(0.89f * realHeight);

        // The outer frame is 95% by 89% of the view and is centered; at 640x480 it is 608x427 at
        // (16,26), with corner arcs of 30% of its width and 50% of its height.
        g.drawRoundRect((realWidth - mcWidth) / 2, (realHeight - mcHeight) / 2, mcWidth, mcHeight, Math.round(mcWidth * 0.3f), Math.round(mcHeight * 0.5f));
        // draw center frame
        final int scWidth = Math.round(0.8333f * realWidth), scHeight = Math.round(0.7777f * realHeight);

        // The inner frame is 83.33% by 77.77%; at 640x480 it is 533x373 at (53,53).
        g.drawRoundRect((realWidth - scWidth) / 2, (realHeight - scHeight) / 2, scWidth, scHeight, Math.round(scWidth * 0.3f), Math.round(scHeight * 0.5f));
        // draw center cross
        g.drawLine(realWidth >> 1, 0, realWidth >> 1, realHeight);
        g.drawLine(0, realHeight >> 1, realWidth, realHeight >> 1);
    }

    /**
     * Set scale value
     *
     * @param scale scale value, 1 equals 100%
     */
    public final void setScale ( final int scale ) {
        synchronized (lock) {
            // Under the lock, run never sees a half-applied scale change when it checks for scale
            // 1.
            this.scale = scale;
            this.updateSize();
        }
    }

    /**
     * Enable or disable NTSC filter
     *
     * @param showFiltered true to enable NTSC filter, false otherwise
     */
    public final void setShowFiltered ( final boolean showFiltered ) {
        synchronized (lock) {
            this.showFiltered = showFiltered;
            // The buffers are rebuilt because alternateImage is filtered only while showFiltered
            // is true and is a plain copy otherwise.
            this.setSourceImage(this.sourceImage);
        }
    }

    /**
     * Set color for tint saturated pixels
     *
     * @param tintColor tint color
     */
    public final void setTintColor ( final Color tintColor ) {
        synchronized (lock) {
            this.tintColor = tintColor;
            // The tint is applied only when the buffers are built, so they must be rebuilt for a
            // new color to show.
            this.setSourceImage(this.sourceImage);
        }
    }

    /**
     * Set source image
     *
     * @param image source image
     */
    public final void setSourceImage ( final BufferedImage image ) {
        synchronized (lock) {
            this.sourceImage = image;
            this.imageWidth = sourceImage.getWidth();
            this.imageHeight = sourceImage.getHeight();

            // setup filtered buffered image
            BufferedImage filteredImage = new BufferedImage(this.imageWidth, this.imageHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics g = filteredImage.getGraphics();
            g.drawImage(this.sourceImage, 0, 0, null);
            g.dispose();
            // The first buffer uses saveColor true, so it gets tinting and darker odd rows.
            applyNtscFilter(filteredImage, this.tintColor, true);
            this.filteredImage = filteredImage;
            this.displayImage = filteredImage;

            // setup alternative filtered buffered image
            filteredImage = new BufferedImage(this.imageWidth, this.imageHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics g2 = filteredImage.getGraphics();
            g2.drawImage(this.sourceImage, 0, 0, null);
            g2.dispose();
            // The second buffer has no tint and darker even rows, or stays a plain copy of the
            // source when filtering is off.
            if (this.showFiltered)
                applyNtscFilter(filteredImage, this.tintColor, false);
            this.alternateImage = filteredImage;
        }
        this.updateSize();
    }

    /**
     * Update view size
     */
    public final void updateSize () {
        synchronized (lock) {
            // revalidate makes the parent layout take up the new scaled preferred size.
            this.setSize(this.imageWidth * this.scale, this.imageHeight * this.scale);
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Pause animation
     */
    public final void pause () {
        // run checks this flag every 20 ms; while paused, displayImage stays on whichever buffer
        // it last held.
        this.paused = true;
    }

    /**
     * Resume animation
     */
    public final void resume () {
        this.paused = false;
    }

    /**
     * Start the animation again when the view is shown after removeNotify
     */
    public final void addNotify () {
        super.addNotify();
        // A new loop starts only after removeNotify stopped the old one; storing the new thread
        // makes any older loop fail its identity check and exit.
        if (!this.running) {
            this.running = true;
            this.thread = new Thread(NtscImageView.this);
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    /**
     * Stop the animation, so that a view no longer shown can be collected
     */
    public final void removeNotify () {
        // The running loop ends after its current sleep or wait, so a removed view stops
        // animating.
        this.running = false;
        super.removeNotify();
    }

    /**
     * Realize animation of the component
     */
    public final void run () {
        try {
            // The loop runs only while running is set and this thread is still the one stored in
            // the field.
            while (this.running && this.thread == Thread.currentThread()) {
                Thread.sleep(20);

                if (!this.paused) {
                    synchronized (lock) {
                        if (this.scale == 1 && this.showFiltered) {
                            // Each tick flips displayImage between the two buffers, so darkened
                            // rows alternate between frames.
                            this.displayImage = this.displayImage.equals(this.filteredImage) ? this.alternateImage : this.filteredImage;
                            this.revalidate();
                            this.repaint(0L);
                            try {
                                // wait releases the lock so paint can draw the new frame; the loop
                                // resumes on paint's notifyAll or after one second.
                                lock.wait(1000);
                            } catch (InterruptedException ex) {
                            }
                        } else {
                            // At other scales or with filtering off, the view stays on the first
                            // buffer and does not flicker.
                            this.displayImage = this.filteredImage;
                        }
                    }
                }
            }
        } catch (Throwable thr) {
        }
    }
}
