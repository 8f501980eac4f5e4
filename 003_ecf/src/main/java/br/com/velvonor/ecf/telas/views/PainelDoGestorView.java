/*
 * Builds an SWT dashboard for a manager. It shows cards for revenue, expenses and result, daily
 * and monthly sales, payables, receivables, forecast balance and overdue items, plus two
 * month-by-month tables and two XChart line charts embedded in SWT through SWT_AWT frames.
 * createPartControl lays out the widgets, then geracaoGrafico and geracaoGraficoVendas set the
 * date fields to the current month, load data and embed the charts. atualizarPeriodo is the
 * refresh path: it derives date ranges from today and from fields set by the calendar dialogs,
 * queries PainelDoGestorViewModel, and passes each list of Object[] rows to an aggregating method.
 * Those methods write labels and table inputs and also fill the fields the charts read, so a chart
 * shows current data only if it is built after a refresh. The date fields must hold a valid date
 * before atualizarPeriodo runs, because it builds LocalDate values from them.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.viewmodel.PainelDoGestorViewModel;
import br.com.velvonor.ecf.telas.dialogs.DataChooserDialog;

import com.ibm.icu.text.DecimalFormat;

import java.awt.Frame;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;
import org.knowm.xchart.XYSeries;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wb.swt.SWTResourceManager;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.swt.awt.SWT_AWT;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.style.Styler;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.style.XYStyler;
import org.knowm.xchart.style.markers.SeriesMarkers;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import java.math.RoundingMode;
import java.util.HashMap;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;

/**
 * Workbench view part whose state is held almost entirely in instance fields: widget references
 * that atualizarPeriodo and its helpers write into, date-range fields changed by the calendar
 * dialogs, and chart data lists that the XChart builders read. ID holds the class's fully
 * qualified name as a string constant.
 */
public class PainelDoGestorView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.PainelDoGestorView";

	/**
	 * One toolkit is shared by every widget in the view. adapt() gives a widget the forms look,
	 * and paintBordersFor() makes the toolkit draw borders for a composite's children. It is
	 * created from Display.getDefault() while the field is initialised.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The constructor assigns a new PainelDoGestorViewModel as well, so the instance created here
	 * is replaced as soon as construction finishes. Every query in the view goes through this
	 * object.
	 */
	private PainelDoGestorViewModel viewModel = new PainelDoGestorViewModel();
	protected ScrolledForm form;
	private Composite compositeTop;
	/**
	 * Read once in createPartControl to set the header composite's visibility; while it stays true
	 * the header row built by addComponents is shown.
	 */
	private boolean bottomVisible = true;

	private Label lblLogoEmpresa;
	private Label lblReceitasValores;
	private Label lblDespesasValores;
	private Label lblResultadosValores;
	private Label lblTotalRecAtraso;
	private Label lblTotalPagAtraso;
	private Label lblQntPagAtraso;
	private Label lblQntRecAtraso;
	private Label lblTotalReceberData;
	private Label lblQntRec;
	private Label lblTotalPagarData;
	private Label lblQntPag;
	private Label lblQntSaldoPrev;
	private Label lblContasAPagarData;
	private Label lblContasAReceberData;
	
	/**
	 * Set from the revenue/expense calendar dialog. When true, atualizarPeriodo widens the
	 * settled-accounts range behind the three top cards from the current month to the current
	 * month plus the eleven before it.
	 */
	private boolean ultimos12MesesSelected;

	private Label lblVendasDoDiaValores;
	private Label lblQntVendasDia;
	private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
	/**
	 * ICU currency formatter used for almost every money label. atualizarPeriodo reapplies the
	 * pattern "R$ #,##0.00;R$ -#,##0.00" on each call while keeping the pt-BR symbols, so 1234.5
	 * prints as "R$ 1.234,50" and -10 as "R$ -10,00". Several string comparisons against "R$ 0,00"
	 * depend on this exact output.
	 */
	private DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));
	private Label lblQntVendasMes;
	private Label lblVendasDoMesValores;
	/**
	 * Two-digit zero padding for the period captions: 5 becomes "05", and values with more digits,
	 * such as a four-digit year, print in full.
	 */
	private DecimalFormat formatador = new DecimalFormat("00");

	private TableViewer tableViewer;
	private Label lblTotalReceitasValores;
	private Label lblTotalDespesasValores;
	private Label lblTotalResultadosValores;
	private DataChooserDialog dialog;

	/**
	 * Year used for the performance query and for the January-to-December sales range. It stays
	 * null until the first atualizarPeriodo call gives it a default, and the performance calendar
	 * dialog can replace it.
	 */
	private String anoDesempenho;
	/**
	 * Flag from the performance calendar dialog, passed unchanged to getDesempenhoFinanceiroPainel
	 * together with anoDesempenho.
	 */
	private boolean ultimos12meses = false;
	/**
	 * Payables/receivables date range as separate fields, months 1 to 12. They stay 0 until
	 * setarDataDefault runs, and setFocus treats yearInit == 0 as "not yet set". The contas
	 * calendar dialog overwrites them.
	 */
	int yearInit, monthInit, dayInit, yearEnd, monthEnd, dayEnd;
	private TableViewer tableViewerVenda;
	private Label lblTotalVendasValores;

	private Label lblSaldoPrevisto;
	private Label lblTotalSaldo;

	/**
	 * Chart panels kept so the same JPanel can be put back into its frame. createPartControl
	 * clears both, and the performance dialog handler replaces both with freshly built panels.
	 */
	private JPanel cachedPainelGrafico = null;
	private JPanel cachedPainelGraficoVendas = null;

	/**
	 * Monthly chart values filled by desempenhoFinanceiro (revenue, expense, result) and
	 * vendas12Meses (sales). The chart builders fall back to twelve zeros when a list is empty.
	 */
	private List<Double> receitasValores = new ArrayList<Double>();
	private List<Double> despesasValores = new ArrayList<Double>();
	private List<Double> resultadosValores = new ArrayList<Double>();
	private List<Double> vendasValores = new ArrayList<Double>();

	/**
	 * Sales counts per row, reset and filled by vendas12Meses in the same order as vendasValores.
	 */
	private List<Integer> qtdVendas = new ArrayList<Integer>();
	/**
	 * Totals for the previous and current comparison windows. contasBaixadas writes the settled
	 * pair, and contasAPagar writes the payable/receivable pairs. They start as the
	 * BigDecimal.ZERO instance, and the later "!=" tests compare references, so only that instance
	 * counts as unset.
	 */
	private BigDecimal valoresMesAnt = BigDecimal.ZERO;
	private BigDecimal valoresMesAtual = BigDecimal.ZERO;
	private BigDecimal valoresMesPagarAnt = BigDecimal.ZERO;
	private BigDecimal valoresMesPagarAtual = BigDecimal.ZERO;
	private BigDecimal valoresMesReceberAnt = BigDecimal.ZERO;
	private BigDecimal valoresMesReceberAtual = BigDecimal.ZERO;

	private BigDecimal comparativoMes;
	private Label lblValorPagarAnt;
	private Label lblValorComparativoReceitas;
	private Label lblValorComparativoDespesas;
	private Label lblValorComparativoResultados;
	private BigDecimal totalPagoMesAnt = BigDecimal.ZERO;
	private BigDecimal totalPagoMesAtual = BigDecimal.ZERO;
	private BigDecimal totalRecebidoMesAnt = BigDecimal.ZERO;
	private BigDecimal totalRecebidoMesAtual = BigDecimal.ZERO;
	private Label lblPorcentagemReceitas;
	private Label lblPorcentagemDespesas;
	private Label lblPorcentagemResultados;
	private Label lblImagemPorcentagem;

	/**
	 * Taken once, when the view object is created. The sales-of-the-day query and
	 * comparativoVendasDia use this value as today, while most other ranges call
	 * LocalDateTime.now() on each refresh, so the two can differ if the view stays open past
	 * midnight.
	 */
	private LocalDate currentLocalDate = LocalDateTime.now().toLocalDate();
	private List<Object[]> comparativoListaVendasDiaOntem;
	private List<Object[]> comparativoListaVendasDiaHoje;
	private List<Object[]> comparativoListaVendasMesAtual;
	private List<Object[]> comparativoListaVendasMesPassado;
	private Date currentDate;

	private Label lblPorcentagemVendasDia;
	private Label lblValorComparativoVendasDia;
	private Label lblValorComparativoVendasMes;
	private Label lblPorcentagemVendasMes;
	private Label lblValorReceberAnt;
	private Label lblPorcentagemPagar;
	private Label lblPorcentagemReceber;

	/**
	 * Set to true after the first batch of series is added to a chart; both series methods set it.
	 */
	private boolean serieGeradas = false;
	private Composite awtComposite;
	private Composite awtCompositeVendas;
	/**
	 * AWT frames created by SWT_AWT inside the embedded composites. The performance dialog handler
	 * reuses them to swap in new chart panels, so they must exist before that handler runs.
	 */
	private Frame frame;
	private Frame frameVendas;

	/**
	 * Holds the series most recently returned by addSeries, so adicionarSerie can style it.
	 */
	private XYSeries series;
	/**
	 * Y-axis bounds. desempenhoFinanceiro recomputes maiorValor and menorValor on each refresh,
	 * and vendas12Meses recomputes maiorValorVendas; the largest value is rounded up to a power of
	 * ten before the charts read it.
	 */
	private BigDecimal maiorValor = BigDecimal.ZERO;
	private BigDecimal menorValor = BigDecimal.ZERO;
	private BigDecimal maiorValorVendas = BigDecimal.ZERO;
	/**
	 * Replaced in configurarEixoX by the translated month names of the last performance query. Its
	 * length then also bounds the label loop in configurarEixoXVendas, which reads labels from
	 * mesesVendas.
	 */
	private String[] meses = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
			"OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
	private String[] mesesVendas = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO",
			"SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
	/**
	 * Month names in row order from the last performance query, each translated by translateMonth,
	 * used as X-axis labels 1, 2, 3 and so on.
	 */
	private List<String> mesesPeriodo = new ArrayList<String>();

	/**
	 * Formatted money strings per month, built alongside the value lists by desempenhoFinanceiro
	 * and vendas12Meses.
	 */
	private List<String> toolTipReceitas = new ArrayList<String>();
	private List<String> toolTipDespesas = new ArrayList<String>();
	private List<String> toolTipResultados = new ArrayList<String>();
	private List<String> toolTipVendas = new ArrayList<String>();
	/**
	 * Comparison blocks under the cards. The calendar dialogs hide them once a custom period is
	 * chosen.
	 */
	private Composite cmpAntReceitas;
	private Composite cmpAntDespesas;
	private Composite cmpAntResultados;
	private Composite cmpAntReceber;
	private Composite cmpAntPagar;
	private Label lblAntReceitas;
	private Label lblAntDespesas;
	private Label lblAntResultados;

	/**
	 * Screen scale factor: horizontal DPI divided by 96. At 120 DPI this is exactly 1.25, which
	 * selects the larger table and column sizes; any other DPI, for example 144 giving 1.5, uses
	 * the default sizes.
	 */
	float zoom = Display.getDefault().getDPI().x / 96f;


    /**
     * Filled once by the static initializer below, mapping English month names to Portuguese.
     */
    private static final Map<String, String> monthTranslationMap = new HashMap<>();

	public PainelDoGestorView() {
		viewModel = new PainelDoGestorViewModel();
	}

	/*
 * Manager's financial dashboard view: revenue, expense and result cards,
 * sales cards, accounts payable and receivable panels, the financial
 * performance table and the sales comparison table.
 */

	@Override
	public void createPartControl(Composite parent) {
		// A single column of rows is built top-down: a header composite filled by addComponents,
		// then a scrolled form whose body holds every section, with the two embedded charts added
		// last. FillLayout lets the one root composite take the whole view.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(parent, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		// Header container. It is given one column here, and addComponents switches it to two
		// columns and adds the title bar as the first cell.
		compositeTop = new Composite(composite, SWT.NONE);
		compositeTop.setVisible(bottomVisible);
		GridLayout glCompositeTop = new GridLayout(1,false);
		glCompositeTop.verticalSpacing = 0;
		glCompositeTop.marginWidth = 0;
		glCompositeTop.marginHeight = 0;
		glCompositeTop.horizontalSpacing = 0;
		compositeTop.setLayout(glCompositeTop);
		// Spans two rows of the root grid and does not grab extra space, so it keeps its natural
		// height while the scrolled form below takes the rest.
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.adapt(compositeTop);
		formToolkit.paintBordersFor(compositeTop);

		/* Create the scrolled form */
		ScrolledForm formLeft = formToolkit.createScrolledForm(composite);
		// The scrolled form grabs both directions so the dashboard scrolls when the view is
		// smaller than its content; its body gets a one-column grid with no margins.
		formLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.paintBordersFor(formLeft);
		GridLayout gridLayoutFormLeft = new GridLayout(1, false);
		gridLayoutFormLeft.horizontalSpacing = 0;
		gridLayoutFormLeft.marginHeight = 0;
		gridLayoutFormLeft.marginWidth = 0;
		gridLayoutFormLeft.verticalSpacing = 0;
		formLeft.getBody().setLayout(gridLayoutFormLeft);
		formLeft.setExpandHorizontal(true);
		formLeft.setExpandVertical(true);
		Composite compositeLeft = new Composite(formLeft.getBody(), SWT.NONE);
		formToolkit.adapt(compositeLeft);
		formToolkit.paintBordersFor(compositeLeft);
		formLeft.setContent(compositeLeft);
		// One scroll step or page moves 15 pixels.
		formLeft.getVerticalBar().setPageIncrement(15);
		formLeft.getVerticalBar().setIncrement(15);

		/*  - end creating scrolled  */

		addComponents(composite, compositeTop, compositeLeft);
		// Fills the second column of the header grid after addComponents sets it to two columns
		// and places the title bar in the first.
		new Label(compositeTop, SWT.NONE);

		// Main body grid with four columns. Each section spans all four, and so do the two
		// embedded chart composites appended later by criarEConfigurarComposite.
		Composite bodyComposite = new Composite(compositeLeft, SWT.NONE);
		GridLayout gl_bodyComposite = new GridLayout(4, false);
		gl_bodyComposite.verticalSpacing = 2;
		gl_bodyComposite.horizontalSpacing = 3;
		gl_bodyComposite.marginHeight = 0;
		gl_bodyComposite.marginWidth = 0;

		bodyComposite.setLayout(gl_bodyComposite);
		bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		bodyComposite.setBackground(SWTResourceManager.getColor(35));
		formToolkit.adapt(bodyComposite);
		formToolkit.paintBordersFor(bodyComposite);
		// This RGB background replaces the one set just above.
		bodyComposite.setBackground(SWTResourceManager.getColor(204, 230, 255));

		Composite compositePaiReceitasXDespesas = new Composite(bodyComposite, SWT.NONE);
		compositePaiReceitasXDespesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.adapt(compositePaiReceitasXDespesas);
		formToolkit.paintBordersFor(compositePaiReceitasXDespesas);
		GridLayout gl_compositePaiReceitasXDespesas = new GridLayout(3, true);
		gl_compositePaiReceitasXDespesas.marginBottom = 5;
		gl_compositePaiReceitasXDespesas.marginHeight = 2;
		gl_compositePaiReceitasXDespesas.verticalSpacing = 0;
		gl_compositePaiReceitasXDespesas.marginWidth = 0;
		gl_compositePaiReceitasXDespesas.horizontalSpacing = 2;
		compositePaiReceitasXDespesas.setLayout(gl_compositePaiReceitasXDespesas);

		// Five equal columns: revenue, expense and result cards under the three-column title, then
		// the two sales cards under the two-column "VENDAS" title.
		Composite compositeRecDesRes = new Composite(compositePaiReceitasXDespesas, SWT.NONE);
		GridData gd_compositeRecDesRes = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_compositeRecDesRes.verticalIndent = 5;
		compositeRecDesRes.setLayoutData(gd_compositeRecDesRes);
		formToolkit.adapt(compositeRecDesRes);
		formToolkit.paintBordersFor(compositeRecDesRes);
		GridLayout gl_compositeRecDesRes = new GridLayout(5, true);
		gl_compositeRecDesRes.verticalSpacing = 0;
		gl_compositeRecDesRes.horizontalSpacing = 3;
		gl_compositeRecDesRes.marginWidth = 0;
		gl_compositeRecDesRes.marginHeight = 0;
		compositeRecDesRes.setLayout(gl_compositeRecDesRes);

		Composite composite_11 = new Composite(compositeRecDesRes, SWT.NONE);
		composite_11.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.adapt(composite_11);
		formToolkit.paintBordersFor(composite_11);
		GridLayout gl_composite_11 = new GridLayout(2, false);
		gl_composite_11.marginHeight = 0;
		gl_composite_11.marginWidth = 0;
		gl_composite_11.horizontalSpacing = 0;
		gl_composite_11.verticalSpacing = 0;
		composite_11.setLayout(gl_composite_11);

		Label lblReceitasXDespesas = new Label(composite_11, SWT.CENTER);
		lblReceitasXDespesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblReceitasXDespesas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblReceitasXDespesas, true, true);
		lblReceitasXDespesas.setText("RECEITAS X DESPESAS");
		lblReceitasXDespesas.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblReceitasXDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_11.setBackground(ColorsEnum.TOPO_PDV.getColor());

		// Calendar link for the revenue/expense cards. On OK it stores whether the twelve-month
		// option was picked, reloads everything through atualizarPeriodo, then hides the three
		// "same day last month" blocks. On cancel nothing changes.
		ImageHyperlink btnDataDespesasReceitas = formToolkit.createImageHyperlink(composite_11, SWT.TRANSPARENT);
		btnDataDespesasReceitas.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				String filtro = "receitasDespesas";
				dialog = new DataChooserDialog(filtro);
				if (dialog.open() == Window.OK) {

					ultimos12MesesSelected = dialog.getRadio12Meses();
					atualizarPeriodo();

					cmpAntReceitas.setVisible(false);
					cmpAntDespesas.setVisible(false);
					cmpAntResultados.setVisible(false);
				}
			}
		});
		btnDataDespesasReceitas.setImage(ImageEnum.ICONE_CALENDARIO.getImage());

		Label lblVendas = new Label(compositeRecDesRes, SWT.CENTER);
		lblVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		lblVendas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblVendas, true, true);
		lblVendas.setText("VENDAS");
		lblVendas.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblVendas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite compositeReceitas = new Composite(compositeRecDesRes, SWT.NONE);
		GridData gd_compositeReceitas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeReceitas.verticalIndent = 5;
		compositeReceitas.setLayoutData(gd_compositeReceitas);
		formToolkit.adapt(compositeReceitas);
		formToolkit.paintBordersFor(compositeReceitas);
		GridLayout gl_compositeReceitas = new GridLayout(1, false);
		gl_compositeReceitas.verticalSpacing = 0;
		gl_compositeReceitas.horizontalSpacing = 0;
		gl_compositeReceitas.marginHeight = 0;
		gl_compositeReceitas.marginRight = 7;
		gl_compositeReceitas.marginWidth = 0;
		compositeReceitas.setLayout(gl_compositeReceitas);
		compositeReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());

		Composite compositeDespesas = new Composite(compositeRecDesRes, SWT.NONE);
		GridData gd_compositeDespesas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeDespesas.verticalIndent = 5;
		compositeDespesas.setLayoutData(gd_compositeDespesas);
		formToolkit.adapt(compositeDespesas);
		formToolkit.paintBordersFor(compositeDespesas);
		GridLayout gl_compositeDespesas = new GridLayout(1, false);
		gl_compositeDespesas.verticalSpacing = 0;
		gl_compositeDespesas.marginWidth = 0;
		gl_compositeDespesas.horizontalSpacing = 0;
		gl_compositeDespesas.marginHeight = 0;
		gl_compositeDespesas.marginRight = 7;
		compositeDespesas.setLayout(gl_compositeDespesas);
		compositeDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());

		Composite compositeResultados = new Composite(compositeRecDesRes, SWT.NONE);
		GridData gd_compositeResultados = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_compositeResultados.verticalIndent = 5;
		compositeResultados.setLayoutData(gd_compositeResultados);
		formToolkit.adapt(compositeResultados);
		formToolkit.paintBordersFor(compositeResultados);
		GridLayout gl_compositeResultados = new GridLayout(1, false);
		gl_compositeResultados.verticalSpacing = 0;
		gl_compositeResultados.horizontalSpacing = 0;
		gl_compositeResultados.marginWidth = 0;
		gl_compositeResultados.marginHeight = 0;
		compositeResultados.setLayout(gl_compositeResultados);
		compositeResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());

		// Two-column grid inside the revenue card: title and value span both columns, the
		// comparison block takes the first cell of the last row, and an empty label fills the
		// second.
		Composite composite_1 = new Composite(compositeReceitas, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		composite_1.setLayout(new GridLayout(2, false));
		composite_1.setBackground(ColorsEnum.CARD_RECEITAS.getColor());

		Label lblReceitas = new Label(composite_1, SWT.CENTER);
		lblReceitas.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1));
		lblReceitas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblReceitas, true, true);
		lblReceitas.setText("RECEITAS");
		lblReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());

		lblReceitasValores = new Label(composite_1, SWT.NONE);
		lblReceitasValores.setAlignment(SWT.CENTER);
		GridData gd_lblReceitasValores = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_lblReceitasValores.verticalIndent = 10;
		gd_lblReceitasValores.horizontalIndent = 10;
		lblReceitasValores.setLayoutData(gd_lblReceitasValores);
		lblReceitasValores.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblReceitasValores, true, true);
		lblReceitasValores.setText("R$ 0,00");
		lblReceitasValores.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblReceitasValores.setBackground(ColorsEnum.CARD_RECEITAS.getColor());
		lblReceitasValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Three-column grid: percentage label plus two empty labels on the first row, caption plus
		// two empty labels on the second, comparative value spanning all three on the third. The
		// blank labels exist only to push the next widget onto a new row.
		cmpAntReceitas = new Composite(composite_1, SWT.NONE);
		GridData gd_cmpAntReceitas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cmpAntReceitas.widthHint = 227;
		cmpAntReceitas.setLayoutData(gd_cmpAntReceitas);
		formToolkit.adapt(cmpAntReceitas);
		formToolkit.paintBordersFor(cmpAntReceitas);
		GridLayout gl_cmpAntReceitas = new GridLayout(3, false);
		gl_cmpAntReceitas.verticalSpacing = 0;
		gl_cmpAntReceitas.marginHeight = 0;
		gl_cmpAntReceitas.horizontalSpacing = 0;
		cmpAntReceitas.setLayout(gl_cmpAntReceitas);

		lblPorcentagemReceitas = new Label(cmpAntReceitas, SWT.NONE);
		formToolkit.adapt(lblPorcentagemReceitas, true, true);
		lblPorcentagemReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());
		cmpAntReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());
		new Label(cmpAntReceitas, SWT.NONE);
		new Label(cmpAntReceitas, SWT.NONE);

		lblAntReceitas = new Label(cmpAntReceitas, SWT.NONE);
		lblAntReceitas.setText("Mesmo dia mês anterior");
		formToolkit.adapt(lblAntReceitas, true, true);
		lblAntReceitas.setToolTipText("Comparação com o mesmo dia do mês anterior");

		new Label(cmpAntReceitas, SWT.NONE);
		new Label(cmpAntReceitas, SWT.NONE);
		lblAntReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());
		lblAntReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblValorComparativoReceitas = new Label(cmpAntReceitas, SWT.NONE);
		lblValorComparativoReceitas.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblValorComparativoReceitas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		lblValorComparativoReceitas.setText("R$ 0,00");
		formToolkit.adapt(lblValorComparativoReceitas, true, true);
		lblValorComparativoReceitas.setBackground(ColorsEnum.CARD_RECEITAS.getColor());
		lblValorComparativoReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Fills the second grid cell beside the comparison block.
		new Label(composite_1, SWT.NONE);

		Composite composite_2 = new Composite(compositeDespesas, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		composite_2.setBackground(ColorsEnum.CARD_DESPESAS.getColor());

		Label lblDespesas = new Label(composite_2, SWT.CENTER);
		lblDespesas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblDespesas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblDespesas, true, true);
		lblDespesas.setText("DESPESAS");
		lblDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());

		lblDespesasValores = new Label(composite_2, SWT.NONE);
		lblDespesasValores.setAlignment(SWT.CENTER);
		GridData gd_lblDespesasValores = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_lblDespesasValores.verticalIndent = 10;
		lblDespesasValores.setLayoutData(gd_lblDespesasValores);
		lblDespesasValores.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblDespesasValores, true, true);
		lblDespesasValores.setText("R$ 0,00");
		lblDespesasValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDespesasValores.setBackground(ColorsEnum.CARD_DESPESAS.getColor());

		cmpAntDespesas = new Composite(composite_2, SWT.NONE);
		GridData gd_cmpAntDespesas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cmpAntDespesas.widthHint = 225;
		cmpAntDespesas.setLayoutData(gd_cmpAntDespesas);
		formToolkit.adapt(cmpAntDespesas);
		formToolkit.paintBordersFor(cmpAntDespesas);
		// Four columns here instead of three, so each row needs three empty filler labels after
		// its first widget.
		GridLayout gl_cmpAntDespesas = new GridLayout(4, false);
		gl_cmpAntDespesas.marginHeight = 0;
		gl_cmpAntDespesas.verticalSpacing = 0;
		gl_cmpAntDespesas.horizontalSpacing = 0;
		cmpAntDespesas.setLayout(gl_cmpAntDespesas);

		lblPorcentagemDespesas = new Label(cmpAntDespesas, SWT.NONE);
		formToolkit.adapt(lblPorcentagemDespesas, true, true);
		lblPorcentagemDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());
		cmpAntDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());
		new Label(cmpAntDespesas, SWT.NONE);
		new Label(cmpAntDespesas, SWT.NONE);
		new Label(cmpAntDespesas, SWT.NONE);

		lblAntDespesas = new Label(cmpAntDespesas, SWT.NONE);
		lblAntDespesas.setText("Mesmo dia mês anterior");
		formToolkit.adapt(lblAntDespesas, true, true);
		lblAntDespesas.setToolTipText("Comparação com o mesmo dia do mês anterior");

		new Label(cmpAntDespesas, SWT.NONE);
		new Label(cmpAntDespesas, SWT.NONE);
		new Label(cmpAntDespesas, SWT.NONE);
		lblAntDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());
		lblAntDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblValorComparativoDespesas = new Label(cmpAntDespesas, SWT.NONE);
		lblValorComparativoDespesas.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblValorComparativoDespesas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		lblValorComparativoDespesas.setText("R$ 0,00");
		formToolkit.adapt(lblValorComparativoDespesas, true, true);
		lblValorComparativoDespesas.setBackground(ColorsEnum.CARD_DESPESAS.getColor());
		lblValorComparativoDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(composite_2, SWT.NONE);

		Composite composite_3 = new Composite(compositeResultados, SWT.NONE);
		composite_3.setLayout(new GridLayout(2, false));
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		composite_3.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());

		Label lblResultados = new Label(composite_3, SWT.CENTER);
		lblResultados.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblResultados.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblResultados, true, true);
		lblResultados.setText("RESULTADO");
		lblResultados.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());

		lblResultadosValores = new Label(composite_3, SWT.NONE);
		lblResultadosValores.setAlignment(SWT.CENTER);
		GridData gd_lblResultadosValores = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_lblResultadosValores.verticalIndent = 10;
		lblResultadosValores.setLayoutData(gd_lblResultadosValores);
		lblResultadosValores.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblResultadosValores, true, true);
		lblResultadosValores.setText("R$ 0,00");
		lblResultadosValores.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblResultadosValores.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());
		lblResultadosValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		cmpAntResultados = new Composite(composite_3, SWT.NONE);
		GridData gd_cmpAntResultados = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cmpAntResultados.widthHint = 235;
		cmpAntResultados.setLayoutData(gd_cmpAntResultados);
		formToolkit.adapt(cmpAntResultados);
		formToolkit.paintBordersFor(cmpAntResultados);
		// Same four-column filler layout as the expense block.
		GridLayout gl_cmpAntResultados = new GridLayout(4, false);
		gl_cmpAntResultados.verticalSpacing = 0;
		gl_cmpAntResultados.marginHeight = 0;
		gl_cmpAntResultados.horizontalSpacing = 0;
		cmpAntResultados.setLayout(gl_cmpAntResultados);

		lblPorcentagemResultados = new Label(cmpAntResultados, SWT.NONE);
		lblPorcentagemResultados.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblPorcentagemResultados, true, true);
		lblPorcentagemResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());
		cmpAntResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());
		new Label(cmpAntResultados, SWT.NONE);
		new Label(cmpAntResultados, SWT.NONE);
		new Label(cmpAntResultados, SWT.NONE);

		lblAntResultados = new Label(cmpAntResultados, SWT.NONE);
		lblAntResultados.setText("Mesmo dia mês anterior");
		formToolkit.adapt(lblAntResultados, true, true);
		lblAntResultados.setToolTipText("Comparação com o mesmo dia do mês anterior");

		new Label(cmpAntResultados, SWT.NONE);
		new Label(cmpAntResultados, SWT.NONE);
		new Label(cmpAntResultados, SWT.NONE);
		lblAntResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());
		lblAntResultados.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblValorComparativoResultados = new Label(cmpAntResultados, SWT.NONE);
		lblValorComparativoResultados.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblValorComparativoResultados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblValorComparativoResultados.setText("R$ 0,00");
		formToolkit.adapt(lblValorComparativoResultados, true, true);
		lblValorComparativoResultados.setBackground(ColorsEnum.CARD_RESULTADOS.getColor());
		lblValorComparativoResultados.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(composite_3, SWT.NONE);
		compositeLeft.setBackground(SWTResourceManager.getColor(204, 230, 255));
		compositeRecDesRes.setBackground(SWTResourceManager.getColor(204, 230, 255));

		// Daily sales card: title, value, then a comparison block against the last earlier day
		// with sales and a quantity block.
		Composite composite_6 = new Composite(compositeRecDesRes, SWT.NONE);
		GridData gd_composite_6 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_composite_6.verticalIndent = 5;
		composite_6.setLayoutData(gd_composite_6);
		GridLayout gl_composite_6 = new GridLayout(3, false);
		composite_6.setLayout(gl_composite_6);
		formToolkit.adapt(composite_6);
		formToolkit.paintBordersFor(composite_6);
		composite_6.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());

		Label lblVendasDoDia = new Label(composite_6, SWT.NONE);
		lblVendasDoDia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblVendasDoDia.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblVendasDoDia.setAlignment(SWT.CENTER);
		formToolkit.adapt(lblVendasDoDia, true, true);
		lblVendasDoDia.setText("VENDAS (DIA)");
		lblVendasDoDia.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());
		lblVendasDoDia.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());

		lblVendasDoDiaValores = new Label(composite_6, SWT.NONE);
		lblVendasDoDiaValores.setAlignment(SWT.CENTER);
		GridData gd_lblVendasDoDiaValores = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_lblVendasDoDiaValores.verticalIndent = 10;
		lblVendasDoDiaValores.setLayoutData(gd_lblVendasDoDiaValores);
		lblVendasDoDiaValores.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblVendasDoDiaValores, true, true);
		lblVendasDoDiaValores.setText("R$ 0,00");
		lblVendasDoDiaValores.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		lblVendasDoDiaValores.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());

		// Three-column grid: percentage row, caption row, value spanning three columns;
		// comparativoVendasDia writes the percentage and value.
		Composite composite_27 = new Composite(composite_6, SWT.NONE);
		GridData gd_composite_27 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_27.widthHint = 100;
		composite_27.setLayoutData(gd_composite_27);
		formToolkit.adapt(composite_27);
		formToolkit.paintBordersFor(composite_27);
		GridLayout gl_composite_27 = new GridLayout(3, false);
		gl_composite_27.marginWidth = 0;
		gl_composite_27.verticalSpacing = 0;
		gl_composite_27.marginHeight = 0;
		gl_composite_27.horizontalSpacing = 0;
		composite_27.setLayout(gl_composite_27);

		lblPorcentagemVendasDia = new Label(composite_27, SWT.NONE);
		formToolkit.adapt(lblPorcentagemVendasDia, true, true);
		lblPorcentagemVendasDia.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		composite_27.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		new Label(composite_27, SWT.NONE);
		new Label(composite_27, SWT.NONE);

		Label lblAntVendaDia = new Label(composite_27, SWT.NONE);
		lblAntVendaDia.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		lblAntVendaDia.setText("Dia anterior");
		formToolkit.adapt(lblAntVendaDia, true, true);
		lblAntVendaDia.setToolTipText("Comparação com o dia anterior, que possui vendas");

		new Label(composite_27, SWT.NONE);
		new Label(composite_27, SWT.NONE);
		lblAntVendaDia.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		lblAntVendaDia.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());

		lblValorComparativoVendasDia = new Label(composite_27, SWT.NONE);
		lblValorComparativoVendasDia.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblValorComparativoVendasDia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		lblValorComparativoVendasDia.setText("R$ 0,00");
		formToolkit.adapt(lblValorComparativoVendasDia, true, true);
		lblValorComparativoVendasDia.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		lblValorComparativoVendasDia.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());

		// Sits right-aligned, spanning two of the card's three columns, holding the "Qtde" caption
		// and the count that vendasDia writes.
		Composite composite_22 = new Composite(composite_6, SWT.NONE);
		composite_22.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(composite_22);
		formToolkit.paintBordersFor(composite_22);
		composite_22.setLayout(new GridLayout(1, false));
		composite_22.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());

		Label lblQtde = new Label(composite_22, SWT.NONE);
		lblQtde.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		formToolkit.adapt(lblQtde, true, true);
		lblQtde.setText("Qtde:     ");
		lblQtde.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());
		lblQtde.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());

		lblQntVendasDia = new Label(composite_22, SWT.NONE);
		lblQntVendasDia.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		formToolkit.adapt(lblQntVendasDia, true, true);
		lblQntVendasDia.setText("0");
		lblQntVendasDia.setBackground(ColorsEnum.CARD_VENDAS_DIA.getColor());
		lblQntVendasDia.setForeground(ColorsEnum.TEXT_CARD_VENDAS_DIA.getColor());

		// Monthly sales card. Its comparison block spans two rows and the quantity block two rows
		// and two columns, filled by vendasMes and comparativoVendasMes.
		Composite composite_7 = new Composite(compositeRecDesRes, SWT.NONE);
		GridData gd_composite_7 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_composite_7.verticalIndent = 5;
		composite_7.setLayoutData(gd_composite_7);
		GridLayout gl_composite_7 = new GridLayout(3, false);
		composite_7.setLayout(gl_composite_7);
		formToolkit.adapt(composite_7);
		formToolkit.paintBordersFor(composite_7);
		composite_7.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		Label lblVendasDoMes = new Label(composite_7, SWT.NONE);
		lblVendasDoMes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblVendasDoMes.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblVendasDoMes.setAlignment(SWT.CENTER);
		formToolkit.adapt(lblVendasDoMes, true, true);
		lblVendasDoMes.setText("VENDAS DO MÊS");
		lblVendasDoMes.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendasDoMes.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		lblVendasDoMesValores = new Label(composite_7, SWT.NONE);
		lblVendasDoMesValores.setAlignment(SWT.CENTER);
		GridData gd_lblVendasDoMesValores = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_lblVendasDoMesValores.verticalIndent = 10;
		lblVendasDoMesValores.setLayoutData(gd_lblVendasDoMesValores);
		lblVendasDoMesValores.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblVendasDoMesValores, true, true);
		lblVendasDoMesValores.setText("R$ 0,00");
		lblVendasDoMesValores.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblVendasDoMesValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite composite_28 = new Composite(composite_7, SWT.NONE);
		GridData gd_composite_28 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2);
		gd_composite_28.widthHint = 100;
		composite_28.setLayoutData(gd_composite_28);
		formToolkit.adapt(composite_28);
		formToolkit.paintBordersFor(composite_28);
		GridLayout gl_composite_28 = new GridLayout(1, false);
		gl_composite_28.marginWidth = 0;
		gl_composite_28.marginHeight = 0;
		gl_composite_28.verticalSpacing = 0;
		gl_composite_28.horizontalSpacing = 0;
		composite_28.setLayout(gl_composite_28);

		lblPorcentagemVendasMes = new Label(composite_28, SWT.NONE);
		formToolkit.adapt(lblPorcentagemVendasMes, true, true);
		lblPorcentagemVendasMes.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		composite_28.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		Label lblAntVendaMes = new Label(composite_28, SWT.NONE);
		lblAntVendaMes.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		lblAntVendaMes.setText("Mês anterior");
		formToolkit.adapt(lblAntVendaMes, true, true);
		lblAntVendaMes.setToolTipText("Comparação com o mês anterior, que possui vendas");
		lblAntVendaMes.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblAntVendaMes.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblValorComparativoVendasMes = new Label(composite_28, SWT.NONE);
		lblValorComparativoVendasMes.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblValorComparativoVendasMes.setText("R$ 0,00");
		formToolkit.adapt(lblValorComparativoVendasMes, true, true);
		lblValorComparativoVendasMes.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblValorComparativoVendasMes.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite composite_23 = new Composite(composite_7, SWT.NONE);
		composite_23.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 2));
		formToolkit.adapt(composite_23);
		formToolkit.paintBordersFor(composite_23);
		composite_23.setLayout(new GridLayout(1, false));
		composite_23.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		Label lblQtde_1 = new Label(composite_23, SWT.NONE);
		lblQtde_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		formToolkit.adapt(lblQtde_1, true, true);
		lblQtde_1.setText("Qtde:     ");
		lblQtde_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblQtde_1.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		lblQntVendasMes = new Label(composite_23, SWT.NONE);
		lblQntVendasMes.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		formToolkit.adapt(lblQntVendasMes, true, true);
		lblQntVendasMes.setText("0");
		lblQntVendasMes.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblQntVendasMes.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositePaiReceitasXDespesas.setBackground(SWTResourceManager.getColor(204, 230, 255));

		// Middle band: the payables/receivables header, the five summary cards, then the two
		// tables side by side.
		Composite cmpMidBody = new Composite(bodyComposite, SWT.NONE);
		cmpMidBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.adapt(cmpMidBody);
		formToolkit.paintBordersFor(cmpMidBody);
		GridLayout gl_cmpMidBody = new GridLayout(1, false);
		gl_cmpMidBody.verticalSpacing = 0;
		gl_cmpMidBody.marginHeight = 0;
		gl_cmpMidBody.marginWidth = 0;
		cmpMidBody.setLayout(gl_cmpMidBody);
		cmpMidBody.setBackground(SWTResourceManager.getColor(35));

		Composite compositePaiContasPagarReceber = new Composite(cmpMidBody, SWT.NONE);
		compositePaiContasPagarReceber.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositePaiContasPagarReceber = new GridLayout(1, false);
		gl_compositePaiContasPagarReceber.marginWidth = 0;
		gl_compositePaiContasPagarReceber.marginHeight = 0;
		gl_compositePaiContasPagarReceber.horizontalSpacing = 0;
		gl_compositePaiContasPagarReceber.verticalSpacing = 0;
		compositePaiContasPagarReceber.setLayout(gl_compositePaiContasPagarReceber);
		formToolkit.adapt(compositePaiContasPagarReceber);
		formToolkit.paintBordersFor(compositePaiContasPagarReceber);
		compositePaiContasPagarReceber.setBackground(SWTResourceManager.getColor(35));

		Composite composite_14 = new Composite(compositePaiContasPagarReceber, SWT.NONE);
		composite_14.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_14);
		formToolkit.paintBordersFor(composite_14);
		GridLayout gl_composite_14 = new GridLayout(2, false);
		gl_composite_14.horizontalSpacing = 0;
		gl_composite_14.marginWidth = 0;
		gl_composite_14.marginHeight = 0;
		gl_composite_14.verticalSpacing = 0;
		composite_14.setLayout(gl_composite_14);
		composite_14.setBackground(SWTResourceManager.getColor(101, 153, 255));

		Label lblContasAPagar = new Label(composite_14, SWT.CENTER);
		lblContasAPagar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblContasAPagar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblContasAPagar, true, true);
		lblContasAPagar.setText("CONTAS A PAGAR E RECEBER:");
		lblContasAPagar.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblContasAPagar.setBackground(ColorsEnum.TOPO_PDV.getColor());

		// Calendar link for payables and receivables. On OK it copies the chosen start and end
		// into the date fields, reloads through atualizarPeriodo, and hides the two "previous
		// month" blocks.
		ImageHyperlink btnDataContasPagar = formToolkit.createImageHyperlink(composite_14, SWT.TRANSPARENT);
		btnDataContasPagar.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				String filtro = "contasPagar";
				dialog = new DataChooserDialog(filtro);
				if (dialog.open() == Window.OK) {
						yearInit = dialog.getYearInit();
						// The dialog's month values are shifted up by one here, so the fields hold
						// months 1 to 12, which LocalDate.of in atualizarPeriodo requires.
						monthInit = dialog.getMonthInit() + 1;
						dayInit = dialog.getDayInit();

						yearEnd = dialog.getYearEnd();
						monthEnd = dialog.getMonthEnd() + 1;
						dayEnd = dialog.getDayEnd();

					atualizarPeriodo();
					cmpAntPagar.setVisible(false);
					cmpAntReceber.setVisible(false);
				}
			}
		});
		btnDataContasPagar.setImage(ImageEnum.ICONE_CALENDARIO.getImage());

		// Five equal columns, one per card in creation order: payable, receivable, forecast
		// balance, overdue payments, overdue receipts.
		Composite composite_4 = new Composite(compositePaiContasPagarReceber, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_4);
		formToolkit.paintBordersFor(composite_4);
		GridLayout gl_composite_4 = new GridLayout(5, true);
		gl_composite_4.marginHeight = 10;
		gl_composite_4.horizontalSpacing = 10;
		gl_composite_4.verticalSpacing = 2;
		gl_composite_4.marginWidth = 0;
		composite_4.setLayout(gl_composite_4);
		composite_4.setBackground(SWTResourceManager.getColor(35));

		Composite cmpContasPagar = new Composite(composite_4, SWT.NONE);
		cmpContasPagar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(cmpContasPagar);
		formToolkit.paintBordersFor(cmpContasPagar);
		GridLayout gl_cmpContasPagar = new GridLayout(1, false);
		gl_cmpContasPagar.marginWidth = 0;
		gl_cmpContasPagar.marginHeight = 0;
		cmpContasPagar.setLayout(gl_cmpContasPagar);
		cmpContasPagar.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());

		lblContasAPagarData = new Label(cmpContasPagar, SWT.CENTER);
		lblContasAPagarData.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gd_lblContasAPagarData = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		gd_lblContasAPagarData.horizontalIndent = 2;
		lblContasAPagarData.setLayoutData(gd_lblContasAPagarData);
		formToolkit.adapt(lblContasAPagarData, true, true);
		// Placeholder caption; atualizarPeriodo rewrites it with the actual range, for example
		// "CONTAS A PAGAR 01/03/yyyy À 31/03/yyyy".
		lblContasAPagarData.setText("CONTAS A PAGAR 01/01 A 31/12");
		lblContasAPagarData.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());
		lblContasAPagarData.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());

		lblTotalPagarData = new Label(cmpContasPagar, SWT.NONE);
		lblTotalPagarData.setAlignment(SWT.CENTER);
		GridData gd_lblTotalPagarData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalPagarData.verticalIndent = 10;
		lblTotalPagarData.setLayoutData(gd_lblTotalPagarData);
		lblTotalPagarData.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalPagarData, true, true);
		lblTotalPagarData.setText("R$ 0,00");
		lblTotalPagarData.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		lblTotalPagarData.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());

		Composite composite_16 = new Composite(cmpContasPagar, SWT.NONE);
		composite_16.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		GridLayout gl_composite_16 = new GridLayout(2, false);
		composite_16.setLayout(gl_composite_16);
		composite_16.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		formToolkit.adapt(composite_16);
		formToolkit.paintBordersFor(composite_16);
		composite_16.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());

		// Two-column grid: percentage and empty filler, caption and empty filler, then the
		// previous-window payable total spanning both columns, written by contasAPagar.
		cmpAntPagar = new Composite(composite_16, SWT.NONE);
		GridData gd_cmpAntPagar = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1);
		gd_cmpAntPagar.widthHint = 100;
		cmpAntPagar.setLayoutData(gd_cmpAntPagar);
		formToolkit.adapt(cmpAntPagar);
		formToolkit.paintBordersFor(cmpAntPagar);
		GridLayout gl_cmpAntPagar = new GridLayout(2, false);
		gl_cmpAntPagar.marginHeight = 0;
		gl_cmpAntPagar.verticalSpacing = 0;
		gl_cmpAntPagar.horizontalSpacing = 0;
		cmpAntPagar.setLayout(gl_cmpAntPagar);

		lblPorcentagemPagar = new Label(cmpAntPagar, SWT.NONE);
		formToolkit.adapt(lblPorcentagemPagar, true, true);
		lblPorcentagemPagar.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		cmpAntPagar.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		new Label(cmpAntPagar, SWT.NONE);

		Label lblAntPagar = new Label(cmpAntPagar, SWT.NONE);
		formToolkit.adapt(lblAntPagar, true, true);
		lblAntPagar.setText("Mês anterior");
		lblAntPagar.setToolTipText("Comparação com o mesmo período do mês anterior");

		new Label(cmpAntPagar, SWT.NONE);
		lblAntPagar.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		lblAntPagar.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());

		lblValorPagarAnt = new Label(cmpAntPagar, SWT.NONE);
		lblValorPagarAnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValorPagarAnt, true, true);
		lblValorPagarAnt.setText("R$ 0,00");
		lblValorPagarAnt.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		lblValorPagarAnt.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());

		Composite composite_26 = new Composite(composite_16, SWT.NONE);
		composite_26.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_26);
		formToolkit.paintBordersFor(composite_26);
		composite_26.setLayout(new GridLayout(1, false));
		composite_26.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());

		Label lblQtde_2 = new Label(composite_26, SWT.NONE);
		formToolkit.adapt(lblQtde_2, true, true);
		lblQtde_2.setText("QTDE:     ");
		lblQtde_2.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());
		lblQtde_2.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());

		lblQntPag = new Label(composite_26, SWT.NONE);
		lblQntPag.setAlignment(SWT.CENTER);
		lblQntPag.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblQntPag, true, true);
		lblQntPag.setText("0");
		lblQntPag.setBackground(ColorsEnum.CARD_CONTAS_PAGAR.getColor());
		lblQntPag.setForeground(ColorsEnum.TEXT_CARD_PAGAR.getColor());

		Composite cmpContasReceber = new Composite(composite_4, SWT.NONE);
		GridLayout gl_cmpContasReceber = new GridLayout(1, false);
		gl_cmpContasReceber.marginWidth = 0;
		gl_cmpContasReceber.marginHeight = 0;
		cmpContasReceber.setLayout(gl_cmpContasReceber);
		cmpContasReceber.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(cmpContasReceber);
		formToolkit.paintBordersFor(cmpContasReceber);
		cmpContasReceber.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());

		lblContasAReceberData = new Label(cmpContasReceber, SWT.CENTER);
		GridData gd_lblContasAReceberData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblContasAReceberData.horizontalIndent = 2;
		lblContasAReceberData.setLayoutData(gd_lblContasAReceberData);
		lblContasAReceberData.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		formToolkit.adapt(lblContasAReceberData, true, true);
		lblContasAReceberData.setText("CONTAS A RECEBER 01/01 A 31/12");
		lblContasAReceberData.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());
		lblContasAReceberData.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());

		lblTotalReceberData = new Label(cmpContasReceber, SWT.NONE);
		lblTotalReceberData.setAlignment(SWT.CENTER);
		GridData gd_lblTotalReceberData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalReceberData.verticalIndent = 10;
		lblTotalReceberData.setLayoutData(gd_lblTotalReceberData);
		lblTotalReceberData.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalReceberData.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalReceberData, true, true);
		lblTotalReceberData.setText("R$ 0,00");
		lblTotalReceberData.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		lblTotalReceberData.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());

		Composite composite_17 = new Composite(cmpContasReceber, SWT.NONE);
		composite_17.setLayout(new GridLayout(2, false));
		composite_17.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		formToolkit.adapt(composite_17);
		formToolkit.paintBordersFor(composite_17);
		composite_17.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());

		// Receivable counterpart of the payable comparison block, with the same two-column filler
		// layout.
		cmpAntReceber = new Composite(composite_17, SWT.NONE);
		GridData gd_cmpAntReceber = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cmpAntReceber.widthHint = 100;
		cmpAntReceber.setLayoutData(gd_cmpAntReceber);
		formToolkit.adapt(cmpAntReceber);
		formToolkit.paintBordersFor(cmpAntReceber);
		GridLayout gl_cmpAntReceber = new GridLayout(2, false);
		gl_cmpAntReceber.marginHeight = 0;
		gl_cmpAntReceber.verticalSpacing = 0;
		gl_cmpAntReceber.horizontalSpacing = 0;
		cmpAntReceber.setLayout(gl_cmpAntReceber);

		lblPorcentagemReceber = new Label(cmpAntReceber, SWT.NONE);
		formToolkit.adapt(lblPorcentagemReceber, true, true);
		lblPorcentagemReceber.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		cmpAntReceber.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		new Label(cmpAntReceber, SWT.NONE);

		Label lblAntReceber = new Label(cmpAntReceber, SWT.NONE);
		lblAntReceber.setText("Mês anterior");
		formToolkit.adapt(lblAntReceber, true, true);
		lblAntReceber.setToolTipText("Comparação com o mesmo período do mês anterior");

		new Label(cmpAntReceber, SWT.NONE);
		lblAntReceber.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		lblAntReceber.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());

		lblValorReceberAnt = new Label(cmpAntReceber, SWT.NONE);
		lblValorReceberAnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblValorReceberAnt.setText("R$ 0,00");
		formToolkit.adapt(lblValorReceberAnt, true, true);
		lblValorReceberAnt.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		lblValorReceberAnt.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());

		Composite composite_25 = new Composite(composite_17, SWT.NONE);
		composite_25.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_25);
		formToolkit.paintBordersFor(composite_25);
		composite_25.setLayout(new GridLayout(1, false));
		composite_25.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());

		Label lblQtde_3 = new Label(composite_25, SWT.CENTER);
		formToolkit.adapt(lblQtde_3, true, true);
		lblQtde_3.setText("QTDE:     ");
		lblQtde_3.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());
		lblQtde_3.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());

		lblQntRec = new Label(composite_25, SWT.CENTER);
		lblQntRec.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblQntRec, true, true);
		lblQntRec.setText("0");
		lblQntRec.setBackground(ColorsEnum.CARD_CONTAS_RECEBER.getColor());
		lblQntRec.setForeground(ColorsEnum.TEXT_CARD_RECEBER.getColor());

		// Forecast balance card. contasAPagar writes receivable minus payable into the value label
		// and payable count minus receivable count into the quantity label.
		Composite cmpSaldoPrevisto = new Composite(composite_4, SWT.NONE);
		cmpSaldoPrevisto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(cmpSaldoPrevisto);
		formToolkit.paintBordersFor(cmpSaldoPrevisto);
		GridLayout gl_cmpSaldoPrevisto = new GridLayout(1, false);
		gl_cmpSaldoPrevisto.marginHeight = 0;
		gl_cmpSaldoPrevisto.marginWidth = 0;
		cmpSaldoPrevisto.setLayout(gl_cmpSaldoPrevisto);
		cmpSaldoPrevisto.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());

		lblSaldoPrevisto = new Label(cmpSaldoPrevisto, SWT.CENTER);
		lblSaldoPrevisto.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gd_lblSaldoPrevisto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSaldoPrevisto.horizontalIndent = 2;
		lblSaldoPrevisto.setLayoutData(gd_lblSaldoPrevisto);
		formToolkit.adapt(lblSaldoPrevisto, true, true);
		lblSaldoPrevisto.setText("Saldo Previsto");
		lblSaldoPrevisto.setForeground(ColorsEnum.TEXT_CARD_SALDO_PREVISO.getColor());
		lblSaldoPrevisto.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());

		lblTotalSaldo = new Label(cmpSaldoPrevisto, SWT.CENTER);
		GridData gd_lblTotalSaldo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_lblTotalSaldo.verticalIndent = 10;
		lblTotalSaldo.setLayoutData(gd_lblTotalSaldo);
		lblTotalSaldo.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalSaldo, true, true);
		lblTotalSaldo.setText("R$ 0,00");
		lblTotalSaldo.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());
		lblTotalSaldo.setForeground(ColorsEnum.TEXT_CARD_SALDO_PREVISO.getColor());

		Composite composite_10 = new Composite(cmpSaldoPrevisto, SWT.NONE);
		composite_10.setLayout(new GridLayout(1, false));
		composite_10.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_10);
		formToolkit.paintBordersFor(composite_10);
		composite_10.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());

		Label label = new Label(composite_10, SWT.CENTER);
		label.setText("QTDE:     ");
		label.setForeground(SWTResourceManager.getColor(27, 137, 102));
		label.setBackground(SWTResourceManager.getColor(231, 248, 242));
		formToolkit.adapt(label, true, true);
		// The ColorsEnum colours replace the RGB colours set just above; the same override happens
		// for the count label below.
		label.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());
		label.setForeground(ColorsEnum.TEXT_CARD_SALDO_PREVISO.getColor());

		lblQntSaldoPrev = new Label(composite_10, SWT.CENTER);
		lblQntSaldoPrev.setText("0");
		lblQntSaldoPrev.setForeground(SWTResourceManager.getColor(27, 137, 102));
		lblQntSaldoPrev.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblQntSaldoPrev.setBackground(SWTResourceManager.getColor(231, 248, 242));
		formToolkit.adapt(lblQntSaldoPrev, true, true);
		lblQntSaldoPrev.setBackground(ColorsEnum.CARD_SALDO_PREVISTO.getColor());
		lblQntSaldoPrev.setForeground(ColorsEnum.TEXT_CARD_SALDO_PREVISO.getColor());

		// Six-column grid in which every child spans all six columns, so the children stack
		// vertically.
		Composite cmpPgtoAtraso = new Composite(composite_4, SWT.NONE);
		cmpPgtoAtraso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(cmpPgtoAtraso);
		formToolkit.paintBordersFor(cmpPgtoAtraso);
		GridLayout gl_cmpPgtoAtraso = new GridLayout(6, false);
		gl_cmpPgtoAtraso.marginWidth = 0;
		gl_cmpPgtoAtraso.marginHeight = 0;
		cmpPgtoAtraso.setLayout(gl_cmpPgtoAtraso);
		cmpPgtoAtraso.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());
		cmpPgtoAtraso.setForeground(ColorsEnum.TEXT_CONTAS_PAGAR_ATRASO.getColor());

		Label lblPagamentosEmAtraso = new Label(cmpPgtoAtraso, SWT.CENTER);
		lblPagamentosEmAtraso.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		lblPagamentosEmAtraso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(lblPagamentosEmAtraso, true, true);
		lblPagamentosEmAtraso.setText("PAGAMENTOS EM ATRASO");
		lblPagamentosEmAtraso.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());
		lblPagamentosEmAtraso.setForeground(ColorsEnum.TEXT_CONTAS_PAGAR_ATRASO.getColor());

		lblTotalPagAtraso = new Label(cmpPgtoAtraso, SWT.NONE);
		lblTotalPagAtraso.setAlignment(SWT.CENTER);
		GridData gd_lblTotalPagAtraso = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 2);
		gd_lblTotalPagAtraso.verticalIndent = 10;
		lblTotalPagAtraso.setLayoutData(gd_lblTotalPagAtraso);
		lblTotalPagAtraso.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalPagAtraso, true, true);
		lblTotalPagAtraso.setText("R$ 0,00");
		lblTotalPagAtraso.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());
		lblTotalPagAtraso.setForeground(ColorsEnum.TEXT_CONTAS_PAGAR_ATRASO.getColor());

		Composite composite_30 = new Composite(cmpPgtoAtraso, SWT.NONE);
		composite_30.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 6, 1));
		formToolkit.adapt(composite_30);
		formToolkit.paintBordersFor(composite_30);
		composite_30.setLayout(new GridLayout(1, false));
		composite_30.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());

		Label lblQtde_4 = new Label(composite_30, SWT.CENTER);
		formToolkit.adapt(lblQtde_4, true, true);
		lblQtde_4.setText("QTDE:     ");
		lblQtde_4.setForeground(SWTResourceManager.getColor(220, 20, 60));
		lblQtde_4.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());

		lblQntPagAtraso = new Label(composite_30, SWT.NONE);
		lblQntPagAtraso.setAlignment(SWT.CENTER);
		lblQntPagAtraso.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblQntPagAtraso, true, true);
		lblQntPagAtraso.setText("0");
		lblQntPagAtraso.setForeground(ColorsEnum.TEXT_CONTAS_PAGAR_ATRASO.getColor());
		lblQntPagAtraso.setBackground(ColorsEnum.CARD_CONTAS_PAGAR_ATRASO.getColor());

		Composite composite_8 = new Composite(composite_4, SWT.NONE);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_8);
		formToolkit.paintBordersFor(composite_8);
		GridLayout gl_composite_8 = new GridLayout(2, false);
		gl_composite_8.marginHeight = 0;
		gl_composite_8.marginWidth = 0;
		composite_8.setLayout(gl_composite_8);
		composite_8.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());
		composite_8.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());

		Label lblRecebimentosEmAtraso = new Label(composite_8, SWT.CENTER);
		lblRecebimentosEmAtraso.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		lblRecebimentosEmAtraso.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(lblRecebimentosEmAtraso, true, true);
		lblRecebimentosEmAtraso.setText("RECEBIMENTOS EM ATRASO");
		lblRecebimentosEmAtraso.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());
		lblRecebimentosEmAtraso.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());

		lblTotalRecAtraso = new Label(composite_8, SWT.NONE);
		lblTotalRecAtraso.setAlignment(SWT.CENTER);
		GridData gd_lblTotalRecAtraso = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gd_lblTotalRecAtraso.verticalIndent = 10;
		lblTotalRecAtraso.setLayoutData(gd_lblTotalRecAtraso);
		lblTotalRecAtraso.setFont(SWTResourceManager.getFont("Sans Serif Collection", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalRecAtraso, true, true);
		lblTotalRecAtraso.setText("R$ 0,00");
		new Label(composite_8, SWT.NONE);
		lblTotalRecAtraso.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());
		lblTotalRecAtraso.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());

		Composite composite_9 = new Composite(composite_8, SWT.NONE);
		composite_9.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_9);
		formToolkit.paintBordersFor(composite_9);
		composite_9.setLayout(new GridLayout(1, false));
		composite_9.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());
		composite_9.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());

		Label lblQtde_5 = new Label(composite_9, SWT.CENTER);
		formToolkit.adapt(lblQtde_5, true, true);
		lblQtde_5.setText("QTDE:     ");
		lblQtde_5.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());
		lblQtde_5.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());

		lblQntRecAtraso = new Label(composite_9, SWT.CENTER);
		lblQntRecAtraso.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblQntRecAtraso, true, true);
		lblQntRecAtraso.setText("0");
		lblQntRecAtraso.setBackground(ColorsEnum.CARD_CONTAS_RECEBER_ATRASO.getColor());
		lblQntRecAtraso.setForeground(ColorsEnum.TEXT_CONTAS_RECEBER_ATRASO.getColor());

		// Two equal columns centred in the band, holding the performance table block and the sales
		// comparison block. widthHint fixes the preferred width at 1289 pixels.
		Composite composite_5 = new Composite(compositePaiContasPagarReceber, SWT.NONE);
		GridLayout gl_composite_5 = new GridLayout(2, true);
		gl_composite_5.marginHeight = 15;
		gl_composite_5.verticalSpacing = 15;
		gl_composite_5.horizontalSpacing = 15;
		gl_composite_5.marginWidth = 0;
		composite_5.setLayout(gl_composite_5);
		GridData gd_composite_5 = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		gd_composite_5.widthHint = 1289;
		composite_5.setLayoutData(gd_composite_5);
		formToolkit.adapt(composite_5);
		formToolkit.paintBordersFor(composite_5);
		composite_5.setBackground(SWTResourceManager.getColor(35));

		Composite compositePaiDesempenhoFinanceiro = new Composite(composite_5, SWT.NONE);
		formToolkit.adapt(compositePaiDesempenhoFinanceiro);
		formToolkit.paintBordersFor(compositePaiDesempenhoFinanceiro);
		GridLayout gl_compositePaiDesempenhoFinanceiro = new GridLayout(1, false);
		gl_compositePaiDesempenhoFinanceiro.horizontalSpacing = 0;
		gl_compositePaiDesempenhoFinanceiro.verticalSpacing = 0;
		gl_compositePaiDesempenhoFinanceiro.marginWidth = 0;
		gl_compositePaiDesempenhoFinanceiro.marginHeight = 0;
		compositePaiDesempenhoFinanceiro.setLayout(gl_compositePaiDesempenhoFinanceiro);

		Composite composite_13 = new Composite(compositePaiDesempenhoFinanceiro, SWT.NONE);
		composite_13.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.adapt(composite_13);
		formToolkit.paintBordersFor(composite_13);
		GridLayout gl_composite_13 = new GridLayout(2, false);
		gl_composite_13.verticalSpacing = 0;
		gl_composite_13.marginWidth = 0;
		gl_composite_13.horizontalSpacing = 0;
		gl_composite_13.marginHeight = 0;
		composite_13.setLayout(gl_composite_13);
		composite_13.setBackground(SWTResourceManager.getColor(101, 153, 255));

		Label lblDesempenhoFinanceiro = new Label(composite_13, SWT.CENTER);
		lblDesempenhoFinanceiro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblDesempenhoFinanceiro.setSize(449, 17);
		lblDesempenhoFinanceiro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblDesempenhoFinanceiro, true, true);
		lblDesempenhoFinanceiro.setText("DESEMPENHO FINANCEIRO");
		lblDesempenhoFinanceiro.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDesempenhoFinanceiro.setBackground(ColorsEnum.TOPO_PDV.getColor());

		// Calendar link for the performance table and charts. On OK it stores the year and the
		// twelve-month flag, reloads data, then builds new chart panels from the refreshed lists
		// and swaps them into the existing AWT frames, which geracaoGrafico and
		// geracaoGraficoVendas create at the end of createPartControl.
		ImageHyperlink btnDataDesempenhoFinanceiro = formToolkit.createImageHyperlink(composite_13, SWT.TRANSPARENT);
		btnDataDesempenhoFinanceiro.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				String filtro = "desempenho";
				dialog = new DataChooserDialog(filtro);
				if (dialog.open() == Window.OK) {
						anoDesempenho = dialog.getAnoDesempenho();
						ultimos12meses = dialog.getUltimos12meses();


						atualizarPeriodo();

					cachedPainelGrafico = criarPainelGrafico();

					frame.removeAll();
					frame.add(cachedPainelGrafico);
					frame.validate();
					frame.repaint();

					cachedPainelGraficoVendas = criarPainelGraficoVendas();

					frameVendas.removeAll();
					frameVendas.add(cachedPainelGraficoVendas);
					frameVendas.validate();
					frameVendas.repaint();
				}
			}
		});
		btnDataDesempenhoFinanceiro.setImage(ImageEnum.ICONE_CALENDARIO.getImage());

		// Rows are the Object[] arrays built by desempenhoFinanceiro: month, revenue, expense,
		// result, variation in percent, variation in reais, all as display strings.
		tableViewer = new TableViewer(compositePaiDesempenhoFinanceiro, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd_table = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		// Larger sizes at exactly 125 percent scaling, default sizes at any other scale.
		gd_table.heightHint = zoom == 1.25 ? 293 : 235;
		gd_table.widthHint = zoom == 1.25 ? 638 : 620;
		table.setLayoutData(gd_table);
		formToolkit.adapt(table);
		formToolkit.paintBordersFor(table);
		table.setBackground(SWTResourceManager.getColor(32));

		TableViewerColumn colMes = new TableViewerColumn(tableViewer, SWT.NONE);
		colMes.getColumn().setWidth(85);
		colMes.getColumn().setText("MES");
		// Every column's label provider returns an empty string, so the native cell has no text
		// and the PaintItem listener below draws the text itself from the row array with its own
		// colour and font.
		colMes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colReceitas = new TableViewerColumn(tableViewer, SWT.NONE);
		colReceitas.getColumn().setWidth(110);
		colReceitas.getColumn().setText("RECEITAS");
		colReceitas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colDespesas = new TableViewerColumn(tableViewer, SWT.NONE);
		colDespesas.getColumn().setWidth(110);
		colDespesas.getColumn().setText("DESPESAS");
		colDespesas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colResultado = new TableViewerColumn(tableViewer, SWT.NONE);
		colResultado.getColumn().setWidth(120);
		colResultado.getColumn().setText("RESULTADO");
		colResultado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colVariacaoPercent = new TableViewerColumn(tableViewer, SWT.NONE);
		colVariacaoPercent.getColumn().setWidth(zoom == 1.25 ? 113 : 100);
		colVariacaoPercent.getColumn().setText("VARIAÇÃO (%)");
		colVariacaoPercent.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colVariacaoReais = new TableViewerColumn(tableViewer, SWT.NONE);
		colVariacaoReais.getColumn().setWidth(zoom == 1.25 ? 120 : 110);
		colVariacaoReais.getColumn().setText("VARIAÇÃO (R$)");
		colVariacaoReais.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		// Draws each cell's text from the row array stored as the item's data (the element that
		// ArrayContentProvider supplied), choosing colour and weight from the sign of the parsed
		// value. Column 0 falls to the default branch: black bold.
		table.addListener(SWT.PaintItem, event -> {
			TableItem item = (TableItem) event.item;
			int columnIndex = event.index;

			Object[] rowData = (Object[]) item.getData();
			// Skips items without row data and columns beyond the array, so nothing is drawn for
			// them.
			if (rowData == null || columnIndex >= rowData.length)
				return;

			String text = rowData[columnIndex].toString().trim();
			Color textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);

			switch (columnIndex) {
			case 1:
				try {
					// Turns a pt-BR money string into a Java number string: "R$ -1.234,56" loses
					// "R$", then the thousands dots, then the comma becomes a dot and spaces go,
					// leaving "-1234.56". That parses to -1234.56, which paints dark red and bold
					// in this column.
					String sanitizedText = text.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					// Revenue: positive in blue and bold, negative in dark red and bold, zero or
					// unparseable text in black, normal weight.
					double receitas = Double.parseDouble(sanitizedText);
					if (receitas > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLUE);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (receitas < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;
			case 2:
				try {
					String sanitizedText = text.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					// Expense colours are reversed compared with revenue: a positive expense
					// paints dark red and a negative one dark green.
					double despesas = Double.parseDouble(sanitizedText);
					if (despesas > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (despesas < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;
			case 3:
				try {
					String sanitizedText = text.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					double resultado = Double.parseDouble(sanitizedText);
					if (resultado > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);  // Verde para resultado positivo
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (resultado < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);  // Vermelho para resultado negativo
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);  // Preto para resultado zero
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;
			case 4:  // Coluna "VARIAÇÃO (%)"
				// "-" marks the first row, which has no earlier month to compare with; empty text
				// keeps the default black colour.
				if (text.equals("-")) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
				} else if (!text.isEmpty()) {
					try {
						// "+12,50%" becomes "+12.50", which Double.parseDouble accepts with its
						// leading sign and paints green. Text that is not a plain number after
						// stripping "%" throws NumberFormatException and is drawn black, normal
						// weight.
						String sanitizedText = text.replace("%", "").replace(",", ".");
						double variacao = Double.parseDouble(sanitizedText);
						if (variacao > 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else if (variacao < 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else {
							textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
						}
					} catch (NumberFormatException e) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				}
				break;

			case 5:  // Coluna "VARIAÇÃO (R$)"
				if (text.equals("-")) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
				} else if (!text.isEmpty()) {
					try {
						// The signed format from desempenhoFinanceiro, for example "+R$1.234,56",
						// becomes "+1234.56" and parses as positive.
						String sanitizedText = text.replace("R$", "")
								.replace(".", "")
								.replace(",", ".")
								.replaceAll("\\s+", "");
						double variacaoReais = Double.parseDouble(sanitizedText);
						if (variacaoReais > 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else if (variacaoReais < 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else {
							textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
						}
					} catch (NumberFormatException e) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				}
				break;
			default:
				textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
				event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
			}

			event.doit = false;
			event.gc.setForeground(textColor);
			// Offset 2 pixels from the cell's left edge; the final true draws the text
			// transparently over the background painted before this event.
			event.gc.drawText(text, event.x + 2, event.y, true);
		});


		// Totals row under the table with three equal-looking blocks; desempenhoFinanceiro writes
		// the summed revenue, expense and result when asked to update labels.
		Composite composite_12 = new Composite(compositePaiDesempenhoFinanceiro, SWT.BORDER);
		GridLayout gl_composite_12 = new GridLayout(3, false);
		gl_composite_12.verticalSpacing = 0;
		gl_composite_12.marginWidth = 0;
		gl_composite_12.marginHeight = 0;
		gl_composite_12.horizontalSpacing = 2;
		composite_12.setLayout(gl_composite_12);
		composite_12.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_12);
		formToolkit.paintBordersFor(composite_12);

		Composite cmpTotalReceitas = new Composite(composite_12, SWT.NONE);
		GridLayout gl_cmpTotalReceitas = new GridLayout(1, false);
		gl_cmpTotalReceitas.verticalSpacing = 0;
		gl_cmpTotalReceitas.marginWidth = 0;
		gl_cmpTotalReceitas.marginHeight = 0;
		gl_cmpTotalReceitas.horizontalSpacing = 0;
		cmpTotalReceitas.setLayout(gl_cmpTotalReceitas);
		cmpTotalReceitas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(cmpTotalReceitas);
		formToolkit.paintBordersFor(cmpTotalReceitas);
		cmpTotalReceitas.setBackground(SWTResourceManager.getColor(10));

		Label lblTotalReceitas = new Label(cmpTotalReceitas, SWT.NONE);
		lblTotalReceitas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gd_lblTotalReceitas = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lblTotalReceitas.horizontalIndent = 2;
		lblTotalReceitas.setLayoutData(gd_lblTotalReceitas);
		formToolkit.adapt(lblTotalReceitas, true, true);
		lblTotalReceitas.setText("TOTAL RECEITAS");
		lblTotalReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalReceitas.setBackground(SWTResourceManager.getColor(10));

		lblTotalReceitasValores = new Label(cmpTotalReceitas, SWT.NONE);
		lblTotalReceitasValores.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gd_lblTotalReceitasValores = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalReceitasValores.horizontalIndent = 7;
		lblTotalReceitasValores.setLayoutData(gd_lblTotalReceitasValores);
		formToolkit.adapt(lblTotalReceitasValores, true, true);
		lblTotalReceitasValores.setText("R$ 0,00");
		lblTotalReceitasValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalReceitasValores.setBackground(SWTResourceManager.getColor(10));

		Composite cmpTotalDespesas = new Composite(composite_12, SWT.NONE);
		GridLayout gl_cmpTotalDespesas = new GridLayout(1, false);
		gl_cmpTotalDespesas.horizontalSpacing = 0;
		gl_cmpTotalDespesas.marginHeight = 0;
		gl_cmpTotalDespesas.marginWidth = 0;
		gl_cmpTotalDespesas.verticalSpacing = 0;
		cmpTotalDespesas.setLayout(gl_cmpTotalDespesas);
		cmpTotalDespesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(cmpTotalDespesas);
		formToolkit.paintBordersFor(cmpTotalDespesas);
		cmpTotalDespesas.setBackground(SWTResourceManager.getColor(4));

		Label lblTotalDespesas = new Label(cmpTotalDespesas, SWT.NONE);
		lblTotalDespesas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gd_lblTotalDespesas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalDespesas.horizontalIndent = 2;
		lblTotalDespesas.setLayoutData(gd_lblTotalDespesas);
		formToolkit.adapt(lblTotalDespesas, true, true);
		lblTotalDespesas.setText("TOTAL DESPESAS");
		lblTotalDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalDespesas.setBackground(SWTResourceManager.getColor(4));

		lblTotalDespesasValores = new Label(cmpTotalDespesas, SWT.NONE);
		lblTotalDespesasValores.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gd_lblTotalDespesasValores = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalDespesasValores.horizontalIndent = 7;
		lblTotalDespesasValores.setLayoutData(gd_lblTotalDespesasValores);
		formToolkit.adapt(lblTotalDespesasValores, true, true);
		lblTotalDespesasValores.setText("R$ 0,00");
		lblTotalDespesasValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalDespesasValores.setBackground(SWTResourceManager.getColor(4));

		Composite cmpTotalResultado = new Composite(composite_12, SWT.NONE);
		cmpTotalResultado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(cmpTotalResultado);
		formToolkit.paintBordersFor(cmpTotalResultado);
		GridLayout gl_cmpTotalResultado = new GridLayout(1, false);
		gl_cmpTotalResultado.verticalSpacing = 0;
		gl_cmpTotalResultado.marginWidth = 0;
		gl_cmpTotalResultado.marginHeight = 0;
		gl_cmpTotalResultado.horizontalSpacing = 0;
		cmpTotalResultado.setLayout(gl_cmpTotalResultado);
		cmpTotalResultado.setBackground(SWTResourceManager.getColor(6));

		Label lblTotalResultado = new Label(cmpTotalResultado, SWT.NONE);
		lblTotalResultado.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gd_lblTotalResultado = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalResultado.horizontalIndent = 2;
		lblTotalResultado.setLayoutData(gd_lblTotalResultado);
		formToolkit.adapt(lblTotalResultado, true, true);
		lblTotalResultado.setText("TOTAL RESULTADO");
		lblTotalResultado.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalResultado.setBackground(SWTResourceManager.getColor(6));

		lblTotalResultadosValores = new Label(cmpTotalResultado, SWT.NONE);
		lblTotalResultadosValores.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gd_lblTotalResultadosValores = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalResultadosValores.horizontalIndent = 7;
		lblTotalResultadosValores.setLayoutData(gd_lblTotalResultadosValores);
		formToolkit.adapt(lblTotalResultadosValores, true, true);
		lblTotalResultadosValores.setText("R$ 0,00");
		lblTotalResultadosValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalResultadosValores.setBackground(SWTResourceManager.getColor(6));

		Composite compositePaiVendasTabela = new Composite(composite_5, SWT.NONE);
		GridLayout gl_compositePaiVendasTabela = new GridLayout(1, false);
		gl_compositePaiVendasTabela.horizontalSpacing = 0;
		gl_compositePaiVendasTabela.marginHeight = 0;
		gl_compositePaiVendasTabela.marginWidth = 0;
		gl_compositePaiVendasTabela.verticalSpacing = 0;
		compositePaiVendasTabela.setLayout(gl_compositePaiVendasTabela);
		formToolkit.adapt(compositePaiVendasTabela);
		formToolkit.paintBordersFor(compositePaiVendasTabela);

		Composite composite_20 = new Composite(compositePaiVendasTabela, SWT.NONE);
		composite_20.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_20);
		formToolkit.paintBordersFor(composite_20);
		GridLayout gl_composite_20 = new GridLayout(1, false);
		gl_composite_20.verticalSpacing = 0;
		gl_composite_20.marginWidth = 0;
		gl_composite_20.horizontalSpacing = 0;
		gl_composite_20.marginHeight = 0;
		composite_20.setLayout(gl_composite_20);

		Label lblComparativoDeVendas = new Label(composite_20, SWT.CENTER);
		lblComparativoDeVendas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblComparativoDeVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblComparativoDeVendas, true, true);
		lblComparativoDeVendas.setText("COMPARATIVO DE VENDAS");
		lblComparativoDeVendas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblComparativoDeVendas.setBackground(ColorsEnum.TOPO_PDV.getColor());

		// Rows are the Object[] arrays built by vendas12Meses: month label, formatted value,
		// Integer count, ticket, variation in percent, variation in reais.
		tableViewerVenda = new TableViewer(compositePaiVendasTabela, SWT.BORDER | SWT.FULL_SELECTION);
		Table table_1 = tableViewerVenda.getTable();
		table_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));

		GridData gd_table_1 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_table_1.heightHint = zoom == 1.25 ? 293 : 235;
		gd_table_1.widthHint = zoom == 1.25 ? 610 : 578;
		table_1.setLayoutData(gd_table_1);

		formToolkit.adapt(table_1);
		formToolkit.paintBordersFor(table_1);
		table_1.setHeaderVisible(true);
		table_1.setLinesVisible(true);
		table_1.setBackground(SWTResourceManager.getColor(32));

		TableViewerColumn colMesVendas = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		colMesVendas.getColumn().setWidth(85);
		colMesVendas.getColumn().setText("MES");
		// As in the performance table, empty label text leaves the drawing to the PaintItem
		// listener added below.
		colMesVendas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colValoresVendas = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		colValoresVendas.getColumn().setWidth(110);
		colValoresVendas.getColumn().setText("VALORES");
		colValoresVendas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colQtdVendas = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		// The count column has a fixed width of 70 pixels and cannot be resized by the user.
		TableColumn tableColumn = colQtdVendas.getColumn();
		tableColumn.setResizable(false);
		colQtdVendas.getColumn().setWidth(70);
		colQtdVendas.getColumn().setText("QTD.");
		colQtdVendas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colTicketMedio = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		colTicketMedio.getColumn().setWidth(110);
		colTicketMedio.getColumn().setText("TICKET MÉDIO");
		colTicketMedio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colVariacaoVendasPercent = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		colVariacaoVendasPercent.getColumn().setWidth(zoom == 1.25 ? 113 : 110);
		colVariacaoVendasPercent.getColumn().setText("VARIAÇÃO (%)");
		colVariacaoVendasPercent.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableViewerColumn colVariacaoVendasReais = new TableViewerColumn(tableViewerVenda, SWT.NONE);
		colVariacaoVendasReais.getColumn().setWidth(zoom == 1.25 ? 120 : 110);
		colVariacaoVendasReais.getColumn().setText("VARIAÇÃO (R$)");
		colVariacaoVendasReais.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		Composite composite_21 = new Composite(compositePaiVendasTabela, SWT.BORDER);
		composite_21.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_21);
		formToolkit.paintBordersFor(composite_21);
		GridLayout gl_composite_21 = new GridLayout(1, false);
		gl_composite_21.verticalSpacing = 0;
		gl_composite_21.marginWidth = 0;
		gl_composite_21.marginHeight = 0;
		gl_composite_21.horizontalSpacing = 0;
		composite_21.setLayout(gl_composite_21);
		composite_21.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());

		Label lblTotalVendas = new Label(composite_21, SWT.NONE);
		GridData gd_lblTotalVendas = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblTotalVendas.horizontalIndent = 2;
		lblTotalVendas.setLayoutData(gd_lblTotalVendas);
		formToolkit.adapt(lblTotalVendas, true, true);
		lblTotalVendas.setText("TOTAL VENDAS");
		lblTotalVendas.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblTotalVendas.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblTotalVendasValores = new Label(composite_21, SWT.NONE);
		GridData gd_lblTotalVendasValores = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalVendasValores.horizontalIndent = 7;
		lblTotalVendasValores.setLayoutData(gd_lblTotalVendasValores);
		lblTotalVendasValores.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalVendasValores, true, true);
		lblTotalVendasValores.setText("R$ 0,00");
		lblTotalVendasValores.setBackground(ColorsEnum.CARD_VENDAS_MES.getColor());
		lblTotalVendasValores.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Same drawing scheme as the performance table, but every numeric column paints positive
		// values dark green and negative values red. There is no default branch, so column 0 is
		// drawn in black with whatever font the graphics context already holds.
		table_1.addListener(SWT.PaintItem, event -> {
			TableItem item = (TableItem) event.item;
			int columnIndex = event.index;

			Object[] rowData = (Object[]) item.getData();
			if (rowData == null || columnIndex >= rowData.length)
				return;

			String text = rowData[columnIndex].toString().trim();
			Color textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
			switch (columnIndex) {

			case 1: // Coluna VALORES
				try {
					String sanitizedText = text
							.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					double resultado = Double.parseDouble(sanitizedText);
					if (resultado > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (resultado < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_RED);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;

			case 2: // QTD
				try {
					// The count is stored as an Integer, so its text is plain digits, for example
					// "12", and parses without any sanitising.
					double quantidade = Double.parseDouble(text);

					if (quantidade > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (quantidade < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_RED);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}

				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;
			case 3: // TICKET MÉDIO
				try {
					// Ticket text comes from formatarComoMoeda, for example "R$ 333,33", which
					// sanitises to "333.33".
					String sanitizedText = text
							.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					double ticketMedio = Double.parseDouble(sanitizedText);
					if (ticketMedio > 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else if (ticketMedio < 0) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_RED);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					} else {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				} catch (NumberFormatException e) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
				}
				break;

			case 4: // VARIAÇÃO (%)
				if (text.equals("-")) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
				} else if (!text.isEmpty()) {
					try {
						String sanitizedText = text.replace("%", "").replace(",", ".");
						double variacao = Double.parseDouble(sanitizedText);
						if (variacao > 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else if (variacao < 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_RED);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else {
							textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
						}
					} catch (NumberFormatException e) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				}
				break;

			case 5: // VARIAÇÃO (R$)
				if (text.equals("-")) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
				} else if (!text.isEmpty()) {
					try {
						String sanitizedText = text
								.replace("R$", "")
								.replace(".", "")
								.replace(",", ".")
								.replaceAll("\\s+", "");
						double variacaoReais = Double.parseDouble(sanitizedText);
						if (variacaoReais > 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else if (variacaoReais < 0) {
							textColor = SWTResourceManager.getColor(SWT.COLOR_RED);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
						} else {
							textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
							event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
						}
					} catch (NumberFormatException e) {
						textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
						event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
					}
				}
				break;
			}

			event.doit = false;
			event.gc.setForeground(textColor);
			event.gc.drawText(text, event.x + 2, event.y, true);
		});

		// Clearing both caches makes the two generation calls below build fresh panels from the
		// data they load.
		this.cachedPainelGraficoVendas = null;
		this.cachedPainelGrafico = null;

		// These run after every other section exists, so the two embedded chart composites become
		// the last rows of the body grid. Each call runs setarDataDefault and the full
		// atualizarPeriodo, so opening the view issues the whole set of queries twice.
		this.geracaoGrafico(bodyComposite);
		this.geracaoGraficoVendas(bodyComposite);

	}

    /**
     * Resets the date fields to the current month, loads data so the chart lists are filled,
     * builds the panel only when none is cached, then creates the embedded composite and its
     * frame. Calling it again creates another composite and frame in the body.
     */
    public void geracaoGrafico(Composite bodyComposite) {
        setarDataDefault();
        atualizarPeriodo();
        if (cachedPainelGrafico == null) {
            cachedPainelGrafico = criarPainelGrafico();
        }
        awtComposite = criarEConfigurarComposite(bodyComposite);
        adicionarPainelGraficoAoFrame(awtComposite);
    }

    /**
     * Sales counterpart of geracaoGrafico, with the same order of steps, filling frameVendas and
     * cachedPainelGraficoVendas.
     */
    public void geracaoGraficoVendas(Composite bodyComposite) {
        setarDataDefault();
        atualizarPeriodo();
        if (cachedPainelGraficoVendas == null) {
            cachedPainelGraficoVendas = criarPainelGraficoVendas();
        }
        awtCompositeVendas = criarEConfigurarComposite(bodyComposite);
        adicionarPainelGraficoAoFrameVendas(awtCompositeVendas);
    }

    private Composite criarEConfigurarComposite(Composite parent) {
        // SWT.EMBEDDED is required for SWT_AWT.new_Frame to host an AWT frame in this composite;
        // the composite spans all four body columns with a preferred height of 325 pixels.
        Composite composite = new Composite(parent, SWT.EMBEDDED);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_composite.heightHint = 325;
        gd_composite.horizontalSpan = 4;
        composite.setLayoutData(gd_composite);
        composite.setBackground(SWTResourceManager.getColor(35));
        return composite;
    }

    private void adicionarPainelGraficoAoFrame(Composite composite) {
        // new_Frame returns a new frame bound to the composite. validate and repaint lay out and
        // draw the chart panel just added.
        frame = SWT_AWT.new_Frame(composite);
        frame.removeAll();
        frame.add(cachedPainelGrafico);
        frame.validate();
        frame.repaint();
    }

    private void adicionarPainelGraficoAoFrameVendas(Composite composite) {
        frameVendas = SWT_AWT.new_Frame(composite);
        frameVendas.removeAll();
        frameVendas.add(cachedPainelGraficoVendas);
        frameVendas.validate();
        frameVendas.repaint();
    }

    public JPanel criarPainelGrafico() {
        // XChartPanel wraps the chart in a Swing JPanel. The chart is built from the current field
        // values, so data must already be loaded by atualizarPeriodo.
        return new XChartPanel(criarEConfigurarGrafico());
    }

    public JPanel criarPainelGraficoVendas() {
        return new XChartPanel(criarEConfigurarGraficoVendas());
    }

    private java.awt.Color convertSWTColorToAWT(Color swtColor) {
        // Copies red, green and blue only, so the AWT colour is fully opaque.
        return new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
    }

    private XYChart criarEConfigurarGrafico() {
        // Order: create the chart, add series, set X labels, set Y bounds and format, set legend,
        // then overall styling. configurarEixoX must run after the data is loaded because it reads
        // mesesPeriodo.
        XYChart chart = configurarGraficoBase();
        adicionarSeriesAoGrafico(chart);
        configurarEixoX(chart);
        configurarEixoY(chart);
        configurarLegenda(chart);

        // Configuração de tamanho
        chart.getStyler().setPlotMargin(0); // Remove as margens ao redor do gráfico
        chart.getStyler().setPlotContentSize(0.99); // Quase toda a área ocupada pelo gráfico

        chart.getStyler().setChartBackgroundColor(convertSWTColorToAWT(SWTResourceManager.getColor(35)));

        // Habilita tooltips
        chart.getStyler().setToolTipsEnabled(true);

        return chart;
    }

    private XYChart criarEConfigurarGraficoVendas() {
        XYChart chart = configurarGraficoBaseVendas();
        adicionarSeriesAoGraficoVendas(chart);
        configurarEixoXVendas(chart);
        configurarEixoYVendas(chart);
        configurarLegendaVendas(chart);

        // Configuração de tamanho
        chart.getStyler().setPlotMargin(0); // Remove as margens ao redor do gráfico
        chart.getStyler().setPlotContentSize(0.99); // Quase toda a área ocupada pelo gráfico

        chart.getStyler().setChartBackgroundColor(convertSWTColorToAWT(SWTResourceManager.getColor(35)));

        // Habilita tooltips
        chart.getStyler().setToolTipsEnabled(true);

        return chart;
    }

    private XYChart configurarGraficoBase() {
        // Fixed pixel size and title passed to XChart's builder.
        return new XYChartBuilder()
                .width(1000)
                .height(600)
                .title("COMPARATIVO DE RECEITAS, DESPESAS E SALDO")
                .build();
    }

    private XYChart configurarGraficoBaseVendas() {
        return new XYChartBuilder()
                .width(1000)
                .height(600)
                .title("COMPARATIVO DE VENDAS")
                .build();
    }

    private void adicionarSeriesAoGrafico(XYChart chart) {
        // The three lists grow together in desempenhoFinanceiro, so their emptiness always
        // matches; each empty list becomes twelve zeros so the chart still draws a flat line.
        double[] receitasArray;
        if (!receitasValores.isEmpty()) {
            receitasArray = receitasValores.stream().mapToDouble(Double::doubleValue).toArray();
        } else {
            receitasArray = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        }

        double[] despesasArray;
        if (!despesasValores.isEmpty()) {
            despesasArray = despesasValores.stream().mapToDouble(Double::doubleValue).toArray();
        } else {
            despesasArray = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        }

        double[] resultadosArray;
        if (!receitasValores.isEmpty()) {
            resultadosArray = resultadosValores.stream().mapToDouble(Double::doubleValue).toArray();
        } else {
            resultadosArray = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        }

        // X positions 1 to 12; XChart expects the X and Y arrays to have equal lengths, so this
        // assumes twelve monthly values.
        double[] indicesMeses = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

        if (!serieGeradas) {
            // Series are added in the order expense, revenue, result; all three use names matched
            // by adicionarSerie.
            adicionarSerie(chart, "DESPESAS", indicesMeses, despesasArray, ColorsEnum.DESPESAS);
            adicionarSerie(chart, "RECEITAS", indicesMeses, receitasArray, ColorsEnum.RECEITAS);
            adicionarSerie(chart, "RESULTADO", indicesMeses, resultadosArray, ColorsEnum.RESULTADO);
        } else {
            adicionarSerie(chart, "DESPESAS", indicesMeses, despesasArray, ColorsEnum.DESPESAS);
            adicionarSerie(chart, "RECEITAS", indicesMeses, receitasArray, ColorsEnum.RECEITAS);
            adicionarSerie(chart, "RESULTADO", indicesMeses, resultadosArray, ColorsEnum.RESULTADO);
        }
        serieGeradas = true;
    }

    private void adicionarSeriesAoGraficoVendas(XYChart chart) {
        double[] vendasArray;
        if (!vendasValores.isEmpty()) {
            vendasArray = vendasValores.stream().mapToDouble(Double::doubleValue).toArray();
        } else {
            vendasArray = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        }

        double[] indicesMeses = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

        if (!serieGeradas) {
            // The single sales series reuses the revenue colour.
            adicionarSerie(chart, "VENDAS", indicesMeses, vendasArray, ColorsEnum.RECEITAS);
        } else {
            adicionarSerie(chart, "VENDAS", indicesMeses, vendasArray, ColorsEnum.RECEITAS);
        }
        serieGeradas = true;
    }

    private void adicionarSerie(XYChart chart, String nome, double[] indices, double[] valores,
            ColorsEnum colorsEnum) {
        // addSeries returns the new series, kept in the field so it can be styled below. Adding a
        // second series with an existing name to the same chart is rejected by XChart, and each
        // chart here is new on every build.
        series = chart.addSeries(nome, indices, valores);

        // XChart 3.8 has no per-point tooltip texts: the tooltip shows the point's value in the
        // Y axis pattern, the value that the toolTip lists hold.
        chart.getStyler().setToolTipType(Styler.ToolTipType.yLabels);
        String[] toolTip = null;

        if (nome == "RECEITAS") {
            toolTip = toolTipReceitas.toArray(new String[0]);
        } else if (nome == "DESPESAS") {
            toolTip = toolTipDespesas.toArray(new String[0]);
        } else if (nome == "RESULTADO") {
            toolTip = toolTipResultados.toArray(new String[0]);
        } else if (nome == "VENDAS") {
            toolTip = toolTipVendas.toArray(new String[0]);
        }

        // Configuração visual da série
        java.awt.Color awtColor = convertSWTColorToAWT(colorsEnum.getColor());
        series.setLineColor(awtColor); // Cor da linha
        series.setMarkerColor(awtColor); // Cor do marcador
        series.setMarker(SeriesMarkers.CIRCLE); // Formato do marcador

    }

    private void configurarEixoX(XYChart chart) {
        Map<Double, Object> xAxisLabels = new LinkedHashMap<>();

        // Replaces meses with the month names of the last performance query, so labels follow the
        // query's row order rather than a fixed January start.
        meses = mesesPeriodo.toArray(new String[0]);
        for (int i = 0; i < meses.length; i++) {
            xAxisLabels.put((double) (i + 1), meses[i]);
        }
        // Ticks with no entry render as blank text. With ["Janeiro", "Fevereiro"], tick 1.0 shows
        // "Janeiro", 2.0 shows "Fevereiro", and 3.0 or 1.5 shows "".
        chart.setCustomXAxisTickLabelsFormatter(x -> String.valueOf(xAxisLabels.getOrDefault(x, "")));
    }

    private void configurarEixoXVendas(XYChart chart) {
        Map<Double, Object> xAxisLabels = new LinkedHashMap<>();
        // The loop count comes from meses, whose length is set by the last configurarEixoX call,
        // while the labels come from the fixed January-to-December mesesVendas array.
        for (int i = 0; i < meses.length; i++) {
            xAxisLabels.put((double) (i + 1), mesesVendas[i]);
        }
        chart.setCustomXAxisTickLabelsFormatter(x -> String.valueOf(xAxisLabels.getOrDefault(x, "")));
    }

    private void configurarEixoY(XYChart chart) {
        // The minimum is menorValor, which is zero or negative because it only ever decreases from
        // zero. The maximum falls back to 10 when there is no data, so the axis still has a range.
        chart.getStyler().setYAxisMin(menorValor.doubleValue() == 0 ? 0 : menorValor.doubleValue());
        chart.getStyler().setYAxisMax(maiorValor.doubleValue() == 0 ? 10 : maiorValor.doubleValue());

        chart.getStyler().setYAxisTicksVisible(true);
        chart.getStyler().setYAxisDecimalPattern("R$ #,##0.00");
        // Hint in pixels between Y ticks; XChart uses it to choose how many ticks fit.
        chart.getStyler().setYAxisTickMarkSpacingHint(35);
        chart.getStyler().setToolTipsEnabled(true);
    }

    private void configurarEixoYVendas(XYChart chart) {
        chart.getStyler().setYAxisMin(0.0);
        // The sales axis always starts at zero and tops out at the rounded largest monthly sale,
        // or 10 without data.
        chart.getStyler().setYAxisMax(maiorValorVendas.doubleValue() == 0 ? 10 : maiorValorVendas.doubleValue());

        chart.getStyler().setYAxisTicksVisible(true);
        chart.getStyler().setYAxisDecimalPattern("R$ #,##0.00");
        chart.getStyler().setYAxisTickMarkSpacingHint(35);
        chart.getStyler().setToolTipsEnabled(true);
    }

    private void configurarLegenda(XYChart chart) {
        chart.getStyler().setLegendVisible(true);
        chart.getStyler().setLegendBorderColor(java.awt.Color.BLACK);
        chart.getStyler().setLegendBackgroundColor(java.awt.Color.LIGHT_GRAY);
    }

    private void configurarLegendaVendas(XYChart chart) {
        chart.getStyler().setLegendVisible(true);
        chart.getStyler().setLegendBorderColor(java.awt.Color.BLACK);
        chart.getStyler().setLegendBackgroundColor(java.awt.Color.LIGHT_GRAY);
    }

	
	/**
	 * Fills the header: it switches compositeTop to two columns and builds a seven-column title
	 * bar with the logo, welcome text, an empty composite, the user caption, the user name, a live
	 * clock, and the full-screen and reload links. It also gives compositeLeft its layout.
	 */
	protected void addComponents(Composite composite,Composite compositeTop, Composite compositeLeft) {
		
		composite.setBackground(ColorsEnum.BACKGROUND_PDV.getColor());
		
		GridLayout gridLayout = (GridLayout)compositeTop.getLayout();
		gridLayout.numColumns = 2;
		compositeTop.setForeground(SWTResourceManager.getColor(2));
		compositeTop.setBackground(ColorsEnum.TOPO_PDV.getColor());

		Composite compositeTopo = new Composite(compositeTop, SWT.NONE);
		compositeTopo.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeTopo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		// Seven columns, one per child added below in order, so all the header items sit on one
		// row.
		GridLayout gl_compositeTopo = new GridLayout(7, false);
		gl_compositeTopo.marginHeight = 0;
		compositeTopo.setLayout(gl_compositeTopo);

		formToolkit.adapt(compositeTopo);
		formToolkit.paintBordersFor(compositeTopo);
		compositeTopo.setBackground(ColorsEnum.TOPO_PDV.getColor());

		lblLogoEmpresa = new Label(compositeTopo, SWT.NONE);
		lblLogoEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		GridData gd_lblLogoEmpresa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_lblLogoEmpresa.horizontalIndent = 40;
		lblLogoEmpresa.setLayoutData(gd_lblLogoEmpresa);
		lblLogoEmpresa.setImage(ImageHelper.resizeImagem(
				ResourceManager.getPluginImage("about/germantechfullazul.png"), 150, 50));
		formToolkit.adapt(lblLogoEmpresa, true, true);
		lblLogoEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		
		Label lblWelcome = new Label(compositeTopo, SWT.WRAP);
		GridData gd_lblWelcome = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblWelcome.horizontalIndent = 7;
		lblWelcome.setLayoutData(gd_lblWelcome);
		// Calls getNome on the object returned by UsuarioHelper.getUsuarioLogado() with no null
		// check, so a logged-in user must exist when the view is created.
		lblWelcome.setText("SEJA BEM-VINDO " + UsuarioHelper.getUsuarioLogado().getNome() + " AO PAINEL DO GESTOR");
		lblWelcome.setFont(SWTResourceManager.getFont("Open Sans", 10, SWT.BOLD));
		formToolkit.adapt(lblWelcome, true, true);
		lblWelcome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblWelcome.setBackground(ColorsEnum.TOPO_PDV.getColor());

		Composite compositeEmpresa = new Composite(compositeTopo, SWT.NONE);
		compositeEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdCompositeEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gdCompositeEmpresa.horizontalIndent = 35;
		compositeEmpresa.setLayoutData(gdCompositeEmpresa);
		GridLayout glCompositeEmpresa = new GridLayout(2, true);
		glCompositeEmpresa.marginHeight = 1;
		compositeEmpresa.setLayout(glCompositeEmpresa);

		formToolkit.adapt(compositeEmpresa);
		formToolkit.paintBordersFor(compositeEmpresa);
		compositeEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		Label lblUsuario = new Label(compositeTopo, SWT.NONE);
		lblUsuario.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUsuario.setFont(SWTResourceManager.getFont("Open Sans Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("USUÁRIO:");

		lblUsuario.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblEmpresaNome = new Label(compositeTopo, SWT.NONE);
		lblEmpresaNome.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblEmpresaNome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEmpresaNome.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 7, SWT.BOLD));
		// Shows the logged-in user's name next to the "USUÁRIO:" caption.
		lblEmpresaNome.setText(UsuarioHelper.getUsuarioLogado().getNome());
		
		Label lblDataAtual = new Label(compositeTopo, SWT.NONE);
		lblDataAtual.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataAtual.setFont(SWTResourceManager.getFont("Open Sans Semibold", 7, SWT.NORMAL));
		GridData gdLblDataAtual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblDataAtual.horizontalIndent = 40;
		lblDataAtual.setLayoutData(gdLblDataAtual);
		formToolkit.adapt(lblDataAtual, true, true);
		lblDataAtual.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Relógio do topo, reagendado a cada segundo
		Runnable atualizarData = new Runnable() {

			@Override
			public void run() {

				// Only the text update is skipped once the label is disposed; the timerExec below
				// still reschedules the runnable.
				if (!lblDataAtual.isDisposed()) {
					lblDataAtual
							.setText(new SimpleDateFormat(VelvonorFormattedDateText.TipoDateFormatterEnum.CURRENT_DATE_TIME_FORMAT.getFormatter())
									.format(new Date()));
				}
				// timerExec runs the runnable on the UI thread after 1000 ms, and each run
				// schedules the next one, so the clock ticks once a second.
				Display.getCurrent().timerExec(1000, this);
			}
		};
		// The first run is synchronous, so the clock shows the time before the first timer fires.
		atualizarData.run();
		
		Composite compositeTelaCheia = new Composite(compositeTopo, SWT.NONE);
		compositeTelaCheia.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeTelaCheia = new GridLayout(2, false);
		glCompositeTelaCheia.marginWidth = 40;
		compositeTelaCheia.setLayout(glCompositeTelaCheia);

		formToolkit.adapt(compositeTelaCheia);
		formToolkit.paintBordersFor(compositeTelaCheia);
		compositeTelaCheia.setBackground(ColorsEnum.TOPO_PDV.getColor());
		
		ImageHyperlink linkIconTelaCheia = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		linkIconTelaCheia.setImage(ImageEnum.ICONE_TELA_CHEIA.getImage());
		linkIconTelaCheia.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Passes the opposite of the workbench shell's current full-screen state, so each
				// click toggles it.
				alterarTelaCheia(!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen());
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
		});
		linkIconTelaCheia.setToolTipText("Expandir painel");
		
		ImageHyperlink linkIconRecarregar = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconRecarregar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		linkIconRecarregar.setImage(ResourceManager.getPluginImage("funcoes/Recarregar16.png"));
		linkIconRecarregar.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Reloads labels and tables for the current date fields. The charts are not
				// rebuilt here; only the performance dialog handler rebuilds them.
				atualizarPeriodo();
			}
		});
		linkIconRecarregar.setToolTipText("Recarregar informações");
		formToolkit.adapt(linkIconRecarregar, true, true);
		
		compositeLeft.setForeground(SWTResourceManager.getColor(2));
		GridLayout gl_compositeLeft = new GridLayout(1, false);
		gl_compositeLeft.marginHeight = 0;
		gl_compositeLeft.verticalSpacing = 0;
		gl_compositeLeft.marginWidth = 1;
		gl_compositeLeft.marginBottom = 5;
		// One column with a 5-pixel bottom margin; compositeLeft is the scrolled form's content,
		// so its preferred size drives scrolling.
		compositeLeft.setLayout(gl_compositeLeft);
		compositeLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

	}
	
	private void alterarTelaCheia(boolean isTelaCheia) {
		
		// The focus callback is queued to run later on the UI thread. The menus are hidden or
		// shown, the active shell is redrawn, and then the workbench shell's full-screen state is
		// set.
		Display.getDefault().asyncExec(() -> setAsyncFocus());
		ApplicationWorkbenchWindowAdvisor.ocultarMenus(isTelaCheia);
		ShellHelper.getActiveShell().redraw();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(isTelaCheia);
	}
	
	private void setAsyncFocus() {
	}
	
	@Override
	public void setFocus() {
		
		// Deferred with asyncExec so the queries run after the focus change completes;
		// setarDataDefault runs first only while the fields are unset, because atualizarPeriodo
		// builds LocalDate values from the fields it fills.
		Display.getDefault().asyncExec(() -> {
			if (yearInit == 0) {
				setarDataDefault();
			}
			// Runs on every focus change, so each activation of the view issues the whole set of
			// queries again.
			atualizarPeriodo();
		});	
	}
	
	private Color getCorProduto(Object[] obj) {
		
		// Returns dark yellow for any row; the argument is not read.
		return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
	}
	
	private void setarDataDefault() {
		
		LocalDate start = null;
		LocalDate end = null;
		
		LocalDate initial = LocalDateTime.now().toLocalDate();
		
		// First and last day of the current month. The last day comes from the month length for
		// the year, so a February in a leap year gives 29, and a 30-day month sets dayEnd to 30.
		start = initial.withDayOfMonth(1);
		end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		yearInit = start.getYear();
		monthInit = start.getMonthValue();
		dayInit = start.getDayOfMonth();
		
		yearEnd = end.getYear();
		monthEnd = end.getMonthValue();
		dayEnd = end.getDayOfMonth();
	}
	
	public void atualizarPeriodo() {
		
		// Reapplied on every call, so all formatting done from here on uses the signed pt-BR money
		// pattern.
		decimalFormat.applyPattern("R$ #,##0.00;R$ -#,##0.00");
		
		LocalDate start = null;
		LocalDate end = null;
		
		LocalDate startComparativo = null;
		LocalDate endComparativo = null;
		
		LocalDate startDesempenho = null;
		LocalDate endDesempenho = null;
		
		Date dateStart = null;
		Date dateEnd = null;
		
		Date dateStartComparativo = null;
		Date dateEndComparativo = null;
		
		Date dateStartDesempenho = null;
		Date dateEndDesempenho = null;
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		
		// LocalDate.of throws DateTimeException while the fields still hold 0, because month 0 and
		// day 0 are invalid, so setarDataDefault or a dialog must have filled them first.
		LocalDate startPay = LocalDate.of(yearInit, monthInit, dayInit);
		LocalDate endPay = LocalDate.of(yearEnd, monthEnd, dayEnd);
		// Fixed early start date for the overdue query, so that query covers every due date from
		// then up to today.
		LocalDate dateFix = LocalDate.of(2000, 1, 1);
		
		//Contas vencidas
		Date genericDate = Date.from(dateFix.atStartOfDay(defaultZoneId).toInstant());
		
		//Contas a pagar
		Date dateStartPay = Date.from(startPay.atStartOfDay(defaultZoneId).toInstant());
		Date dateEndPay = Date.from(endPay.atStartOfDay(defaultZoneId).toInstant());
		// This local shadows the currentDate field and is built from currentLocalDate, which was
		// captured when the view was created.
		Date currentDate = Date.from(currentLocalDate.atStartOfDay(defaultZoneId).toInstant());
		
		//Vendas do período
		LocalDate initial = LocalDateTime.now().toLocalDate();
		
		//Vendas do mês
		LocalDate startSales = initial.withDayOfMonth(1);
		// Last day of the current month, found the same way as in setarDataDefault.
		LocalDate endSales = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		//Vendas dos últimos 12 meses
		LocalDate startSales12 = initial.withDayOfMonth(1).minusYears(1);
		LocalDate endSales12 = initial.minusYears(1);
		
		if (anoDesempenho == null) {
			
			anoDesempenho = Integer.toString(initial.getYear());
			
			// The default performance year is the current year, except in January, when it is the
			// previous year.
			if (initial.getMonthValue() == 1) {
				
				anoDesempenho = Integer.toString(initial.minusYears(1).getYear());
			} else {
				
				anoDesempenho = Integer.toString(initial.getYear());
			}
		}
		
		// Both branches replace the whole range with January 1 to December 31 of one year,
		// overriding the values set above. In every month the range becomes all of anoDesempenho.
		if (initial.getMonthValue() == 1) {
			
			startSales12 = startSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(1).withDayOfMonth(1);
			endSales12 = endSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(12).withDayOfMonth(31);
			
		} else {
			
			startSales12 = startSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(1).withDayOfMonth(1);
			endSales12 = endSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(12).withDayOfMonth(31);
		}
		
		// Month-to-date windows for the comparison: from the 1st of last month to the same day
		// last month, and from the 1st of this month to today. minusMonths clamps the day, so on
		// the 31st after a 30-day month the earlier window ends on the 30th.
		LocalDate primeiroDiaMesAnt = initial.withDayOfMonth(1).minusMonths(1);
		LocalDate diaAtualMesAnt = initial.minusMonths(1);
		LocalDate primeiroDiaMesAtual = initial.withDayOfMonth(1);
		LocalDate diaAtualMesAtual = initial;
		
		Date datePrimeiroDiaMesAnt = Date.from(primeiroDiaMesAnt.atStartOfDay(defaultZoneId).toInstant());
		Date dateDiaAtualMesAnt = Date.from(diaAtualMesAnt.atStartOfDay(defaultZoneId).toInstant()); 
		
		Date datePrimeiroDiaMesAtual = Date.from(primeiroDiaMesAtual.atStartOfDay(defaultZoneId).toInstant()); 
		Date dateDiaAtualMesAtual = Date.from(diaAtualMesAtual.atStartOfDay(defaultZoneId).toInstant());
		
		//Comparativo Dia Mensal
		startComparativo = initial.withDayOfMonth(1);
		endComparativo = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		dateStartComparativo = Date.from(startComparativo.atStartOfDay(defaultZoneId).toInstant());
		dateEndComparativo = Date.from(endComparativo.atStartOfDay(defaultZoneId).toInstant());
		
		// All provisioned accounts of the current month; contasAPagar with filtro "atual" stores
		// the payable and receivable totals for the comparison labels without touching the cards.
		List<Object[]> comparativoListaMesAtual = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(dateStartComparativo, dateEndComparativo, 
						"TODAS", null);
		
		contasAPagar(comparativoListaMesAtual, false, "atual");
		
		//Comparativo Dia Mensal
		startComparativo = initial.withDayOfMonth(1).minusMonths(1);
		// The current month's first and last day, each moved back one month; minusMonths clamps
		// the end day to the previous month's length.
		endComparativo = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear())).minusMonths(1);
		
		dateStartComparativo = Date.from(startComparativo.atStartOfDay(defaultZoneId).toInstant());
		dateEndComparativo = Date.from(endComparativo.atStartOfDay(defaultZoneId).toInstant());
		
		List<Object[]> comparativoListaMesAnt = viewModel.
				getContasPagarReceberForContasProvisionadasComparativoViewPainel(dateStartComparativo, 
						dateEndComparativo, "TODAS", null);
		
		contasAPagar(comparativoListaMesAnt, false, "ant");
		
		// Settled accounts of the previous month-to-date window are processed before the current
		// one. The percentages in contasBaixadas need both totals, and only the second call sees
		// both fresh; the first still compares against the current total left by the last refresh.
		comparativoListaMesAnt = viewModel.
				getContasPagarReceberByFiltrosForContasBaixadasViewPainel(datePrimeiroDiaMesAnt,
						dateDiaAtualMesAnt, null, null);
		
		contasBaixadas(comparativoListaMesAnt, false, "ant");
		
		comparativoListaMesAtual = viewModel.
				getContasPagarReceberByFiltrosForContasBaixadasViewPainel(datePrimeiroDiaMesAtual,
						dateDiaAtualMesAtual, null, null);
		
		contasBaixadas(comparativoListaMesAtual, false, "atual");
		
		// Both comparisons run their own sales queries and write the comparison labels of the two
		// sales cards.
		comparativoVendasDia();
		
		comparativoVendasMes();
		
		if (ultimos12MesesSelected) {
			
			// Twelve months in total: the first of the month eleven months back through the last
			// day of the current month.
			start = initial.withDayOfMonth(1).minusMonths(11);
			end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		} else {
			
			start = initial.withDayOfMonth(1);
			end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		}
		
		dateStart = Date.from(start.atStartOfDay(defaultZoneId).toInstant());
		dateEnd = Date.from(end.atStartOfDay(defaultZoneId).toInstant());
		
		//Contas baixadas
		List<Object[]> contasPagas = viewModel
				.getContasPagarReceberByFiltrosForContasBaixadasViewPainel(dateStart, dateEnd, null, null);
		
		// Settled accounts in the chosen window fill the three top cards (mudarText true), so the
		// result card equals received minus paid.
		contasBaixadas(contasPagas, true, null);
		
		//Contas atrasadas
		List<Object[]> contasVencidas = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(genericDate, currentDate, 
						"Vencidas", null);
		
		// Accounts that fall due up to today and match "Vencidas" fill the two overdue cards.
		contasAtrasadas(contasVencidas, true);
		
		//Contas à pagar
		List<Object[]> contasAPagar = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(dateStartPay, dateEndPay, 
						"TODAS", null);
		
		// Provisioned accounts in the dialog's date range fill the payable, receivable and
		// forecast balance cards.
		contasAPagar(contasAPagar, true, null);
		
		//Vendas do dia
		List<Object[]> vendasDia = viewModel.
				getVendasPainel(currentDate, currentDate);
		
		vendasDia(vendasDia);
		
		//Vendas do mês
		List<Object[]> vendasMes = viewModel.
				getVendasPainel(Date.from(startSales.atStartOfDay(defaultZoneId).toInstant()), 
						Date.from(endSales.atStartOfDay(defaultZoneId).toInstant()));
		
		// Sums every row of the current month's sales into the monthly card.
		vendasMes(vendasMes, true);
		
		//Vendas últimos 12 meses
		List<Object[]> vendas12Meses = viewModel.
				getVendas12MesesPainel(Date.from(startSales12.atStartOfDay(defaultZoneId).toInstant()), 
						Date.from(endSales12.atStartOfDay(defaultZoneId).toInstant()));
		
		// Covers January 1 to December 31 of anoDesempenho, because both branches above replace
		// the range with that year.
		vendas12Meses(vendas12Meses);
		
		//Desempenho financeiro
		startDesempenho = initial.withDayOfMonth(1).minusMonths(11);
		endDesempenho = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		dateStartDesempenho = Date.from(startDesempenho.atStartOfDay(defaultZoneId).toInstant());
		dateEndDesempenho = Date.from(endDesempenho.atStartOfDay(defaultZoneId).toInstant());
		
		List<Object[]> desempenhoFinanceiro = viewModel.
				getDesempenhoFinanceiroPainel(anoDesempenho, ultimos12meses, dateStartDesempenho, dateEndDesempenho);
		
		desempenhoFinanceiro(desempenhoFinanceiro, true);
		
		// Captions show the payable/receivable range with two-digit day and month, for example
		// "01/03/yyyy À 31/03/yyyy" after setarDataDefault in March.
		lblContasAPagarData.setText("CONTAS A PAGAR " + formatador.format(dayInit) + "/"
				+ formatador.format(monthInit) + "/" + formatador.format(yearInit) 
				+ " À " + formatador.format(dayEnd) + "/" + formatador.format(monthEnd)
				+ "/" + formatador.format(yearEnd));
		
		lblContasAReceberData.setText("CONTAS A RECEBER " + formatador.format(dayInit) + "/"
				+ formatador.format(monthInit) + "/" + formatador.format(yearInit) 
				+ " À " + formatador.format(dayEnd) + "/" + formatador.format(monthEnd)
				+ "/" + formatador.format(yearEnd));
		
		lblSaldoPrevisto.setText("SALDO PREVISTO");
	}


    private void contasBaixadas(List<Object[]> contasFiltradas, boolean mudarText, String filtro) {

        // A null list leaves every label and stored total unchanged.
        if (contasFiltradas == null) {
            return;
        }

        BigDecimal totalPago = BigDecimal.ZERO;
        BigDecimal totalRecebido = BigDecimal.ZERO;

        for (Object[] contasBaixadas : contasFiltradas) {

            // Row layout read here: index 1 holds the payable/receivable code and index 15 the
            // settled amount. Rows with any other code are ignored, and a null amount counts as
            // 0.00.
            if (contasBaixadas[1].equals(PagarReceberEnum.PAGAR.getCodigo())) {
                totalPago = totalPago.add(new BigDecimal(contasBaixadas[15] != null ? contasBaixadas[15].toString() : "0.00"));

            } else if (contasBaixadas[1].equals(PagarReceberEnum.RECEBER.getCodigo())) {
                totalRecebido = totalRecebido.add(new BigDecimal(contasBaixadas[15] != null ? contasBaixadas[15].toString() : "0.00"));

            }
        }
        // mudarText writes the three top cards; otherwise the totals are stored as the previous or
        // current month-to-date window and the comparison labels are updated.
        if (mudarText) {
            lblDespesasValores.setText(decimalFormat.format(totalPago));

            lblReceitasValores.setText(decimalFormat.format(totalRecebido));

            // Result is received minus paid: 1500 received and 1000 paid prints "R$ 500,00", and
            // the reverse prints "R$ -500,00".
            lblResultadosValores.setText(decimalFormat.format(totalRecebido.subtract(totalPago)));


        } else {
            // "==" compares references; it matches because the callers pass the literal "ant", and
            // equal string literals share one interned object. Any other value, including null, is
            // treated as the current window.
            if (filtro == "ant") {
                totalPagoMesAnt = totalPago;
                totalRecebidoMesAnt = totalRecebido;

                valoresMesAnt = totalRecebido.subtract(totalPago);
            } else {

                totalPagoMesAtual = totalPago;
                totalRecebidoMesAtual = totalRecebido;

                valoresMesAtual = totalRecebido.subtract(totalPago);
            }
            if (valoresMesAnt != null && valoresMesAtual != null) {

                // The comparison captions always show the previous window's received, paid and
                // result totals.
                lblValorComparativoReceitas.setText(decimalFormat.format(totalRecebidoMesAnt));

                lblValorComparativoDespesas.setText(decimalFormat.format(totalPagoMesAnt));

                lblValorComparativoResultados.setText(decimalFormat.format(valoresMesAnt));

///percentual de lucro
                if (valoresMesAnt != BigDecimal.ZERO && valoresMesAtual != BigDecimal.ZERO) {
                    // Change relative to the size of the previous value: (current - previous) /
                    // |previous|, to four decimals, times 100, rounded to two. A previous 200 and
                    // current 250 give 50 / 200 = 0.2500, so "25.00% ⬆" in green. Zero change
                    // shows "0.00% ⬇" in red. Dividing by the absolute value keeps the arrow
                    // matching the direction of the change when the previous result was negative.
                    if (valoresMesAnt.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal diferenca = valoresMesAtual.subtract(valoresMesAnt);
                        BigDecimal porcentagem = diferenca
                                .divide(valoresMesAnt.abs(), 4, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100));

                        BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);

                        if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
                            lblPorcentagemResultados.setText(porcentagemArredondada + "%" + " ⬆");

                            lblPorcentagemResultados.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
                            lblPorcentagemResultados.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        } else {
                            lblPorcentagemResultados.setText(porcentagemArredondada + "%" + " ⬇");

                            lblPorcentagemResultados.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
                            lblPorcentagemResultados.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        }
                    }
                }


///percentual Despesa
                if (totalPagoMesAnt != BigDecimal.ZERO && totalPagoMesAtual != BigDecimal.ZERO) {
                    // Same calculation for paid totals. A rise in expenses is shown with the green
                    // up arrow, the same as a rise in revenue.
                    if (totalPagoMesAnt.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal diferenca = totalPagoMesAtual.subtract(totalPagoMesAnt);
                        BigDecimal porcentagem = diferenca
                                .divide(totalPagoMesAnt.abs(), 4, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100));

                        BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);

                        if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
                            lblPorcentagemDespesas.setText(porcentagemArredondada + "%" + " ⬆");

                            lblPorcentagemDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
                            lblPorcentagemDespesas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        } else {
                            lblPorcentagemDespesas.setText(porcentagemArredondada + "%" + " ⬇");

                            lblPorcentagemDespesas.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
                            lblPorcentagemDespesas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        }
                    }
                }


///percentual Receita

                if (totalRecebidoMesAnt != BigDecimal.ZERO && totalRecebidoMesAtual != BigDecimal.ZERO) {

                    // Same calculation for received totals; the label is left untouched while
                    // either total is still the initial BigDecimal.ZERO instance.
                    if (totalRecebidoMesAnt.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal diferenca = totalRecebidoMesAtual.subtract(totalRecebidoMesAnt);
                        BigDecimal porcentagem = diferenca
                                .divide(totalRecebidoMesAnt.abs(), 4, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100));

                        BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);

                        if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
                            lblPorcentagemReceitas.setText(porcentagemArredondada + "%" + " ⬆");

                            lblPorcentagemReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
                            lblPorcentagemReceitas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        } else {
                            lblPorcentagemReceitas.setText(porcentagemArredondada + "%" + " ⬇");

                            lblPorcentagemReceitas.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
                            lblPorcentagemReceitas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

                        }
                    }
                }
            }
        }
    }


    /**
     * Row layout read here: index 0 holds an English month name and indexes 2, 3 and 4 hold
     * revenue, expense and result. It rebuilds the chart lists and axis bounds, fills the totals
     * row, and sets the table input to display rows with variations against the previous row.
     */
    private void desempenhoFinanceiro(List<Object[]> contasFiltradas, boolean mudarText) {
        List<Object[]> desempenhoFinanceiroArray = new ArrayList<>();

        BigDecimal receitasTotais = BigDecimal.ZERO;
        BigDecimal despesasTotais = BigDecimal.ZERO;
        BigDecimal resultadosTotais = BigDecimal.ZERO;

        mesesPeriodo = new ArrayList<String>();
        toolTipReceitas = new ArrayList<String>();
        toolTipDespesas = new ArrayList<String>();
        toolTipResultados = new ArrayList<String>();
        maiorValor = BigDecimal.ZERO;
        menorValor = BigDecimal.ZERO;

        // A null list returns after clearing the month names, tooltips and bounds but before
        // replacing the three value lists, so a later chart build would pair the older values with
        // no labels.
        if (contasFiltradas == null) {
            return;

        }



        receitasValores = new ArrayList<Double>();
        despesasValores = new ArrayList<Double>();
        resultadosValores = new ArrayList<Double>();

        // ICU formats with a forced sign: the percent pattern multiplies by 100, so 0.125 prints
        // as "+12.50%" with the default locale's separators, and -100 in the money pattern prints
        // as "-R$100.00" in the same way.
        DecimalFormat percentFormat = new DecimalFormat("+0.00%;-0.00%"); // Formato com sinal de "+" ou "-"
        DecimalFormat currencyFormat = new DecimalFormat("+R$#,##0.00;-R$#,##0.00"); // Formato de moeda com sinal

        BigDecimal resultadoAnterior = null; // Armazena o resultado total do mês anterior

        for (int i = 0; i < contasFiltradas.size(); i++) {
            Object[] desempenhoFinanceiro = contasFiltradas.get(i);

            try {
                String valor2 = formatarComoMoeda(desempenhoFinanceiro[2]);
                String valor3 = formatarComoMoeda(desempenhoFinanceiro[3]);
                String valor4 = formatarComoMoeda(desempenhoFinanceiro[4]);
                String month = translateMonth(desempenhoFinanceiro[0].toString());
                
                // The month is recorded before the amounts are parsed, so a row whose amounts fail
                // to parse still adds a label.
                mesesPeriodo.add(month);
                
                // Keeps only digits, dots and minus signs before parsing, so an amount like
                // "R$1234.50" becomes "1234.50". A decimal comma would be dropped, so a dot
                // decimal separator is assumed.
                BigDecimal receita = new BigDecimal(desempenhoFinanceiro[2].toString().replaceAll("[^0-9.-]", ""));
                BigDecimal despesa = new BigDecimal(desempenhoFinanceiro[3].toString().replaceAll("[^0-9.-]", ""));
                BigDecimal resultado = new BigDecimal(desempenhoFinanceiro[4].toString().replaceAll("[^0-9.-]", ""));

                
                // The upper bound tracks the largest revenue or expense; the lower bound starts at
                // zero and only moves down to the lowest negative result.
                if (maiorValor.compareTo(receita) < 0) {
                   
                    maiorValor = receita;
                }
                if (maiorValor.compareTo(despesa) < 0) {

                    maiorValor = despesa;
                }
                if (menorValor .compareTo(resultado) > 0) {
                    menorValor = resultado;
                }
                
                
            	toolTipReceitas.add(decimalFormat.format(receita.doubleValue()));
            	toolTipDespesas.add(decimalFormat.format(despesa.doubleValue()));
            	toolTipResultados.add(decimalFormat.format(resultado.doubleValue()));
            	
            	
        		receitasValores.add(receita.doubleValue());
        		despesasValores.add(despesa.doubleValue());
        		resultadosValores.add(resultado.doubleValue());
        		

                // Totals sum the full-precision amounts, not the formatted strings.
                receitasTotais = receitasTotais.add(receita);
                despesasTotais = despesasTotais.add(despesa);
                resultadosTotais = resultadosTotais.add(resultado);
                
                
                String variacaoPercentText;
                String variacaoReaisText;

                // The first row has no earlier month to compare with.
                if (i == 0) {
                    // Primeira linha: "-" para variações
                    variacaoPercentText = "-";
                    variacaoReaisText = "-";
                } else {
                    // Verifica se os valores da linha estão zerados
                    if (valor2.equals("R$ 0,00") && valor3.equals("R$ 0,00") && valor4.equals("R$ 0,00")) {
                        variacaoPercentText = "0%";
                        variacaoReaisText = "R$ 0,00";
                    } else {
                        // Variação monetária (Δ R$)
                        BigDecimal diferenca = resultado.subtract(resultadoAnterior);
                        variacaoReaisText = currencyFormat.format(diferenca.doubleValue());

                        // Variação percentual (%)
                        if (resultadoAnterior.compareTo(BigDecimal.ZERO) == 0) {
                            variacaoPercentText = resultado.compareTo(BigDecimal.ZERO) > 0
                                    ? "🔻NaN%" // Caso o anterior seja 0 e o atual positivo
                                    : "0%"; // Caso o anterior seja 0 e o atual não seja positivo
                        } else {
                            // Calcula o valor absoluto da variação percentual
                            BigDecimal variacaoAbsoluta = diferenca.abs();
                            BigDecimal baseAbsoluta = resultadoAnterior.abs();
                            // A previous 400 and current 300 give |-100| / 400 = 0.2500. The sign
                            // is then restored from the comparison, so the row shows "-25.00%" and
                            // the money variation "-R$100.00".
                            BigDecimal porcentagem = variacaoAbsoluta.divide(baseAbsoluta, 4, RoundingMode.HALF_UP);

                            // Adiciona o sinal de + ou -
                            if (resultado.compareTo(resultadoAnterior) > 0) {
                                variacaoPercentText = percentFormat.format(porcentagem.doubleValue());
                            } else if (resultado.compareTo(resultadoAnterior) < 0) {
                                variacaoPercentText = percentFormat.format(-porcentagem.doubleValue());
                            } else {
                                variacaoPercentText = "0%"; // Sem variação
                            }
                        }
                    }
                }

                // Atualiza o resultado anterior para a próxima iteração
                resultadoAnterior = resultado;

                // Adiciona os dados formatados ao array
                desempenhoFinanceiroArray.add(new Object[]{
                    month,
                    valor2,
                    valor3,
                    valor4,
                    variacaoPercentText,
                    variacaoReaisText
                });

            } catch (NumberFormatException e) {
                // Trata valores inválidos como zerados
                desempenhoFinanceiroArray.add(new Object[]{
                    "0", "0", "0", "0",
                    i == 0 ? "-" : "0%",
                    i == 0 ? "-" : "R$ 0,00"
                });
            }
        }
        

        if (maiorValor.compareTo(BigDecimal.ZERO) > 0) {
            // Rounds the maximum up to the next power of ten. precision minus scale counts the
            // digits before the point: 4321.50 has precision 6 and scale 2, so the factor is 10^4.
            // 4321.50 / 10000 rounded up is 1, giving 10000.00. For 0.05 the magnitude is -1, the
            // factor 0.1, and the result 0.10.
            int magnitude = maiorValor.precision() - maiorValor.scale();

            BigDecimal fator;
            if (magnitude >= 0) {
                fator = BigDecimal.TEN.pow(magnitude);
            } else {
                int positiveMagnitude = -magnitude;
                // For magnitudes below zero the factor is built as an exact fraction; UNNECESSARY
                // is valid because 1 divided by a power of ten is exact at that scale.
                fator = BigDecimal.ONE.divide(BigDecimal.TEN.pow(positiveMagnitude), positiveMagnitude, RoundingMode.UNNECESSARY);
            }

            // Rounds maiorValor up to a multiple of the factor.
            BigDecimal arredondado = maiorValor.divide(fator, 0, RoundingMode.UP).multiply(fator);

            arredondado = arredondado.setScale(2, RoundingMode.HALF_UP);

            maiorValor = arredondado;
        }

        // Ajusta o menor valor
        if (menorValor.compareTo(BigDecimal.ZERO) > 0) {
            int magnitude = menorValor.precision() - menorValor.scale();

            BigDecimal fator;
            if (magnitude >= 0) {
                fator = BigDecimal.TEN.pow(magnitude);
            } else {
                int positiveMagnitude = -magnitude;
                fator = BigDecimal.ONE.divide(BigDecimal.TEN.pow(positiveMagnitude), positiveMagnitude, RoundingMode.UNNECESSARY);
            }

            BigDecimal arredondado = maiorValorVendas.divide(fator, 0, RoundingMode.UP).multiply(fator);

            arredondado = arredondado.setScale(2, RoundingMode.HALF_UP);

            menorValor = arredondado;
        }


        // Only with mudarText are the totals row and the table replaced; refresh redraws the rows
        // so the PaintItem listener repaints them.
        if (mudarText) {
            lblTotalReceitasValores.setText(decimalFormat.format(receitasTotais));
            lblTotalDespesasValores.setText(decimalFormat.format(despesasTotais));
            lblTotalResultadosValores.setText(decimalFormat.format(resultadosTotais));

            tableViewer.setContentProvider(ArrayContentProvider.getInstance());
            tableViewer.setInput(desempenhoFinanceiroArray);

            tableViewer.refresh();
        }
    }

    static {
        // English month names as keys; the matching is exact and case-sensitive.
        monthTranslationMap.put("January", "Janeiro");
        monthTranslationMap.put("February", "Fevereiro");
        monthTranslationMap.put("March", "Março");
        monthTranslationMap.put("April", "Abril");
        monthTranslationMap.put("May", "Maio");
        monthTranslationMap.put("June", "Junho");
        monthTranslationMap.put("July", "Julho");
        monthTranslationMap.put("August", "Agosto");
        monthTranslationMap.put("September", "Setembro");
        monthTranslationMap.put("October", "Outubro");
        monthTranslationMap.put("November", "Novembro");
        monthTranslationMap.put("December", "Dezembro");
    }

    public static String translateMonth(String monthInEnglish) {
        // Names that are not keys come back unchanged, so "Janeiro" or "JANUARY" stays as given.
        return monthTranslationMap.getOrDefault(monthInEnglish, monthInEnglish); // Se não encontrar, retorna o original.
    }

	// Dashboard view: fills the sales, overdue and accounts-payable/receivable labels and tables.
	
	
	private void vendas12Meses(List<Object[]> contasFiltradas) {
	    List<Object[]> vendas12MesesArray = new ArrayList<Object[]>();
	    BigDecimal resultadosTotais = BigDecimal.ZERO;

	    // A null list returns before anything is reset, so the sales chart and table keep their
	    // previous data.
	    if (contasFiltradas == null) {
	        return;
	    }
	    
	    this.maiorValorVendas = BigDecimal.ZERO;
	    this.vendasValores = new ArrayList<>();
		this.toolTipVendas = new ArrayList<>();
	    this.qtdVendas = new ArrayList<>();
	    
	    final DecimalFormat percentFormat = new DecimalFormat("+0.00%;-0.00%");
	    final DecimalFormat currencyFormat = new DecimalFormat("+R$#,##0.00;-R$#,##0.00");
	    BigDecimal valorAnterior = null;
	    
	    for (int i = 0; i < contasFiltradas.size(); i++) {
	        Object[] vendas12Meses = contasFiltradas.get(i);
	        
	        try {
	            // Row layout read here: index 0 is the month label shown as-is, index 2 the sales
	            // value, and index 3 the count, which must be a Number or the cast throws
	            // ClassCastException.
	            BigDecimal valorVenda = new BigDecimal(vendas12Meses[2].toString().replaceAll("[^0-9.-]", ""));
	            if (this.maiorValorVendas.compareTo(valorVenda) < 0) {
	                this.maiorValorVendas = valorVenda;
	            }
	            String valor = formatarComoMoeda(vendas12Meses[2]);
	            resultadosTotais = resultadosTotais.add(valorVenda);
	            this.toolTipVendas.add(decimalFormat.format(valorVenda.doubleValue()));
	            this.vendasValores.add(valorVenda.doubleValue());
	            int quantidade = ((Number) vendas12Meses[3]).intValue();
	            this.qtdVendas.add(quantidade);
	            String ticketMedio;
	            if (quantidade > 0) {
	                // Average per sale, to two decimals with half-up rounding: 1000 over 3 sales
	                // gives 333.33, shown as "R$ 333,33". A count of 0 shows "R$ 0,00" and skips
	                // the division.
	                BigDecimal ticketMedioValor = valorVenda.divide(BigDecimal.valueOf(quantidade), 2, BigDecimal.ROUND_HALF_UP);
	                ticketMedio = formatarComoMoeda(ticketMedioValor);
	            } else {
	                ticketMedio = "R$ 0,00";
	            }
		        String variacaoPercentText; 
		        String variacaoReaisText;
	            
	            if (i == 0) {
	                variacaoPercentText = "-";
	                variacaoReaisText = "-";
	            } else {
	                // A row with no sales value and no ticket counts as zero and shows no
	                // variation.
	                if (valor.equals("R$ 0,00") && ticketMedio.equals("R$ 0,00")) {
	                    variacaoPercentText = "0%";
	                    variacaoReaisText = "R$ 0,00";
	                } else {
	                    BigDecimal variacao = valorVenda.subtract(valorAnterior);
	                    variacaoReaisText = currencyFormat.format(variacao.doubleValue());
	                    if (valorAnterior.compareTo(BigDecimal.ZERO) == 0) {
	                        if (valorVenda.compareTo(BigDecimal.ZERO) > 0) {
	                            variacaoPercentText = "\uD83D\uDD3BNaN%";
	                        } else {
	                            variacaoPercentText = "0%";
	                        }
	                    } else {
	                        BigDecimal variacaoAbsoluta = variacao.abs();
	                        BigDecimal baseAbsoluta = valorAnterior.abs();
	                        // Same signed relative change as the performance table: 800 after 1000
	                        // gives 200 / 1000 = 0.2000 and shows "-20.00%".
	                        BigDecimal porcentagem = variacaoAbsoluta.divide(baseAbsoluta, 4, RoundingMode.HALF_UP);

	                        if (valorVenda.compareTo(valorAnterior) > 0) {
	                            variacaoPercentText = percentFormat.format(porcentagem.doubleValue());
	                        } else if (valorVenda.compareTo(valorAnterior) < 0) {
	                            variacaoPercentText = percentFormat.format(-porcentagem.doubleValue());
	                        } else {
	                            variacaoPercentText = "0%";
	                        }
	                    }
	                }
	            }

	            valorAnterior = valorVenda;
	            // The count is stored as an Integer so the paint listener can parse its plain
	            // text.
	            vendas12MesesArray.add(new Object[]{vendas12Meses[0], valor, quantidade, ticketMedio, variacaoPercentText, variacaoReaisText});

	        } catch (NumberFormatException e) {
	            // A row whose value fails to parse keeps its month label and shows zeros;
	            // valorAnterior is not updated, so the next row compares with the last row that
	            // parsed.
	            vendas12MesesArray.add(new Object[]{vendas12Meses[0], "0", 0, "R$ 0,00", (i == 0) ? "-" : "0%", (i == 0) ? "-" : "R$ 0,00"});
	        }
	    }
	    // Round the largest value up to its order of magnitude
	    if (this.maiorValorVendas.compareTo(BigDecimal.ZERO) > 0) {
	        // 8750.00 has precision 6 and scale 2, so the factor is 10^4 and the axis maximum
	        // becomes 10000.00.
	        int magnitude = this.maiorValorVendas.precision() - this.maiorValorVendas.scale();
	        BigDecimal fator;
	        if (magnitude >= 0) {
	            fator = BigDecimal.TEN.pow(magnitude);
	        } else {
	            int negMagnitude = -magnitude;
	            fator = BigDecimal.ONE.divide(BigDecimal.TEN.pow(negMagnitude), negMagnitude, RoundingMode.UNNECESSARY);
	        }
	        BigDecimal arredondado = this.maiorValorVendas.divide(fator, 0, RoundingMode.UP).multiply(fator);
	        arredondado = arredondado.setScale(2, RoundingMode.HALF_UP);
	        this.maiorValorVendas = arredondado;
	    }
	    
	    // Total of all parsed monthly sales values, formatted with the pt-BR money pattern.
	    lblTotalVendasValores.setText(decimalFormat.format(resultadosTotais));
	    tableViewerVenda.setContentProvider(ArrayContentProvider.getInstance());
	    tableViewerVenda.setInput(vendas12MesesArray);
	    tableViewerVenda.refresh();
	}

	
	private String formatarComoMoeda(Object valor) {
	    try {
	        if (valor == null) {
	            return "0";
	        } else {
	            // Parses the value's text as a double before formatting, so "1234.5" becomes "R$
	            // 1.234,50". Null or unparseable input returns "0" rather than "R$ 0,00", so the
	            // all-zero row checks do not treat it as zero.
	            double numero = Double.parseDouble(valor.toString());
	            return decimalFormat.format(numero);
                }
	    } catch (NumberFormatException e) {
	        return "0";
	    }
	}

	
	/**
	 * Totals overdue payables and receivables by type code at index 2, using the amount at index 7
	 * after calcularJuros. Rows with any other code are ignored. A null amount counts as zero.
	 */
	private void contasAtrasadas(List<Object[]> contasFiltradas, boolean mudarText) {
		
		// Totals and counts start at zero for each call, so the overdue cards always reflect only
		// the latest query.
		BigDecimal totalVencidasReceber = BigDecimal.ZERO, totalVencidasPagar = BigDecimal.ZERO;
		int qntVenRec = 0, qntVenPag = 0;
		
		if(contasFiltradas == null) {
			return;
		}
		
		for(Object[] contaPagarReceber : contasFiltradas) {
			
			viewModel.calcularJuros(contaPagarReceber);
			
			if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalVencidasPagar = totalVencidasPagar.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString():"0.00"));
				qntVenPag += 1;
			}
			else if(contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())) {
				totalVencidasReceber = totalVencidasReceber.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString():"0.00"));
				qntVenRec += 1;
			}
		}
		
		// The overdue cards are written only when mudarText is set; atualizarPeriodo always passes
		// true.
		if(mudarText) {
			lblTotalRecAtraso.setText(decimalFormat.format(totalVencidasReceber));
			lblTotalPagAtraso.setText(decimalFormat.format(totalVencidasPagar));
			lblQntPagAtraso.setText(Integer.toString(qntVenPag));
			lblQntRecAtraso.setText(Integer.toString(qntVenRec));
		}
	}
	
	
	/**
	 * Same row layout as contasAtrasadas: index 2 holds the code and index 7 the amount read after
	 * calcularJuros. With mudarText it fills the payable, receivable and forecast cards; otherwise
	 * it stores the totals as the previous or current comparison window and writes the
	 * previous-window labels.
	 */
	private void contasAPagar(List<Object[] > contasFiltradas, boolean mudarText, String filtro) {
		
			
		BigDecimal totalPagar = BigDecimal.ZERO; 
		BigDecimal totalReceber = BigDecimal.ZERO;
		int qntRec = 0, qntPag = 0;
		
		if(contasFiltradas == null) {
			return;
		}
		
		for(Object[] contaPagarReceber : contasFiltradas) {
			
			viewModel.calcularJuros(contaPagarReceber);
			
			if (contaPagarReceber[2].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				totalPagar = totalPagar.add(new BigDecimal(contaPagarReceber[7] != null ? contaPagarReceber[7].toString():"0.00"));
				qntPag += 1;
			}
			else if(contaPagarReceber[2].equals(PagarReceberEnum.RECEBER.getCodigo())) {
				// The amount's toString is called directly here, so receivable rows need a
				// non-null amount at index 7; payable rows fall back to 0.00.
				totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));
				qntRec += 1;
			}
		}
		 
		// Count difference shown on the forecast card: 5 payables and 3 receivables give 2, and
		// the reverse gives -2.
		final int qntSaldoPrev = qntPag - qntRec;
		
		if(mudarText) {
			lblTotalReceberData.setText(decimalFormat.format(totalReceber));
			lblTotalPagarData.setText(decimalFormat.format(totalPagar));
			// Forecast balance is receivable minus payable: 3000 receivable and 1200 payable
			// prints "R$ 1.800,00".
			lblTotalSaldo.setText(decimalFormat.format(totalReceber.subtract(totalPagar)));
			lblQntRec.setText(Integer.toString(qntRec));
			lblQntPag.setText(Integer.toString(qntPag));
			lblQntSaldoPrev.setText(Integer.toString(qntSaldoPrev));
		}
		else {
			
			// equals on the literal accepts a null filtro and treats it, like any other value, as
			// the current window.
			if("ant".equals(filtro)) {
				
				this.valoresMesPagarAnt = totalPagar;
				this.valoresMesReceberAnt = totalReceber;
				
			}
			else {
				this.valoresMesPagarAtual = totalPagar;
				this.valoresMesReceberAtual = totalReceber;

			}
				
		
			
			if(this.valoresMesPagarAnt != null &&  this.valoresMesPagarAtual != null) {
				
				// The previous-window totals are shown whenever this branch runs, so after the
				// "ant" call they hold the previous month's figures.
				lblValorPagarAnt.setText(decimalFormat.format(this.valoresMesPagarAnt));
				lblValorReceberAnt.setText(decimalFormat.format(this.valoresMesReceberAnt));

				
				if(this.valoresMesPagarAnt != BigDecimal.ZERO && this.valoresMesPagarAtual != BigDecimal.ZERO) {
					lblValorPagarAnt.setText(decimalFormat.format(this.valoresMesPagarAnt));
					lblValorReceberAnt.setText(decimalFormat.format(this.valoresMesReceberAnt));
					
					if (this.valoresMesPagarAnt.compareTo(BigDecimal.ZERO) == 0) {
					} else {
					    BigDecimal diferenca = this.valoresMesPagarAtual.subtract(this.valoresMesPagarAnt);
					    BigDecimal porcentagem = diferenca.divide(this.valoresMesPagarAnt.abs(), 4, RoundingMode.HALF_UP)
					                                     .multiply(BigDecimal.valueOf(100));
					    BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);

					    if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
					       
					    } else {
					     
					    }
					}
					
				}
				if(this.valoresMesReceberAnt != BigDecimal.ZERO && this.valoresMesReceberAtual != BigDecimal.ZERO) {

					if (this.valoresMesReceberAnt.compareTo(BigDecimal.ZERO) == 0) {
					} else {
					    BigDecimal diferenca = this.valoresMesReceberAtual.subtract(this.valoresMesReceberAnt);
					    BigDecimal porcentagem = diferenca.divide(this.valoresMesReceberAnt.abs(), 4, RoundingMode.HALF_UP)
					                                     .multiply(BigDecimal.valueOf(100));
					    BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);
					    
					    if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
					        
					    } else {
					    
					    }
					}
				}
			}
		}
			
	}
	
	
	
	private void vendasDia(List<Object[]> vendasFiltradas) {
		
		
		// The total restarts at zero for each row, so the labels end up showing the last row's
		// value and count. An empty list leaves both labels as they were.
		for(Object[] vendasDoDia : vendasFiltradas ) {
			BigDecimal vendasDia = BigDecimal.ZERO;
			
			vendasDia = vendasDia.add(new BigDecimal(vendasDoDia[0].toString()));
			lblVendasDoDiaValores.setText(decimalFormat.format(vendasDia));
			lblQntVendasDia.setText(vendasDoDia[1].toString());
			
		}
		
	}
	
	
	private void vendasMes(List<Object[]> vendasFiltradas, boolean mudarText) {
	
		// Unlike the daily method, the value accumulates across rows, while the count label shows
		// index 1 of the last row.
		BigDecimal vendasMes = BigDecimal.ZERO;

		for(Object[] vendasDoMes : vendasFiltradas ) {
			vendasMes = vendasMes.add(new BigDecimal(vendasDoMes[0].toString()));
			if(mudarText) {
				lblVendasDoMesValores.setText(decimalFormat.format(vendasMes));
				lblQntVendasMes.setText(vendasDoMes[1].toString());
				
			}
			
		}
		
	}
	
	
	private void comparativoVendasDia() {
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		LocalDate beforeLocalDate = this.currentLocalDate;
		Date currentDate = Date.from(currentLocalDate.atStartOfDay(defaultZoneId).toInstant());
		Date beforeDate = Date.from(beforeLocalDate.atStartOfDay(defaultZoneId).toInstant());
		// Today's total comes from currentLocalDate, the date captured when the view was created.
		this.comparativoListaVendasDiaHoje = viewModel.getVendasPainel(currentDate, currentDate);
		// Looks back at most fifteen days for an earlier day with sales; if none is found, the
		// comparison labels keep their previous text.
		final int QUINZE_DIAS = 15;
		BigDecimal vendasDia = BigDecimal.ZERO, vendasDiaOntem = BigDecimal.ZERO;
		int count = 0, subirData = 1;
		

		for (Object[] vendasDoDia : this.comparativoListaVendasDiaHoje) {
			vendasDia = vendasDia.add(new BigDecimal(vendasDoDia[0].toString()));
		}
		
		// Go back day by day until a day with sales is found
		for (count = 0; count < QUINZE_DIAS ; count++) {
			
				// Moves back one day on each pass. The earlier total keeps accumulating across
				// passes, and the loop stops at the first day that makes it non-zero.
				beforeLocalDate = beforeLocalDate.minusDays(subirData);
				beforeDate = Date.from(beforeLocalDate.atStartOfDay(defaultZoneId).toInstant());
				this.comparativoListaVendasDiaOntem = viewModel.getVendasPainel(beforeDate, beforeDate);
				
				for (Object[] vendasDoDia : this.comparativoListaVendasDiaOntem) {

					vendasDiaOntem = vendasDiaOntem.add(new BigDecimal(vendasDoDia[0].toString()));
					
				}


					if(vendasDiaOntem.compareTo(BigDecimal.ZERO) != 0) {
						
						this.lblValorComparativoVendasDia.setText(decimalFormat.format(vendasDiaOntem));
						
						if(vendasDiaOntem != BigDecimal.ZERO && vendasDia != BigDecimal.ZERO) {
							
							if(vendasDiaOntem.compareTo(BigDecimal.ZERO) == 0) {
	                      
	                 
							}else {
							    BigDecimal diferenca = vendasDia.subtract(vendasDiaOntem);
							    // Today's total compared with the earlier day's: 1200 against 1000
							    // gives 200 / 1000 = 0.2000, shown as "20.00% ⬆". No percentage is
							    // written while today's total is still the initial BigDecimal.ZERO
							    // instance.
							    BigDecimal porcentagem = diferenca.divide(vendasDiaOntem.abs(), 4, RoundingMode.HALF_UP)
							                                     .multiply(BigDecimal.valueOf(100));
							    BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);
							    
							    if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
							        lblPorcentagemVendasDia.setText(porcentagemArredondada + "%" + " \u2B06");
							        lblPorcentagemVendasDia.setForeground(SWTResourceManager.getColor(6));
							        lblPorcentagemVendasDia.setBackground(SWTResourceManager.getColor(1));
							    } else {
							        lblPorcentagemVendasDia.setText(porcentagemArredondada + "%" + " \u2B07");
							        lblPorcentagemVendasDia.setForeground(SWTResourceManager.getColor(4));
							        lblPorcentagemVendasDia.setBackground(SWTResourceManager.getColor(1));
							    }
							}
						}
						return;
						
					}
				
			

		}
		
	}
	
	
	private void comparativoVendasMes() {
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		// Uses LocalDate.now() on each call, not currentLocalDate, so the monthly comparison
		// follows the real current month.
		LocalDate initial = LocalDate.now(), startSales , endSales ; 
		startSales = initial.withDayOfMonth(1);
		endSales = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		Date currentDate = Date.from(startSales.atStartOfDay(defaultZoneId).toInstant());
		Date endSalesDate = Date.from(endSales.atStartOfDay(defaultZoneId).toInstant());
		this.comparativoListaVendasMesAtual = viewModel.getVendasPainel(currentDate, endSalesDate);
		BigDecimal vendasMes = BigDecimal.ZERO, vendasMesPassado = BigDecimal.ZERO;
		// Looks back at most two months: first the previous month, then the one before it.
		int mesesAVoltar = 2, count = 0;
		

		for (Object[] vendasDoMesAtual : this.comparativoListaVendasMesAtual) {
			vendasMes = vendasMes.add(new BigDecimal(vendasDoMesAtual[0].toString()));
		}
		

		// Go back month by month until a month with sales is found
		for (count = 0; count < mesesAVoltar ; count++) {
			
				startSales = startSales.minusMonths(1);
				// Each earlier window runs from the 1st to that month's own last day, so month
				// lengths are always correct here.
				endSales = startSales.withDayOfMonth(startSales.lengthOfMonth());
				this.comparativoListaVendasMesPassado = viewModel.getVendasPainel
				(Date.from(startSales.atStartOfDay(defaultZoneId).toInstant()), Date.from(endSales.atStartOfDay(defaultZoneId).toInstant()));
				
				for (Object[] vendasDoMesPassado : this.comparativoListaVendasMesPassado) {

					vendasMesPassado = vendasMesPassado.add(new BigDecimal(vendasDoMesPassado[0].toString()));
					
				}


					if(vendasMesPassado.compareTo(BigDecimal.ZERO) != 0) {
						
						this.lblValorComparativoVendasMes.setText(decimalFormat.format(vendasMesPassado));
						
						if(vendasMesPassado != BigDecimal.ZERO && vendasMes != BigDecimal.ZERO) {
							
							if(vendasMesPassado.compareTo(BigDecimal.ZERO) == 0) {
	                            
							}else {
							    // Current month against the earlier month with sales: 5000 against
							    // 4000 gives 1000 / 4000 = 0.2500, shown as "25.00% ⬆".
							    BigDecimal diferenca = vendasMes.subtract(vendasMesPassado);
							    BigDecimal porcentagem = diferenca.divide(vendasMesPassado.abs(), 4, RoundingMode.HALF_UP)
							                                     .multiply(BigDecimal.valueOf(100));
							    BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);
							    
							    if (porcentagemArredondada.compareTo(BigDecimal.ZERO) > 0) {
							        lblPorcentagemVendasMes.setText(porcentagemArredondada + "%" + " \u2B06");
							        lblPorcentagemVendasMes.setForeground(SWTResourceManager.getColor(6));
							        lblPorcentagemVendasMes.setBackground(SWTResourceManager.getColor(1));
							    } else {
							        lblPorcentagemVendasMes.setText(porcentagemArredondada + "%" + " \u2B07");
							        lblPorcentagemVendasMes.setForeground(SWTResourceManager.getColor(4));
							        lblPorcentagemVendasMes.setBackground(SWTResourceManager.getColor(1));
							    }
							}
						}
						
						return;
						
					}
				

		}

}

}
