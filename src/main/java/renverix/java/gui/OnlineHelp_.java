/*
 * ImageJ plugin whose run ignores its argument and shows the fixed help_Text in a message dialog
 * titled "Online Help". Nothing changes between runs.
 */
package renverix.java.gui;

import ij.IJ;
import ij.plugin.PlugIn;

public class OnlineHelp_ implements PlugIn {
	 
	private static String help_Text = 
			"For full documentation, examples and help with RenveRix including the \n" + 
			"use of GPU processing on your mac or windows PC please visit...\n" +
			" \n" +
			"http://docs.example/renverix/research-group\n" +
			" \n" +
			"If RenveRix was useful to you please cite...\n" +
			" \n" +
			"citation goes here"; 
	
	@Override
	public void run(String arg) {
		IJ.showMessage("Online Help", help_Text);
	}
}
