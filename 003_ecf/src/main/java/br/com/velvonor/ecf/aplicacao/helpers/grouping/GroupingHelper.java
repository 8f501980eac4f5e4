/*
 * Groups notas fiscais by emission day and fiscal items by CST ICMS, CFOP and ICMS rate. Each
 * method passes its list and a key function to Guava's Multimaps.index, which returns an immutable
 * list multimap. Keys appear in the order they are first met, and each key's values keep the list
 * order. Multimaps.index throws NullPointerException if an element or a computed key is null. NFe,
 * NFC-e, SAT coupon, generic document and entry-note items each get their own method and share the
 * same key shape.
 */
package br.com.velvonor.ecf.aplicacao.helpers.grouping;

import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.GroupingKeyFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import com.google.common.base.Function;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupingHelper {

	/**
	 * Two notes issued on the same calendar day, at 09:10 and at 17:45, share one key, because
	 * both dates are truncated to midnight.
	 */
	public static Multimap<GroupingKey, NotaFiscal> agruparDataNFe(
			List<NotaFiscal> notasFiscais) {

		Multimap<GroupingKey, NotaFiscal> grouped = Multimaps.index(
				notasFiscais, new Function<NotaFiscal, GroupingKey>() {
					@Override
					public GroupingKey apply(NotaFiscal input) {
						return new GroupingKey(zerarHora((input
								.getDataEmissao())));
					}
				});
		return grouped;
	}

	/**
	 * Uses a Calendar in the JVM's default time zone, so the day boundary follows that zone. For
	 * example, 14:35:20.500 becomes 00:00:00.000 on the same date.
	 */
	protected static Date zerarHora(Date dataVenda) {
		Calendar cc = Calendar.getInstance();
		cc.setTime(dataVenda);
		cc.set(Calendar.HOUR_OF_DAY, 0);
		cc.set(Calendar.SECOND, 0);
		cc.set(Calendar.MINUTE, 0);
		cc.set(Calendar.MILLISECOND, 0);
		return cc.getTime();
	}

	/**
	 * Items with equal CST ICMS, CFOP and ICMS rate fall under one key only if GroupingKeyFiscal's
	 * equality treats those three values as equal.
	 */
	public static Multimap<GroupingKeyFiscal, ItemNotaFiscal> agruparItensNotaSPED(
			List<ItemNotaFiscal> itens) {
		Multimap<GroupingKeyFiscal, ItemNotaFiscal> grouped = Multimaps.index(
				itens, new Function<ItemNotaFiscal, GroupingKeyFiscal>() {
					@Override
					public GroupingKeyFiscal apply(ItemNotaFiscal input) {
						return new GroupingKeyFiscal(input.getCstIcms(), input
								.getCfop(), input.getAliquotaIcms());
					}
				});
		return grouped;
	}

	public static Multimap<GroupingKeyFiscal, ItemNotaFiscalConsumidor> agruparItensNotaSPEDNFC(
			List<ItemNotaFiscalConsumidor> itens) {
		Multimap<GroupingKeyFiscal, ItemNotaFiscalConsumidor> grouped = Multimaps
				.index(itens,
						new Function<ItemNotaFiscalConsumidor, GroupingKeyFiscal>() {
							@Override
							public GroupingKeyFiscal apply(
									ItemNotaFiscalConsumidor input) {
								return new GroupingKeyFiscal(input.getCstIcms(),
										input.getCfop(), input.getAliquotaIcms());
							}
						});
		return grouped;
	}

	public static Multimap<GroupingKeyFiscal, ItemCupomFiscal> agruparItensNotaSPEDSAT(
			List<ItemCupomFiscal> itens) {
		Multimap<GroupingKeyFiscal, ItemCupomFiscal> grouped = Multimaps.index(
				itens, new Function<ItemCupomFiscal, GroupingKeyFiscal>() {
					@Override
					public GroupingKeyFiscal apply(ItemCupomFiscal input) {
						return new GroupingKeyFiscal(input.getCstIcms(), input.getCfop(), input.getAliquotaIcms());
					}});
		return grouped;
	}

	public static Multimap<GroupingKeyFiscal, ItemDocumentoFiscal> agruparItensNotaSPEDDocumento(List<ItemDocumentoFiscal> itens) {
		Multimap<GroupingKeyFiscal, ItemDocumentoFiscal> grouped = Multimaps.index(
				itens, new Function<ItemDocumentoFiscal, GroupingKeyFiscal>() {
					@Override
					public GroupingKeyFiscal apply(ItemDocumentoFiscal input) {
						return new GroupingKeyFiscal(input.getCstIcms(), input.getCfop(), input.getAliquotaIcms());
					}});
		return grouped;
	}

	/**
	 * Entry items carry the CFOP as a code rather than a CFOP object, so each item's code is
	 * resolved before the key is built.
	 */
	public static Multimap<GroupingKeyFiscal, ItemNotaFiscalEntrada> agruparItensNotaSPEDNotaEntrada(List<ItemNotaFiscalEntrada> itens) {
		Multimap<GroupingKeyFiscal, ItemNotaFiscalEntrada> grouped = Multimaps.index(
				itens, new Function<ItemNotaFiscalEntrada, GroupingKeyFiscal>() {
					@Override
					public GroupingKeyFiscal apply(ItemNotaFiscalEntrada input) {
						// A new CFOPService is built and queried once per item, not once per
						// distinct code. A list of 100 items with 3 codes therefore makes 100
						// lookups.
						CFOP cfop = new CFOPService().findByCodigo(input.getCfop());
						return new GroupingKeyFiscal(input.getCstIcms(), cfop, input.getAliquotaIcms());
					}});
		return grouped;
	}

}
