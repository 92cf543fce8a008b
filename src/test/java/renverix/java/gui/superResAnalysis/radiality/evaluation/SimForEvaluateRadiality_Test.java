/*
 * Checks that the simulation command writes only the ticked sets, with the expected frame counts,
 * and that the single no-noise frame is centred where its label says.
 */
package renverix.java.gui.superResAnalysis.radiality.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImageStack;
import ij.Macro;
import ij.Prefs;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverix.java.superResAnalysis.radiality.evaluate.SimulationsForEvaluation;

public class SimForEvaluateRadiality_Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesExactlyTheChosenSets() {
        File simDir = new File(folder.getRoot(), "sims");
        Prefs.set("NJ.Eval.SimDir", simDir.getPath());
        Thread.currentThread().setName("Run$_test");
        // Keys are the set names in lower case; boxes not listed read as unticked.
        Macro.setOptions("peak_frame_no_nose centred_peak_stack_varying_psf");
        new SimForEvaluateRadiality_().run("");
        Macro.setOptions(null);
        String[] files = simDir.list();
        // Sorted, so the PSF file comes first and the single-frame one second.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"Centred_Peak_Stack_Varying_PSF.tif", "Peak_Frame_No_Nose.tif"}, files);
        assertEquals(1, IJ.openImage(new File(simDir, files[1]).getPath()).getStackSize());
        // Ten steps of 50 frames.
        assertEquals(500, IJ.openImage(new File(simDir, files[0]).getPath()).getStackSize());
    }

    @Test
    public void noNoiseFramesCentroidIsWhereItsLabelSays() {
        ImageStack ims = new SimulationsForEvaluation().simulate(SimulationsForEvaluation.PEAK_FRAME_NO_NOISE);
        ImageProcessor ip = ims.getProcessor(1);
        // A whole-frame centroid without background subtraction, which fits because the noise-free
        // frame has no background.
        double sum = 0, sumX = 0, sumY = 0;
        for (int y = 0; y < ip.getHeight(); y++) {
            for (int x = 0; x < ip.getWidth(); x++) {
                sum += ip.getf(x, y);
                sumX += x * ip.getf(x, y);
                sumY += y * ip.getf(x, y);
            }
        }
        assertEquals("x=16.00 y=16.00 sigma=1.50", ims.getSliceLabel(1));
        // At sigma 1.5 the Gaussian tail cut off by the image edge 15 pixels away is far below the
        // 1e-3 tolerance.
        assertEquals(16, sumX / sum, 1e-3);
        assertEquals(16, sumY / sum, 1e-3);
    }
}
