package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ParcelaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

	private Logger log = Logger.getLogger(getClass());

	private String emailDestinatario;

	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();

	/**
	 * Recalculates totals after zeroing so the nota reflects the removed fees.
	 */
	public void removerTaxaServicoItens() {
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaServico(BigDecimal.ZERO);
			}
		}
		recalcularValoresNota();
	}

	/**
	 * Clears every item's fee first so items that receive none end up at zero instead of keeping
	 * an old value. Items are numbered from 1 in list order when the selected fees are applied.
	 */
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {
		removerTaxaServicoItens();
		int indiceAtual = 0;

		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			indiceAtual++;
			inserirTaxaServicoItem(item, indiceAtual, taxaServicoselecionado);
		}
		recalcularValoresNota();
	}

	/**
	 * Builds a fresh NFC-e from a delivery and saves it. Returns CANCEL_STATUS as soon as any item
	 * cannot be added, leaving the partly built nota unsaved; otherwise returns the status from
	 * salvarNotaFiscal.
	 */
	public IStatus converterDeliveryEmNFCe(Delivery delivery) throws Exception {
		novaNota();
		buscarPreferenciasNota();

		// A missing CPF is set to eleven zeros on the delivery itself, so the caller's object is
		// changed too. That value is then treated as no customer identification.
		if (delivery.getCpfCliente() == null) {
			delivery.setCpfCliente("00000000000");
		}

		// The destinatario and its document are attached only for a valid CPF or CNPJ; the
		// customer name is copied even when they are not.
		if (!delivery.getCpfCliente().equals("00000000000") && (CpfValidator.isCPF(delivery.getCpfCliente())
				|| new CnpjValidator().isValid(delivery.getCpfCliente(), null))) {
			notaFiscalConsumidor.setDestinatario(delivery.getCliente());
			notaFiscalConsumidor.setCpfDestinatario(delivery.getCpfCliente());
		}

		notaFiscalConsumidor.setNomeDestinatario(delivery.getNomeCliente());

		for (ItemDelivery item : delivery.getProdutos()) {
			// The unit value passed in already includes the item's acrescimo, and interest comes
			// from the delivery item rather than being zero.
			ItemNotaFiscalConsumidor itemNFC = adicionarItemNota(item.getProduto(), item.getQuantidade(),
					item.getDesconto(), getValorJurosItemDelivery(item), BigDecimal.ZERO,
					item.getValorItem().add(item.getAcrescimo()), item.getKitProduto(), false);
			if (itemNFC == null) {
				return Status.CANCEL_STATUS;
			}
			itemNFC.setValorFrete(item.getValorTaxa());
			if (item.getValorDescontoPrazo() != null) {
				itemNFC.setValorDescontoPrazo(item.getValorDescontoPrazo());
			}
			// Deferred-payment sales take the deferred service fee, matching the deferred total
			// chosen for the nota below.
			if (delivery.isVendaAPrazo()) {
				itemNFC.setValorTaxaServico(item.getValorTaxaServicoPrazo());
			} else {
				itemNFC.setValorTaxaServico(item.getValorTaxaServico());
			}

			itemNFC.setDescricaoProduto(item.getDescricaoComAdicionais());

			for (AdicionalItemDelivery adicionalDelivery : item.getAdicionais()) {
				itemNFC.getAdicionais().add(adicionalDelivery.getAdicional());
			}
		}

		notaFiscalConsumidor.setValorFrete(delivery.getTaxaEntrega());
		notaFiscalConsumidor.setTaxaServico(delivery.getTaxaServico());

		notaFiscalConsumidor.setValorTroco(convertFormasPagamentoDeliveryEmFormaPagamentoNFCe(delivery.getFormasPagamento()));

		notaFiscalConsumidor.setDelivery(delivery);
		notaFiscalConsumidor.setFuncionario(delivery.getVendedor());
		notaFiscalConsumidor.setVendaAPrazo(delivery.isVendaAPrazo());
		// The total is taken from the delivery before recalculation so the cash or deferred figure
		// picked here is the starting point for recalcularValoresNota.
		notaFiscalConsumidor.setValorTotalNota(
				delivery.isVendaAPrazo() ? delivery.getValorTotalPrazo() : delivery.getValorTotalAVista());

		recalcularValoresNota();
		delivery = null;
		return salvarNotaFiscal();
	}

	public BigDecimal convertFormasPagamentoDeliveryEmFormaPagamentoNFCe(List<FormaPagamentoDelivery> formas) {
		BigDecimal vlrTroco = null;
		notaFiscalConsumidor.setFormasPagamentos(new ArrayList<>());
		for (FormaPagamentoDelivery forma : formas) {
			FormaPagamentoNFC formaNFC = new FormaPagamentoNFC();

			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setNotaFiscalConsumidor(notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setValor(forma.getValor());
			formaNFC.setTroco(forma.getTroco());
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setObservacao(forma.getObservacao());
			formaNFC.setCheque(forma.getCheque());
			formaNFC.setClifor(forma.getClifor());
			formaNFC.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoDelivery parcela : forma.getParcelas()) {
					ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());
					parcelasNFC.add(parcNfc);
				}
				formaNFC.setParcelas(parcelasNFC);
			}

			// For customer-credit payments the amount paid is debited from the destinatario's
			// credit balance at once and tied to an outgoing credit movement. This needs a
			// destinatario set earlier in the conversion, so a delivery with no valid CPF/CNPJ
			// cannot use this payment form here.
			if (formaNFC.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = notaFiscalConsumidor.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService()
						.createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaNFC);
				creditoCliente.setValorCredito(
						MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaNFC.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			if (formaNFC.getForma().equals(FormaPagamentoEnum.PIX)) {
				formaNFC.setContaBancaria(forma.getContaBancaria());
			}

			notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);

			// The first troco seeds the sum so a single payment returns its own troco unchanged;
			// later ones add to it, e.g. 2.00 then 3.50 gives 5.50.
			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
		}
		return vlrTroco;
	}

	/**
	 * Builds an unsaved copy with no number, marked as a duplication. Returns null if any item
	 * fails to clone, after showing an error.
	 */
	public NotaFiscalConsumidor duplicarNfce(NotaFiscalConsumidor nfce) {
		NotaFiscalConsumidor nfceDuplicada = new NotaFiscalConsumidor();
			nfceDuplicada.setDuplicandoNfe(true);
			nfceDuplicada.setAmbiente(nfce.getAmbiente());
			nfceDuplicada.setTipoEmissao(nfce.getTipoEmissao());
			nfceDuplicada.setEmpresa(nfce.getEmpresa());
			nfceDuplicada.setTipoFaturamento(nfce.getTipoFaturamento());
			nfceDuplicada.setNumero(null);
			nfceDuplicada
					.setGrupo(nfce.getGrupo() != null ? nfce.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
			nfceDuplicada.setEmitente(nfce.getEmitente());
			nfceDuplicada.setVendedorFuncionario(nfce.getVendedorFuncionario());
			nfceDuplicada.setDestinatario(nfce.getDestinatario());
			nfceDuplicada.setNomeDestinatario(nfce.getNomeDestinatario());
			nfceDuplicada.setCpfDestinatario(nfce.getCpfDestinatario());
			nfceDuplicada.setEmailDestinatario(nfce.getEmailDestinatario());

			for (ItemNotaFiscalConsumidor item : nfce.getItensNotaFiscalConsumidor()) {
				try {
	                ItemNotaFiscalConsumidor itemNovo = item.clone();
	                // Cloned items are marked as not having generated stock yet, so saving the
	                // copy handles stock again.
	                itemNovo.setEstoqueGerado(Boolean.FALSE);
					itemNovo.setNotaFiscalConsumidor(nfceDuplicada);
					nfceDuplicada.getItensNotaFiscalConsumidor().add(itemNovo);
				} catch (CloneNotSupportedException e) {
					log.error("Erro ao clonar o itemnotafiscalconsumidor", e);
					MessageHelper.openError("Ocorreu um erro ao copiar o Item da Nota Fiscal de Consumidor.");
					return null;
				}
			}
			
			// Only payments that can be repeated are copied: vouchers, credit card, crediario and
			// boleto are left out, and among the rest only those with a fiscal payment type other
			// than the voucher, customer-credit and meal types. Payments with no fiscal type are
			// dropped as well.
			for (FormaPagamentoNFC pgto : nfce.getFormasPagamentos()) {
				if(pgto.getVale() == null && pgto.getForma() != FormaPagamentoEnum.CARTAOCREDITO && pgto.getForma() != FormaPagamentoEnum.CREDIARIO && pgto.getForma() != FormaPagamentoEnum.BOLETO_BANCARIO) {
					FormaPagamentoNFC pgtoNovo = pgto.copy();
					if(pgto.getFormaPagamento() != null && !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE) 
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_ALIMENTACAO)
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_REFEICAO)) {
						pgtoNovo.setNotaFiscalConsumidor(nfceDuplicada);
						nfceDuplicada.getFormasPagamentos().add(pgtoNovo);
					}					
				}
			}
			nfceDuplicada.setTabelaPreco(nfce.getTabelaPreco());
			nfceDuplicada.setTaxaServico(nfce.getTaxaServico());
			nfceDuplicada.setTaxaServico(nfce.getTaxaServico());
		return nfceDuplicada;
	}

	/**
	 * When the preference hides addresses, the list is built without asking the user: the
	 * destinatario's main e-mail, then its additional contacts without repeats, then the nota's
	 * own e-mail, which is not checked for repeats. Otherwise the user picks, and a null choice
	 * gives an empty list. In both cases the first address becomes the stored destinatario e-mail.
	 */
	public List<String> getListaEmail(NotaFiscalConsumidor nota) {
		List<String> listaEmails = Lists.newArrayList();

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirEmailsEnvio()) {
			List<ContatoAdicional> listaContatosAdicionais = Lists.newArrayList();
			if (nota.getDestinatario() != null) {
				if (!StringUtils.isBlank(nota.getDestinatario().getEmail())) {
					ContatoAdicional contato = new ContatoAdicional();
					contato.setEmail(nota.getDestinatario().getEmail());
					listaContatosAdicionais.add(contato);
				}
				listaContatosAdicionais.addAll(nota.getDestinatario().getContatosAdicionais());
				for (ContatoAdicional contato : listaContatosAdicionais) {
					if (contato.getEmail() != null && !listaEmails.contains(contato.getEmail())) {
						listaEmails.add(contato.getEmail());
					}
				}
			}
			if (!StringUtils.isBlank(nota.getEmailDestinatario())) {
				listaEmails.add(nota.getEmailDestinatario());
			}
			if (listaEmails.isEmpty()) {
				return listaEmails;
			}
			emailDestinatario = listaEmails.get(0);
		} else {
			List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario(),
					nota.getEmailDestinatario());

			if (listaEmailsSelecionados == null) {
				return listaEmails;
			}

			listaEmails.addAll(listaEmailsSelecionados);
			emailDestinatario = listaEmailsSelecionados.get(0);
		}
		return listaEmails;
	}

	/**
	 * Always asks the user, whatever the preference; an empty result leaves the stored e-mail as
	 * it was.
	 */
	public List<String> getListaEmailView(NotaFiscalConsumidor nota) {
		List<String> listaEmails = Lists.newArrayList();

		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario(),
				nota.getEmailDestinatario());

		if (listaEmailsSelecionados == null) {
			return listaEmails;
		}

		listaEmails.addAll(listaEmailsSelecionados);
		emailDestinatario = listaEmailsSelecionados.get(0);

		return listaEmails;
	}

	/**
	 * Falls back to the helper's pick for the client only when no address has been stored by the
	 * list methods.
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return emailDestinatario != null ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}

	/**
	 * Reuses the gourmet account's existing password in the open lot when there is one. Otherwise
	 * a password is generated only if panel passwords are enabled, asking the user first when the
	 * parameters require it.
	 */
	private void gerarSenhaPedido(NotaFiscalConsumidor nota, ContaGourmet contaGourmet) {
		Integer senha = serviceSenhaPainel.getSenhaContaGourmet(contaGourmet);

		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();

		LoteSenhaPainel lote = serviceLote.findLoteAberto();

		if (senha == null) {
			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
					if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel()) {
						serviceSenhaPainel.gerarSenha(null, nota, null);
					} else {
						if (MessageHelper.openConfirm("Deseja gerar senha para este pedido?")) {
							serviceSenhaPainel.gerarSenha(null, nota, null);
						}
					}
				}
			} catch (ParametrosGourmetException e) {
				e.printStackTrace();
			}
		} else {
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setNotaFiscalConsumidor(nota);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);
			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}
	}

	/**
	 * Only clears each item's discount; nota totals are not recalculated here.
	 */
	public void zerarDesconto() {
		for (ItemNotaFiscalConsumidor item : getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			item.setValorDesconto(BigDecimal.ZERO);
		}
	}

}
