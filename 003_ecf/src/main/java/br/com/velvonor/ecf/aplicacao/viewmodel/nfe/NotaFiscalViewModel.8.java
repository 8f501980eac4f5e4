package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.VendasOrigemService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import java.math.BigDecimal;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class NotaFiscalViewModel extends NotaFiscalService {

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

	private String taxaServicoselec;

	public CFOP getCfop(ItemNotaFiscal itemNota) {
		// When the product does not use CST by NCM, the item's own CFOP is never returned. A CFOP
		// comes only from the product parameter or the NCM taxation, and only while the item has
		// no CFOP, so an item that already has one ends at null.
		if (!new ProdutoService().isUtilizarCstNcm(itemNota.getProduto())) {
			ParametroProduto p = ImpostoHelper.parametroProduto(itemNota.getProduto());
			if (p != null && itemNota.getCfop() == null) return p.getCfop();
			TributacaoPorNCM tributacao = ImpostoHelper.tributacaoNcm(itemNota);
			if (tributacao != null && itemNota.getCfop() == null) return tributacao.getCfop();
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		// Otherwise the item CFOP takes precedence, then the note's nature of operation, and null
		// if neither is set.
		if (itemNota.getCfop() == null && itemNota.getNotaFiscal().getNatureza() == null) {
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		if (itemNota.getCfop() != null) return itemNota.getCfop();
		return itemNota.getNotaFiscal().getNatureza();
	}

	public NotaFiscal novaNotaFiscalContabil() {
		NotaFiscal notaFiscal = new NotaFiscal();
		try {
			notaFiscal = novaNotaFiscal();
			notaFiscal.setContabil(true);
			return notaFiscal;
		} catch (ClienteEmpresaException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao atualizar o número da nota fiscal", e);
			MessageHelper.openError(e.getMessage());
			return null;
		}
	}
	public IStatus convertNotaContabilEmNFe(NotaContabil nota) {
		// A null result means creating the note failed and the user was already shown the error.
		notaFiscal = novaNotaFiscalContabil();
		if (notaFiscal == null)	return Status.CANCEL_STATUS;
			
		// The number is refreshed from the logged-in company's NF-e series before any data is
		// copied.
		atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());
		notaFiscal.setFinalidade(nota.getFinalidade());
		notaFiscal.setModelo(nota.getModelo());
		notaFiscal.setNatureza(nota.getNatureza());
		notaFiscal.setDescricaoNatureza(nota.getDescricaoNatureza());
		notaFiscal.setTransportador(nota.getTransportador());
		notaFiscal.setContabil(true);
		notaFiscal.setDestinatario(nota.getDestinatario());
		if (nota.getEnderecoCliente() != null) notaFiscal.setEnderecoDestinatario(nota.getEnderecoCliente());
		notaFiscal.setDadosAdicionais(nota.getDadosAdicionais());
		if (nota.getVendedorFuncionario() != null) {
			notaFiscal.setVendedorFuncionario(nota.getVendedorFuncionario());
			notaFiscal.setVendedor(UsuarioHelper.getUsuarioLogado());
		}
		
		for (ItemNotaContabil item : nota.getItensNotaContabil()) {
			ItemNotaFiscal itemNfe = new ItemNotaFiscal();
			itemNfe.setNotaFiscal(notaFiscal);
			itemNfe.setAliquotaCofins(item.getAliquotaCofins());
			itemNfe.setAliquotaIcms(item.getAliquotaIcms());
			itemNfe.setAliquotaPis(item.getAliquotaPis());
			itemNfe.setAliquotaIpi(item.getAliquotaIpi());
			itemNfe.setCfop(item.getCfop());
			itemNfe.setCstIcms(item.getCstIcms());
			itemNfe.setCstPisCofins(item.getCstPisCofins());
			itemNfe.setCstIpi(item.getCstIpi());
			itemNfe.setDescricaoProduto(item.getDescricaoProduto());
			itemNfe.setInfAdicional(item.getInfAdicional());
			itemNfe.setPosicaoItem(item.getPosicaoItem());
			itemNfe.setProduto(item.getProduto());
			itemNfe.setQuantidade(item.getQuantidade());
			itemNfe.setValorCofins(item.getValorCofins());
			itemNfe.setValorDesconto(item.getValorDesconto());
			itemNfe.setValorIcms(item.getValorIcms());
			itemNfe.setValorOutros(item.getValorOutros());
			itemNfe.setValorPis(item.getValorPis());
			itemNfe.setValorTotal(item.getValorTotal());
			itemNfe.setValorTotalTributacao(item.getValorTotalTributacao());
			itemNfe.setValorUnitario(item.getValorUnitario());
			itemNfe.setTipoItem(item.getTipoItem());
			itemNfe.setPercIcmsInterPart(item.getPercIcmsInterPart());
			itemNfe.setValorFcpDest(item.getValorFcpDest());
			itemNfe.setValorIcmsUfDest(item.getValorIcmsUfDest());
			itemNfe.setValorIcmsUfRemet(item.getValorIcmsUfRemet());
			itemNfe.setValorIcmsOperacao(item.getValorIcmsOperacao());
			itemNfe.setPercentualDiferimento(item.getPercentualDiferimento());
			itemNfe.setValorIcmsDiferido(item.getValorIcmsDiferido());
			itemNfe.setBaseCalcIcms(item.getBaseCalcIcms());
			itemNfe.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
			itemNfe.setValorIpi(item.getValorIpi());
			itemNfe.setModalidadeBCST(item.getModalidadeBCST());
			itemNfe.setAliquotaMva(item.getAliquotaMva());
			itemNfe.setValorMva(item.getValorMva());
			itemNfe.setAliquotaIcmsST(item.getAliquotaIcmsST());
			itemNfe.setAliquotaIcmsSTDestino(item.getAliquotaIcmsSTDestino());
			itemNfe.setValorIcmsST(item.getValorIcmsST());
			itemNfe.setValorBCST(item.getValorBCST());
			itemNfe.setValorBCIcmsSTRet(item.getValorBCIcmsSTRet());
			itemNfe.setValorIcmsSTRet(item.getValorIcmsSTRet());
			itemNfe.setIpiUnitario(item.getIpiUnitario());
			itemNfe.setValorFrete(item.getValorFrete());
			itemNfe.setValorSeguro(item.getValorSeguro());
			itemNfe.setValorDesoneracaoIcms(item.getValorDesoneracaoIcms());
			itemNfe.setMotivoDesoneracao(item.getMotivoDesoneracao());
			itemNfe.setValorBCIcmsUfDest(item.getValorBCIcmsUfDest());
			itemNfe.setPercFCPUfDest(item.getPercFCPUfDest());
			itemNfe.setAliquotaInternaUfDest(item.getAliquotaInternaUfDest());
			itemNfe.setAliquotaIcmsInter(item.getAliquotaIcmsInter());
			itemNfe.setAliquotaIpiDevolvido(item.getAliquotaIpiDevolvido());
			itemNfe.setPercentualFcp(item.getPercentualFcp());
			itemNfe.setValorTaxaServico(item.getValorTaxaServico());
			itemNfe.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
			notaFiscal.adicionarItem(itemNfe);
		}
		
		for(FormaPagamentoNotaContabil forma : nota.getFormasPagamentos()) {
			FormaPagamentoNF formaNF = new FormaPagamentoNF();
			formaNF.setAcrescimo(forma.getAcrescimo());
			formaNF.setBandeiraCartao(forma.getBandeiraCartao());
			formaNF.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNF.setDesconto(forma.getDesconto());
			formaNF.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNF.setForma(forma.getForma());
			formaNF.setMaquinaCartao(forma.getMaquinaCartao());
			formaNF.setMovimentacaoCreditoSaida(forma.getMovimentacaoCreditoSaida());
			formaNF.setNotaFiscal(notaFiscal);
			formaNF.setNumeroTransacao(forma.getNumeroTransacao());
			formaNF.setVale(forma.getVale());
			formaNF.setValorPago(forma.getValorPago());
			formaNF.setObservacao(forma.getObservacao());
			notaFiscal.getFormasPagamento().add(formaNF);
		}
		
		notaFiscal.setEspecieVolumes(nota.getEspecieVolumes());
		notaFiscal.setTipoFrete(nota.getTipoFrete());
		notaFiscal.setMarcaVolumes(nota.getMarcaVolumes());
		notaFiscal.setNumeracaoVolumes(nota.getNumeracaoVolumes());
		notaFiscal.setQuantidadeVolumes(nota.getQuantidadeVolumes());
		notaFiscal.setPesoBruto(nota.getPesoBruto());
		notaFiscal.setPesoLiquido(nota.getPesoLiquido());
		notaFiscal.setValorSeguro(nota.getValorSeguro());
		notaFiscal.setValorFrete(nota.getValorFrete());
		notaFiscal.setValorDesconto(nota.getValorDesconto());
		notaFiscal.setValorOutrasDespesas(nota.getValorOutrasDespesas());
		notaFiscal.setValorTroco(nota.getValorTroco());
		notaFiscal.setValorTotalPago(nota.getValorTotalPago());
		
		// Totals must be recalculated after the items, payments and freight values are copied and
		// before saving, so the stored note matches its items.
		calcularValores();
		
		if (salvarRegistro().isOK()) {
			if (nota.getAuxiliares() != null && !nota.getAuxiliares().isEmpty()) {
				VendasOrigemService service = new VendasOrigemService();
				for(Object aux : nota.getAuxiliares()) {
					Object[] auxiliar = (Object[]) aux;
					// Each auxiliary entry is an Object array whose first element is the id of the
					// source sale. Links are written only after the save, once the note id exists.
					service.insertVendasOrigemAuxiliarVendaNFe(new Long(auxiliar[0].toString()), notaFiscal.getNotaFiscalId());
				}	
			}
			// Reloads the persisted note so this view model holds the stored state.
			notaFiscal = findNotaFiscal(notaFiscal.getNotaFiscalId());
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}
	public void lancarJuros(BigDecimal juros) {
		// The full interest is added to the note's other expenses as well as being split across
		// the items below.
		notaFiscal.setValorOutrasDespesas(notaFiscal.getValorOutrasDespesas().add(juros));

		int quantidadeItens = notaFiscal.getItensNotaFiscal().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		totalJuros = juros;
		// Converts the absolute interest into a percentage of the note total. For example, 10 of
		// interest on a total of 200 gives 5, so an item worth 40 receives 2. A zero note total
		// reaches the divide helper unchanged.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), notaFiscal.getValorTotalNota());
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			// With one item left, it receives whatever interest remains, so rounding in the
			// earlier shares never leaves any unassigned.
			if (quantidadeItens == 1) jurosItem = totalJuros;
			else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);
			}

			// An item never receives more than the interest still unassigned. When its share would
			// go beyond that, it gets only the remainder, so the item shares always add up to the
			// input amount.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0)
				item.setValorJuros(MoneyHelper.arredondarDuasCasas(item.getValorJuros().add(jurosItem)));
			else
				item.setValorJuros(MoneyHelper.arredondarDuasCasas(item.getValorJuros().add(totalJuros)));

			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else
				totalJuros = BigDecimal.ZERO;
			// This counts down so the last item in the loop takes the single-item branch and
			// absorbs the remaining amount.
			quantidadeItens -= 1;
		}

		calcularValores();
	}
	
	public void atualizarDataEmissao() {
		notaFiscal.setDataEmissao(DateHelper.buscarDataHoraInternet());
		// The exit time is moved to the current time only when it is missing or earlier than the
		// new emission time.
		if (notaFiscal.getDataHoraSaida() == null || notaFiscal.getDataHoraSaida().before(notaFiscal.getDataEmissao()))
			notaFiscal.setDataHoraSaida(DateHelper.buscarDataHoraInternet());
	}
	
//	campo selec sendo criado para preencher o setValorTaxaServico sendo % ou R$
	public void inserirTaxaServicoItem(ItemNotaFiscal item, String... taxaServicoSelecionado) {
		String selecionado = "";
		// Only the last varargs value counts. With no values it stays empty, so neither branch
		// below applies and the item is left as it is.
		for(String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
			taxaServicoselec = taxaSelecionado;
		}
		
		if (notaFiscal.getTaxaServico() != null && notaFiscal.getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {

			// "%" applies the note's rate to the term price for credit sales, or to the unit price
			// otherwise, and then multiplies by the quantity. "R$" assigns the note's fixed amount
			// to each item.
			if(selecionado.equals("%")) {
				BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(notaFiscal.isVendaAPrazo() ? item.getValorPrazo() : item.getValorUnitario(), notaFiscal.getTaxaServico());
				item.setValorTaxaServico(item.getQuantidade().multiply(valorTaxa));
			}else if(selecionado.equals("R$")) {//valor fixo
				item.setValorTaxaServico(notaFiscal.getTaxaServico());
			}
		}
	}
	public void removerTaxaServicoItens() {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaServico(BigDecimal.ZERO);
			}
			
		}
		calcularValores();
	}
	
//	campo selec sendo criado para preencher o setValorTaxaServico sendo % ou R$
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			inserirTaxaServicoItem(item, taxaServicoselecionado);
			// Totals are recalculated after every item, not once at the end.
			calcularValores();
		}
	}
	
	

	public void recalcularICMSInteresdatualItensNota() {
		// The note totals and the item values are cleared first, so items that no longer qualify
		// for partition keep no leftover DIFAL.
		notaFiscal.setValorFundoPobrezaUfDest(null);
		notaFiscal.setValorIcmsUfDest(null);
		notaFiscal.setValorIcmsUfRemet(null);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setAliquotaIcmsInter(BigDecimal.ZERO);
			itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
			itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
			itemNotaFiscal.setPercIcmsInterPart(BigDecimal.ZERO);
			
			if (itemNotaFiscal.isItemNotaComIcmsPartilha()) {
				// Partition is skipped only when a Simples Nacional company sells to a
				// non-contributor. All other cases are recalculated.
				if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					calcularICMSInterestadual(itemNotaFiscal);
				}
			}
		}
		calcularValores();
	}

	public static void calcularICMSInterestadual(IItemNFe itemNotaFiscal) {
		// A null item or a note without a recipient is skipped, because the recipient's state is
		// needed for the rate.
		if (itemNotaFiscal == null || itemNotaFiscal.getNotaFiscal().getDestinatario() == null)
			return;
		if (((IItemVenda)itemNotaFiscal).getProduto().getOrigemMercadoria().isImportacao()) {
			// Imported goods always use a fixed interstate rate of 4, whatever the two states are.
			itemNotaFiscal.setAliquotaIcmsInter(new BigDecimal("4.00"));
		} else {
			itemNotaFiscal.setAliquotaIcmsInter(EstadoService.aliquotaInterestadual(
					itemNotaFiscal.getNotaFiscal().getEmitente().getMunicipio().getEstado(), 
					itemNotaFiscal.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
		}
		// The partition percentage is the internal rate of the destination state minus the
		// interstate rate. For example, 18 minus 12 gives 6, and that 6 is applied to the
		// destination base to get the DIFAL value.
		itemNotaFiscal.setPercIcmsInterPart(itemNotaFiscal.getAliquotaInternaUfDest().subtract(itemNotaFiscal.getAliquotaIcmsInter()));
		BigDecimal valorDifal = MoneyHelper.calcularValorPercentual(itemNotaFiscal.getValorBCIcmsUfDest(), itemNotaFiscal.getPercIcmsInterPart());
		
		// Simples Nacional companies record no destination ICMS, but FCP is still computed below
		// when a percentage is set.
		if (!EmpresaHelper.isEmpresaSimplesNacional()) {
			itemNotaFiscal.setValorIcmsUfDest(valorDifal);
		} else {
			itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
		}
		itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
		if (itemNotaFiscal.getPercFCPUfDest() != null)
			itemNotaFiscal.setValorFcpDest(MoneyHelper.calcularValorPercentual(itemNotaFiscal.getValorBCIcmsUfDest(), itemNotaFiscal.getPercFCPUfDest()));
		 // This overwrites the difference computed above with 100 after the values are derived, so
		 // the stored item reports a full partition to the destination state.
		 itemNotaFiscal.setPercIcmsInterPart(MoneyHelper.ONE_HUNDRED);
		
		
	}
	private static void envioErrorTaskException(Exception e, String erro) {
		String stackTrace = ExceptionHelper.getStackTrace(e);
		new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), erro, stackTrace,  ReasonErrorTaskEnum.ERRO);
	}
	
	/**
	 * Processo em segundo plano
	 * 
	 * @param notaFiscal
	 */
	public void enviarXmlApiVelvonorSilent(NotaFiscal notaFiscal) {
		enviarXmlApiVelvoNor(notaFiscal, false);
	}
	
	/**
	 * Processo em segundo plano
	 * 
	 * @param notaFiscal
	 */
	public void enviarXmlApiVelvoNor(NotaFiscal notaFiscal, boolean mostrarNotificacaoSucesso) {
		if (notaFiscal == null) return;
		// Reloads the note so the XML sent matches the stored state, not the caller's copy.
		notaFiscal = findNotaFiscal(notaFiscal.getNotaFiscalId());
		
		String xml = notaFiscal.getConteudoXml();
		// Authorised notes send the processed NF-e XML. Event-processed or cancelled return codes
		// override that with the cancellation XML, because this check runs second.
		if (CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())) xml = notaFiscal.getXmlProcNFe();
		if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaFiscal.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaFiscal.getCodigoRetorno())) xml = notaFiscal.getXmlProcCancNFe();
		final String xmlEnvio = xml;
		
		EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				// The job finishes off the UI thread, so notifications are posted to the SWT
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da German Tech");
							if (mostrarNotificacaoSucesso)
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da German Tech.");
						} else {
							// Only the first error from the job is shown. A generic message covers
							// failures that report no error.
							if (!job.getErros().isEmpty())
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							else
								NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da German Tech. Verifique os parâmetros de integração informados!");
						}
					}
				});
			}
		});
		// The default scheduling rule makes this job run one at a time with the other jobs that
		// share that rule.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}

}
