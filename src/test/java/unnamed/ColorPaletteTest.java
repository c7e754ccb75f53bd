/*
 * Checks ColorPalette on a set of three colors: opaque, half and fully transparent. The palette
 * must put translucent colors first in ascending alpha and keep their alphas in alphaLevels. It
 * must find exact colors, falling back to the nearest. containsColor is false only when the
 * palette is empty, and toString prints RGB bytes per color.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Rules of the color palette
 */
public final class ColorPaletteTest {
    /**
     * Duplicate colors collapse in the set before the palette sees them.
     */
    private static ColorPalette paletteOf ( final int[] colors ) {
        final Set set = new HashSet();
        for (int i = 0; i < colors.length; i++) {
            set.add(Integer.valueOf(colors[i]));
        }
        return new ColorPalette(set);
    }

    /**
     * Fully transparent blue, half-transparent green, opaque red.
     */
    private final ColorPalette palette = paletteOf(new int[] {0xFFFF0000, 0x8000FF00, 0x000000FF});

    @Test
    public void putsTranslucentColorsFirstWithTheirAlphaLevels () {
        // Alpha 0x00 sorts first, then 0x80, with the opaque color last.
        assertEquals(0x000000FF, this.palette.colorAt(0).intValue());
        assertEquals(0x8000FF00, this.palette.colorAt(1).intValue());
        assertEquals(0xFFFF0000, this.palette.colorAt(2).intValue());
        // Only the two translucent entries get alpha levels; opaque entries need none.
        assertArrayEquals(new byte[] {0x00, (byte) 0x80}, this.palette.alphaLevels);
    }

    @Test
    public void indexOfFindsTheExactColorElseTheNearest () {
        assertEquals(1, this.palette.indexOf(0x8000FF00));
        // There is no exact match here, so the nearest color is used; 0xE02010 is nearest to red.
        assertEquals(2, this.palette.indexOf(0xFFE02010));
        // alpha is part of an exact match only: opaque green is nearest to the translucent one
        assertEquals(1, this.palette.indexOf(0xFF00FF00));
    }

    @Test
    public void containsColorIsFalseOnlyOnAnEmptyPalette () {
        // An empty palette contains nothing.
        assertFalse(paletteOf(new int[0]).containsColor(0xFF000000));
        // True even for a color not in the palette.
        assertTrue(this.palette.containsColor(0xFF123456));
    }

    @Test
    public void toStringListsEachColorsRgbBytes () {
        // The translucent color comes first and alpha is left out. Each byte is printed as
        // lowercase hex with no padding, and lines are joined by CRLF with a two-space indent.
        assertEquals("  (byte)0x5,(byte)0xa,(byte)0xf,\r\n  (byte)0xff,(byte)0x80,(byte)0x0",
                paletteOf(new int[] {0xFFFF8000, 0x80050A0F}).toString());
    }
}
