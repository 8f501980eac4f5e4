/*
 * Opens the workbench's quick-start introduction: it gets the command and handler services from
 * the running workbench, wraps the quick-start command with no parameters and runs it through the
 * handler service, logging any failure instead of passing it to the caller.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class IntroducaoHelper {

  //~ Constructors =============================================================

  /**
   * Construtor da classe.
   */
  private IntroducaoHelper() {
    // Throwing here blocks instances, even ones created by reflection, since the class offers only
    // a static method.
    throw new IllegalStateException("Utility class");
  } // end constructor

  //~ Methods ==================================================================

  /**
   * Método responsável por abrir a introdução da aplicação.
   */
  public static void abrirIntroducao() {

    try {
      ICommandService   commandService  =PlatformUI.getWorkbench()
        .getService(
          ICommandService.class);
      IHandlerService   handlerService  =PlatformUI.getWorkbench()
        .getService(
          IHandlerService.class);
      Command           runUpdate       =commandService.getCommand("org.eclipse.ui.help.quickStartAction");
      // An empty parameter array runs the command without arguments, and the null event gives its
      // handler no triggering event.
      ParameterizedCommand parmCommand =new ParameterizedCommand(runUpdate,new Parameterization[] {});
      handlerService.executeCommand(parmCommand, null);
    } catch (Exception ex) {
      // Catching every exception covers a workbench that is not running or a command that cannot
      // run, so callers never see the error.
      Logger.getLogger(IntroducaoHelper.class).error("Ocorreu um erro ao abrir a introdução", ex);
    } // end catch

  } // end method abrirIntroducao

} // end class
