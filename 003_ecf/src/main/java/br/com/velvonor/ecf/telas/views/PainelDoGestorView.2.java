package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.dialogs.DataChooserDialog;

import java.awt.Frame;

import javax.swing.JPanel;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/*
 * Manager's financial dashboard view: revenue, expense and result cards,
 * sales cards, accounts payable and receivable panels, the financial
 * performance table and the sales comparison table.
 */
public class PainelDoGestorView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Composite compositeTop;
	private boolean bottomVisible = true;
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
	private Label lblQntVendasMes;
	private Label lblVendasDoMesValores;
	private TableViewer tableViewer;
	private Label lblTotalReceitasValores;
	private Label lblTotalDespesasValores;
	private Label lblTotalResultadosValores;
	private DataChooserDialog dialog;
	private String anoDesempenho;
	private boolean ultimos12meses = false;
	int yearInit;
	int monthInit;
	int dayInit;
	int yearEnd;
	int monthEnd;
	int dayEnd;
	private TableViewer tableViewerVenda;
	private Label lblTotalVendasValores;
	private Label lblSaldoPrevisto;
	private Label lblTotalSaldo;
	private JPanel cachedPainelGrafico = null;
	private JPanel cachedPainelGraficoVendas = null;
	private Label lblValorPagarAnt;
	private Label lblValorComparativoReceitas;
	private Label lblValorComparativoDespesas;
	private Label lblValorComparativoResultados;
	private Label lblPorcentagemReceitas;
	private Label lblPorcentagemDespesas;
	private Label lblPorcentagemResultados;
	private Label lblPorcentagemVendasDia;
	private Label lblValorComparativoVendasDia;
	private Label lblValorComparativoVendasMes;
	private Label lblPorcentagemVendasMes;
	private Label lblValorReceberAnt;
	private Label lblPorcentagemPagar;
	private Label lblPorcentagemReceber;
	private Frame frame;
	private Frame frameVendas;
	private Composite cmpAntReceitas;
	private Composite cmpAntDespesas;
	private Composite cmpAntResultados;
	private Composite cmpAntReceber;
	private Composite cmpAntPagar;
	private Label lblAntReceitas;
	private Label lblAntDespesas;
	private Label lblAntResultados;
	/**
	 * Display scale relative to 96 DPI. For example, 120 DPI gives 1.25, the only value the size
	 * checks treat specially.
	 */
	float zoom = Display.getDefault().getDPI().x / 96.0F;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(parent, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		compositeTop = new Composite(composite, SWT.NONE);
		// bottomVisible starts true, so the top area is visible on creation.
		compositeTop.setVisible(bottomVisible);
		GridLayout glCompositeTop = new GridLayout(1,false);
		glCompositeTop.verticalSpacing = 0;
		glCompositeTop.marginWidth = 0;
		glCompositeTop.marginHeight = 0;
		glCompositeTop.horizontalSpacing = 0;
		compositeTop.setLayout(glCompositeTop);
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.adapt(compositeTop);
		formToolkit.paintBordersFor(compositeTop);

		/* Create the scrolled form */
		ScrolledForm formLeft = formToolkit.createScrolledForm(composite);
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
		// The scrolled form scrolls compositeLeft. The scroll increments below are set to 15 px
		// per step.
		formLeft.setContent(compositeLeft);
		formLeft.getVerticalBar().setPageIncrement(15);
		formLeft.getVerticalBar().setIncrement(15);

		/*  - end creating scrolled  */

		addComponents(composite, compositeTop, compositeLeft);
		new Label(compositeTop, SWT.NONE);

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
				if (dialog.open() == 0) {

					ultimos12MesesSelected = dialog.getRadio12Meses();
					atualizarPeriodo();

					// After a custom period is chosen, the "same day of previous month"
					// comparisons are hidden because they no longer match the selection.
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
				// The dialog reports months zero-based, so 1 is added. For example, January comes
				// back as 0 and is stored as 1.
				dialog = new DataChooserDialog(filtro);
				if (dialog.open() == 0) {
						yearInit = dialog.getYearInit();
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

		Composite composite_5 = new Composite(compositePaiContasPagarReceber, SWT.NONE);
		GridLayout gl_composite_5 = new GridLayout(2, true);
		gl_composite_5.marginHeight = 15;
		gl_composite_5.verticalSpacing = 15;
		gl_composite_5.horizontalSpacing = 15;
		gl_composite_5.marginWidth = 0;
		composite_5.setLayout(gl_composite_5);
		GridData gd_composite_5 = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		// A fixed width hint centres the two tables side by side rather than stretching them to
		// the window.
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
				// 0 is the dialog's OK code. Cancel leaves the stored period and charts unchanged.
				if (dialog.open() == 0) {
						anoDesempenho = dialog.getAnoDesempenho();
						ultimos12meses = dialog.getUltimos12meses();


						atualizarPeriodo();

					// The chart panels are rebuilt and swapped into the AWT frames after the
					// period changes. frame and frameVendas must already be set, which happens in
					// the chart generation at the end of createPartControl, or this throws on
					// null.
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

		tableViewer = new TableViewer(compositePaiDesempenhoFinanceiro, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd_table = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		// Table sizes are tuned for exactly 100% and 125% display scaling. Any other DPI, such as
		// 150% (zoom 1.5), falls back to the 100% sizes.
		gd_table.heightHint = zoom == 1.25 ? 293 : 235;
		gd_table.widthHint = zoom == 1.25 ? 638 : 620;
		table.setLayoutData(gd_table);
		formToolkit.adapt(table);
		formToolkit.paintBordersFor(table);
		table.setBackground(SWTResourceManager.getColor(32));

		TableViewerColumn colMes = new TableViewerColumn(tableViewer, SWT.NONE);
		colMes.getColumn().setWidth(85);
		colMes.getColumn().setText("MES");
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

		// Custom painter for the financial table: each cell's text comes from the row's Object[]
		// data (index = column), is parsed as a number, and coloured by sign. Setting event.doit
		// to false below stops the default text paint, so this listener is the only thing that
		// draws cell text; the label providers return "" for every column.
		table.addListener(SWT.PaintItem, event -> {
			TableItem item = (TableItem) event.item;
			int columnIndex = event.index;

			Object[] rowData = (Object[]) item.getData();
			// Rows without an Object[] payload, or with fewer entries than columns, are left
			// unpainted instead of throwing.
			if (rowData == null || columnIndex >= rowData.length)
				return;

			// A null entry in rowData throws here, so every slot up to the column count must be
			// non-null.
			String text = rowData[columnIndex].toString().trim();
			Color textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);

			switch (columnIndex) {
			case 1:
				try {
					// Turns Brazilian currency text into a parseable number. Example: "R$
					// 1.234,56" becomes "1234.56" and "-R$ 10,00" becomes "-10.00". Removing "."
					// before turning "," into "." matters, because swapping the order would leave
					// two dots in "1.234,56".
					String sanitizedText = text.replace("R$", "")
							.replace(".", "")
							.replace(",", ".")
							.replaceAll("\\s+", "")
							.replace("-R$", "-");
					// Text that still fails to parse (for example "-" or an empty cell) falls into
					// the catch and is drawn in normal black.
					double receitas = Double.parseDouble(sanitizedText);
					// Receitas: positive is blue and negative is dark red. The colour scheme
					// differs per column, so each column is handled on its own.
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
					double despesas = Double.parseDouble(sanitizedText);
					// Despesas: the sense is reversed from receitas. A positive expense is drawn
					// dark red and a negative one dark green.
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
			// "-" marks a month with no comparison and is drawn black bold. Empty text keeps the
			// default black colour, and the font is left as it was last set on this GC.
			case 4:  // Coluna "VARIAÇÃO (%)"
				if (text.equals("-")) {
					textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
				} else if (!text.isEmpty()) {
					try {
						// Percent text is expected with a comma decimal and no thousands
						// separator. For example "12,5%" parses to 12.5, while "1.234,5%" would
						// fail and fall back to black.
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
						// Unlike columns 1-3, there is no "-R$" replacement here. After "R$" is
						// stripped, "-R$ 50,00" already becomes "-50.00".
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
			// Column 0 (MES) and any column past 5 are drawn black bold without parsing.
			default:
				textColor = SWTResourceManager.getColor(SWT.COLOR_BLACK);
				event.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
			}

			// Drawn 2 px right of the cell origin with a transparent background, so selection and
			// line painting stay visible.
			event.doit = false;
			event.gc.setForeground(textColor);
			event.gc.drawText(text, event.x + 2, event.y, true);
		});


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
		TableColumn tableColumn = colQtdVendas.getColumn();
		// The quantity column has a fixed width and cannot be resized by the user.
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

		// Same painting scheme for the sales comparison table, but negatives use COLOR_RED and all
		// numeric columns treat positive as dark green. This switch has no default case, so column
		// 0 keeps black with the font left by the previous cell.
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
					// The quantity text is parsed as-is, with no currency stripping, so a
					// thousands separator such as "1.234" is read as 1.234 (still positive).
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

		// The caches are cleared before the charts are generated so the first build creates fresh
		// panels.
		this.cachedPainelGraficoVendas = null;
		this.cachedPainelGrafico = null;

		this.geracaoGrafico(bodyComposite);
		this.geracaoGraficoVendas(bodyComposite);

	}

}
