package br.com.velvonor.ecf.aplicacao.viewmodel.cfe;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV007;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV008;
import br.com.velvonor.ecf.aplicacao.exceptions.NullCupomFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ControleMesasEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaSATEditorInput;
import br.com.velvonor.ecf.telas.jobs.cfe.EmitirCfeSATJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * classe resposável por gerenciar a transmissão dos cupons fiscais e suas ações posteriores. 
 */
public class EmissaoCupomFiscal {

	private Logger log = Logger.getLogger(getClass());
	private CupomFiscal cupomFiscal;
	private CupomFiscalViewModel viewModel;
	private RetornoSAT retornoSAT;

	public EmissaoCupomFiscal() {
		this.viewModel = new CupomFiscalViewModel();
	}

	public EmissaoCupomFiscal(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
		this.viewModel = new CupomFiscalViewModel();
	}
	
	/**
	 * Metodo resposável por transmitir o cupom fiscal ao SAT
	 * 
	 * @param gerarMovimentacao
	 */
	public void transmitirCupomFiscalSAT(boolean gerarMovimentacao) {
		
		// Transmission is skipped unless every check passes; the checks themselves show the
		// operator why.
		if(!validarCupomParaTransmissao(cupomFiscal).isOK())
			return;
		
		EmitirCfeSATJob job = new EmitirCfeSATJob("Enviando cupom fiscal ao SAT", cupomFiscal);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				if(!event.getResult().isOK()){
					log.error(new StringBuilder("Ocorreu um erro: ").append(event.getResult().getMessage()).toString());
				} else {

					// The job's done callback runs off the UI thread, so every workbench and
					// editor access is posted to the display thread with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {

							try {

								// A null retornoSAT after an OK job result means the SAT reply
								// could not be read; the PDV save button is re-enabled so the
								// operator can retry.
								if(job.getRetornoSAT() != null) {
									retornoSAT = job.getRetornoSAT();
									
									//atualiza a lista de auxiliar venda
									IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
									if(page.getActiveEditor() != null  && page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
										AuxiliarVendaEditor editor = (AuxiliarVendaEditor) page.getActiveEditor();
										editor.recarregarEditor();
									}
									
									ContaGourmet conta = cupomFiscal.getContaGourmet();
									
									atualizarDadosCupomFiscal();
									processarRetorno(gerarMovimentacao);
									
									// The contaGourmet reference is captured before the refresh
									// and processing and put back here, because
									// atualizarDadosCupomFiscal saves the coupon and
									// processarRetorno may replace or clear it;
									// finalizarContaGourmet needs the original reference.
									cupomFiscal.setContaGourmet(conta);
									
									finalizarContaGourmet(cupomFiscal);
									
									new PedidoViewModel().fecharPedidos(cupomFiscal);

								} else {
									habilitarBotoesEditorPdv();
									log.error("Erro processar os dados do retorno após a emissão do cupom fiscal.");
									NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao processar o retorno do SAT");
								}

							} catch (Exception e) {
								// Any failure after emission re-enables the PDV buttons and is
								// reported remotely, but the coupon may already be emitted and
								// saved at this point.
								habilitarBotoesEditorPdv();
								log.error("Erro processar os dados após a emissão do cupom fiscal.", e);
								new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após a emissão do cupom fiscal.", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);
							}

						}
					});
				}
			}
		});
		// setUser(true) marks the job as user-initiated, so the platform shows its progress to the
		// operator.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Analisa se existe preferências financeiras do SAT salvas para o uso no método {@link #transmitirCupomFiscalSAT(boolean)}, se não tiver
	 * ele abre uma janela para preenche-las
	 */
	private IStatus validarCupomParaTransmissao(CupomFiscal cupom) {

		try {
			
			if (cupom == null) {
				throw new NullCupomFiscalException();
			}

			if (!PreferenciaHelper.isOKPreferenciaFinanceiraSAT()) {

				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();

				// A blank coupon is passed only to open the preferences dialog; the coupon being
				// transmitted is not touched.
				CupomFiscal cf = new CupomFiscal();

				// Only a cancel from the dialog stops transmission; after any other result the
				// provider preference is still checked below.
				if (prefViewModel.openDialog(cf) == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}

			}

			if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null 
					|| PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT() == null) {
				NotifierHelper.notifyErro("Preferências inválidas", "Não foi encontrado preferências para a empresa logada. Verifique isso imediatamente!");
				log.error("Não existe preferência para empresa logada. Por esta razão não será transmitido o cupom fiscal");
				return Status.CANCEL_STATUS;
			}

			// Accounting-only coupons (isContabil) may be transmitted with the cash register
			// closed, because they create no register movements.
			if (!cupom.isContabil() && UsuarioHelper.getCaixaUsuarioLogado() == null) {
				NotifierHelper.notifyWarn("Atenção!", "Seu caixa está fechado. Abra-o primeiro para depois emitir um cupom fiscal.");
				log.warn("O caixa está fechado e deverá ser aberto para que posso prosseguir com a transmissão do cupom fiscal");
				return Status.CANCEL_STATUS;
			}

			// A coupon whose SAT code already means emitted or cancelled is never sent again; a
			// null code or any other code is allowed, so rejected coupons can be retried.
			if (cupom.getCodigoRetornoSat() != null && (CodigoRetornoHelper.isEmitidoSat(cupom.getCodigoRetornoSat()) || CodigoRetornoHelper.isCanceladoSat(cupom.getCodigoRetornoSat()))) {
				MessageHelper.openInformation(new StringBuilder("Esse cupom n°: ").append(cupom.getNumero()).append(" já foi transmitido sendo aprovado ou cancelado, não é possível transmiti-lo novamente.").toString());
				log.warn(new StringBuilder("O cupom fiscal ").append(cupom.getNumero()).append(" já foi transmitido (aprovado ou cancelado). Verifique o status dele").toString());
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;

		} catch (NullCupomFiscalException ex) {
			
			log.error("Cupom Fiscal não informado.", ex);
			MessageHelper.openErrorStatus("Cupom Fiscal não foi informado", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			
			return Status.CANCEL_STATUS;
			
		} catch (PreferenciasInvalidasException e1) {
			
			log.error("Erro nas preferências financeiras", e1);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro nas preferências financeiras");
			
			return Status.CANCEL_STATUS;
			
		}

	}

	/**
	 * Processa o retorno do SAT, fazendo todas as chamadas necessárias para finalizar corretamente a 
	 * transmissão do cupom fiscal, tudo caso o status seja "Emitido por SAT".
	 * 
	 * @param gerarMovimentacao
	 * @throws ExecutionException 
	 * @throws PreferenciasInvalidasException 
	 */
	private void processarRetorno(boolean gerarMovimentacao) throws ExecutionException, PreferenciasInvalidasException {

		//Se o retorno tem o código "Emitido por SAT" então o processo correu tudo bem e podemos continuar
		if (CodigoRetornoHelper.isEmitidoSat(retornoSAT.getCodigo())) {

			// Only the "emitted by SAT" code runs the post-emission steps below; any other code
			// only warns the operator and re-enables saving.
			log.info(new StringBuilder("CF-e SAT emitido com sucesso: ").append(retornoSAT.getCodigo()).append(" - ").append(retornoSAT.getMensagem()).toString());
			NotifierHelper.notifySuccess("CF-e SAT emitido", "O cupom fiscal foi enviado e emitido pelo SAT com sucesso!");

			//Gera a impressão do extrato
			new ExtratoCupomFiscal().gerarExtratoCupomFiscal(cupomFiscal);

			//Gera as contas a pagar/receber e movimentação nas formas de pagamento do caixa
			if (gerarMovimentacao) {
				// Account entries are created only when the caller asks for them, so a caller that
				// handles payments elsewhere does not book them twice.
				gerarContaPagamentoCupom(cupomFiscal);
			}

			//Saida dos com Vale presente
			viewModel.atualizaObservacaoVale(cupomFiscal);

			//Atualiza o delivery, para poder saber que já foi impresso para o cliente
			if(cupomFiscal.getDelivery() != null && !cupomFiscal.getDelivery().isGeradoNotaAntecipadamente()) {
				new DeliveryViewModel().finalizarDelivery(cupomFiscal.getDelivery());
			}

			//atualiza a lista de auxiliar venda
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// With an editor open, only the sale-assistant list or the tables view is refreshed;
			// with none open, the PDV is reopened unless the sale came from a delivery or a
			// gourmet account.
			if(page.getActiveEditor() != null) {
				
				if(page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
					AuxiliarVendaEditor editor = (AuxiliarVendaEditor) page.getActiveEditor();
					editor.recarregarEditor();
				}
				
				if(page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ControleMesasEditor")) {
					ControleMesasEditor editor = (ControleMesasEditor) page.getActiveEditor();
					editor.atualizarMesas();
				}

			} else {
				// closeActiveEditor runs here only when getActiveEditor is null.
				closeActiveEditor();

				//Se não for delivery nem conta gourmet, reabre o ponto de venda
				if (cupomFiscal.getDelivery() == null && cupomFiscal.getContaGourmet() == null) {
					EditorHelper.abrirEditor(new PontoDeVendaSATEditorInput(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor");
				}
			}




		} else {

			//Caso contrário o retorno teve algum problema e esse problema deve ser exibido ao operador!
			habilitarBotoesEditorPdv();
			log.warn(new StringBuilder("CF-e SAT emitido com sucesso; mas com problemas: ").append(retornoSAT.getCodigoErro()).append(" - ").append(retornoSAT.getMensagem()).toString());
			MessageHelper.openMultiStatus(IStatus.WARNING, "Emissão de CF-e SAT", "CF-e SAT emitido com sucesso; mas não autorizado pelo motivo detalhado abaixo.", new StringBuilder("Retorno do SAT: ").append(retornoSAT.getCodigoErro()).append(" - ").append(retornoSAT.getMensagem()).toString());

		}


	}

	private void habilitarBotoesEditorPdv() {

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page.getActiveEditor() != null  && page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) page.getActiveEditor();
			editor.habilitarSalvar();
		}

	}

	private void closeActiveEditor() {
		IWorkbenchPage page = PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage();
		page.closeEditor(page.getActiveEditor(),
				false);
	}

	/**
	 * Atualiza os dados do Cupom Fiscal conforme retorno e o salva
	 */
	private void atualizarDadosCupomFiscal() {

		log.debug("Atualizando os dados do Cupom Fiscal, conforme retorno do SAT");

		cupomFiscal.setCodigoRetorno(retornoSAT.getCodigoSefaz());
		cupomFiscal.setMensagemRetorno(retornoSAT.getMensagemSefaz());
		cupomFiscal.setCodigoRetornoSat(retornoSAT.getCodigo());
		cupomFiscal.setCodigoEspecificadorRetorno(retornoSAT.getCodigoErro());
		cupomFiscal.setMensagemRetornoSat(retornoSAT.getMensagem());

		// The XML-derived fields are copied only when the SAT returned XML, so a rejected reply
		// keeps the previous key, QR signature and totals.
		if (StringUtils.isNotBlank(retornoSAT.getConteudoXml())) {

			cupomFiscal.setConteudoXml(retornoSAT.getConteudoXml());
			cupomFiscal.setAssinaturaQrCode(retornoSAT.getAssinaturaQrCode());
			cupomFiscal.setChaveAcesso(retornoSAT.getChaveAcesso());
			cupomFiscal.setDataEmissao(retornoSAT.getDataHoraEvento());
			cupomFiscal.setValorTotalCupom(retornoSAT.getValorTotalCfe());

			try {
				// Only versions 007 and 008 are mined from the XML; other versions keep the values
				// copied above. A mining failure is logged and does not stop the save.
				switch (cupomFiscal.getVersaoSat()) {
				case VERSAO_007:
					ConstrutorCfeV007 construtorV007 = new ConstrutorCfeV007();
					construtorV007.minerarDadosXml(cupomFiscal);
					break;
				case VERSAO_008:
					ConstrutorCfeV008 construtorV008 = new ConstrutorCfeV008();
					construtorV008.minerarDadosXml(cupomFiscal);
					break;
				default:
				}
			} catch (Exception e) {
				log.error("Ocorreu um erro ao buscaro os dados do XML", e);
			}

		}

		// The coupon is saved even when no XML came back, so the return codes of a rejected
		// attempt are persisted.
		viewModel.salvar(cupomFiscal);
		log.debug("Dados atualizados e Cupom Fiscal salvo com sucesso");
	}
	
	/**
	 * Movimenta o caixa conforme as formas de pagamento para baixa no caixa do sistema
	 * 
	 * @param cupomFiscal
	 */
	private void movimentarCaixaPagamento(CupomFiscal cupomFiscal) {

		if (cupomFiscal.isContabil()) {
			//Se este cupom estiver marcado como contábil, não será gerado movimentações ao caixa ou contas !
			return;
		}

		//Se for nota de delivery e estiver marcado para gerar primeiramente a nota, não faz nada nesse passo
		if (cupomFiscal.getDelivery() != null 
				&& cupomFiscal.getDelivery().isGeradoNotaAntecipadamente()) {
			return;
		}

		// When the preference moves the register only after settlement, nothing is moved here.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
			movimentarCaixaPagamentoCupom(cupomFiscal);
		}

	}
	
	public void movimentarCaixaPagamentoCupom(CupomFiscal cupomFiscal) {
		
		boolean isValeTroco = false;
		
		MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();

		// Payments already marked as moved are skipped, so a repeated call does not move the
		// register twice for that payment.
		for (FormaPagamentoCupomFiscal pgto : cupomFiscal.getFormasPagamentos()) {

			// Crédito de cliente e vale não geram movimentação de caixa aqui
			if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) 
					&& !pgto.getForma().equals(FormaPagamentoEnum.VALE)
					&& !pgto.isMovimentacaoGerada()) {

				movCaixaService.gerarMovimentacaoTransmissaoCupomFiscal(pgto.getMotivoMovimentacao(), "V", pgto.getValorPago(), cupomFiscal, pgto.getForma());

			}

			// A voucher issued as change is printed for the customer and stands in for cash
			// change, so the change movement below is skipped.
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null) {

				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
				isValeTroco = true;
			}
		}
		
		// Change is booked as a separate "TR" movement only when it is above zero and no change
		// voucher was issued.
		if (cupomFiscal.getValorTroco().compareTo(BigDecimal.ZERO) > 0 && !isValeTroco) {
			movCaixaService.gerarMovimentacaoTrocoCupomFiscal("Troco para cliente referente a pagamento de SAT CF-e Nº:" + cupomFiscal.getNumero(), "TR", cupomFiscal.getValorTroco(), cupomFiscal);
		}

	}
	
	/**
	 * Este método gera as todas as contas conforme informado na emissão do cupom e conforme o gerador de parcelas
	 * 
	 * @param cupom
	 * @throws PreferenciasInvalidasException 
	 * @throws ExecutionException 
	 */
	public void gerarContaPagamentoCupom(CupomFiscal cupom) throws PreferenciasInvalidasException, ExecutionException {

		// The checks use the field cupomFiscal, not the parameter cupom; both are the same object
		// only when called from processarRetorno.
		if (cupomFiscal.isContabil()) {
			//Se este cupom estiver marcado como contábil, não será gerado movimentações ao caixa ou contas !
			return;
		}

		//Se for nota de delivery e estiver marcado para gerar primeiramente a nota, não faz nada nesse passo
		if (cupomFiscal.getDelivery() != null 
				&& cupomFiscal.getDelivery().isGeradoNotaAntecipadamente()) {
			return;
		}

		gerarContaPagamento(cupom);

	}
	
	/**
	 * Este método gera as todas as contas conforme informado na emissão do cupom e conforme o gerador de parcelas
	 * 
	 * @param cupom
	 * @throws PreferenciasInvalidasException 
	 * @throws ExecutionException 
	 */
	public void gerarContaPagamento(CupomFiscal cupom) throws PreferenciasInvalidasException, ExecutionException {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			throw new PreferenciasInvalidasException("Não foi encontrada as preferência para a empresa. Verifique!");
		}

		// Change is attached to one payment before the accounts are settled, so that payment is
		// booked net of change.
		lancarValorTrocoNoPagamento(cupom);

		for (FormaPagamentoCupomFiscal pgto : cupom.getFormasPagamentos()) {

			//Não gerar baixa para forma de pagamento SEM_PAGAMENTO OU OUTROS COM NAO_MOVIMENTAR
			if (pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO) 
					|| (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR))
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)) {

				continue;
			}

			//Se existir parcelas ele provisionará a conta conforme elas
			if (pgto.getParcelas() != null && !pgto.getParcelas().isEmpty()) {

				FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());

			} else if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				baixarContaPagarReceber(pgto);
			}

			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null) {

				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
			}

		}
	}
	
	/**
	 * Após finalizar a nota e calcular o valor do troco a devolver ao cliente,
	 * este método vai pegar o valor total e lançar em uma das formas de pagamento
	 * 
	 * @param cupom
	 */
	private void lancarValorTrocoNoPagamento(CupomFiscal cupom) {

		// Change is placed on the first payment that can cover it, trying cash, then cheque, then
		// card, then voucher. Example: change 5.00 with cash paid 20.00 sets troco 5.00 on the
		// cash payment. If that payment already holds exactly that change, nothing changes.
		if (cupom.getValorTroco() != null && cupom.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {

			for (FormaPagamentoCupomFiscal pgto : cupom.getFormasPagamentos()) {

				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {

					if (pgto.getTroco().compareTo(cupom.getValorTroco()) == 0) {
						return;
					}

					// The paid amount must be strictly greater than the change; with cash 5.00 and
					// change 5.00 the next form of payment is tried instead.
					if (pgto.getValorPago().compareTo(cupom.getValorTroco()) > 0) {

						pgto.setTroco(cupom.getValorTroco());
						return;
					}
				}

			}

			for (FormaPagamentoCupomFiscal pgto : cupom.getFormasPagamentos()) {

				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {

					if (pgto.getTroco().compareTo(cupom.getValorTroco()) == 0) {
						return;
					}

					if (pgto.getValorPago().compareTo(cupom.getValorTroco()) > 0) {

						pgto.setTroco(cupom.getValorTroco());
						return;
					}
				}

			}

			for (FormaPagamentoCupomFiscal pgto : cupom.getFormasPagamentos()) {

				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {

					if (pgto.getTroco().compareTo(cupom.getValorTroco()) == 0) {
						return;
					}

					if (pgto.getValorPago().compareTo(cupom.getValorTroco()) > 0) {

						pgto.setTroco(cupom.getValorTroco());
						return;
					}
				}
			}

			for (FormaPagamentoCupomFiscal pgto : cupom.getFormasPagamentos()) {

				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {

					if (pgto.getTroco().compareTo(cupom.getValorTroco()) == 0) {
						return;
					}

					if (pgto.getValorPago().compareTo(cupom.getValorTroco()) > 0) {

						pgto.setTroco(cupom.getValorTroco());
						return;
					}
				}

			}
		}

	}
	
	/**
	 * Faz a baixa automática na conta a pagar ou receber conforme a forma de pagamento
	 * 
	 * @param pgto
	 */
	private void baixarContaPagarReceber(FormaPagamentoCupomFiscal pgto) {
		FormaPagamentoViewModel.baixarContas(pgto);
		// The coupon is saved after every settled payment, so the settlement state written by
		// baixarContas is kept.
		viewModel.salvar(cupomFiscal);
		log.info("Valor da nota lançado ao contas com sucesso!");
	}
	
	public void finalizarContaGourmet(CupomFiscal cupom) {

		if(cupom.getContaGourmet() != null ){

			new ContaGourmetViewModel().finalizarConta(cupom.getContaGourmet());
		}

	}


}
