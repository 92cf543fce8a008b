/*
 * Runs a plugin command in a fixed order. It takes the front image when needsImp is set and asks
 * the subclass whether to go on. It has the subclass build gd and shows that non-blocking dialog.
 * It stops on cancel or when loadSettings refuses, then calls execute. setupDialog must assign gd,
 * because run calls showDialog on it straight after.
 */
package renverix.java.gui;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.NonBlockingGenericDialog;
import ij.plugin.PlugIn;

import java.awt.Font;
import java.io.IOException;

import renverix.java.tools.log.Log;

/**
 * Base of the dialog plugins: takes the current image when needed, lets the subclass build its
 * dialog, shows it, reads the settings and executes.
 */
public abstract class _BaseDialog_ implements PlugIn {

    protected boolean needsImp = true;
    protected ImagePlus imp;
    protected NonBlockingGenericDialog gd;
    protected Font headerFont = new Font("SansSerif", Font.BOLD, 12);
    protected Log log = new Log();

    /** Returns false to stop before the dialog. */
    public abstract boolean beforeSetupDialog(String arg);

    /** Creates gd and adds its fields. */
    public abstract void setupDialog();

    /** Reads the dialog; returns false to stop. */
    public abstract boolean loadSettings();

    public abstract void execute() throws InterruptedException, IOException;

    @Override
    public void run(String arg) {
        if (needsImp) imp = IJ.getImage();
        if (!beforeSetupDialog(arg)) return;
        setupDialog();
        gd.showDialog();
        if (gd.wasCanceled()) return;
        if (!loadSettings()) return;
        try {
            execute();
        } catch (InterruptedException | IOException e) {
            // Interrupts and I/O failures of execute are reported through ImageJ rather than
            // rethrown to the caller.
            IJ.handleException(e);
        }
    }
}
