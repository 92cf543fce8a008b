/*
 * Tests the evaluation commands with their folders redirected through Prefs to a temporary
 * directory. It checks the quick evaluation's results table and the CSV of a single chosen test
 * run on a simulation saved beforehand. It also checks the error shown when a test's simulation
 * file is missing.
 */
package renverix.java.gui.superResAnalysis.radiality.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.Prefs;
import ij.measure.ResultsTable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverix.java.superResAnalysis.radiality.evaluate.SimulationsForEvaluation;

public class EvaluationCommandsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File dir, simDir;

    @Before
    public void folders() {
        dir = new File(folder.getRoot(), "eval");
        simDir = new File(folder.getRoot(), "sims");
        // Evaluations and the simulation writer read these keys, so all output lands in the
        // temporary folder.
        Prefs.set("NJ.Eval.Dir", dir.getPath());
        Prefs.set("NJ.Eval.SimDir", simDir.getPath());
        // Macro options reach only threads named with the "Run$_" prefix.
        Thread.currentThread().setName("Run$_test");
    }

    private static void evaluateRadiality(String options) {
        Macro.setOptions(options);
        new EvaluateRadiality_().run("");
        Macro.setOptions(null);
    }

    @Test
    public void quickEvaluationFindsTheNoNoiseEmitterInEveryMode() {
        new QuickEvaluation_().run("");
        ResultsTable rt = ResultsTable.getResultsTable("Quick Evaluation");
        assertEquals(4, rt.size());
        // No noise and a single window: each mode must place the emitter within 0.05 pixel of the
        // truth.
        for (int row = 0; row < 4; row++) assertTrue(rt.getValue("Error (pixels)", row) < 0.05);
    }

    @Test
    public void evaluateRadialityWritesTheChosenTest() throws IOException {
        simDir.mkdirs();
        int psf = SimulationsForEvaluation.PEAK_STACK_PSF;
        ImagePlus sims = new ImagePlus("", new SimulationsForEvaluation().simulate(psf));
        IJ.saveAsTiff(sims, new File(simDir, SimulationsForEvaluation.NAMES[psf] + ".tif").getPath());
        // Test_9: the varying PSF set, rendered as Average
        evaluateRadiality("test_9");
        assertArrayEquals(new String[]{"Test_9.csv"}, dir.list());
        List<String> rows = Files.readAllLines(new File(dir, "Test_9.csv").toPath());
        // A header plus one row for each of the 10 sigma steps.
        assertEquals(11, rows.size());
        // First step: sigma 1.00 parsed and printed as 1.0, with the true position 16,16.
        assertTrue(rows.get(1).startsWith("1.0,16.0,16.0,"));
        // The last sigma is 1 + 0.25*9.
        assertTrue(rows.get(10).startsWith("3.25,"));
    }

    @Test
    public void missingSimulationIsNamedAndSkipped() {
        IJ.getErrorMessage();
        // Test 1 needs the noisy pixel-position set, which this test's folder never holds.
        evaluateRadiality("test_1");
        String error = IJ.getErrorMessage();
        assertTrue(error, error.contains("Peak_Stack_With_Noise.tif") && error.contains("Simulations For Evaluate Radiality"));
        assertFalse(new File(dir, "Test_1.csv").exists());
    }
}
