/*
 * Runs each of the twelve tests whose Prefs box is set, taking both folders from Prefs. A test
 * number maps to a simulation set and a render mode. The set's TIFF is opened from the simulation
 * folder and measured by ErrorEvaluation in 50-frame windows. The result is written as a CSV of
 * stepped parameter, truth, found position and error, and the mean error is logged. A missing
 * simulation is reported and skipped; a write failure stops the remaining tests.
 */
package renverix.java.superResAnalysis.radiality.evaluate;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Evaluate Radiality's twelve tests: the three stepping sets, each rendered in the four modes.
 * Each chosen test writes Test_N.csv in the base folder, a row per parameter step.
 */
public class Evaluations {

    /** Test_1-4, 5-8 and 9-12 use these sets; the label key each one steps. */
    private static final int[] SETS = {SimulationsForEvaluation.PEAK_STACK_PIX_POS,
            SimulationsForEvaluation.PEAK_STACK_SNR, SimulationsForEvaluation.PEAK_STACK_PSF};
    /**
     * Indexed like SETS: the label key whose value opens each CSV row and names the first column.
     */
    private static final String[] STEPPED = {"x", "snr", "sigma"};

    public void doEvaluation() {
        String dir = Prefs.get("NJ.Eval.Dir", SimulationsForEvaluation.DEFAULT_DIR);
        String simDir = Prefs.get("NJ.Eval.SimDir", SimulationsForEvaluation.DEFAULT_SIM_DIR);
        new File(dir).mkdirs();
        ErrorEvaluation errorEvaluation = new ErrorEvaluation();
        for (int test = 1; test <= SETS.length * ErrorEvaluation.MODES.length; test++) {
            // A test with no stored choice counts as chosen.
            if (!Prefs.get("NJ.Eval.test" + test, true)) continue;
            // Four modes per set: test 9 gives set 2 (the PSF set) with mode 0 (Average), and test
            // 6 gives set 1 (SNR) with mode 1 (Variance).
            int set = (test - 1) / ErrorEvaluation.MODES.length, mode = (test - 1) % ErrorEvaluation.MODES.length;
            String name = SimulationsForEvaluation.NAMES[SETS[set]];
            File simFile = new File(simDir, name + ".tif");
            ImagePlus imp = simFile.exists() ? IJ.openImage(simFile.getPath()) : null;
            if (imp == null) {
                IJ.error("Evaluate Radiality", "Test_" + test + " needs " + simFile.getPath()
                        + ": make it with Plugins>RenveRix>Simulations For Evaluate Radiality");
                continue;
            }
            double[][] rows = errorEvaluation.measure(imp.getStack(), mode, SimulationsForEvaluation.FRAMES);
            File csv = new File(dir, "Test_" + test + ".csv");
            double sum = 0;
            try (Writer out = new FileWriter(csv)) {
                out.write(STEPPED[set] + ",true x,true y,found x,found y,error\n");
                for (int step = 0; step < rows.length; step++) {
                    // The stepped value comes from the first slice of each 50-frame group, the
                    // same slice measure reads the truth from, so the CSV row and its measurement
                    // match.
                    String label = imp.getStack().getSliceLabel(step * SimulationsForEvaluation.FRAMES + 1);
                    out.write(ErrorEvaluation.labelValue(label, STEPPED[set]) + "," + rows[step][0] + "," + rows[step][1]
                            + "," + rows[step][2] + "," + rows[step][3] + "," + rows[step][4] + "\n");
                    sum += rows[step][4];
                }
            } catch (IOException e) {
                IJ.handleException(e);
                return;
            }
            IJ.log("Test_" + test + " (" + name + ", " + ErrorEvaluation.MODES[mode] + "): mean error "
                    + IJ.d2s(sum / rows.length, 3) + " pixels, " + csv.getPath());
        }
    }
}
