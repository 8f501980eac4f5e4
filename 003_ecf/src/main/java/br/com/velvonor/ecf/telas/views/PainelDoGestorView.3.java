package br.com.velvonor.ecf.telas.views;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.style.XYStyler;
import org.knowm.xchart.style.markers.SeriesMarkers;

public class PainelDoGestorView extends ViewPart {

    private JPanel cachedPainelGrafico = null;
    private JPanel cachedPainelGraficoVendas = null;
    private List<Double> receitasValores = new ArrayList<>();
    private List<Double> despesasValores = new ArrayList<>();
    private List<Double> resultadosValores = new ArrayList<>();
    private List<Double> vendasValores = new ArrayList<>();
    private boolean serieGeradas = false;
    private Composite awtComposite;
    private Composite awtCompositeVendas;
    private Frame frame;
    private Frame frameVendas;
    private XYSeries series;
    private BigDecimal maiorValor = BigDecimal.ZERO;
    private BigDecimal menorValor = BigDecimal.ZERO;
    private BigDecimal maiorValorVendas = BigDecimal.ZERO;
    private String meses[] = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
            "OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
    private String mesesVendas[] = { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO",
            "SETEMBRO",
            "OUTUBRO", "NOVEMBRO", "DEZEMBRO" };
    private List<String> mesesPeriodo = new ArrayList<>();
    private List<String> toolTipReceitas = new ArrayList<>();
    private List<String> toolTipDespesas = new ArrayList<>();
    private List<String> toolTipResultados = new ArrayList<>();
    private List<String> toolTipVendas = new ArrayList<>();

    public void geracaoGrafico(Composite bodyComposite) {
        // These two run before the panel is built so that the value lists, tooltips and month
        // labels are filled when the chart reads them.
        setarDataDefault();
        atualizarPeriodo();
        // The chart panel is built only on the first call and reused after that, so values loaded
        // into the lists later do not reach an already-built panel; only the embedding is rebuilt
        // each time.
        if (cachedPainelGrafico == null) {
            cachedPainelGrafico = criarPainelGrafico();
        }
        // A fresh embedded composite is created on every call and added to bodyComposite, so each
        // call adds one more chart area to it.
        awtComposite = criarEConfigurarComposite(bodyComposite);
        adicionarPainelGraficoAoFrame(awtComposite);
    }

    /**
     * Same flow as geracaoGrafico, but for the sales chart with its own cached panel and frame.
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
        // SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host the AWT frame.
        Composite composite = new Composite(parent, SWT.EMBEDDED);
        // Fills both directions with a 325 px height hint and spans 4 columns of the parent's
        // GridLayout.
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_composite.heightHint = 325;
        gd_composite.horizontalSpan = 4;
        composite.setLayoutData(gd_composite);
        composite.setBackground(SWTResourceManager.getColor(35));
        return composite;
    }

    private void adicionarPainelGraficoAoFrame(Composite composite) {
        // new_Frame makes a new AWT frame bound to this composite; the cached Swing panel is then
        // moved into it.
        frame = SWT_AWT.new_Frame(composite);
        frame.removeAll();
        frame.add(cachedPainelGrafico);
        // validate lays out the newly added panel; without it the frame can stay blank until
        // resized.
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
        return new XChartPanel(criarEConfigurarGrafico());
    }

    public JPanel criarPainelGraficoVendas() {
        return new XChartPanel(criarEConfigurarGraficoVendas());
    }

    /**
     * The alpha is dropped, so the AWT colour is always opaque.
     */
    private java.awt.Color convertSWTColorToAWT(Color swtColor) {
        return new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
    }

    /**
     * Series are added before the axes are set, so the X label override map is applied to a chart
     * that already holds its series.
     */
    private XYChart criarEConfigurarGrafico() {
        XYChart chart = configurarGraficoBase();
        adicionarSeriesAoGrafico(chart);
        configurarEixoX(chart);
        configurarEixoY(chart);
        configurarLegenda(chart);

        // Configuração de tamanho
        chart.getStyler().setPlotMargin(0); // Remove as margens ao redor do gráfico
        chart.getStyler().setPlotContentSize(0.99); // Quase toda a área ocupada pelo gráfico

        // The chart background uses the same SWT colour as the embedding composite so no seam
        // shows around the plot.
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
        // 1000x600 is only the initial size; the panel is stretched to the composite.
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

    /**
     * Each value list is expected to hold 12 entries, one per month, to pair with indicesMeses; an
     * empty list falls back to twelve zeros so the chart still draws a flat line.
     */
    private void adicionarSeriesAoGrafico(XYChart chart) {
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

        // X positions 1..12 are the keys that configurarEixoX maps to month names.
        double[] indicesMeses = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

        if (!serieGeradas) {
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

    /**
     * A single VENDAS series, drawn in the RECEITAS colour.
     */
    private void adicionarSeriesAoGraficoVendas(XYChart chart) {
        double[] vendasArray;
        if (!vendasValores.isEmpty()) {
            vendasArray = vendasValores.stream().mapToDouble(Double::doubleValue).toArray();
        } else {
            vendasArray = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        }

        double[] indicesMeses = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

        if (!serieGeradas) {
            adicionarSerie(chart, "VENDAS", indicesMeses, vendasArray, ColorsEnum.RECEITAS);
        } else {
            adicionarSerie(chart, "VENDAS", indicesMeses, vendasArray, ColorsEnum.RECEITAS);
        }
        serieGeradas = true;
    }

    /**
     * Adds one series, attaches the tooltip list matching its name and applies the colour to both
     * line and markers.
     */
    private void adicionarSerie(XYChart chart, String nome, double[] indices, double[] valores,
            ColorsEnum colorsEnum) {
        // The field keeps only the most recently added series.
        series = chart.addSeries(nome, indices, valores);

        String[] toolTip = null;

        if (nome == "RECEITAS") {
            toolTip = toolTipReceitas.toArray(new String[0]);
            series.setToolTips(toolTip);
        } else if (nome == "DESPESAS") {
            toolTip = toolTipDespesas.toArray(new String[0]);
            series.setToolTips(toolTip);
        } else if (nome == "RESULTADO") {
            toolTip = toolTipResultados.toArray(new String[0]);
            series.setToolTips(toolTip);
        } else if (nome == "VENDAS") {
            toolTip = toolTipVendas.toArray(new String[0]);
            series.setToolTips(toolTip);
        }

        // Configuração visual da série
        java.awt.Color awtColor = convertSWTColorToAWT(colorsEnum.getColor());
        series.setLineColor(awtColor); // Cor da linha
        series.setMarkerColor(awtColor); // Cor do marcador
        series.setMarker(SeriesMarkers.CIRCLE); // Formato do marcador

    }

    /**
     * Replaces meses with the current period's labels; label i goes on X position i + 1, e.g. the
     * third entry of mesesPeriodo labels x = 3. An empty period leaves the axis without month
     * labels.
     */
    private void configurarEixoX(XYChart chart) {
        Map<Double, Object> xAxisLabels = new LinkedHashMap<>();

        meses = mesesPeriodo.toArray(new String[0]);
        for (int i = 0; i < meses.length; i++) {
            xAxisLabels.put((double) (i + 1), meses[i]);
        }
        chart.setXAxisLabelOverrideMap(xAxisLabels);
    }

    private void configurarEixoXVendas(XYChart chart) {
        Map<Double, Object> xAxisLabels = new LinkedHashMap<>();
        for (int i = 0; i < meses.length; i++) {
            xAxisLabels.put((double) (i + 1), mesesVendas[i]);
        }
        chart.setXAxisLabelOverrideMap(xAxisLabels);
    }

    /**
     * With no data both extremes are zero, so the maximum falls back to 10 to give the axis a
     * non-empty range.
     */
    private void configurarEixoY(XYChart chart) {
        chart.getStyler().setYAxisMin(menorValor.doubleValue() == 0 ? 0 : menorValor.doubleValue());
        chart.getStyler().setYAxisMax(maiorValor.doubleValue() == 0 ? 10 : maiorValor.doubleValue());

        chart.getStyler().setYAxisTicksVisible(true);
        // Tick labels use Brazilian real formatting, e.g. 1234.5 is shown as "R$ 1,234.50" under
        // the default locale symbols.
        chart.getStyler().setYAxisDecimalPattern("R$ #,##0.00");
        chart.getStyler().setYAxisTickMarkSpacingHint(35);
        chart.getStyler().setToolTipsEnabled(true);
    }

    private void configurarEixoYVendas(XYChart chart) {
        // Sales never go below zero on this chart, so the minimum is fixed at 0.
        chart.getStyler().setYAxisMin(0.0);
        // A zero maximum falls back to 10, as in configurarEixoY, so the axis keeps a visible
        // range.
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
}
