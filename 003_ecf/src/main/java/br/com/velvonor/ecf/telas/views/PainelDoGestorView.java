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

public class PainelDoGestorView extends ViewPart {
	/**
	 * The view identifier as a string constant, matching the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.PainelDoGestorView";

	/**
	 * The toolkit is bound to the default display at construction time, so the view must be
	 * instantiated on a thread where that display is valid.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private PainelDoGestorViewModel viewModel = new PainelDoGestorViewModel();
	protected ScrolledForm form;
	private Composite compositeTop;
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
	
	private boolean ultimos12MesesSelected;

	private Label lblVendasDoDiaValores;
	private Label lblQntVendasDia;
	/**
	 * Currency formatting is fixed to pt-BR regardless of the JVM default locale, so amounts
	 * always use the real symbol and comma decimals.
	 */
	private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
	/**
	 * This is the ICU DecimalFormat, not java.text, so the cast relies on ICU's
	 * getCurrencyInstance returning an ICU DecimalFormat for the pt-BR locale.
	 */
	private DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));
	private Label lblQntVendasMes;
	private Label lblVendasDoMesValores;
	/**
	 * Pattern "00" pads to at least two digits, so 3 formats as "03" and 12 as "12"; the formatted
	 * value is not shortened past two digits.
	 */
	private DecimalFormat formatador = new DecimalFormat("00");

	private TableViewer tableViewer;
	private Label lblTotalReceitasValores;
	private Label lblTotalDespesasValores;
	private Label lblTotalResultadosValores;
	private DataChooserDialog dialog;

	private String anoDesempenho;
	private boolean ultimos12meses = false;
	int yearInit, monthInit, dayInit, yearEnd, monthEnd, dayEnd;
	private TableViewer tableViewerVenda;
	private Label lblTotalVendasValores;

	private Label lblSaldoPrevisto;
	private Label lblTotalSaldo;

	/**
	 * Held as null until first built, so a non-null value marks a chart panel already created.
	 */
	private JPanel cachedPainelGrafico = null;
	private JPanel cachedPainelGraficoVendas = null;

	private List<Double> receitasValores = new ArrayList<Double>();
	private List<Double> despesasValores = new ArrayList<Double>();
	private List<Double> resultadosValores = new ArrayList<Double>();
	private List<Double> vendasValores = new ArrayList<Double>();

	private List<Integer> qtdVendas = new ArrayList<Integer>();
	/**
	 * Starting these at zero rather than null lets sums and comparisons run before any data is
	 * loaded.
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
	 * Captured once when the view is created; it does not advance if the view stays open past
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

	private boolean serieGeradas = false;
	private Composite awtComposite;
	private Composite awtCompositeVendas;
	private Frame frame;
	private Frame frameVendas;

	private XYSeries series;
	private BigDecimal maiorValor = BigDecimal.ZERO;
	private BigDecimal menorValor = BigDecimal.ZERO;
	private BigDecimal maiorValorVendas = BigDecimal.ZERO;
	/**
	 * Index 0 is JANEIRO, so a 1-based month number must be reduced by one before indexing; 12
	 * entries cover indices 0 to 11.
	 */
	private String[] meses = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
			"OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
	private String[] mesesVendas = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO",
			"SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
	private List<String> mesesPeriodo = new ArrayList<String>();

	private List<String> toolTipReceitas = new ArrayList<String>();
	private List<String> toolTipDespesas = new ArrayList<String>();
	private List<String> toolTipResultados = new ArrayList<String>();
	private List<String> toolTipVendas = new ArrayList<String>();
	private Composite cmpAntReceitas;
	private Composite cmpAntDespesas;
	private Composite cmpAntResultados;
	private Composite cmpAntReceber;
	private Composite cmpAntPagar;
	private Label lblAntReceitas;
	private Label lblAntDespesas;
	private Label lblAntResultados;

	/**
	 * Scale factor relative to the 96-DPI baseline, taken from the horizontal DPI of the default
	 * display; at 144 DPI this gives 1.5, at 96 DPI exactly 1.0. The float cast keeps the fraction
	 * that integer division would drop.
	 */
	float zoom = Display.getDefault().getDPI().x / (float) 96;

	public PainelDoGestorView() {
		// The field initializer already builds a view model; this assignment replaces it, so the
		// instance created by the initializer is discarded before any use.
		viewModel = new PainelDoGestorViewModel();
	}

}
