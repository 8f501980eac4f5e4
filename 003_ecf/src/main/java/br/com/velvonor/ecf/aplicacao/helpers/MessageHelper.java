/*
 * Static entry points that show JFace and SWT message, status and custom-button dialogs over the
 * application's shell, and build Status objects under one plugin id. Error, info and warning lists
 * all go through openMultiStatus, which wraps each string in a child Status and shows them
 * together in one ErrorDialog; the exception variant reaches it by turning a stack trace into one
 * or many children. Question methods build a project dialog, open it, then return its getId value.
 * One error variant, the one that receives exception text, also sends an error report after its
 * dialog when the reporting preference is on.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.telas.dialogs.CustomDialog;
import br.com.velvonor.ecf.telas.dialogs.NotificacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.QuestionRemetenteDestinatarioCancelarDialog;
import br.com.velvonor.ecf.telas.dialogs.SimNaoCancelarDialog;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Abstract, with a private constructor that throws, so no instance can be made even through
 * reflection; every member is static.
 */
public abstract class MessageHelper {

	/**
	 * Public so other classes can use it as a dialog title; openToggle uses it here.
	 */
	public final static String	TITULO_NOME_SISTEMA	= "German Tech Gourmet";

	/**
	 * Default title for the error and multi-status dialogs that take no title argument.
	 */
	private final static String	TITULO_PADRAO		= "Ocorreu um erro durante a execução";

	private MessageHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static boolean openConfirm(String mensagem) {
		// Returns true only when the user presses OK, and false on Cancel or when the dialog is
		// closed.
		return MessageDialog.openConfirm(ShellHelper.getActiveShell(), "O sistema necessita da sua confirmação", mensagem);
	}

	public static void openError(String mensagem) {
		MessageDialog.openError(ShellHelper.getActiveShell(), TITULO_PADRAO, mensagem);
	}

	public static void openError(String title, String mensagem) {
		MessageDialog.openError(ShellHelper.getActiveShell(), title, mensagem);
	}

	public static void openInformation(String string) {
		MessageDialog.openInformation(ShellHelper.getActiveShell(), "German Tech Gourmet", string);
	}

	public static void openWarning(String string) {
		MessageDialog.openWarning(ShellHelper.getActiveShell(), "German Tech Gourmet", string);
	}

	public static void openErrorStatus(String mensagem, String motivo) {
		// The motivo text becomes a single ERROR child status shown in the details area, while
		// mensagem is the primary text.
		ErrorDialog.openError(ShellHelper.getActiveShell(), TITULO_PADRAO, mensagem, createErrorStatus(motivo));
	}

	public static void openErrorStatus(final String mensagem, final String motivo, String exception) {
		// The JFace dialog blocks until it is closed, so the report below is sent only after the
		// user dismisses it.
		ErrorDialog.openError(ShellHelper.getActiveShell(), TITULO_PADRAO, mensagem, createErrorStatus(motivo));

		// The report carries the logged company, the visible message and the exception text with
		// reason ERRO; motivo is not sent.
		if (PreferenciaHelper.reportarErro()) {
			new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), mensagem, exception, ReasonErrorTaskEnum.ERRO);
		}
	}

	public static void openExceptionErrorDialog(int statusCode, String message, Throwable t, boolean multipleStatus) {
		String stackTrace = ExceptionHelper.getStackTrace(t);

		// For example, a three-line trace with multipleStatus true gives three child statuses, one
		// per line; with false it gives a single child holding the whole trace.
		openMultiStatus(statusCode, TITULO_PADRAO, message, multipleStatus ? stackTrace.split("\n") : new String[] {stackTrace});
	}

	public static void openExceptionErrorDialog(String message, Throwable t) {
		// Uses ERROR severity and keeps the whole trace as one child entry.
		openExceptionErrorDialog(IStatus.ERROR, message, t, false);
	}

	public static void openErrorMultiStatus(String mensagem, List<String> mensagens) {
		// The list is copied into an array of its exact size, and entries keep their order as
		// child statuses.
		openMultiStatus(IStatus.ERROR, TITULO_PADRAO, mensagem, mensagens.toArray(new String[mensagens.size()]));
	}

	public static void openErrorMultiStatus(String mensagem, String... mensagens) {
		openMultiStatus(IStatus.ERROR, TITULO_PADRAO, mensagem, mensagens);
	}

	public static void openInfoMultiStatus(String titulo, String mensagem, String... mensagens) {
		openMultiStatus(IStatus.INFO, titulo, mensagem, mensagens);
	}

	public static void openWarningMultiStatus(String titulo, String mensagem, String... mensagens) {
		openMultiStatus(IStatus.WARNING, titulo, mensagem, mensagens);
	}

	public static int openQuestionYesNoCancel(String questao) {
		// The second argument is the style code passed to the dialog. Question variants use
		// SWT.ICON_QUESTION and warning variants use SWT.ICON_WARNING. The caller gets the id of
		// the button the user pressed.
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_QUESTION, true);
		// open is called before getId, so the returned id is read once the dialog has been shown.
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionYesNo(String questao) {
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_QUESTION, false);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionYesNoFocus(String questao, boolean focusOnNo) {
		// focusOnNo is passed through to the dialog, which decides which button starts focused.
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_QUESTION, false, focusOnNo);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionRemetenteDestinatarioCancel(String mensagem) {
		QuestionRemetenteDestinatarioCancelarDialog questionRemetenteDestinatarioCancelarDialog = new QuestionRemetenteDestinatarioCancelarDialog(mensagem);
		questionRemetenteDestinatarioCancelarDialog.open();
		return questionRemetenteDestinatarioCancelarDialog.getId();
	}

	public static int openQuestionRemetenteDestinatarioCancel(String nome, String cpfCnpj, String municipio) {
		QuestionRemetenteDestinatarioCancelarDialog questionRemetenteDestinatarioCancelarDialog = new QuestionRemetenteDestinatarioCancelarDialog(nome, cpfCnpj, municipio);
		questionRemetenteDestinatarioCancelarDialog.open();
		return questionRemetenteDestinatarioCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3) {
		// The three- and four-button variants pass SWT.ICON_QUESTION, while the two-button variant
		// passes SWT.ICON_WARNING. Keep these codes matched to the variant when adding overloads.
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, imgbtn1, btn2, imgbtn2, btn3, imgbtn3, SWT.ICON_QUESTION);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, boolean focusOnNo) {
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, imgbtn1, btn2, imgbtn2, btn3, imgbtn3, SWT.ICON_QUESTION, focusOnNo);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, Image imgbtn1, String btn2, Image imgbtn2) {
		// A two-button dialog that still returns the id of the button pressed, like the other
		// variants.
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, imgbtn1, btn2, imgbtn2, SWT.ICON_WARNING);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, String btn4,
			Image imgbtn4) {
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, imgbtn1, btn2, imgbtn2, btn3, imgbtn3, btn4, imgbtn4, SWT.ICON_QUESTION);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3,
			int buttonWidth) {
		// Same as the three-button form, with buttonWidth passed on to the dialog for sizing its
		// buttons.
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, imgbtn1, btn2, imgbtn2, btn3, imgbtn3, SWT.ICON_QUESTION, buttonWidth);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionCustom(String questao, String btn1, String btn2, String btn3, boolean usarImagem) {
		// Takes only button labels with no images; usarImagem is handed to the dialog as given.
		CustomDialog simNaoCancelarDialog = new CustomDialog(questao, btn1, btn2, btn3, SWT.ICON_QUESTION, usarImagem);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionWarnYesNoCancel(String questao) {
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_WARNING, true);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionWarnYesNo(String questao) {
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_WARNING, false);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static int openQuestionWarnYesNo(String questao, int alturaDialog) {
		// alturaDialog is passed to the dialog constructor for its height.
		SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(questao, SWT.ICON_WARNING, false, alturaDialog);
		simNaoCancelarDialog.open();
		return simNaoCancelarDialog.getId();
	}

	public static void openWarningMultiStatus(String titulo, String mensagem, List<String> messages) {
		// Converts the list to an array and reuses the varargs overload, so both forms build the
		// same dialog.
		openWarningMultiStatus(titulo, mensagem, messages.toArray(new String[messages.size()]));
	}

	public static void openInfoMultiStatus(String titulo, String mensagem, List<String> messages) {
		openInfoMultiStatus(titulo, mensagem, messages.toArray(new String[messages.size()]));
	}

	public static MessageDialogWithToggle openToggle(String message) {
		final String toggleMessage = "Utilizar esta ação como padrão e não perguntar mais";

		// Returned without being opened: the caller must open it, then read the return code and
		// getToggleState. The default button is index 0 (Sim), the toggle starts unchecked, and it
		// uses the modal shell rather than the active one.
		return new MessageDialogWithToggle(ShellHelper.getModalShell(), TITULO_NOME_SISTEMA, null, message, MessageDialog.QUESTION, new String[] {"Sim", "Não"}, 0,
				toggleMessage, false);
	}

	public static IStatus createStatus(int status, String mensagem) {
		// All status factories use the same plugin id string; openMultiStatus builds its children
		// through this method.
		return new Status(status, "br.com.velvonor.ecf", mensagem);
	}

	public static IStatus createErrorStatus(String mensagem) {
		return new Status(IStatus.ERROR, "br.com.velvonor.ecf", mensagem);
	}

	public static IStatus createWarningStatus(String mensagem) {
		return new Status(IStatus.WARNING, "br.com.velvonor.ecf", mensagem);
	}

	public static IStatus createExceptionStatus(String mensagem, Throwable exception) {
		// The only factory that attaches a Throwable to the status.
		return new Status(IStatus.ERROR, "br.com.velvonor.ecf", mensagem, exception);
	}

	public static void openMultiStatus(int codigoStatus, String titulo, String mensagem, String... mensagens) {
		// IStatus.INFO is passed here as the MultiStatus code, not as its severity; the severity
		// rises to the highest among the children added below. So ERROR children produce an
		// error-level dialog.
		MultiStatus status = new MultiStatus("br.com.velvonor.ecf", IStatus.INFO, mensagem, null);

		// Empty varargs add no children, leaving only the parent message.
		for (String mensagemItem : mensagens) {
			status.add(createStatus(codigoStatus, mensagemItem));
		}

		// A null message makes ErrorDialog use the MultiStatus message, mensagem, as its primary
		// text, and the children appear in the details list.
		ErrorDialog.openError(ShellHelper.getActiveShell(), titulo, null, status);
	}

	public static void openNotificacaoSistema(String mensagem, String titulo) {
		NotificacaoDialog dialog = new NotificacaoDialog(mensagem, titulo);
		dialog.open();
	}

	public static void openNotificacaoSistemaWarn(String mensagem, String titulo) {
		// The third argument selects the notification style: IStatus.WARNING or IStatus.ERROR. The
		// two-argument constructor uses its own default.
		NotificacaoDialog dialog = new NotificacaoDialog(mensagem, titulo, IStatus.WARNING);
		dialog.open();
	}

	public static void openNotificacaoSistemaError(String mensagem, String titulo) {
		NotificacaoDialog dialog = new NotificacaoDialog(mensagem, titulo, IStatus.ERROR);
		dialog.open();
	}

	public static void openNotificacaoSistemaError(String mensagem, String titulo, int alturaDialog) {
		// Same as the ERROR notification above, with alturaDialog passed on for the dialog height.
		NotificacaoDialog dialog = new NotificacaoDialog(mensagem, titulo, IStatus.ERROR, alturaDialog);
		dialog.open();
	}
}
