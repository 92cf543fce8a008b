package renverix.java.gui;

import ij.IJ;
import ij.plugin.PlugIn;

import renverix.java.Version;

public class Version_ implements PlugIn {
	@Override
	public void run(String s) {
		// Shows the header-prefixed version, e.g. "RenveRix: 1.0alpha5", under ImageJ's default
		// title.
		IJ.showMessage(Version.getVersion());
	}
}
