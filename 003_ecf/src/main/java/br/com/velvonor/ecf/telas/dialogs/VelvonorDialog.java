/*
 * Base for the application's modal title-area dialogs: subclasses provide the initial size, title,
 * message and image, and place their widgets in the composite that createDialogArea returns, which
 * sits inside a forms Section. Setters such as setTextoOk, disableButtonOk or addBotao only store
 * values that createButtonsForButtonBar reads, so they must be called before JFace builds the
 * button bar, for example from a constructor or from createDialogArea. Pressing OK or Cancel sets
 * the return code and notifies each registered OkCancelListener before the standard JFace handling
 * closes the dialog. getConstrainedShellBounds lets the shell grow taller than getInitialSize when
 * the content needs more room.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.OkCancelListener;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;

import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public abstract class VelvonorDialog extends TitleAreaDialog {

	/**
	 * Notified in insertion order by notifyListeners; the list is iterated directly, so a listener
	 * must not add or remove listeners during its callback.
	 */
	private List<OkCancelListener> listeners = Lists.newArrayList();
	private final FormToolkit toolkit = new FormToolkit(Display.getDefault());
	/**
	 * Section style for the content area; it stays NO_TITLE only when a constructor receives
	 * titleBar false.
	 */
	private int sectionSyle = Section.NO_TITLE;

	protected Button buttonOk;
	protected Button buttonCancel;
	protected Button buttonDesativarReativar;
	/**
	 * A null value means no such button is created; true creates it labelled Desativar and false
	 * labelled Reativar.
	 */
	protected Boolean showBtnDesativarReativar = null;

	private String textoCancelar;
	private String textoOk;
	private Image imagemOk;
	private Image imagemCancel;
	private Section sectionDialog;

	/**
	 * Read once when the buttons are created; after that, change buttonOk or buttonCancel
	 * directly.
	 */
	private boolean buttonOkEnabled = true;
	private boolean buttonCancelarEnabled = true;

	private boolean defaultButtonOk = true;
	private boolean defaultButtonCancel = false;
	protected Button btnAdicional;
	/**
	 * Only an explicit true, set through addBotao, creates btnAdicional.
	 */
	protected Boolean showBtnAdicional = null;
	protected Composite parentComposite;
	private Action actionBtnAdicional;
	private String pathImgAdicional;
	private String textoAdicional;

	private String toolTipMessageAdicional;

	protected abstract Point getInitialSize();

	/**
	 * The size of getInitialSize() keeps its width and is the least height: the height grows to what
	 * the content needs at that width, about the same centre, and super keeps the dialog within the screen.
	 */
	@Override
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
		// For a requested 530x290 whose content needs 350 pixels at width 530, altura is 350 and y
		// moves up by (350-290)/2 = 30; content needing less keeps 290.
		int altura = Math.max(preferredSize.height, getShell().computeSize(preferredSize.width, SWT.DEFAULT, true).y);
		return super.getConstrainedShellBounds(new Rectangle(preferredSize.x, preferredSize.y - (altura - preferredSize.height) / 2, preferredSize.width, altura));
	}

	public abstract String getTitleDialog();

	public abstract String getMessageDialog();

	public abstract Image getImageDialog();

	public VelvonorDialog(boolean titleBar) {
		// Parents the dialog to the currently active shell and sets a system-modal style with a
		// close trim.
		super(ShellHelper.getActiveShell());
		setHelpAvailable(false);
		setShellStyle(SWT.SYSTEM_MODAL | SWT.CLOSE);
		if (titleBar == true) {
			this.sectionSyle = Section.TITLE_BAR;
		}
	}

	public VelvonorDialog() {
		super(ShellHelper.getActiveShell());
		setHelpAvailable(false);
		setShellStyle(SWT.SYSTEM_MODAL | SWT.CLOSE);
		this.sectionSyle = Section.TITLE_BAR;
	}

	/**
	 * Like the no-argument constructor, TITLE_BAR; the shell style is left as below.
	 */
	public VelvonorDialog(Shell parentShell) {
		this(parentShell, true);
	}

	public VelvonorDialog(Shell parentShell, boolean titleBar) {
		// Keeps the shell style chosen by TitleAreaDialog rather than the system-modal style set
		// by the constructors that take no shell.
		super(parentShell);
		setHelpAvailable(false);
		if (titleBar == true) {
			this.sectionSyle = Section.TITLE_BAR;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setTouchEnabled(true);
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		sectionDialog = toolkit.createSection(container, sectionSyle);
		toolkit.paintBordersFor(sectionDialog);

		// Subclasses that call super receive this client composite, not the parent, so their
		// widgets go inside the Section in a one-column grid.
		Composite composite = toolkit.createComposite(sectionDialog, SWT.NONE);
		toolkit.paintBordersFor(composite);
		sectionDialog.setClient(composite);
		composite.setLayout(new GridLayout(1, false));
		setTitle(getTitleDialog());
		setMessage(getMessageDialog());

		if (getImageDialog() != null) {
			setTitleImage(getImageDialog());
		}

		// Added to parent after the container, so the separator lies below the content and above
		// the button bar.
		Label lblSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		toolkit.adapt(lblSeparator, true, true);

		// Transparency comes from user preferences and applies to the whole shell.
		parent.getShell().setAlpha(PreferenciaHelper.getTransparenciaDialog());
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setTouchEnabled(true);
		// Falls back to JFace's standard labels and the bundled icons when no text or image was
		// set beforehand.
		buttonOk = createButton(parent, IDialogConstants.OK_ID, textoOk != null ? textoOk : IDialogConstants.OK_LABEL, defaultButtonOk);
		buttonOk.setImage(imagemOk != null ? imagemOk : ResourceManager.getPluginImage("funcoes/check16.png"));

		buttonCancel = createButton(parent, IDialogConstants.CANCEL_ID, textoCancelar != null ? textoCancelar : IDialogConstants.CANCEL_LABEL, defaultButtonCancel);
		buttonCancel.setImage(imagemCancel != null ? imagemCancel : ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));

		buttonOk.setEnabled(buttonOkEnabled);
		buttonCancel.setEnabled(buttonCancelarEnabled);

		buttonOk.setToolTipText("Pressione o botão para confirmar a operação");
		buttonCancel.setToolTipText("Pressione o botão para cancelar a operação");

		if (showBtnDesativarReativar != null) {
			// This button and btnAdicional are both created with ABORT_ID; JFace's own
			// buttonPressed acts only on the OK and Cancel ids, so their effect has to come from a
			// listener or an override.
			buttonDesativarReativar = createButton(parent, IDialogConstants.ABORT_ID, showBtnDesativarReativar ? "Desativar" : "Reativar", false);
			buttonDesativarReativar.setImage(showBtnDesativarReativar ? ResourceManager.getPluginImage("desativar/desativar16.png") : ResourceManager.getPluginImage("redo/redo16.png"));
		}

		if (showBtnAdicional != null && showBtnAdicional) {
			btnAdicional = createButton(parent, IDialogConstants.ABORT_ID, textoAdicional, false);
			if (pathImgAdicional != null) {
				btnAdicional.setImage(ResourceManager.getPluginImage(pathImgAdicional));
			}
			btnAdicional.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Runs the Action given to addBotao on every click.
					actionBtnAdicional.run();
				}
			});
			if (toolTipMessageAdicional != null) {
				btnAdicional.setToolTipText(toolTipMessageAdicional);
			}
		}

	}

	/**
	 * Only stores the settings; it has to be called before the button bar is built, and visible
	 * false leaves the button out.
	 */
	protected void addBotao(String texto, Action acao, String path, boolean visible, String toolTipMessage) {
		showBtnAdicional = visible;
		actionBtnAdicional = acao;
		pathImgAdicional = path;
		textoAdicional = texto;
		toolTipMessageAdicional = toolTipMessage;
	}

	@Override
	protected void okPressed() {
		// Clears any message left by a failed validation, then notifies listeners while the
		// widgets still exist, before super closes the dialog.
		setErrorMessage(null);
		setReturnCode(OK);
		notifyOk();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Listeners run before super closes the dialog, as in okPressed.
		setReturnCode(CANCEL);
		notifyCancel();
		super.cancelPressed();
	}

	/**
	 * Adiciona um listener ao dialog para tratar quando o botão Ok ou Cancelar
	 * for clicado.
	 * 
	 * @param listener
	 *            O listener que será notificado
	 */
	public void addOkCancelListener(OkCancelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove o listener para o dialog.
	 * 
	 * @param listener
	 *            O listener a ser removido.
	 */
	public void removeOkCancelListener(OkCancelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * notifica que o botão OK foi pressionado
	 */
	private void notifyOk() {
		notifyListeners(true);
	}

	/**
	 * notifica que cancelar foi pressionado
	 */
	private void notifyCancel() {
		notifyListeners(false);
	}

	/**
	 * Notifica os listeners
	 * 
	 * @param ok
	 *            true para acionar ok, false para acionar Cancel
	 */
	private void notifyListeners(boolean ok) {
		// Listeners always receive null as their argument, so they get no event data from it.
		for (OkCancelListener listener : listeners) {
			if (ok) {
				listener.ok(null);
			} else {
				listener.cancel(null);
			}
		}
	}

	@Override
	protected void configureShell(Shell shell) {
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

	public void setTituloSection(String texto) {
		// sectionDialog is assigned in createDialogArea, so this can only be called after that has
		// run.
		sectionDialog.setText(texto);
	}

	public void setDefaultButtonOk() {
		// Like the enable flags, these take effect only if called before
		// createButtonsForButtonBar; the default button is the one Enter triggers.
		this.defaultButtonOk = true;
	}

	public void removeDefaultButtonOk() {
		this.defaultButtonOk = false;
	}

	public void setDefaultButtonCancel() {
		this.defaultButtonCancel = true;
	}

	public void removeDefaultButtonCancel() {
		this.defaultButtonCancel = false;
	}

	public void disableButtonOk() {
		this.buttonOkEnabled = false;
	}

	public void disableButtonCancel() {
		this.buttonCancelarEnabled = false;
	}

	protected String validarException(Exception e) {
		// Prefers the message of the SQLException the helper finds for e and falls back to e's own
		// message when it finds none.
		SQLException exc = ExceptionHelper.getNextException(e);
		return exc == null ? e.getMessage() : exc.getMessage();
	}

	/**
	 * Runs the object's validation, then the system lock check; a ValidationException from either
	 * reaches the caller unchanged.
	 */
	protected void validar(Object obj) throws ValidationException {
		try {
			ValidatorHelper.validar(obj);
			BloqueioSistemaHelper.validarSistemaBloqueado();
		} catch (ValidationException e) {
			throw e;
		}
	}

	protected void showValidationDialog(String mensagem) {
		new ErroDialog(mensagem).open();
	}

	protected void showValidationDialog(String title, String mensagem) {
		new ErroDialog(mensagem).setMensagem(title).open();
	}

	public Section getSectionDialog() {
		return sectionDialog;
	}

	public Button getBtnAdicional() {
		return btnAdicional;
	}

	/**
	 * Builds a two-column row with a label and a text field in a new composite; the Text is not
	 * kept in a field, so callers reach it only through the returned container's children.
	 */
	public Control createDataDialogDesempenho(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		Label lblData = new Label(container, SWT.NONE);
		lblData.setText("Selecione a Data:");
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		Text txtData = new Text(container, SWT.BORDER);
		txtData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return container;
	}

}
