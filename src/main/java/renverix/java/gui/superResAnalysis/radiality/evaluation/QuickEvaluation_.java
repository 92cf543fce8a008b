/*
 * Runs ErrorEvaluation.evaluate as soon as the plugin is launched, without showing its dialog or
 * reading any option.
 */
package renverix.java.gui.superResAnalysis.radiality.evaluation;

import ij.gui.NonBlockingGenericDialog;
import ij.plugin.PlugIn;

import renverix.java.superResAnalysis.radiality.evaluate.ErrorEvaluation;

public class QuickEvaluation_ implements PlugIn {
    NonBlockingGenericDialog gd = new NonBlockingGenericDialog("Evaluate Radiality");
    ErrorEvaluation myEval = new ErrorEvaluation();

    @Override
    public void run(String Arg) {
        
           myEval.evaluate();
        
    }

}
