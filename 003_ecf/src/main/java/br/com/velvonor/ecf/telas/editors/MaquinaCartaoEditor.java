/*
 * Builds the editing screen for a card machine and keeps its widgets in step with the machine
 * object held by MaquinaCartaoViewModel. init takes the machine from the editor input.
 * addComponents lays out the header fields, the card-brand list, the monthly-fee ranges and the
 * parameter table, then creates the first set of bindings. Every button, menu item and combo
 * handler changes the machine directly and then calls updateDataBind, which disposes the current
 * DataBindingContext and has initDataBinding build a new one, so the widgets reload from the
 * model. Saving and deactivating go through the view model and close the editor only when it
 * reports an OK status.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MaquinaCartaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MensalidadeMaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoBaixaContaCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.telas.dialogs.CadastroParametroMaquinaCartaoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.MaquinaCartaoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Editor para o cadastro de Máquinas de Cartão.
 * Permite configurar parâmetros da máquina, bandeiras e mensalidades.
 */
public class MaquinaCartaoEditor extends VelvonorEditor {

	/**
	 * Public constant so other code can refer to this editor by its identifier string.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.maquinaCartaoEditor";
	/**
	 * Current binding context. initDataBinding both assigns and returns it, so after any rebuild
	 * this field points to the newest context.
	 */
	private DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(MaquinaCartaoEditor.class);
	/**
	 * Holds the last parameter row the user double-clicked in the parameter table. It starts as an
	 * empty ParametroMaquina, and within this class only the getter reads it.
	 */
	private ParametroMaquina parametroMaquina = new ParametroMaquina();
	
	/**
	 * Owns the machine being edited. All bindings and handlers read and write through
	 * viewModel.getMaquina(), so a different machine reaches the widgets only at the next binding
	 * rebuild.
	 */
	private MaquinaCartaoViewModel viewModel = new MaquinaCartaoViewModel();
	private NumberTextField txtNumeroEstabelecimento;
	private Text txtDescricao;
	private Label lblContaBancria;
	private Text txtContaBancaria;
	private Button btnSelecionarConta;
	private Table table;
	private TableViewer tvBandeiras;
	private TableColumn tblclmnDescricao;
	private TableViewerColumn tvcBandeira;
	private Button btnAdicionarBandeira;
	/**
	 * Created with the default display when the editor object is built, before any widget exists.
	 * It gives the form look to each composite and control passed to adapt or paintBordersFor
	 * below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnBandeiras;
	private Composite composite;
	private Section sctnNewSection;
	private Composite composite_2;
	private Label lblMensalidade;
	private Label lblFaturamentoDe;
	private Label lblAt;
	private Text txtMensalidade1;
	private Text txtFaturamentoDe1;
	private Text txtAte1;
	private Button btnGerarMensalidadeAutomatica;
	private TableViewer tvParametros;
	private TableColumn tblclmnParcela;
	private TableViewerColumn tvcParcelas;
	private TableColumn tblclmnTaxaAdiantamento;
	private TableViewerColumn tvcTaxaAdiantamento;
	private Composite composite_3;
	private Label lblVencimento;
	private Text txtDiaVencimentoMensalidade;
	private Text txtCredenciadora;
	private Button btnSelecionarCredenciadora;
	private Button checkButtonTodasEmpresa;
	private Button btnRemoverBandeira;
	private TableViewer tvMensalidade;
	private TableColumn tblclmnMensalidade;
	private TableViewerColumn tvcMensalidade;
	private Composite compositeParametros;
	private Button btnAdicionarParametro;
	private Button btnRemoverParametro;
	private TableColumn tblclmnFaturamentoInicial;
	private TableViewerColumn tvcFaturamentoInicial;
	private TableColumn tblclmnFaturamentoFinal;
	private TableViewerColumn tvcFaturamentoFinal;
	private Table tableMensalidade;
	private Section sctnParmetrosDeCarto;
	private Composite composite_1;
	private Composite compositeDown;
	private Composite compositeUp;
	private Label lblTipoDeBaixa;
	private Combo comboTipoBaixa;
	private ComboViewer cvTipoBaixa;

	/**
	 * Delegates validation and persistence to the view model. The success message and closing
	 * happen only when the returned status is OK. Any exception is logged and swallowed, so the
	 * editor stays open with the user's data still in place.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			if (viewModel.salvarRegistro().isOK()) {
				MessageHelper.openInformation("Maquina salva com sucesso!");
				closeThisEditor();
			}
		} catch (Exception e) {
			log.error(e);
		}

	}

	/**
	 * Asks the view model to exclude or deactivate the record and closes the editor only on an OK
	 * status. Unlike saving, nothing here catches an exception thrown by the view model.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			MessageHelper.openInformation("Maquina desativada com sucesso!");
			closeThisEditor();
		}
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		
		// Five columns at the top level. The upper and lower panels each span all five, and the
		// all-companies check box added near the end spans three.
		compositeTop.setLayout(new GridLayout(5, false));
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		compositeUp = new Composite(compositeTop, SWT.NONE);
		compositeUp.setLayout(new GridLayout(2, false));
		compositeUp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		formToolkit.adapt(compositeUp);
		formToolkit.paintBordersFor(compositeUp);
		
		// The machine parameters section sits left of the brands section in compositeUp's two
		// columns. It is the only section created with the EXPANDED style.
		sctnParmetrosDeCarto = formToolkit.createSection(compositeUp, Section.TITLE_BAR | Section.EXPANDED);
		sctnParmetrosDeCarto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParmetrosDeCarto);
		sctnParmetrosDeCarto.setText("Parâmetros da Máquina de Cartão");
		sctnParmetrosDeCarto.setExpanded(true);
		
		composite_1 = new Composite(sctnParmetrosDeCarto, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnParmetrosDeCarto.setClient(composite_1);
		// Seven columns give two full rows. Row one is number label and field, write-off label and
		// combo, then credenciadora label, text and button (7). Row two is description label,
		// description spanning 3, then account label, text and button (7 again).
		composite_1.setLayout(new GridLayout(7, false));
		
		Label lblNumEstab = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblNumEstab, true, true);
		lblNumEstab.setText("Nº Estabelecimento");
		
		txtNumeroEstabelecimento = new NumberTextField(composite_1, SWT.BORDER,0);
		GridData gd_txtNumeroEstabelecimento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumeroEstabelecimento.widthHint = 101;
		txtNumeroEstabelecimento.setLayoutData(gd_txtNumeroEstabelecimento);
		formToolkit.adapt(txtNumeroEstabelecimento, true, true);
		
		lblTipoDeBaixa = new Label(composite_1, SWT.NONE);
		lblTipoDeBaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDeBaixa, true, true);
		lblTipoDeBaixa.setText("Tipo de baixa");
		
		// Read-only combo listing every TipoBaixaContaCartaoEnum value, each shown by its
		// getDescricao text through the label provider set below.
		cvTipoBaixa = new ComboViewer(composite_1, SWT.READ_ONLY);
		cvTipoBaixa.setContentProvider(ArrayContentProvider.getInstance());
		comboTipoBaixa = cvTipoBaixa.getCombo();
		comboTipoBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen type is written straight to the machine before the rebuild, so the
				// new combo binding reads it back. A null selection leaves the current type
				// untouched.
				TipoBaixaContaCartaoEnum tipoBaixa = (TipoBaixaContaCartaoEnum) SelectionHelper.getObject(cvTipoBaixa.getSelection());
				if (tipoBaixa != null) {
					viewModel.getMaquina().setTipoBaixa(tipoBaixa);
				}
				updateDataBind();
			}
		});
		cvTipoBaixa.setInput(TipoBaixaContaCartaoEnum.values());
		cvTipoBaixa.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((TipoBaixaContaCartaoEnum) element).getDescricao();
			}
		});
		comboTipoBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoBaixa);
		
		Label lblCnpjCredenciadora = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblCnpjCredenciadora, true, true);
		lblCnpjCredenciadora.setText("Credenciadora");
		
		txtCredenciadora = new Text(composite_1, SWT.BORDER);
		GridData gd_txtCredenciadora = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCredenciadora.widthHint = 350;
		txtCredenciadora.setLayoutData(gd_txtCredenciadora);
		// Disabled so the credenciadora can only be chosen through the selection dialog. The
		// binding in initDataBinding fills it with the supplier's nome.
		txtCredenciadora.setEnabled(false);
		formToolkit.adapt(txtCredenciadora, true, true);
		
		btnSelecionarCredenciadora = new Button(composite_1, SWT.NONE);
		btnSelecionarCredenciadora.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clienteFornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// A null result keeps the previous supplier. The rebuild runs in either case.
				if (clienteFornecedor != null)
					viewModel.getMaquina().setClienteFornecedor(clienteFornecedor);

				updateDataBind();
			}
		});
		btnSelecionarCredenciadora.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCredenciadora, true, true);
		
		Label lblDescrio = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");
		
		txtDescricao = new Text(composite_1, SWT.BORDER);
		GridData gd_txtDescricao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_txtDescricao.widthHint = 350;
		txtDescricao.setLayoutData(gd_txtDescricao);
		formToolkit.adapt(txtDescricao, true, true);
		
		lblContaBancria = new Label(composite_1, SWT.NONE);
		lblContaBancria.setText("Conta Bancária");
		formToolkit.adapt(lblContaBancria, true, true);
		
		txtContaBancaria = new Text(composite_1, SWT.BORDER);
		txtContaBancaria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled for the same reason as the credenciadora field. A nested binding shows the
		// account's codigoDescricao.
		txtContaBancaria.setEnabled(false);
		
		btnSelecionarConta = new Button(composite_1, SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta conta = DialogHelper.openContaBancariaSelectionDialog();
				// Unlike the supplier button, this handler rebuilds the bindings only when an
				// account was actually picked.
				if (conta != null) {
					viewModel.getMaquina().setContaBancaria(conta);
					updateDataBind();
				}
			}
		});
		btnSelecionarConta.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarConta, true, true);
		
		sctnBandeiras = formToolkit.createSection(compositeUp, Section.TITLE_BAR);
		sctnBandeiras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnBandeiras);
		sctnBandeiras.setText("Bandeiras");
		
		composite = formToolkit.createComposite(sctnBandeiras, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnBandeiras.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		btnAdicionarBandeira = new Button(composite, SWT.NONE);
		btnAdicionarBandeira.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnAdicionarBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<BandeiraCartaoEnum> bandeiras = DialogHelper.openBandeiraSelectionDialog();
				// Each brand returned by the dialog is appended unless the machine's list already
				// contains it. For example, choosing two brands where one is already listed adds
				// just one row.
				for (BandeiraCartaoEnum bandeira : bandeiras) {
					if (!viewModel.getMaquina().getBandeira().contains(bandeira)) {
						viewModel.getMaquina().getBandeira().add(bandeira);
					}
				}

				updateDataBind();

			}
		});
		btnAdicionarBandeira.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		formToolkit.adapt(btnAdicionarBandeira, true, true);
		
		tvBandeiras = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvBandeiras.getTable();
		// The brand table spans two grid rows. This puts the add button beside its top and the
		// remove button beneath it in the first column.
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gd_table.heightHint = 61;
		table.setLayoutData(gd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		tvcBandeira = new TableViewerColumn(tvBandeiras, SWT.NONE);
		tblclmnDescricao = tvcBandeira.getColumn();
		// Column-level text is the brand's getDescricaoForma. initDataBinding also installs a
		// viewer label provider built on the same property.
		tvcBandeira.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getDescricaoForma();
			}
		});
		tblclmnDescricao.setWidth(150);
		tblclmnDescricao.setText("Descrição");
		
		// Context menu on the brand table offering the same removal as the remove button.
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected brand from the machine's list. With nothing selected,
				// SelectionHelper's result is passed to remove as is, then the bindings are
				// rebuilt.
				BandeiraCartaoEnum selecao = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeiras.getSelection());
				viewModel.getMaquina().getBandeira().remove(selecao);
				updateDataBind();
			}
		});
		mntmRemover.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		mntmRemover.setText("Remover");
		
		btnRemoverBandeira = new Button(composite, SWT.NONE);
		btnRemoverBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BandeiraCartaoEnum selecao = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeiras.getSelection());
				viewModel.getMaquina().getBandeira().remove(selecao);
				updateDataBind();
			}
		});
		btnRemoverBandeira.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		btnRemoverBandeira.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		formToolkit.adapt(btnRemoverBandeira, true, true);
		
		
		// Lower panel with two columns: the monthly-fee section on the left and the
		// saved-parameters section on the right. It grabs spare vertical space so both tables can
		// grow.
		compositeDown = new Composite(compositeTop, SWT.NONE);
		compositeDown.setLayout(new GridLayout(2, false));
		GridData gd_compositeDown = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_compositeDown.widthHint = 459;
		compositeDown.setLayoutData(gd_compositeDown);
		formToolkit.adapt(compositeDown);
		formToolkit.paintBordersFor(compositeDown);
		
		sctnNewSection = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Mensalidade");
		
		composite_2 = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection.setClient(composite_2);
		// Six columns hold the three label-field pairs in the first row. Below them, the add
		// button takes column one while the fee table spans the other five columns over two rows,
		// leaving the remove button under the add button.
		composite_2.setLayout(new GridLayout(6, false));
		
		
		
		lblMensalidade = new Label(composite_2, SWT.NONE);
		lblMensalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMensalidade, true, true);
		lblMensalidade.setText("Mensalidade");
		
		// The three money fields are bound to valorMensalidade, valorFaturamentoInicial and
		// valorFaturamentoFinal on the machine itself. These act as scratch input for a new fee
		// row and are cleared after each add.
		txtMensalidade1 = new MoneyTextField(composite_2, SWT.BORDER);
		txtMensalidade1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMensalidade1, true, true);
		
		lblFaturamentoDe = new Label(composite_2, SWT.NONE);
		lblFaturamentoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFaturamentoDe, true, true);
		lblFaturamentoDe.setText("Faturamento de");
		
		txtFaturamentoDe1 = new MoneyTextField(composite_2, SWT.BORDER);
		txtFaturamentoDe1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFaturamentoDe1, true, true);
		
		lblAt = new Label(composite_2, SWT.NONE);
		lblAt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("Até");
		
		txtAte1 = new MoneyTextField(composite_2, SWT.BORDER);
		txtAte1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAte1, true, true);
		
		Button btnAdicionarMensalidade = new Button(composite_2, SWT.NONE);
		btnAdicionarMensalidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdicionarMensalidade.setText("Adicionar");
		btnAdicionarMensalidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Does nothing unless the fee and both revenue limits are already set on the
				// machine through the bindings.
				if (viewModel.getMaquina().getValorMensalidade() != null && viewModel.getMaquina().getValorFaturamentoInicial() != null
						&& viewModel.getMaquina().getValorFaturamentoFinal() != null) {

					// The new row copies the three values, links back to the machine and records
					// the company of the logged-in user via EmpresaHelper.
					MensalidadeMaquinaCartao mensalidadeMaquinaCartao = new MensalidadeMaquinaCartao();

					mensalidadeMaquinaCartao.setEmpresa(EmpresaHelper.getEmpresaLogada());
					mensalidadeMaquinaCartao.setMaquinaCartao(viewModel.getMaquina());
					mensalidadeMaquinaCartao.setValorMensalidade(viewModel.getMaquina().getValorMensalidade());
					mensalidadeMaquinaCartao.setValorFaturamentoInicial(viewModel.getMaquina().getValorFaturamentoInicial());
					mensalidadeMaquinaCartao.setValorFaturamentoFinal(viewModel.getMaquina().getValorFaturamentoFinal());

					// The duplicate check depends on MensalidadeMaquinaCartao's equality. On a
					// match only a notice is shown, yet the inputs below are still cleared.
					if (!viewModel.getMaquina().getMensalidadeMaquina().contains(mensalidadeMaquinaCartao)) {
						viewModel.getMaquina().getMensalidadeMaquina().add(mensalidadeMaquinaCartao);
					} else {
						NotifierHelper.notifySuccess("Atenção", "Os dados informado já existem verifique!");
					}

					// The first rebuild sets the fee table input again so the new row appears. The
					// second, after the three inputs are set to null, blanks the money fields, and
					// focus returns to the fee field. Example: 50.00 from 0.00 to 10000.00 adds
					// one row with those values and leaves all three fields empty.
					initDataBinding();

					viewModel.getMaquina().setValorMensalidade(null);
					viewModel.getMaquina().setValorFaturamentoFinal(null);
					viewModel.getMaquina().setValorFaturamentoInicial(null);
					initDataBinding();
					txtMensalidade1.forceFocus();
				}

			}
		});
		btnAdicionarMensalidade.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/plus16.png"));
		formToolkit.adapt(btnAdicionarMensalidade, true, true);
		
		tvMensalidade = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tableMensalidade = tvMensalidade.getTable();
		tableMensalidade.setLinesVisible(true);
		// ArrayContentProvider reads the list each time the viewer refreshes. Rows added or
		// removed in code therefore show up when initDataBinding calls setInput again.
		tvMensalidade.setContentProvider(ArrayContentProvider.getInstance());
		tableMensalidade.setHeaderVisible(true);
		// Spans five columns and two rows so it sits right of the add and remove buttons.
		GridData gd_table_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 2);
		gd_table_1.heightHint = 73;
		tableMensalidade.setLayoutData(gd_table_1);
		formToolkit.paintBordersFor(tableMensalidade);
		
		tvcMensalidade = new TableViewerColumn(tvMensalidade, SWT.NONE);
		tblclmnMensalidade = tvcMensalidade.getColumn();
		tvcMensalidade.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// Formats the BigDecimal's string form as money through FormatterHelper. Rows
				// created by this editor always carry all three values because of the check in the
				// add handler.
				return FormatterHelper.formatarValorMonetario(((MensalidadeMaquinaCartao) element).getValorMensalidade().toString());
			}
		});
		tblclmnMensalidade.setWidth(130);
		tblclmnMensalidade.setText("Mensalidade");
		
		tvcFaturamentoInicial = new TableViewerColumn(tvMensalidade, SWT.NONE);
		tblclmnFaturamentoInicial = tvcFaturamentoInicial.getColumn();
		tvcFaturamentoInicial.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((MensalidadeMaquinaCartao) element).getValorFaturamentoInicial().toString());
			}
		});
		tblclmnFaturamentoInicial.setWidth(140);
		tblclmnFaturamentoInicial.setText("Faturamento inicial");
		
		tvcFaturamentoFinal = new TableViewerColumn(tvMensalidade, SWT.NONE);
		tblclmnFaturamentoFinal = tvcFaturamentoFinal.getColumn();
		tvcFaturamentoFinal.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((MensalidadeMaquinaCartao) element).getValorFaturamentoFinal().toString());
			}
		});
		tblclmnFaturamentoFinal.setWidth(140);
		tblclmnFaturamentoFinal.setText("Faturamento final");
		
		Menu menu_1 = new Menu(tableMensalidade);
		tableMensalidade.setMenu(menu_1);
		
		MenuItem menuItem = new MenuItem(menu_1, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty selection removes nothing, but the bindings are rebuilt anyway.
				MensalidadeMaquinaCartao selecao = (MensalidadeMaquinaCartao) SelectionHelper.getObject(tvMensalidade.getSelection());
				if (selecao != null) {
					viewModel.getMaquina().getMensalidadeMaquina().remove(selecao);
				}
				updateDataBind();
			}
		});
		menuItem.setText("Remover");
		menuItem.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		
		Button btnRemoverMensalidade = new Button(composite_2, SWT.NONE);
		btnRemoverMensalidade.setText("Remover");
		btnRemoverMensalidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MensalidadeMaquinaCartao selecao = (MensalidadeMaquinaCartao) SelectionHelper.getObject(tvMensalidade.getSelection());
				if (selecao != null) {
					viewModel.getMaquina().getMensalidadeMaquina().remove(selecao);
				}
				updateDataBind();
			}
		});
		btnRemoverMensalidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnRemoverMensalidade.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		formToolkit.adapt(btnRemoverMensalidade, true, true);
		
		// Placed in the Mensalidade title bar as its text client: the automatic-fee check box, the
		// due-day label and a narrow day field, in three columns.
		composite_3 = new Composite(sctnNewSection, SWT.NONE);
		sctnNewSection.setTextClient(composite_3);
		composite_3.setLayout(new GridLayout(3, false));
		
		btnGerarMensalidadeAutomatica = new Button(composite_3, SWT.CHECK);
		btnGerarMensalidadeAutomatica.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the flag to the machine before rebuilding, so the new enabled bindings
				// read the fresh value. When checked, the due-day field and the three money fields
				// become enabled; unchecked, they are disabled.
				viewModel.getMaquina().setGerarMensalidadeAutomatica(btnGerarMensalidadeAutomatica.getSelection());
				updateDataBind();
			}
		});
		btnGerarMensalidadeAutomatica.setText("Gerar mensalidade automatica?");
		
		lblVencimento = new Label(composite_3, SWT.NONE);
		lblVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVencimento.setText("Dia Vencimento");
		
		txtDiaVencimentoMensalidade = new NumberTextField(composite_3, SWT.BORDER);
		GridData gdtxtDiaVencimentoMensalidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtDiaVencimentoMensalidade.widthHint = 40;
		txtDiaVencimentoMensalidade.setLayoutData(gdtxtDiaVencimentoMensalidade);
		
		// Added to compositeTop after compositeDown, so it lays out below both panels. Its
		// selection is bound to the machine's todasEmpresas flag.
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		Section sctnParametrosMaquina = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnParametrosMaquina.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sctnParametrosMaquina.setText("Parâmetros Cadastrados da Máquina");
		formToolkit.paintBordersFor(sctnParametrosMaquina);
		
		compositeParametros = new Composite(sctnParametrosMaquina, SWT.NONE);
		formToolkit.adapt(compositeParametros);
		formToolkit.paintBordersFor(compositeParametros);
		sctnParametrosMaquina.setClient(compositeParametros);
		compositeParametros.setLayout(new GridLayout(2, false));
		
		btnAdicionarParametro = new Button(compositeParametros, SWT.NONE);
		btnAdicionarParametro.setText("Adicionar");
		btnAdicionarParametro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the machine itself. Whatever it changes on the machine
				// becomes visible through the rebuild that runs once open() returns.
				CadastroParametroMaquinaCartaoDialog dialog = new CadastroParametroMaquinaCartaoDialog(viewModel.getMaquina());
				dialog.open();
				updateDataBind();
			}
		});
		btnAdicionarParametro.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarParametro, true, true);
		
		tvParametros = new TableViewer(compositeParametros, SWT.BORDER | SWT.FULL_SELECTION);
		// Remembers the double-clicked parameter and links it to the machine when it has none yet.
		// It then opens the same registration dialog on that parameter for editing and rebuilds
		// afterwards to show any edits.
		tvParametros.addDoubleClickListener(event -> {
			ParametroMaquina parametro = (ParametroMaquina) SelectionHelper.getObject(tvParametros.getSelection());
			
			if (parametro != null) {
				setParametroMaquina(parametro);
				if (parametro.getMaquinaCartao() == null) {
					parametro.setMaquinaCartao(viewModel.getMaquina());
				}
			}
			CadastroParametroMaquinaCartaoDialog cpmd = new CadastroParametroMaquinaCartaoDialog(parametro);
			cpmd.open();
			updateDataBind();
		});
		Table tableParametrosMaquina = tvParametros.getTable();
		tableParametrosMaquina.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		// ArrayContentProvider again, so this table shows list changes when each rebuild sets its
		// input.
		tvParametros.setContentProvider(ArrayContentProvider.getInstance());
		tableParametrosMaquina.setHeaderVisible(true);
		tableParametrosMaquina.setLinesVisible(true);
		formToolkit.paintBordersFor(tableParametrosMaquina);
		
		TableViewerColumn tvcVigencia = new TableViewerColumn(tvParametros, SWT.NONE);
		
				TableColumn tblclmnVigencia = tvcVigencia.getColumn();
		tvcVigencia.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// Vigência shows the parameter's dataVigencia formatted by
				// FormatterHelper.formatDate.
				return FormatterHelper.formatDate(((ParametroMaquina) element).getDataVigencia());
			}
		});
		tblclmnVigencia.setWidth(80);
		tblclmnVigencia.setText("Vigência");
		
		TableViewerColumn tvcTipoCredito = new TableViewerColumn(tvParametros, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcTipoCredito.getColumn();
		tvcTipoCredito.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ParametroMaquina) element).getTipoCredito().getDescricao();
			}
		});
		tblclmnNewColumn.setWidth(125);
		tblclmnNewColumn.setText("Tipo de crédito");
		
		TableViewerColumn tvcDiasParaDeposito = new TableViewerColumn(tvParametros, SWT.NONE);
		TableColumn tblclmnDiasParaDepsito = tvcDiasParaDeposito.getColumn();
		tvcDiasParaDeposito.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// Blank when no deposit forecast is set. Otherwise the value gets a suffix: for
				// example, 30 becomes "30 Dia(s)".
				return ((ParametroMaquina) element).getPrevisaoDiasDeposito() != null?((ParametroMaquina) element).getPrevisaoDiasDeposito().toString()+" Dia(s)":"";
			}
		});
		tblclmnDiasParaDepsito.setWidth(80);
		tblclmnDiasParaDepsito.setText("Dias depósito");
		
		TableViewerColumn tvcTaxaBancaria = new TableViewerColumn(tvParametros, SWT.NONE);
		TableColumn tblclmnTaxabancaria = tvcTaxaBancaria.getColumn();
		tvcTaxaBancaria.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// Rates are shown as their toString plus a percent sign. A value printing as 2.5
				// shows as 2.5%.
				return ((ParametroMaquina) element).getTaxaBancaria().toString()+"%";
			}
		});
		tblclmnTaxabancaria.setWidth(80);
		tblclmnTaxabancaria.setText("Taxa bancária");
		
		tvcParcelas = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnParcela = tvcParcelas.getColumn();
		// The sorter is created only for its effect on the column. Clicking the Parcela(s) header
		// orders the rows by getParcelas.
		new TableViewerColumnSorter(tvcParcelas) {
			@Override
			protected Object getValue(Object o) {
				ParametroMaquina param = ((ParametroMaquina) o);
				return param.getParcelas();
			}
		};
		tvcParcelas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParametroMaquina) element).getParcelas().toString();
			}
		});
		tblclmnParcela.setWidth(60);
		tblclmnParcela.setText("Parcela(s)");
		
		tvcTaxaAdiantamento = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnTaxaAdiantamento = tvcTaxaAdiantamento.getColumn();
		tvcTaxaAdiantamento.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ParametroMaquina) element).getTaxaBancariaAdiantamento().toString()+"%";
			}
		});
		tblclmnTaxaAdiantamento.setWidth(115);
		tblclmnTaxaAdiantamento.setText("Taxa Adiantamento");
		
		TableViewerColumn tvcTaxaAcrescimo = new TableViewerColumn(tvParametros, SWT.NONE);
		tvcTaxaAcrescimo.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ParametroMaquina) element).getAcrescimoParcelas().toString()+"%";
			}
		});
		TableColumn tblclmnTaxaAcrescimo = tvcTaxaAcrescimo.getColumn();
		tblclmnTaxaAcrescimo.setWidth(110);
		tblclmnTaxaAcrescimo.setText("Acréscimo parcelas");
		
		Menu menu1 = new Menu(tableParametrosMaquina);
		tableParametrosMaquina.setMenu(menu1);
		
		MenuItem mntmRemover1 = new MenuItem(menu1, SWT.NONE);
		mntmRemover1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same removal as the remove button beside the table. An empty selection changes
				// nothing, but the bindings are still rebuilt.
				ParametroMaquina parametros = (ParametroMaquina) SelectionHelper.getObject(tvParametros.getSelection());
				if (parametros != null) {
					viewModel.getMaquina().getParametroMaquina().remove(parametros);
				}
				updateDataBind();
			}
		});
		mntmRemover1.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		mntmRemover1.setText("Remover");
		
		btnRemoverParametro = new Button(compositeParametros, SWT.NONE);
		btnRemoverParametro.setText("Remover");
		btnRemoverParametro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametroMaquina selecao = (ParametroMaquina) SelectionHelper.getObject(tvParametros.getSelection());
				if (selecao != null) {
					viewModel.getMaquina().getParametroMaquina().remove(selecao);
				}
				updateDataBind();
			}
		});
		btnRemoverParametro.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnRemoverParametro.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/deletarCancelar16.png"));
		formToolkit.adapt(btnRemoverParametro, true, true);
		
		// First binding pass. It has to come after every widget above exists, because
		// initDataBinding observes them all.
		updateDataBind();
	}
	
	/**
	 * Rebuilds every binding. Disposing the old context drops its bindings so the new ones do not
	 * pile on top of them, and creating fresh bindings copies the current machine values into the
	 * widgets. This is how setter calls made in handlers reach the screen, since the POJO
	 * observables do not detect those calls.
	 */
	private void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a MaquinaCartaoEditorInput; its machine becomes the view model's
		// machine. The deactivate action is shown only for a machine that already has an id, so a
		// new machine with a null id does not offer it.
		MaquinaCartaoEditorInput bei = (MaquinaCartaoEditorInput) input;
		viewModel.setMaquina(bei.getMaquinaCartao());
		setShowDesativar(viewModel.getMaquina().getId() != null);
		setSite(site);
		setInput(input);
	}

	@Override
	protected void setAsyncFocus() {
		// Focus may be requested after the widgets are gone or before they exist, hence the null
		// and disposal checks.
		if (txtNumeroEstabelecimento != null && !txtNumeroEstabelecimento.isDisposed()) {
			txtNumeroEstabelecimento.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		// Dirty state comes entirely from the view model; the widgets themselves track nothing.
		return viewModel.isDirty();
	}

	/**
	 * Creates a fresh context, stores it in bindingContext and returns it. Every observable
	 * targets the machine current at this call. Bindings with null strategies work both ways, and
	 * the SWT.Modify text observables push each keystroke into the machine.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroEstabelecimentoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtNumeroEstabelecimento);
		IObservableValue<Object> numeroEstabelecimentoServiceMaquinagetMaquinaObserveValue = PojoProperties.value("numeroEstabelecimento").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtNumeroEstabelecimentoObserveWidget, 
				numeroEstabelecimentoServiceMaquinagetMaquinaObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescricaoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServiceMaquinagetMaquinaObserveValue = PojoProperties.value("descricao").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServiceMaquinagetMaquinaObserveValue, null, null);

		// SWT.NONE registers no change event on the widget, so these disabled fields effectively
		// only receive values from the model. The dotted path reads the nested account's
		// codigoDescricao.
		IObservableValue<Object> observeTextTxtContaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(txtContaBancaria);
		IObservableValue<Object> contaPreferenciaObserveValue = PojoProperties.value("contaBancaria.codigoDescricao").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtContaObserveWidget, contaPreferenciaObserveValue, null, null);

		IObservableValue<Object> observeTextTxtClienteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(txtCredenciadora);
		IObservableValue<Object> clientePreferenciaObserveValue = PojoProperties.value("clienteFornecedor.nome").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clientePreferenciaObserveValue, null, null);

		IObservableValue<Object> observeTextTxtMensalidade1ObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtMensalidade1);
		IObservableValue<Object> valorMensalidadeUmServiceMaquinagetMaquinaObserveValue = PojoProperties.value("valorMensalidade").observe(viewModel.getMaquina());
		// Each money field uses DataBindHelper converters: text to BigDecimal going into the
		// machine, BigDecimal to text coming back.
		bindingContext.bindValue(observeTextTxtMensalidade1ObserveWidget, valorMensalidadeUmServiceMaquinagetMaquinaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextTxtFaturamentoDe1ObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtFaturamentoDe1);
		IObservableValue<Object> valorFaturamentoInicialUmServiceMaquinagetMaquinaObserveValue = PojoProperties.value("valorFaturamentoInicial")
				.observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtFaturamentoDe1ObserveWidget, valorFaturamentoInicialUmServiceMaquinagetMaquinaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextTxtAte1ObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtAte1);
		IObservableValue<Object> valorFaturamentoFinalUmServiceMaquinagetMaquinaObserveValue = PojoProperties.value("valorFaturamentoFinal").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtAte1ObserveWidget, valorFaturamentoFinalUmServiceMaquinagetMaquinaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeSelectionBtnGerarMensalidadeAutomaticaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarMensalidadeAutomatica);
		IObservableValue<Object> gerarMensalidadeAutomaticaServiceMaquinagetMaquinaObserveValue = PojoProperties.value("gerarMensalidadeAutomatica").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeSelectionBtnGerarMensalidadeAutomaticaObserveWidget, gerarMensalidadeAutomaticaServiceMaquinagetMaquinaObserveValue, null, null);

		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The brand table uses an ObservableListContentProvider. Its known elements feed a map of
		// descricaoForma values for the label provider, and its input is the machine's bandeira
		// list observed as a POJO list.
		IObservableMap<Object, Object> observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), BandeiraCartaoEnum.class, "descricaoForma");
		tvBandeiras.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		tvBandeiras.setContentProvider(listContentProvider);

		IObservableList<Object> bandeirasServiceMaquinagetMaquinaObserveList = PojoProperties.list("bandeira").observe(viewModel.getMaquina());
		tvBandeiras.setInput(bandeirasServiceMaquinagetMaquinaObserveList);
		
		// The combo's single selection is also bound to tipoBaixa, so opening the editor
		// preselects the machine's current type.
		IObservableValue<Object> observeSelectionComboTipoBaixaObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvTipoBaixa);
		IObservableValue<Object> tipoBaixadescricaoViewModelgetMaquinaObserveValue = PojoProperties.value("tipoBaixa").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeSelectionComboTipoBaixaObserveWidget, tipoBaixadescricaoViewModelgetMaquinaObserveValue, null, null);

		// Both tables receive a newly observed list on each rebuild. With ArrayContentProvider,
		// this setInput is what shows rows added or removed by the handlers.
		IObservableList<Object> parametroMaquinaServiceBandeiragetBandeiraObserveList = PojoProperties.list("parametroMaquina").observe(viewModel.getMaquina());
		tvParametros.setInput(parametroMaquinaServiceBandeiragetBandeiraObserveList);

		IObservableList<Object> mensalidadeMaquinaServiceBandeiragetBandeiraObserveList = PojoProperties.list("mensalidadeMaquina").observe(viewModel.getMaquina());
		tvMensalidade.setInput(mensalidadeMaquinaServiceBandeiragetBandeiraObserveList);

		// One observable on gerarMensalidadeAutomatica drives the enabled state of four widgets:
		// the due-day field and the three money fields.
		IObservableValue<Object> observeEnabledTextObserveWidget = (IObservableValue) WidgetProperties.enabled().observe(txtDiaVencimentoMensalidade);
		IObservableValue<Object> gerarMensalidadeAutomaticaMaquinaCartaoViewModelgetMaquinaObserveValue = PojoProperties.value("gerarMensalidadeAutomatica").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeEnabledTextObserveWidget, gerarMensalidadeAutomaticaMaquinaCartaoViewModelgetMaquinaObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtMensalidade1), gerarMensalidadeAutomaticaMaquinaCartaoViewModelgetMaquinaObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtFaturamentoDe1), gerarMensalidadeAutomaticaMaquinaCartaoViewModelgetMaquinaObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtAte1), gerarMensalidadeAutomaticaMaquinaCartaoViewModelgetMaquinaObserveValue, null, null);

		// No converters are given for the due day, so conversion between the field text and
		// diaVencimentoMensalidade is left to the context's defaults.
		IObservableValue<Object> observeTextTxtDiaVencimentoMensalidadeObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtDiaVencimentoMensalidade);
		IObservableValue<Object> diaVencimentoMensalidadeMaquinaCartaoViewModelgetMaquinaObserveValue = PojoProperties.value("diaVencimentoMensalidade").observe(viewModel.getMaquina());
		bindingContext.bindValue(observeTextTxtDiaVencimentoMensalidadeObserveWidget, diaVencimentoMensalidadeMaquinaCartaoViewModelgetMaquinaObserveValue, null, null);

		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getMaquina());
		// Two-way link between the all-companies check box and todasEmpresas; it is refreshed like
		// the others on each rebuild.
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Returns the parameter last picked by double-click, or the initial empty one if none was
	 * picked.
	 */
	public ParametroMaquina getParametroMaquina() {
		return parametroMaquina;
	}

	public void setParametroMaquina(ParametroMaquina parametroMaquina) {
		this.parametroMaquina = parametroMaquina;
	}

}
