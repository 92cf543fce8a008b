/*
 * Shows a dialog that displays the saved evaluation and simulation directories, offers to change
 * them and lets the user tick twelve test flags. The flags are saved to ImageJ preferences as soon
 * as the dialog closes without cancel. On OK, each directory the user asked to update is chosen
 * with a directory picker and saved, and then Evaluations.doEvaluation runs.
 */
package renverix.java.gui.superResAnalysis.radiality.evaluation;

import ij.IJ;
import ij.Prefs;
import ij.gui.NonBlockingGenericDialog;
import ij.plugin.PlugIn;

import renverix.java.superResAnalysis.radiality.evaluate.Evaluations;
import renverix.java.superResAnalysis.radiality.evaluate.SimulationsForEvaluation;

public class EvaluateRadiality_ implements PlugIn {
    /**
     * Created with the plugin instance, so each run of a new instance starts from an empty dialog.
     */
    NonBlockingGenericDialog gd = new NonBlockingGenericDialog("Evaluate Radiality");
    Evaluations myEval = new Evaluations();

    @Override
    public void run(String Arg) {
        String dir = SimulationsForEvaluation.DEFAULT_DIR;
        String simDir=SimulationsForEvaluation.DEFAULT_SIM_DIR;

        // Shows the saved directory, falling back to the default constant when no preference
        // exists yet.
        gd.addMessage("Base Directory For Evaluation\n"+Prefs.get("NJ.Eval.Dir", dir));
        gd.addMessage("Directory For Simulated Data\n"+Prefs.get("NJ.Eval.SimDir", simDir));
        gd.addCheckbox("Update Base Directory", false);
        gd.addCheckbox("Update Simulation Data Directory", false);
        gd.addMessage("All Evaluations will take... (a while)");
        gd.addMessage("All simulations will occupy... (some space)");
        // Every test checkbox starts from its saved state and is ticked by default.
        gd.addCheckbox("Test_1", Prefs.get("NJ.Eval.test1", true));
        gd.addCheckbox("Test_2", Prefs.get("NJ.Eval.test2", true));
        gd.addCheckbox("Test_3", Prefs.get("NJ.Eval.test3", true));
        gd.addCheckbox("Test_4", Prefs.get("NJ.Eval.test4", true));
        gd.addCheckbox("Test_5", Prefs.get("NJ.Eval.test5", true));
        gd.addCheckbox("Test_6", Prefs.get("NJ.Eval.test6", true));
        gd.addCheckbox("Test_7", Prefs.get("NJ.Eval.test7", true));
        gd.addCheckbox("Test_8", Prefs.get("NJ.Eval.test8", true));
        gd.addCheckbox("Test_9", Prefs.get("NJ.Eval.test9", true));
        gd.addCheckbox("Test_10", Prefs.get("NJ.Eval.test10", true));
        gd.addCheckbox("Test_11", Prefs.get("NJ.Eval.test11", true));
        gd.addCheckbox("Test_12", Prefs.get("NJ.Eval.test12", true));
        gd.showDialog();
        if(gd.wasCanceled()) return;
        // Messages take no reads, so these two calls match the two update checkboxes and the next
        // twelve match Test_1 to Test_12 in order.
        boolean updateBaseDir=gd.getNextBoolean();
        boolean updateSimDir=gd.getNextBoolean();
        // Each flag is saved before the wasOKed check, so the ticks are remembered even when no
        // evaluation follows.
        boolean test1=gd.getNextBoolean(); Prefs.set("NJ.Eval.test1", test1);
        boolean test2=gd.getNextBoolean(); Prefs.set("NJ.Eval.test2", test2);
        boolean test3=gd.getNextBoolean(); Prefs.set("NJ.Eval.test3", test3);
        boolean test4=gd.getNextBoolean(); Prefs.set("NJ.Eval.test4", test4);
        boolean test5=gd.getNextBoolean(); Prefs.set("NJ.Eval.test5", test5);
        boolean test6=gd.getNextBoolean(); Prefs.set("NJ.Eval.test6", test6);
        boolean test7=gd.getNextBoolean(); Prefs.set("NJ.Eval.test7", test7);
        boolean test8=gd.getNextBoolean(); Prefs.set("NJ.Eval.test8", test8);
         boolean test9=gd.getNextBoolean(); Prefs.set("NJ.Eval.test9", test9);
         boolean test10=gd.getNextBoolean(); Prefs.set("NJ.Eval.test10", test10);
         boolean test11=gd.getNextBoolean(); Prefs.set("NJ.Eval.test11", test11);
         boolean test12=gd.getNextBoolean(); Prefs.set("NJ.Eval.test12", test12);
        if(gd.wasOKed()) {
            if(updateBaseDir) {dir=IJ.getDirectory("Set Base Directory");Prefs.set("NJ.Eval.Dir", dir);}
            if(updateSimDir) {simDir=IJ.getDirectory("Set Sim Directory");Prefs.set("NJ.Eval.SimDir", simDir);}

           // Runs after any directory updates have been written to preferences.
           myEval.doEvaluation();
        }
    }

}
