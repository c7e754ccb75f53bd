package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Color palette
 */
public final class ColorPalette {
    private Map indexMap;
    public byte[] alphaLevels;
    /**
     * colors array
     */
    public Integer[] palette;

    /**
     * Copies the set into palette in iterator order, then indexes it. The set must hold only
     * Integer instances, or the cast throws ClassCastException.
     */
    private void load ( final Set colorsAtSet, final boolean withoutAlpha ) {
        final Iterator iterator = colorsAtSet.iterator();
        palette = new Integer[colorsAtSet.size()];
        int counter = 0;

        while (iterator.hasNext()) {
            palette[counter++] = (Integer) iterator.next();
        }

        this.build(withoutAlpha);
    }

    /**
     * Reset alpha channel array for the palette
     */
    public final void resetAlpha () {
        for (int i = 0; i < this.alphaLevels.length; i++) this.alphaLevels[i] = (byte) 0xFF;
    }

    private void build ( final boolean withoutAlpha ) {
        this.indexMap = new HashMap();

        // Without alpha every color gets a level, all set to 0xFF by resetAlpha, so alphaLevels
        // has the palette's length.
        if (withoutAlpha) {
            for (int i = 0; i < palette.length; i++) {
                this.indexMap.put(this.palette[i], new Integer(i));
            }

            this.alphaLevels = new byte[this.palette.length];
            this.resetAlpha();
        } else {
            // Ordering by alpha (bits 24..31) puts translucent colors first, so alphaLevels below
            // lines up with the first palette indices. The index map is filled after sorting, so
            // indices match the sorted order.
            Arrays.sort(this.palette, new AlphaComparator());

            final List alphaList = new Vector(this.palette.length);

            for (int i = 0; i < this.palette.length; i++) {
                this.indexMap.put(this.palette[i], new Integer(i));

                // Only colors with alpha below 0xFF get an entry, so alphaLevels can be shorter
                // than the palette and is empty when every color is opaque.
                if ((this.palette[i].intValue() >>> 24) < 0xFF) {
                    alphaList.add(new Byte((byte) (this.palette[i].intValue() >>> 24)));
                }
            }

            this.alphaLevels = new byte[alphaList.size()];

            for (int i = 0; i < this.alphaLevels.length; i++) {
                this.alphaLevels[i] = ((Byte) alphaList.get(i)).byteValue();
            }
        }
    }

    /**
     * Create palette object from set of its colors
     *
     * @param set set of palette colors instanced Integer.
     */
    public ColorPalette( final Set set ) {
        load(set, false);
    }

    /**
     * Get palette size
     *
     * @return size of palette
     */
    public final int size () {
        return palette.length;
    }

    /**
     * Get color from palette by its index
     *
     * @param index index of color at palette
     * @return color at Integer instance
     */
    public final Integer colorAt ( final int index ) {
        return palette[index];
    }

    /**
     * Find color index in the palette
     *
     * @param color color as integer, bits 16..23 - red value, bits 8..15 - green value, bits 0..7 - blue value
     * @return index of the color, or of the nearest palette color if the color doesn't exist in the palette
     */
    public final int indexOf ( final int color ) {
        Integer index;
        // Exact lookup first. Alpha bits are part of the key, so 0x00FF0000 and 0xFFFF0000 are
        // different entries.
        index = (Integer) this.indexMap.get(new Integer(color));

        if (index == null) {
            // On an empty palette nearestColor returns null, the lookup yields null and intValue
            // throws NullPointerException.
            index = (Integer) this.indexMap.get(nearestColor(color));
        }

        return index.intValue();
    }

    /**
     * Returns the palette entry with the smallest weighted RGB distance, ignoring alpha, or null
     * when the palette is empty. On ties the earliest index wins because the test is strictly
     * less.
     */
    private Integer nearestColor ( final int color ) {
        final int red = (color >>> 16) & 0xFF;
        final int green = (color >>> 8) & 0xFF;
        final int blue = color & 0xFF;

        int index = -1;
        int error = Integer.MAX_VALUE;

        for (int i = 0, len = this.palette.length; i < len; i++) {
            final int pixel = this.palette[i];
            final int localRed = (pixel >>> 16) & 0xFF;
            final int localGreen = (pixel >>> 8) & 0xFF;
            final int localBlue = pixel & 0xFF;

            // Weights 30/59/11 favour green. For a difference of (10,0,0) the error is 30*100 =
            // 3000, and for (0,10,0) it is 5900. The largest value, 100*255*255, fits in an int.
            final int localError = Math.abs(30 * (localRed - red) * (localRed - red) + 59 * (localGreen - green) * (localGreen - green) + 11 * (localBlue - blue) * (localBlue - blue));

            // Matching RGB returns at once, even if an earlier entry had a larger error.
            if (localRed == red && localGreen == green && localBlue == blue) {
                // exact color has been found
                return this.palette[i];
            } else if (localError < error) {
                error = localError;
                index = i;
            }
        }

        if (index < 0) {
            return null;
        }

        return this.palette[index];
    }

    /**
     * Check exists the color in the palette
     *
     * @param color color as integer, bits 16..23 - red value, bits 8..15 - green value, bits 0..7 - blue value
     * @return true if the palette contains the color or a nearest color to it, false otherwise
     */
    public final boolean containsColor ( final int color ) {
        // Any non-empty palette returns true here, because a nearest color always exists. Only an
        // empty palette gives false.
        if (this.indexMap.containsKey(new Integer(color))) return true;

        if (this.nearestColor(color) != null) return true;

        return false;
    }

    /**
     * Make string with printing palette colors presentation
     *
     * @return string presentation prepared for printing to text converter
     */
    public final String toString () {
        // Emits one "  (byte)0xRR,(byte)0xGG,(byte)0xBB" line per color, separated by ",\r\n". Hex
        // digits are not zero padded, so red 5 prints as 0x5.
        final StringBuffer result = new StringBuffer();

        for (int i = 0; i < palette.length; i++) {
            final int color = palette[i].intValue();

            final int red = (color >>> 16) & 0xFF;
            final int green = (color >>> 8) & 0xFF;
            final int blue = color & 0xFF;

            if (result.length() != 0) {
                result.append(",\r\n");
            }

            result.append("  (byte)0x");
            result.append(Integer.toHexString(red));
            result.append(",(byte)0x");
            result.append(Integer.toHexString(green));
            result.append(",(byte)0x");
            result.append(Integer.toHexString(blue));
        }

        return result.toString();
    }
}
