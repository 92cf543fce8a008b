/*
 * Scans the zip once on construction to learn the tile grid from the entry names. It then sizes
 * the image by opening the first row and first column of tiles of frame 0, plane 0.
 * getTBlockVirtualStack reopens the zip on each call and reads one tile position across every
 * frame into a stack. Each tile is decoded from its entry by ImageJ's TIFF opener. A missing tile
 * raises an IOException, which is wrapped as unchecked outside the constructor.
 */
package renverix.java.tools.io.zip.imageInBlocks;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a blocked dataset (.njb): a zip holding one 32-bit TIFF per tile per time frame, named
 * t&lt;T&gt;_z&lt;Z&gt;_x&lt;X&gt;_y&lt;Y&gt;.tif with 0-based block indices.
 */
public class OpenImageFromBlocksInZip {

    /**
     * Names that do not match in full, such as folders or other files, are ignored.
     */
    private static final Pattern TILE = Pattern.compile("t(\\d+)_z(\\d+)_x(\\d+)_y(\\d+)\\.tif");

    /** Highest block index found in the entry names. */
    public int maxTBlock = -1, maxZBlock = -1, maxXBlock = -1, maxYBlock = -1;
    /** Size of tile t0_z0_x0_y0; edge tiles may be smaller. */
    public int blockWidth, blockHeight;
    /** Size of the whole image: tile widths summed along x, heights along y. */
    public int width, height;
    private final String filePath;

    public OpenImageFromBlocksInZip(String filePath) throws IOException {
        this.filePath = filePath;
        try (ZipFile zip = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                Matcher m = TILE.matcher(entries.nextElement().getName());
                if (!m.matches()) continue;
                maxTBlock = Math.max(maxTBlock, Integer.parseInt(m.group(1)));
                maxZBlock = Math.max(maxZBlock, Integer.parseInt(m.group(2)));
                maxXBlock = Math.max(maxXBlock, Integer.parseInt(m.group(3)));
                maxYBlock = Math.max(maxYBlock, Integer.parseInt(m.group(4)));
            }
            // Tile t0_z0_x0_y0 must exist; with no matching entry at all the maximum indices stay
            // -1 and this open throws an IOException.
            ImagePlus first = openTile(zip, 0, 0, 0, 0);
            blockWidth = first.getWidth();
            blockHeight = first.getHeight();
            // Widths come from the y0 row and heights from the x0 column, so smaller edge tiles
            // are counted as they are: tiles 3 and 2 pixels wide give width 5.
            for (int xb = 0; xb <= maxXBlock; xb++) width += openTile(zip, 0, 0, xb, 0).getWidth();
            for (int yb = 0; yb <= maxYBlock; yb++) height += openTile(zip, 0, 0, 0, yb).getHeight();
        }
    }

    /** The file's name without ".njb". */
    public String getTitle() {
        String name = new File(filePath).getName();
        // Only a lower-case ".njb" suffix is stripped: "cells.njb" gives "cells", and other names
        // are returned whole.
        return name.endsWith(".njb") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * One tile over all time frames: slice t+1 holds the tile of frame t. The flag is not read:
     * its only caller passes false.
     */
    public ImageStack getTBlockVirtualStack(int zb, int xb, int yb, boolean flag) {
        try (ZipFile zip = new ZipFile(filePath)) {
            ImageStack ims = null;
            for (int tb = 0; tb <= maxTBlock; tb++) {
                ImagePlus tile = openTile(zip, tb, zb, xb, yb);
                // The stack is sized from frame 0's tile, which later frames are expected to
                // match.
                if (ims == null) ims = new ImageStack(tile.getWidth(), tile.getHeight());
                ims.addSlice(tile.getTitle(), tile.getProcessor());
            }
            return ims;
        } catch (IOException e) {
            // The zip is closed by try-with-resources before the unchecked exception leaves.
            throw new UncheckedIOException(e);
        }
    }

    private ImagePlus openTile(ZipFile zip, int tb, int zb, int xb, int yb) throws IOException {
        String name = "t" + tb + "_z" + zb + "_x" + xb + "_y" + yb + ".tif";
        ZipEntry entry = zip.getEntry(name);
        // getEntry returns null for an absent name; turning that into an IOException names the
        // missing tile for the caller.
        if (entry == null) throw new IOException(filePath + " holds no " + name);
        try (InputStream in = zip.getInputStream(entry)) {
            return new Opener().openTiff(in, name);
        }
    }
}
