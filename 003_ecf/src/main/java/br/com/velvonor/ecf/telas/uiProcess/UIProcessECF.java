/*
 * Base for ECF background jobs built on UIProcess; the one-argument constructor binds the job to
 * the display of the shell that ShellHelper reports as active.
 */
package br.com.velvonor.ecf.telas.uiProcess;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.swt.widgets.Display;

public abstract class UIProcessECF extends UIProcess {

    public UIProcessECF(String jobName) {
        this(ShellHelper.getActiveShell().getDisplay(), jobName);
    }

    public UIProcessECF(Display display, String jobName) {
        super(display, jobName);
    }

}
