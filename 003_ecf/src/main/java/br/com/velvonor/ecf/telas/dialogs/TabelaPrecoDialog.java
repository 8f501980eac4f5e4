/*
 * Dialog that creates or edits a TabelaPreco: createDialogArea builds a form whose fields are
 * two-way bound to the entity, plus a table of linked users, and calls initDataBinding only after
 * every bound widget exists. Two objects are shared between the listeners, bindings and
 * buttonPressed: the tabelaPreco instance and the usuarios list shown in the table. On OK the
 * entity gets the user list and is validated, then checked for a duplicate code and for a
 * percentage discount of 100 or more, and only then saved through TabelaPrecoService. Every close
 * reverts pending entity changes through EntityManagerHelper.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco.BaseCalculoOperacao;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco.FormaOperacao;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco.TipoOperacao;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class TabelaPrecoDialog extends VelvonorDialog {
	private Text txtCodigo;
	private Text txtNome;
	private ComboViewer cvTipoOperacao;
	private ComboViewer cvFormaOperacao;
	private Combo comboFormas;
	private Text txtObservacao;
	private Text txtValor;

	/**
	 * Starts as a blank entity for creation; the editing constructor replaces it. Bindings and
	 * listeners all write into whichever instance is held here when createDialogArea runs.
	 */
	private TabelaPreco tabelaPreco = new TabelaPreco();
	private TabelaPrecoService tabelaPrecoService = new TabelaPrecoService();
	/**
	 * Filled by initDataBinding; package-private rather than private.
	 */
	DataBindingContext bindingContext;
	private Button btnCustoDoProduto;
	private Button btnValorDeVenda;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvUsuarios;
	/**
	 * Holds the table's user list. It starts as the list returned by tabelaPreco.getUsuarios() and
	 * is created lazily on the first add if that was null.
	 */
	private List<Usuario> usuarios;

	/**
	 * ConstrutorPadrao
	 * 
	 * @param parentShell
	 */
	public TabelaPrecoDialog(final Shell parentShell) {
		super(parentShell, true);
	}

	/**
	 * Construtor para edicao
	 * 
	 * @param tabelaPreco
	 */
	public TabelaPrecoDialog(final Shell parentShell, final TabelaPreco tabelaPreco) {
		super(parentShell, true);
		// Must be set before the dialog is opened, because createDialogArea and initDataBinding
		// read this field when they build the form.
		this.tabelaPreco = tabelaPreco;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		this.setTitle("Cadastrar/editar tabela de preço");
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NULL);
		// The grid has five columns, and each row below fills exactly five cells. Row one is label
		// plus text (2) plus three empty labels, so the Nome label starts a new row.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label lblCdigo = new Label(container, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigo.setText("Código");

		txtCodigo = new Text(container, SWT.BORDER);
		final GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtext.widthHint = 107;
		txtCodigo.setLayoutData(gdtext);

		// Filler cells that complete the five-column Código row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		final Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new Text(container, SWT.BORDER);
		final GridData gdTxtNome = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtNome.widthHint = 153;
		txtNome.setLayoutData(gdTxtNome);

		final Label lblTipoOperacao = new Label(container, SWT.NONE);
		lblTipoOperacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoOperacao.setText("Tipo da operação");

		cvTipoOperacao = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoOperacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoOperacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((TipoOperacao) element).getNome();
			}
		});
		cvTipoOperacao.setInput(TipoOperacao.values());
		final Combo comboTipos = cvTipoOperacao.getCombo();
		final GridData gdComboTipos = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdComboTipos.widthHint = 118;
		comboTipos.setLayoutData(gdComboTipos);
		// Selecting on the Combo directly does not notify the viewer's listeners, so this only
		// sets the visible initial item; the binding later pushes the model's value into the
		// viewer.
		comboTipos.select(0);

		cvTipoOperacao.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// The index is read from the underlying Combo, so it follows the order of
				// TipoOperacao.values() given as input.
				final int selectionIndex = cvTipoOperacao.getCombo().getSelectionIndex();
				// O segundo tipo de operação só aceita forma percentual
				if (selectionIndex == 1) {
					// comboFormas is assigned further down in this method; this works because
					// selection changes arrive only after it is set, the earliest being the
					// binding's initial sync at the end of createDialogArea. The model is also set
					// directly because a programmatic Combo.select does not fire the binding.
					comboFormas.select(0);
					comboFormas.setEnabled(false);
					tabelaPreco.setFormaOperacao(FormaOperacao.PERCENTUAL);
				} else {
					// Any other type re-enables the choice but keeps whatever forma is currently
					// selected.
					comboFormas.setEnabled(true);
				}
			}
		});

		// Tipo row: label (1) plus combo spanning 2 plus these two fillers makes 5 cells.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		final Label lblFormaOperacao = new Label(container, SWT.NONE);
		lblFormaOperacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFormaOperacao.setText("Forma da operação");

		cvFormaOperacao = new ComboViewer(container, SWT.READ_ONLY);
		cvFormaOperacao.setContentProvider(ArrayContentProvider.getInstance());
		cvFormaOperacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((FormaOperacao) element).getDescricao();
			}
		});
		cvFormaOperacao.setInput(FormaOperacao.values());
		comboFormas = cvFormaOperacao.getCombo();
		final GridData gdComboFormas = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdComboFormas.widthHint = 118;
		comboFormas.setLayoutData(gdComboFormas);
		comboFormas.select(0);

		// The Valor label and field complete the Forma row: label (1) + combo (2) + label (1) +
		// field (1) = 5.
		final Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(container, SWT.BORDER | SWT.LEFT);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		final Label lblBaseDoCalculo = new Label(container, SWT.NONE);
		lblBaseDoCalculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDoCalculo.setText("Base do cálculo");

		btnCustoDoProduto = new Button(container, SWT.RADIO);
		// Besides the selection binding in initDataBinding, each radio also writes the enum base
		// directly, so both the boolean properties and baseCalculoOperacao follow the user's
		// choice.
		btnCustoDoProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				tabelaPreco.setBaseCalculoOperacao(BaseCalculoOperacao.CUSTO_PRODUTO);
			}
		});
		btnCustoDoProduto.setText("Custo do produto");

		btnValorDeVenda = new Button(container, SWT.RADIO);
		btnValorDeVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				tabelaPreco.setBaseCalculoOperacao(BaseCalculoOperacao.VALOR_VENDA);
			}
		});
		// Spanning 3 makes the Base row label (1) + radio (1) + radio (3) = 5 cells.
		btnValorDeVenda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnValorDeVenda.setText("Valor de venda");

		final Label lblObservacao = new Label(container, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservacao.setText("Observação");

		txtObservacao = new Text(container, SWT.BORDER | SWT.MULTI);
		final GridData gdTxtObservacao = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 4, 1);
		gdTxtObservacao.heightHint = 41;
		gdTxtObservacao.widthHint = 150;
		txtObservacao.setLayoutData(gdTxtObservacao);
		txtObservacao.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			// Tab leva o foco ao botão OK
			@Override
			public void keyPressed(KeyEvent e) {
				// In this multi-line field a tab would otherwise be typed as text instead of
				// moving focus.
				if (e.keyCode == SWT.TAB) {
					// OK_ID is 0 in JFace, so this focuses the OK button created in
					// createButtonsForButtonBar.
					getButton(0).forceFocus();
				}
			}
		});
		
		// The section spans all five columns, so it sits on its own row below Observação.
		Section sctnUsuarios = formToolkit.createSection(container,
				ExpandableComposite.TITLE_BAR);
		sctnUsuarios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnUsuarios);
		sctnUsuarios.setText("Usuários vinculados");
		
		Composite compositeUsuarios = formToolkit.createComposite(sctnUsuarios, SWT.NONE);
		formToolkit.paintBordersFor(compositeUsuarios);
		sctnUsuarios.setClient(compositeUsuarios);
		// Two columns: the add button takes column 0 and the table column 1. Because the table
		// spans two rows, the remove button created afterwards falls into column 0 of the second
		// row, so creation order sets the layout.
		compositeUsuarios.setLayout(new GridLayout(2, false));
		compositeUsuarios.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 5, 1));
		
		Button btnAddUsuario = new Button(compositeUsuarios, SWT.NONE);
		btnAddUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1));
		btnAddUsuario.setText("Adicionar");
		formToolkit.adapt(btnAddUsuario, true, true);
		btnAddUsuario.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		btnAddUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null or empty result leaves the list and table untouched.
				List<Usuario> usuariosSelecionados = DialogHelper.openTodosUsuarioMultiSelectionDialog();
				if (usuariosSelecionados != null && !usuariosSelecionados.isEmpty()) {
					if (usuarios == null) {
						usuarios = Lists.newArrayList();
					}
					for (Usuario usuario : usuariosSelecionados) {
						// Users already in the list are skipped, using Usuario.equals, so picking
						// the same user twice keeps one entry. Example: list [A], selection [A, B]
						// gives [A, B].
						if (!usuarios.contains(usuario)) {
							usuarios.add(usuario);
						}
					}
					// The viewer is given the list again, which covers the case where it was just
					// created and the viewer's previous input was null.
					tvUsuarios.setInput(usuarios);
					tvUsuarios.refresh();
				}
			}
		});
		
		// No SWT.MULTI style, so the table allows only one row to be selected at a time; the
		// remove handler relies on that.
		tvUsuarios = new TableViewer(compositeUsuarios, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvUsuarios.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gdTable.heightHint = 152;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		tvUsuarios.setContentProvider(ArrayContentProvider.getInstance());

		final TableViewerColumn tvcNome = new TableViewerColumn(tvUsuarios, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getNome();
			}
		});
		final TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(300);
		tblclmnNome.setText("Nome");
		

		// The table and usuarios start from the same list object, so add and remove change the
		// list the entity returned.
		tvUsuarios.setInput(tabelaPreco.getUsuarios());
		usuarios = tabelaPreco.getUsuarios();
		
		Button btnRemoveCliente = new Button(compositeUsuarios, SWT.NONE);
		btnRemoveCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1));
		btnRemoveCliente.setText("Excluir");
		formToolkit.adapt(btnRemoveCliente, true, true);
		btnRemoveCliente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		btnRemoveCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvUsuarios.getSelection();
				// With nothing selected getFirstElement returns null, and the following remove
				// then changes nothing.
				Usuario usuario = (Usuario) selecao.getFirstElement();

				usuarios.remove(usuario);
				tvUsuarios.setInput(usuarios);
				tvUsuarios.refresh();

			}
		});
		formToolkit.adapt(btnRemoveCliente, true, true);

		// Must stay last: the bindings observe the widgets created above, and their initial
		// model-to-widget sync can fire the tipo selection listener, which needs comboFormas.
		initDataBinding();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Created with OK_ID, so it is the button that getButton(0) in the Observação key listener
		// reaches.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				// The list is copied to the entity only when it has entries.
				if (usuarios != null && !usuarios.isEmpty()) {
					tabelaPreco.setUsuarios(usuarios);
				}
				validar(tabelaPreco);
			} catch (final ValidationException e) {
				NotifierHelper.notifyErro("Erro ao salvar ", e.getMessage());
				// Returning before super.buttonPressed keeps the dialog open so the user can
				// correct the input; the same applies to the two checks below.
				return;
			}

			// The service is given the entity first because isCodigoCadastrado and salvar take no
			// arguments and work on what was set here.
			tabelaPrecoService.setTabelaPreco(tabelaPreco);
			if (tabelaPrecoService.isCodigoCadastrado()) {
				NotifierHelper.notifyErro("Erro ao salvar", "Código já cadastrado.");
				// Focus is moved to the field the error refers to, here the code and below the
				// value.
				txtCodigo.setFocus();
				return;
			}

			// Rejects only the combination of DESCONTO and PERCENTUAL. Example: a value of 100.00
			// gives compareTo 0 and is refused; 99.99 gives -1 and is saved. A fixed-value
			// discount of 150 passes this check.
			if (tabelaPreco.getTipoOperacao().equals(TipoOperacao.DESCONTO) && tabelaPreco.getValor().compareTo(new BigDecimal(100)) >= 0
					&& tabelaPreco.getFormaOperacao().equals(FormaOperacao.PERCENTUAL)) {
				NotifierHelper.notifyErro("Erro ao salvar", "Não é possível dar desconto maior ou igual a 100%.");
				txtValor.setFocus();
				return;
			}

			// Saving happens only after all three checks pass; close() then reverts whatever is
			// still pending in the entity manager.
			tabelaPrecoService.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", "A tabela de preço foi salva com sucesso.");
			close();
		} else {
			// Every button other than OK, which here means only Cancelar, discards pending entity
			// changes before the default handling.
			EntityManagerHelper.revertChanges();
		}
		super.buttonPressed(buttonId);
	}

	@Override
	public boolean close() {
		// Runs on every path that closes the window, including the title-bar close button, which
		// does not go through buttonPressed.
		EntityManagerHelper.revertChanges();
		return super.close();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, width 478 by height 580.
		return new Point(478, 580);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		newShell.setText("Tabela de preço");
		super.configureShell(newShell);
	}

	@Override
	public String getTitleDialog() {
		return "Tabela de preço";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro/edição de tabelas de preço";
	}

	@Override
	public Image getImageDialog() {
		// Loaded through ResourceManager from the path given here rather than through ImageEnum
		// like the button icons.
		return ResourceManager.getPluginImage("produto/tabelaPreco32.png");
	}

	/**
	 * Data binding.
	 */
	protected DataBindingContext initDataBinding() {
		// Each bindValue call with null strategies uses the default two-way strategies, so edits
		// reach the entity as they happen and the entity's current values are copied into the
		// widgets when the binding is created. That copy is how the editing constructor's data
		// appears in the form.
		bindingContext = new DataBindingContext();
		final IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		final IObservableValue<Object> codigoTabelaPrecoObserveValue = PojoProperties.value("codigo").observe(tabelaPreco);
		// SWT.Modify makes the entity's code update on each keystroke, not only when focus leaves
		// the field.
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoTabelaPrecoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeTabelaPrecoObserveValue = PojoProperties.value("nome").observe(tabelaPreco);
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeTabelaPrecoObserveValue, null, null);
		
		// The two combos are bound through the viewer's single selection, so the property holds
		// the enum value itself rather than its index.
		IObservableValue<Object> observeSingleSelectionCvTipoOperacao = ViewerProperties.singleSelection().observe(cvTipoOperacao);
		IObservableValue<Object> tipoOperacaoTabelaPrecoObserveValue = PojoProperties.value("tipoOperacao").observe(tabelaPreco);
		bindingContext.bindValue(observeSingleSelectionCvTipoOperacao, tipoOperacaoTabelaPrecoObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvOrigem = ViewerProperties.singleSelection().observe(cvFormaOperacao);
		
		IObservableValue<Object> formaOperacaoTabelaPrecoObserveValue = PojoProperties.value("formaOperacao").observe(tabelaPreco);
		bindingContext.bindValue(observeSingleSelectionCvOrigem, formaOperacaoTabelaPrecoObserveValue, null, null);
		
		IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorTabelaPrecoObserveValue = PojoProperties.value("valor").observe(tabelaPreco);
		// Only the value field has converters: text typed is turned into a BigDecimal for the
		// entity, and the entity's BigDecimal is formatted back into text with the arguments 2 and
		// 14.
		bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget, valorTabelaPrecoObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), 
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoTabelaPrecoObserveValue = PojoProperties.value("observacao").observe(tabelaPreco);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoTabelaPrecoObserveValue, null, null);
		
		IObservableValue<Boolean> observeSelectionBtnCustoDoProdutoObserveWidget = WidgetProperties.selection().observe(btnCustoDoProduto);
		// Each radio's Boolean selection is bound to its own property, alongside the enum written
		// by the radio's selection listener.
		IObservableValue<Object> baseCalculoCustoProdutoTabelaPrecoObserveValue = PojoProperties.value("baseCalculoCustoProduto").observe(tabelaPreco);
		bindingContext.bindValue(observeSelectionBtnCustoDoProdutoObserveWidget, baseCalculoCustoProdutoTabelaPrecoObserveValue, null, null);
		
		IObservableValue<Boolean> observeSelectionBtnValorDeVendaObserveWidget = WidgetProperties.selection().observe(btnValorDeVenda);
		IObservableValue<Object> baseCalculoValorVendaTabelaPrecoObserveValue = PojoProperties.value("baseCalculoValorVenda").observe(tabelaPreco);
		bindingContext.bindValue(observeSelectionBtnValorDeVendaObserveWidget, baseCalculoValorVendaTabelaPrecoObserveValue, null, null);
		// Returns the same context it stored in the field.
		return bindingContext;
	}
	
}
