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
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Base dos editores de cadastro: um formulário com título, a área que a subclasse preenche em
 * addComponents e, embaixo, a barra de botões (Salvar, Excluir ou Desativar e os de addBotao).
 * SaveCommand (F12) e DeleteCommand (F11) chegam aqui por doSave e doDeleteDisable.
 */
public abstract class VelvonorEditor extends EditorPart implements ISaveablePart2 {

	private FormToolkit formToolkit;
	protected ScrolledForm form;
	protected Button btnSalvar;
	protected Button btnExcluir;
	private Button btnDesativar;
	private Composite compositeBottom;

	/**
	 * Defaults: Salvar and Excluir are shown and Desativar is hidden. These flags are read only in
	 * createPartControl, so setters must run before it.
	 */
	private boolean showExcluir = true;
	private boolean showDesativar = false;
	private boolean showSalvar = true;
	private String textoExcluir;
	private String textoSalvar;
	private String mensagemExcluir;
	private String mensagemDesativar;
	private Image imagemSalvar;

	public VelvonorEditor() {
		formToolkit = new FormToolkit(Display.getDefault());
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		form = formToolkit.createScrolledForm(parent);
		formToolkit.decorateFormHeading(form.getForm());
		GridLayout glBody = new GridLayout(1, false);
		glBody.marginWidth = 0;
		glBody.marginHeight = 0;
		form.getBody().setLayout(glBody);

		Composite compositeTop = formToolkit.createComposite(form.getBody(), SWT.NONE);
		// The top area takes all spare space, which keeps the button bar at the bottom.
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeTop);

		compositeBottom = formToolkit.createComposite(form.getBody(), SWT.NONE);
		compositeBottom.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		// Dez colunas: até dez botões numa linha.
		compositeBottom.setLayout(new GridLayout(10, false));
		formToolkit.paintBordersFor(compositeBottom);

		if (showSalvar) {
			// A blank textoSalvar keeps the default label "Salvar | F12".
			btnSalvar = criarBotao("Salvar | F12", textoSalvar, "funcoes/save-gnome32.png");
			if (imagemSalvar != null) {
				btnSalvar.setImage(imagemSalvar);
			}
			btnSalvar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					salvarRegistro();
				}
			});
		}
		if (showExcluir) {
			// The default is filled in here so the confirmation text is never empty.
			if (StringUtils.isBlank(mensagemExcluir)) {
				mensagemExcluir = "Tem certeza que deseja excluir o registro?";
			}
			btnExcluir = criarBotao("Excluir | F11", textoExcluir, "funcoes/delete-gnome32.png");
			btnExcluir.addSelectionListener(new ConfirmarExcluirDesativar());
		}
		if (showDesativar) {
			if (StringUtils.isBlank(mensagemDesativar)) {
				mensagemDesativar = "Tem certeza que deseja desativar o registro?";
			}
			btnDesativar = criarBotao("Desativar | F11", null, "desativar/desativar32.png");
			btnDesativar.addSelectionListener(new ConfirmarExcluirDesativar());
		}

		// Os campos vêm depois dos botões padrão, para que addBotao acrescente à mesma barra.
		addComponents(compositeTop);
		// Recomputes the scrolled area once the subclass fields exist, so the scroll bars match
		// the content.
		form.reflow(true);
	}

	private Button criarBotao(String textoPadrao, String texto, String imagem) {
		Button botao = new Button(compositeBottom, SWT.NONE);
		botao.setImage(ImageCache.getImage(imagem));
		// Null or blank custom text keeps the default label with its shortcut.
		botao.setText(StringUtils.isNotBlank(texto) ? texto : textoPadrao);
		botao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(botao, true, true);
		return botao;
	}

	/** Pergunta e, com "Sim" (YES_ID), exclui ou desativa o registro. */
	private class ConfirmarExcluirDesativar extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only YES runs the action. NO or closing the question does nothing.
			if (MessageHelper.openQuestionYesNo(getMensagemDesativarExcluir()) == IDialogConstants.YES_ID) {
				excluirDesativarRegistro();
			}
		}
	}

	protected abstract void salvarRegistro();

	protected abstract void excluirDesativarRegistro();

	protected abstract void addComponents(Composite compositeTop);

	/**
	 * Acrescenta um botão à barra de baixo; com visible falso não cria nada e devolve null. A
	 * imagem é um caminho dentro do plug-in br.com.velvonor.ecf.
	 */
	protected Button addBotao(String texto, final Action acao, String path, boolean visible) {
		// Callers must handle null when visible is false.
		if (!visible) {
			return null;
		}
		Button botao = new Button(compositeBottom, SWT.NONE);
		botao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		botao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		botao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", path));
		botao.setText(texto);
		formToolkit.adapt(botao, true, true);
		// Lays the bar out again so that a button added after the first layout still shows. With
		// ten columns, an eleventh button wraps to a new row.
		compositeBottom.layout(true);
		return botao;
	}

	/** Botão "Reativar", mostrado só para registros desativados. */
	protected Button addBotaoReativar(Action acao, boolean visible) {
		return addBotao("Reativar", acao, "assets/redo/redo32.png", visible);
	}

	protected void closeThisEditor() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The false argument closes without calling promptToSaveOnClose, so pending changes are
		// not offered for saving.
		activePage.closeEditor(this, false);
	}

	@Override
	public void setFocus() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// the editor may have been closed before this runs (the click that activates it closes it)
				if (form != null && !form.isDisposed())
					setAsyncFocus();
			}
		});
	}

	/**
	 * Like VelvonorPdvEditor.alterarTelaCheia: full screen and hidden menus follow the argument.
	 */
	public void alterarTelaCheia(boolean isTelaCheia) {
		// Focus is queued to run after the current event, once the menus and the shell have
		// changed.
		Display.getDefault().asyncExec(() -> setAsyncFocus());
		ApplicationWorkbenchWindowAdvisor.ocultarMenus(isTelaCheia);
		ShellHelper.getActiveShell().redraw();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(isTelaCheia);
	}

	/** Chamado depois da ativação do editor, para pôr o foco no primeiro campo. */
	protected void setAsyncFocus() {
		if (form != null && !form.isDisposed()) {
			form.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		// Editors that don't override this never report changes, so closing them never asks to
		// save.
		return false;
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
		// The length is unknown because salvarRegistro reports no progress.
		monitor.beginTask("Salvando registro...", IProgressMonitor.UNKNOWN);
		salvarRegistro();
		monitor.done();
	}

	public void doDeleteDisable(IProgressMonitor monitor) {
		// The task text follows showExcluir. As with F11, no confirmation is asked before the
		// action runs.
		monitor.beginTask((showExcluir ? "Excluindo" : "Desativando") + " registro...", IProgressMonitor.UNKNOWN);
		excluirDesativarRegistro();
		monitor.done();
	}

	/**
	 * Mensagem de erro para o usuário: a da SQLException encadeada, quando houver, senão a da
	 * própria exceção.
	 */
	public static String validarException(Exception e) {
		SQLException exc = ExceptionHelper.getNextException(e);
		return exc == null ? e.getMessage() : exc.getMessage();
	}

	@Override
	public int promptToSaveOnClose() {
		// YES saves and then still returns CANCEL, so the workbench does not close the editor
		// itself. A successful save closes it through closeThisEditor, and a failed one leaves it
		// open. NO reverts the pending changes and lets the close go on. Any other answer keeps
		// the editor open.
		int ret = MessageHelper.openQuestionYesNoCancel("O registro foi alterado. Deseja salvar as alterações?");
		// Sim = salvar (o editor fecha sozinho se salvar), Não = descartar as alterações.
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		return ISaveablePart2.CANCEL;
	}

	/**
	 * Validação das anotações da entidade e do bloqueio do sistema.
	 */
	protected void validar(Object obj) throws ValidationException {
		// Entity annotations are checked first. A blocked system fails even when the entity is
		// valid.
		ValidatorHelper.validar(obj);
		BloqueioSistemaHelper.validarSistemaBloqueado();
	}

	protected void showValidationDialog(String mensagem) {
		new ErroDialog(mensagem).open();
	}

	/** Desabilita o controle (Text, Combo, Button, Table), descendo nos Group. */
	protected void desativar(Control control) {
		habilitar(control, false);
	}

	protected void ativar(Control control) {
		habilitar(control, true);
	}

	private void habilitar(Control control, boolean habilitado) {
		// Classes are matched exactly, so subclasses of these widgets, and composites other than
		// Group, are left as they are.
		if (control.getClass().equals(Group.class)) {
			for (Control c : ((Group) control).getChildren()) {
				habilitar(c, habilitado);
			}
		}
		if (control.getClass().equals(Text.class) || control.getClass().equals(Combo.class) || control.getClass().equals(Button.class)
				|| control.getClass().equals(Table.class)) {
			control.setEnabled(habilitado);
		}
	}

	/**
	 * Excluir e Desativar nunca aparecem juntos: o último dos dois setters vale. Chamar antes de
	 * createPartControl (em init).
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

	public void setMensagemExcluir(String mensagemExcluir) {
		this.mensagemExcluir = mensagemExcluir;
	}

	public void setImagemSalvar(Image imagemSalvar) {
		this.imagemSalvar = imagemSalvar;
	}

	public String getMensagemDesativarExcluir() {
		if (showExcluir) {
			// Uses the same defaults as createPartControl, so the question is never blank even
			// when no message was set.
			return StringUtils.isBlank(mensagemExcluir) ? "Tem certeza que deseja excluir o registro?" : mensagemExcluir;
		}
		return StringUtils.isBlank(mensagemDesativar) ? "Tem certeza que deseja desativar o registro?" : mensagemDesativar;
	}

	public void setTitulo(String titulo) {
		// Needs form, so call this only from createPartControl onwards (for example in
		// addComponents). With the preference set, the heading stays empty.
		if (!PreferenciaHelper.isNaoMostrarTituloFormulario()) {
			form.setText(titulo);
		}
	}

	public void setImagem(Image image) {
		if (!PreferenciaHelper.isNaoMostrarTituloFormulario()) {
			form.setImage(image);
		}
	}

	public Button getBotaoExcluir() {
		return btnExcluir;
	}

	public Button getBtnDesativar() {
		return btnDesativar;
	}

	/**
	 * Liga os campos ao modelo; os editores com ligação de dados a sobrescrevem e a chamam depois
	 * de criar os campos. Sem ligação, null.
	 */
	protected DataBindingContext initDataBinding() {
		return null;
	}

	public ScrolledForm getForm() {
		return form;
	}

	public Composite getCompositeBottom() {
		return compositeBottom;
	}

	public static void abrirEditor(IEditorInput editorInput, String id) {
		EditorHelper.abrirEditor(editorInput, id);
	}

	public static void reabrirOrdemServico(Object documento) {
		EditorHelper.reabrirOrdemServico(documento);
	}
}
