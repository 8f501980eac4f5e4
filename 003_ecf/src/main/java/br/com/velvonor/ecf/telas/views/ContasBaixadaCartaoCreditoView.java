/*
 * Shows card accounts whose settlement is done, in a tree whose rows are raw Object[] arrays of
 * two layouts, single accounts and grouped accounts, told apart by
 * ContaPagarReceberViewModel.isContaAgrupada. A search runs in a Job and can use the picker range,
 * or null dates when a machine is chosen or Ignorar datas is checked. The Job reloads
 * contasBaixadas, sorts it, and recomputes the four totals over the rows the text filter passes,
 * and its done listener then resets the tree input and rebinds the total labels. The context menu
 * reverses a settlement through a cash or bank movement, for one account or a whole group, and
 * then reruns the search through actionAtualizar. Totals reach the labels only through
 * initDataBinding, which is rerun after each change because the total fields are plain properties.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.ContaBaixadaCartaoCreditoContentProvider;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.IObservable;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TreeViewerColumnSorter;

/**
 * Every row is an Object[] whose column indexes depend on its layout. For example, the gross value
 * is at 6 for a group and at 10 for a single account. Any change to the order of values in the
 * rows returned by the view model and the group service must be mirrored in the label providers,
 * the sorters, setTotalizadorContas and getColorVencto.
 */
public class ContasBaixadaCartaoCreditoView extends ViewPart {

	/**
	 * Current binding context. initDataBinding disposes it and assigns a new one on every call, so
	 * it is replaced many times while the view is open.
	 */
	private DataBindingContext bindingContext;

	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasCartaoCreditoBaixada";

	/**
	 * Image utilizado para indicar uma conta individual
	 */
	public final static Image ICONE_INDIVIDUAL = ResourceManager.getPluginImage("contasAgrupadas/contaCartao.png");
	
	/**
	 * Image utilizado para indicar uma conta agrupada
	 */
	public final static Image ICONE_AGRUPADA = ResourceManager.getPluginImage("contasAgrupadas/contaAgrupadaCartao.png");
	
	/**
	 * Toolkit on the default display. It creates and adapts the form, the sections and the
	 * composites so they share the form look. adapt also sets the toolkit background, which is why
	 * the coloured total boxes set their colours after adapting.
	 */
	private final FormToolkit formToolkit = new FormToolkit( Display.getDefault() );
	
	/**
	 * Refresh action, created in the constructor before any widget exists. Its run method reads
	 * btnIgnorarDatas, so it may only run after createPartControl has built the checkbox.
	 */
	private Action actionAtualizar;
	
	/**
	 * Loads the single-account rows, finds and saves accounts, and looks up renegotiation and
	 * group members during reversals.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
	/**
	 * Finds the cash movement of an account or group and records cash reversals.
	 */
	private MovimentacaoCaixaService serviceCaixa = new MovimentacaoCaixaService();
	/**
	 * Supplies the grouped rows for each search and loads and merges groups during a group
	 * reversal.
	 */
	private ContasAgrupadasService serviceContaAgrupada = new ContasAgrupadasService();
	
	private TreeViewer treeCartaoCredito;
	private Text txtFiltro;
	/**
	 * Built once, when the view is constructed. Its keys are the texts the machine autocomplete
	 * yields, so a selection is matched by exact text.
	 */
	private final Map<String, MaquinaCartao> mapMaquina = new MaquinaCartaoService().getMapMaquinaCartao();
	
	/**
	 * Rows of the last search. Each search job assigns a new list here, and the filter, the tree
	 * input and the totals all read this field.
	 */
	private List<Object[]> contasBaixadas = Lists.newArrayList();

	/**
	 * Single filter instance. criaTabela installs it on the tree, and the view also asks it for
	 * the visible rows directly, so the tree and the totals agree on which rows pass.
	 */
	private ContaPagarReceberFilter filtro;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copies of the picker values that setarData takes just before a period search. A null in
	 * either one stops the search.
	 */
	private Date dataInicial;
	private Date dataFinal;
	
	/**
	 * Totals read by name through the getters near the end of the class, by PojoProperties in
	 * initDataBinding. Only setTotalizadorContas changes them, and it then rebinds so the labels
	 * catch up.
	 */
	private BigDecimal valorTotalContas = BigDecimal.ZERO;
	private BigDecimal valorTaxaAntecipacaoConta = BigDecimal.ZERO;
	private BigDecimal valorTaxaMaquina = BigDecimal.ZERO;
	private BigDecimal valorFinal = BigDecimal.ZERO;
	private Label lblValor;
	private Label lblTaxaMaquina;
	private Label lblTaxaAntecipacao;
	private Label lblValorFinal;
	
	private static Logger log = Logger.getLogger(ContasBaixadaCartaoCreditoView.class);
	private Text txtMaquinaCartao;
	private Button btnIgnorarDatas;
	/**
	 * Machine chosen in the autocomplete, or null for no machine. It is passed to both queries of
	 * each search and bound to the text of txtMaquinaCartao.
	 */
	private MaquinaCartao maquinaCartao;
	
	/**
	 * The filter must exist before createPartControl, because criaTabela installs it on the tree.
	 * The action is also created here, ahead of any widget.
	 */
	public ContasBaixadaCartaoCreditoView() {
		filtro = new ContaPagarReceberFilter();
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		
		// Toolbar refresh. Each reversal also runs it at its end, so the tree reloads in the mode
		// the checkbox shows.
		this.actionAtualizar = new Action("Atualizar") {
			
			@Override
			public void run() {
				
				// Like setFocus, the search follows the "Ignorar datas" option.
				if (btnIgnorarDatas.getSelection())
					buscarPorPeriodoIgnorarDatas();
				else
					buscarPorPeriodo();
			}
		};
		this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmContasAPagarreceber = formToolkit.createForm(container);
		frmContasAPagarreceber.setImage(ResourceManager.getPluginImage("contasCartao/processamentoCartao32px.png"));
		formToolkit.paintBordersFor(frmContasAPagarreceber);
		frmContasAPagarreceber.setText("Consultar contas de cartão baixadas");
		// Two-column body. The filter section and the tree composite both span it.
		frmContasAPagarreceber.getBody().setLayout(new GridLayout(2, false));
		
		Section sctnFiltro = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtros");
		sctnFiltro.setExpanded(true);
		
		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Six columns. The first row holds De, Até, a blank, Máquina and two blanks. The second
		// row holds both pickers, Buscar, the machine text, the clear button and the checkbox. The
		// third row holds the search text spanning four cells, plus two blank labels. Removing any
		// blank Label shifts every later widget by one cell.
		compositeFiltro.setLayout(new GridLayout(6, false));
		
		Label lblDe = new Label(compositeFiltro, SWT.NONE);
		lblDe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");
		
		Label lblAt = new Label(compositeFiltro, SWT.NONE);
		lblAt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("At\u00E9");
		// Blank cell above the Buscar button.
		new Label(compositeFiltro, SWT.NONE);
		
		Label lblMaquina = new Label(compositeFiltro, SWT.NONE);
		lblMaquina.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblMaquina, true, true);
		lblMaquina.setText("Máquina");
		// Blank cells above the clear button and the checkbox.
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		// Start-date picker. Its value is read only when a period search runs, through setarData
		// or the null check in setFocus.
		dtInicial = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dtInicial.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 94;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		// End-date picker, read together with the start picker. A period search needs both to be
		// filled.
		dtFinal = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dtFinal.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 94;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = new Button(compositeFiltro, SWT.NONE);
		btnBuscar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The totals are recomputed from the filter's current rows right after the search
				// job is scheduled, before the job has loaded the new data. The job then replaces
				// them with totals over the loaded rows that the filter passes.
				buscarPorPeriodo();
				setTotalizadorContas(filtro.getContasFiltradas());
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
	
		// Search-styled field for the machine. initDataBinding also binds its text to
		// codigoDescricao of maquinaCartao, so each rebind can rewrite it from the selected
		// machine.
		txtMaquinaCartao = new Text(compositeFiltro, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		txtMaquinaCartao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCliente.widthHint = 160;
		txtMaquinaCartao.setLayoutData(gdtxtCliente);
		formToolkit.adapt(txtMaquinaCartao, true, true);
		
		// When a known machine is picked and it differs from the current one, the view filters by
		// that machine across all dates. It checks Ignorar datas and disables it, so dates stay
		// off until the clear button runs. Picking the same machine again does nothing, so no
		// repeated search runs.
		new SimpleAutoComplete(txtMaquinaCartao,
				new MaquinaCartaoService().getMaquinaAutoComplete(), e -> {
					if (mapMaquina.containsKey(e.getContent())
							&& !mapMaquina.get(e.getContent()).equals(maquinaCartao)) {

						// The machine is looked up by the field's current text, while the guard
						// above checked the event content.
						maquinaCartao = mapMaquina.get(txtMaquinaCartao.getText());
						ativarIgnorarDatas(true);
						btnIgnorarDatas.setEnabled(false);
						txtMaquinaCartao.setText(txtMaquinaCartao.getText());

						// Runs the search with null dates, so the machine is the only filter
						// passed to the queries.
						buscarPorPeriodoIgnorarDatas();
					}
				});
		
		// Clears the machine filter and goes back to a period search. If either picker is empty,
		// buscarPorPeriodo shows an error and the tree keeps the machine's rows.
		Button btnLimparCliente = new Button(compositeFiltro, SWT.NONE);
		btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdBtnLimparCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnLimparCliente.widthHint = 23;
		gdBtnLimparCliente.heightHint = 23;
		btnLimparCliente.setLayoutData(gdBtnLimparCliente);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				txtMaquinaCartao.setText("");
				maquinaCartao = null;
				ativarIgnorarDatas(false);
				btnIgnorarDatas.setEnabled(true);
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.setText("");
		
		// When checked, searches pass null dates. When unchecked, they need the picker range. The
		// autocomplete checks and disables it while a machine is selected.
		btnIgnorarDatas = new Button(compositeFiltro, SWT.CHECK);
		btnIgnorarDatas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		
		btnIgnorarDatas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnIgnorarDatas.getSelection()) {
					buscarPorPeriodoIgnorarDatas();
				} else {
					buscarPorPeriodo();
				}
			}
		});

		formToolkit.adapt(btnIgnorarDatas, true, true);
		btnIgnorarDatas.setText("Ignorar datas");
		btnIgnorarDatas.setTouchEnabled(false);
		
		txtFiltro = new Text(compositeFiltro, SWT.BORDER);
		txtFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtFiltro.setMessage("Filtro de busca...");
		GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtFiltro.widthHint = 255;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Each keystroke updates the filter text and refreshes the tree, which reapplies the
		// filter. It then recomputes the totals over the rows the filter reports, so the totals
		// follow the visible rows. setTotalizadorContas also rebinds the labels on every
		// keystroke.
		txtFiltro.addModifyListener(e -> {

			filtro.setSearchText(txtFiltro.getText());
			treeCartaoCredito.refresh();
			
			setTotalizadorContas(filtro.getContasFiltradas());
		});
		formToolkit.adapt(txtFiltro, true, true);
		// Blank cells that complete the third row of six.
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		Composite compositeCartaoCredito = new Composite(frmContasAPagarreceber.getBody(), SWT.NONE);
		compositeCartaoCredito.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 2));
		formToolkit.paintBordersFor(compositeCartaoCredito);
		compositeCartaoCredito.setLayout(new GridLayout(1, false));
		
		// Single selection, so the reversal menu always acts on exactly one row.
		treeCartaoCredito = new TreeViewer(compositeCartaoCredito, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		criaTabela(treeCartaoCredito);
		
		Composite composite = new Composite(compositeCartaoCredito, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		
		// Section that holds the four total boxes, spanning the four columns of its parent.
		Section section = formToolkit.createSection(composite, Section.TITLE_BAR);
		GridData gd_section = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gd_section.widthHint = 512;
		section.setLayoutData(gd_section);
		formToolkit.paintBordersFor(section);
		section.setText("Totalizadores");
		
		Composite cmpTotalizador = new Composite(section, SWT.NONE);
		formToolkit.adapt(cmpTotalizador);
		formToolkit.paintBordersFor(cmpTotalizador);
		section.setClient(cmpTotalizador);
		// Four columns, so the gross, net, machine fee and advance fee boxes sit in one row, in
		// creation order.
		cmpTotalizador.setLayout(new GridLayout(4, false));
		
		// Each total box follows one pattern: a coloured composite, a caption label, an inner
		// composite with the same colour, and a right-aligned bold label that the bindings fill.
		// The colour is set on every layer, after adapt, so no layer keeps the form background.
		Composite cmpValorBruto = new Composite(cmpTotalizador, SWT.NONE);
		GridData gd_cmpValorBruto = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpValorBruto.widthHint = 190;
		cmpValorBruto.setLayoutData(gd_cmpValorBruto);
		formToolkit.adapt(cmpValorBruto);
		formToolkit.paintBordersFor(cmpValorBruto);
		cmpValorBruto.setLayout(new GridLayout(2, false));
		
		Label lblValorBruto = new Label(cmpValorBruto, SWT.NONE);
		lblValorBruto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblValorBruto.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblValorBruto, true, true);
		lblValorBruto.setText("Valor bruto:");
		lblValorBruto.setBackground(SWTResourceManager.getColor(36));
		lblValorBruto.setBackground(SWTResourceManager.getColor(36));
		lblValorBruto.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpValorBruto.setBackground(SWTResourceManager.getColor(36));
		
		Composite cmpVB = new Composite(cmpValorBruto, SWT.NONE);
		cmpVB.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpVB);
		formToolkit.paintBordersFor(cmpVB);
		cmpVB.setLayout(new GridLayout(2, false));
		cmpVB.setBackground(SWTResourceManager.getColor(36));
		cmpVB.setBackground(SWTResourceManager.getColor(36));
		cmpVB.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		// Target of the gross total binding, prefixed by atualizarComposite.
		lblValor = new Label(cmpVB, SWT.RIGHT);
		lblValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setBackground(SWTResourceManager.getColor(36));
		lblValor.setBackground(SWTResourceManager.getColor(36));
		lblValor.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite cmpValorLiquido = new Composite(cmpTotalizador, SWT.NONE);
		GridData gd_cmpValorLiquido = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpValorLiquido.widthHint = 190;
		cmpValorLiquido.setLayoutData(gd_cmpValorLiquido);
		formToolkit.adapt(cmpValorLiquido);
		formToolkit.paintBordersFor(cmpValorLiquido);
		cmpValorLiquido.setLayout(new GridLayout(2, false));
		cmpValorLiquido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		cmpValorLiquido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		cmpValorLiquido.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Label lblValorLquido = new Label(cmpValorLiquido, SWT.NONE);
		lblValorLquido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblValorLquido.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblValorLquido, true, true);
		lblValorLquido.setText("Valor líquido:");
		lblValorLquido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblValorLquido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblValorLquido.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite cmpVL = new Composite(cmpValorLiquido, SWT.NONE);
		GridData gd_cmpVL = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_cmpVL.minimumWidth = -1;
		cmpVL.setLayoutData(gd_cmpVL);
		formToolkit.adapt(cmpVL);
		formToolkit.paintBordersFor(cmpVL);
		cmpVL.setLayout(new GridLayout(2, false));
		cmpVL.setForeground(SWTResourceManager.getColor(255, 255, 255));
		cmpVL.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		cmpVL.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		
		// Target of the net total binding. WRAP lets a long amount move to a second line inside
		// the fixed-width box.
		lblValorFinal = new Label(cmpVL, SWT.RIGHT | SWT.WRAP);
		lblValorFinal.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		lblValorFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblValorFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		formToolkit.adapt(lblValorFinal, true, true);
		lblValorFinal.setForeground(SWTResourceManager.getColor(255, 255, 255));
		lblValorFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblValorFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		
		Composite cmpTaxaMaquina = new Composite(cmpTotalizador, SWT.NONE);
		GridData gd_cmpTaxaMaquina = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpTaxaMaquina.widthHint = 190;
		cmpTaxaMaquina.setLayoutData(gd_cmpTaxaMaquina);
		formToolkit.adapt(cmpTaxaMaquina);
		formToolkit.paintBordersFor(cmpTaxaMaquina);
		cmpTaxaMaquina.setLayout(new GridLayout(2, false));
		cmpTaxaMaquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTaxaMaquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTaxaMaquina.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Label lblTaxaDaMquina = new Label(cmpTaxaMaquina, SWT.NONE);
		lblTaxaDaMquina.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblTaxaDaMquina.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblTaxaDaMquina, true, true);
		lblTaxaDaMquina.setText("Taxa da máquina:");
		lblTaxaDaMquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaDaMquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaDaMquina.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite cmpTM = new Composite(cmpTaxaMaquina, SWT.NONE);
		cmpTM.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpTM);
		formToolkit.paintBordersFor(cmpTM);
		cmpTM.setLayout(new GridLayout(2, false));
		cmpTM.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTM.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTM.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		// Target of the machine fee binding. The blank label after it fills the second column of
		// cmpTM.
		lblTaxaMaquina = new Label(cmpTM, SWT.RIGHT);
		lblTaxaMaquina.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTaxaMaquina.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(lblTaxaMaquina, true, true);
		lblTaxaMaquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaMaquina.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaMaquina.setForeground(SWTResourceManager.getColor(255, 255, 255));
		new Label(cmpTM, SWT.NONE);
		
		Composite cmpTaxaAntecip = new Composite(cmpTotalizador, SWT.NONE);
		GridData gd_cmpTaxaAntecip = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpTaxaAntecip.widthHint = 190;
		cmpTaxaAntecip.setLayoutData(gd_cmpTaxaAntecip);
		formToolkit.adapt(cmpTaxaAntecip);
		formToolkit.paintBordersFor(cmpTaxaAntecip);
		cmpTaxaAntecip.setLayout(new GridLayout(2, false));
		cmpTaxaAntecip.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTaxaAntecip.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTaxaAntecip.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Label lblTaxaAntecipao = new Label(cmpTaxaAntecip, SWT.NONE);
		lblTaxaAntecipao.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		lblTaxaAntecipao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(lblTaxaAntecipao, true, true);
		lblTaxaAntecipao.setText("Taxa antecipação:");
		lblTaxaAntecipao.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaAntecipao.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaAntecipao.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite cmpTA = new Composite(cmpTaxaAntecip, SWT.NONE);
		cmpTA.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpTA);
		formToolkit.paintBordersFor(cmpTA);
		cmpTA.setLayout(new GridLayout(2, false));
		cmpTA.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTA.setBackground(SWTResourceManager.getColor(255, 99, 71));
		cmpTA.setForeground(SWTResourceManager.getColor(255, 255, 255));
		
		// Target of the advance fee binding. The blank label after it fills the second column of
		// cmpTA.
		lblTaxaAntecipacao = new Label(cmpTA, SWT.RIGHT);
		lblTaxaAntecipacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTaxaAntecipacao.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(lblTaxaAntecipacao, true, true);
		lblTaxaAntecipacao.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaAntecipacao.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTaxaAntecipacao.setForeground(SWTResourceManager.getColor(255, 255, 255));
		new Label(cmpTA, SWT.NONE);
		// Adds Atualizar to the form toolbar. update(true) forces the toolbar to show it now.
		frmContasAPagarreceber.getToolBarManager().add(actionAtualizar);
		frmContasAPagarreceber.getToolBarManager().update(true);
		// First load. It needs both pickers filled; otherwise only an error notification appears
		// and the tree stays empty.
		buscarPorPeriodo();
		// Binds the labels while the totals are still zero. The job's loading waits for the UI
		// thread through syncExec, so it cannot run before this method returns.
		bindingContext = initDataBinding();
		// Deferred until the current UI work ends, so the total boxes are laid out after the
		// bindings have set the label text.
		Display.getDefault().asyncExec(() -> {
			cmpTotalizador.layout();
			cmpTotalizador.update();
		});
	}
	
	/**
	 * Sums the four totals over the given rows, starting from zero. Grouped rows supply gross,
	 * machine fee, advance fee and net from indexes 6, 14, 15 and 11. Single rows supply them from
	 * 10, 25, 26 and 15. Null fees count as zero. Example: a group with 100, 2.5, 1, 96.5 and a
	 * single account with 50, 1, null, 49 give totals 150, 3.5, 1 and 145.5.
	 */
	private void setTotalizadorContas(List<Object[]> contasFiltrada) {

		this.valorTotalContas = BigDecimal.ZERO;
		this.valorTaxaAntecipacaoConta = BigDecimal.ZERO;
		this.valorTaxaMaquina = BigDecimal.ZERO;
		this.valorFinal = BigDecimal.ZERO;
		
		// Null input leaves all four totals at zero and skips the rebind, so the labels keep their
		// previous text.
		if (contasFiltrada == null) {
			return;
		}
		
		for (Object[] contaPagarReceber : contasFiltrada) {
			
			BigDecimal taxaMaquina = BigDecimal.ZERO;
			BigDecimal valorConta = BigDecimal.ZERO;
			BigDecimal taxaAntecipacao = BigDecimal.ZERO;
			BigDecimal valorTotal = BigDecimal.ZERO;
			
			if (ContaPagarReceberViewModel.isContaAgrupada(contaPagarReceber)) {
				
				// Values are parsed from their text, so any numeric type in the row works.
				valorConta = new BigDecimal(contaPagarReceber[6].toString());
				taxaMaquina = new BigDecimal(contaPagarReceber[14] != null ? contaPagarReceber[14].toString() : "0");
				taxaAntecipacao = new BigDecimal(contaPagarReceber[15] != null ? contaPagarReceber[15].toString() : "0");
				valorTotal = new BigDecimal(contaPagarReceber[11].toString());
				
			} else {
				
				valorConta = new BigDecimal(contaPagarReceber[10].toString());
				taxaMaquina = new BigDecimal(contaPagarReceber[25] != null ? contaPagarReceber[25].toString() : "0");
				taxaAntecipacao = new BigDecimal(contaPagarReceber[26] != null ? contaPagarReceber[26].toString() : "0");
				valorTotal = new BigDecimal(contaPagarReceber[15].toString());
			}
			
			valorTotalContas = valorTotalContas.add(valorConta);
			valorTaxaMaquina = valorTaxaMaquina.add(taxaMaquina);
			valorTaxaAntecipacaoConta = valorTaxaAntecipacaoConta.add(taxaAntecipacao);
			valorFinal = valorFinal.add(valorTotal);
		}
		// The fields are plain properties that fire no change events, so the labels see the new
		// totals only when the bindings are rebuilt.
		initDataBinding();
	}
	
	/**
	 * Only sets the check state. SWT runs no selection listener for this, so callers start the
	 * search themselves.
	 */
	private void ativarIgnorarDatas(boolean ativar) {
		btnIgnorarDatas.setSelection(ativar);
	}
	
	/**
	 * Copies both picker values into the fields that buscarPorPeriodo() checks.
	 */
	private void setarData(){
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Each time the view gains focus it runs a fresh search, ignoring the dates when that option
	 * is selected, and otherwise only when both date pickers are filled.
	 */
	@Override
	public void setFocus() {
		// Reapplies the filter to the rows already loaded, before a new search replaces them.
		treeCartaoCredito.refresh();
		if (btnIgnorarDatas.getSelection())
			buscarPorPeriodoIgnorarDatas();
		else if (dtInicial.getValue() != null && dtFinal.getValue() != null)
			buscarPorPeriodo();
	}

	/**
	 * Runs the tree's own filter over every loaded row, with contasBaixadas as the parent, and
	 * returns the rows that pass in their current order. The search job uses it so the totals
	 * match what the tree will show.
	 */
	private List<Object[]> getContasVisiveis() {
		List<Object[]> visiveis = Lists.newArrayList();
		for (Object conta : filtro.filter(treeCartaoCredito, (Object) contasBaixadas, contasBaixadas.toArray()))
			visiveis.add((Object[]) conta);
		return visiveis;
	}
	
	/**
	 * Installs the content provider and filter, then builds the columns in display order: status
	 * icon, number, payment date, payment form, client, gross, machine fee, advance fee, net,
	 * origin, note and user. Most columns read different indexes for grouped and single rows. The
	 * status, both fee columns and the net column have no sorter; the rest sort through the
	 * getValue of TreeViewerColumnSorter.
	 */
	public void criaTabela(TreeViewer treeViewer) {
		Tree treeTodas = treeViewer.getTree();
		treeViewer.setContentProvider(new ContaBaixadaCartaoCreditoContentProvider());
		treeViewer.setFilters(new ViewerFilter[] { filtro });
		treeTodas.setLinesVisible(true);
		treeTodas.setHeaderVisible(true);
		formToolkit.paintBordersFor(treeTodas);
		treeTodas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		TreeViewerColumn tvcStatus = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn tcStatus = tvcStatus.getColumn();
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tcStatus.setWidth(58);
		// Icon only: the grouped icon for group rows and the card icon for every other row.
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
			
			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj))
					return ICONE_AGRUPADA;
				return ICONE_INDIVIDUAL;
			}
		});
		tcStatus.setText("");
		
		TreeViewerColumn tvcNumeroDocumento = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Sorts by index 0 in both layouts, the same value the label shows.
		new TreeViewerColumnSorter(tvcNumeroDocumento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				return obj[0];
			}
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnNrDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNrDocumento.setWidth(58);
		tblclmnNrDocumento.setText("Número");

		TreeViewerColumn tvcPagamento = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Sorts by the payment date text at index 3 for groups and 6 for singles, parsed as
		// yyyy-MM-dd. A missing date, or text that does not parse, sorts as the current moment.
		// Only the parse failure is logged.
		new TreeViewerColumnSorter(tvcPagamento) {
			@Override
			protected Object getValue(Object o) {
				try {
					Object[] obj = (Object[]) o;
					
					if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[3].toString());
					} else {
						if (obj[6] != null)
							return new SimpleDateFormat("yyyy-MM-dd").parse(obj[6].toString());
					}
				} catch (ParseException e) {
					log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
				}
				return new Date();
			}
		};
		// Formats the stored value itself in the default locale's date style. DateFormat.format
		// accepts only a Date or a Number here.
		tvcPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[3] != null)
						return DateFormat.getDateInstance().format(obj[3]);
				} else {
					if (obj[6] != null)
						return DateFormat.getDateInstance().format(obj[6]);
				}
				return "";
			}
		});
		TreeColumn tblclmnPagamento = tvcPagamento.getColumn();
		tblclmnPagamento.setWidth(80);
		tblclmnPagamento.setText("Pagamento");
		
		TreeViewerColumn tvcFormaPagamento = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Sorts by index 24 in both layouts, although group rows show no text in this column.
		new TreeViewerColumnSorter(tvcFormaPagamento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				return obj[24];
			}
		};
		// Maps the codes CARTAOCREDITO and CARTAODEBITO to their captions. Any other code, a null,
		// and every group row show blank.
		tvcFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					return "";
				} else if (obj[24] != null) {
					if(obj[24].toString().equals("CARTAOCREDITO")){
						return "Cartão de crédito";
					} else if(obj[24].toString().equals("CARTAODEBITO")){
						return "Cartão de débito";
					}
				}
				return "";
			}
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnFormaPagamento = tvcFormaPagamento.getColumn();
		tblclmnFormaPagamento.setWidth(120);
		tblclmnFormaPagamento.setText("Forma pagamento");

		TreeViewerColumn tvcClifor = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Client name comes from index 2 for groups and 3 for singles. The sorter and the label
		// use the same text, with blank for null.
		new TreeViewerColumnSorter(tvcClifor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[2] != null)
						return obj[2].toString();
				} else if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[2] != null)
						return obj[2].toString();
				} else if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		TreeColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(150);
		tblclmnClifor.setText("Cliente");

		TreeViewerColumn tvcValor = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Sorts numerically on a BigDecimal built from the text, so 9 sorts before 10, which plain
		// text order would reverse. Nulls sort as zero.
		new TreeViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[6] != null)
						return new BigDecimal(obj[6].toString());
				} else if (obj[10] != null) {
					return new BigDecimal(obj[10].toString());
				}
				return BigDecimal.ZERO;
			}
		};
		// Formats in the default locale's currency. Nulls show blank rather than a zero amount.
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[6] != null)
						return NumberFormat.getCurrencyInstance().format(obj[6]);
				} else if (obj[10] != null)
					return NumberFormat.getCurrencyInstance().format(obj[10]);
				return "";
			}
		});
		TreeColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor bruto");
		
		TreeViewerColumn tvcTaxaMaquina = new TreeViewerColumn(treeViewer, SWT.NONE);
		// A null fee shows as a zero amount, the same way setTotalizadorContas counts it.
		tvcTaxaMaquina.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
				
					return NumberFormat.getCurrencyInstance().format(
							new BigDecimal(obj[14] != null ? obj[14].toString() : "0"));
				}
				return NumberFormat.getCurrencyInstance().format(
						new BigDecimal(obj[25] != null ? obj[25].toString() : "0"));
			}
		});
		
		TreeColumn tblclmnTaxaMaquina = tvcTaxaMaquina.getColumn();
		tblclmnTaxaMaquina.setWidth(85);
		tblclmnTaxaMaquina.setText("Taxa máquina");

		TreeViewerColumn tvcTaxaAntecipacao = new TreeViewerColumn(treeViewer, SWT.NONE);
		// For single rows a null fee shows as zero. For groups a null shows blank, although the
		// totals still count it as zero.
		tvcTaxaAntecipacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					 BigDecimal taxaAntecipacao = new BigDecimal(obj[26] != null ? obj[26].toString() : "0");
					
					return NumberFormat.getCurrencyInstance().format(taxaAntecipacao);
				} else {
					if (obj[15] != null)
						return NumberFormat.getCurrencyInstance().format(obj[15]);
				}
				return "";
			}
		});
		TreeColumn tblclmnTaxaAntecipacao = tvcTaxaAntecipacao.getColumn();
		tblclmnTaxaAntecipacao.setWidth(100);
		tblclmnTaxaAntecipacao.setText("Taxa antecipação");

		// Net value from index 11 for groups and 15 for singles, the same indexes that are summed
		// into valorFinal. It is coloured by due date like the number column.
		TreeViewerColumn tvcValorFinal = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn tblclmnValorFinal = tvcValorFinal.getColumn();
		tvcValorFinal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[11] != null)
						return NumberFormat.getCurrencyInstance().format(obj[11]);
				} else if (obj[15] != null) {
					return NumberFormat.getCurrencyInstance().format(obj[15]);
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
		tblclmnValorFinal.setWidth(90);
		tblclmnValorFinal.setText("Valor líquido");

		// Origin text from index 4, shown only for single rows. getColorVencto parses the same
		// index as a date.
		TreeViewerColumn tvcOrigem = new TreeViewerColumn(treeViewer, SWT.NONE);
		new TreeViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj) && obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj) && obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		});
		TreeColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(80);
		tblclmnOrigem.setText("Origem");

		// Note text from index 12 for groups and 16 for singles, with blank for null in both the
		// sorter and the label.
		TreeViewerColumn tvcObservacao = new TreeViewerColumn(treeViewer, SWT.NONE);
		new TreeViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[12] != null)
						return obj[12].toString();
				} else if (obj[16] != null) {
					return obj[16].toString();
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[12] != null)
						return obj[12].toString();
				} else if (obj[16] != null) {
					return obj[16].toString();
				}
				return "";
			}
		});
		TreeColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(185);
		tblclmnObservao.setText("Observação");

		// User text from index 13 for groups and 17 for singles, with blank for null.
		TreeViewerColumn tvcUsuario = new TreeViewerColumn(treeViewer, SWT.NONE);
		new TreeViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[13] != null)
						return obj[13].toString();
				} else if (obj[17] != null) {
					return obj[17].toString();
				}
				return "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[13] != null)
						return obj[13].toString();
				} else if (obj[17] != null) {
					return obj[17].toString();
				}
				return "";
			}
		});
		TreeColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário");
		// The reversal menu is attached to the tree control itself.
		createMenus(treeViewer, treeTodas);
		
	}
	
	/**
	 * Attaches a context menu with one item, Estornar Baixa, to a Table or a Tree. The second
	 * argument must be a Control for the first cast to succeed. The handler reads the viewer's
	 * selection at click time.
	 */
	public void createMenus(Viewer tv, Object tableProvisao) {

		Menu menu = new Menu((Control) tableProvisao);

		if (tableProvisao instanceof Table)
			((Table) tableProvisao).setMenu(menu);
		else
			((org.eclipse.swt.widgets.Tree) tableProvisao).setMenu(menu);

		MenuItem mntmEstornarBaixa = new MenuItem(menu, SWT.NONE);
		mntmEstornarBaixa.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));
		mntmEstornarBaixa.setText("Estornar Baixa");
		// The enabled state is taken once, when the menu is built, from the lock state at that
		// moment.
		mntmEstornarBaixa.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
		mntmEstornarBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Null when nothing is selected, and the click is then ignored.
				Object[] selection = (Object[])SelectionHelper.getObject(tv.getSelection());
				if (selection == null)
					return;
				
				// Every reversal, bank ones included, needs an open cash register for the logged
				// user. It is checked before the confirmation question.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					MessageHelper.openWarning("Seu caixa está fechado. " +
								"Para realizar a baixa de conta é necessário abri-lo.");
					return;
				}
				
				int question = MessageHelper.openQuestionYesNo(
						"Deseja realmente realizar o estorno desta baixa?");
				// Only the value YES_ID returned by the yes/no dialog counts as confirmation; any other
				// answer cancels.
				if (question != IDialogConstants.YES_ID)
					return;
				
				// A grouped row reverses the whole group. A single row goes through the
				// per-account checks.
				if (ContaPagarReceberViewModel.isContaAgrupada(selection))
					estornarContasAgrupadas(selection);
				else
					estornarContaPagarReceber(selection);
			}
		});
	}

	/**
	 * Reverses one account's settlement. The guards run in order and each one stops with a
	 * message: credit or gift origin, cheque payment, the password prompt when the company asks
	 * for it, membership in a group, and no settlement account. The method then records the cash
	 * or bank reversal, clears the payment fields, saves, reopens the linked duplicate and boleto,
	 * and refreshes the view.
	 */
	private void estornarContaPagarReceber(Object[] selecionado) {
		
		// Index 0 holds the id. The account is fetched again, so the checks see its stored state,
		// not the row's values.
		ContaPagarReceber contaPagarReceber = viewModel.find(Long.valueOf(selecionado[0].toString()));
		
		if (contaPagarReceber.getValeCredito() != null) {
			MessageHelper.openWarning("Conta oriunda de crédito de " +
					"cliente ou vale presente. Não é permitido o estorno!");
			return;
		}
		
		/**
		 * Conta paga com cheque deve ser estornada pelo estorno do cheque,
		 * nao por este caminho.
		 */
		if (contaPagarReceber.getChequeRecebido() != null) {
			MessageHelper.openWarning("Não será possível estornar a conta!\n" +
					"Realize o estorno do cheque para estornar a conta!");
			return;
		}
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
			
			SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
			if (ssd.open() != Dialog.OK) {
				return;
			}
		}
		
		// A member of a group is refused here, so the whole group can only be reversed through
		// estornarContasAgrupadas.
		if (contaPagarReceber.getContaAgrupada() != null) {
			NotifierHelper.notifyWarn("Atenção!", "Selecione a conta agrupada para o estorno!");
			return;
		}

		if (contaPagarReceber.getContaBaixa() == null) {
			MessageHelper.openError("Não será possível estornar a conta!\n" + "Conta selecionada não possui conta baixa");
			return;
		}

		// The settlement account chooses the path: a cash account reverses the cash movement, and
		// any other account reverses the bank movement.
		if (CaixaHelper.isContaCaixa(contaPagarReceber.getContaBaixa())) {
			
			MovimentacaoCaixa movConta = serviceCaixa.findByContasPagarReceber(contaPagarReceber);
			
			// When no cash movement is found, the user is warned, but the account is still
			// reopened below.
			if (movConta == null) {
				NotifierHelper.notifyWarn("Atenção!", "Não há nenhuma movimentação de caixa atrelada à " +
						"essa conta, ainda assim será provisionada.");
			} else {
				
				ClienteFornecedor cliente = movConta.getContaPagarReceber().getClienteFornecedor();
				
				// A missing client gives an empty name in the reason text.
				String nome = cliente != null ? cliente.getNomeFantasia() : "";
				String tipo = contaPagarReceber.getTipo().getDescricao();
				
				String motivo = new StringBuilder("Estorno de conta ").append(tipo).append(". ")
						.append("Conta: ").append(contaPagarReceber.getNumDataDescricaoValor())
						.append(". Cliente: ").append(nome).toString();
				
				// Receivables and payables use different reversal calls. Both pass the movement's
				// own value, not the account's.
				if (contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER))
					serviceCaixa.gerarEstornoContaReceber(movConta, motivo, movConta.getValor(), contaPagarReceber,
							null);
				else
					serviceCaixa.gerarEstornoContaPagar(movConta, motivo, movConta.getValor(), contaPagarReceber,
							null);
				
			}
		} else {
			// Runs before the fields below change, so its fallback amount uses the account's
			// current valor.
			estornarMovBancaria(contaPagarReceber, null);
		}
		
		// Clears the payment date. Together with valorPago below, this undoes the settlement
		// fields on the account.
		contaPagarReceber.setDataPagamento(null);
		
		/**
		 * Se a conta foi reparcelada, o valor pago volta para o campo Valor
		 * para que seja possivel gerar uma nova baixa.
		 */
		if (viewModel.findContaReparcelamento(contaPagarReceber) != null) {
			// Example: a renegotiated account with valorPago 80 gets valor 80, and only then is
			// valorPago cleared.
			contaPagarReceber.setValor(contaPagarReceber.getValorPago());
		}
		
		contaPagarReceber.setValorPago(null);
		
		// Read before saving, so both links are at hand for the updates that follow.
		DuplicataNota duplicata = contaPagarReceber.getDuplicataNota();
		BoletoGerado boleto = contaPagarReceber.getBoletoGerado();
		
		viewModel.salvar(contaPagarReceber);
		
		// The paid-duplicate record, if one exists, is marked inactive, and the duplicate itself
		// is marked unpaid. Each is saved through its own service.
		if (duplicata != null) {
			
			DuplicataPagaNotaService duplicataPagService = new DuplicataPagaNotaService();
			DuplicataPagaNota duplicataPaga = duplicataPagService.findByDuplicataNota(duplicata);
			
			if (duplicataPaga != null) {
				duplicataPaga.setAtivo(false);
				
				duplicataPagService.salvar(duplicataPaga);
			}
			
			duplicata.setPago(false);
			
			new DuplicataNotaService().salvar(duplicata);
		}
		
		// The boleto goes back to the generated state with no payment date.
		if (boleto != null) {
			
			boleto.setDataPagamento(null);
			boleto.setSituacaoBanco(SituacaoBoletoEnum.BOLETO_GERADO);
			
			new BoletoGeradoService().salvar(boleto);
		}
		
		// Reported once all saves are done, just before the reload.
		NotifierHelper.notifySuccess("Conta estornada", "A conta foi estoranda com sucesso!");
		
		// Reloads in the current date or machine mode.
		actionAtualizar.run();
	}

	/**
	 * Reverses a whole group. It checks the members for vale or cheque origin, asks for the
	 * password when configured, and needs a settlement account. It reverses the cash movement when
	 * the settlement was in cash. It then detaches and reopens every member, cancels and merges
	 * the group, and records the bank reversal when the settlement was not in cash.
	 */
	private void estornarContasAgrupadas(Object[] selecionado) {
		
		ContasAgrupadas contasAgruapdas = serviceContaAgrupada.find(Long.valueOf(selecionado[0].toString()));
		
		// The first member with a vale or a cheque stops the whole reversal before anything has
		// changed.
		for (ContaPagarReceber conta : contasAgruapdas.getContasPagarReceber()) {

			if (conta.getVale() != null) {
				NotifierHelper.notifyWarn("Atenção!", "Conta oriunda de Vale, para estornar deve ser cancelado o Vale!");
				return;
			}

			if (conta.getCheque() != null) {
				NotifierHelper.notifyWarn("Atenção!", "Não será possível estornar a conta!\n"
						+ "Realize o estorno do cheque para estornar a conta!");
				return;
			}
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
			
			SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
			if (ssd.open() != Dialog.OK) {
				return;
			}
		}

		// A group with no settlement account is refused after the password step, and nothing is
		// changed.
		if (contasAgruapdas.getContaBaixa() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não será possível estornar a conta!\n"
					+ "Conta selecionada não possui conta baixa");
			return;
		}
		
		// Cash path. When no movement is found it goes on with no warning, unlike the
		// single-account path.
		if (contasAgruapdas.isCaixaContaBaixa()) {
			
			MovimentacaoCaixa movConta = serviceCaixa.findByContasAgrupadas(contasAgruapdas);
			
			if (movConta != null) {
				
				String motivo = new StringBuilder("Estorno de conta agrupada ")
						.append(contasAgruapdas.getTipo().getDescricao()).append(".").toString();
				
				if (contasAgruapdas.getTipo().equals(PagarReceberEnum.RECEBER))
					serviceCaixa.gerarEstornoContaReceber(movConta, motivo, movConta.getValor(), null, contasAgruapdas);
				else
					serviceCaixa.gerarEstornoContaPagar(movConta, motivo, movConta.getValor(), null, contasAgruapdas);
			}
		}

		/**
		 * Limpa pagamento, juros, multa e a associacao com a conta agrupada
		 * de cada conta do agrupamento.
		 */
		List<ContaPagarReceber> contasDoAgrupamento = viewModel.findContasByContasAgrupada(contasAgruapdas);
		// Members are fetched again by group and changed in memory. They are saved together after
		// the group has been merged.
		List<ContaPagarReceber> contasEstorno = new ArrayList<ContaPagarReceber>();
		
		for (ContaPagarReceber contaPagarReceber : contasDoAgrupamento) {
			
			contaPagarReceber.setDataPagamento(null);
			contaPagarReceber.setValorPago(null);
			contaPagarReceber.setContaAgrupada(null);
			// Interest and fine go back to zero, not null.
			contaPagarReceber.setJuros(BigDecimal.ZERO);
			contaPagarReceber.setMulta(BigDecimal.ZERO);
			
			contasEstorno.add(contaPagarReceber);
		}
		
		// The same object as contasAgruapdas until it is replaced by the result of merge. The bank
		// reversal receives that result.
		ContasAgrupadas contasAgrupadas = contasAgruapdas; 
		// Drops the member list and marks the group as canceled before the merge.
		contasAgrupadas.setContas(null);
		contasAgrupadas.setCancelada(true);
		contasAgrupadas = serviceContaAgrupada.merge(contasAgrupadas);
		
		// The detached members are saved on both paths. On the bank path, the bank reversal for
		// the merged group is also recorded here.
		viewModel.salvar(contasEstorno);
		// isCaixaContaBaixa is read on the reference taken before the merge.
		if (!contasAgruapdas.isCaixaContaBaixa())
			estornarMovBancaria(null, contasAgrupadas);

		NotifierHelper.notifySuccess("Contas estornadas", "A conta agrupada foi estoranda com sucesso!");
		
		actionAtualizar.run();
	}
	
	/**
	 * Records a bank reversal for either an account or a group. This class always passes the other
	 * argument as null. When no bank movement is found, the amount falls back to the account's
	 * valor or the group's valorTotalPago.
	 */
	private void estornarMovBancaria(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas) {
		
		MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
		// Replaced by the lookup whenever either argument is given. The lookup may return null,
		// which the amount expressions below allow for.
		MovimentacaoBancaria movBancaria = new MovimentacaoBancaria();
		
		if (contaPagarReceber != null)
			movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(contaPagarReceber, null);
		else if (contasAgrupadas != null)
			movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(null, contasAgrupadas);
		
		if (contaPagarReceber != null) {
			String motivo = new StringBuilder("Estorno de conta ").append(contaPagarReceber.getTipo()
					.getDescricao()).append(". Conta: ")
					.append(contaPagarReceber.getNumDataDescricaoValor()).toString();
			if (contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER))
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contaPagarReceber.getValor(), contaPagarReceber,
						contasAgrupadas);
			else
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contaPagarReceber.getValor(), contaPagarReceber,
						contasAgrupadas);
		}
		
		// This block does not depend on the one above, so it runs whenever a group is given.
		if (contasAgrupadas != null) {
			String motivo = new StringBuilder("Estorno de conta agrupada ")
					.append(contasAgrupadas.getTipo().getDescricao()).append(".").toString();
			
			if (contasAgrupadas.getTipo().equals(PagarReceberEnum.RECEBER))
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contasAgrupadas.getValorTotalPago(), contaPagarReceber, contasAgrupadas);
			else
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contasAgrupadas.getValorTotalPago(), contaPagarReceber, contasAgrupadas);
		}
	}
	
	/**
	 * Passes null dates to both queries. This is the mode used when Ignorar datas is checked or a
	 * machine is chosen.
	 */
	private void buscarPorPeriodoIgnorarDatas() {

		buscarPorPeriodo(null, null);
	}
	
	/**
	 * Reads the pickers. If either is empty, it shows an error and leaves the tree and totals as
	 * they are.
	 */
	private void buscarPorPeriodo() {
			
			setarData();
			
			if (dataInicial == null || dataFinal == null) {
				
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Informe o período para que seja feita a busca!");
				return;
			}
			
			buscarPorPeriodo(dataInicial, dataFinal);
	}
	
	/**
	 * Schedules a user Job that loads single and grouped rows for the range and machine, merges
	 * and sorts them, and recomputes the totals. When the job ends, the tree input is reset on the
	 * UI thread. Null dates are passed on as given.
	 */
	public void buscarPorPeriodo(Date dtInicial, Date dtFinal) {

		Job jobConsulta = new Job("Buscando contas") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					monitor.beginTask("Buscando as contas conforme os filtros", IProgressMonitor.UNKNOWN);

					// The loading runs inside syncExec, so the queries run on the UI thread while
					// the job thread waits. The view's fields are read and written only there.
					Display.getDefault().syncExec(() -> {
						
						// Stops when the view was closed before the job got the UI thread.
						if (treeCartaoCredito == null || treeCartaoCredito.getTree().isDisposed())
							return;

						contasBaixadas.clear();
						// A new list replaces the cleared one, and the grouped rows are appended
						// to it, so the list returned must accept additions.
						contasBaixadas = viewModel.getContasPagarReceberByFiltrosForContasCartaoBaixadasView(
								dtInicial, dtFinal, null, maquinaCartao);
						
						contasBaixadas.addAll(serviceContaAgrupada.getContasAgrupadasForContasBaixadasCartaoCreditoView(
								dtInicial, dtFinal, null, maquinaCartao));
						
						// Reverse text order of the date at index 3 for groups and 6 for singles.
						// For text like yyyy-MM-dd this puts later dates first. Both values must
						// be non-null for toString to succeed.
						Collections.sort(contasBaixadas, (o1, o2) -> {
			        		Object obj1 = ContaPagarReceberViewModel.isContaAgrupada(o1) ? o1[3] : o1[6];
			        		Object obj2 = ContaPagarReceberViewModel.isContaAgrupada(o2) ? o2[3] : o2[6];
			        		
			        		return obj2.toString().compareTo(obj1.toString());
			        	});
						
						// Totals cover only the rows the current text filter passes, computed
						// before the tree has the new input.
						setTotalizadorContas(getContasVisiveis());
					});

					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao atualizar os produtos", e);
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					// Progress is closed on every exit, success or failure.
					monitor.worked(50);
					monitor.done();
				}
			}
		};
		// Runs when the job ends, whether it succeeded or failed.
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				
				// Switches back to the UI thread. The tree may be gone by then, hence the check.
				Display.getDefault().asyncExec(() -> {
					
					if (treeCartaoCredito == null || treeCartaoCredito.getTree().isDisposed())
						return;
					
					// Clears the items and sets a fresh content provider before the new input, so
					// no rows from the previous list remain.
					treeCartaoCredito.getTree().removeAll();
					treeCartaoCredito.setContentProvider(new ContaBaixadaCartaoCreditoContentProvider());
					treeCartaoCredito.setInput(contasBaixadas);
					// Rebinds the labels, so they show the totals set during the job and the
					// current machine text.
					initDataBinding();
				});
			}
		});
		// Marks the job as user-started before scheduling it; setUser must be called before
		// schedule.
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}
	
	/**
	 * Define a cor da linha levando em consideração o vencimento da
	 * conta: vermelho para contas vencidas e amarelo escuro para contas
	 * que vencem hoje.
	 * 
	 * @param objConta
	 */
	public Color getColorVencto(Object[] objConta) {
		// Reads the due date from index 4 as yyyy-MM-dd. A null row, a missing or empty value, or
		// text that does not parse gives black. A date that is neither earlier nor equal gives
		// null, which keeps the viewer's default colour.
		try {
			if (objConta == null)
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			
			if (objConta[4] != null && 
					!objConta[4].toString().isEmpty()) {
					
				if(isVencida(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString())))
					return ResourceManager.getColor(SWT.COLOR_RED);
				else if (isVencendo(new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString())))
					return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
				else
					return null;
			} else {
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			}
		} catch (ParseException e) {
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
	}
	
	/**
	 * Verifica se a conta está vencida
	 * 
	 * @param dataVencimento
	 * @return boolean
	 */
	private boolean isVencida(Date dataVencimento) {
		
		// Compares after passing both sides through DateHelper.zerarHoras. Only a strictly earlier
		// result counts as overdue.
		if(DateHelper.zerarHoras(dataVencimento).compareTo(DateHelper.zerarHoras(new Date())) < 0)
			return true;

		return false;
	}

	/**
	 * Verifica se a conta está vencendo
	 * 
	 * @param dataVencimento
	 * @return boolean
	 */
	private boolean isVencendo(Date dataVencimento) {
	
		Date dtVencto = DateHelper.zerarHoras(dataVencimento);
		Date dtAtual = DateHelper.zerarHoras(new Date());
		
		// Only an equal result counts. isVencida is checked first, so this applies only to dates
		// that are not earlier.
		if (dtVencto.compareTo(dtAtual) == 0)
			return true;
		
		return false;
	}
	/**
	 * PojoProperties in initDataBinding reads these getters under the names valorTotalContas,
	 * valorTaxaMaquina, valorTaxaAntecipacaoConta and valorFinal. Renaming a getter breaks its
	 * binding.
	 */
	public BigDecimal getValorTotalContas() {
		return valorTotalContas;
	}
	
	public BigDecimal getValorTaxaMaquina() {
		return valorTaxaMaquina;
	}
	
	public BigDecimal getValorTaxaAntecipacaoConta() {
		return valorTaxaAntecipacaoConta;
	}
	
	public BigDecimal getValorFinal() {
		return valorFinal;
	}
	
	/**
	 * Atualiza informacoes em tela
	 */
	public void atualizarComposite() {
		
		// Runs after the bindings have set the label text. A non-empty text gets R$ in front; an
		// empty one becomes 0,00 without the prefix. Example: a label reading 150,00 becomes
		// R$150,00. It must run once after each rebind, or the prefix repeats or goes missing.
		lblValor.setText(!lblValor.getText().isEmpty() ? 
				new StringBuilder("R$").append(lblValor.getText()).toString() : "0,00");
		lblValorFinal.setText(!lblValorFinal.getText().isEmpty() ? 
				new StringBuilder("R$").append(lblValorFinal.getText()).toString() : "0,00");
		lblTaxaMaquina.setText(!lblTaxaMaquina.getText().isEmpty() ? 
				new StringBuilder("R$").append(lblTaxaMaquina.getText()).toString() : "0,00");
		lblTaxaAntecipacao.setText(!lblTaxaAntecipacao.getText().isEmpty() ? 
				new StringBuilder("R$").append(lblTaxaAntecipacao.getText()).toString() : "0,00");
	}
	
	/**
	 * Each call creates a new DataBindingContext, and that happens on every search and every
	 * filter keystroke. The old context is disposed here together with its observables.
	 */
	protected DataBindingContext initDataBinding() {
		// Observables are gathered while the bindings can still be listed, then disposed after the
		// context.
		if (bindingContext != null) {
			List<IObservable> observaveis = Lists.newArrayList();
			for (Object b : bindingContext.getBindings()) {
				observaveis.add(((Binding) b).getTarget());
				observaveis.add(((Binding) b).getModel());
			}
			bindingContext.dispose();
			for (IObservable o : observaveis) o.dispose();
		}
		bindingContext = new DataBindingContext();
		// Each total is bound label-to-property. The last argument, from DataBindHelper, turns the
		// BigDecimal into the label text, and creating the binding writes that text at once.
		IObservableValue<Object> observeTextLblValortotalcontasObserveWidget = (IObservableValue<Object>) WidgetProperties.text()
				.observe(lblValor);
		IObservableValue<Object> nameValorTotalContasgetClassObserveValue = PojoProperties.value("valorTotalContas")
				.observe(this);
		bindingContext.bindValue(observeTextLblValortotalcontasObserveWidget, nameValorTotalContasgetClassObserveValue,
				null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextlblValortaxamaquinaObserveWidget = (IObservableValue<Object>) WidgetProperties.text()
				.observe(lblTaxaMaquina);
		IObservableValue<Object> nameValortaxamaquinaClassObserveValue = PojoProperties.value("valorTaxaMaquina")
				.observe(this);
		bindingContext.bindValue(observeTextlblValortaxamaquinaObserveWidget, nameValortaxamaquinaClassObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextlblMultaObserveWidget = (IObservableValue<Object>) WidgetProperties.text()
				.observe(lblTaxaAntecipacao);
		IObservableValue<Object> nameValorMultaClassObserveValue = PojoProperties.value("valorTaxaAntecipacaoConta")
				.observe(this);
		bindingContext.bindValue(observeTextlblMultaObserveWidget, nameValorMultaClassObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextlblValorfinalObserveWidget = (IObservableValue<Object>) WidgetProperties.text()
				.observe(lblValorFinal);
		IObservableValue<Object> nameValorfinalClassObserveValue =  PojoProperties.value("valorFinal")
				.observe(this);
		bindingContext.bindValue(observeTextlblValorfinalObserveWidget, nameValorfinalClassObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		// Rebound on every call, so the field follows whichever machine is held at that moment.
		IObservableValue<Object> observeTextTxtContaObserveWidget = (IObservableValue<Object>) WidgetProperties.text(SWT.None)
				.observe(txtMaquinaCartao);
		IObservableValue<Object> codigoDescricaoMaquinaCartaoObserveValue = PojoProperties.value("codigoDescricao")
				.observe(maquinaCartao);
		bindingContext.bindValue(observeTextTxtContaObserveWidget, codigoDescricaoMaquinaCartaoObserveValue, null, null);
		// The prefix is added only after all bindings have written fresh text.
		atualizarComposite();
		return bindingContext;
	}
}
