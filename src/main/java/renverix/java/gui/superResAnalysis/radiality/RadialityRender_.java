/*
 * Loads a radiality dataset stored as blocks in a zip and renders it into one projected image
 * stack, then shows it. beforeSetupDialog takes the file path from the argument or a file chooser,
 * opens the dataset and copies its image size, block size and block counts into fields.
 * setupDialog builds the options dialog from saved preferences, and loadSettings must read the
 * values back in the same order they were added. execute walks every Z block, projects each X/Y
 * block over time, tiles the blocks into a full plane and appends the planes in Z order.
 */
package renverix.java.gui.superResAnalysis.radiality;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.NonBlockingGenericDialog;

import java.io.IOException;

import renverix.java.gui._BaseDialog_;
import renverix.java.tools.image.handeling.ImageConcatenator;
import renverix.java.tools.image.handeling.LateralJoinStackBlocks;
import renverix.java.tools.image.handeling.Projections2D;
import renverix.java.tools.io.zip.imageInBlocks.OpenImageFromBlocksInZip;
import renverix.java.tools.utils.Prefs;

public class RadialityRender_ extends _BaseDialog_ {

    /**
     * AVERAGE to SRRF equal the positions of the matching labels in renderModeChoice, so the
     * dialog's choice index can be compared directly with them in doBlockProjection.
     */
    private static int AVERAGE = 0;
    private static int VARIANCE = 1;
    private static int STDDEV = 2;
    private static int SRRF = 3;
    private OpenImageFromBlocksInZip openImageFromBlocksInZip;
    private String filePath;
    private String title;
    private String[] renderModeChoice = {"Average", "Variance", "Standard Deviation", "4th order auto-accum. SRRF"};
    private int renderMode;
    /**
     * Number of frames projected into each output time-point; loadSettings replaces it with nTBs
     * when time-lapse is off.
     */
    private int framesPerTimePoint;
    private int width, height;
    private int blockWidth, blockHeight;
    /**
     * Block counts per axis, each one more than the largest block index, so a maxXBlock of 3 gives
     * 4 X blocks.
     */
    private int nZBs, nXBs, nYBs, nTBs;
    private boolean doTimeLapse;
    private boolean useSlidingWindow;
    static String prefsHeader = "NJ.Transform.RadialityRender.";

    public RadialityRender_() {
        super();
        this.needsImp = false;
    }

    @Override
    public boolean beforeSetupDialog(String arg) {

        //get file path for hard-drive streaming
        if (arg.contains("filePathFirstZip=")) {
            // Only the text between the first and second "=" is kept, so
            // "filePathFirstZip=/data/a.njb" yields "/data/a.njb".
            filePath = arg.split("=")[1];
        } else {
            filePath = IJ.getFilePath("Choose Radiality (.njb) dataset to open...");
        }
        // IJ.getFilePath returns null when the chooser is cancelled, and returning false then
        // stops the plugin before any dialog.
        if (filePath == null) return false;
        // A file is rejected only when its path neither contains "RenveRixRadiality" nor ends in
        // ".njb".
        if (!filePath.contains("RenveRixRadiality") && !filePath.endsWith(".njb")) {
            IJ.error("Not a valid RenveRix Radiality produced file");
            return false;
        }

        //get all relevant information
        try {
            // Opening the dataset reads its dimensions; on IOException setup returns false, so
            // nothing is rendered.
            openImageFromBlocksInZip = new OpenImageFromBlocksInZip(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        width = openImageFromBlocksInZip.width;
        height = openImageFromBlocksInZip.height;
        blockWidth = openImageFromBlocksInZip.blockWidth;
        blockHeight = openImageFromBlocksInZip.blockHeight;
        title = openImageFromBlocksInZip.getTitle();
        nTBs = openImageFromBlocksInZip.maxTBlock + 1;
        nZBs = openImageFromBlocksInZip.maxZBlock + 1;
        nXBs = openImageFromBlocksInZip.maxXBlock + 1;
        nYBs = openImageFromBlocksInZip.maxYBlock + 1;
        return true;
    }

    @Override
    public void setupDialog() {
        // The saved render mode is a double in Prefs and is cast to an int index into
        // renderModeChoice; when nothing is saved it defaults to the Standard Deviation entry.
        gd = new NonBlockingGenericDialog("Render CGH Radiality...");

        //Rendering options
        gd.addChoice("Mode", renderModeChoice, renderModeChoice[(int) Prefs.get(prefsHeader + "renderMode", STDDEV)]);
        gd.addMessage("-=-= Time-Lapse =-=-", headerFont);
        gd.addCheckbox("Do time-lapse", Prefs.get(prefsHeader + "doTimeLapse", false));
        gd.addCheckbox("Use sliding temporal window", Prefs.get(prefsHeader + "useSlidingWindow", false));
        gd.addNumericField("Frames per time-point", Prefs.get(prefsHeader + "framesPerTimePoint", 100.0), 0);
    }

    @Override
    public boolean loadSettings() {
        // Values must be read in the order setupDialog added them: choice, two checkboxes, then
        // the number.
        renderMode = gd.getNextChoiceIndex();
        Prefs.set(prefsHeader + "renderMode", renderMode);
        doTimeLapse = gd.getNextBoolean();
        Prefs.set(prefsHeader + "doTimeLapse", doTimeLapse);
        useSlidingWindow = gd.getNextBoolean();
        Prefs.set(prefsHeader + "useSlidingWindow", useSlidingWindow);
        // The number is truncated toward zero, so an entry of 99.7 becomes 99.
        framesPerTimePoint = (int) gd.getNextNumber();
        Prefs.set(prefsHeader + "framesPerTimePoint", framesPerTimePoint);

        //handle time-lapse accumulation
        if (!doTimeLapse) {
            // This override comes after the preferences are saved, so the user's typed frames and
            // sliding-window choice are kept for next time.
            framesPerTimePoint = nTBs;
            useSlidingWindow = false;
        }
        return true;
    }

    @Override
    public void execute() throws InterruptedException, IOException {

        //main rendering

        int nIterations = nZBs * nXBs * nYBs;
        // counter runs over every X/Y block of every Z plane, so it ends at nIterations and the
        // progress bar fills once.
        int counter = 0;
        // Receives one projected full-size plane per Z block, appended in increasing Z order.
        ImageStack imsRendering = new ImageStack(width, height);

        //for every Z plane
        for (int zb = 0; zb <= openImageFromBlocksInZip.maxZBlock; zb++) {

            //join all blocks that correspond to this Z-plane
            LateralJoinStackBlocks lateralJoinStackBlocks = new LateralJoinStackBlocks(width, height);
            // Bounds are inclusive because the max fields hold the last block index, not a count.
            for (int yb = 0; yb <= openImageFromBlocksInZip.maxYBlock; yb++) {
                for (int xb = 0; xb <= openImageFromBlocksInZip.maxXBlock; xb++) {

                    //log progress in main window
                    counter++;
                    log.progress(counter, nIterations);
                    log.status("rendering block Z=" + zb + " X=" + xb + " Y=" + yb);

                    //render each block
                    ImageStack imsProjectionBlock = doBlockProjection(zb, xb, yb);
                    // A block's pixel offset is its index times the block size, e.g. xb = 2 with
                    // blockWidth = 64 places it at x = 128.
                    lateralJoinStackBlocks.addBlock(imsProjectionBlock, xb * blockWidth, yb * blockHeight);
                }
            }

            //once the entire z-plane is rendered, add it to the stack
            ImageStack imsProjectionBlock = lateralJoinStackBlocks.getImageStack();
            // Only after all X/Y blocks of this Z are placed is the joined plane added, keeping
            // the output ordered by Z.
            ImageConcatenator.concatenate(imsRendering, imsProjectionBlock);
        }

        //show the final result
        new ImagePlus(title, imsRendering).show();
    }

    /**
     * Loads a CGH block and renders it according to selected parameters
     */
    private ImageStack doBlockProjection(int zb, int xb, int yb) {
        ImageStack imsBlock;
        if (renderMode != SRRF) {
            imsBlock = openImageFromBlocksInZip.getTBlockVirtualStack(zb, xb, yb, false);
        }
        else {
            imsBlock = openImageFromBlocksInZip.getTBlockVirtualStack(zb, xb, yb, false);
        }
        // Each mode passes the same frames-per-time-point and sliding-window settings to its
        // projection; the SRRF choice uses sofiProjection.
        if (renderMode == AVERAGE) {
            return Projections2D.averageProjection(imsBlock, framesPerTimePoint, useSlidingWindow);
        } else if (renderMode == VARIANCE) {
            return Projections2D.varianceProjection(imsBlock, framesPerTimePoint, useSlidingWindow);
        } else if (renderMode == STDDEV) {
            return Projections2D.stdDevProjection(imsBlock, framesPerTimePoint, useSlidingWindow);
        } else if (renderMode == SRRF) {
            return Projections2D.sofiProjection(imsBlock, framesPerTimePoint, useSlidingWindow);
        }
        // Reached only when renderMode lies outside 0 to 3, which the four-entry choice list
        // cannot produce.
        return null;
    }

}
