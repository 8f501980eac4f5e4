/*
 * An abstract Eclipse editor base that builds a fixed form layout and hands its empty areas to a
 * subclass to fill. The layout has a top strip, a scrollable left and right area, and a bottom bar
 * with optional Salvar and Excluir-or-Desativar buttons. Flags, labels and messages set through
 * the setters are read once while createPartControl builds the widgets, so they must be set before
 * the part is created. Save and delete/disable requests all end in the two abstract methods
 * salvarRegistro and excluirDesativarRegistro. Those requests come from the buttons, doSave,
 * doDeleteDisable or the close prompt. Gaining focus also hides the menus and switches the window
 * to full screen.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class VelvonorPdvEditor extends EditorPart implements ISaveablePart2 {

	/**
	 * Created on the default display in the constructor; every composite and default button below
	 * is adapted through it so they share the form look.
	 */
	private FormToolkit formToolkit;
	protected Button btnSalvar;
	protected Button btnExcluir;
	private Button btnDesativar;
	private Composite compositeBottomRight;
	/**
	 * Not assigned in this class; setTitulo, setImagem and getForm read it, so a subclass has to
	 * set it before those are used.
	 */
	protected ScrolledForm form;
	private Composite compositeTop;

	/**
	 * These flags and texts are consumed by createPartControl, so changing them after the part
	 * exists does not alter the built widgets; showExcluir is also read later by doDeleteDisable
	 * and getMensagemDesativarExcluir.
	 */
	private boolean bottomVisible = true;
	private boolean showExcluir = true;
	private boolean showDesativar = false;
	private boolean showSalvar = false;
	private String textoExcluir;
	private String textoDesativar;
	private String textoSalvar;
	private String mensagemExcluir;
	private String mensagemDesativar;
	private Image imagemSalvar;

	public VelvonorPdvEditor() {
		formToolkit = new FormToolkit(Display.getDefault());
	}

	@Override
	public void createPartControl(Composite parent) {
		// FillLayout makes the single child composite take the whole editor area.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		final Composite composite = new Composite(parent, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// Two-column grid: the top strip spans both columns and two rows, then the left form
		// occupies column one for two rows while the right form and the button bar stack in column
		// two.
		composite.setLayout(new GridLayout(2, false));

		compositeTop = new Composite(composite, SWT.NONE);
		// The top strip shares bottomVisible with the button bar, so showBottom(false) hides both;
		// visibility alone does not set GridData.exclude, so their grid cells keep their space.
		compositeTop.setVisible(bottomVisible);
		GridLayout glCompositeTop = new GridLayout(1, false);
		glCompositeTop.verticalSpacing = 0;
		glCompositeTop.marginWidth = 0;
		glCompositeTop.marginHeight = 0;
		glCompositeTop.horizontalSpacing = 0;
		compositeTop.setLayout(glCompositeTop);
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2));
		formToolkit.adapt(compositeTop);
		formToolkit.paintBordersFor(compositeTop);

		final ScrolledForm formLeft = formToolkit.createScrolledForm(composite);
		GridData formLeftGD = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		formLeft.setLayoutData(formLeftGD);
		formToolkit.paintBordersFor(formLeft);
		GridLayout gridLayoutFormLeft = new GridLayout(1, false);
		gridLayoutFormLeft.horizontalSpacing = 0;
		gridLayoutFormLeft.marginHeight = 0;
		gridLayoutFormLeft.marginWidth = 0;
		gridLayoutFormLeft.verticalSpacing = 0;
		formLeft.getBody().setLayout(gridLayoutFormLeft);
		formLeft.setExpandHorizontal(true);
		formLeft.setExpandVertical(true);

		final Composite compositeLeft = new Composite(formLeft.getBody(), SWT.NONE);
		GridData compositeLeftGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		compositeLeft.setLayoutData(compositeLeftGD);
		compositeLeft.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeLeft);
		formToolkit.paintBordersFor(compositeLeft);

		final ScrolledForm formRight = formToolkit.createScrolledForm(composite);
		GridData formRightGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		formRight.setLayoutData(formRightGD);
		formToolkit.paintBordersFor(formRight);
		GridLayout gridLayoutFormRight = new GridLayout(1, false);
		gridLayoutFormRight.verticalSpacing = 0;
		gridLayoutFormRight.marginWidth = 0;
		gridLayoutFormRight.marginHeight = 0;
		gridLayoutFormRight.horizontalSpacing = 0;
		formRight.getBody().setLayout(gridLayoutFormRight);
		formRight.setExpandHorizontal(true);
		formRight.setExpandVertical(true);

		final Composite compositeRight = new Composite(formRight.getBody(), SWT.NONE);
		GridData compositeRightGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		compositeRight.setLayoutData(compositeRightGD);
		compositeRight.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeRight);
		formToolkit.paintBordersFor(compositeRight);

		final ScrolledForm formBottom = formToolkit.createScrolledForm(composite);
		formBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(formBottom);
		GridLayout gridLayoutFormBottom = new GridLayout(1, false);
		gridLayoutFormBottom.verticalSpacing = 0;
		gridLayoutFormBottom.marginWidth = 0;
		gridLayoutFormBottom.marginHeight = 0;
		gridLayoutFormBottom.horizontalSpacing = 0;
		formBottom.getBody().setLayout(gridLayoutFormBottom);
		formBottom.setExpandHorizontal(true);
		formBottom.setExpandVertical(true);
		compositeBottomRight = new Composite(formBottom.getBody(), SWT.NONE);
		// Ten columns let up to ten buttons sit in one row, placed left to right in creation
		// order: Salvar, then Excluir or Desativar, then any added by addComponents.
		GridLayout glcompositeBottomRight = new GridLayout(10, false);
		compositeBottomRight.setLayout(glcompositeBottomRight);
		compositeBottomRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeBottomRight.setVisible(bottomVisible);
		formToolkit.adapt(compositeBottomRight);
		formToolkit.paintBordersFor(compositeBottomRight);

		// btnSalvar is created only when showSalvar is true, so it stays null otherwise and
		// subclasses touching it must check.
		if (showSalvar) {
			btnSalvar = new Button(compositeBottomRight, SWT.NONE);
			btnSalvar.setVisible(showSalvar);
			btnSalvar.setImage(ImageCache.getImage("funcoes/save-gnome32.png"));
			// An image set through setImagemSalvar replaces the cached default icon.
			if (imagemSalvar != null) {
				btnSalvar.setImage(imagemSalvar);
			}
			btnSalvar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					salvarRegistro();
				}
			});
			btnSalvar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			formToolkit.adapt(btnSalvar, true, true);

			// The default label is replaced only when textoSalvar has non-whitespace text; null or
			// "  " keeps "Salvar | F12".
			btnSalvar.setText("Salvar | F12");
			if (StringUtils.isNotBlank(textoSalvar)) {
				btnSalvar.setText(textoSalvar);
			}
		}

		if (showExcluir) {
			btnExcluir = new Button(compositeBottomRight, SWT.NONE);
			btnExcluir.setImage(ImageCache.getImage("funcoes/delete-gnome32.png"));
			btnExcluir.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// mensagemExcluir is read at click time, so the default filled in further down
					// is already in place when the dialog opens.
					int ret = MessageHelper.openQuestionYesNo(mensagemExcluir);
					// The record is removed only when the dialog returns YES_ID. Any other answer
					// leaves it untouched.
					if (ret == IDialogConstants.YES_ID) {
						excluirDesativarRegistro();
					}
				}
			});
			btnExcluir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(btnExcluir, true, true);
			btnExcluir.setText("Excluir | F11");
			if (StringUtils.isNotBlank(textoExcluir)) {
				btnExcluir.setText(textoExcluir);
			}
			// A null or blank message is overwritten in the field itself, so
			// getMensagemDesativarExcluir returns this default once the part has been built.
			if (StringUtils.isBlank(mensagemExcluir)) {
				mensagemExcluir = "Tem certeza que deseja excluir o registro?";
			}
		}

		// Desativar is the alternative to Excluir; it reuses the F11 label and the same
		// excluirDesativarRegistro, and the showExcluir flag tells which one is active.
		if (showDesativar) {
			btnDesativar = new Button(compositeBottomRight, SWT.NONE);
			btnDesativar.setImage(ImageCache.getImage("desativar/desativar32.png"));
			btnDesativar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int ret = MessageHelper.openQuestionYesNo(mensagemDesativar);
					// As with Excluir, only answer YES_ID runs the shared excluirDesativarRegistro.
					if (ret == IDialogConstants.YES_ID) {
						excluirDesativarRegistro();
					}
				}
			});
			btnDesativar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(btnDesativar, true, true);
			btnDesativar.setText("Desativar | F11");
			if (StringUtils.isNotBlank(textoDesativar)) {
				btnDesativar.setText(textoDesativar);
			}
			if (StringUtils.isBlank(mensagemDesativar)) {
				mensagemDesativar = "Tem certeza que deseja desativar o registro?";
			}
		}

		formLeft.setContent(compositeLeft);
		formLeft.setMinSize(compositeLeft.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Both the arrow step and the page step of the scroll bar are 15 pixels.
		formLeft.getVerticalBar().setPageIncrement(15);
		formLeft.getVerticalBar().setIncrement(15);

		formRight.setContent(compositeRight);
		formRight.setMinSize(compositeRight.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		formRight.getVerticalBar().setPageIncrement(15);
		formRight.getVerticalBar().setIncrement(15);

		// The subclass hook runs last, after the default buttons exist, so anything it adds to
		// compositeBottomRight lands to their right.
		addComponents(composite, compositeTop, compositeLeft, compositeRight, compositeBottomRight);
	}

	/**
	 * Called by the Salvar button, doSave and a YES answer in promptToSaveOnClose.
	 */
	protected abstract void salvarRegistro();

	/**
	 * Called after a YES confirmation from the Excluir or Desativar button and by doDeleteDisable,
	 * so it serves both modes.
	 */
	protected abstract void excluirDesativarRegistro();

	/**
	 * Receives the outer grid composite and the four areas built above; the left and right areas
	 * already have a one-column GridLayout.
	 */
	protected abstract void addComponents(Composite composite, Composite compositeTop, Composite compositeLeft, Composite compositeRight, Composite compositeBottomRight);

	/**
	 * Returns null when visible is false, and callers must handle that. The image path is resolved
	 * inside the br.com.velvonor.ecf plugin.
	 */
	protected Button addBotao(String texto, Composite compositeBtnNewButton, final Action acao, String path, boolean visible) {
		if (!visible) {
			return null;
		}
		Button btnNewButton = new Button(compositeBtnNewButton, SWT.NONE);
		// Unlike the default buttons, which keep their natural size, added buttons fill their cell
		// and grab extra space in both directions.
		GridData gdBtnNewButton = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdBtnNewButton.horizontalIndent = 0;
		gdBtnNewButton.verticalIndent = 1;
		btnNewButton.setLayoutData(gdBtnNewButton);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		// Looks the image up inside the named plugin through the WindowBuilder ResourceManager.
		btnNewButton.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", path));
		btnNewButton.setText(texto);
		btnNewButton.setFont(SWTResourceManager.getFont("Open Sans Semibold", 9, SWT.NORMAL));
		formToolkit.adapt(btnNewButton, true, true);
		return btnNewButton;
	}

	protected Button addBotaoReativar(Action acao, boolean visible) {
		// compositeBottomRight exists only after createPartControl has begun, so this belongs in
		// addComponents or later.
		return addBotao("Reativar", compositeBottomRight, acao, "assets/redo/redo32.png", visible);
	}

	protected void closeThisEditor() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Passing false closes the editor without any save prompt.
		activePage.closeEditor(this, false);
	}

	protected void closeThisEditorWithSave() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Passing true lets the workbench ask about unsaved changes before closing, which for this
		// ISaveablePart2 goes through promptToSaveOnClose.
		activePage.closeEditor(this, true);
	}

	@Override
	public void setFocus() {
		// setAsyncFocus is queued to run after the current event finishes; each focus gain also
		// forces menus hidden and the window to full screen.
		Display.getDefault().asyncExec(() -> setAsyncFocus());
		ApplicationWorkbenchWindowAdvisor.ocultarMenus(true);
		ShellHelper.getActiveShell().redraw();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(true);
	}
	
	public void alterarTelaCheia(boolean isTelaCheia) {
		// Same steps as setFocus, but the caller chooses whether full screen and hidden menus are
		// turned on or off.
		Display.getDefault().asyncExec(() -> setAsyncFocus());
		ApplicationWorkbenchWindowAdvisor.ocultarMenus(isTelaCheia);
		ShellHelper.getActiveShell().redraw();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(isTelaCheia);
	}

	/**
	 * Empty hook that subclasses override to move focus to a control once the editor is shown.
	 */
	protected void setAsyncFocus() {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The monitor must be non-null; the work is reported as of unknown length because
		// salvarRegistro gives no progress.
		monitor.beginTask("Salvando registro...", IProgressMonitor.UNKNOWN);
		salvarRegistro();
		monitor.done();
	}

	public void doDeleteDisable(IProgressMonitor monitor) {
		// The label follows showExcluir: after setShowDesativar(true) it reads "Desativando
		// registro...".
		monitor.beginTask((showExcluir ? "Excluindo" : "Desativando") + " registro...", IProgressMonitor.UNKNOWN);
		excluirDesativarRegistro();
		monitor.done();
	}

	public static String validarException(Exception e) {
		// Prefers the message of the SQLException found by ExceptionHelper and falls back to the
		// exception's own message when none is returned.
		SQLException exc = ExceptionHelper.getNextException(e);
		return exc == null ? e.getMessage() : exc.getMessage();
	}

	protected void addEnterNextListener(final Control controle) {
		controle.addTraverseListener(e -> {
			// Enter moves focus to the next control in tab order, as Tab would.
			if (e.character == '\r') {
				controle.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});
	}

	/**
	 * Excluir and Desativar are mutually exclusive through these setters; the last call wins, and
	 * setShowDesativar(false) leaves neither button shown.
	 */
	public void setShowDesativar(boolean showDesativar) {
		this.showDesativar = showDesativar;
		this.showExcluir = false;
	}

	public void setShowExcluir(boolean showExcluir) {
		this.showExcluir = showExcluir;
		this.showDesativar = false;
	}

	public void setShowSalvar(boolean showSalvar) {
		this.showSalvar = showSalvar;
	}

	public void setTextoSalvar(String texto) {
		this.textoSalvar = texto;
	}

	public void setTextoExcluir(String texto) {
		this.textoExcluir = texto;
	}

	public void setTextoDesativar(String texto) {
		this.textoDesativar = texto;
	}

	public void setMensagemExcluir(String mensagemExcluir) {
		this.mensagemExcluir = mensagemExcluir;
	}

	public void setMensagemDesativar(String mensagemDesativar) {
		this.mensagemDesativar = mensagemDesativar;
	}

	public void setImagemSalvar(Image imagemSalvar) {
		this.imagemSalvar = imagemSalvar;
	}

	public Image getImagemSalvar() {
		return imagemSalvar;
	}

	public void showBottom(boolean show) {
		// Only stored here; it takes effect when createPartControl sets the top strip and button
		// bar visibility.
		this.bottomVisible = show;
	}

	public void setBackgroudColor(Color cor) {
		formToolkit.setBackground(cor);
	}

	public void setTitulo(String titulo) {
		// When the preference to hide form titles is on, the title is not set at all.
		if (!PreferenciaHelper.isNaoMostrarTituloFormulario()) {
			form.setText(titulo);
		}
	}

	public void setImagem(Image image) {
		if (!PreferenciaHelper.isNaoMostrarTituloFormulario()) {
			form.setImage(image);
		}
	}

	public int promptToSaveOnClose() {
		int ret = MessageHelper.openQuestionYesNoCancel("O registro foi alterado. Deseja salvar as alterações?");

		// Answer code YES_ID means the record is saved, and the method then falls through to return
		// CANCEL.
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}

		// Answer code NO_ID discards pending entity changes and returns NO, so the editor closes
		// without saving. Any other answer returns CANCEL.
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}

		return ISaveablePart2.CANCEL;
	}

	public Button getBotaoExcluir() {
		return btnExcluir;
	}

	public Button getBtnDesativar() {
		return btnDesativar;
	}

	protected void validar(Object obj) throws ValidationException {
		// Runs object validation first; if ValidatorHelper throws, the system-block check is never
		// reached.
		ValidatorHelper.validar(obj);
		BloqueioSistemaHelper.validarSistemaBloqueado();
	}

	protected void showValidationDialog(String mensagem) {
		new ErroDialog(mensagem).open();
	}

	protected void desativar(Control control) {

		// Matching uses the exact class, so only a plain Group is searched recursively; a
		// Composite or a subclass of Group is neither entered nor changed.
		if (control.getClass().equals(Group.class)) {
			Group g = (Group) control;
			for (Control c : g.getChildren()) {
				desativar(c);
			}
		}

		// Only exact Text, Combo, Button and Table instances are disabled; passing a Composite
		// directly changes nothing.
		if (control.getClass().equals(Text.class) || control.getClass().equals(Combo.class) || control.getClass().equals(Button.class) || control.getClass().equals(Table.class)) {
			control.setEnabled(false);
		}
	}

	/**
	 * Mirror of desativar with the same exact-class rules, enabling instead of disabling.
	 */
	protected void ativar(Control control) {

		if (control.getClass().equals(Group.class)) {
			Group g = (Group) control;
			for (Control c : g.getChildren()) {
				ativar(c);
			}
		}

		if (control.getClass().equals(Text.class) || control.getClass().equals(Combo.class) || control.getClass().equals(Button.class) || control.getClass().equals(Table.class)) {
			control.setEnabled(true);
		}
	}

	public String getMensagemDesativarExcluir() {
		// Before createPartControl this is null unless a setter supplied the message, because the
		// defaults are filled in while the buttons are built.
		return showExcluir ? mensagemExcluir : mensagemDesativar;
	}

	public static void abrirEditor(IEditorInput editorInput, String id) {
		EditorHelper.abrirEditor(editorInput, id);
	}
	
	public void redrawBotoes() {
		// compositeBottomRight is null until createPartControl runs, so this must not be called
		// earlier.
		compositeBottomRight.redraw();
	}
	
	public static void reabrirOrdemServico(Object documento) {
		EditorHelper.reabrirOrdemServico(documento);
	}
	
	public ScrolledForm getForm() {
		return form;
	}
}
