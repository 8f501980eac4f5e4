/*
 * Form editor for entering or viewing a consignment of products lent to a customer
 * ("condicional"), with customer, seller, price table, item list, running total and notes. init
 * puts the Consignacao from the editor input into a ConsignacaoService, and every handler here
 * reads and changes that one shared record through consignacaoService.getConsiganacao().
 * addComponents builds the widgets, toolbar buttons and item table, then calls initDataBinding,
 * which copies record values into the widgets and ties widget enablement to the record's editable
 * state. Product entry flows through buscarAdicionarProduto and then calcularValorTotal, and price
 * table changes flow through selecionarTabelaPreco and atualizarDadosTabela, which rebinds.
 * salvarRegistro runs its checks in a fixed order, saves, prints or previews the term, and closes
 * the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowConsignacaoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoDevolucaoService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemConsiguinacao;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemConsignacao;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemConsiguinacao;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ItemConsignacaoFilter;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ConsignacaoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.consignacaoEditor";

	/**
	 * Toolkit bound to the default display; every adapt and paintBordersFor call below uses it so
	 * the widgets take the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Viewer filter for the item table; the search field's modify listener feeds it text and then
	 * refreshes the viewer.
	 */
	private ItemConsignacaoFilter filtroItemDevolucao = new ItemConsignacaoFilter();
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Read once when the editor object is built and used only for the default return date in
	 * addComponents; the other handlers call PreferenciaHelper again each time.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();

	private Text txtCliente;
	private Text txtProduto;
	private Table tbProdutos;
	private Text txtVendedor;
	private Text txtObservacao;
	/**
	 * Owns the consignment being edited. It is created in the constructor and given its record in
	 * init, so the record exists before addComponents reads it.
	 */
	private ConsignacaoService consignacaoService;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private TableViewer tvProdutos;
	private Label labelValorGrande;
	private Button btnProdutos;
	private Button btnClientes;
	private Button btnVendedor;
	private DateChooserComboAdapter dateTimeSaida;
	private DateChooserComboAdapter dateTimeDevolucao;
	private Text txtCpfCnpj;
	private Text txtTelefone;
	private Text txtNumeroConsignacao;
	private Text txtTabelaPreco;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparVendedor;
	private Button btnInfoCliente;
	private Text txtFiltro;

	/**
	 * The service must exist before init runs, because init calls setConsiganacao on it.
	 */
	public ConsignacaoEditor() {
		consignacaoService = new ConsignacaoService();
	}

	/**
	 * Each failed check shows its own message and returns, leaving the editor open and nothing
	 * saved. Only a ValidationException from validar opens the validation dialog; any other
	 * exception is logged and shown as an error notification.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			validar(consignacaoService.getConsiganacao());
			if (consignacaoService.getConsiganacao().getCliente().isCondicionalNaoPermitido()) {
				NotifierHelper.notifyWarn("Atenção", "O cliente selecionado não está liberado para levar produtos em condicional!");
				return;
			}
			// Compares full Date values, so a return date equal to the departure date passes and
			// only a strictly earlier instant is rejected.
			if(consignacaoService.getConsiganacao().getDataPrevistaDevolucao().compareTo(consignacaoService.getConsiganacao().getDateConsignacao()) < 0) {
				NotifierHelper.notifyErro("Ocorrou um erro", "Data de devolução não pode ser anterior a data de saída!");
				return;
			}
			// When the preference asks for a seller and none is set, the user must pick one now.
			// Cancelling the dialog stops the save; a chosen employee is stored on the record
			// before the stock check runs.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && consignacaoService.getConsiganacao().getVendedor() == null) {				
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return;
				}
				settarVendedor(funcionario);
			}
			// The static stock check shows its own error for the first item that fails, so this
			// caller only has to stop.
			if(!validarQuantidadeEstoque(consignacaoService.getConsiganacao())){
				return;
			}
			consignacaoService.saveOrUpdate();
			log.info("Condicional foi salvo com sucesso");
			NotifierHelper.notifySuccess("Salvo com sucesso", "O condicional foi salvo com sucesso!");
			// Both branches use the printer type from the print parameters. Automatic mode prints
			// without asking; otherwise the user is asked whether to preview the term first.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteTermoCondicional()){
				imprimirTermoCondicional(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional());
			} else {				
				if(MessageHelper.openConfirm("Deseja visualizar o termo de condicional?")){
					visualizarTermoCondicional(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional());
				}
			}
			// Reached only after a successful save. The print and preview methods catch their own
			// exceptions, so a printing failure still lets the editor close.
			closeThisEditor();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Erro ao salvar a condicional", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar o registro.", e);
		}
	}

	/**
	 * Nothing happens on delete or deactivate; init calls setShowExcluir(false) for this editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// The header row uses a 24-column grid. Each widget's horizontal span and the empty Label
		// spacers below fill cells so the rows line up, so adding or removing a control shifts
		// everything after it.
		compositeTop.setLayout(new GridLayout(24, false));
		
		setImagem(ResourceManager.getPluginImage("consignacao/consig32.png"));
		setTitulo("Condicional de produtos");
		
		Label lblNmero = new Label(compositeTop, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número");
		
		txtNumeroConsignacao = new Text(compositeTop, SWT.BORDER);
		txtNumeroConsignacao.setEditable(false);
		txtNumeroConsignacao.setEnabled(false);
		GridData gdTxtNumeroConsignacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtNumeroConsignacao.widthHint = 50;
		txtNumeroConsignacao.setLayoutData(gdTxtNumeroConsignacao);
		formToolkit.adapt(txtNumeroConsignacao, true, true);
		
		Label lblDataDaSada = new Label(compositeTop, SWT.NONE);
		lblDataDaSada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDaSada, true, true);
		lblDataDaSada.setText("Data da saída:");

		dateTimeSaida = new DateChooserComboAdapter(compositeTop, SWT.BORDER);
		formToolkit.adapt(dateTimeSaida);
		formToolkit.paintBordersFor(dateTimeSaida);
		dateTimeSaida.setEnabled(false);

		Label lblDataPrevista = new Label(compositeTop, SWT.NONE);
		lblDataPrevista.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblDataPrevista, true, true);
		lblDataPrevista.setText("Data prevista de devolução");

		// The return-date chooser starts from the record's current return date. For new records
		// the value is replaced further down once the preference's day count has been applied.
		dateTimeDevolucao = new DateChooserComboAdapter(compositeTop, SWT.BORDER, consignacaoService.getConsiganacao().getDataPrevistaDevolucao());
		GridData gdDateTimeDevolucao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDateTimeDevolucao.widthHint = 92;
		dateTimeDevolucao.setLayoutData(gdDateTimeDevolucao);
		formToolkit.adapt(dateTimeDevolucao);
		formToolkit.paintBordersFor(dateTimeDevolucao);
		
		// Empty labels only take up grid cells, pushing the price table fields into the intended
		// columns.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		// Adds four controls to the same row. When price tables are turned off they are hidden
		// but, under GridLayout, still occupy their cells, so the layout stays the same either
		// way.
		criarCamposTabelaPreco(compositeTop);
		
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		Label lblCliente = new Label(compositeTop, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		new Label(compositeTop, SWT.NONE);
		
		txtCliente = new Text(compositeTop, SWT.BORDER);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gdTxtCliente.widthHint = 300;
		txtCliente.setLayoutData(gdTxtCliente);
		formToolkit.adapt(txtCliente, true, true);
		
		// Disabled until atualizarCliente enables it after a customer is chosen.
		// openObservacaoClienteDialog also returns early when there is no customer.
		btnInfoCliente = new Button(compositeTop, SWT.NONE);
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfoCliente.setEnabled(false);
		btnInfoCliente.setToolTipText("Mostrar observações do cliente");
		
		Label lblCpfcnpj = new Label(compositeTop, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");
		
		txtCpfCnpj = new Text(compositeTop, SWT.BORDER);
		txtCpfCnpj.setEnabled(false);
		GridData gdTxtCpfCnpj = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtCpfCnpj.widthHint = 125;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		formToolkit.adapt(txtCpfCnpj, true, true);
		
		Label lblTelefone = new Label(compositeTop, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		txtTelefone = new Text(compositeTop, SWT.BORDER);
		txtTelefone.setEnabled(false);
		GridData gdTxtTelefone = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtTelefone.widthHint = 100;
		txtTelefone.setLayoutData(gdTxtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		
		Label lblVendedor = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(compositeTop, SWT.BORDER);
		txtVendedor.setEnabled(false);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtVendedor, true, true);
		
		btnLimparVendedor = new Button(compositeTop, SWT.NONE);
		btnLimparVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For an already saved record (non-null id) with the seller-change preference on,
				// clearing the seller needs a password dialog confirmed with OK. Otherwise the
				// seller is cleared at once, in both the text and the record.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor() && consignacaoService.getConsiganacao().getId() != null) {
					if (new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR).open() == Window.OK) {
						txtVendedor.setText("");
						consignacaoService.getConsiganacao().setVendedor(null);
					}
				} else {
					txtVendedor.setText("");
					consignacaoService.getConsiganacao().setVendedor(null);
				}
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// The products section spans all 24 columns and two rows and grows in both directions, so
		// it takes the spare space in the editor.
		GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 24, 2);
		gdSctnProdutos.heightHint = 263;
		sctnProdutos.setLayoutData(gdSctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		
		Composite compositeProduto = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProduto);
		sctnProdutos.setClient(compositeProduto);
		compositeProduto.setLayout(new GridLayout(4, false));
		
		Label lblProduto = new Label(compositeProduto, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtProduto = new Text(compositeProduto, SWT.BORDER);
		txtProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter always tries to add a product. Tab does so only when the field has text,
				// so tabbing out of an empty field just moves focus.
				if (e.character == SWT.CR || (e.character == SWT.TAB && txtProduto.getText() != null && !txtProduto.getText().isEmpty())) {
					try {
						buscarAdicionarProduto();
					} catch (NumberFormatException nfe) {
						log.error("Erro ao converter a quantidade informada", nfe);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
						txtProduto.selectAll();
					} catch (Exception e2) {
						log.error("Erro ao adicionar o produto.", e2);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
						txtProduto.selectAll();
					}
				}
			}
		});
		GridData gdTxtProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtProduto.widthHint = 254;
		txtProduto.setLayoutData(gdTxtProduto);
		formToolkit.adapt(txtProduto, true, true);
		
		Label lblBuscar = new Label(compositeProduto, SWT.NONE);
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(compositeProduto, SWT.BORDER | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.SEARCH);
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 254;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtre pela descrição ou código interno");
		txtFiltro.setToolTipText("Filtre os resultados da tabela digitando o que deseja buscar");
		formToolkit.adapt(txtFiltro, true, true);
		
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Commas in the typed text are turned into periods before they reach the filter,
				// and the refresh makes the viewer apply the new search text at once.
				filtroItemDevolucao.setSearchText(txtFiltro.getText().replace(",", "."));
				tvProdutos.refresh();
			}
		});

		tvProdutos = new TableViewer(compositeProduto, SWT.BORDER | SWT.FULL_SELECTION);
		tbProdutos = tvProdutos.getTable();
		tbProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete removes the selected item; the context menu's "Remover" runs the same
				// removerProduto.
				if (e.character == SWT.DEL) {
					removerProduto();
				}
			}
		});
		tbProdutos.setLinesVisible(true);
		tbProdutos.setHeaderVisible(true);

		GridData gdTbProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gdTbProdutos.heightHint = 100;
		tbProdutos.setLayoutData(gdTbProdutos);
		formToolkit.paintBordersFor(tbProdutos);

		// The viewer shows the list handed to setInput in setInputTabela, and each row element is
		// an ItemConsignacao.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tvProdutos.addFilter(filtroItemDevolucao);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Each TableViewerColumnSorter makes its column header sortable, using the value returned
		// by getValue as the sort key.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getProduto().getCodigoInterno();
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemConsignacao item = (ItemConsignacao) element;
				// Items whose product has no internal code show an empty cell instead of "null".
				if (item.getProduto().getCodigoInterno() != null) {					
					return item.getProduto().getCodigoInterno();
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCodigoInterno.setWidth(112);
		tblclmnCodigoInterno.setText("Código Interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getDescricaoProduto();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemConsignacao) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(232);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidade) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getQuantidade();
			}
		};
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemConsignacao(tvProdutos, this));
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Drawing this cell does more than format. When getPromocaoLiquidacao returns
				// false, the item's discount is recalculated against all items of the record, so
				// each viewer refresh can change discounts before calcularValorTotal sums them.
				ItemConsignacao ic = (ItemConsignacao) element;
				boolean atualizarDesconto = false;

				atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(ic);

				if (!atualizarDesconto) {
					ProdutoHelper.atualizarDescontos(ic, consignacaoService.getConsiganacao().getItens());
				}

				return FormatterHelper.getDecimalFormatDuasCasas().format(ic.getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(119);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getDesconto();
			}
		};
		// Quantity, discount and unit value each have their own editing support, built with this
		// editor or the service so an edit can update the record and the total.
		tvcDesconto.setEditingSupport(new EditarDescontoItemConsiguinacao(tvProdutos, this, consignacaoService));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemConsignacao item = (ItemConsignacao) element;
				// Currency values use the default locale's currency format, and so do the other
				// money columns and the total label.
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(89);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcValor = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getValorItem();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemConsignacao item = (ItemConsignacao) element;
				return NumberFormat.getCurrencyInstance().format(item.getValorItem());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor Unitário");
		tvcValor.setEditingSupport(new EditarValorUnitItemConsiguinacao(tvProdutos, this, consignacaoService));

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTotal) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemConsignacao) o).getValorItem();
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemConsignacao item = (ItemConsignacao) element;
				// Line total is quantity times unit value rounded to two places, minus the line's
				// discount as one amount, e.g. 3 × 10.50 − 1.50 = 30.00. calcularValorTotal uses
				// the same formula, so the rows and the big total agree.
				BigDecimal valor = item.getQuantidade().multiply(MoneyHelper.arredondarDuasCasas(item.getValorItem())).subtract(item.getDesconto());
				return NumberFormat.getCurrencyInstance().format(valor);
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(100);
		tblclmnValorTotal.setText("Valor Total");

		Menu menu = new Menu(tbProdutos);
		tbProdutos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerProduto();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		// Per-item price table actions appear only with the product price table preference, which
		// is separate from the header price table preference checked in criarCamposTabelaPreco.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemConsignacao prod = (ItemConsignacao) selecao.getFirstElement();
					// Offered only for products that have price tables. Cancelling the table
					// dialog leaves the unit value as it was, but the table and total are
					// refreshed either way.
					if (prod != null && !prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);
						if (tabelaPrecoPadrao != null) {
							prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
						}
						atualizarDadosTabela();
					}
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemConsignacao prod = (ItemConsignacao) selecao.getFirstElement();
					if (prod != null) {
						// Dropping the item's price table resets its unit value to the product's
						// commercial price, rounded to two places.
						prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						atualizarDadosTabela();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		Label lblTotal = formToolkit.createLabel(compositeProduto, "Total", SWT.NONE);
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotal.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

		// "0,00" is only a placeholder; calcularValorTotal at the end of addComponents writes the
		// real total.
		labelValorGrande = formToolkit.createLabel(compositeProduto, "0,00", SWT.NONE);
		GridData gdLabelValorGrande = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLabelValorGrande.widthHint = 203;
		labelValorGrande.setLayoutData(gdLabelValorGrande);
		labelValorGrande.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);

		// This section goes into the inherited form body, not compositeTop, so the collapsible
		// notes area sits below the header grid.
		Section sctnObservacoes = formToolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnObservacoes);
		sctnObservacoes.setText("Observações");
		
		Composite compositeObservacoes = formToolkit.createComposite(sctnObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacoes);
		sctnObservacoes.setClient(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(1, false));
		
		txtObservacao = new Text(compositeObservacoes, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTxtObservacao.heightHint = 65;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);
		
		// Gives the viewer the record's items sorted by internal code before the columns are first
		// drawn.
		setInputTabela();
		
		// A new record (null id) gets the logged-in user's employee as seller, but only if that
		// employee exists and is active; saved records keep the seller they have.
		if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null && consignacaoService.getConsiganacao().getId() == null && UsuarioHelper.getUsuarioLogado().getFuncionario().getAtivo()) {
			settarVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		
		// New records get return date = departure date plus the configured number of days. The
		// chooser is set by hand because initDataBinding has not run yet and will not copy the
		// value until the end of addComponents.
		if (pref != null && pref.getDiasDevolucaoCondicional() != null && consignacaoService.getConsiganacao().getId() == null) {
			consignacaoService.getConsiganacao().setDataPrevistaDevolucao(getDataDevolucaoCondicional(pref, consignacaoService.getConsiganacao().getDateConsignacao()));
			dateTimeDevolucao.setValue(consignacaoService.getConsiganacao().getDataPrevistaDevolucao());
		}
		
		// The product button opens the product dialog and sends the chosen product through
		// adicionarProduto, which uses the same path as typing a code.
		btnProdutos = addBotao("Produto | F6", new Action() {
			@Override
			public void run() {
				Produto p = DialogHelper.openProdutoSelectionDialog(true);
				if (p != null) {
					adicionarProduto(p);
				}
			}
		}, "assets/produto/produto32.png", true);

		btnClientes = addBotao("Cliente | F8", new Action() {
			@Override
			public void run() {
				// Any header price table is removed and the table refreshed before the customer
				// dialog opens, so it stays removed even if the user cancels the customer choice.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					consignacaoService.removerTabelaPreco();
					atualizarDadosTabela();
				}
				try {
					ClienteFornecedor c;
					c = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
					if (c != null) {
						consignacaoService.getConsiganacao().setCliente(c);
						consignacaoService.getConsiganacao().setEnderecoCliente(null);
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
							TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(c);
							// The table is changed only if the customer has linked tables and an
							// active one, and the record has no table or the user agrees to
							// replace one that differs from the customer's default. A null record
							// table makes the first half true, which also keeps the second half's
							// equals call from running on null.
							if ((!c.getCliforTabelasPreco().isEmpty() && (c.temTabelaPrecoAtiva()) && consignacaoService.getConsiganacao().getTabelaPreco() == null)
									  || (!c.getCliforTabelasPreco().isEmpty() && (c.temTabelaPrecoAtiva()) && (!consignacaoService.getConsiganacao().getTabelaPreco().equals(tabelaPrecoPadrao) && MessageHelper.openConfirm("A tabela de preço do cliente " + c.getRazaoSocial() + " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")))) {
								// With no default table for the customer, the user picks one from
								// that customer's tables; cancelling leaves the record without a
								// price table.
								if (tabelaPrecoPadrao == null) {
									tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(c), false);
								}
								if (tabelaPrecoPadrao != null) {
									selecionarTabelaPreco(tabelaPrecoPadrao);
								}
							}
						}

						// Each new customer first clears the delivery address. If the preference
						// allows and the customer has several addresses, the user picks one from a
						// distinct list; an address is kept only when it has an id.
						if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && c.temVariosEnderecos()) {
							List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(c.getAllEnderecos());
							Endereco endereco =  DialogHelper.openEnderecoSelectionDialogList(enderecos);
							if (endereco != null && endereco.getId() != null) {
								consignacaoService.getConsiganacao().setEnderecoCliente(endereco);
							} else {
								consignacaoService.getConsiganacao().setEnderecoCliente(null);
							}
						}
						atualizarCliente();
					}
				} catch (Exception e2) {
					MessageHelper.openErrorStatus("Ocorreu um erro inesperado ao selecionar o cliente", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
				}
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		btnVendedor = addBotao("Vendedor | F9", new Action() {
			@Override
			public void run() {
				// The dialog gets true only for saved records with the seller-change preference
				// on; new records always pass false.
				Funcionario funcionario = DialogHelper.openSelectionTrocaVendedor(consignacaoService.getConsiganacao().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				if(funcionario != null) {
					settarVendedor(funcionario);					
				}
			}
		}, "assets/funcionario/funcionario32.png", true);

		// Must run after addBotao has created the toolbar buttons, since bindEnable binds their
		// enabled state. The total is computed last so any items already on the record show up,
		// and an error there is only logged.
		initDataBinding();
		compositeTop.layout(true);
		try {
			calcularValorTotal();
		} catch (Exception e) {
			log.error("Erro ao calcular o valor total", e);
		}
	}
	
	/**
	 * Does nothing when no customer is chosen yet.
	 */
	protected void openObservacaoClienteDialog() {
		if (consignacaoService.getConsiganacao().getCliente() == null) {
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(consignacaoService.getConsiganacao().getCliente());
		dialog.open();
	}

	private void criarCamposTabelaPreco(Composite compositeTop) {
		Label lblTabelaPreco = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblTabelaPreco, true, true);
		lblTabelaPreco.setText("Tabela de preço");

		txtTabelaPreco = new Text(compositeTop, SWT.BORDER);
		txtTabelaPreco.setMessage("Digite o código e pressione enter");
		txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTabelaPreco, true, true);
		txtTabelaPreco.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab with a non-empty code looks the table up. Unlike the product field,
				// an empty field does nothing here.
				if (e.character == '\r' || e.character == (SWT.TAB)) {
					if (txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
						TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());
						ClienteFornecedor cliente = consignacaoService.getConsiganacao().getCliente();
						if (tabela != null) {
							if (cliente != null) {
								// A table already linked to the chosen customer is applied
								// directly. Otherwise the user may link it, which adds the link
								// and saves the customer right away through
								// ClienteFornecedorService, whether or not the consignment itself
								// is ever saved.
								for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
										return;
									}
								}
								if (MessageHelper.openConfirm("A tabela " + tabela.getNome() + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
									ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
									cliente.getCliforTabelasPreco().add(tab);
									new ClienteFornecedorService().salvar(cliente);
									selecionarTabelaPreco(tabela);
									txtTabelaPreco.selectAll();
								}
							} else {
								selecionarTabelaPreco(tabela);
								txtTabelaPreco.selectAll();
							}
						} else {
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			}
		});

		btnSelecionarTabPreco = new Button(compositeTop, SWT.NONE);
		btnSelecionarTabPreco.setText("| F5");
		formToolkit.adapt(btnSelecionarTabPreco, true, true);
		btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTabelaPreco();
			}
		});

		btnLimparTabPreco = new Button(compositeTop, SWT.NONE);
		formToolkit.adapt(btnLimparTabPreco, true, true);
		btnLimparTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the table goes through the service and then atualizarDadosTabela, so
				// the total and the bound table name are refreshed.
				consignacaoService.removerTabelaPreco();
				atualizarDadosTabela();
			}
		});

		// The controls are hidden rather than never created, so the binding and enable code that
		// reads them always finds them built.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco.setVisible(false);
			lblTabelaPreco.setVisible(false);
			btnSelecionarTabPreco.setVisible(false);
			btnLimparTabPreco.setVisible(false);
		}
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the product field only while it exists and is not disposed, then the
		// inherited handling runs.
		if (txtProduto != null && !txtProduto.isDisposed()) {
			txtProduto.setFocus();
		}
		super.setAsyncFocus();
	}

	/**
	 * Recomputes the total and builds a new binding context. The record's values are copied into
	 * the widgets again because the POJO observables do not notice changes made in code. An error
	 * here is only logged, and the viewer is refreshed anyway.
	 */
	private void atualizarDadosTabela() {
		try {
			calcularValorTotal();
			initDataBinding();
		} catch (Exception e1) {
			log.error(e1);
		}
		tvProdutos.refresh();
	}

	private void selecionarTabelaPreco(TabelaPreco tabela) {
		// Once items exist the user must agree, since prices may change. With an empty item list
		// no question is asked.
		if (!consignacaoService.getConsiganacao().getItens().isEmpty() && !MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
			return;
		}
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		// The password dialog opens only when the preference asks for it, because the || stops
		// before cid.open() otherwise. A null table skips the change but still rebinds.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || cid.open() == Window.OK) {
			if (tabela != null) {
				consignacaoService.setarTabelaPreco(tabela);
				atualizarDadosTabela();
			}
			initDataBinding();
		}
	}

	/**
	 * Lists the customer's linked tables when it has any, otherwise every table of the logged-in
	 * company. A cancelled dialog changes nothing.
	 */
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		if (consignacaoService.getConsiganacao().getCliente() != null && !consignacaoService.getConsiganacao().getCliente().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(consignacaoService.getConsiganacao().getCliente().getCliforTabelasPreco());
		} else {
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		if (selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	/**
	 * Writes the seller to the record and the text field directly, because this runs from
	 * addComponents before any binding exists. The vendedor argument must not be null, since
	 * getCodigoNome is called on it.
	 */
	public void settarVendedor(Funcionario vendedor) {
		consignacaoService.getConsiganacao().setVendedor(vendedor);
		txtVendedor.setText(vendedor.getCodigoNome());
	}

	/**
	 * The code is appended to whatever is already in the field, not put in its place, and the
	 * combined text goes through buscarAdicionarProduto just as typed input does. The EAN is used
	 * when present, otherwise the internal code.
	 */
	public void adicionarProduto(Produto p) {
		if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
			txtProduto.setText(txtProduto.getText() + p.getEanComercial());
		} else {
			txtProduto.setText(txtProduto.getText() + p.getCodigoInterno());
		}
		try {
			buscarAdicionarProduto();
		} catch (NumberFormatException nfe) {
			log.error("Erro ao converter a quantidade.", nfe);
			ProdutoHelper.beepMensagem();
			MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
			txtProduto.selectAll();
		} catch (Exception e2) {
			log.error("Erro ao adicionar o produto", e2);
			ProdutoHelper.beepMensagem();
			MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
			txtProduto.selectAll();
		}
	}

	/**
	 * Only the first selected item is removed. The viewer is refreshed and the total recalculated,
	 * and a failure is logged and shown as a notification.
	 */
	protected void removerProduto() {
		IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
		if (selecao.isEmpty())
			return;
		try {
			ItemConsignacao item = (ItemConsignacao) selecao.getFirstElement();
			consignacaoService.getConsiganacao().getItens().remove(item);
			tvProdutos.refresh();
			calcularValorTotal();
		} catch (Exception e) {
			log.error("Erro ao remover o produto", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover o produto", e);
		}
	}

	/**
	 * Expects a customer to be set on the record. Name and CPF/CNPJ are always written; the phone
	 * field is written only when the customer has a phone.
	 */
	public void atualizarCliente() {
		ClienteFornecedor clifor = consignacaoService.getConsiganacao().getCliente();
		txtCliente.setText(clifor.getNome());
		txtCliente.setEnabled(false);
		txtCpfCnpj.setText(clifor.getCpfCnpj());
		txtCpfCnpj.setEnabled(false);
		btnInfoCliente.setEnabled(true);
		if (clifor.getTelefone() != null) {
			txtTelefone.setText(clifor.getTelefone());
			txtTelefone.setEnabled(false);
		}
	}

	private void setInputTabela() {
		tvProdutos.setInput(consignacaoService.getConsiganacao().getItensOrdenadoCodigoInterno());
	}

	/**
	 * The raw field text goes to ProdutoHelper, which adds the item to the service's record.
	 * Exceptions reach the caller before the field is cleared, so the text stays for correction.
	 * On success the field is emptied and focus forced back for the next entry.
	 */
	protected void buscarAdicionarProduto() throws Exception {
		String eanQuantidade = txtProduto.getText();
		new ProdutoHelper().adicionarItemConsignacao(eanQuantidade, consignacaoService);
		calcularValorTotal();
		limparSetarFoco();
	}

	private void limparSetarFoco() {
		txtProduto.setText("");
		txtProduto.forceFocus();
	}

	/**
	 * The viewer is refreshed first, so the quantity column's discount update runs before summing.
	 * Example: items 2 × 5.00 with no discount and 1 × 12.30 with 2.30 discount give 10.00 + 10.00
	 * = 20.00, shown in the default locale's currency.
	 */
	public void calcularValorTotal() throws Exception {
		tvProdutos.refresh();
		BigDecimal valor = BigDecimal.ZERO;
		for (ItemConsignacao item : consignacaoService.getConsiganacao().getItens()) {
			BigDecimal val = (item.getQuantidade().multiply(MoneyHelper.arredondarDuasCasas(item.getValorItem()))).subtract(item.getDesconto());
			valor = valor.add(val);
			ProdutoHelper.getPromocaoLiquidacao(item);
		}
		labelValorGrande.setText(NumberFormat.getCurrencyInstance().format(valor));
	}

	/**
	 * Loads every product into a filterable list labelled "description - EAN". Returns the first
	 * selection, or null when the dialog is cancelled.
	 */
	protected Produto abrirSelecaoProduto() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), new LabelProvider() {
			public String getText(Object element) {
				Produto p = (Produto) element;
				return p.getDescricao() + " - " + p.getEanComercial();
			}
		});
		dialog.setTitle("Lista de produtos");
		dialog.setMessage("Selecione um produto (utilize * como caracter coringa)");
		dialog.setElements(new ProdutoService().findAll().toArray());
		if (dialog.open() == Window.OK) {
			return (Produto) dialog.getFirstResult();
		} else {
			return null;
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ConsignacaoEditorInput, or the cast throws. The record is set here
		// because the workbench calls init before it builds the part's controls.
		ConsignacaoEditorInput editorinput = (ConsignacaoEditorInput) input;
		consignacaoService.setConsiganacao(editorinput.getConsignacao());
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		// Dirty state comes entirely from the service; nothing in this editor marks itself dirty.
		return consignacaoService.isDirty();
	}

	public void imprimirTermoCondicional(TipoImpressoraEnum impressora) {
		try {
			// The term is sent to the printer without a preview, on A4 when the printer type says
			// so. Errors are only logged so the save flow can still close the editor.
			ShowConsignacaoCommand command = new ShowConsignacaoCommand(consignacaoService.getConsiganacao());
			command.setImprimirAutomaticamente(true);
			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(impressora));
			command.execute(null);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Runs only when one of the two stock preferences is on. The value from getQuantidadeMinima is
	 * treated as available stock, with null counting as zero. It stops at the first item over that
	 * value: quantity 5 against 3 fails and returns false, while quantity 3 against 3 passes.
	 * Separate items for the same product are checked one by one, not added together.
	 */
	public static boolean validarQuantidadeEstoque(Consignacao consignacao) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemConsignacao itemVenda : consignacao.getItens()) {
				Produto produto = itemVenda.getProduto();
				BigDecimal quantidadeVendida = itemVenda.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();
				estoqueDisponivel = (estoqueDisponivel == null) ? BigDecimal.ZERO : estoqueDisponivel;

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao()
									+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same command as imprimirTermoCondicional, but the term is shown rather than printed
	 * automatically.
	 */
	public void visualizarTermoCondicional(TipoImpressoraEnum impressora) {
		try {
			ShowConsignacaoCommand command = new ShowConsignacaoCommand(consignacaoService.getConsiganacao());
			command.setImprimirAutomaticamente(false);
			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(impressora));
			command.execute(null);
		} catch (Exception e) {
			log.error(e);
		}
	}

	private Date getDataDevolucaoCondicional(Preferencia pref, Date dateConsignacao) {
		Calendar c = Calendar.getInstance();
		c.setTime(dateConsignacao);
		// Adds days by pushing DAY_OF_MONTH past the month's end, and the default lenient Calendar
		// rolls over. For example, 28 January plus 5 gives day 33, which becomes 2 February in a
		// non-leap year. The time of day is kept, and a null departure date makes setTime throw.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + pref.getDiasDevolucaoCondicional().intValue());
		return c.getTime();
	}
	
	public ConsignacaoService getConsignacaoService() {
		return consignacaoService;
	}
	
	public boolean isCancelada() {
		return consignacaoService.getConsiganacao().isCancelada();
	}
	
	public boolean isConcluida() {
		// Finished means a return record exists for this consignment. Each call queries the return
		// service again.
		if(new ConsignacaoDevolucaoService().findByConsignacao(consignacaoService.getConsiganacao()) != null) {
			return true;
		}
		return false;
	}
	
	protected void bindEnable(DataBindingContext bindingContext) {
		// One observable of the record's "isEditable" property drives the enabled state of all the
		// editing widgets and buttons below, so a non-editable record locks the form.
		IObservableValue<Object> isFechadoCondicionalObserveValue = PojoProperties.value("isEditable").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtObservacao), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(dateTimeDevolucao), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtProduto), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tbProdutos), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnProdutos), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnClientes), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnVendedor), isFechadoCondicionalObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparVendedor), isFechadoCondicionalObserveValue, null, null);
		// The price table buttons are bound only when the price table field was created, which
		// criarCamposTabelaPreco does whether or not the preference shows it.
		if (txtTabelaPreco != null) {
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarTabPreco), isFechadoCondicionalObserveValue, null, null);
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTabPreco), isFechadoCondicionalObserveValue, null, null);
		}
	}

	
	/**
	 * Each call builds a new context. With the default strategies each binding first copies the
	 * record value into the widget, and that is how atualizarDadosTabela refreshes the form.
	 * Fields observed with SWT.Modify send user edits back to the record; those observed with
	 * SWT.NONE do not listen for edits and only display the record.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> consignadoServicegetObservacaoObserveValue = PojoProperties.value("observacao").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, consignadoServicegetObservacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> clientecodigoDescricaoConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("cliente.nome").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clientecodigoDescricaoConsignacaoServicegetConsiganacaoObserveValue, null, null);
		// The return date uses an observable built for the chooser adapter and binds Date to Date,
		// while the departure date below goes through its text with string/date converters.
		IObservableValue<Date> observeTextDateTimeDevolucaogetControlObserveWidget = new DateChooserComboAdapterObservableValue(dateTimeDevolucao);
		IObservableValue<Object> dataPrevistaDevolucaoConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("dataPrevistaDevolucao").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTextDateTimeDevolucaogetControlObserveWidget, dataPrevistaDevolucaoConsignacaoServicegetConsiganacaoObserveValue, null, null);
		IObservableValue<String> observeTextDateTimeSaidagetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(dateTimeSaida.getControl());
		IObservableValue<Object> dateConsignacaoConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("dateConsignacao").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTextDateTimeSaidagetControlObserveWidget, dateConsignacaoConsignacaoServicegetConsiganacaoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVendedor);
		IObservableValue<Object> vendedorcodigoNomeConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("vendedor.codigoNome").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorcodigoNomeConsignacaoServicegetConsiganacaoObserveValue, null, null);
		IObservableValue<String> observeTexttxtTelefoneObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTelefone);
		IObservableValue<Object> clientetelefoneConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("cliente.telefone").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTexttxtTelefoneObserveWidget, clientetelefoneConsignacaoServicegetConsiganacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCpfCnpj);
		IObservableValue<Object> clientecpfCnpjConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("cliente.cpfCnpj").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, clientecpfCnpjConsignacaoServicegetConsiganacaoObserveValue, null, null);
		IObservableValue<String> observeTexttxtNumeroConsignacaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumeroConsignacao);
		IObservableValue<Object> txtNumeroConsignacaoConsignacaoServicegetConsiganacaoObserveValue = PojoProperties.value("id").observe(consignacaoService.getConsiganacao());
		bindingContext.bindValue(observeTexttxtNumeroConsignacaoObserveWidget, txtNumeroConsignacaoConsignacaoServicegetConsiganacaoObserveValue, null, null);
		// Because the table field is observed with SWT.NONE, a code typed into it is never written
		// into tabelaPreco.nome; its key listener does the lookup instead.
		if (txtTabelaPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTabelaPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value("tabelaPreco.nome").observe(consignacaoService.getConsiganacao());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget, tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}
		bindEnable(bindingContext);
		return bindingContext;
	}
}
