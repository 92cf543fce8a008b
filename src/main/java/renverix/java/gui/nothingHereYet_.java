/*
 * ImageJ plugin that, whatever argument it gets, shows a fixed placeholder message in a dialog
 * titled "Thank you for your patience".
 */
package renverix.java.gui;

import ij.IJ;
import ij.plugin.PlugIn;

public class nothingHereYet_ implements PlugIn {
	
	 
	private static String message_Text = 
			"I'm sorry... There's nothing here yet.\n" +
			" \n" +
			"Look out for Super-Resolution Radial Fluctuation and Super-Resolution Radial Localisation coming soon!!!"; 
	
	@Override
	public void run(String arg) {
		IJ.showMessage("Thank you for your patience", message_Text);
	}
}
