package br.com.velvonor.ecf.telas.views;
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelDoGestorViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;

import com.ibm.icu.text.DecimalFormat;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

// Dashboard view: fills the sales, overdue and accounts-payable/receivable labels and tables.
public class PainelDoGestorView extends ViewPart {

	private PainelDoGestorViewModel viewModel = new PainelDoGestorViewModel();
	
	private Label lblTotalRecAtraso, lblTotalPagAtraso, lblQntPagAtraso, lblQntRecAtraso,
				  lblTotalReceberData, lblQntRec, lblTotalPagarData, lblQntPag, lblQntSaldoPrev,
				  lblVendasDoDiaValores, lblQntVendasDia;
	
	private DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));
	
	private Label lblQntVendasMes, lblVendasDoMesValores;

	private TableViewer tableViewerVenda;

	private Label lblTotalVendasValores, lblTotalSaldo;

	private List<Double> vendasValores = new ArrayList<Double>();
	
	private List<Integer> qtdVendas = new ArrayList<Integer>();

	
	private BigDecimal valoresMesPagarAnt = BigDecimal.ZERO, valoresMesPagarAtual = BigDecimal.ZERO,
				       valoresMesReceberAnt = BigDecimal.ZERO, valoresMesReceberAtual = BigDecimal.ZERO;
	
	private Label lblValorPagarAnt;
	
	private LocalDate currentLocalDate = LocalDateTime.now().toLocalDate();

	private List<Object[]> comparativoListaVendasDiaOntem, comparativoListaVendasDiaHoje,
						   comparativoListaVendasMesAtual, comparativoListaVendasMesPassado;
	
	private Label lblPorcentagemVendasDia, lblValorComparativoVendasDia,
				  lblValorComparativoVendasMes, lblPorcentagemVendasMes, 
				  lblValorReceberAnt;
	
	private BigDecimal maiorValorVendas = BigDecimal.ZERO;
	
	private List<String> toolTipVendas = new ArrayList<String>();
	
	
	/**
	 * Builds the 12-month sales table from rows of the form [label, value, quantity at index 3].
	 * Each row gets the month-over-month change in reais and percent. The largest value is kept,
	 * rounded up, as a chart ceiling. A null list leaves all state untouched.
	 */
	private void vendas12Meses(List<Object[]> contasFiltradas) {
	    List<Object[]> vendas12MesesArray = new ArrayList<Object[]>();
	    BigDecimal resultadosTotais = BigDecimal.ZERO;

	    if (contasFiltradas == null) {
	        return;
	    }
	    
	    // Resets the chart and tooltip state on each call so that data from a previous run is not
	    // appended to.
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
	            // Strips every character except digits, dots and minus signs before parsing. A
	            // comma decimal separator is dropped rather than converted. An empty result throws
	            // NumberFormatException, which the catch below turns into a zero row.
	            BigDecimal valorVenda = new BigDecimal(vendas12Meses[2].toString().replaceAll("[^0-9.-]", ""));
	            if (this.maiorValorVendas.compareTo(valorVenda) < 0) {
	                this.maiorValorVendas = valorVenda;
	            }
	            String valor = formatarComoMoeda(vendas12Meses[2]);
	            resultadosTotais = resultadosTotais.add(valorVenda);
	            this.toolTipVendas.add(decimalFormat.format(valorVenda.doubleValue()));
	            this.vendasValores.add(valorVenda.doubleValue());
	            // Assumes column 3 holds a Number; anything else throws ClassCastException, which
	            // the catch does not handle.
	            int quantidade = ((Number) vendas12Meses[3]).intValue();
	            this.qtdVendas.add(quantidade);
	            String ticketMedio;
	            if (quantidade > 0) {
	                // Average ticket is value divided by quantity, to 2 places rounded half up.
	                // For example, 1000 over 3 gives 333.33. A quantity of zero skips the division
	                // and shows a zero ticket.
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
	                // Compares the formatted strings, so this branch only fires when both texts
	                // match the currency format's zero exactly.
	                if (valor.equals("R$ 0,00") && ticketMedio.equals("R$ 0,00")) {
	                    variacaoPercentText = "0%";
	                    variacaoReaisText = "R$ 0,00";
	                } else {
	                    // valorAnterior is non-null here because row 0 always takes the "-" branch
	                    // and every parsed row updates it. A row that failed to parse does not
	                    // update it, so the next row compares against the last good value.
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
	                        // Percentage is |change| / |previous| to 4 places; the sign is applied
	                        // afterwards from the direction of the change. For example, 150 after
	                        // 100 gives 0.5000, shown as +50.00%.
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
	            vendas12MesesArray.add(new Object[]{vendas12Meses[0], valor, quantidade, ticketMedio, variacaoPercentText, variacaoReaisText});

	        } catch (NumberFormatException e) {
	            // A row that cannot be parsed still gets a placeholder so the table keeps one line
	            // per input row. It adds nothing to the totals, chart values or tooltips.
	            vendas12MesesArray.add(new Object[]{vendas12Meses[0], "0", 0, "R$ 0,00", (i == 0) ? "-" : "0%", (i == 0) ? "-" : "R$ 0,00"});
	        }
	    }
	    // Round the largest value up to its order of magnitude
	    if (this.maiorValorVendas.compareTo(BigDecimal.ZERO) > 0) {
	        // Digits left of the decimal point. For example, 12345.67 has precision 7 and scale 2,
	        // so magnitude is 5 and the factor is 100000. For 0.045 the precision is 2 and the
	        // scale is 3, so magnitude is -1 and the factor is 0.1.
	        int magnitude = this.maiorValorVendas.precision() - this.maiorValorVendas.scale();
	        BigDecimal fator;
	        if (magnitude >= 0) {
	            fator = BigDecimal.TEN.pow(magnitude);
	        } else {
	            int negMagnitude = -magnitude;
	            fator = BigDecimal.ONE.divide(BigDecimal.TEN.pow(negMagnitude), negMagnitude, RoundingMode.UNNECESSARY);
	        }
	        // Divides by the factor, rounds up to a whole number, then scales back. For example,
	        // 12345.67 becomes 1 * 100000 = 100000.00, and 0.045 becomes 1 * 0.1 = 0.10.
	        BigDecimal arredondado = this.maiorValorVendas.divide(fator, 0, RoundingMode.UP).multiply(fator);
	        arredondado = arredondado.setScale(2, RoundingMode.HALF_UP);
	        this.maiorValorVendas = arredondado;
	    }
	    
	    lblTotalVendasValores.setText(decimalFormat.format(resultadosTotais));
	    tableViewerVenda.setContentProvider(ArrayContentProvider.getInstance());
	    tableViewerVenda.setInput(vendas12MesesArray);
	    tableViewerVenda.refresh();
	}

	
	/**
	 * Returns the plain string "0", not a currency string, for null or non-numeric input.
	 */
	private String formatarComoMoeda(Object valor) {
	    try {
	        if (valor == null) {
	            return "0";
	        } else {
	            double numero = Double.parseDouble(valor.toString());
	            return decimalFormat.format(numero);
                }
	    } catch (NumberFormatException e) {
	        return "0";
	    }
	}

	
	/**
	 * Totals overdue payables and receivables by type code at index 2, using the amount at index 7
	 * after calcularJuros. Rows with any other code are ignored. A null amount counts as zero only
	 * for payables; for a receivable it throws NullPointerException.
	 */
	private void contasAtrasadas(List<Object[]> contasFiltradas, boolean mudarText) {
		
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
				totalVencidasReceber = totalVencidasReceber.add(new BigDecimal(contaPagarReceber[7].toString()));
				qntVenRec += 1;
			}
		}
		
		if(mudarText) {
			lblTotalRecAtraso.setText(decimalFormat.format(totalVencidasReceber));
			lblTotalPagAtraso.setText(decimalFormat.format(totalVencidasPagar));
			lblQntPagAtraso.setText(Integer.toString(qntVenPag));
			lblQntRecAtraso.setText(Integer.toString(qntVenRec));
		}
	}
	
	
	/**
	 * Same totals as contasAtrasadas, for accounts due in the period. With mudarText it fills the
	 * period labels. Otherwise it stores the totals as the previous month ("ant") or the current
	 * month, and refreshes the previous-month labels.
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
				totalReceber = totalReceber.add(new BigDecimal(contaPagarReceber[7].toString()));
				qntRec += 1;
			}
		}
		 
		// Count difference is payables minus receivables, while the balance label below shows
		// receivables minus payables.
		final int qntSaldoPrev = qntPag - qntRec;
		
		if(mudarText) {
			lblTotalReceberData.setText(decimalFormat.format(totalReceber));
			lblTotalPagarData.setText(decimalFormat.format(totalPagar));
			lblTotalSaldo.setText(decimalFormat.format(totalReceber.subtract(totalPagar)));
			lblQntRec.setText(Integer.toString(qntRec));
			lblQntPag.setText(Integer.toString(qntPag));
			lblQntSaldoPrev.setText(Integer.toString(qntSaldoPrev));
		}
		else {
			
			if("ant".equals(filtro)) {
				
				this.valoresMesPagarAnt = totalPagar;
				this.valoresMesReceberAnt = totalReceber;
				
			}
			else {
				this.valoresMesPagarAtual = totalPagar;
				this.valoresMesReceberAtual = totalReceber;

			}
				
		
			
			if(this.valoresMesPagarAnt != null &&  this.valoresMesPagarAtual != null) {
				
				lblValorPagarAnt.setText(decimalFormat.format(this.valoresMesPagarAnt));
				lblValorReceberAnt.setText(decimalFormat.format(this.valoresMesReceberAnt));

				
				// These are reference comparisons with BigDecimal.ZERO, not value comparisons. A
				// computed zero such as 0.00 passes them.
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
	
	
	
	/**
	 * Each row overwrites the labels, so only the last row's value and count are shown.
	 */
	private void vendasDia(List<Object[]> vendasFiltradas) {
		
		
		for(Object[] vendasDoDia : vendasFiltradas ) {
			BigDecimal vendasDia = BigDecimal.ZERO;
			
			vendasDia = vendasDia.add(new BigDecimal(vendasDoDia[0].toString()));
			lblVendasDoDiaValores.setText(decimalFormat.format(vendasDia));
			lblQntVendasDia.setText(vendasDoDia[1].toString());
			
		}
		
	}
	
	
	/**
	 * Labels show the running sum and the last row's count.
	 */
	private void vendasMes(List<Object[]> vendasFiltradas, boolean mudarText) {
	
		BigDecimal vendasMes = BigDecimal.ZERO;

		for(Object[] vendasDoMes : vendasFiltradas ) {
			vendasMes = vendasMes.add(new BigDecimal(vendasDoMes[0].toString()));
			if(mudarText) {
				lblVendasDoMesValores.setText(decimalFormat.format(vendasMes));
				lblQntVendasMes.setText(vendasDoMes[1].toString());
				
			}
			
		}
		
	}
	
	
	/**
	 * Compares today's sales with the most recent earlier day that has sales, looking back up to
	 * 15 days. If no such day exists, the comparison labels are left unchanged.
	 */
	private void comparativoVendasDia() {
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		LocalDate beforeLocalDate = this.currentLocalDate;
		Date currentDate = Date.from(currentLocalDate.atStartOfDay(defaultZoneId).toInstant());
		Date beforeDate = Date.from(beforeLocalDate.atStartOfDay(defaultZoneId).toInstant());
		this.comparativoListaVendasDiaHoje = viewModel.getVendasPainel(currentDate, currentDate);
		final int QUINZE_DIAS = 15;
		BigDecimal vendasDia = BigDecimal.ZERO, vendasDiaOntem = BigDecimal.ZERO;
		int count = 0, subirData = 1;
		

		for (Object[] vendasDoDia : this.comparativoListaVendasDiaHoje) {
			vendasDia = vendasDia.add(new BigDecimal(vendasDoDia[0].toString()));
		}
		
		// Go back day by day until a day with sales is found
		for (count = 0; count < QUINZE_DIAS ; count++) {
			
				// Steps back one day per iteration. vendasDiaOntem is never reset, so totals from
				// earlier empty days carry forward; they sum to zero until a day with sales is
				// reached.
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
							    // Percent change is (today - previous) / |previous| * 100, rounded
							    // to 2 places. For example, 120 against 100 gives 20.00%, shown
							    // with an up arrow. Zero or a negative value shows a down arrow.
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
	
	
	/**
	 * Compares the current calendar month's sales with the most recent of the previous two months
	 * that has sales. If both months are empty, the labels are left unchanged.
	 */
	private void comparativoVendasMes() {
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		LocalDate initial = LocalDate.now(), startSales , endSales ; 
		startSales = initial.withDayOfMonth(1);
		endSales = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		Date currentDate = Date.from(startSales.atStartOfDay(defaultZoneId).toInstant());
		Date endSalesDate = Date.from(endSales.atStartOfDay(defaultZoneId).toInstant());
		this.comparativoListaVendasMesAtual = viewModel.getVendasPainel(currentDate, endSalesDate);
		BigDecimal vendasMes = BigDecimal.ZERO, vendasMesPassado = BigDecimal.ZERO;
		int mesesAVoltar = 2, count = 0;
		

		for (Object[] vendasDoMesAtual : this.comparativoListaVendasMesAtual) {
			vendasMes = vendasMes.add(new BigDecimal(vendasDoMesAtual[0].toString()));
		}
		

		// Go back month by month until a month with sales is found
		for (count = 0; count < mesesAVoltar ; count++) {
			
				startSales = startSales.minusMonths(1);
				// endSales is set to the last day of the month at midnight, so whether sales made
				// on that day are included depends on how getVendasPainel treats the end date.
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
