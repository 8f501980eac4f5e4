package br.com.velvonor.ecf.telas.views;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;

import com.ibm.icu.text.DecimalFormat;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

public class PainelDoGestorView extends ViewPart {

    private Label lblReceitasValores;
    private Label lblDespesasValores;
    private Label lblResultadosValores;

    private DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));

    private TableViewer tableViewer;

    private Label lblTotalReceitasValores;
    private Label lblTotalDespesasValores;
    private Label lblTotalResultadosValores;


    private List<Double> receitasValores = new ArrayList<Double>();
    private List<Double> despesasValores = new ArrayList<Double>();
    private List<Double> resultadosValores = new ArrayList<Double>();



    private BigDecimal valoresMesAnt = BigDecimal.ZERO;
    private BigDecimal valoresMesAtual = BigDecimal.ZERO;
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


    /**
     * Sums column 15 of each row into paid or received totals by the code in column 1; rows with
     * neither code are ignored and a null column 15 counts as zero. With mudarText the totals go
     * to the main labels; otherwise they are stored for the previous or current month and the
     * comparison labels and percentage labels are refreshed from whatever both months hold so far.
     */
    private void contasBaixadas(List<Object[]> contasFiltradas, boolean mudarText, String filtro) {

        if (contasFiltradas == null) {
            return;
        }

        BigDecimal totalPago = BigDecimal.ZERO;
        BigDecimal totalRecebido = BigDecimal.ZERO;

        for (Object[] contasBaixadas : contasFiltradas) {

            // Column 1 must be non-null, or equals throws a NullPointerException.
            if (contasBaixadas[1].equals(PagarReceberEnum.PAGAR.getCodigo())) {
                // A column 15 value whose text is not a plain decimal number makes the BigDecimal
                // constructor throw NumberFormatException, which is not caught here.
                totalPago = totalPago.add(new BigDecimal(contasBaixadas[15] != null ? contasBaixadas[15].toString() : "0.00"));

            } else if (contasBaixadas[1].equals(PagarReceberEnum.RECEBER.getCodigo())) {
                totalRecebido = totalRecebido.add(new BigDecimal(contasBaixadas[15] != null ? contasBaixadas[15].toString() : "0.00"));

            }
        }
        if (mudarText) {
            lblDespesasValores.setText(decimalFormat.format(totalPago));

            lblReceitasValores.setText(decimalFormat.format(totalRecebido));

            lblResultadosValores.setText(decimalFormat.format(totalRecebido.subtract(totalPago)));


        } else {
            // The branch is chosen by reference comparison, so only a "ant" literal or interned
            // string selects the previous-month fields; any other value is stored as the current
            // month.
            if (filtro == "ant") {
                totalPagoMesAnt = totalPago;
                totalRecebidoMesAnt = totalRecebido;

                valoresMesAnt = totalRecebido.subtract(totalPago);
            } else {

                totalPagoMesAtual = totalPago;
                totalRecebidoMesAtual = totalRecebido;

                valoresMesAtual = totalRecebido.subtract(totalPago);
            }
            // Both monthly results start as BigDecimal.ZERO and are only replaced with subtraction
            // results, so this test holds on every call that reaches it.
            if (valoresMesAnt != null && valoresMesAtual != null) {

                // The comparison labels always show the previous month's figures, so they stay at
                // zero until a call with "ant" has run.
                lblValorComparativoReceitas.setText(decimalFormat.format(totalRecebidoMesAnt));

                lblValorComparativoDespesas.setText(decimalFormat.format(totalPagoMesAnt));

                lblValorComparativoResultados.setText(decimalFormat.format(valoresMesAnt));

///percentual de lucro
                if (valoresMesAnt != BigDecimal.ZERO && valoresMesAtual != BigDecimal.ZERO) {
                    if (valoresMesAnt.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal diferenca = valoresMesAtual.subtract(valoresMesAnt);
                        // Divides by the absolute base so the sign follows the direction of change
                        // even when the previous result was negative: previous -200, current -100
                        // gives 100 / 200 = 0.5000, shown as 50.00% up.
                        BigDecimal porcentagem = diferenca
                                .divide(valoresMesAnt.abs(), 4, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100));

                        BigDecimal porcentagemArredondada = porcentagem.setScale(2, RoundingMode.HALF_UP);

                        // Exactly 0.00% falls into the down branch and is shown in red with the
                        // down arrow.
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

    private BigDecimal maiorValor = BigDecimal.ZERO;
    private BigDecimal menorValor = BigDecimal.ZERO;

    private BigDecimal maiorValorVendas = BigDecimal.ZERO;
    private List<String> mesesPeriodo = new ArrayList<>();
    
    private List<String> toolTipReceitas = new ArrayList<>();
    
    private List<String> toolTipDespesas = new ArrayList<>();
    
    private List<String> toolTipResultados = new ArrayList<>();


    /**
     * Builds one table row per month from columns 0 to 4 (month name, revenue, expense, result),
     * adding the change in result against the previous row as text and percentage, and tracks the
     * largest revenue or expense and the smallest result for the chart scale. The chart and
     * tooltip lists are reset before the null check, while the value lists are only reset after
     * it.
     */
    private void desempenhoFinanceiro(List<Object[]> contasFiltradas, boolean mudarText) {
        List<Object[]> desempenhoFinanceiroArray = new ArrayList<>();

        BigDecimal receitasTotais = BigDecimal.ZERO;
        BigDecimal despesasTotais = BigDecimal.ZERO;
        BigDecimal resultadosTotais = BigDecimal.ZERO;

        // Each call starts fresh lists so values from an earlier period are not mixed in.
        mesesPeriodo = new ArrayList<String>();
        toolTipReceitas = new ArrayList<String>();
        toolTipDespesas = new ArrayList<String>();
        toolTipResultados = new ArrayList<String>();
        maiorValor = BigDecimal.ZERO;
        menorValor = BigDecimal.ZERO;

        if (contasFiltradas == null) {
            return;

        }



        receitasValores = new ArrayList<Double>();
        despesasValores = new ArrayList<Double>();
        resultadosValores = new ArrayList<Double>();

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
                
                mesesPeriodo.add(month);
                
                // Strips every character except digits, dot and minus before parsing, so the
                // source text must use a dot as decimal separator; a comma-grouped value such as
                // 1,234.50 becomes 1234.50, but a comma decimal such as 1.234,50 becomes 1.23450.
                BigDecimal receita = new BigDecimal(desempenhoFinanceiro[2].toString().replaceAll("[^0-9.-]", ""));
                BigDecimal despesa = new BigDecimal(desempenhoFinanceiro[3].toString().replaceAll("[^0-9.-]", ""));
                BigDecimal resultado = new BigDecimal(desempenhoFinanceiro[4].toString().replaceAll("[^0-9.-]", ""));

                
                if (maiorValor.compareTo(receita) < 0) {
                   
                    maiorValor = receita;
                }
                if (maiorValor.compareTo(despesa) < 0) {

                    maiorValor = despesa;
                }
                // menorValor starts at zero, so it only moves when some result is negative; it
                // stays zero when all results are zero or positive.
                if (menorValor .compareTo(resultado) > 0) {
                    menorValor = resultado;
                }
                
                
            	toolTipReceitas.add(decimalFormat.format(receita.doubleValue()));
            	toolTipDespesas.add(decimalFormat.format(despesa.doubleValue()));
            	toolTipResultados.add(decimalFormat.format(resultado.doubleValue()));
            	
            	
        		receitasValores.add(receita.doubleValue());
        		despesasValores.add(despesa.doubleValue());
        		resultadosValores.add(resultado.doubleValue());
        		

                receitasTotais = receitasTotais.add(receita);
                despesasTotais = despesasTotais.add(despesa);
                resultadosTotais = resultadosTotais.add(resultado);
                
                
                String variacaoPercentText;
                String variacaoReaisText;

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
                            // A positive result after a zero one has no defined percentage, so the
                            // text is marked NaN; a zero or negative result after zero shows 0%.
                            variacaoPercentText = resultado.compareTo(BigDecimal.ZERO) > 0
                                    ? "🔻NaN%" // Caso o anterior seja 0 e o atual positivo
                                    : "0%"; // Caso o anterior seja 0 e o atual não seja positivo
                        } else {
                            // Calcula o valor absoluto da variação percentual
                            BigDecimal variacaoAbsoluta = diferenca.abs();
                            BigDecimal baseAbsoluta = resultadoAnterior.abs();
                            // Previous 400, current 300 gives |−100| / 400 = 0.2500, which the
                            // percent pattern prints as -25.00%.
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
            // precision minus scale is the count of integer digits: 12345.67 has precision 7 and
            // scale 2, giving magnitude 5 and factor 100000.
            int magnitude = maiorValor.precision() - maiorValor.scale();

            BigDecimal fator;
            if (magnitude >= 0) {
                fator = BigDecimal.TEN.pow(magnitude);
            } else {
                int positiveMagnitude = -magnitude;
                // For values below 1 the factor is a power of ten below one; dividing by an exact
                // power of ten never needs rounding, so UNNECESSARY cannot throw here.
                fator = BigDecimal.ONE.divide(BigDecimal.TEN.pow(positiveMagnitude), positiveMagnitude, RoundingMode.UNNECESSARY);
            }

            // Rounds maiorValorVendas, not maiorValor, up to a multiple of the factor; with
            // maiorValorVendas at its initial zero the result is 0.00.
            BigDecimal arredondado = maiorValorVendas.divide(fator, 0, RoundingMode.UP).multiply(fator);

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

            // Also rounds maiorValorVendas, and this block only runs when menorValor is positive,
            // which the update above never produces from its zero start.
            BigDecimal arredondado = maiorValorVendas.divide(fator, 0, RoundingMode.UP).multiply(fator);

            arredondado = arredondado.setScale(2, RoundingMode.HALF_UP);

            menorValor = arredondado;
        }


        // Without mudarText the totals and table are computed but left off screen; only the fields
        // for the chart and tooltips change.
        if (mudarText) {
            lblTotalReceitasValores.setText(decimalFormat.format(receitasTotais));
            lblTotalDespesasValores.setText(decimalFormat.format(despesasTotais));
            lblTotalResultadosValores.setText(decimalFormat.format(resultadosTotais));

            tableViewer.setContentProvider(ArrayContentProvider.getInstance());
            tableViewer.setInput(desempenhoFinanceiroArray);

            tableViewer.refresh();
        }
    }


    private static final Map<String, String> monthTranslationMap = new HashMap<>();

    static {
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

    /**
     * Unknown names, including ones in other case or language, are returned unchanged.
     */
    public static String translateMonth(String monthInEnglish) {
        return monthTranslationMap.getOrDefault(monthInEnglish, monthInEnglish); // Se não encontrar, retorna o original.
    }
   
  
}
