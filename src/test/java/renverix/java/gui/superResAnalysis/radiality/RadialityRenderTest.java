/*
 * Tests the Render Radiality command end to end through macro options. It writes a small .njb of
 * 2x2 uneven tiles, 2 planes and 6 frames into a temporary folder and runs RadialityRender_ on it.
 * It then checks the joined size, stack length and pixels against the value formula. It also
 * checks Projections2D window counts and values on a one-pixel series, and that files which are
 * not blocked datasets render nothing. Every image left open is closed after each test, so the
 * window lookup sees only the current test's output.
 */
package renverix.java.gui.superResAnalysis.radiality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Macro;
import ij.WindowManager;
import ij.io.FileSaver;
import ij.process.FloatProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverix.java.tools.image.handeling.Projections2D;

public class RadialityRenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Tile widths along x and heights along y: the edge tiles are smaller. */
    private static final int[] TILE_W = {3, 2}, TILE_H = {3, 1};

    /** Pixel (x, y) of plane z in frame t. */
    private static float value(int x, int y, int z, int t) {
        // Linear in t with slope x+1, so a window's mean is the value at its middle frame and its
        // spread grows with x; e.g. x=4 has slope 5.
        return 100 * z + 10 * y + x + t * (x + 1);
    }

    /** A .njb of 2x2 tiles, 2 Z blocks and 6 frames. */
    private File writeNjb() throws IOException {
        File njb = folder.newFile("cells.njb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(njb))) {
            for (int t = 0; t < 6; t++) for (int z = 0; z < 2; z++) for (int xb = 0; xb < 2; xb++) for (int yb = 0; yb < 2; yb++) {
                FloatProcessor tile = new FloatProcessor(TILE_W[xb], TILE_H[yb]);
                for (int y = 0; y < TILE_H[yb]; y++) for (int x = 0; x < TILE_W[xb]; x++) {
                    // Tiles are filled with image coordinates: tile xb=1 begins at x=3 and tile
                    // yb=1 at y=3.
                    tile.setf(x, y, value(x + 3 * xb, y + 3 * yb, z, t));
                }
                zip.putNextEntry(new ZipEntry("t" + t + "_z" + z + "_x" + xb + "_y" + yb + ".tif"));
                // serialize gives the tile's TIFF bytes, which the reader decodes straight from
                // the entry.
                zip.write(new FileSaver(new ImagePlus("tile", tile)).serialize());
            }
        }
        return njb;
    }

    private static ImagePlus render(String path, String options) {
        // Macro options fill the dialog fields by key, so no dialog waits for input; clearing them
        // afterwards keeps them from reaching later dialogs.
        Macro.setOptions(options);
        new RadialityRender_().run("filePathFirstZip=" + path);
        Macro.setOptions(null);
        // The result is found by the .njb's name without its suffix.
        return WindowManager.getImage("cells");
    }

    @Before
    public void macroThread() {
        // ImageJ hands macro options only to threads whose name starts with "Run$_", so the
        // dialogs read the options that render sets.
        Thread.currentThread().setName("Run$_test");
    }

    @After
    public void closeImages() {
        ImagePlus imp;
        while ((imp = WindowManager.getCurrentImage()) != null) {
            // Clearing changes stops a save prompt on close.
            imp.changes = false;
            imp.close();
        }
    }

    @Test
    public void rendersTheJoinedTilesOfEachZPlane() throws IOException {
        ImagePlus imp = render(writeNjb().getPath(), "mode=Average");
        assertEquals(5, imp.getWidth());
        assertEquals(4, imp.getHeight());
        assertEquals(2, imp.getStackSize());
        // the mean over frames 0..5 is value(t=2.5), in each tile of each plane
        ImageStack ims = imp.getStack();
        // Plane 1, pixel (2,0): 0+0+2 plus 2.5 times slope 3, giving 9.5.
        assertEquals(2 + 2.5f * 3, ims.getProcessor(1).getf(2, 0), 1e-3);
        // Pixel (4,3) of plane 2 lies in the small corner tile: 100+30+4 plus 2.5 times slope 5.
        assertEquals(100 + 10 * 3 + 4 + 2.5f * 5, ims.getProcessor(2).getf(4, 3), 1e-3);
        // Pixel (0,3) lies in tile x0, y1, with slope 1.
        assertEquals(100 + 10 * 3 + 0 + 2.5f, ims.getProcessor(2).getf(0, 3), 1e-3);
    }

    @Test
    public void timeLapseWithSlidingWindowGivesATimePointPerFrame() throws IOException {
        // Turns on sliding windows of 3 frames with the standard deviation mode.
        ImagePlus imp = render(writeNjb().getPath(), "mode=[Standard Deviation] do use frames=3");
        // 2 planes x (6 - 3 + 1) windows
        assertEquals(8, imp.getStackSize());
        // frames t..t+2 step by (x+1): the deviation is (x+1)*sqrt(2/3) in every window
        assertEquals(5 * Math.sqrt(2 / 3.0), imp.getStack().getProcessor(8).getf(4, 3), 1e-3);
    }

    @Test
    public void projectionsWindowsAndValues() {
        // one pixel whose series is t*t: windows of 3 frames
        ImageStack ims = new ImageStack(1, 1);
        for (int t = 0; t < 6; t++) ims.addSlice(new FloatProcessor(1, 1, new float[]{t * t}));
        // Six frames in tiled windows of 3 give 2, and of 4 give 1 with the last 2 dropped;
        // sliding windows of 4 give 3.
        assertEquals(2, Projections2D.averageProjection(ims, 3, false).getSize());
        assertEquals(1, Projections2D.averageProjection(ims, 4, false).getSize());
        assertEquals(3, Projections2D.averageProjection(ims, 4, true).getSize());
        // windows 0,1,4 and 9,16,25; then 1,4,9 as the second sliding one
        assertArrayEquals(new float[]{5 / 3f, 50 / 3f}, pixels(Projections2D.averageProjection(ims, 3, false)), 1e-3f);
        // The second sliding window holds 1, 4, 9, whose mean is 14/3.
        assertEquals(14 / 3f, Projections2D.averageProjection(ims, 3, true).getProcessor(2).getf(0), 1e-3f);
        // Population variance of 0, 1, 4: 17/3 - 25/9 = 26/9 = 78/27.
        assertEquals(78 / 27f, Projections2D.varianceProjection(ims, 3, false).getProcessor(1).getf(0), 1e-3f);
        assertEquals(Math.sqrt(78 / 27.0), Projections2D.stdDevProjection(ims, 3, false).getProcessor(1).getf(0), 1e-3f);
        // |m4 - 3 m2^2| = |3042/243 - 3 (78/27)^2|
        assertEquals(3042 / 243f, Projections2D.sofiProjection(ims, 3, false).getProcessor(1).getf(0), 1e-3f);
    }

    /**
     * Pixel 0 of each slice, in slice order, for one-pixel stacks.
     */
    private static float[] pixels(ImageStack ims) {
        float[] first = new float[ims.getSize()];
        for (int n = 0; n < first.length; n++) first[n] = ims.getProcessor(n + 1).getf(0);
        return first;
    }

    @Test
    public void refusesFilesThatAreNotBlockedDatasets() throws IOException {
        // Reading the stored error message empties it, so the next check sees only this render's
        // message.
        IJ.getErrorMessage();
        assertNull(render(folder.newFile("notes.txt").getPath(), "mode=Average"));
        assertEquals("Not a valid RenveRix Radiality produced file", IJ.getErrorMessage());
        // named .njb but not a zip: stops before the dialog, nothing is rendered
        assertNull(render(folder.newFile("cells.njb").getPath(), "mode=Average"));
    }
}
