/*
 * Static shortcuts that each open a new NotifierDialog with a fixed notification type: success,
 * info, warning, error, favourite or support. Overloads without a display time either pass a fixed
 * value (5 for notifySuccess and notifyWarnShort, 3 for notifyWarnShortier) or call the dialog
 * overload that takes none. No state is shared between calls. Only the error overload that takes
 * an exception does more than display, since it may also report the error remotely.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.telas.notifier.NotificationType;
import br.com.velvonor.ecf.telas.notifier.NotifierDialog;

public class NotifierHelper {

    private NotifierHelper() {
	throw new IllegalStateException("Utility class");
    }

    public static void notifySuccess(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.SUCCESS, 5);
    }

    public static void notifySuccess(String title, String message, int displayTime) {
	new NotifierDialog().notify(title, message, NotificationType.SUCCESS, displayTime);
    }

    public static void notifyInfo(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.INFO);
    }

    public static void notifyInfo(String title, String message, int displayTime) {
	new NotifierDialog().notify(title, message, NotificationType.INFO, displayTime);
    }

    public static void notifyWarn(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.WARN);
    }

    public static void notifyWarnShort(String titulo, String mensagem) {
	new NotifierDialog().notify(titulo, mensagem, NotificationType.WARN, 5);
    }

    public static void notifyWarnShortier(String titulo, String mensagem) {
	new NotifierDialog().notify(titulo, mensagem, NotificationType.WARN, 3);
    }

    public static void notifyWarn(String title, String message, int displayTime) {
	new NotifierDialog().notify(title, message, NotificationType.WARN, displayTime);
    }

    public static void notifyErro(String message) {
	// Supplies the fixed title "Ocorreu um erro" for callers that have only a message.
	new NotifierDialog().notify("Ocorreu um erro", message, NotificationType.ERROR);
    }

    public static void notifyErro(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.ERROR);
    }

    public static void notifyErro(String title, String message, Exception exception) {
	new NotifierDialog().notify(title, message, NotificationType.ERROR, exception);

	// The dialog is shown first. Then, only when the error-report preference is on, the logged
	// company, the message, the exception's stack trace as text and reason ERRO are sent through
	// VelvonorApi.
	if (PreferenciaHelper.reportarErro()) {
	    new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), message,
		    ExceptionHelper.getStackTrace(exception), ReasonErrorTaskEnum.ERRO);
	}
    }

    public static void notifyErro(String title, String message, int displayTime) {
	new NotifierDialog().notify(title, message, NotificationType.ERROR, displayTime);
    }

    public static void notifyFavorito(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.FAVORITE);
    }

    public static void notifyFavorito(String title, String message, int displayTime) {
	new NotifierDialog().notify(title, message, NotificationType.FAVORITE, displayTime);
    }

    public static void notifySupport(String title, String message) {
	new NotifierDialog().notify(title, message, NotificationType.SUPPORT);
    }
}
