/*
 * Shows one SAT electronic fiscal receipt (CupomFiscal) in a mostly read-only Eclipse editor, with
 * tabs for general data, payments and totals, plus a SEFAZ tab when the SAT returned both a code
 * and a message. init puts the receipt from the editor input into the view model, and
 * addComponents builds the widgets, binds them to receipt properties with JFace data binding,
 * disables most of them and recomputes the totals. calcularValores sums item values into the
 * receipt and pushes them to the widgets through the binding context, so it needs initDataBindings
 * to have run first. For a receipt not yet saved, the emission date comes from an internet time
 * lookup in a background job and is written back on the UI thread. Toolbar buttons open the
 * printed extract or the stored XML.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.ExtratoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ViewXmlDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirCFeSATEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * All state lives in the receipt held by viewModel; the widget fields exist so the binding, layout
 * and helper methods below can reach controls created in addComponents.
 */
public class CupomFiscalSATEditor extends VelvonorEditor {
	
	public static final String ID = "br.com.velvonor.nfe.visualizarCupom";
	
	private Text                         txtNumero;
	private Text                         txtNomeRazaoSocial;
	private Text                         txtCpfCnpj;
	private Text                         txtEndereco;
	private Text                         txtBairro;
	private Text                         txtCep;
	private Text                         txtCidade;
	private Text                         txtUf;
	private Table                        tableProdutos;
	private TabFolder                    tabFolder;
	/**
	 * Created empty in the constructor, with its receipt set in init; every binding observes the
	 * receipt object current at binding time, so replacing the receipt after initDataBindings
	 * would leave the widgets bound to the old object.
	 */
	private CupomFiscalViewModel         viewModel;
	/**
	 * Written by the background job in setTimeEmissao and read by the UI job that follows it; when
	 * the lookup failed it is still null there and the local clock is used.
	 */
	private Date                     dataEmissao;	
	
	private static Logger                log = Logger.getLogger(CupomFiscalSATEditor.class);
	private Text txtDadosAdicionais;
	private DateChooserComboAdapter dtEmissao;
	private Composite compositeTotalizadores;
	private Text txtValorDoICMS;
	private Text txtDesconto;
	private Text txtValorTotalProdutos;
	private Text txtValorTotalNota;
	private TableViewer tvProdutos;
	/**
	 * Set from the return value of initDataBindings; calcularValores calls updateTargets on it, so
	 * it must be assigned before any call to calcularValores.
	 */
	private DataBindingContext bindingContext;
	private Composite compositeDadosNota;
	private Composite compositeFormaPagamento;
	private Composite compositePrincipal;
	private Text txtVendedor;
	private TableViewer tvFormasPagamento;
	private Text txtValorTotalTributos;
	private Label lblMsgAmbienteHomolog;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeCabecalho;
   /**
    * Creates every section and styled composite and adapts widgets to the forms look; it is bound
    * to the default display when the editor object is constructed.
    */
   private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Stays null unless tabItemSefaz ran; initDataBindings checks it to decide whether the SEFAZ
	 * return fields get bindings.
	 */
	private TabItem tbtmSefaz;
	private Composite compositeSefaz;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;
	private Text txtValorFrete;
	private Text txtOutrasDespesas;
	private Composite compositeTotalFrete;
	private Composite compositeTotalOutrasDespesas;

	/**
	 * Only the view model exists after construction; addComponents dereferences its receipt
	 * straight away, so init must have set the receipt before the controls are built.
	 */
	public CupomFiscalSATEditor() {
		this.viewModel = new CupomFiscalViewModel();
	}
	
	@Override
	protected void salvarRegistro() {
		
		
		
	}

	@Override
	protected void excluirDesativarRegistro() {
		
		
	}

	/**
	 * Builds the whole form in an order the later steps rely on: dtEmissao must exist before
	 * setTimeEmissao can fill it, the SEFAZ tab must exist before initDataBindings checks for it,
	 * and initDataBindings must run before calcularValores calls updateTargets. It also decides,
	 * from the saved flag, which defaults to fill in.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		
		compositePrincipal = compositeTop;
		// A five-column grid: the environment warning label and four empty labels fill the first
		// row, so the tab folder, which spans five columns, sits alone on the row below.
		compositePrincipal.setLayout(new GridLayout(5, false));
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdComposite.heightHint  = 676;
		compositePrincipal.setLayoutData(gdComposite);
		formToolkit.paintBordersFor(compositePrincipal);
		
		setTitulo("Cupom Fiscal Eletrônico (CF-e)");
		lblMsgAmbienteHomolog = new Label(compositePrincipal, SWT.NONE);
		lblMsgAmbienteHomolog.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblMsgAmbienteHomolog, true, true);
		lblMsgAmbienteHomolog.setText("");
		
		// Requires a non-null environment with a non-null description; only when the description
		// equals "Testes", ignoring case, does the label show the warning text, otherwise it stays
		// empty.
		if (viewModel.getCupomFiscal().getAmbiente().getDescricao().equalsIgnoreCase("Testes")) {
			
			lblMsgAmbienteHomolog.setText("CF-E SAT EMITIDO EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
			
		}
		
		// These four empty labels occupy columns two to five of the first row next to the warning
		// label.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		tabFolder = new TabFolder(compositePrincipal, SWT.NONE);
		GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gdTabFolder.widthHint  = 900;
		gdTabFolder.heightHint = 604;
		tabFolder.setLayoutData(gdTabFolder);
		
		TabItem tbiNotaFiscal = new TabItem(tabFolder, SWT.NONE);
		tbiNotaFiscal.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		tbiNotaFiscal.setText("Dados Gerais");
		
		compositeDadosNota = new Composite(tabFolder, SWT.NONE);
		tbiNotaFiscal.setControl(compositeDadosNota);
		compositeDadosNota.setLayout(new GridLayout(2, false));
		
		
		Section sctnCabecalho = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnCabecalho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCabecalho);
		sctnCabecalho.setText("Cabeçalho");
		
		compositeCabecalho = formToolkit.createComposite(sctnCabecalho, SWT.NONE);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabecalho.setClient(compositeCabecalho);
		compositeCabecalho.setLayout(new GridLayout(10, false));
		
		// Whether the receipt is already persisted; when false the emission date is fetched, the
		// emitter is filled in and the number stays enabled, and when true the destination fields
		// are loaded from the stored receipt.
		boolean salva = viewModel.getCupomFiscal().isSalvo();
		
		Label lblNumero = new Label(compositeCabecalho, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");
		
		txtNumero = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 56;
		txtNumero.setLayoutData(gdTxtNumero);
		formToolkit.adapt(txtNumero, true, true);
		
		
		Label lblDataDeEmisso = new Label(compositeCabecalho, SWT.NONE);
		lblDataDeEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataDeEmisso, true, true);
		lblDataDeEmisso.setText("Data de emissão");
		
		// Starts from the date stored in the receipt and is never enabled for typing; for an
		// unsaved receipt setTimeEmissao later overwrites it asynchronously.
		dtEmissao = new DateChooserComboAdapter(compositeCabecalho, SWT.BORDER, viewModel.getCupomFiscal().getDataEmissao());
		dtEmissao.setEnabled(false);
		GridData gdDtEmissao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtEmissao.widthHint = 92;
		dtEmissao.setLayoutData(gdDtEmissao);
		formToolkit.adapt(dtEmissao, true, true);
		if(!salva){			
			setTimeEmissao();			
		}
		
		Label lblVendedor = new Label(compositeCabecalho, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtVendedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtVendedor.widthHint = 201;
		txtVendedor.setLayoutData(gdTxtVendedor);
		txtVendedor.setEditable(false);
		
		// Pads the ten-column header: label 1 + number 1 + date label 2 + date 1 + seller label 1
		// + seller 1 = 7 cells, so three empty labels complete the row.
		new Label(compositeCabecalho, SWT.NONE);
		new Label(compositeCabecalho, SWT.NONE);		
		new Label(compositeCabecalho, SWT.NONE);		
		
		
		Section sctnDestinatario = formToolkit.createSection(compositeDadosNota, Section.TWISTIE|Section.TITLE_BAR);
		GridData gdSctnDestinatario = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gdSctnDestinatario.widthHint = 1010;
		sctnDestinatario.setLayoutData(gdSctnDestinatario);
		formToolkit.paintBordersFor(sctnDestinatario);
		sctnDestinatario.setText("Destinatário");
		sctnDestinatario.setExpanded(true);
		
		compositeDestinatario = formToolkit.createComposite(sctnDestinatario, SWT.NONE);
		formToolkit.paintBordersFor(compositeDestinatario);
		sctnDestinatario.setClient(compositeDestinatario);
		// Eleven columns: the first row is name label 1 + name 6 + CPF/CNPJ label 1 + CPF/CNPJ 3 =
		// 11, and the address row also adds up to 11 across its ten controls because the address
		// text spans two.
		compositeDestinatario.setLayout(new GridLayout(11, false));
		
		
		
		
		Label lblNomerazoSocial = new Label(compositeDestinatario, SWT.NONE);
		lblNomerazoSocial.setText("Nome/Razão social");
		
		txtNomeRazaoSocial = new Text(compositeDestinatario, SWT.BORDER);
		GridData gdTxtNomeRazaoSocial = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdTxtNomeRazaoSocial.widthHint = 256;
		txtNomeRazaoSocial.setLayoutData(gdTxtNomeRazaoSocial);
		txtNomeRazaoSocial.setEditable(false);
		
		Label lblCpfcnpj = new Label(compositeDestinatario, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpj.setText("CPF/CNPJ");
		
		txtCpfCnpj = new Text(compositeDestinatario, SWT.BORDER);
		GridData gdTxtCpfCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtCpfCnpj.widthHint = 178;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		txtCpfCnpj.setEditable(false);
		
		// Starts the second row: address label, address (two columns), district, CEP, city and UF
		// pairs.
		Label lblEndereo = new Label(compositeDestinatario, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		
		txtEndereco = new Text(compositeDestinatario, SWT.BORDER);
		txtEndereco.setEditable(false);
		GridData gdTxtEndereco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtEndereco.widthHint = 199;
		txtEndereco.setLayoutData(gdTxtEndereco);
		
		Label lblBairro = new Label(compositeDestinatario, SWT.NONE);
		GridData gdLblBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblBairro.widthHint = 37;
		lblBairro.setLayoutData(gdLblBairro);
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeDestinatario, SWT.BORDER);
		txtBairro.setEditable(false);
		GridData gdTxtBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairro.widthHint = 134;
		txtBairro.setLayoutData(gdTxtBairro);
		
		Label lblCep = new Label(compositeDestinatario, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		
		txtCep = new Text(compositeDestinatario, SWT.BORDER);
		txtCep.setEditable(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCidade = new Label(compositeDestinatario, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");
		
		txtCidade = new Text(compositeDestinatario, SWT.BORDER);
		txtCidade.setEditable(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblUf = new Label(compositeDestinatario, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf.setText("UF");
		
		txtUf = new Text(compositeDestinatario, SWT.BORDER);
		txtUf.setEditable(false);
		GridData gdTxtUf = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtUf.widthHint = 21;
		txtUf.setLayoutData(gdTxtUf);
		
		
		
		
		
		Section sctnProdutos = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		sctnProdutos.setExpanded(true);
		
		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(2, false));
		
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		// Rows come from the observable list set as input in initDataBindings, so each element
		// handed to the label providers below is an ItemCupomFiscal.
		tvProdutos.setContentProvider(new ObservableListContentProvider());
		tableProdutos = tvProdutos.getTable();
		GridData gdTableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableProdutos.heightHint = 196;
		tableProdutos.setLayoutData(gdTableProdutos);
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		
		TableViewerColumn tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				// Casts the row and reads through its product, so every item needs a non-null
				// product here and in the description and NCM columns; the CFOP column likewise
				// needs a non-null CFOP.
				return ((ItemCupomFiscal) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdigoInterno = tvcCodInterno.getColumn();
		tblclmnCdigoInterno.setWidth(99);
		tblclmnCdigoInterno.setText("Código interno");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				return ((ItemCupomFiscal) element).getProduto().getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(180);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcNcm.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				return ((ItemCupomFiscal) element).getProduto().getNcm();
			}
		});
		TableColumn tblclmnNcm = tvcNcm.getColumn();
		tblclmnNcm.setWidth(66);
		tblclmnNcm.setText("NCM");
		
		TableViewerColumn tvcCfop = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCfop.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				return ((ItemCupomFiscal) element).getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(53);
		tblclmnCfop.setText("CFOP");
		
		TableViewerColumn tvcQtde = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtde.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				// The number of decimals is read from preferences each time a cell is rendered, so
				// a changed preference shows up on the next refresh; for example, with three
				// decimals a quantity of 2 is shown with three fraction digits.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		        return formatter.format(((ItemCupomFiscal) element).getQuantidade());
			}
		});
		TableColumn tblclmnQtde = tvcQtde.getColumn();
		tblclmnQtde.setWidth(56);
		tblclmnQtde.setText("Qtde.");
		
		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {				
				
				// Unit price uses its own decimal-count preference, independent of the quantity
				// column.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		        return formatter.format(((ItemCupomFiscal) element).getValorUnitario());
			}
		});
		TableColumn tblclmnVlrUnitrio = tvcVlrUnitario.getColumn();
		tblclmnVlrUnitrio.setWidth(100);
		tblclmnVlrUnitrio.setText("Vlr. unitário");
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				// Discount, total and ICMS cells go through formatarBigDecimal, which rounds to
				// two places before formatting.
				return formatarBigDecimal(((ItemCupomFiscal) element).getValorDesconto());
			}
		});
		TableColumn tblcClmnDesconto = tvcDesconto.getColumn();
		tblcClmnDesconto.setWidth(100);
		tblcClmnDesconto.setText("Vlr. desconto");
		
		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				ItemCupomFiscal item = ItemCupomFiscal.class.cast(element);
				// A null total shows an empty cell.
				if(item.getValorTotal() == null) return "";
				return formatarBigDecimal(item.getValorTotal());
			}
		});
		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(100);
		tblclmnVlrTotal.setText("Vlr. Total");
		
		TableViewerColumn tvcValorIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorIcms.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemCupomFiscal) element).getValorIcms());
			}
		});
		TableColumn tblclmnIcms = tvcValorIcms.getColumn();
		tblclmnIcms.setWidth(100);
		tblclmnIcms.setText("ICMS");
		
		
		Section sctnInformaesComplementares = formToolkit.createSection(compositeDadosNota, Section.TWISTIE|Section.TITLE_BAR);
		GridData gdSctnInformaesComplementares = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdSctnInformaesComplementares.heightHint = 74;
		sctnInformaesComplementares.setLayoutData(gdSctnInformaesComplementares);
		formToolkit.paintBordersFor(sctnInformaesComplementares);
		sctnInformaesComplementares.setText("Informações Complementares");
		sctnInformaesComplementares.setExpanded(false);
		
		Composite compositeInfComplementares = formToolkit.createComposite(sctnInformaesComplementares, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfComplementares);
		sctnInformaesComplementares.setClient(compositeInfComplementares);
		compositeInfComplementares.setLayout(new GridLayout(1, false));
		
		txtDadosAdicionais= new Text(compositeInfComplementares, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gdTxtDadosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtDadosAdicionais.heightHint = 39;
		txtDadosAdicionais.setLayoutData(gdTxtDadosAdicionais);
		
		TabItem tbiFormaPagamento = new TabItem(tabFolder, SWT.NONE);
		tbiFormaPagamento.setImage(ResourceManager.getPluginImage("meio/meio16.png"));
		tbiFormaPagamento.setText("Pagamento");
		
		Section sctnFormaDePagamento = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbiFormaPagamento.setControl(sctnFormaDePagamento);
		formToolkit.paintBordersFor(sctnFormaDePagamento);
		sctnFormaDePagamento.setText("Forma de Pagamento");
		
		compositeFormaPagamento = formToolkit.createComposite(sctnFormaDePagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		sctnFormaDePagamento.setClient(compositeFormaPagamento);
		compositeFormaPagamento.setLayout(new GridLayout(3, false));
		
		tvFormasPagamento = new TableViewer(compositeFormaPagamento, SWT.BORDER | SWT.FULL_SELECTION);
		tvFormasPagamento.setContentProvider(new ObservableListContentProvider());
		Table tableFormasPagamento = tvFormasPagamento.getTable();
		tableFormasPagamento.setLinesVisible(true);
		tableFormasPagamento.setHeaderVisible(true);
		GridData gdTableFormasPagamento = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableFormasPagamento.heightHint = 236;
		tableFormasPagamento.setLayoutData(gdTableFormasPagamento);
		
		TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcFormaPgto.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				FormaPagamentoCupomFiscal fiscal = (FormaPagamentoCupomFiscal) element;
				// Shows the payment form description and appends " ($)" when a foreign currency is
				// set; String.valueOf turns a null description into the text "null" instead of
				// throwing.
				return new StringBuilder(String.valueOf( ((IFormaPagamento)(element)).getForma().getDescricaoForma()))
						.append(((IFormaPagamento)(element)).getMoedaEstrangeira() != null ? " ($)" : "")
						.toString();
			}
			
			@Override
			public Image getImage(Object element) {
				
				FormaPagamentoCupomFiscal forma = (FormaPagamentoCupomFiscal) element;
				
				// The icon is chosen from the payment form by the view model helper.
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}
		});
		TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
		tblclmnFormaPgto.setWidth(120);
		tblclmnFormaPgto.setText("Forma");
		
		
		TableViewerColumn tvcValorPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcValorPgto.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				FormaPagamentoCupomFiscal forma = (FormaPagamentoCupomFiscal) element;
				// Unlike the product columns, the paid value uses the JVM default locale's
				// currency format, so the symbol and separators follow that locale.
				return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
			}
		});
		
		TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
		tblclmnValorPgto.setWidth(100);
		tblclmnValorPgto.setText("Valor");
		
		TableViewerColumn tvcBandeiraPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcBandeiraPgto.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				FormaPagamentoCupomFiscal forma = (FormaPagamentoCupomFiscal) element;
				// A payment without a card brand shows an empty cell.
				if(forma.getBandeiraCartao() != null){
				return forma.getBandeiraCartao().getDescricaoForma();
				} else {
					return  "";
				}
			}
		});
		
		TableColumn tblclmnBandeiraPgto = tvcBandeiraPgto.getColumn();
		tblclmnBandeiraPgto.setWidth(100);
		tblclmnBandeiraPgto.setText("Bandeira");
		
		TableViewerColumn tvcNumeroOperacaoPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcNumeroOperacaoPgto.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element) {
				
				FormaPagamentoCupomFiscal forma = (FormaPagamentoCupomFiscal) element;
				
				// A payment without a transaction number shows an empty cell.
				if(forma.getNumeroTransacao() != null){
					return forma.getNumeroTransacao();
				} else {
					return "";
				}
				
			}
		});
		
		TableColumn tblclmnNumeroOperacaoPgto = tvcNumeroOperacaoPgto.getColumn();
		tblclmnNumeroOperacaoPgto.setWidth(160);
		tblclmnNumeroOperacaoPgto.setText("Nº autorização da operação");
		
		
		
		TabItem tbiTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbiTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbiTotalizadores.setText("Totalizadores");
		
		Composite compositeTbiTotalizador = new Composite(tabFolder, SWT.NONE);
		tbiTotalizadores.setControl(compositeTbiTotalizador);
		compositeTbiTotalizador.setLayout(new GridLayout(1, false));
		
		
		Section sctnTotalFrete = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalFrete);
		sctnTotalFrete.setText("Frete");
		sctnTotalFrete.setExpanded(true);
		
		compositeTotalFrete = formToolkit.createComposite(sctnTotalFrete, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalFrete);
		sctnTotalFrete.setClient(compositeTotalFrete);
		compositeTotalFrete.setLayout(new GridLayout(2, false));
		
		
		Label lblValorDoFrete = new Label(compositeTotalFrete, SWT.NONE);
		GridData gdLblValorDoFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblValorDoFrete.widthHint = 160;
		lblValorDoFrete.setLayoutData(gdLblValorDoFrete);
		lblValorDoFrete.setText("Valor do Frete");
		
		txtValorFrete = new Text(compositeTotalFrete, SWT.BORDER);
		// The text starts disabled; its listener runs when it loses focus, after the Modify
		// binding has already copied the typed value into the receipt.
		txtValorFrete.setEnabled(false);
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A null freight is replaced by zero first, so the value spread over the items
				// is set.
				if(viewModel.getCupomFiscal().getValorFrete() == null){
					// Stores zero on the receipt itself, so later reads of the freight in
					// calcularValores and distribuiValor see zero rather than null.
					viewModel.getCupomFiscal().setValorFrete(BigDecimal.ZERO);;
				}
					
					
					// Totals are recomputed first, then the freight is spread over the items;
					// distribuiValor reads the freight back from the receipt.
					calcularValores();
					distribuiValor(viewModel.getCupomFiscal(), "frete");					
				}
				
			
		});
		GridData gdTxtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFrete.widthHint = 150;
		txtValorFrete.setLayoutData(gdTxtValorFrete);
		
		Section sctnTotalOutrasDespesas = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalOutrasDespesas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalFrete);
		sctnTotalOutrasDespesas.setText("Outras Despesas");
		sctnTotalOutrasDespesas.setExpanded(true);
		
		compositeTotalOutrasDespesas = formToolkit.createComposite(sctnTotalOutrasDespesas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalOutrasDespesas);
		sctnTotalOutrasDespesas.setClient(compositeTotalOutrasDespesas);
		compositeTotalOutrasDespesas.setLayout(new GridLayout(2, false));
		
		
		Label lblOutrasDespesasAcecssrias = new Label(compositeTotalOutrasDespesas, SWT.NONE);
		GridData gdLblOutrasDespesasAcecssrias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblOutrasDespesasAcecssrias.widthHint = 160;
		lblOutrasDespesasAcecssrias.setLayoutData(gdLblOutrasDespesasAcecssrias);
		lblOutrasDespesasAcecssrias.setText("Outras Despesas Acessórias");
		
		txtOutrasDespesas = new Text(compositeTotalOutrasDespesas, SWT.BORDER);
		// Starts disabled like the freight field and follows the same focus-loss sequence for
		// other expenses.
		txtOutrasDespesas.setEnabled(false);
		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A null amount becomes zero on the receipt before totals and distribution run, so
				// distribuiValor is passed zero rather than null.
				if(viewModel.getCupomFiscal().getValorOutrasDespesas() == null){
					viewModel.getCupomFiscal().setValorOutrasDespesas(BigDecimal.ZERO);;
				}
				
				
				calcularValores();
				// "outros" makes distribuiValor read the other-expenses total and write each share
				// into the items' other-expenses value.
				distribuiValor(viewModel.getCupomFiscal(), "outros");
			}			
				
			
		});
		GridData gdTxtOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtOutrasDespesas.widthHint = 150;
		txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);
		
		
		Section sctnTotalizador = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		GridData gd_sctnTotalizador = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnTotalizador.heightHint = 209;
		sctnTotalizador.setLayoutData(gd_sctnTotalizador);
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizador");
		sctnTotalizador.setExpanded(true);
		
		compositeTotalizadores = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadores);
		sctnTotalizador.setClient(compositeTotalizadores);
		compositeTotalizadores.setLayout(new GridLayout(2, false));
		
		Label lblValorTotalDos = new Label(compositeTotalizadores, SWT.NONE);
		GridData gd_lblValorTotalDos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblValorTotalDos.widthHint = 162;
		lblValorTotalDos.setLayoutData(gd_lblValorTotalDos);
		lblValorTotalDos.setText("Valor total dos produtos");
		
		txtValorTotalProdutos = new Text(compositeTotalizadores, SWT.BORDER);
		GridData gd_txtValorTotalProdutos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotalProdutos.widthHint = 147;
		txtValorTotalProdutos.setLayoutData(gd_txtValorTotalProdutos);
		txtValorTotalProdutos.setEnabled(false);
		
		
		
		
		
		Label lblValorTotalTributos = new Label(compositeTotalizadores, SWT.NONE);
		lblValorTotalTributos.setText("Valor total dos tributos");
		
		txtValorTotalTributos = new Text(compositeTotalizadores, SWT.BORDER);
		txtValorTotalTributos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorTotalTributos.setEnabled(false);
		
		Label lblValorTotalDa = new Label(compositeTotalizadores, SWT.NONE);
		lblValorTotalDa.setText("Valor total da nota");
		
		txtValorTotalNota = new Text(compositeTotalizadores, SWT.BORDER);
		txtValorTotalNota.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorTotalNota.setEnabled(false);
		
		Label lblValorDoIcms = new Label(compositeTotalizadores, SWT.NONE);
		lblValorDoIcms.setText("Valor do ICMS");
		
		txtValorDoICMS = new Text(compositeTotalizadores, SWT.BORDER);
		txtValorDoICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorDoICMS.setEditable(false);
		
		Label lblDesconto = new Label(compositeTotalizadores, SWT.NONE);
		lblDesconto.setText("Desconto");
		
		txtDesconto = new Text(compositeTotalizadores, SWT.BORDER);
		txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtDesconto.setEditable(false);
		
		// With no seller on the receipt, the logged-in user's employee becomes the seller when
		// there is one, otherwise the field stays empty; with a seller already set, its code and
		// name are just shown.
		if (viewModel.getCupomFiscal().getVendedor() == null) {
			if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
				viewModel.getCupomFiscal().setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
				txtVendedor.setText(viewModel.getCupomFiscal().getFuncionario().getCodigoNome());
			}
		} else {
			txtVendedor.setText(viewModel.getCupomFiscal().getFuncionario().getCodigoNome());
		}
		
		// The extract button is enabled only when notaTransmitida returns true; validar can throw
		// ValidationException, shown in an error dialog, while any other exception is logged and
		// shown with its stack trace.
		addBotao("Visualizar DANFE CF-e SAT", new Action() {
			@Override
			public void run() {
				try {
					validar(viewModel.getCupomFiscal());
					
					if (viewModel.getCupomFiscal() != null) {
						new ExtratoCupomFiscal().visualizarExtratoCupomFiscal(viewModel.getCupomFiscal());
					}
					
				} catch (ValidationException e) {
					new ErroDialog(e.getMessage()).setMensagem("CF-e SAT não pode ser visualizada.").open();
					
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					MessageHelper.openErrorStatus("Ocorreu um erro ao exibir a CF-e SAT", 
							e.toString(), 
							ExceptionHelper.getStackTrace(e));
				}
			}
		}, "/assets/funcoes/view-gnome32.png", notaTransmitida());
		
		// The XML button is enabled only when the receipt has non-empty XML content; the action
		// checks again and shows an information message when it is empty.
		addBotao("Visualizar XML", new Action() {
			@Override
			public void run() {
				String xml = viewModel.getCupomFiscal().getConteudoXml();
				if (StringUtils.isEmpty(xml) == false) {
					new ViewXmlDialog(xml).open();
				} else {
					
					MessageHelper.openInformation("A nota não possui XML, provavelmente porque não foi transmitida ainda!");					
				}
			}
		}, "/assets/nfe/xml-gnome32.png", !StringUtils.isEmpty(viewModel.getCupomFiscal().getConteudoXml()));
		
		// Only an unsaved receipt gets the logged-in company as emitter, and
		// setEmitenteEmpresaLogada still leaves an emitter that is already set untouched.
		if(salva == false)
			setEmitenteEmpresaLogada();
		
		// The SEFAZ tab is added only when the SAT return code and message are both non-null and
		// non-empty; it must be created before initDataBindings, which binds its fields only if
		// the tab exists.
		if (viewModel.getCupomFiscal().getCodigoRetornoSat() != null) {
			if (!viewModel.getCupomFiscal().getCodigoRetornoSat().isEmpty()){
				if (viewModel.getCupomFiscal().getMensagemRetornoSat() != null && !viewModel.getCupomFiscal().getMensagemRetornoSat().isEmpty()) {
					tabItemSefaz();
					compositeSefaz.layout(true);
				} 				
			} 
		}
		
		
		
		txtNumero.setEnabled(!salva);
		
		// Bindings are created after every bound widget exists, including the optional SEFAZ
		// fields; the calcularValores call below depends on this context being set.
		bindingContext = initDataBindings();
		
		// For a saved receipt the destination fields are filled from the stored client.
		if (salva == true) {
			carregarLabels();			
		}
		// Runs after binding so the disabled state is applied to widgets that already show the
		// receipt values.
		desativarCampos();
		
		// Totals are recomputed only when the receipt has a destination; otherwise the total
		// fields show the values stored on the receipt through the bindings.
		if (viewModel.getCupomFiscal() != null) { 
			if (viewModel.getCupomFiscal().getDestinatario() != null) {
				atualizarCamposCliFor(viewModel.getCupomFiscal().getDestinatario());
				calcularValores();
			}
			
		}
		
		
	}
	
	/**
	 * True only when the SAT return code equals the exact string "06000"; a null code or any other
	 * code gives false, which keeps the extract button disabled.
	 */
	private boolean notaTransmitida() {
		
		if (viewModel.getCupomFiscal().getCodigoRetornoSat() == null) {
			
			return false;
			
		} else {
			
			if (viewModel.getCupomFiscal().getCodigoRetornoSat().equals("06000")) {
				
				return true;
				
			} else {
				
				return false;
				
			}
			
		}
		
	}

	/**
	 * Adds a fourth tab with three read-only fields; the code and message texts are also disabled,
	 * while the access key text is only non-editable and stays enabled, unlike the other two.
	 */
	private void tabItemSefaz() {
		tbtmSefaz = new TabItem(tabFolder, SWT.NONE);
		tbtmSefaz.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
		tbtmSefaz.setText("SEFAZ");

		compositeSefaz = new Composite(tabFolder, SWT.NONE);
		tbtmSefaz.setControl(compositeSefaz);
		compositeSefaz.setLayout(new GridLayout(2, false));

		Label lblCdigoRetorno = new Label(compositeSefaz, SWT.NONE);
		lblCdigoRetorno.setText("Código Retorno");

		txtCodRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtCodRetorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCodRetorno.setEditable(false);
		txtCodRetorno.setEnabled(false);
		
		Label lblChaveDeAcessoSefaz = new Label(compositeSefaz, SWT.NONE);
		lblChaveDeAcessoSefaz.setText("Chave de Acesso");

		txtChaveAcessoSefaz = new Text(compositeSefaz, SWT.BORDER);
		GridData gd_txtChaveAcessoSefaz = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtChaveAcessoSefaz.widthHint = 284;
		txtChaveAcessoSefaz.setLayoutData(gd_txtChaveAcessoSefaz);
		txtChaveAcessoSefaz.setEditable(false);

		Label lblMensagemDeRetorno = new Label(compositeSefaz, SWT.NONE);
		lblMensagemDeRetorno.setText("Mensagem de Retorno");

		txtMensagemRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtMensagemRetorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtMensagemRetorno.setEditable(false);
		txtMensagemRetorno.setEnabled(false);

	}
	
	/**
	 * Passes the direct children of each listed composite to desativar; the children of
	 * compositeDadosNota are its sections, so the header, destination, payment and totals
	 * composites get their own loops, while the products, freight, other-expenses and SEFAZ
	 * composites are not looped here.
	 */
	private void desativarCampos() {
		
		for (Control controle : compositeDadosNota.getChildren()) {
			this.desativar(controle);
		}
		
		for (Control controle : compositeCabecalho.getChildren()) {
			this.desativar(controle);
		}
		
		for (Control controle : compositeDestinatario.getChildren()) {
			this.desativar(controle);
		}
		
		for (Control controle : compositeFormaPagamento.getChildren()) {
			this.desativar(controle);
		}
		
		for (Control controle : compositeTotalizadores.getChildren()) {
			this.desativar(controle);
		}
		
		
		
		// The seller and additional-data texts and the inherited save button are disabled
		// explicitly after the loops.
		txtVendedor.setEnabled(false);
		
		txtDadosAdicionais.setEnabled(false);
		
		btnSalvar.setEnabled(false);
		
		
		
	}
	
	/**
	 * Fills the destination fields from the receipt's client when one is set; with no client the
	 * fields keep their current text.
	 */
	private void carregarLabels() {

		
		if (this.viewModel.getCupomFiscal().getDestinatario() != null) 
			this.atualizarCamposCliFor(this.viewModel.getCupomFiscal().getDestinatario());
		
	}
	
	/**
	 * Sets the seller on the receipt and shows its code and name; the employee passed in must be
	 * non-null.
	 */
	public void setVendedor(Funcionario funcionario){

		this.viewModel.getCupomFiscal().setVendedor(funcionario);
		
		this.txtVendedor.setText(funcionario.getCodigoNome());
		
	}
	
	
	/**
	 * Loads the logged-in company's client record through the service by id, then uses it as
	 * emitter only when the receipt has none; the lookup runs in both cases.
	 */
	private void setEmitenteEmpresaLogada() {
		
		ClienteFornecedor emitenteLogado = new ClienteFornecedorService().find(
				EmpresaHelper.getEmpresaLogada().getCliFor().getId());
		
		if(viewModel.getCupomFiscal().getEmitente() == null)
			viewModel.getCupomFiscal().setEmitente(emitenteLogado);		
	}	
	
	/**
	 * Schedules a background job that fetches the date from an internet time source into
	 * dataEmissao; when the job ends, whether with OK or an error status, a UI job writes the date
	 * into the widget and the receipt. An exception while creating or scheduling the job makes the
	 * receipt take the local date at once.
	 */
	private void setTimeEmissao() {
		
		try {
			Job job = new Job("Data de emissão") {
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						// -1 is IProgressMonitor.UNKNOWN, so the progress is shown as
						// indeterminate.
						monitor.beginTask("Comunicando com o servidor de data", -1);
						
						dataEmissao = DateHelper.buscarDataHoraInternet();
						
						return Status.OK_STATUS;
					} catch (Exception e) {
						log.error(e.getMessage());
						// An error status still ends the job, so the done listener runs and the UI
						// job falls back to the local date.
						return MessageHelper.createErrorStatus(e.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}
			};
			job.schedule();
			
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					UIJob ui = new UIJob("Alterando") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// dataEmissao is still null if the lookup failed, so the local date
							// is used instead.
							if (dataEmissao == null)
								dataEmissao = new Date();
							Calendar data = Calendar.getInstance();
							data.setTime(dataEmissao);
							
							// If the editor was closed before the UI job ran, neither the widget
							// nor the receipt date is written.
							if (dtEmissao.isDisposed())
								return Status.OK_STATUS;

							dtEmissao.setData(dataEmissao);
							
							// The receipt date is set after the widget, so both show the same
							// fetched value.
							viewModel.getCupomFiscal().setDataEmissao(dataEmissao);
							
							return Status.OK_STATUS;
						}
					};
					ui.schedule();
				}
			});
		} catch (Exception e) {
			log.warn("Erro ao gravar a data da Nota Fiscal, utilizando a data local.", e);
			viewModel.getCupomFiscal().setDataEmissao(new Date());	
		}
	}
	
		
	/**
	 * A null client clears all seven fields and leaves the view model untouched. Otherwise the
	 * client is registered in the view model first, then each field is filled, with null strings
	 * shown as empty; the client's municipality and its state must be non-null.
	 */
	public void atualizarCamposCliFor(ClienteFornecedor clifor) {
		
		if(clifor == null){
			txtNomeRazaoSocial.setText("");
			txtCpfCnpj.setText("");
			txtEndereco.setText("");
			txtBairro.setText("");
			txtCep.setText("");
			txtCidade.setText("");
			txtUf.setText("");
			return;
		}
		
		viewModel.adicionarClienteCupomFiscal(clifor);		
		txtNomeRazaoSocial.setText(emptyIfNull(clifor.getNomeRazao()));
		txtCpfCnpj.setText(emptyIfNull(clifor.getCpfCnpj()));
		txtEndereco.setText(emptyIfNull(clifor.getEndereco()));
		txtBairro.setText(emptyIfNull(clifor.getBairro()));
		txtCep.setText(emptyIfNull(clifor.getCep()));
		txtCidade.setText(emptyIfNull(clifor.getMunicipio().getNome()));
		txtUf.setText(emptyIfNull(clifor.getMunicipio().getEstado().getSigla()));
	}
	
	/**
	 * StringUtils.defaultString returns "" for null and the text itself otherwise.
	 */
	private String emptyIfNull(String texto) {
		return StringUtils.defaultString(texto);
	}
	
	/**
	 * The input must be an EmitirCFeSATEditorInput, otherwise the cast throws ClassCastException;
	 * the receipt is placed in the view model before the site and input are stored, and the delete
	 * action is hidden.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		EmitirCFeSATEditorInput inputEditor = (EmitirCFeSATEditorInput) input;
		CupomFiscal cupomFiscal = inputEditor.getCupomFiscal();
		viewModel.setCupomFiscal(cupomFiscal);
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}

	
	/**
	 * No receipt means not dirty; a saved receipt reports the view model's own dirty flag; an
	 * unsaved receipt is always dirty, so closing it goes through promptToSaveOnClose.
	 */
	public boolean isDirty() {
		CupomFiscal cupomFiscal = viewModel.getCupomFiscal();
		if (cupomFiscal == null)
			return false;
		
		if (cupomFiscal.isSalvo()) {
			return viewModel.isDirty();
		}
		return true;
	}
	
	/**
	 * Rounds to two places with MoneyHelper before formatting with the two-decimal formatter, so
	 * the cell shows the rounded value.
	 */
	private String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Calcula o somatório dos valores de ICMS e Base de Cálculo
	 * e seta os valores no Cupom Fiscal
	 */
	private void calcularValores() {
		// Every accumulator starts at zero, so a receipt with no items ends with zero totals plus
		// freight and other expenses.
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorProduto = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorPis = BigDecimal.ZERO;
		BigDecimal valorCofins = BigDecimal.ZERO;
		BigDecimal baseCalculoIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
		// Freight and other expenses are read from the receipt, a null value counting as zero.
		BigDecimal valorFrete = viewModel.getCupomFiscal().getValorFrete() != null
				? viewModel.getCupomFiscal().getValorFrete() : BigDecimal.ZERO;
		BigDecimal valorOutrasDesp = viewModel.getCupomFiscal().getValorOutrasDespesas() != null
				? viewModel.getCupomFiscal().getValorOutrasDespesas() : BigDecimal.ZERO;
		BigDecimal valorTotalTributacao = BigDecimal.ZERO;
		
		
		for (ItemCupomFiscal item : viewModel.getCupomFiscal().getItensCupomFiscal()) {
			// ICMS, item total, PIS and COFINS are added without a null check, so each item must
			// have them set; base, ICMS ST, ST base and discount are optional.
			valorIcms = valorIcms.add(item.getValorIcms());
			valorProduto = valorProduto.add(item.getValorTotal());
			valorPis = valorPis.add(item.getValorPis());
			valorCofins = valorCofins.add(item.getValorCofins());
			
			if (item.getBaseCalcIcms() != null) {
				baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
			}
			if (item.getValorIcmsST() != null) {
				valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST());
			}
			if (item.getValorBCST() != null) {
				valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
			}
			// Only positive discounts are summed; zero or negative item discounts are skipped.
			if (item.getValorDesconto() != null) {
				if (item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) 
					valorDesconto = valorDesconto.add(item.getValorDesconto());
			}
			
			// The item tax total must be non-null; only positive values are added, and the running
			// sum is rounded to two places after each addition.
			if(item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0)
				valorTotalTributacao = MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
			
		}
		
		// Each sum is rounded to two places before it is stored on the receipt.
		viewModel.getCupomFiscal().setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
		viewModel.getCupomFiscal().setValorTotalCupom(MoneyHelper.arredondarDuasCasas(valorProduto));
		viewModel.getCupomFiscal().setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
		viewModel.getCupomFiscal().setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		viewModel.getCupomFiscal().setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		viewModel.getCupomFiscal().setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));
		
		// Stores products minus discount plus other expenses, ICMS ST and freight, unrounded, in
		// place of the product sum set above; for example 100.00 - 10.00 + 5.00 + 2.00 + 3.00 =
		// 100.00.
		viewModel.getCupomFiscal().setValorTotalCupom(
				valorProduto.subtract(valorDesconto)
								.add(valorOutrasDesp)
								.add(valorIcmsSt)
								.add(valorFrete)
				);
		
		//Valores totais da parte inferior 
		bindingContext.updateTargets();
	}
	
	/**
	 * Distribui o valor entre os itens do cupom fiscal
	 * @param cupomFiscal
	 * @param campo Qual o campo para ser distribuido o valor
	 */
	private void distribuiValor(CupomFiscal cupomFiscal, final String campo){
		
		// With no items, nothing is distributed and the items are left as they were.
		if (cupomFiscal.getItensCupomFiscal().isEmpty()){
			return;
		}
			
		BigDecimal valorTotal = null;
		
		// campo picks the source amount: "frete" reads the freight and "outros" the other
		// expenses; any other value passes null to CalculationHelper and the setter writes no
		// share.
		if("frete".equals(campo)){
			valorTotal = cupomFiscal.getValorFrete();
		}
		
		if("outros".equals(campo)){
			valorTotal = cupomFiscal.getValorOutrasDespesas();
		}
		
		
		// CalculationHelper divides the total among the items and calls setValue once per item
		// with its share; the setter writes that share into the item field named by campo.
		CalculationHelper.distribuirValor(valorTotal, cupomFiscal.getItensCupomFiscal(), new CalculationHelper.ValueSetter<ItemCupomFiscal>() {
			@Override
			public void setValue(ItemCupomFiscal objeto, BigDecimal valor){
				if("frete".equals(campo)){					
				objeto.setValorFrete(valor);
				}
				if("outros".equals(campo)){					
				objeto.setValorOutros(valor);
				}
			}
		});
	}

	private void bindDate(DataBindingContext bindingContext) {
		// Wraps the date chooser as an observable value and binds it to the receipt's dataEmissao
		// in both directions without converters; dtEmissao must already exist.
		IObservableValue<Date> dateTimeDataEmissao = new DateChooserComboAdapterObservableValue(dtEmissao);
		
		IObservableValue<Object> dtEmissaoObservableValue = PojoProperties.value("dataEmissao").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(dateTimeDataEmissao, dtEmissaoObservableValue, null, null);
	}

	/**
	 * Exposes the view model, and through it the receipt this editor binds to.
	 */
	public CupomFiscalViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Answer YES_ID saves, then falls through and still returns CANCEL, so the editor stays open.
	 * Answer NO_ID discards pending entity changes and closes without saving. Any other answer
	 * cancels.
	 */
	@Override
	public int promptToSaveOnClose() {
		
		// The question differs only in wording between a receipt never saved and one saved and
		// then changed.
		String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?";
		if (viewModel.getCupomFiscal().isSalvo()) {
			questao = "A nota fiscal foi alterada. Deseja salvar?";
		}
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		} if (ret == IDialogConstants.NO_ID) {
			// Answer NO rolls back pending entity changes through EntityManagerHelper before the
			// editor closes.
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		return ISaveablePart2.CANCEL;
		
	}
	/**
	 * Binds each text, on every Modify event, to a receipt property, converting text to BigDecimal
	 * and back for money fields; the local context shadows the field and is returned so
	 * addComponents can store it.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		IObservableValue<String> txtDadosAdicionaisObserveTectObesrveWidget = WidgetProperties.text(SWT.Modify).observe(txtDadosAdicionais);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalDadosAdicionaisObserveValue = PojoProperties.value("dadosAdicionais").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtDadosAdicionaisObserveTectObesrveWidget, notaFiscalServicegetCupomFiscalDadosAdicionaisObserveValue, null, null);
		
		IObservableValue<String> txtValorDoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
		IObservableValue<Object> notaFiscalServiceCupomFiscalvalorIcmsObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtValorDoICMSObserveTextObserveWidget, notaFiscalServiceCupomFiscalvalorIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> txtValorTotalProdutosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorTotalObserveValue = PojoProperties.value("valorTotalProdutos").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtValorTotalProdutosObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorDescontoObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorDescontoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> txtValorTotalNotaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorTotalNotaObserveValue = PojoProperties.value("valorTotalCupom").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtValorTotalNotaObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorTotalNotaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> txtValorTotalTributosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalTributos);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorTotalTributosObserveValue = PojoProperties.value("valorTotalTributacao").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtValorTotalTributosObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorTotalTributosObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalNotaFiscalIdnumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getCupomFiscal());
		// The number has only a model-to-widget Long-to-String converter; the widget-to-model
		// direction gets no converter.
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, notaFiscalServicegetCupomFiscalNotaFiscalIdnumeroObserveValue, null, DataBindHelper.longToStringConverter());
		
		IObservableValue<String> txtValorFreteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtValorFreteObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorFreteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());		
		
		IObservableValue<String> txtOutrasDespesasObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		IObservableValue<Object> notaFiscalServicegetCupomFiscalValorOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getCupomFiscal());
		bindingContext.bindValue(txtOutrasDespesasObserveTextObserveWidget, notaFiscalServicegetCupomFiscalValorOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());		
		
		
			
		// SEFAZ fields are bound only when tabItemSefaz created them; the access key uses the text
		// property with SWT.NONE, so it listens to no widget event and edits there are not sent to
		// the receipt.
		if (tbtmSefaz != null && !tbtmSefaz.isDisposed()) {
			IObservableValue<String> observeTextTxtCodRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodRetorno);
			IObservableValue<Object> codigoRetornoServiceCtegetCteObserveValue = PojoProperties.value("codigoRetornoSat").observe(viewModel.getCupomFiscal());
			bindingContext.bindValue(observeTextTxtCodRetornoObserveWidget, codigoRetornoServiceCtegetCteObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtMensagemRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemRetorno);
			IObservableValue<Object> mensagemRetornoServiceCtegetCteObserveValue = PojoProperties.value("mensagemRetornoSat").observe(viewModel.getCupomFiscal());
			bindingContext.bindValue(observeTextTxtMensagemRetornoObserveWidget, mensagemRetornoServiceCtegetCteObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtChaveAcessoSefaz);
			IObservableValue<Object> chaveAcessoServiceCtegetCteObserveValue = PojoProperties.value("chaveAcesso").observe(viewModel.getCupomFiscal());
			bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoServiceCtegetCteObserveValue, null, null);
		}
		
		
		
		// The lists feed the two table viewers; their label providers cast rows to
		// FormaPagamentoCupomFiscal and ItemCupomFiscal, matching these properties.
		tvFormasPagamento.setInput(PojoProperties.list("formasPagamentos").observe(viewModel.getCupomFiscal()));
		tvProdutos.setInput(PojoProperties.list("itensCupomFiscal").observe(viewModel.getCupomFiscal()));
		// The date binding is added last, into the same context that is returned.
		this.bindDate(bindingContext);
		return bindingContext;
	}
}
