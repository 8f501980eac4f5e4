/*
 * Helps build the ItemAuxiliarServico lines of an AuxiliarServico: it computes a line's net value
 * in place and creates a zeroed line positioned after the parent's existing items.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.ItemAuxiliarServicoService;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ItemAuxiliarServicoViewModel extends ItemAuxiliarServicoService {

	private static Logger log = Logger.getLogger(ItemAuxiliarServicoViewModel.class);

	public ItemAuxiliarServico getCalcularValorItem(ItemAuxiliarServico itemAuxServico) {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (itemAuxServico == null) {
			return itemAuxServico;
		}

		// Without a quantity the unit value is used as it stands; with one, 12.50 × 3 gives 37.50
		// before the discount goes through MoneyHelper.subtrair. When a quantity is present, a
		// null valorServico throws here.
		valorTotal = itemAuxServico.getQuantidade() != null ? itemAuxServico.getValorServico().multiply(itemAuxServico.getQuantidade()) : itemAuxServico.getValorServico();

		valorTotal = MoneyHelper.subtrair(valorTotal, itemAuxServico.getValorDesconto());

		// The object passed in is updated and returned, with its net value rounded to two
		// decimals.
		itemAuxServico.setValorServicoLiquido(MoneyHelper.arredondarDuasCasas(valorTotal));

		return itemAuxServico;
	}

	public ItemAuxiliarServico getNovoItemAuxiliarServico(AuxiliarServico notaFiscalServico) {

		ItemAuxiliarServico itemServico = new ItemAuxiliarServico();
		try {
			itemServico.setValorDesconto(BigDecimal.ZERO);
			itemServico.setValorServicoLiquido(BigDecimal.ZERO);
			itemServico.setAuxiliarServico(notaFiscalServico);
			itemServico.setValorServico(BigDecimal.ZERO);
			// The position equals the current item count, so a parent holding two items gives 2,
			// and the new line is not added to that list here. A null parent or list throws, ends
			// in the catch, and the method returns null.
			itemServico.setPosicaoItem(notaFiscalServico.getItensServico().size());
			return itemServico;

		} catch (Exception e) {
			log.error("Erro ao criar uma novo ItemAuxiliarServico.", e);
			return null;
		}
	}
}
