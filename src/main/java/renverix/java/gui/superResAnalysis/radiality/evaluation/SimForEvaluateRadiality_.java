/*
 * Shows a dialog with the saved evaluation and simulation directories, options to change them and
 * seven checkboxes for kinds of simulated data. The checkbox states go to ImageJ preferences once
 * the dialog closes without cancel. On OK, each directory the user asked to update is picked and
 * saved, then SimulationsForEvaluation.doSimulationsForEvaluation runs.
 */
package renverix.java.gui.superResAnalysis.radiality.evaluation;

import ij.IJ;
import ij.Prefs;
import ij.gui.NonBlockingGenericDialog;
import ij.plugin.PlugIn;

import renverix.java.superResAnalysis.radiality.evaluate.SimulationsForEvaluation;

public class SimForEvaluateRadiality_ implements PlugIn {
    NonBlockingGenericDialog gd = new NonBlockingGenericDialog("Simulations For Evaluate Radiality");
    SimulationsForEvaluation mySims = new SimulationsForEvaluation();

    @Override
    public void run(String Arg) {
        String dir = SimulationsForEvaluation.DEFAULT_DIR;
        String simDir=SimulationsForEvaluation.DEFAULT_SIM_DIR;

        // Shows the saved directory, or the default constant when none is stored.
        gd.addMessage("Base Directory For Evaluation\n"+Prefs.get("NJ.Eval.Dir", dir));
        gd.addMessage("Directory For Simulated Data\n"+Prefs.get("NJ.Eval.SimDir", simDir));
        gd.addCheckbox("Update Base Directory", false);
        gd.addCheckbox("Update Simulation Data Directory", false);
        gd.addMessage("Need The Simulated Data???");
        gd.addMessage("All simulations will take ~2hours");
        gd.addMessage("All simulations will occupy ~300MB");
        // Checkbox labels and preference keys differ, e.g. Peak_Stack_With_Noise is stored under
        // "peakStackPixPos", so the key order in the reads below must stay aligned with this list.
        gd.addCheckbox("Peak_Frame_No_Nose", Prefs.get("NJ.Eval.Sim.peakFrameNoNoise", true));
        gd.addCheckbox("Peak_Stack_With_No_Noise", Prefs.get("NJ.Eval.Sim.peakStackNoNoise", true));
        gd.addCheckbox("Peak_Stack_With_Noise", Prefs.get("NJ.Eval.Sim.peakStackPixPos", true));
        gd.addCheckbox("Centred_Peak_Stack_Varying_SNR", Prefs.get("NJ.Eval.Sim.peakStackNoise", true));
        gd.addCheckbox("Centred_Peak_Stack_Varying_PSF", Prefs.get("NJ.Eval.Sim.peakStackPSF", true));
        gd.addCheckbox("Particle_Approach", Prefs.get("NJ.Eval.Sim.approach", true));
        gd.addCheckbox("Particle_Approach_No_Noise", Prefs.get("NJ.Eval.Sim.approachNoNoise", true));
        gd.showDialog();
        if(gd.wasCanceled()) return;
        // Reads follow checkbox order: two directory flags, then the seven simulation choices.
        boolean updateBaseDir=gd.getNextBoolean();
        boolean updateSimDir=gd.getNextBoolean();
        // Saved before the OK check, so ticks persist even when no simulation runs.
        boolean peakFrameNoNoise=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.peakFrameNoNoise", peakFrameNoNoise);
        boolean peakStackNoNoise=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.peakStackNoNoise", peakStackNoNoise);
        boolean peakStackVaryPixPos=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.peakStackPixPos", peakStackVaryPixPos);
        boolean peakStackVarySNR=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.peakStackNoise", peakStackVarySNR);
        boolean peakStackVaryPSF=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.peakStackPSF", peakStackVaryPSF);
        boolean approach=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.approach", approach);
        boolean approachNoNoise=gd.getNextBoolean(); Prefs.set("NJ.Eval.Sim.approachNoNoise", approachNoNoise);
        if(gd.wasOKed()) {
            if(updateBaseDir) {dir=IJ.getDirectory("Set Base Directory");Prefs.set("NJ.Eval.Dir", dir);}
            if(updateSimDir) {simDir=IJ.getDirectory("Set Sim Directory");Prefs.set("NJ.Eval.SimDir", simDir);}
            // Starts only after any new directories are stored in preferences.
            mySims.doSimulationsForEvaluation();
        }
    }

}
