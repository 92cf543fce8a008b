/*
 * Passes progress and status text straight to ImageJ, so plugins report through one object.
 */
package renverix.java.tools.log;

import ij.IJ;

/**
 * Reports a plugin's progress on ImageJ's progress bar and status line.
 */
public class Log {

    public void progress(int done, int total) {
        IJ.showProgress(done, total);
    }

    public void status(String text) {
        IJ.showStatus(text);
    }
}
