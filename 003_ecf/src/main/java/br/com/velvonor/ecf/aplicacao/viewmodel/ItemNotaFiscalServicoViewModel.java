/*
 * Fills in the money fields of an ItemNotaFiscalServico step by step: the net value from the
 * service value and discount, the taxable base from the net value and deduction, then the ISS from
 * the base and rate using the company's NFS-e tax parameters. Each step reads the field the
 * previous one wrote, so the calls must run in the order getCalcularValorItem,
 * getCalcularBaseCalculoItem, getCalcularISSItem. getNovoItemNotaFiscalServico creates a zeroed
 * item carrying the company's default ISS rate.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.ItemNotaFiscalServicoService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ItemNotaFiscalServicoViewModel extends ItemNotaFiscalServicoService {

	private static Logger log = Logger.getLogger(ItemNotaFiscalServicoViewModel.class);

	public ItemNotaFiscalServico getCalcularISSItem(ItemNotaFiscalServico itemServico) {

		// BigDecimal.equals also compares scale, so a service value of 0.00 does not match ZERO
		// and goes on to the calculation.
		if (itemServico == null || itemServico.getValorServico() == null || itemServico.getValorServico().equals(BigDecimal.ZERO)) {
			return itemServico;
		}
		BigDecimal valorIss = BigDecimal.ZERO;
		try {
			ParametrosImpostosNFSe parametrosImpostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();
			// This parameter chooses the rounding: either dividir with arredondarDuasCasas, or the
			// Down variants of both.
			if (parametrosImpostosNFSe.isArredondarCima()) {
				valorIss = MoneyHelper.dividir(MoneyHelper.multiplicar(itemServico.getValorBaseCalculo(), itemServico.getAliquota()), MoneyHelper.ONE_HUNDRED);
				itemServico.setValorIss(MoneyHelper.arredondarDuasCasas(valorIss));
			} else {
				valorIss = MoneyHelper.dividirDown(MoneyHelper.multiplicar(itemServico.getValorBaseCalculo(), itemServico.getAliquota()), MoneyHelper.ONE_HUNDRED);
				itemServico.setValorIss(MoneyHelper.arredondarDuasCasasDown(valorIss));
			}
		} catch (ParametrosImpostosNFSeException e) {
			// If the parameters cannot be loaded, valorIss keeps its previous value and the item
			// is still returned.
			log.error(e.getMessage());
		}

		return itemServico;
	}

	public ItemNotaFiscalServico getCalcularBaseCalculoItem(ItemNotaFiscalServico itemServico) {

		if (itemServico == null || itemServico.getValorServico() == null || itemServico.getValorServico().equals(BigDecimal.ZERO)) {
			return itemServico;
		}

		// This reads valorServicoLiquido, so getCalcularValorItem must run first for the base to
		// reflect the current discount.
		BigDecimal valorBaseCalculo = MoneyHelper.subtrair(itemServico.getValorServicoLiquido(), itemServico.getValorDeducao());
		itemServico.setValorBaseCalculo(valorBaseCalculo);

		return itemServico;
	}

	public ItemNotaFiscalServico getCalcularValorItem(ItemNotaFiscalServico itemServico) {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (itemServico == null) {
			return itemServico;
		}

		// There is no zero-value skip here, so every non-null item gets its net value
		// recalculated.
		valorTotal = MoneyHelper.subtrair(itemServico.getValorServico(), itemServico.getValorDesconto());
		itemServico.setValorServicoLiquido(valorTotal);
		return itemServico;
	}

	public ItemNotaFiscalServico getNovoItemNotaFiscalServico(NotaFiscalServico notaFiscalServico) throws ParametrosImpostosNFSeException {

		ItemNotaFiscalServico itemServico = new ItemNotaFiscalServico();
		// This is loaded outside the try, so a missing parameter set reaches the caller as
		// ParametrosImpostosNFSeException rather than as a null item.
		ParametrosImpostosNFSe impostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();
		try {
			itemServico.setAliquota(impostosNFSe.getAliquotaIss());
			itemServico.setValorDesconto(BigDecimal.ZERO);
			itemServico.setValorServicoLiquido(BigDecimal.ZERO);
			itemServico.setJustificativaDeducao("");
			itemServico.setNotaFiscalServico(notaFiscalServico);
			itemServico.setValorBaseCalculo(MoneyHelper.ZERO);
			itemServico.setValorDeducao(BigDecimal.ZERO);
			itemServico.setValorIss(BigDecimal.ZERO);
			itemServico.setValorServico(BigDecimal.ZERO);
			// The position is the current item count, so it is zero-based, and the item is not
			// added to the list here; any failure in this block is logged and the method returns
			// null.
			itemServico.setPosicaoItem(notaFiscalServico.getItensServico().size());
			return itemServico;
		} catch (Exception e) {
			log.error("Erro ao criar uma novo ItemNotaFiscalServico.", e);
			return null;
		}
	}
}
