package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Base for record-editing dialogs. Subclasses supply title, message, image, size and the save and
 * delete/deactivate logic, and set the show flags before the dialog opens, because the button bar
 * reads them only once, when it is built.
 */
public abstract class VelvonorCadastroDialog extends TitleAreaDialog {

	/**
	 * The toolkit is created with the dialog and is disposed when the dialog closes; every
	 * composite and section below comes from it.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getDefault());
	private Section sectionDialog;
	private Button btnSalvar;
	private Button btnExcluir;
	private Button btnDesativar;

	private boolean showExcluir;
	private boolean showDesativar;
	private boolean showSalvar;
	private boolean closeSectionTitle;
	private boolean topoDialogPersonalizado;
	private String mensagemExcluir;
	private String mensagemDesativar;

	private Composite compositeButtonBar;
	private List<Integer> buttonList;
	private List<String> buttonText;
	private List<Action> buttonAction;
	private List<String> buttonImage;
	private List<Boolean> buttonVisible;

	/*
	 * Método onde vai ficar a lógica de salvar
	 */
	protected abstract void salvarRegistro();

	/**
	 * One hook serves both Excluir and Desativar, since the setters allow only one of those
	 * buttons at a time.
	 */
	protected abstract void excluirDesativarRegistro();

	protected abstract DataBindingContext initDataBinding();

	public VelvonorCadastroDialog() {
		super(ShellHelper.getActiveShell());
		this.buttonList = new ArrayList<Integer>();
		this.buttonText = new ArrayList<String>();
		this.buttonAction = new ArrayList<Action>();
		this.buttonImage = new ArrayList<String>();
		this.buttonVisible = new ArrayList<Boolean>();
		this.mensagemExcluir = "Deseja realmente excluir o registro?";
		this.mensagemDesativar = "Tem certeza que deseja desativar o registro?";
		this.setHelpAvailable(false);

		// System modal, with only a close button, so the user cannot reach other windows while
		// editing.
		this.setShellStyle(SWT.CLOSE | SWT.SYSTEM_MODAL);
	}

	/*
	 * Método que volta o tamanho padrão do Dialog
	 * Deve ser implementado pelas classes filhas para ajustar o tamanho da janela filha
	 */
	protected abstract Point getInitialSize();

	/**
	 * The size of getInitialSize() keeps its width and is the least height: the height grows to what
	 * the content needs at that width, about the same centre, and super keeps the dialog within the screen.
	 */
	@Override
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
		int altura = Math.max(preferredSize.height, getShell().computeSize(preferredSize.width, SWT.DEFAULT, true).y);
		return super.getConstrainedShellBounds(new Rectangle(preferredSize.x, preferredSize.y - (altura - preferredSize.height) / 2, preferredSize.width, altura));
	}

	@Override
	public boolean close() {
		boolean fechou = super.close();
		if (fechou) {
			toolkit.dispose();
		}
		return fechou;
	}

	/*
	 * O Title do Dialog
	 * Deve ser implementado pelas classes filhas
	 */
	public abstract String getTitleDialog();

	/*
	 * O Message do Dialog
	 * Deve ser implementado pelas classes filhas
	 */
	public abstract String getMessageDialog();
	
	/*
	 * A Imagem do Dialog
	 * Deve ser implementado pelas classes filhas
	 */
	public abstract Image getImageDialog();

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		parent.setTouchEnabled(true);

		/*
		 * Container padrão de todos os Dialogs
		 */
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		/*
		 * Seção padrão de todos os Dialogs
		 */
		sectionDialog = toolkit.createSection(container, isCloseSectionTitle() ? Section.NO_TITLE : Section.TITLE_BAR);
		toolkit.paintBordersFor(sectionDialog);
		sectionDialog.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		/*
		 * Composite dentro da seção, será utilizado pelos Dialogs filhos para
		 * posicionar seus conteúdos
		 */
		Composite composite = toolkit.createComposite(sectionDialog, SWT.NONE);
		toolkit.paintBordersFor(composite);
		// The section shows this composite as its client, and the composite is what subclasses
		// fill in.
		sectionDialog.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		/*
		 * Informações da barra de título (Title Area) 
		 */
		setTitle(getTitleDialog());
		setMessage(getMessageDialog());
		// The title image is set only when the subclass returns one, so a null image keeps the
		// default.
		if (getImageDialog() != null) {
			setTitleImage(getImageDialog());
		}

		// The separator goes on the parent, not the container, so it sits below the section and
		// above the button bar.
		Label lblSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		toolkit.adapt(lblSeparator, true, true);

		// Subclasses get the inner composite rather than the container, so their controls land
		// inside the section.
		return composite;
	}

	/*
	 * Padrão de criação de container para dialogs sem section
	 */
	protected Control createDialogAreaSemSection(Composite parent) {
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		parent.setTouchEnabled(true);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite composite = toolkit.createComposite(container, SWT.NONE);
		toolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(1, false));

		setTitle(getTitleDialog());
		setMessage(getMessageDialog());
		if (getImageDialog() != null) {
			setTitleImage(getImageDialog());
		}

		return composite;
	}
	
	/**
	 * Padrão de criação de container para dialogs sem section com espaço vertical necessário
	 */
	protected Control createDialogAreaSemSection(Composite parent, int alturaVertical) {
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		parent.setTouchEnabled(true);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Height hint in pixels for the container, e.g. 300 reserves 300 pixels of vertical space
		// in the grid.
		gridData.heightHint  = alturaVertical;
		container.setLayoutData(gridData);

		Composite composite = toolkit.createComposite(container, SWT.NONE);
		toolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(1, false));

		setTitle(getTitleDialog());
		setMessage(getMessageDialog());
		if (getImageDialog() != null) {
			setTitleImage(getImageDialog());
		}

		return composite;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		/*
		 * Gerando um Composite para a Barra De Botões
		 */
		compositeButtonBar = new Composite(parent, SWT.NONE);
		compositeButtonBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		GridLayout layout = new GridLayout();
		// Ten columns hold Salvar, Excluir or Desativar, the extra buttons and the standard bar on
		// one row. Past ten, the next widget wraps to a new row.
		layout.numColumns = 10;
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		compositeButtonBar.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		compositeButtonBar.setLayoutData(data);
		compositeButtonBar.setFont(parent.getFont());

		/*
		 * Criando o botão salvar
		 */
		if (showSalvar) {
			btnSalvar = new Button(compositeButtonBar, SWT.NONE);
			btnSalvar.setText("Salvar");
			btnSalvar.setImage(ResourceManager.getPluginImage("funcoes/save-gnome32.png"));
			btnSalvar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					salvarRegistro();
				}
			});
			GridData btnSalvarData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
			// Horizontal indent of 7 dialog units, converted using the dialog font, matching every
			// other button in the bar.
			btnSalvarData.horizontalIndent = convertHorizontalDLUsToPixels(7);
			btnSalvar.setLayoutData(btnSalvarData);
		}

		/*
		 * Criando o botão excluir
		 */
		if (showExcluir) {
			btnExcluir = new Button(compositeButtonBar, SWT.NONE);
			btnExcluir.setText("Excluir");
			btnExcluir.setImage(ResourceManager.getPluginImage("funcoes/delete-gnome32.png"));
			btnExcluir.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int retorno = MessageHelper.openQuestionYesNo(mensagemExcluir);
					// The button only proceeds when openQuestionYesNo returns YES_ID and returns on any
					// other value, so the record changes only on that answer.
					if (retorno != IDialogConstants.YES_ID) {
						return;
					}
					excluirDesativarRegistro();
				}
			});
			GridData btnExcluirData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
			btnExcluirData.horizontalIndent = convertHorizontalDLUsToPixels(7);
			btnExcluir.setLayoutData(btnExcluirData);
		}

		/*
		 * Criando o botão desativar
		 */
		if (showDesativar) {
			btnDesativar = new Button(compositeButtonBar, SWT.NONE);
			btnDesativar.setText("Desativar");
			btnDesativar.setImage(ImageCache.getImage("desativar/desativar32.png"));
			btnDesativar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int retorno = MessageHelper.openQuestionYesNo(mensagemDesativar);
					if (retorno != IDialogConstants.YES_ID) {
						return;
					}
					excluirDesativarRegistro();
				}
			});
			GridData btnDesativarData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
			btnDesativarData.horizontalIndent = convertHorizontalDLUsToPixels(7);
			btnDesativar.setLayoutData(btnDesativarData);
			toolkit.adapt(btnDesativar, true, true);

		}
		
		// Extra buttons registered through addBotao are created here, after the fixed ones and in
		// registration order, because compositeButtonBar only exists at this point.
		if (buttonList.size() > 0) {
			for (int i = 0; i < buttonList.size(); i++) {
				addBotaoList(buttonText.get(i), buttonAction.get(i), buttonImage.get(i), buttonVisible.get(i));
			}
		}

		// The standard bar is nested inside the custom bar and pushed to the right end.
		Control buttonControl = super.createButtonBar(compositeButtonBar);
		buttonControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		return compositeButtonBar;

	}

	/**
	 * This only queues the button, so it must be called before the button bar is built; later
	 * calls have no effect on the bar. Invisible buttons are never queued.
	 */
	protected void addBotao(String texto, Action acao, String path, boolean visible) {

		if (!visible) {
			return;
		}

		// Entries are kept in five parallel lists that must stay the same length, because
		// createButtonBar reads them by shared index.
		this.buttonList.add(buttonList.size() + 1);
		this.buttonText.add(texto);
		this.buttonAction.add(acao);
		this.buttonImage.add(path);
		this.buttonVisible.add(visible);
	}

	/**
	 * This needs compositeButtonBar to exist already, so it is only valid during or after
	 * createButtonBar. The image path is resolved inside the br.com.velvonor.ecf plugin.
	 */
	protected Button addBotaoList(String texto, final Action acao, String path, boolean visible) {
		// Criando um botão adicional da barra de botões
		
		Button btnNewButton = new Button(compositeButtonBar, SWT.NONE);
		btnNewButton.setText(texto);
		btnNewButton.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", path));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});

		GridData btnNewButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		btnNewButtonData.horizontalIndent = convertHorizontalDLUsToPixels(7);
		btnNewButton.setLayoutData(btnNewButtonData);
		return btnNewButton;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}

	public boolean isShowExcluir() {
		return showExcluir;
	}

	public void setShowExcluir(boolean showExcluir) {
		// Excluir and Desativar are mutually exclusive, and whichever setter is called last wins.
		this.showExcluir = showExcluir;
		this.showDesativar = false;
	}

	/**
	 * Calling this turns showExcluir off, even when the value passed is false.
	 */
	public void setShowDesativar(boolean showDesativar) {
		this.showDesativar = showDesativar;
		this.showExcluir = false;
	}

	public boolean isShowSalvar() {
		return showSalvar;
	}

	public void setShowSalvar(boolean showSalvar) {
		this.showSalvar = showSalvar;
	}

	public void setCloseSectionTitle(boolean closeSectionTitle) {
		this.closeSectionTitle = closeSectionTitle;
	}

	public boolean isCloseSectionTitle() {
		return closeSectionTitle;
	}

	public void setTopoDialogPersonalizado(boolean topoDialogPersonalizado) {
		this.topoDialogPersonalizado = topoDialogPersonalizado;
	}

	public boolean isTopoDialogPersonalizado() {
		return topoDialogPersonalizado;
	}

	public void setMensagemExcluir(String mensagemExcluir) {
		this.mensagemExcluir = mensagemExcluir;
	}

	public void setMensagemDesativar(String mensagemDesativar) {
		this.mensagemDesativar = mensagemDesativar;
	}

	/**
	 * Retorna a mensagem da SQLException encadeada, se houver,
	 * ou a mensagem da própria exceção.
	 */
	protected String validarException(Exception e) {
		String mensagem;
		SQLException exc = ExceptionHelper.getNextException(e);
		if (exc != null) {
			mensagem = exc.getMessage();
			return mensagem;
		}
		mensagem = e.getMessage();
		return mensagem;
	}

	/**
	 * Valida a entidade e verifica se o sistema está bloqueado.
	 * @param obj entidade a ser validada. 
	 * @throws ValidationException em caso de inconsistência na validação de dados.
	 */
	protected void validar(Object obj) throws ValidationException {
		// Entity validation runs first, so a system lock is checked only once the data is valid.
		// Both failures reach the caller as ValidationException.
		try {
			ValidatorHelper.validar(obj);
			BloqueioSistemaHelper.validarSistemaBloqueado();
		} catch (ValidationException e) {
			throw e;
		}
	}
}
