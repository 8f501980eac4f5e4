/*
 * Abstract base for point-of-sale dialogs that keeps TitleAreaDialog's behaviour but builds its
 * own layout. createContents stacks the dialog area and the button bar in one column. The area
 * draws a header with the title, an error icon, a message and an optional image, colored from
 * backgroundTop or white, and returns an empty body composite for subclasses. The button bar holds
 * OK and Cancel, an optional deactivate/reactivate button, and an optional extra button configured
 * through addBotao. Texts, images, default flags and colors are read only while the contents are
 * built, so their setters must run before the dialog opens. okPressed and cancelPressed notify the
 * registered OkCancelListener objects before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.OkCancelListener;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;

import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class VelvonorPDVDialog extends TitleAreaDialog {

	// Listener para capturar os botões ok e cancel
	private List<OkCancelListener> listeners = Lists.newArrayList();

	// Toolkit de formulários
	private final FormToolkit toolkit = new FormToolkit(Display.getDefault());
	private int sectionSyle = Section.NO_TITLE;

	protected Button buttonOk;
	protected Button buttonCancel;
	protected Button buttonDesativarReativar;
	/**
	 * Three states: null creates no button, true creates "Desativar" and false creates "Reativar".
	 */
	protected Boolean showBtnDesativarReativar = null;

	/** Entrega o titulo da tela */
	public abstract String getTitleDialog();

	/** Entrega a mensagem exibir na tela */
	public abstract String getMessageDialog(String motivoCancelamento);

	/** Entrega a imagem para identificar a tela */
	public abstract Image getImageDialog();

	// Texto do botao cancelar
	private String textoCancelar;
	// Texto do botao ok
	private String textoOk;
	// Imagem do botão ok
	private Image imagemOk;
	// Imagem do Cancel
	private Image imagemCancel;
	// Nome da seção da Dialog
	private Section sectionDialog;

	/**
	 * Read in createButtonsForButtonBar: OK is the default button unless removeDefaultButtonOk
	 * runs first.
	 */
	private boolean defaultButtonOk = true;
	private boolean defaultButtonCancel = false;

	protected Button btnAdicional;
	/**
	 * Only Boolean.TRUE creates the extra button, and null or false leave it out.
	 */
	protected Boolean showBtnAdicional = null;
	protected Composite parentComposite;

	private Action actionBtnAdicional;
	private String pathImgAdicional;
	private String textoAdicional;
	private String toolTipMessageAdicional;

	private Color backgroundButtonBar;
	private Color backgroundBody;
	private Color backgroundTop;

	/**
	 * Kept so updateMessage can change the header after creation; it stays null until
	 * createDialogArea runs.
	 */
	private Label messageDialog;
	private Label iconErrorMessageDialog;

	/**
	 * Cria uma tela de acordo com o shell pai.
	 */
	public VelvonorPDVDialog(boolean titleBar) {
		// A modal, closable window without minimize/maximize, parented to the active shell; the
		// section style changes only when titleBar is true.
		super(ShellHelper.getActiveShell());
		setHelpAvailable(false);
		setShellStyle(SWT.SYSTEM_MODAL | SWT.CLOSE);
		if (titleBar) {
			sectionSyle = Section.TITLE_BAR;
		}
	}

	public VelvonorPDVDialog() {
		// This constructor also allows minimize and maximize and always uses the title-bar section
		// style.
		super(ShellHelper.getActiveShell());
		setHelpAvailable(false);
		setShellStyle(SWT.SYSTEM_MODAL | SWT.CLOSE | SWT.MIN | SWT.MAX);
		sectionSyle = Section.TITLE_BAR;
	}

	public VelvonorPDVDialog(Shell parentShell, boolean titleBar) {
		// This one keeps the superclass shell style and uses the given parent.
		super(parentShell);
		setHelpAvailable(false);
		if (titleBar) {
			sectionSyle = Section.TITLE_BAR;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Composite top
		Composite compositeTop = new Composite(parent, SWT.NONE);
		GridLayout layoutTop = new GridLayout();
		// Two columns: the message block on the left and, when getImageDialog returns an image,
		// the image block on the right.
		layoutTop.numColumns = 2;
		layoutTop.marginHeight = 0;
		layoutTop.marginWidth = 0;
		layoutTop.verticalSpacing = 0;
		compositeTop.setLayout(layoutTop);
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		compositeTop.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Composite messages (title dialog - mensagem)
		Composite compositeMessages = new Composite(compositeTop, SWT.NONE);
		GridLayout layoutMessages = new GridLayout();
		layoutMessages.numColumns = 2;
		layoutMessages.marginHeight = 0;
		layoutMessages.marginWidth = 0;
		layoutMessages.verticalSpacing = 0;
		compositeMessages.setLayout(layoutMessages);
		compositeMessages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		compositeMessages.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// The title spans both columns of the message block, so the error icon and the message
		// share the row below it.
		Label titleDialog = new Label(compositeMessages, SWT.NONE);
		GridData gd_titleDialog = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_titleDialog.horizontalIndent = 5;
		gd_titleDialog.verticalIndent = 10;
		titleDialog.setLayoutData(gd_titleDialog);
		titleDialog.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// With a custom top color the text is white, and with the default white background it is
		// black.
		titleDialog
				.setForeground(getBackgroundTop() != null ? SWTResourceManager.getColor(SWT.COLOR_WHITE)
						: SWTResourceManager.getColor(SWT.COLOR_BLACK));
		titleDialog.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 12, SWT.BOLD));
		titleDialog.setText(getTitleDialog());
		titleDialog.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		titleDialog
				.setForeground(getBackgroundTop() != null ? SWTResourceManager.getColor(SWT.COLOR_WHITE)
						: SWTResourceManager.getColor(SWT.COLOR_BLACK));

		// Stays blank until updateMessage puts the cancel icon in it.
		iconErrorMessageDialog = new Label(compositeMessages, SWT.NONE);
		GridData gd_iconErrorMessageDialog = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_iconErrorMessageDialog.horizontalIndent = 10;
		iconErrorMessageDialog.setLayoutData(gd_iconErrorMessageDialog);
		iconErrorMessageDialog.setAlignment(SWT.CENTER);
		iconErrorMessageDialog.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		iconErrorMessageDialog
				.setForeground(getBackgroundTop() != null ? SWTResourceManager.getColor(SWT.COLOR_WHITE)
						: SWTResourceManager.getColor(SWT.COLOR_BLACK));

		messageDialog = new Label(compositeMessages, SWT.NONE);
		GridData gd_messageDialog = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_messageDialog.horizontalIndent = 10;
		gd_messageDialog.verticalIndent = 5;
		messageDialog.setLayoutData(gd_messageDialog);
		messageDialog.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		messageDialog
				.setForeground(getBackgroundTop() != null ? SWTResourceManager.getColor(SWT.COLOR_WHITE)
						: SWTResourceManager.getColor(SWT.COLOR_BLACK));
		messageDialog.setFont(SWTResourceManager.getFont("Open Sans Semibold", 8, SWT.BOLD));
		// Called with null, meaning the initial message carries no cancellation reason.
		messageDialog.setText(getMessageDialog(null));
		messageDialog.setBackground(
				getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		messageDialog
				.setForeground(getBackgroundTop() != null ? SWTResourceManager.getColor(SWT.COLOR_WHITE)
						: SWTResourceManager.getColor(SWT.COLOR_BLACK));

		// Se tiver alguma imagem para exibir na tela
		if (getImageDialog() != null) {
			// getImageDialog is called once here to decide and again for the label, so it should
			// return the same image both times.
			Composite compositeImage = new Composite(compositeTop, SWT.NONE);
			GridLayout layoutImage = new GridLayout();
			layoutImage.marginHeight = 0;
			layoutImage.marginWidth = 0;
			layoutImage.verticalSpacing = 0;
			compositeImage.setLayout(layoutImage);
			compositeImage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			compositeImage.setBackground(
					getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));

			Label lblImage = new Label(compositeImage, SWT.NONE);
			lblImage.setAlignment(SWT.CENTER);
			lblImage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			lblImage.setImage(getImageDialog());
			lblImage.setBackground(
					getBackgroundTop() != null ? getBackgroundTop() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		}

		// Composite body
		Composite compositeBody = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		compositeBody.setLayout(layout);
		// Added to parent rather than compositeTop, so it sits below the header. Subclasses add
		// their widgets to this returned composite.
		compositeBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		parent.setTouchEnabled(true);
		// Applies the preference transparency to the whole shell, not only to this area.
		parent.getShell().setAlpha(PreferenciaHelper.getTransparenciaDialog());

		return compositeBody;
	}

	@Override
	protected Control createContents(Composite parent) {
		// Does not call super, so only the composites built here make up the window. The dialog
		// area is created first so it appears above the button bar.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		applyDialogFont(composite);

		// initialize the dialog units
		initializeDialogUnits(composite);

		// Assigns the dialogArea and buttonBar fields that the Dialog superclass uses.
		dialogArea = createDialogArea(composite);
		buttonBar = createButtonBar(composite);

		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite compositeButtonBar = new Composite(parent, SWT.NONE);
		// Starts with one column because Dialog.createButton adds a column per button. For
		// example, OK and Cancel give three columns, and the empty label at the end fills the
		// third.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		compositeButtonBar.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL);
		data.verticalIndent = 20;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.TRAIL;
		compositeButtonBar.setLayoutData(data);
		compositeButtonBar.setFont(parent.getFont());
		// Add the buttons to the button bar.
		createButtonsForButtonBar(compositeButtonBar);

		// Label vazio ao final da barra de botões
		new Label(compositeButtonBar, SWT.NONE);
		return compositeButtonBar;
	}

	/* Metodo em que se deve definir os botoes da Dialog */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		parent.setTouchEnabled(true);
		// With no custom color set, it falls back to a fixed system color from SWTResourceManager.
		parent.setBackground(
				getBackgroundButtonBar() != null ? getBackgroundButtonBar() : SWTResourceManager.getColor(22));

		// A custom text replaces the JFace label, and defaultButtonOk decides whether Enter
		// triggers OK.
		buttonOk = createButton(parent, IDialogConstants.OK_ID, (textoOk != null) ? textoOk : IDialogConstants.OK_LABEL,
				defaultButtonOk);
		buttonOk.setImage(
				(imagemOk != null) ? imagemOk : ResourceManager.getPluginImage("pdv/ok16.png"));
		buttonOk.setBackground(ColorsEnum.BUTTON_OK.getColor());
		buttonOk.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		buttonOk.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 10, SWT.BOLD));
		buttonOk.setToolTipText("Pressione o botão para confirmar a operação");

		buttonCancel = createButton(parent, IDialogConstants.CANCEL_ID,
				(textoCancelar != null) ? textoCancelar : IDialogConstants.CANCEL_LABEL, defaultButtonCancel);
		buttonCancel.setImage(
				(imagemCancel != null) ? imagemCancel : ResourceManager.getPluginImage("pdv/cancelar16.png"));
		buttonCancel.setBackground(ColorsEnum.BUTTON_CANCEL.getColor());
		buttonCancel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		buttonCancel.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 10, SWT.BOLD));
		buttonCancel.setToolTipText("Pressione o botão para cancelar a operação");

		// No listener is attached here, and Dialog handles only OK and Cancel ids itself, so a
		// subclass must add the action after this method runs.
		if (showBtnDesativarReativar != null) {
			buttonDesativarReativar = createButton(parent, IDialogConstants.ABORT_ID,
					(showBtnDesativarReativar) ? "Desativar" : "Reativar", false);
			buttonDesativarReativar
					.setImage(
							(showBtnDesativarReativar)
									? ResourceManager.getPluginImage("desativar/desativar16.png")
									: ResourceManager.getPluginImage("redo/redo16.png"));
		}

		// The extra button runs actionBtnAdicional when clicked, so addBotao must supply a
		// non-null action whenever visible is true.
		if ((showBtnAdicional != null) && showBtnAdicional) {
			btnAdicional = createButton(parent, IDialogConstants.ABORT_ID, textoAdicional, false);

			if (pathImgAdicional != null) {
				btnAdicional.setImage(
						ResourceManager.getPluginImage(pathImgAdicional));
			}

			btnAdicional.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					actionBtnAdicional.run();
				}
			});

			if (toolTipMessageAdicional != null) {
				btnAdicional.setToolTipText(toolTipMessageAdicional);
			}
		}
	}

	/**
	 * Only stores the configuration; it takes effect only if called before the buttons are
	 * created.
	 */
	protected void addBotao(String texto, Action acao, String path, boolean visible, String toolTipMessage) {
		showBtnAdicional = Boolean.valueOf(visible);
		actionBtnAdicional = acao;
		pathImgAdicional = path;
		textoAdicional = texto;
		toolTipMessageAdicional = toolTipMessage;
	}

	@Override
	protected void okPressed() {
		// Clears any error, sets the return code and notifies listeners, and only then lets the
		// superclass close the dialog.
		setErrorMessage(null);
		setReturnCode(OK);
		notifyOk();
		super.okPressed();
	}

	public void updateMessage(String newMessage) {
		// Does nothing before the header exists or after the dialog is disposed.
		if (messageDialog != null && !messageDialog.isDisposed()) {
			iconErrorMessageDialog.setImage(
					ResourceManager.getPluginImage("br.com.velvonor.ecf",
							"assets/pagamento/cancelar16.png"));
			messageDialog.setText(newMessage);
			// Re-lays out the message block so the icon and the new text get their proper sizes.
			messageDialog.getParent().layout();
		}
	}

	@Override
	protected void cancelPressed() {
		// Listeners hear about the cancel before the dialog closes, as with OK.
		setReturnCode(CANCEL);
		notifyCancel();
		super.cancelPressed();
	}

	/**
	 * Adiciona um listener de OK e CANCEL
	 * 
	 * @param listener
	 */
	public void addOkCancelListener(OkCancelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove um listener de OK e CANCEL
	 * 
	 * @param listener
	 */
	public void removeOkCancelListener(OkCancelListener listener) {
		// List.remove takes out only the first occurrence of a listener that was added more than
		// once.
		listeners.remove(listener);
	}

	private void notifyOk() {
		notifyListeners(true);
	}

	private void notifyCancel() {
		notifyListeners(false);
	}

	/**
	 * The flag picks ok or cancel for every listener, and each one receives a null argument.
	 */
	private void notifyListeners(boolean ok) {
		for (OkCancelListener listener : listeners) {
			if (ok) {
				listener.ok(null);
			} else {
				listener.cancel(null);
			}
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 250);
	}

	@Override
	protected void configureShell(Shell shell) {
		// The window title bar shows the same text as the header title.
		shell.setText(getTitleDialog());
		super.configureShell(shell);
	}

	public void setTextoCancelar(String textoCancelar) {
		this.textoCancelar = textoCancelar;
	}

	public void setTextoOk(String textoOk) {
		this.textoOk = textoOk;
	}

	public void setImagemOk(Image imagemOk) {
		this.imagemOk = imagemOk;
	}

	public void setImagemCancel(Image imagemCancel) {
		this.imagemCancel = imagemCancel;
	}

	/* Configura o texto para exibir em uma seção dentro da Dialog */
	public void setTituloSection(String texto) {
		// Does nothing while sectionDialog is null.
		if (sectionDialog != null) {
			sectionDialog.setText(texto);
		}
	}

	/* Configura o "botão Ok" como o botão padrão */
	public void setDefaultButtonOk() {
		defaultButtonOk = true;
	}

	/* Retira a configuração do "botão Ok" como o botão padrão */
	public void removeDefaultButtonOk() {
		defaultButtonOk = false;
	}

	/* Configura o "botão Cancel" como o botão padrão */
	public void setDefaultButtonCancel() {
		defaultButtonCancel = true;
	}

	/* Retira a configuração do "botão Cancel" como o botão padrão */
	public void removeDefaultButtonCancel() {
		defaultButtonCancel = false;
	}

	/* Entrega a mensagem de erro ao salvar um registro no banco */
	protected String validarException(Exception e) {
		// Prefers the message of the SQLException that ExceptionHelper finds for e; when none is
		// found, it returns e's own message.
		SQLException exc = ExceptionHelper.getNextException(e);

		// Não tem mensagem específica
		if (exc == null) {
			return e.getMessage();
		} else {
			return exc.getMessage();
		}
	}

	/* Valida o objeto e verifica se o sistema está bloqueado */
	protected void validar(Object obj) throws ValidationException {
		try {
			// Bean validation runs first, so when the object is invalid the ValidationException
			// propagates and the system-lock check is not reached.
			ValidatorHelper.validar(obj);
			BloqueioSistemaHelper.validarSistemaBloqueado();
		} catch (ValidationException e) {
			throw e;
		}
	}

	/* Exibe a mensagem de erro de validação em uma Dialog */
	protected void showValidationDialog(String mensagem) {
		// Opens an ErroDialog showing the given message.
		new ErroDialog(mensagem).open();
	}

	/* Retorno a section que está dentro da Dialog */
	public Section getSectionDialog() {
		return sectionDialog;
	}

	/* Retorna o botão adicional que está na Dialog */
	public Button getBtnAdicional() {
		return btnAdicional;
	}

	/* Seta a cor do background dos botões da Dialog */
	public void setBackgroundButtonBar(Color backgroundColor) {
		// Read when the button bar is built, so it must be set before the dialog's contents are
		// created.
		backgroundButtonBar = backgroundColor;
	}

	/* Retorna a cor do background dos botões da Dialog */
	public Color getBackgroundButtonBar() {
		return backgroundButtonBar;
	}

	/* Seta a cor do background do corpo da Dialog */
	public void setBackgroundBody(Color backgroundColor) {
		backgroundBody = backgroundColor;
	}

	/* Retorna a cor do background do corpo da Dialog */
	public Color getBackgroundBody() {
		return backgroundBody;
	}

	/* Seta a cor do background do topo da Dialog */
	public void setBackgroundTop(Color backgroundColor) {
		// When set, the header uses this color with white text; it must be set before
		// createDialogArea runs.
		backgroundTop = backgroundColor;
	}

	/* Retorna a cor do background do topo da Dialog */
	public Color getBackgroundTop() {
		return backgroundTop;
	}
}
