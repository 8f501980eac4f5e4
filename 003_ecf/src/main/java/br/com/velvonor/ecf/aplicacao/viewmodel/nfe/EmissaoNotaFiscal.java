/*
 * Drives the transmission of an electronic invoice (NF-e) from the workbench. transmitirNotaFiscal
 * reloads the note, runs the checks in validarNotaParaTransmissao, saves a new one-note lot and
 * schedules an EmitirNfeJob. When that job finishes, its listener copies the lot return onto the
 * saved lot and the note, then schedules a ConsultaStatusLoteNfJob. That job's listener applies
 * the per-note result and runs the follow-ups: messages, payment reversal, order closing, bills,
 * e-mail, accounting uploads, editor handling, DANFE and labels. Both listeners switch to the UI
 * thread through Display.asyncExec, and they share the notaFiscal, viewModel and loteService
 * fields.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.EtiquetaEnderecamentoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteNfeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LoteNfe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SubstituicaoNCMDialog;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.nfe.ConsultaStatusLoteNfJob;
import br.com.velvonor.ecf.telas.jobs.nfe.EmitirNfeJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/*
 * Classe para realizar a emissão de uma nota fiscal eletrônica
 */
public class EmissaoNotaFiscal {
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Note being transmitted. transmitirNotaFiscal replaces it with the copy found by id, and the
	 * job callbacks change it in place before saving it.
	 */
	private NotaFiscal notaFiscal;
	private NotaFiscalViewModel viewModel;
	/**
	 * Set only in montarLoteNfe. The emission callback reads this same service to update the lot
	 * it saved, so it is usable only after transmitirNotaFiscal has built the lot.
	 */
	private LoteNfeService loteService;
	/**
	 * Used only by validarNotaParaTransmissao, to read the total cash in the register.
	 */
	private MovimentacaoCaixaService movCaixaService;
 
	/**
	 * Leaves notaFiscal null, so setNotaFiscal must be called before transmitirNotaFiscal, which
	 * reads its id straight away.
	 */
	public EmissaoNotaFiscal() { 
		viewModel = new NotaFiscalViewModel();
		movCaixaService = new MovimentacaoCaixaService();
	}
	
	public EmissaoNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
		viewModel = new NotaFiscalViewModel();
		movCaixaService = new MovimentacaoCaixaService();
	}
	
	//TRANSMITE A NOTA FISCAL 
	public void transmitirNotaFiscal() {
		// Looks the note up again by its id and replaces the field with the result, so every later
		// step works on that instance.
		NotaFiscal nota = viewModel.findNotaFiscal(notaFiscal.getNotaFiscalId());
		this.notaFiscal = nota;
		
		//valida a nota para emissão
		IStatus status = validarNotaParaTransmissao(this.notaFiscal);
		// Every failed check returns CANCEL_STATUS after showing its own message, so any status
		// that is not OK stops here without further output.
		if(!status.isOK()){
			return;
		}
		
		// Clears the XML and digest from any earlier attempt before the lot is built. The emission
		// callback fills both again from the lot return.
		this.notaFiscal.setConteudoXml(null);
		this.notaFiscal.setDigestValue(null);
		
		// montarLoteNfe also creates and saves loteService, which the done callback below depends
		// on.
		LoteNfe loteNfe = montarLoteNfe(this.notaFiscal);
		this.notaFiscal.setLote(loteNfe);
		viewModel.setNotaFiscal(this.notaFiscal);
		
		// processa a nota fiscal em um job
		EmitirNfeJob job = new EmitirNfeJob("Transmitindo a NF-e", this.notaFiscal);
		// done runs off the UI thread. Any result not equal to Status.OK_STATUS is only logged,
		// and the note and lot keep the state they were saved with.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().equals(Status.OK_STATUS)) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
					return;
				}
				
				// The rest runs on the SWT UI thread because it can open dialogs.
				Display.getDefault().asyncExec(() -> {
					try {
						IRetornoLoteNota retornoLote = job.getRetorno();
						
						if(retornoLote == null){
							MessageHelper.openError("Não foi possível obter o retorno do lote!");
							return;
						}
						
						//atualiza os dados do lote nfe que foi transmitido
						loteService.getLote().setCodigoRetorno(retornoLote.getCodigoRetorno());
						loteService.getLote().setMensagemRetorno(retornoLote.getMensagemRetorno());
						loteService.getLote().setNumeroRecibo(retornoLote.getNumeroRecibo());
						loteService.getLote().setDataRecebimento(retornoLote.getDataRecebimento());
						// Saves the lot with the returned code, message, receipt number and
						// receipt date before the note is saved and before the status query
						// starts.
						loteService.saveOrUpdate();
						
						// The digest and signed XML now come from the lot return, replacing the
						// nulls set before transmission.
						notaFiscal.setDigestValue(retornoLote.getDigestValue());
						notaFiscal.setConteudoXml(retornoLote.getConteudoXml());
						viewModel.saveOrUpdate(notaFiscal);
						
						//inicia um job para consultar o status final da emissão do lote
						consultaStatusLoteNfJob(notaFiscal);
					} catch(Exception e) {
						// Any exception in this callback is logged and also sent through
						// VelvonorApi.sendErrorTask with the logged company and the stack trace.
						// The status query is not started when the failure happens before it.
						log.error("Erro processar os dados após a emissão da nota.", e);
						VelvonorApi velvonorApi = new VelvonorApi();
						velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após a emissão da nota.", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);
					}
				});
			};
		});
		// Marked as a user job. The default scheduling rule keeps it from running at the same time
		// as other jobs that hold a conflicting rule.
		job.setUser(true);
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}

	// Cria um Job para consultar o status final do lote 
	private void consultaStatusLoteNfJob(NotaFiscal notaFiscal) {
		// This listener handles the outcome whatever the job's IStatus is. A null getRetorno is
		// the only case treated as having no answer.
		ConsultaStatusLoteNfJob jobConsulta = new ConsultaStatusLoteNfJob("Consultando status após o envio do Lote", notaFiscal);
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Processa o resultado
				Display.getDefault().asyncExec(() -> {
					try {
						IRetornoNota retornoConsulta = jobConsulta.getRetorno();
						if(retornoConsulta == null) {
							MessageHelper.openError("Não foi possível encontrar o retorno da requisição");
							return;
						}
						
						String codigoRetorno = null;
						String motivoRetorno = null;
						
						// The lot-level code chooses the branch. With a valid lot the per-note
						// result applies. Otherwise only the lot code and message are shown as an
						// error, and nothing is saved.
						boolean loteValido = CodigoRetornoHelper.isLoteValido(retornoConsulta.getRetornoLote().getCodigoRetorno());
						if (loteValido) {
							// Copies the per-note code, message and protocol onto notaFiscal
							// first, so the checks below read them from the note.
							processaRetornoEmissao(retornoConsulta, notaFiscal);
							
							log.warn(new StringBuilder("DADOS DA NF-e [")
							.append("Código de retorno: ").append(retornoConsulta.getCodigoRetorno())
							.append(", Motivo: ").append(retornoConsulta.getMensagemRetorno())
							.append("]").toString());
							
							// An empty code or message stays null in the local variables, so the
							// helpers and dialogs below receive null rather than a blank string.
							if(StringUtils.isNotEmpty(notaFiscal.getCodigoRetorno())){
								codigoRetorno = notaFiscal.getCodigoRetorno();
							}
							
							if(StringUtils.isNotEmpty(notaFiscal.getMensagemRetorno())){
								motivoRetorno = notaFiscal.getMensagemRetorno();
							}
							
							// A note that is not authorized shows the lot code and the note's
							// rejection code together. Then each code-specific step below runs if
							// it matches, and the payments are reversed.
							boolean autorizado = CodigoRetornoHelper.isAutorizado(codigoRetorno);
							if(!autorizado){
								MessageHelper.openMultiStatus(IStatus.WARNING, "Emissão de NF-e", "NF-e emitida com sucesso; mas não autorizada pela Receita pelo motivo detalhado abaixo.", 
										new StringBuilder("Resposta do Lote: ")
											.append(retornoConsulta.getCodigoRetorno())
											.append(" - ")
											.append(retornoConsulta.getMensagemRetorno()).toString(),
										new StringBuilder("Motivo da rejeição: ")
											.append(codigoRetorno)
											.append(" - ")
											.append(motivoRetorno).toString());
								
								// 778 Codigo de retorno ncm inexistente ou vencido 
								if("778".equals(codigoRetorno)){
									ncmInexistente(motivoRetorno);
								}
								
								if("732".equals(codigoRetorno)) {
									MessageHelper.openWarning("A emissão para outro estado não pode ser configurada como \"Operação Presencial\"; altere o CFOP ou o \"Tipo Operação\" para \"Operação não presencial\".");
								}
								
								// A return code that the helper classes as voided or duplicated
								// sends the note to verificarOrigemNota.
								if(CodigoRetornoHelper.isInutilizado(codigoRetorno) ||
										CodigoRetornoHelper.isDuplicidade(codigoRetorno)) {
									viewModel.verificarOrigemNota(notaFiscal);
								}
								
								// verifica se existe credito de cliente ou vale como pagamento
								for(FormaPagamentoNF formaPgto : notaFiscal.getFormasPagamento()) {
									// A rejected note gives back what its payments used. For
									// customer credit, the outgoing movement is cancelled and its
									// value is added back: a credit of 50.00 with a 20.00 movement
									// becomes 70.00, and the movement is then saved.
									if(formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
										log.debug("Cancelando o Crédito de Cliente que foi utilizado como pagamento da NF-e");
										// cancela a movimentação
										formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
										// restore o valor
										CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
										creditoCliente.setValorCredito(
												MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto.getMovimentacaoCreditoSaida().getValor()));
										// atualizo o crédito
										MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
										serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
										serviceMovCrediSaida.saveOrUpdate();
									}else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)) {
										log.debug("Cancelando o Vale que foi utilizado como pagamento da NF-e");
										// A voucher goes back to VALIDO, and any change voucher
										// issued with it is cancelled. The voucher is then saved
										// through the incoming-credit service.
										formaPgto.getVale().setStatus(StatusCreditoValeClienteEnum.VALIDO);
										if(formaPgto.getVale().getValeTroco() != null) {
											formaPgto.getVale().getValeTroco().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
										}
										new MovimentacaoCreditoEntradaService().saveOrUpdate(formaPgto.getVale());
									}										
								}
							}else{
								NotifierHelper.notifySuccess("NF-e emitida com sucesso", "A nota fiscal foi emitida e autorizada na SEFAZ!");
							}
							
							viewModel.setNotaFiscal(notaFiscal);
							// Saves the note with its return data in every valid-lot case, whether
							// it was authorized or rejected.
							viewModel.saveOrUpdate();
							
							//fecha os pedidos
							fecharPedidos(notaFiscal, codigoRetorno);                              
									
							//gera as contas da nota
							if(CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())){
								// Bills are generated only when the code stored on the note counts
								// as authorized.
								viewModel.gerarContasNota();
							}
							
							//envio automatico da nota por email
							if((CodigoRetornoHelper.isAutorizado(codigoRetorno) || CodigoRetornoHelper.isCancelado(codigoRetorno))
									&& PreferenciaHelper.getPreferenciaEmpresaLogada().getEnvioAutomaticoDanfe()){
								// E-mail is sent only when the company preference is on and the
								// code is authorized or cancelled. If the e-mail list is null or
								// empty nothing is sent, even when the recipient has an address.
								List<String> listaEmails = viewModel.getListaEmail();										
								String emailDestinatario = viewModel.getEmailDestinatario(notaFiscal.getDestinatario());
								if(listaEmails != null && !listaEmails.isEmpty()) {
									NotaFiscalViewModel.enviarXmlPorEmail(Lists.newArrayList(notaFiscal), listaEmails, emailDestinatario);
								}
							}
							
							// Envia para o Sieg ou Dominio se preferência estiver marcada
							if(EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
								// The two accounting integrations are checked one after the other,
								// so the XML can be sent to both.
								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfe()) {
									viewModel.enviarXmlApiSieg(notaFiscal);
								}
								
								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva() && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null && 
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfe()) {
									viewModel.enviarXmlApiDominio(notaFiscal);
								}
							}
							
							// Expects an active workbench window and page. The editor steps below
							// run only when the active editor has the NF-e emission editor id.
							IWorkbenchPage page = PlatformUI
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage();
							
							// ativa o botao salvar
							if(page.getActiveEditor() != null && page.getActiveEditor().getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
								NotaFiscalEditor editor = (NotaFiscalEditor)page.getActiveEditor();
								// Re-enables saving in the open emission editor for any valid-lot
								// result. The editor is closed only when the note was authorized.
								editor.ativarBtnSalvar();
								
								if(notaFiscal.getCodigoRetorno() != null && CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())) {
									// The code treats YES_ID as the answer that opens a fresh emission
									// editor. Either way the current editor closes without saving.
									if(MessageHelper.openQuestionYesNo("Deseja emitir outra nota fiscal?") == IDialogConstants.YES_ID) {
										page.closeEditor(page.getActiveEditor(), false);
										//abre um novo editor de emissão de nfe
										EditorHelper.abrirEditor(new EmitirNfeEditorInput(notaFiscal.isContabil()), "br.com.velvonor.nfe.emitirNfeEditor");
									}else {
										page.closeEditor(page.getActiveEditor(), false);
									}
									// reabre ordem de serviço
									EditorHelper.reabrirOrdemServico(notaFiscal);
								}
							}
							
							//se foi autorizada
						  if(CodigoRetornoHelper.isAutorizado(codigoRetorno)){
						  	//gera o DANFE da nota
						  	Display.getDefault().asyncExec(() -> {
								// Queued as another UI runnable, so the DANFE is produced after
								// the current runnable ends, which is after the label step below.
								NotaFiscalViewModel.gerarDANFE(notaFiscal);
							});
							
						  	// The address label is printed only when the print parameter asks for
						  	// the dialog. A failure of the command is logged and does not stop the
						  	// rest.
						  	boolean abrirDialogEtiqueta = ParametroImpressaoHelper.getAbrirDialogEtiqueta();
						  	if(abrirDialogEtiqueta){
								//gera a etiqueta de endereçamento
						  		EtiquetaEnderecamentoCommand command = new EtiquetaEnderecamentoCommand(viewModel.getNotaFiscal());
								try {
									command.execute(null);
								} catch (ExecutionException e) {
									log.error("Erro ao tentar gerar etiqueta de endereçamento. " + e);
								}
							}
						} 
						  
						  // Logged for every valid-lot result, with the access key and the full
						  // return text.
						  log.info("Retorno da NF [" + notaFiscal.getNumeroChaveAcesso() + "]:" + retornoConsulta.toString());
						}else{
							//exibe a mensagem de erro
							if(!CodigoRetornoHelper.isLoteRecebido(retornoConsulta.getRetornoLote().getCodigoRetorno())){
								codigoRetorno = retornoConsulta.getRetornoLote().getCodigoRetorno();
								motivoRetorno = retornoConsulta.getRetornoLote().getMensagemRetorno();
							}else{
								codigoRetorno = retornoConsulta.getRetornoLote().getCodigoRetorno();
								motivoRetorno = retornoConsulta.getRetornoLote().getMensagemRetorno();
							}

							// Reached when the lot itself is not valid. The note keeps the state
							// it had before this query.
							MessageHelper.openMultiStatus(IStatus.ERROR, "Emissão de NF-e.", "Erro no processamento do lote NF-e. Não foi possível enviar a nota.", 
									new StringBuilder("Código do erro: ")
										.append(codigoRetorno).toString(), 
									new StringBuilder("Mensagem do erro: ")
										.append(motivoRetorno).toString());;
						}
					} catch(Exception e) {
						log.error("Erro processar os dados após a emissão da nota.", e);
						VelvonorApi velvonorApi = new VelvonorApi();
						velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após a emissão da nota.", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);
					}
				});
			}
		});
		// Uses the same rule as the emission job, so the query does not overlap other jobs that
		// hold a conflicting rule.
		jobConsulta.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}

	/**
	 * Runs the checks in order and returns CANCEL_STATUS at the first failure, after showing its
	 * own message, or OK_STATUS when all pass. The order is financial preferences, exit date and
	 * time, open cash register for non-accounting notes, cash on hand, blocked return codes, final
	 * state, contingency series, and finally the certificate.
	 */
	private IStatus validarNotaParaTransmissao(NotaFiscal notaFiscal) {
		try {
			//valida as preferências financeiras
			if(!PreferenciaHelper.isOKPreferenciaFinanceiraNFe()){
				// The preferences dialog gets a new empty NotaFiscal, not the note being checked.
				// Only a CANCEL_STATUS answer stops the checks; any other status continues.
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				NotaFiscal nota = new NotaFiscal();
				IStatus status = prefViewModel.openDialog(nota);
				if(status == Status.CANCEL_STATUS){
					return Status.CANCEL_STATUS;
				}
			}
			
			if(notaFiscal.getDataHoraSaida() == null) {
				NotifierHelper.notifyWarn("Atenção!", 
						"Informe a data/hora de saída da nota fiscal.");
				log.debug("Não foi informada a data/hora de saída da nota fiscal");
				return Status.CANCEL_STATUS;
			}
			
			// caixa
			if(!notaFiscal.isContabil() && UsuarioHelper.getCaixaUsuarioLogado() == null) {
				//se o caixa está fechado pergunta se deseja abrir o caixa agora
				if(!CaixaHelper.abrirCaixa("Caixa está fechado. Deseja abri-lo?")){
					log.debug("O caixa está fechado e deverá ser aberto para que posso prosseguir com a transmissão");
					return Status.CANCEL_STATUS;
				}
			}
			
			// caso não possua dinheiro suficiente em caixa solicitar ao operador que coloque mais dinheiro em caixa 
			if(notaFiscal.getNotaFiscalId().getTipoFaturamento() == 0 && 
					// sempre valida se valor em caixa for menor que o valor da nota
					(movCaixaService.getTotalEmCaixaFormas().compareTo(notaFiscal.getValorTotalNota()) < 0 &&
					// só valida se houver forma de pagamento em dinheiro
					(validarFormaPagamentoParaEmissaoEntrada()))) {
				// Reached only when tipoFaturamento is 0, cash on hand is below the note total and
				// at least one payment is DINHEIRO. For example, 300.00 in the register against a
				// 500.00 note paid partly in cash blocks, but the same note paid only by card
				// passes.
				NotifierHelper.notifyWarn("Atenção!", 
						"O caixa não possui dinheiro suficiente para pagar esta nota.\nInsira mais dinheiro em caixa e tente transmiti-la novamente.");
				log.debug("O caixa não possui dinheiro suficiente para que possa prosseguir com a transmissão");
				return Status.CANCEL_STATUS;
			}
						
			//valida a nota a ser emitida
			NotaFiscal notaTransmissao = notaFiscal;
			// Finds the note again by id. The code and state checks below use this copy, and a
			// null result ends in NullNotaFiscalException.
			notaTransmissao = viewModel.findNotaFiscal(notaTransmissao.getNotaFiscalId());
			notaFiscal = notaTransmissao;
			
			// A stored return code equal to any of these three values blocks retransmission until
			// the note's number is changed.
			if(notaFiscal != null && notaFiscal.getCodigoRetorno() != null
					&& Arrays.asList("204", "218", "206").contains(notaFiscal.getCodigoRetorno())){
				MessageHelper.openError("Essa nota encontra-se em duplicidade, não é possível transmiti-la novamente sem que a sua numeração seja alterada.");
				log.debug("A nota encontra-se em duplicidade");
				return Status.CANCEL_STATUS;
			}
			

			// não pode ser transmitida se autorizada, cancelada ou denegada
			if(notaFiscal != null && !notaFiscal.podeTransmitir()){
				MessageHelper.openError("Essa nota já foi transmitida sendo aprovada, cancelada ou denegada, não é possível transmiti-la novamente.");
				log.debug("A nota já foi transmitida e não pode ser retransmitida");
				return Status.CANCEL_STATUS;
			}
						
			// Thrown rather than returned, so the catch below shows the error dialog with its
			// stack trace.
			if(notaFiscal == null){
				log.debug("A nota é nula");
				throw new NullNotaFiscalException();
			}
			
			//valida a série para emissão em contingência
			if(notaFiscal.getTipoEmissaoEnum().equals(TipoEmissaoNfeEnum.CONTINGENCIA)){
				Integer serie = notaFiscal.getNotaFiscalId().getSerie();
				
				// Applies only to contingency emission. A series of 899 or 1000 cancels; any
				// series from 900 to 999 passes.
				if(serie < 900 || serie > 999){
					NotifierHelper.notifyWarn("Atenção!", 
							"Essa nota será emitida em contingência. A série da nota para emissão em contingência deve estar entre 900 e 999. Favor verificar.");
					log.debug("A nota foi emitida em contingêcia");
					return Status.CANCEL_STATUS;
				}
			}
						
			// The certificate is checked last. Its failures reach the NoCertificateException and
			// ExpiredCertificateException handlers below, each of which cancels.
			CertificadoHelper.validarCertificado();
		} catch (NullNotaFiscalException ex) {
			log.error("Nota Fiscal de Consumidor não informada.", ex);
			MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(), 
					ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException ex){
			log.warn("Não foi encontrado nenhum certificado digital cadastrado.", ex);
			NotifierHelper.notifyWarn("Atenção!", 
					"Não foi encontrado nenhum certificado digital cadastrado.");
			return Status.CANCEL_STATUS;
		}catch (ExpiredCertificateException ex){
			log.error("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Documento fiscal salvo, mas não transmitido.", 
					ex.getMessage());
			return Status.CANCEL_STATUS;
		}catch (PreferenciasInvalidasException e) {
			log.error("Erro nas preferências financeiras", e);
			MessageHelper.openError("Erro nas preferências financeiras");
			return Status.CANCEL_STATUS;
		} 
		return Status.OK_STATUS;
	}
	
	/**
	 * Avisa caso o ncm está vencido;
	 * <p>
	 * Retornado do consumir é: [778] REJEIÇÃO: NCM INFORMADO NÃO EXISTE NA TABELA DE NCM VIGENTE  ATENÇÃO: [POSIÇÃO:1]
	 * */
	private void ncmInexistente(String motivo){
		//REJEIÇÃO: NCM INFORMADO NÃO EXISTE NA TABELA DE NCM VIGENTE  [POSIÇÃO:1] 
		String motivoReplace = motivo.replace("[", "").replace("]", "");
		//REJEIÇÃO: NCM INFORMADO NÃO EXISTE NA TABELA DE NCM VIGENTE  POSIÇÃO, 1 
		String[] caracteres = motivoReplace.split(":");
		//pega a última posição do array
		int posicaoItem = Integer.parseInt(caracteres[caracteres.length - 1].trim());
		
		// Only items whose position equals the parsed number are handled, and each asks its own
		// yes or no question. The replacement dialog opens with the product's current NCM. If the
		// last ':'-separated part is not an integer, parseInt throws, and the consultation
		// callback's catch handles it.
		for(ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()){
			if(item.getPosicaoItem() == posicaoItem){
				Produto produto = item.getProduto();
				int resposta = MessageHelper.openQuestionWarnYesNo("NCM "+ produto.getNcm() +" vencido."
									+"\n Produto " + produto.getCodigoDescricao() + "."
									+"\n Deseja alterar o NCM vencido?");
				if(resposta == IDialogConstants.YES_ID){
					//abre dialog para alterar o NCM
					SubstituicaoNCMDialog dialog = new SubstituicaoNCMDialog(produto.getNcm());
					dialog.open();
				}
			}
		}
	}

	/**
	 * Monta o lote com a nota
	 * */	
	private LoteNfe montarLoteNfe(NotaFiscal notaFiscal) {
		
		// A new service is created for each transmission and kept in the field, so the emission
		// callback updates this same lot.
		loteService = new LoteNfeService();
		
		LoteNfe lote = new LoteNfe();
		lote.getNotasFiscais().add(notaFiscal);
		lote.setDataEnvio(Calendar.getInstance().getTime());
		// The lot takes the current time as its send date and copies the environment from the
		// note's id.
		lote.setAmbiente(notaFiscal.getNotaFiscalId().getAmbiente()); 
		
		loteService.setLote(lote);
		loteService.saveOrUpdate();
		
		// Returns the service's lot after saving, and the caller attaches the note to it.
		return loteService.getLote();
	}
	
	/**
	 * Processa o retorno da emissão
	 * @param retorno
	 * @param notaFiscal
	 * */
	private void processaRetornoEmissao(IRetornoNota retorno, NotaFiscal notaFiscal) {
		// Only copies the per-note result onto the note. The caller saves it afterwards through
		// viewModel.saveOrUpdate.
		notaFiscal.setCodigoRetorno(retorno.getCodigoRetorno());
		notaFiscal.setMensagemRetorno(retorno.getMensagemRetorno());
		notaFiscal.setDataAutorizacao(retorno.getDataRecebimento());
		notaFiscal.setNumeroProtocolo(retorno.getNumeroProtocolo());
		notaFiscal.setProtocoloNfe(retorno.getXmlProtocoloAutorizacao());
		notaFiscal.setDezenasNotaMSPremiada(retorno.getDezenasNotaMSPremiada());
	}
	
	public void fecharPedidos(NotaFiscal notaFiscal, String codigoRetorno) {
		// Receives the caller's local return code, which is null when the note's code was empty.
		viewModel.atualizaStatusPedido(notaFiscal,  codigoRetorno);
	}
	
	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}
	
	// verifica se há alguma forma de pagamento em dinheiro
	private boolean validarFormaPagamentoParaEmissaoEntrada() {
		// Stops at the first DINHEIRO payment. With no payments it returns false, so the
		// cash-on-hand check does not apply. It reads the notaFiscal field, which
		// transmitirNotaFiscal has already set to the note being checked.
		for(FormaPagamentoNF forma : notaFiscal.getFormasPagamento()) {
			if(forma.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
				return true;
			}
		}
		return false;
	}
}
