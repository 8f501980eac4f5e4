/*
 * Spreads a sale-level discount, given as a fixed amount or a percentage, across the items of a
 * sale and records each item's share on the item itself. Every lancar method first turns the
 * discount into both a money total and a percentage. It then walks the items in list order, gives
 * each its proportional share while a running total counts down, and rejects a share that reaches
 * the item's remaining value by warning through NotifierHelper and throwing. In the variants that
 * also take valorTotalComDesconto, the logged company's isUtilizarValorPrazo preference triggers a
 * second spread on a-prazo prices into valorDescontoPrazo. Items are changed in place, and changes
 * made before an exception stay. Beside this sit a discount-authorization check and a check of an
 * MDF-e issue date against a release date.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.interfaces.IVenda;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no fields; every method works on the objects passed in.
 */
public class VendasHelper {

	/**
	 * Returns true at once for a zero or negative amount. A positive amount passes only if the
	 * other overload approves it, and then the document is flagged with
	 * setDescontoAutorizado(true) so later calls are answered by that flag. A null amount throws
	 * NullPointerException at compareTo.
	 */
	public static boolean isDescontoAutorizado(BigDecimal valorDesconto,
		IVenda documentoFiscal) {
	    if (valorDesconto.compareTo(BigDecimal.ZERO) > 0) {
		if (!isDescontoAutorizado(documentoFiscal)) {
		    return false;
		}
		documentoFiscal.setDescontoAutorizado(true);
	    }
	    return true;
	}
	
	/**
	 * A document already flagged passes without asking again; otherwise the answer comes from
	 * ValidatorHelper.verificarAplicacaoDescontoVenda() and is returned without being recorded on
	 * the document.
	 */
	public static boolean isDescontoAutorizado(IVenda documentoFiscal) {
	    if (documentoFiscal.isDescontoAutorizado()) {
		return true;
	    }else if (ValidatorHelper.verificarAplicacaoDescontoVenda()) {
		return true;
	    }
	    return false;
	}
	
	/**
	 * Adds each item's share to the valorDesconto it already holds. Every element of itens is cast
	 * to IItemVenda, so the list must hold only such objects. A null or non-positive discount
	 * changes nothing.
	 */
	public static <T> void lancarDescontoItem(BigDecimal valorDesconto,
		boolean isPercentual,
		BigDecimal valorTotalDocumento, List<T> itens) throws Exception {
	    if (valorDesconto == null || valorDesconto.compareTo(BigDecimal.ZERO) <= 0) {
		return;
	    }
	    // Counts down once per item so the last item in list order can be recognized and given the
	    // leftover amount.
	    int quantidadeItens = itens.size();
	    BigDecimal totalDesconto = BigDecimal.ZERO;
	    if (!isPercentual) {
		// Only an amount strictly above the document total is rejected here; the per-item check
		// below catches a share that reaches an item's value.
		if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		// Keeps the money amount in totalDesconto and rewrites valorDesconto as a percentage of
		// the document total: 10 off a total of 200 becomes 5.
		totalDesconto = valorDesconto;
		valorDesconto = MoneyHelper.dividir(
			valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
			valorTotalDocumento);
	    } else {
		// A percentage becomes money over the document total: 5 percent of 200 gives 10.
		totalDesconto = MoneyHelper.dividir(MoneyHelper
			.multiplicar(valorDesconto, valorTotalDocumento),
			MoneyHelper.ONE_HUNDRED);
	    }
	    for (T prod : itens) {
		IItemVenda item = (IItemVenda) prod;
		BigDecimal descontoItem = BigDecimal.ZERO;
		BigDecimal valorItem = item.getQuantidade().multiply(
			item.getValorUnitario());
		// The last item takes whatever is left of totalDesconto instead of its computed share, so
		// rounding in MoneyHelper.dividir cannot leave part of the discount unassigned. With 5
		// percent over items worth 150 and 50, the first gets 7.50, leaving 2.50 for the last. A
		// one-item list gives that item the whole amount.
		if (quantidadeItens == 1) {
		    descontoItem = totalDesconto;
		} else {
		    descontoItem = MoneyHelper.dividir(
			    valorItem.multiply(valorDesconto),
			    MoneyHelper.ONE_HUNDRED);
		}
		// The new share must be strictly below the item's value net of its existing discount;
		// otherwise the user is warned and a plain Exception is thrown, with earlier items already
		// changed.
		if (valorItem.subtract(item.getValorDesconto()).compareTo(
			descontoItem) <= 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		// Never adds more than is still left to distribute.
		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
		    item.setValorDesconto(item.getValorDesconto().add(
			    descontoItem));
		} else {
		    item.setValorDesconto(item.getValorDesconto().add(
			    totalDesconto));
		}
		

		// The running total is floored at zero so a share larger than the remainder cannot make it
		// negative.
		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
		    totalDesconto = totalDesconto.subtract(descontoItem);
		} else {
		    totalDesconto = BigDecimal.ZERO;
		}
		quantidadeItens--;
	    }

	}

	/**
	 * Like the three-argument overload, but the percentage is based on the already discounted
	 * total and items are measured net of their current discount. With the a-prazo preference on,
	 * a second pass repeats the spread on a-prazo prices into valorDescontoPrazo.
	 */
	public static <T> void lancarDescontoItem(BigDecimal valorDesconto,
		boolean isPercentual,
		BigDecimal valorTotalDocumento, List<T> itens,
		BigDecimal valorTotalComDesconto) throws Exception {
	    if (valorDesconto == null || valorDesconto.compareTo(BigDecimal.ZERO) <= 0) {
		return;
	    }

	    
	    
	    int quantidadeItens = itens.size();
	    BigDecimal totalDesconto = BigDecimal.ZERO;
	    // The discount already on the document: the gap between the gross and the discounted
	    // totals.
	    BigDecimal descontoAnterior = valorTotalDocumento
			.subtract(valorTotalComDesconto);
	    // Copy taken before valorDesconto is rewritten as a percentage, so the a-prazo pass can
	    // start again from the caller's amount.
	    BigDecimal valorOriginalDesconto = valorDesconto;	
	    if (!isPercentual) {
		if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		totalDesconto = valorDesconto;
		// The percentage uses the discounted total: 18 off a document of 200 already discounted to
		// 180 becomes 10 percent.
		valorDesconto = MoneyHelper.dividir(
			valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
			valorTotalComDesconto);
	    } else {
		// The base is the gross total minus the earlier discount, which equals the discounted
		// total: 10 percent of 200 minus 20 gives 18.
		totalDesconto = MoneyHelper.dividir(MoneyHelper
			.multiplicar(valorDesconto,
				valorTotalDocumento.subtract(descontoAnterior)),
			MoneyHelper.ONE_HUNDRED);			
	    }
	    BigDecimal valorItem=BigDecimal.ZERO;
	    
	    // Same countdown rule as the first overload: items in list order, the last receiving the
	    // remainder.
	    for (T prod : itens) {
		IItemVenda item = (IItemVenda) prod;
		BigDecimal descontoItem = BigDecimal.ZERO;
		
		    // Here valorItem is already net of the item's existing discount, so the check below
		    // compares it directly.
		    valorItem = item.getQuantidade().multiply(
			    item.getValorUnitario()).subtract(item.getValorDesconto());
		if (quantidadeItens == 1) {
		    descontoItem = totalDesconto;		    
		} else {
		    descontoItem = MoneyHelper.dividir(
			    valorItem.multiply(valorDesconto),
			    MoneyHelper.ONE_HUNDRED);		   
		}
		// Strictly smaller is required, so a share equal to the item's net value is rejected.
		if (valorItem.compareTo(
			descontoItem) <= 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
			
		    item.setValorDesconto(item.getValorDesconto().add(
			    descontoItem));
		} else {
		    item.setValorDesconto(item.getValorDesconto().add(
			    totalDesconto));
		}
		

		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
		    totalDesconto = totalDesconto.subtract(descontoItem);
		} else {
		    totalDesconto = BigDecimal.ZERO;
		}
		quantidadeItens--;
	    }
	    
	    
	  // A-prazo pass, run only when the logged company's preference asks for it; the cash
	  // discounts set above stay in place even if this pass throws.
	  if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
		  if (valorOriginalDesconto == null || valorOriginalDesconto.compareTo(BigDecimal.ZERO) <= 0) {
				return;
			    }
		  // valorDesconto holds the cash percentage at this point, so the caller's amount is
		  // restored before converting again.
		  valorDesconto = valorOriginalDesconto;	    
		  BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
		    // The cash gap between gross and discounted totals is reused as the earlier a-prazo
		    // discount.
		    BigDecimal descontoAnteriorPrazo = valorTotalDocumento
					.subtract(valorTotalComDesconto);
		    BigDecimal valorTotalDocumentoPrazo = BigDecimal.ZERO;
		    		    
		    // Builds the a-prazo total: per item, quantity times the product's a-prazo price, or
		    // its commercial unit price when that is null, plus the item's a-prazo service fee,
		    // with a null fee counting as zero. Two units at a-prazo price 55 with fee 5 add 120.
		    for (T produto : itens) {
				IItemVenda itemPrazo = (IItemVenda) produto;
				BigDecimal taxaServico = (itemPrazo
						.getValorTaxaServicoPrazo() != null ? itemPrazo
						.getValorTaxaServicoPrazo() : BigDecimal.ZERO);
				valorTotalDocumentoPrazo = valorTotalDocumentoPrazo
						.add(itemPrazo.getQuantidade().multiply(
								itemPrazo.getProduto().getValorAPrazo() != null ? itemPrazo
										.getProduto().getValorAPrazo()
										.add(taxaServico)
										: itemPrazo.getProduto()
												.getValorUnitarioComercial()
												.add(taxaServico)));
			    }	    
		    if (!isPercentual) {
			// The fixed amount is still checked against the cash document total, not the a-prazo
			// one.
			if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
			    NotifierHelper
				    .notifyWarn("Atenção!",
					    "O valor do desconto não pode ser maior ou igual ao valor total do item");
			    throw new Exception();
			}
			totalDescontoPrazo = valorDesconto;
			// Converted to a percentage of the a-prazo total: 12 over 120 gives 10.
			valorDesconto = MoneyHelper.dividir(
				valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
				valorTotalDocumentoPrazo);
		    } else {				
			// Percentage case: applied to the a-prazo total minus the cash gap computed above.
			totalDescontoPrazo = MoneyHelper.dividir(MoneyHelper
				.multiplicar(valorDesconto,
					valorTotalDocumentoPrazo.subtract(descontoAnteriorPrazo)),
				MoneyHelper.ONE_HUNDRED);			
		    }	    
		    BigDecimal valorItemPrazo = BigDecimal.ZERO;	    
		    for (T prod : itens) {			
			IItemVenda item = (IItemVenda) prod;
			BigDecimal descontoItemPrazo = BigDecimal.ZERO;
			valorItemPrazo = BigDecimal.ZERO;
			 BigDecimal taxaServico = (item
						.getValorTaxaServicoPrazo() != null ? item
						.getValorTaxaServicoPrazo() : BigDecimal.ZERO);
			// Uses the same per-item a-prazo value as the total, so shares stay proportional to
			// it.
			valorItemPrazo  = item.getQuantidade().multiply(
				 item.getProduto().getValorAPrazo() != null ? item
							.getProduto().getValorAPrazo()
							.add(taxaServico)
							: item.getProduto()
									.getValorUnitarioComercial()
									.add(taxaServico));
			if (quantidadeItens == 1) {
			    descontoItemPrazo = totalDescontoPrazo;
			} else {		
			    descontoItemPrazo = MoneyHelper.dividir(
				    valorItemPrazo.multiply(valorDesconto),
				    MoneyHelper.ONE_HUNDRED);
			}
			// An item with an existing a-prazo discount gets the share added after the same strict
			// below-value check used in the cash pass. An item whose a-prazo discount is null is
			// simply given its share, with no check and without reducing totalDescontoPrazo or the
			// counter.
			if(item.getValorDescontoPrazo()!=null){
			if (valorItemPrazo.subtract(item.getValorDescontoPrazo()).compareTo(
				descontoItemPrazo) > 0) {
			      if(totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
					BigDecimal.ZERO) >= 0){
					item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(descontoItemPrazo));
				    }else{
					item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(totalDescontoPrazo));
				    }
				
				    if (totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
					    BigDecimal.ZERO) >= 0) {
					totalDescontoPrazo = totalDescontoPrazo.subtract(descontoItemPrazo);
				    } else {
					totalDescontoPrazo = BigDecimal.ZERO;
				    }
				    quantidadeItens--;
				}else{
				NotifierHelper
					.notifyWarn("Atenção!",
						"O valor do desconto não pode ser maior ou igual ao valor total do item");
				throw new Exception();
			    }
			
			}else{
				item.setValorDescontoPrazo(descontoItemPrazo);	
			}
	    }
	    }
		    
		   	  
	}
	
	/**
	 * Replaces rather than adds: a positive discount overwrites each item's valorDesconto, and in
	 * the a-prazo pass its valorDescontoPrazo, with the new share. A fixed amount becomes a
	 * percentage of the gross total, while a percentage is applied to the discounted total.
	 */
	public static <T> void lancarDescontoItemFormaPagamento(BigDecimal valorDesconto,
			boolean isPercentual,
			BigDecimal valorTotalDocumento, List<T> itens,
			BigDecimal valorTotalComDesconto) throws Exception {
			    // A zero or negative discount clears every item's cash discount before the method
			    // returns.
			    if (valorDesconto.compareTo(BigDecimal.ZERO) <= 0) {
				for (T prod : itens) {
					IItemVenda item = (IItemVenda) prod;
					item.setValorDesconto(BigDecimal.ZERO);
				}			
				  
			        }
		        // After the reset above, a non-positive discount ends the method here.
		        if (valorDesconto == null || valorDesconto.compareTo(BigDecimal.ZERO) <= 0) {
			    return;
			    }
		
		        		    
		    // Counts down once per item so the last one in list order receives the remainder of
		    // totalDesconto.
		    int quantidadeItens = itens.size();
		    BigDecimal totalDesconto = BigDecimal.ZERO;
		    BigDecimal descontoAnterior = valorTotalDocumento
				.subtract(valorTotalComDesconto);
		    BigDecimal valorOriginalDesconto = valorDesconto;	
		    
		    if (!isPercentual) {
			if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
			    NotifierHelper
				    .notifyWarn("Atenção!",
					    "O valor do desconto não pode ser maior ou igual ao valor total do item");
			    throw new Exception();
			}
			
			totalDesconto = valorDesconto;
			// Divides by the gross total, unlike lancarDescontoItemDelivery, which divides by the
			// discounted one: 10 off 200 becomes 5 percent.
			valorDesconto = MoneyHelper.dividir(
				valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
				valorTotalDocumento);
		    } else {
			totalDesconto = MoneyHelper.dividir(MoneyHelper
				.multiplicar(valorDesconto,
					valorTotalDocumento.subtract(descontoAnterior)),
				MoneyHelper.ONE_HUNDRED);
		
		    }
		    BigDecimal valorItem=BigDecimal.ZERO;
		    // Cash pass: each share is measured against the item's gross value, quantity times
		    // unit price.
		    for (T prod : itens) {
		    	System.out.println("valorDesconto for funcao helper"+ valorDesconto);
			IItemVenda item = (IItemVenda) prod;
			BigDecimal descontoItem = BigDecimal.ZERO;
			
			    valorItem = item.getQuantidade().multiply(
				    item.getValorUnitario());
			if (quantidadeItens == 1) {
			    descontoItem = totalDesconto;
				
			} else {
			    descontoItem = MoneyHelper.dividir(
				    valorItem.multiply(valorDesconto),
				    MoneyHelper.ONE_HUNDRED);			
			}
			// The check uses the item's old discount, which is then replaced by the new share
			// instead of being increased.
			if (valorItem.subtract(item.getValorDesconto()).compareTo(
				descontoItem) <= 0) {
			    NotifierHelper
				    .notifyWarn("Atenção!",
					    "O valor do desconto não pode ser maior ou igual ao valor total do item");
				    
			    throw new Exception();
			}
			
			if (totalDesconto.subtract(descontoItem).compareTo(
				BigDecimal.ZERO) >= 0) {
			    item.setValorDesconto(descontoItem);			    
			    
			} else {
			    item.setValorDesconto(totalDesconto);
			}
			
	
			if (totalDesconto.subtract(descontoItem).compareTo(
				BigDecimal.ZERO) >= 0) {
			    totalDesconto = totalDesconto.subtract(descontoItem);
			} else {
			    totalDesconto = BigDecimal.ZERO;
			}
			quantidadeItens--;
			if (valorDesconto.compareTo(BigDecimal.ZERO)==0) {
				System.out.println("ENTROU IF FUNCAO");
				
			}			
		    }
		    
		    
		  // A-prazo pass, only with the company preference on; it mirrors the one in
		  // lancarDescontoItem except for overwriting.
		  if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			  if (valorOriginalDesconto == null || valorOriginalDesconto.compareTo(BigDecimal.ZERO) <= 0) {
					return;
				    }
			  valorDesconto = valorOriginalDesconto;	    
			  BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
			    BigDecimal descontoAnteriorPrazo = valorTotalDocumento
						.subtract(valorTotalComDesconto);
			    BigDecimal valorTotalDocumentoPrazo = BigDecimal.ZERO;
			    		    
			    for (T produto : itens) {
					IItemVenda itemPrazo = (IItemVenda) produto;
					BigDecimal taxaServico = (itemPrazo
							.getValorTaxaServicoPrazo() != null ? itemPrazo
							.getValorTaxaServicoPrazo() : BigDecimal.ZERO);
					valorTotalDocumentoPrazo = valorTotalDocumentoPrazo
							.add(itemPrazo.getQuantidade().multiply(
									itemPrazo.getProduto().getValorAPrazo() != null ? itemPrazo
											.getProduto().getValorAPrazo()
											.add(taxaServico)
											: itemPrazo.getProduto()
													.getValorUnitarioComercial()
													.add(taxaServico)));
				    }	    
			    if (!isPercentual) {
				if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
				    NotifierHelper
					    .notifyWarn("Atenção!",
						    "O valor do desconto não pode ser maior ou igual ao valor total do item");
				    throw new Exception();
				}
				totalDescontoPrazo = valorDesconto;
				valorDesconto = MoneyHelper.dividir(
					valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
					valorTotalDocumentoPrazo);
			    } else {				
				totalDescontoPrazo = MoneyHelper.dividir(MoneyHelper
					.multiplicar(valorDesconto,
						valorTotalDocumentoPrazo.subtract(descontoAnteriorPrazo)),
					MoneyHelper.ONE_HUNDRED);			
			    }	    
			    BigDecimal valorItemPrazo = BigDecimal.ZERO;	    
			    for (T prod : itens) {			
				IItemVenda item = (IItemVenda) prod;
				BigDecimal descontoItemPrazo = BigDecimal.ZERO;
				valorItemPrazo = BigDecimal.ZERO;
				 BigDecimal taxaServico = (item
							.getValorTaxaServicoPrazo() != null ? item
							.getValorTaxaServicoPrazo() : BigDecimal.ZERO);
				valorItemPrazo  = item.getQuantidade().multiply(
					 item.getProduto().getValorAPrazo() != null ? item
								.getProduto().getValorAPrazo()
								.add(taxaServico)
								: item.getProduto()
										.getValorUnitarioComercial()
										.add(taxaServico));
				if (quantidadeItens == 1) {
				    descontoItemPrazo = totalDescontoPrazo;
				} else {		
				    descontoItemPrazo = MoneyHelper.dividir(
					    valorItemPrazo.multiply(valorDesconto),
					    MoneyHelper.ONE_HUNDRED);
				}
				// Same rule as the a-prazo pass in lancarDescontoItem, but an existing a-prazo
				// discount is overwritten with the share instead of added to.
				if(item.getValorDescontoPrazo()!=null){
				if (valorItemPrazo.subtract(item.getValorDescontoPrazo()).compareTo(
					descontoItemPrazo) > 0) {
				      if(totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
						BigDecimal.ZERO) >= 0){
						item.setValorDescontoPrazo(descontoItemPrazo);
					    }else{
						item.setValorDescontoPrazo(totalDescontoPrazo);
					    }					
					    if (totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
						    BigDecimal.ZERO) >= 0) {
						totalDescontoPrazo = totalDescontoPrazo.subtract(descontoItemPrazo);
					    } else {
						totalDescontoPrazo = BigDecimal.ZERO;
					    }
					    quantidadeItens--;
					}else{
					NotifierHelper
						.notifyWarn("Atenção!",
							"O valor do desconto não pode ser maior ou igual ao valor total do item");
					throw new Exception();
				    }				
				}else{
					item.setValorDescontoPrazo(descontoItemPrazo);	
				}
		    }
		    }
			    		    		   	  
		} 
	/**
	 * Delivery variant. In the cash pass it adds to the existing discounts like
	 * lancarDescontoItem. Its a-prazo pass treats a null service fee as zero.
	 */
	public static <T> void lancarDescontoItemDelivery(BigDecimal valorDesconto,
		boolean isPercentual,
		BigDecimal valorTotalDocumento, List<T> itens,
		BigDecimal valorTotalComDesconto) throws Exception {
	    if (valorDesconto == null || valorDesconto.compareTo(BigDecimal.ZERO) <= 0) {
		return;
	    }
	    int quantidadeItens = itens.size();
	    BigDecimal totalDesconto = BigDecimal.ZERO;
	    BigDecimal descontoAnterior = valorTotalDocumento
			.subtract(valorTotalComDesconto);
	    BigDecimal valorOriginalDesconto = valorDesconto;	
	    if (!isPercentual) {
		if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		totalDesconto = valorDesconto;
		// As in the second lancarDescontoItem overload, the percentage is based on the discounted
		// total: 18 off 180 gives 10.
		valorDesconto = MoneyHelper.dividir(
			valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
			valorTotalComDesconto);
	    } else {
		totalDesconto = MoneyHelper.dividir(MoneyHelper
			.multiplicar(valorDesconto,
				valorTotalDocumento.subtract(descontoAnterior)),
			MoneyHelper.ONE_HUNDRED);
	
	    }
	    BigDecimal valorItem=BigDecimal.ZERO;
	    
	    // Items are measured net of their current discount, and the last in list order gets the
	    // remainder.
	    for (T prod : itens) {
		IItemVenda item = (IItemVenda) prod;
		BigDecimal descontoItem = BigDecimal.ZERO;
		
		    valorItem = item.getQuantidade().multiply(
			    item.getValorUnitario()).subtract(item.getValorDesconto());
		if (quantidadeItens == 1) {
		    descontoItem = totalDesconto;
		} else {
		    descontoItem = MoneyHelper.dividir(
			    valorItem.multiply(valorDesconto),
			    MoneyHelper.ONE_HUNDRED);
		}
		if (valorItem.compareTo(
			descontoItem) <= 0) {
		    NotifierHelper
			    .notifyWarn("Atenção!",
				    "O valor do desconto não pode ser maior ou igual ao valor total do item");
		    throw new Exception();
		}
		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
		    item.setValorDesconto(item.getValorDesconto().add(
			    descontoItem));
		} else {
		    item.setValorDesconto(item.getValorDesconto().add(
			    totalDesconto));
		}
		

		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) >= 0) {
		    totalDesconto = totalDesconto.subtract(descontoItem);
		} else {
		    totalDesconto = BigDecimal.ZERO;
		}
		quantidadeItens--;
	    }
	    
	    
	  // A-prazo pass, only with the company preference on; it adds to existing a-prazo discounts.
	  if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
		  if (valorOriginalDesconto == null || valorOriginalDesconto.compareTo(BigDecimal.ZERO) <= 0) {
				return;
			    }
		  valorDesconto = valorOriginalDesconto;	    
		  BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
		    BigDecimal descontoAnteriorPrazo = valorTotalDocumento
					.subtract(valorTotalComDesconto);
		    BigDecimal valorTotalDocumentoPrazo = BigDecimal.ZERO;
		    		    
		    for (T produto : itens) {
				IItemVenda itemPrazo = (IItemVenda) produto;
				BigDecimal valorTaxaServico = itemPrazo
						.getValorTaxaServicoPrazo() != null ? itemPrazo
						.getValorTaxaServicoPrazo() : BigDecimal.ZERO;
				valorTotalDocumentoPrazo = valorTotalDocumentoPrazo
						.add(itemPrazo.getQuantidade().multiply(
								itemPrazo.getProduto().getValorAPrazo() != null ? itemPrazo
										.getProduto().getValorAPrazo()
										.add(valorTaxaServico)
										: itemPrazo.getProduto()
												.getValorUnitarioComercial()
												.add(valorTaxaServico)));
			    }	    
		    // The fixed amount is checked against the cash total, then converted over the a-prazo
		    // total.
		    if (!isPercentual) {
			if (valorTotalDocumento.compareTo(valorDesconto) < 0) {
			    NotifierHelper
				    .notifyWarn("Atenção!",
					    "O valor do desconto não pode ser maior ou igual ao valor total do item");
			    throw new Exception();
			}
			totalDescontoPrazo = valorDesconto;
			valorDesconto = MoneyHelper.dividir(
				valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
				valorTotalDocumentoPrazo);
		    } else {				
			totalDescontoPrazo = MoneyHelper.dividir(MoneyHelper
				.multiplicar(valorDesconto,
					valorTotalDocumentoPrazo.subtract(descontoAnteriorPrazo)),
				MoneyHelper.ONE_HUNDRED);			
		    }	    
		    BigDecimal valorItemPrazo = BigDecimal.ZERO;	    
		    for (T prod : itens) {			
			IItemVenda item = (IItemVenda) prod;
			BigDecimal descontoItemPrazo = BigDecimal.ZERO;
			valorItemPrazo = BigDecimal.ZERO;
			BigDecimal valorTaxaServico = item
					  			.getValorTaxaServicoPrazo();  
			if (valorTaxaServico == null) {
				valorTaxaServico = BigDecimal.ZERO;
			}
			// When the product has no a-prazo price, the fee is added to the commercial unit price
			// before multiplying by the quantity.
			if(item.getValorDescontoPrazo()!=null){
			valorItemPrazo  = item.getQuantidade().multiply(
				 item.getProduto().getValorAPrazo() != null ? item
							.getProduto().getValorAPrazo()
							.add(valorTaxaServico)
							: 
								item.getProduto().getValorUnitarioComercial()
				.add(valorTaxaServico));
			}
			else {
				 valorItemPrazo  = item.getQuantidade().multiply(
						 item.getProduto().getValorAPrazo() != null ? item
									.getProduto().getValorAPrazo()
									.add(valorTaxaServico)
									: item.getProduto()
											.getValorUnitarioComercial()
											.add(valorTaxaServico));
				
			}
			if (quantidadeItens == 1) {
			    descontoItemPrazo = totalDescontoPrazo;
			} else {		
			    descontoItemPrazo = MoneyHelper.dividir(
				    valorItemPrazo.multiply(valorDesconto),
				    MoneyHelper.ONE_HUNDRED);
			}
			// An item with an existing a-prazo discount gets the share added only if it stays
			// strictly below the item's a-prazo value; a null a-prazo discount is just set to the
			// share without touching the running total.
			if(item.getValorDescontoPrazo()!=null){
			if (valorItemPrazo.subtract(item.getValorDescontoPrazo()).compareTo(
				descontoItemPrazo) > 0) {
			      if(totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
					BigDecimal.ZERO) >= 0){
					item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(descontoItemPrazo));
				    }else{
					item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(totalDescontoPrazo));
				    }					
				    if (totalDescontoPrazo.subtract(descontoItemPrazo).compareTo(
					    BigDecimal.ZERO) >= 0) {
					totalDescontoPrazo = totalDescontoPrazo.subtract(descontoItemPrazo);
				    } else {
					totalDescontoPrazo = BigDecimal.ZERO;
				    }
				    quantidadeItens--;
				}else{
				NotifierHelper
					.notifyWarn("Atenção!",
						"O valor do desconto não pode ser maior ou igual ao valor total do item");
				throw new Exception();
			    }				
			}else{
				item.setValorDescontoPrazo(descontoItemPrazo);	
			}
	    }
	    }
		    
		   	  
	}

	/**
	 * Takes a discount off the items: the amount becomes a percentage of the gross total, and each
	 * item's proportional share, the last taking what remains, is subtracted from its
	 * valorDesconto. Example: 10 off 200 is 5 percent, so an item worth 150 loses 7.50 of
	 * discount. There is no guard for a null or non-positive amount or a zero total.
	 */
	@Deprecated
	public static <T> void removerDesconto(BigDecimal valorDesconto,
		BigDecimal valorTotalDocumento, List<T> itens) {
	    int quantidadeItens = itens.size();
	    BigDecimal totalDesconto = valorDesconto;
	    valorDesconto = MoneyHelper.dividir(
		    valorDesconto.multiply(MoneyHelper.ONE_HUNDRED),
		    valorTotalDocumento);
	    for (T prod : itens) {
		IItemVenda item = (IItemVenda) prod;
		BigDecimal descontoItem = BigDecimal.ZERO;
		BigDecimal valorItem = item.getQuantidade().multiply(
			item.getValorUnitario());
		if (quantidadeItens == 1) {
		    descontoItem = totalDesconto;
		} else {
		    descontoItem = MoneyHelper.dividir(
			    valorItem.multiply(valorDesconto),
			    MoneyHelper.ONE_HUNDRED);
		}
		// A share larger than what is left to remove is cut down to the remainder.
		if (totalDesconto.subtract(descontoItem).compareTo(
			BigDecimal.ZERO) < 0) {
		    descontoItem = totalDesconto;
		}
		// An item whose discount covers the share has it reduced; otherwise its discount is set to
		// zero.
		if (item.getValorDesconto().subtract(descontoItem)
			.compareTo(BigDecimal.ZERO) >= 0) {
		    item.setValorDesconto(item.getValorDesconto().subtract(
			    descontoItem));
		} else {
		    descontoItem = descontoItem.add(descontoItem.subtract(item
			    .getValorDesconto()));
		    item.setValorDesconto(BigDecimal.ZERO);
		}
		totalDesconto = totalDesconto.subtract(descontoItem);
		quantidadeItens--;
	    }
	}

	/**
	 * True in the HOMOLOGACAO environment returned by PreferenciaHelper.getAmbienteMdfe() whatever
	 * the date; otherwise only when emissao is strictly after the date parsed from liberacao, so
	 * an equal instant gives false. Because of the short-circuit, liberacao is not parsed at all
	 * in that environment, and a ParseException elsewhere yields false.
	 */
	public static boolean isLiberadoMDFENotaTecnica2021001(Date emissao,
		String liberacao) {
	    try {

		if (PreferenciaHelper.getAmbienteMdfe().equals(AmbienteManifestoEnum.HOMOLOGACAO) || emissao.after(DateHelper.parseToDate(liberacao))) {
		    return true;
		}
		return false;
	    } catch (ParseException ex) {
		return false;
	    }
	}


}
