/*
 * Drives the transmission of one CT-e held in the cte field, from checks to follow-up work.
 * validarCteParaTransmissao runs the preconditions and shows its own messages, then montarLoteCte
 * saves a one-document batch and an EmitirCteJob signs and sends it in the background. When the
 * job finishes, the handler moves to the UI thread: processaRetorno copies the matching protocol's
 * status onto the cte, and the cte is saved. Authorized documents then get accounts, e-mails,
 * accounting integrations, editor handling and DACTE generation. loteService is shared state: the
 * batch saved before the job is the one processaRetorno later updates, so that order must hold.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cte;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullCTException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteCteService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.cte.LoteCte;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TProtCTe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsReciCTe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetEnviCTe;
import br.com.velvonor.ecf.telas.dialogs.LancarContaPadraoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.jobs.cte.EmitirCteJob;
import br.com.velvonor.importacao.web.model.cte.ConhecimentoTransporte;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class EmissaoConhecimentoTransporte {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Document to transmit; it must be set through the constructor or setCte before
	 * transmitirConhecimentoTransporte runs, since validation reads its id.
	 */
	private Cte cte;
	private ConhecimentoTransporteViewModel viewModel;
	/**
	 * Holds the batch saved by montarLoteCte; processaRetorno writes the reception code onto that
	 * same batch, so it must not be replaced between the two calls.
	 */
	private LoteCteService loteService;
	private ConstrutorCte construtor;
	private AssinadorCte assinador;
	private MovimentacaoCaixaService movCaixaService;

	/**
	 * Leaves cte null, so setCte has to be called before transmitting.
	 */
	public EmissaoConhecimentoTransporte() {
		this.viewModel = new ConhecimentoTransporteViewModel();
		this.loteService = new LoteCteService();
		this.construtor = new ConstrutorCte();
		this.assinador = new AssinadorCte();
		this.movCaixaService = new MovimentacaoCaixaService();
	}
	
	public EmissaoConhecimentoTransporte(Cte cte) {
		this.cte = cte;
		this.viewModel = new ConhecimentoTransporteViewModel();
		this.loteService = new LoteCteService();
		this.construtor = new ConstrutorCte();
		this.assinador = new AssinadorCte();
		this.movCaixaService = new MovimentacaoCaixaService();
	}

	/**
	 * Transmite o CTe
	 */
	public void transmitirConhecimentoTransporte() {
		// Each failed check has already told the user, so a non-OK status simply ends the
		// transmission here.
		if(!validarCteParaTransmissao(cte).isOK())
			return;
		CTeWebServiceManager.CTeConfig configuracoesCTe = ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte);
		// The stored XML is cleared so that only the content sent by the job below is kept on the
		// document. The batch is saved before the job starts, so the return can be recorded
		// against it.
		configuracoesCTe.setZiparXml(true);
		cte.setConteudoXml(null);
		cte.setLote(montarLoteCte(cte));
		// The job gets both the structure built from the cte, which is what gets signed and sent,
		// and the cte entity itself.
		EmitirCteJob job = new EmitirCteJob("CT-e em transmissão...", assinador, configuracoesCTe, construtor.getCTe(cte), cte);
		job.addJobChangeListener(new JobChangeAdapter() {
			
			@Override
			public void done(IJobChangeEvent event) {
				// A failed job is only logged; the user sees nothing beyond the job's own status.
				if(!event.getResult().isOK()){
					log.error(new StringBuilder("Ocorreu um erro: ").append(event.getResult().getMessage()).toString());
				} else{
					// done() runs on the job's thread, while the dialogs, notifications and editor
					// calls below need the SWT UI thread.
					Display.getDefault().asyncExec(() -> {
						try{
							TRetEnviCTe ret = job.getRetorno().getRetornoRecepcao();
							TProtCTe prot = null;
							
							// The sent id is the access key behind a three-character prefix; the
							// XML is copied only when it belongs to this cte.
							if (job.getRetorno().getEnviCTe().getInfCte().getId().substring(3)
									.equals(cte.getChaveAcesso())) {
								cte.setConteudoXml(job.getRetorno().getEnviCTe()
										.getConteudoXml());
							}
							// This branch is chosen by the reception status of the batch, not by
							// the document's own protocol; that protocol is checked further down.
							if(CodigoRetornoHelper.isAutorizado(job.getRetorno().getRetornoRecepcao().getCStat())){
								processaRetorno(job.getRetorno(), cte);
								
								if (job.getRetorno().getRetornoConsRecibo() != null
										&& job.getRetorno().getRetornoConsRecibo().getProtCTe() != null) {

									// The protocol chosen for this document is used both for the
									// message and to decide whether accounts are created.
									prot = cte.buscaProtocolo(job.getRetorno().getRetornoConsRecibo());
									if (prot != null) {
										String cStatus = prot.getInfProt().getCStat();
										if (CodigoRetornoHelper.isAutorizado(cStatus)) {
											NotifierHelper.notifySuccess("CT-e emitido com sucesso",
													"O conhecimento de transporte foi emitido e autorizado na SEFAZ!");
										} else {
											MessageHelper.openMultiStatus(IStatus.WARNING, "Emissão de CT-e",
													"CT-e emitido com sucesso; mas não autorizado pela Receita pelo motivo detalhado abaixo.",
													new StringBuilder("Resposta do Lote: ").append(ret.getCStat()).append(" - ")
															.append(ret.getXMotivo()).toString(),
													new StringBuilder("Motivo da rejeição: ")
															.append(prot.getInfProt().getCStat()).append(" - ")
															.append(prot.getInfProt().getXMotivo()).toString());
										}
										// The cte is saved whether or not it was authorized, so a
										// rejection code set by processaRetorno is also persisted.
										viewModel.setCte(cte);
										viewModel.salvar();

										if (CodigoRetornoHelper.isAutorizado(cStatus)) {
											// Accounts are created only for an authorized protocol
											// status, so a rejected document leaves no financial
											// entries.
											criarContaCte();
										}
									}
								}
								// codigoRetorno was filled by processaRetorno; if no matching
								// protocol came back it keeps its earlier value or stays null, and
								// no e-mail is sent.
								if(cte.getCodigoRetorno() != null && CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())) {
									if (PreferenciaHelper.getPreferenciaEmpresaLogada().getEnvioAutomaticoDacte()) {
										viewModel.enviarXmlEmail(cte);
									}
									if (PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao() != null) {
										viewModel.enviarXmlEmailAverbacao(cte);
									}
								}
								
								// The Sieg and Dominio integrations are checked independently, so
								// both can receive the XML after one emission.
								if(EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
									if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
										if(EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoCte()) {
											viewModel.enviarXmlApiSieg(cte);
										}
									}
									if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva()) {
										if(EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoCte()) {
											viewModel.enviarXmlApiDominio(cte);
										}
									}
								}
								
								// The active page is read only after the messages above, so it
								// refers to the window the user is in at this point.
								IWorkbenchPage page = PlatformUI
										.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage();
								// The editor is handled only when the active editor is the CT-e
								// emission editor. It is closed without saving either way. Only
								// answer YES_ID opens a fresh editor.
								if (page.getActiveEditor() != null
										&& page.getActiveEditor().getSite().getId()
												.equals("br.com.velvonor.ecf.telas.editors.EmitirCTeEditor")) {
									if(cte.getCodigoRetorno() != null && CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())){
										if(MessageHelper.openQuestionYesNo("Deseja emitir outro conhecimento de transporte?") == IDialogConstants.YES_ID) {
											page.closeEditor(page.getActiveEditor(), false);
											EditorHelper.abrirEditor(new ConhecimentoTransporteEditorInput(), "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
										}else{
											page.closeEditor(page.getActiveEditor(), false);
										}
									}
								}
								if (CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())) {
									// A second asyncExec queues DACTE generation behind the
									// current runnable, so it runs after the yes/no dialog and any
									// editor changes have finished.
									Display.getDefault().asyncExec(() -> {
										viewModel.gerarDACTE(cte);
									});
								}

								log.info(new StringBuilder("Retorno do CT [").append(cte.getChaveAcesso()).append("]:").append(ret).toString());
							} else{
								String cStat;
								String xMotivo;
								// For status "103", the status and message are taken from the
								// receipt query instead of the reception response. Any other
								// status is shown as it came from reception.
								if (!"103".equals(job.getRetorno().getRetornoRecepcao().getCStat())) {
									cStat = job.getRetorno().getRetornoRecepcao().getCStat();
									xMotivo = job.getRetorno().getRetornoRecepcao().getXMotivo();
								} else {
									cStat = job.getRetorno().getRetornoConsRecibo().getCStat();
									xMotivo = job.getRetorno().getRetornoConsRecibo().getXMotivo();
								}
								MessageHelper.openMultiStatus(IStatus.ERROR, "Emissão de CT-e.",
										"Erro no processamento do lote CT-e. O CT-e não foi enviado.",
										new StringBuilder("Código do erro: ").append(cStat).toString(),
										new StringBuilder("Mensagem do erro: ").append(xMotivo).toString());
							}
						} catch(Exception e){
							// Any failure while handling the return is only logged, so parts done
							// before it, such as saving the cte, remain in effect.
							log.error("Erro processar os dados após a emissão do cte.", e);
						}
					});
				}
			}
		});
		// Marks the job as user-initiated, so the Eclipse job framework may show its progress to
		// the user.
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Valida o CTE
	 */
	private IStatus validarCteParaTransmissao(Cte cte) {
		try {
			// When the financial preferences are incomplete, the preference dialog is offered.
			// Only a cancel there stops the transmission; any other result continues with the
			// checks.
			if(!PreferenciaHelper.isOKPreferenciaFinanceiraCTE()){
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				ConhecimentoTransporte conhecimento = new ConhecimentoTransporte();
				if(prefViewModel.openDialog(conhecimento) == Status.CANCEL_STATUS)
					return Status.CANCEL_STATUS;
			}
			
			// An open cash register for the logged-in user is required before anything is sent.
			if(UsuarioHelper.getCaixaUsuarioLogado() == null) {
				NotifierHelper.notifyWarn("Atenção!", "Seu caixa está fechado. Abra-o primeiro para depois emitir um conhecimento de transporte.");
				log.debug("O caixa está fechado e deverá ser aberto para que posso prosseguir com a transmissão");
				return Status.CANCEL_STATUS;
			}
			Cte cteTrasmissao = cte;
			// The document is reloaded from storage by id. The reloaded instance replaces only the
			// parameter, so the checks below use the stored copy while the field cte is left as it
			// was.
			cteTrasmissao = viewModel.findCte(cteTrasmissao.getId());
			cte = cteTrasmissao;
			if(cte != null && cte.getCodigoRetorno() != null){
				// Any of these three stored return codes blocks the send with the duplicate-number
				// message. For example, a cte stored with "218" stops here.
				if(Arrays.asList(new String[]{"204", "218", "206"}).contains(cte.getCodigoRetorno())) {
					MessageHelper.openInformation("Esse CT-e encontra-se em duplicidade, não é possível transmiti-lo novamente sem que a sua numeração seja alterada.");
					log.debug("O cte encontra-se em duplicidade");
					return Status.CANCEL_STATUS;
				}
			}
			
			
			// A null cte skips both checks above and this one, then reaches the throw below, which
			// is handled by the NullCTException catch.
			if(cte != null && !viewModel.isLiberadoTransmissaoCte(cte)){
				MessageHelper.openInformation("Esse CT-e já foi transmitido sendo aprovado, cancelado ou denegado, não é possível transmiti-lo novamente.");
				log.debug("O cte já foi transmitido e não pode ser retransmitido");
				return Status.CANCEL_STATUS;
			}
			
			if(cte == null){
				log.debug("O conhecimento de transporte é nulo");
				throw new NullCTException();
			}
			
			// ISSQN is checked on the company of the current emitter, before the emitter is
			// replaced by the logged-in company's record.
			if(cte.getEmitente().getEmpresa().getIssqn() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Empresa não parametrizado o ISSQN.");
				log.debug("Empresa não parametrizado o ISSQN");
				return Status.CANCEL_STATUS;
			}
			
			cte.setEmitente(EmpresaHelper.getEmpresaLogada().getCliFor());
			
			if(StringUtils.isBlank(cte.getEmitente().getInscricaoEstadual())){
				NotifierHelper.notifyErro("Ocorreu um erro", "O Emitente deve possuir uma Inscrição Estadual");
				log.debug("Emitente sem Instrição Estadual");
				return Status.CANCEL_STATUS;
			}
			ClienteFornecedor clifor = cte.getEmitente();
			
			// Each party's number must parse as an integer after trimming, so blank or lettered
			// numbers are rejected. clifor always points to the last party tried, which lets the
			// error name the record that failed. A null number makes trim() throw a
			// NullPointerException, which is reported the same way as an invalid number.
			try {
				Integer.valueOf(cte.getEmitente().getNumero().trim());
				if (cte.getDestinatario() != null) {
					clifor = cte.getDestinatario();
					Integer.valueOf(cte.getDestinatario().getNumero().trim());
				}
				if (cte.getRemetente() != null) {
					clifor = cte.getRemetente();
					Integer.valueOf(cte.getRemetente().getNumero().trim());
				}
				if (cte.getExpeditor() != null) {
					clifor = cte.getExpeditor();
					Integer.valueOf(cte.getExpeditor().getNumero().trim());
				}
				if (cte.getRecebedor() != null) {
					clifor = cte.getRecebedor();
					Integer.valueOf(cte.getRecebedor().getNumero().trim());
				}
				if (cte.getTomador() != null) {
					clifor = cte.getTomador();
					Integer.valueOf(cte.getTomador().getNumero().trim());
				}
			} catch (NumberFormatException | NullPointerException e) {
				MessageHelper.openError(new StringBuilder("Não é possivel transmitir o CT-e.\nCadastro do cliente '").append(clifor.getNomeFantasia())
						.append("' está com número inválido!").toString());
				log.debug("Cliente com número errado no cadastro");
				return Status.CANCEL_STATUS;
			}
			
			// validarCertificado reports problems by throwing; missing and expired certificates
			// are caught below. Every caught exception yields CANCEL_STATUS after a message, while
			// other runtime exceptions propagate to the caller.
			CertificadoHelper.validarCertificado();
			
			return Status.OK_STATUS;
			
		} catch (NullCTException ex) {
			log.error("Conhecimento de Transporte não informado.", ex);
			MessageHelper.openErrorStatus("Conhecimento de Transporte não foi informado", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException ex) {
			log.warn("Não foi encontrado nenhum certificado digital cadastrado.", ex);
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado nenhum certificado digital cadastrado.");
			return Status.CANCEL_STATUS;
		} catch (ExpiredCertificateException ex) {
			log.error("Erro ao salvar a Nota Fiscal.", ex);
			MessageHelper.openErrorStatus("Documento fiscal salvo, mas não transmitido.", ex.getMessage());
			return Status.CANCEL_STATUS;
		} catch (PreferenciasInvalidasException e) {
			log.error("Erro nas preferências financeiras", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro nas preferências financeiras");
			return Status.CANCEL_STATUS;
		}
				
	}
	
	/**
	 * Monta e salva o lote cte contendo o cte informado
	 */
	private LoteCte montarLoteCte(Cte cte){
		// A new service is created on every call, so each transmission gets its own batch instead
		// of reusing one from an earlier run.
		loteService = new LoteCteService();
		LoteCte lote = new LoteCte();
		// The batch holds only this cte, dated now and using the cte's environment. The service's
		// lote is returned after saving, so the caller keeps the instance the service persisted.
		lote.getCtes().add(cte);
		lote.setDataEnvio(Calendar.getInstance().getTime());
		lote.setAmbiente(cte.getAmbiente());
		loteService.setLote(lote);
		loteService.salvar();
		return loteService.getLote();
	}
	
	/**
	 * Processar o retorno do CTe
	 */
	private void processaRetorno(EmitirCteJob.RetornoCTe retornoCTe, Cte cte){
		// The batch's reception code and message are saved first, so they are stored even when no
		// protocol comes back.
		loteService.getLote().setCodigoRetorno(retornoCTe.getRetornoRecepcao().getCStat());
		loteService.getLote().setMensagemRetorno(retornoCTe.getRetornoRecepcao().getXMotivo());
		loteService.salvar();
	        TRetConsReciCTe retornoConsulta = retornoCTe.getRetornoConsRecibo();
	        if(retornoConsulta != null && retornoConsulta.getProtCTe() != null){
	        	// An empty protocol list leaves the cte untouched; only a warning is shown.
	        	if(retornoConsulta.getProtCTe().isEmpty()){
	        		NotifierHelper.notifyWarn("Atenção!", "Não foi possível consultar o CT-e. Não houve resposta do webservice da Receita.");
	        		return;
	        	}
	        	for (TProtCTe protCTe : retornoCTe.getRetornoConsRecibo().getProtCTe()) {
					// Only the protocol whose key equals this cte's access key updates it;
					// protocols for other keys are ignored.
					if(protCTe.getInfProt().getChCTe().equals(cte.getChaveAcesso())){
						cte.setCodigoRetorno(protCTe.getInfProt().getCStat());
						log.info(new StringBuilder("Atualizando Codigo: ").append(protCTe.getInfProt().getCStat()).toString());
						cte.setMensagemRetorno(protCTe.getInfProt().getXMotivo());
						log.info(new StringBuilder("Atualizando Mensagem: ").append(protCTe.getInfProt().getXMotivo()).toString());
						if(CodigoRetornoHelper.isAutorizado(protCTe.getInfProt().getCStat())){
							// For an authorized status, the authorization time is taken from the
							// receipt date and converted to a Date. The protocol number and
							// protocol XML are then stored.
							cte.setDataAutorizacao(protCTe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
							cte.setNumeroProtocolo(protCTe.getInfProt().getNProt());
							try {
								cte.setProtocoloCte(assinador.getTProtCTeXml(protCTe));
							} catch (Exception e) {
								// A failure to serialize the protocol is only logged, so the cte
								// can end up authorized with a number but without protocol XML.
								log.error(e);
							}
						}
					}
				}
	        } else{
	        	// A missing receipt response or protocol list leaves codigoRetorno unchanged,
	        	// which later decides whether e-mails and the DACTE follow.
	        	NotifierHelper.notifyWarn("Atenção!", "Não foi possível consultar o retorno do processamento do CT-e. Não houve resposta ou o sistema não pôde ler a resposta do servidor.");
	        }
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}
	
	/**
	 * Cash entries are made per payment form. SEM_PAGAMENTO and DUPLICATA are skipped, while
	 * CREDITOCLIENTE and VALE produce no cash entry. Example: DINHEIRO paying 100 with change of
	 * 20 gives a receipt entry of 100 and an "TR" change entry of 20.
	 */
	private void movimentarCaixaPagamentoNota(Cte cte){
		if(cte.getFormasPagamento() != null && !cte.getFormasPagamento().isEmpty()){
			boolean isValeTroco = false;
			for (FormaPagamentoCTE pgto : cte.getFormasPagamento()) {
				if(pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO) || pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA))
					continue ;
				String motivo = new StringBuilder("Recebimento com ").append(pgto.getForma().getDescricaoForma()).append(" de CT-e Nº:")
						.append(cte.getNumero()).toString();
				if(!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)){
					movCaixaService.gerarMovimentacaoTransmissaoCte(motivo, pgto.getValorPago(), cte, pgto.getForma());
				}
				
				// A voucher returned as change is printed, and its presence prevents a separate
				// cash change entry below.
				if(pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null){
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
					isValeTroco = true;
				}
			}
			
			// valorTroco is compared directly, so it is expected to be non-null whenever payment
			// forms exist.
			if(cte.getValorTroco().compareTo(BigDecimal.ZERO) > 0 && !isValeTroco){
				movCaixaService.gerarMovimentacaoTrocoCTE(new StringBuilder("Troco para cliente referente a pagamento de CT-e Nº:").append(cte.getNumero())
						.toString(), "TR", cte.getValorTroco(), cte);
			}
		} else{
			// Without payment forms, the whole service value is entered as one cash receipt in
			// DINHEIRO.
			String motivo = new StringBuilder("Recebimento de CT-e Nº").append(cte.getNumero()).toString();
			movCaixaService.gerarMovimentacaoTransmissaoCte(motivo, cte.getValorPrestacaoServico(), cte,
					FormaPagamentoEnum.DINHEIRO);
		}
	}
	
	private void criarContaCte(){
		// An already provisioned cte gets no new accounts.
		if(cte.getProvisionado())
			return;
		// Without payment forms, the user chooses in a dialog, pre-filled with the company's
		// default CT-e nature, group and account. "Baixar" settles the account at once, anything
		// else provisions it on the chosen date, and cancelling creates nothing.
		if(cte.getFormasPagamento() == null || cte.getFormasPagamento().isEmpty()){
			LancarContaPadraoDialog dialog = null;
			dialog = new LancarContaPadraoDialog(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoCte(), PreferenciaHelper
					.getPreferenciaEmpresaLogada().getGrupoCte(), PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte());
			if (dialog.open() == Window.OK) {
				if (dialog.getStatus().equals("Baixar")) {
					viewModel.baixarCte(cte, dialog.getContaBaixa(), dialog.getNatureza(), dialog.getGrupoDespesa());
				} else {
					viewModel.provisionarCte(cte, dialog.getNatureza(), dialog.getGrupoDespesa(), dialog.getDataProvisao());
				}
				MessageHelper.openInformation("Conhecimento de transporte lançado nas contas com sucesso!");
				log.info("Conhecimento de transporte lançado nas contas com sucesso.");
			}
			// Sem formas de pagamento não há parcelas a tratar
			return;
		}
		for (FormaPagamentoCTE pgto : cte.getFormasPagamento()) {
			// SEM_PAGAMENTO, DUPLICATA and OUTROS marked NAO_MOVIMENTAR create no accounts.
			if (pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO) || (pgto.getForma().equals(FormaPagamentoEnum.OUTROS)
					&& pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR))
					|| pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA))
				continue;
			// Forms with installments are provisioned one account per installment. Other forms are
			// settled at once, except customer credit and vouchers, which only affect the voucher
			// printing below.
			if (pgto.getParcelas() != null && !pgto.getParcelas().isEmpty()) {
				FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
			} else {
				if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)){
					viewModel.baixarContaPagarReceber(pgto);
				}
			}

			// A voucher form that produced a change voucher prints it for the customer, as the
			// cash routine does.
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null) {
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
			}
		}
	}

}
