/*
 * Drives the screens that create and manage electronic transport documents (CT-e), on top of the
 * inherited CteService and its current cte. One path validates, completes and saves the cte being
 * edited, then offers to transmit it. Another builds a status query, runs it as a background job,
 * and applies the answer to the record on the display thread before refreshing the open view.
 * Other methods export or email XML and reports, send XML to integration APIs, and create
 * receivables or cash and bank movements. The fields tomadorCte, emailDestinatario and janela are
 * set by one method and read later by others or by job callbacks, so call order matters.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cte;

import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.DacteCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowCartaCorrecaoConhecimentoTransporteCommand;
import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullCTException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ChaveAcessoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.ItemServicoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalCteService;
import br.com.velvonor.ecf.aplicacao.services.NotaProdutorCteService;
import br.com.velvonor.ecf.aplicacao.services.OrdemColetaCteService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.OutroDocumentoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.QuantidadeCargaService;
import br.com.velvonor.ecf.aplicacao.services.TipoMedidaCteService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServico;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoOriginarioCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentosCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoServicoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.ModalRodoviario;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TConsSitCTe;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.VolumeNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsSitCTe;
import br.com.velvonor.ecf.infraestrutura.importacao.web.ConstrutorNfeImportada;
import br.com.velvonor.ecf.telas.dialogs.AbrirFecharCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.dialogs.ConsultarNfeVinculadasDialog;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ImportarNotaArquivoXmlDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.cte.ConsultarCteJob;
import br.com.velvonor.ecf.telas.views.CancelamentoCTesView;
import br.com.velvonor.ecf.telas.views.GerenciarCteEmitidosView;
import br.com.velvonor.ecf.telas.views.InutilizarCTeView;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Instances keep state between calls. janela and emailDestinatario are written by one call and
 * read later inside job callbacks, so two overlapping operations on the same instance both see
 * whichever value was written last. Most editing methods work on the inherited cte and assume it
 * has been set before they are called.
 */
public class ConhecimentoTransporteViewModel extends CteService {

	private static Logger log = Logger.getLogger(ConhecimentoTransporteViewModel.class);
	
	/**
	 * Assigned inside baixarCte only, and used there for the cash-register movement when the
	 * receivable is settled in a cash account.
	 */
	private MovimentacaoCaixaService movCaixaService;
	/**
	 * Assigned in the bank branch of baixarCte; the last step of that method saves its movement
	 * only when this service is non-null and holds a movement.
	 */
	private MovimentacaoBancariaService movBancariaService;
	
	/**
	 * Replaced by a new service at the start of each baixarCte call.
	 */
	private ContaPagarReceberService contaService;

	/**
	 * Party that pays for the service, resolved by verificarTomadorCte from the cte's tomador
	 * type. getListaEmail, the email jobs and adicionarFormaPagamento read it. A failed resolution
	 * leaves the earlier value in place.
	 */
	private ClienteFornecedor tomadorCte;

	/**
	 * Set by consultarStatus and read later by processaRetornoConsultaStatus inside the job
	 * callback; when false, the result dialog is not opened. consultarTodosCTe always passes
	 * false.
	 */
	private boolean janela;

	/**
	 * First address the user picked in getListaEmail. Only that method writes it and nothing here
	 * clears it, so once set, getEmailDestinatario returns it for every later email on this
	 * instance.
	 */
	private String emailDestinatario;
	
	/**
	 * Retransmission guard. A null counter is treated as 1. From the fifth attempt on, the user
	 * must confirm, and only a dialog return of YES_ID transmits. The counter is not incremented here.
	 */
	public void transmitirCte(Cte cte) {		
		// The emitter is built before the guard so that both the confirmed branch and the direct
		// branch transmit through the same object.
		EmissaoConhecimentoTransporte emissorCte = new EmissaoConhecimentoTransporte(cte);
		// Writing the default onto the passed cte means callers see 1 afterwards even when the
		// user declines. For example, a counter of 4 transmits without asking, while 5 or more
		// opens the question.
		if(cte.getQtVezesTransmissao() == null){
			cte.setQtVezesTransmissao(1);
		}
		if(cte.getQtVezesTransmissao() >= 5){
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("A CT-e nº" + cte.getNumero() + " recebeu mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na receita por consumo indevido. \n\n Deseja realmente realizar uma nova tentativa?");
			if (retornoConfirmacao == IDialogConstants.YES_ID) {
				emissorCte.transmitirConhecimentoTransporte();
			}
		}else{
			emissorCte.transmitirConhecimentoTransporte();
		}
	}
	
	/**
	 * Despite the method name, this cancels the transport document by delegating to
	 * CancelamentoConhecimentoTransporte and passing viewID through unchanged.
	 */
	public void cancelarNotaFiscal(Cte cte, String viewID) {
		CancelamentoConhecimentoTransporte cancelamentoCte = new CancelamentoConhecimentoTransporte(cte);
		cancelamentoCte.cancelarConhecimentoTransporte(viewID);
	}
	
	/**
	 * Delegates to InutilizacaoConhecimentoTransporte built around the given cte, passing viewID
	 * through.
	 */
	public void inutilizarConhecimentoTransporte(Cte cte, String viewID) {
		InutilizacaoConhecimentoTransporte inutilizacaoCte = new InutilizacaoConhecimentoTransporte(cte);
		inutilizacaoCte.inutilizarConhecimentoTransporte(viewID);
	}

	/**
	 * Delegates to CartaCorrecaoConhecimentoTransporte. Any dialog or validation happens in that
	 * class.
	 */
	public void emitirCartaCorrecao(Cte cte) {
		CartaCorrecaoConhecimentoTransporte cartaCorrecaoCte = new CartaCorrecaoConhecimentoTransporte(cte);
		cartaCorrecaoCte.emitirCartaCorrecao();
	}
	
	/**
	 * Builds the status-query XML on the calling thread, then schedules ConsultarCteJob. When the
	 * job ends OK, the answer is applied to cteSelecionado and viewID is refreshed, both on the
	 * display thread. The method returns as soon as the job is scheduled.
	 */
	public void consultarStatus(final Cte cteSelecionado, final String viewID, final boolean janela, final boolean sendXmlApi){
		// Stored on the instance because processaRetornoConsultaStatus reads it from the field
		// inside the later callback, not from a parameter.
		this.janela = janela;
		String xmlConsulta = "";

		try {
			// A JAXB failure is logged and turned into a status object, and xmlConsulta keeps its
			// initial empty string.
			xmlConsulta = getXmlConsultaSituacaoCte(cteSelecionado);
		} catch (JAXBException e) {
			log.error("Erro ao montar arquivo XML para consulta do CT-e");
			MessageHelper.createExceptionStatus("Não foi possível iniciar a consulta do CT-e", e);
		}
		
		// Environment and emission mode come from the cte itself through getConfiguracoesCTe, so
		// each queried record is sent to its own environment.
		final ConsultarCteJob jobConsultaCte = new ConsultarCteJob("Consultando CT-e...", getConfiguracoesCTe(cteSelecionado), xmlConsulta);
		
		jobConsultaCte.addJobChangeListener(new JobChangeAdapter(){
			public void done(final IJobChangeEvent event) {
				// done() runs on the job's thread. Any result other than the OK singleton, such as
				// an error or a cancel, ends here without touching the record or the view.
				if(!event.getResult().equals(Status.OK_STATUS)) return; // Job concluido com erro	
				// asyncExec moves the work to the SWT display thread, which the dialogs,
				// notifications and view refresh below require.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// A job can finish OK without a parsed response; in that case there is
						// nothing to apply and the view is not refreshed.
						if(jobConsultaCte.getRetornoConsultaSitCTe() == null) return;
						processaRetornoConsultaStatus(cteSelecionado, jobConsultaCte.getRetornoConsultaSitCTe(), sendXmlApi);
						atualizarView(viewID);
					}
				});
			}
		});
		
		// setUser(true) shows progress to the user. The shared rule from
		// ConsultarNotasSchedulingRule stops this job from running at the same time as other jobs
		// whose rules conflict with it.
		jobConsultaCte.setUser(true);
		jobConsultaCte.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		jobConsultaCte.schedule();		
	}
	
	/**
	 * Only records whose stored return code passes isLoteEventoProcessado are queried. Each one
	 * gets its own job, with no result dialog and false for sendXmlApi, and each refreshes viewID
	 * when it finishes. An empty list schedules nothing.
	 */
	public void consultarTodosCTe(List<Cte> ctes, final String viewID) {
		for (Cte cte : ctes) {
			if(CodigoRetornoHelper.isLoteEventoProcessado(cte.getCodigoRetorno())) {
				consultarStatus(cte, viewID, false, false);
			}
		}
	}

	/**
	 * Refreshes the view only when its site id matches one of three known ids; any other view, or
	 * a view that is not open, is left alone. It reaches the active workbench window, so it has to
	 * run on the display thread, as it does when called from consultarStatus.
	 */
	public void atualizarView(String viewID) {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewID);
		if (part != null) { 
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.gerenciarCteEmitidosView")){
				GerenciarCteEmitidosView view = (GerenciarCteEmitidosView) part;
				view.buscarPorPeriodoStatus();
			}
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.cancelamentoCTesView")){
				CancelamentoCTesView view = (CancelamentoCTesView) part; 
				view.buscarCtesCancelaveis();		
			}
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.InutilizarCTeView")){	
				InutilizarCTeView view = (InutilizarCTeView) part;
				view.atualizarNotasInutilizaveis();
			}		
		}
	}
		
	/**
	 * Writes one XML file per CT-e under a directory the user picks, in a subfolder named after
	 * the status. For example, an authorized record with stored XML becomes
	 * Autorizados/<key>-cte.xml from getXmlProcCTe, and a canceled one becomes
	 * Cancelados/<key>-can.xml from getRetornoCancCte. Records with no stored XML can be rebuilt
	 * and signed again on request. A null or empty list returns before any dialog opens.
	 */
	public void exportarCteParaArquivoXML(List<Cte> conhecimetos) {
		if (conhecimetos == null || conhecimetos.isEmpty())
			return;

		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		// SWT returns null when the directory dialog is cancelled, and that ends the export with
		// no message.
		String caminho = dlg.open();

		if (caminho == null || caminho.isEmpty())
			return;
		// Counts written files for the summary message shown once the loop completes.
		Integer cont = 0;
		String xml = null;
		
		try {
			for (Cte cte : conhecimetos) {
				// Reset on every pass because the inutilizado, duplicidade and other branches do
				// not assign xml. Without the reset, the fallback below would skip and the
				// previous CT-e's content would be written again.
				xml = null;
				if (!StringUtils.isBlank(cte.getConteudoXml())) {
					String pasta;
					File file;
					if (CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())) {
						pasta = "Autorizados";
						xml = cte.getXmlProcCTe();
					} else if (CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())) {
						pasta = "Cancelados";
						xml = cte.getRetornoCancCte();
					} else if (CodigoRetornoHelper.isInutilizado(cte.getCodigoRetorno())) {
						pasta = "Inutilizados";
					} else if (CodigoRetornoHelper.isDuplicidade(cte.getCodigoRetorno())) {
						pasta = "Duplicidade";
					} else {
						pasta = "Outros";
					}
					
					// Used for inutilizado, duplicidade and other statuses, and whenever
					// getXmlProcCTe or getRetornoCancCte return null, so a record with stored XML
					// always writes something.
					if (xml == null) {
						xml = cte.getConteudoXml();
					}

					
					// Status folders are created on demand. A failed mkdirs is only logged, and
					// the loop goes on to write the file.
					file = new File(caminho + File.separator + pasta);
					if (!file.exists() && !file.mkdirs()) {
						log.error("Não foi possível criar o diretório " + file);
					}
					
					String pathname = file.getPath() + File.separator + cte.getChaveAcesso();
					// The "-can" suffix is chosen by isCancelado, as in the regenerated branch.
					if (CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())) {
						pathname += "-can.xml";
					}else {
						pathname += "-cte.xml";
					}	
					
					file = new File(pathname);
					FileHelper.writeInFile(file, xml);
					cont++;
				} else if (MessageHelper.openQuestionWarnYesNo("Arquivo XML inexistente na base de dados!\n" + "O sistema poderá recriar o XML a partir dos dados do conhecimento, porém, pode haver\n" + "divergência na assinatura e/ou ausência da tag <protCTe>\n\n" + "Deseja gerar o XML a partir dos dados do CT-e?") == IDialogConstants.YES_ID) { 
					String pasta;
					File file;
					if (CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())) {
						pasta = "Autorizados (Regerados)";
						xml = getXmlProcCTe(cte);
					} else if (CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())) {
						pasta = "Cancelados (Regerados)";
						xml = getXmlProcCTe(cte);
					} else if (CodigoRetornoHelper.isInutilizado(cte.getCodigoRetorno())){
						pasta = "Inutilizados (Regerados)";
						xml = getXmlProcCTe(cte);
					} else if (CodigoRetornoHelper.isDuplicidade(cte.getCodigoRetorno())){
						pasta = "Duplicidade (Regerados)";
						xml = getXmlProcCTe(cte);
					} else {
						pasta = "Outros (Regerados)";
						xml = getXmlProcCTe(cte);
					}
					
					if (xml == null) {
						xml = cte.getConteudoXml();
					}
					
					file = new File(caminho + File.separator + pasta);
					if (!file.exists() && !file.mkdirs()) {
						log.error("Não foi possível criar o diretório " + file);
					}

					String pathname = file.getPath() + File.separator + cte.getChaveAcesso();	
					if (CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())) {
						pathname += "-can.xml";
					}else {
						pathname += "-cte.xml";
					}	
					
					file = new File(pathname);
					FileHelper.writeInFile(file, xml);
					cont++;
				} else {
					// Answering No ends the whole export at once. Files already written stay on
					// disk, and neither the count message nor any later CT-e is processed.
					return;
				}
			}
			MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso.");	
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao exportar XML do CT-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML do CT-e", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}		
	}
	
	/**
	 * Sends the CT-e with its DACTE report attached to addresses the user picks, but only when the
	 * company preferences hold an email address, user and password. The report file and the
	 * address choice are prepared on the calling thread; only the sending runs in a background
	 * job.
	 */
	public void enviarXmlEmail(final Cte cte) {
		Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final List<File> dactes = Lists.newArrayList();
		List<Cte> cteList = Lists.newArrayList();
		cteList.add(cte);
		
		// All three email settings must be both non-null and non-empty; otherwise only a warning
		// notification is shown.
		if ((preferencias.getEnderecoEmail() != null && preferencias.getUsuarioEmail() != null && preferencias.getSenhaEmail() != null) && (!preferencias.getEnderecoEmail().isEmpty() && !preferencias.getUsuarioEmail().isEmpty() && !preferencias.getSenhaEmail().isEmpty())) {
			
			DacteCommand command = new DacteCommand(cte);
			dactes.add(command.exportarRelatorioParaArquivo(cte));
			
			command.resetarValores();
			
			// Has to run before getListaEmail, because the picker offers the addresses of
			// tomadorCte. Its boolean result is ignored here, so a missing party leaves whatever
			// tomadorCte an earlier call set.
			verificarTomadorCte(cte);
			// The user picks here, on the calling thread. The list is captured as final so the job
			// can read it later.
			final List<String> listaEmails = getListaEmail();
			
			Job job = new Job("Enviando email...") {
				
				@Override
				protected void canceling() {
					throw new OperationCanceledException("Operação cancelada");
				}
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
					try {
						// A null or empty selection, for example after cancelling the picker, ends
						// the job with OK without calling EmailHelper.
						if(listaEmails == null || listaEmails.isEmpty()){
							return Status.OK_STATUS;
						}
						// The reply-to or main recipient is getEmailDestinatario(tomadorCte),
						// which after getListaEmail is the first address the user picked.
						IStatus status = EmailHelper.enviarEmailCte(cte, preferencias, dactes, listaEmails, getEmailDestinatario(tomadorCte));
						
						// This is a reference comparison, so any status object other than the
						// OK_STATUS singleton counts as failure and is replaced by a single
						// generic error status.
						if(status != Status.OK_STATUS){
							return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
						}
					} catch (NullCTException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e);
					} catch (MessagingException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					} catch (PreferenciasInvalidasException e) {
						log.error("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
					} catch (NullDestinatarioException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
					} catch (NullAnexoException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
					} catch (CodigoRetornoInvalidoException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: \nO código de retorno do conhecimento de transporte é inválido", e);
					} catch (OperationCanceledException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
					} catch (GeneralSecurityException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail");
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail", e);
					} finally {
						// Runs on every exit path, including the early returns and all the catch
						// branches, so the progress monitor is always closed.
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			
			job.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(final IJobChangeEvent event) {
					// The success notice appears only for the OK singleton, and that includes the
					// case where nothing was sent because no address was picked.
					if(event.getResult().equals(Status.OK_STATUS)){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Without an address picked earlier, getEmailDestinatario falls
								// back to an address of the cte's destinatário, not of the
								// tomador.
								NotifierHelper.notifySuccess("E-mail enviado com sucesso", "E-mail com o XML do conhecimento de transporte foi enviado com sucesso para o endereço: " + getEmailDestinatario(cte.getDestinatario()));
								
							}
						});
					}
				}
			});
			
			job.setUser(true);
			job.schedule();
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Não existe parâmetros para enviar e-mail automatico nas preferências do usuário.");
		}
	}
	
	/**
	 * Same preference check and DACTE attachment as enviarXmlEmail, but with no address picker.
	 * EmailHelper gets a null address list, and the recipient is always the averbação address from
	 * the company preferences, which is read again inside the job.
	 */
	public void enviarXmlEmailAverbacao(final Cte cte) {
		Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final List<File> dactes = Lists.newArrayList();
		List<Cte> cteList = Lists.newArrayList();
		cteList.add(cte);
		
		if ((preferencias.getEnderecoEmail() != null && preferencias.getUsuarioEmail() != null && preferencias.getSenhaEmail() != null) && (!preferencias.getEnderecoEmail().isEmpty() && !preferencias.getUsuarioEmail().isEmpty() && !preferencias.getSenhaEmail().isEmpty())) {
			DacteCommand command = new DacteCommand(cte);
			dactes.add(command.exportarRelatorioParaArquivo(cte));
			command.resetarValores();
			
			// Updates tomadorCte as a side effect for later calls; the job itself does not read
			// it.
			verificarTomadorCte(cte);
			
			Job job = new Job("Enviando email...") {
				
				@Override
				protected void canceling() {
					throw new OperationCanceledException("Operação cancelada");
				}
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
					try {
						// Preferences are fetched again here rather than reusing the captured
						// object, so the averbação address is whatever is configured when the job
						// runs.
						IStatus status = EmailHelper.enviarEmailCte(cte, preferencias, dactes, null, PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao());
						
						if(status != Status.OK_STATUS){
							return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
						}
					} catch (NullCTException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e);
					} catch (MessagingException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					} catch (PreferenciasInvalidasException e) {
						log.error("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
					} catch (NullDestinatarioException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
					} catch (NullAnexoException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
					} catch (CodigoRetornoInvalidoException e) {
						log.error("Não foi possível enviar o email!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: \nO código de retorno do conhecimento de transporte é inválido", e);
					} catch (OperationCanceledException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
					} catch (GeneralSecurityException e) {
						log.error("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail");
						return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail", e);
					} finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			
			job.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(final IJobChangeEvent event) {
					if(event.getResult().equals(Status.OK_STATUS)){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								NotifierHelper.notifySuccess("E-mail enviado com sucesso", "E-mail com o XML do conhecimento de transporte foi enviado com sucesso para o endereço: " + PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao());
								
							}
						});
					}
				}
			});
			
			job.setUser(true);
			job.schedule();
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Não existe parâmetros para enviar e-mail automatico nas preferências do usuário.");
		}
	}

	/**
	 * Rebuilds the CT-e XML from the entity and signs it with the logged company's certificate.
	 * The signed content is kept only when the Id, minus its first three characters, equals the
	 * stored access key. The result is wrapped in a cteProc element with version 4.00, followed by
	 * the stored protocol XML when there is one. Any failure in building or signing propagates to
	 * the caller.
	 */
	public String getXmlProcCTe(Cte cte) throws Exception {	
		String conteudoXml = null;
		ConstrutorCte construtor = new ConstrutorCte();	
		TCTe enviCTe = construtor.getEnviCTeForXML(cte);				
		CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
		enviCTe = new AssinadorCte().assinarEnviCTe(cte, enviCTe, certificado, certificado.getSenha(), true);
		// Dropping three characters lets an Id made of a three-character prefix plus the key match
		// the bare key. On a mismatch, conteudoXml stays null.
		if(enviCTe.getInfCte().getId().substring(3).equals(cte.getChaveAcesso())){		
			conteudoXml = enviCTe.getConteudoXml();
		}
		return String.format("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"%s\">%s</cteProc>", "4.00", conteudoXml + (cte.getProtocoloCte() != null ? cte.getProtocoloCte() : ""));
	}
	
	/**
	 * Null-safe status predicates: a null cte is reported as false, and any other case is decided
	 * by CodigoRetornoHelper from the stored return code alone.
	 */
	public boolean isCteAutorizado(Cte cte) {
		if(cte == null) return false;
		return CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno());
	}
	
	public boolean isCteCancelado(Cte cte) {
		if(cte == null) return false;
		return CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno());
	}
	
	public boolean isCteInutilizado(Cte cte) {
		if(cte == null) return false;
		return CodigoRetornoHelper.isInutilizado(cte.getCodigoRetorno());
	}

	/**
	 * Opens the list dialog only when at least one NF-e is linked; a null cte, a null list or an
	 * empty list shows an error notification instead.
	 */
	public void visualizarNfeVinculadas(Cte cte) {
		if(!containsNfeVinculadas(cte)){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não existe NF-es vinculadas");
			return;
		}
		ConsultarNfeVinculadasDialog dialog = new ConsultarNfeVinculadasDialog(cte.getNotasFiscais());
		dialog.open();
	}
	
	/**
	 * True only for a non-null cte whose NF-e list is non-null and non-empty.
	 */
	public boolean containsNfeVinculadas(Cte cte) {
		if(cte != null && cte.getNotasFiscais() != null && !cte.getNotasFiscais().isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for a null cte or a blank code, so a caller that draws the icon gets no image
	 * rather than an error.
	 */
	public Image getImagemStatus(Cte cte) {		
		if(cte != null && !StringUtils.isBlank(cte.getCodigoRetorno())){
			return CodigoRetornoHelper.getImagemCodigoRetorno(cte.getCodigoRetorno());
		}
		return null;
	}
	
	/**
	 * Formats the service, received and cargo values with the FormatterHelper.BRAZIL currency
	 * format, giving a string shaped like "service (Valor Recebido: received. Valor da Carga:
	 * cargo)". All three values must be non-null, because Format.format throws
	 * IllegalArgumentException for null.
	 */
	public String getValorServicoToolTip(Cte cte) {
		StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cte.getValorPrestacaoServico()));
		descricaoValor.append(" (").append("Valor Recebido: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cte.getValorRecebido()))
		.append(". Valor da Carga: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cte.getValorCarga())).append(")");
		return descricaoValor.toString();
	}
	
	/**
	 * Produces "name - formatted CPF/CNPJ - municipality with state". The address, its
	 * ClienteFornecedor and its municipality must all be non-null.
	 */
	public String getDestinatarioRemetenteToolTipText(Endereco endereco) {
		StringBuilder destRemet = new StringBuilder();
		destRemet.append(endereco.getClienteFornecedor().getNome()).append(" - ")
		.append(FormatterHelper.formatarCpfCnpj(endereco.getClienteFornecedor().getCpfCnpj())).append(" - ")
		.append(endereco.getMunicipio().getMunicipioSiglaEstado());
		return destRemet.toString();
	}
	
	/**
	 * Null arguments appear as the text "null", because StringBuilder.append writes that for a
	 * null String.
	 */
	public String getProdutoPredominanteToolTip(String produtoPredominante, String outrasInfCarga) {
		StringBuilder prodPredominande = new StringBuilder("Produto Predominante: ");
		prodPredominande.append(produtoPredominante).append(". Outras Informações da Carga: ").append(outrasInfCarga);
		return prodPredominande.toString();
	}
	
	/**
	 * Both code and message must be present to get "code - message"; if either is null the result
	 * is an empty string.
	 */
	public String getCodigoMensagemRetorno(Cte cte) {
		if (cte.getCodigoRetorno() != null && cte.getMensagemRetorno() !=  null) {
			return cte.getCodigoRetorno() + " - " + cte.getMensagemRetorno();
		}
		return "";
	}
	
	/**
	 * Reads a positional query row. Only when positions 10 and 11 are both non-blank is position
	 * 12 used as the text, with the reasons at 21 and 22 added when present; otherwise the
	 * inherited default tooltip is returned. In that case the row must have at least 23 elements.
	 * For example, with row[12]="X" and row[21]="Y" the result is "X. (Motivo do cancelamento:
	 * Y)".
	 */
	public String getCodigoMensagemRetornoJustificativa(Object[] obj) {
		StringBuilder mensagem = new StringBuilder();
		if(obj[10] != null && obj[11] != null && StringUtils.isNotBlank(obj[10].toString()) && StringUtils.isNotBlank(obj[11].toString())) {
			mensagem.append(obj[12]);
			if (obj[21] != null && StringUtils.isNotBlank(obj[21].toString())){
				mensagem.append(". (Motivo do cancelamento: ").append(obj[21].toString()).append(")");
			}
			if (obj[22] != null && StringUtils.isNotBlank(obj[22].toString())){
				mensagem.append(". (Motivo da inutilização: ").append(obj[22].toString()).append(")");
			}
			return mensagem.toString();
		}
		return getDefaultToolTipText();
	}
	
	/**
	 * Shows the batch's code and message only when the batch exists and its code is non-blank;
	 * otherwise it returns an empty string, even if a message exists.
	 */
	public String getLote(Cte cte) {
		if (cte != null && cte.getLote() != null) {
			if (StringUtils.isNotBlank(cte.getLote().getCodigoRetorno())) {
				return cte.getLote().getCodigoRetorno() + " - " + cte.getLote().getMensagemRetorno();
			}
		}
		return "";
	}
	
	/**
	 * Validates the inherited cte in a fixed order. The first broken rule throws
	 * ValidationException, which is shown in ErroDialog and returns CANCEL_STATUS with nothing
	 * saved. After validation the method adds the ICMS sharing and tax-estimate observations,
	 * saves the record and its child lists, reloads it, fills in a missing access key, builds the
	 * QR code and saves again. Any other exception is logged, shown as a notification and also
	 * returns CANCEL_STATUS.
	 */
	public IStatus salvarRegistro() {
		try{
			validar(cte);
			if(StringUtils.isEmpty(cte.getEmitente().getInscricaoEstadual())){
				throw new ValidationException("O Emitente deve possuir uma Inscrição Estadual", null);
			}
			
			// An explicit tomador is kept only for type OUTROS. For the other types it is cleared,
			// so the record does not keep a party the tomador type no longer uses.
			if(cte.getTipoTomador().equals(TipoTomadorCteEnum.OUTROS)){
				if(cte.getTomador() == null){
					throw new ValidationException("Informe o tomador", null);
				}
			}else{
				cte.setTomador(null);
			}
			
			// A NORMAL or SUBSTITUTO CT-e whose service type is anything other than NORMAL must
			// reference a previous document.
			if(((cte.getTipoCTE().equals(TipoCteEnum.NORMAL)) || (cte.getTipoCTE().equals(TipoCteEnum.SUBSTITUTO))) && !cte.getTipoServico().equals(TipoServicoCteEnum.NORMAL) && cte.getDocumentoAnterior() == null){
				throw new ValidationException("O grupo de Documentos Anteriores deve ser informado", null);
			}
			
			// REDESPACHO_INTERMEDIARIO is the only service type allowed to save without a
			// remetente and a destinatário.
			if(!cte.getTipoServico().equals(TipoServicoCteEnum.REDESPACHO_INTERMEDIARIO)){
				if(cte.getRemetente() == null){
					throw new ValidationException("Informe o remetente", null);					
				}
				if(cte.getDestinatario() == null){
					throw new ValidationException("Informe o destinatário", null);					
				}
			}
			
			// Besides checking, this rewrites the general observations of a globalized CT-e, so it
			// must run before the values are saved.
			validarCteGlobalizado();
			
			// Replaces null monetary fields with zero before the ICMS and value checks below,
			// which call compareTo on them and would throw a NullPointerException on null.
			verificarValoresDefault();	
						
			// ICMS figures are checked only when the CST is not exempt and the company regime code
			// is not "SI". In Santa Catarina, CST "60" with SUBCONTRATACAO only has to have a base
			// that is not negative. Every other case needs base, rate and tax all non-zero; for
			// example, base 1000, rate 12 and tax 0 is rejected.
			if(!cte.getCstIcmsCte().isIsento() && !EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")){ 
				if(EmpresaHelper.getEstadoEmpresaLogada().isSantaCatarina() &&  cte.getCstIcmsCte().getCodigo().equals("60") && cte.getTipoServico().equals(TipoServicoCteEnum.SUBCONTRATACAO)){
					if(cte.getValorBcIcms().compareTo(BigDecimal.ZERO) < 0){
						throw new ValidationException("O valor da base calculo tem que ser maior que ZERO", null);
					} 
				}else if(cte.getValorBcIcms().compareTo(BigDecimal.ZERO) == 0 || cte.getAliquotaIcms().compareTo(BigDecimal.ZERO) == 0 || cte.getValorIcms().compareTo(BigDecimal.ZERO) == 0){
					throw new ValidationException("Informe o valor da Base de Cálculo, da Aliquota e o Valor do ICMS", null);
				}	
				
				// CST ICMS_20 also requires a non-zero base-reduction percentage.
				if(cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_20) && cte.getPercRedBcIcms().compareTo(BigDecimal.ZERO) == 0){
					throw new ValidationException("Informe o Percentual de Redução da Base de Cálculo", null);
				}
			}
			
			// compareTo(...) < 1 means less than or equal to zero, so a zero value is rejected.
			// Value-complement CT-es skip these checks, cargo quantities and origin documents, but
			// must give the complemented key below.
			if(!cte.getTipoCTE().equals(TipoCteEnum.COMPLEMENTO_VALORES)){
				if(cte.getValorPrestacaoServico().compareTo(BigDecimal.ZERO) < 1){
					throw new ValidationException("O valor da prestação de serviço deve ser maior que '0'.", null);
				}
				if(cte.getValorRecebido().compareTo(BigDecimal.ZERO) < 1){
					throw new ValidationException("O valor a receber deve ser maior que '0'.", null);
				}
				if(cte.getValorCarga().compareTo(BigDecimal.ZERO) < 1){
					throw new ValidationException("O valor da carga deve ser maior que '0'.", null);
				}
				if(cte.getQuantidadesCargas() == null || cte.getQuantidadesCargas().isEmpty()){
					throw new ValidationException("Informe ao menos uma quantidade de cargas!", null);
				}
				if(StringUtils.isBlank(cte.getProdutoPredominante())){
					throw new ValidationException("Informe o produto predominante", null);
				}
				if(cte.getTipoDocumento().equals(TipoDocumentosCteEnum.NFE) && (cte.getNotasFiscais() == null || cte.getNotasFiscais().isEmpty())){
					throw new ValidationException("Informe pelo menos uma nota fiscal de origem", null);
				}
				if(cte.getTipoDocumento().equals(TipoDocumentosCteEnum.OUTROS_DOCUMENTOS) && (cte.getOutrosDocumentos() == null || cte.getOutrosDocumentos().isEmpty())){
					throw new ValidationException("Informe pelo menos um outro documento de origem", null);
				}
				if(cte.getTipoDocumento().equals(TipoDocumentosCteEnum.NOTAS_FISCAIS) && (cte.getNotasFiscaisProdutor() == null || cte.getNotasFiscaisProdutor().isEmpty())){
					throw new ValidationException("Informe pelo menos uma nota fiscal", null);
				}
			}
			
			if(cte.getTipoCTE().equals(TipoCteEnum.COMPLEMENTO_VALORES) && StringUtils.isEmpty(cte.getChaveAcessoCteComplementado())){
				throw new ValidationException("Informe a chave do CT-e complementado!", null);
			}
			
			if (cte.getTipoCTE().equals(TipoCteEnum.SUBSTITUTO) && cte.getTipoDocumentoCteSubstituto() == null) {
				throw new ValidationException("Informe o tipo do documento do cte substituto!", null);
			}
		
			// Only the length is compared, so any 8-character RNTRC passes this step and a null
			// one is reported separately.
			if(cte.getModalRodoviario().getRntrc() == null){
				throw new ValidationException("Informe o RNTRC", null);
			}else if(cte.getModalRodoviario().getRntrc().length() != 8){
				throw new ValidationException("O RNTRC deve conter 8 números", null);				
			}
			
			if(StringUtils.isEmpty(cte.getRazaoSocialDestinatario())){
				throw new ValidationException("A Razão Social do Destinatário está vazia.", null);
			}
			
			// The address chosen on the CT-e takes priority over the party's own municipality. A
			// mismatch only warns and does not stop the save.
			Long municipioRemetente = cte.getEnderecoRemetente() != null ? cte.getEnderecoRemetente().getMunicipio().getId() : cte.getRemetente().getMunicipio().getId();
			if (municipioRemetente.equals(cte.getMunicipioInicio().getId()) == false) {
				NotifierHelper.notifyWarn("Atenção!", "Município de início da prestação é diferente do município do remetente");
			}
			
			Long municipioDestinatario = cte.getEnderecoDestinatario_2() != null ? cte.getEnderecoDestinatario_2().getMunicipio().getId() : cte.getDestinatario().getMunicipio().getId();
			if (municipioDestinatario.equals(cte.getMunicipioTermino().getId()) == false) {
				NotifierHelper.notifyWarn("Atenção!", "Município de término da prestação é diferente do município do destinatário");
			}

		   	// Runs before calcularImposto so that both observation texts reflect the current
		   	// values at the moment of saving.
		   	if(cte.isCteComIcmsPartilha()){
		   		informarIcmsPartilha();
		   	}
			
			calcularImposto();
			
			// Holds the in-memory instance and its child lists, because the field is replaced by
			// the reloaded entity a few lines further on.
			Cte cteListas = cte;
			
			salvar();
			salvarListasCte(cteListas);		
			
			// Reloading gives the persisted state, including generated ids, which the access-key
			// and QR-code steps then use.
			cte = find(cte.getId());
			
			String chaveAcesso = cte.getChaveAcesso();
			
			if(StringUtils.isEmpty(chaveAcesso)) // Caso Cte Salvo esteja sem a chave de acesso
				cte.setChaveAcesso(ConstrutorJaxbAbstract.gerarChaveDeAcesso(cte.getChaveAcessoSemDV()));

			// Built only after the key is guaranteed, so the URL carries the final key; the second
			// salvar persists both the key and the QR code.
			cte.setQrCode(createQrCode(cte.getChaveAcesso(), cte.getAmbiente()));
			
			salvar();
			return Status.OK_STATUS;
		} catch (ValidationException ex) {
			new ErroDialog(ex.getMessage()).open();
			return Status.CANCEL_STATUS;
		}catch (Exception e) {
			log.error("Ocorreu um erro ao salvar CT-e", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao salvar CT-e: ", e);
			return Status.CANCEL_STATUS;
		}		
	}

	/**
	 * Applies only to globalized CT-es. Start and end must be in the same state, and the tomador
	 * must be REMETENTE or DESTINATARIO. With REMETENTE there must be at least 5 NF-es, all from
	 * one issuer CNPJ; for example, 6 notes from two CNPJs fail. With DESTINATARIO the notes must
	 * come from at least 5 different CNPJs. The observation text is added only when all checks
	 * pass.
	 */
	private void validarCteGlobalizado() throws ValidationException {
		if(!cte.isGlobalizado()){
			return;
		}
		
		if(!cte.getMunicipioInicio().getEstado().equals(cte.getMunicipioTermino().getEstado())){
			throw new ValidationException("A UF de inicio e término devem ser a mesma para CT-e Globalizado.", null);
		}
	
		if(!cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE) && !cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)){
			throw new ValidationException("O tomador deve ser Remetente ou Destinatário para CT-e Globalizado.", null);
		}
		
		if(cte.getNotasFiscais() == null || cte.getNotasFiscais().isEmpty()){
			throw new ValidationException("Informe as NF-es do CT-e Globalizado.", null);
		} else {
						
			if(cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE)){				
				if(cte.getNotasFiscais().size() < 5){
					throw new ValidationException("O CT-e globalizado deve conter pelo menos 5 NF-e para o mesmo emitente", null);
				}
				if(getQuantidadeRemetentesDiferentesNfe() > 1){
					throw new ValidationException("Todas NF-e transportadas devem ser do mesmo emitente.", null);
				}
			}
			
			if(cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)){
				if(getQuantidadeRemetentesDiferentesNfe() < 5){
					throw new ValidationException("O número de remetentes (CNPJ diferentes) nas chaves de acesso das NF-e\ntransportadas deve ser superior ou igual a 5.", null);
				}
			}
			
		}
		
		inserirObservacoesGlobalizado();
	}
	
	/**
	 * Counts distinct issuer CNPJs taken from each NF-e access key through ChaveAcessoHelper. For
	 * example, keys from CNPJs A, A and B give 2. The NF-e list of the inherited cte must be
	 * non-null.
	 */
	public int getQuantidadeRemetentesDiferentesNfe(){
		List<String> cnpjsEmitentes = Lists.newArrayList();
		
		for (NotaFiscalCte nfe : cte.getNotasFiscais()) {
			String cnpj = ChaveAcessoHelper.getCnpj(nfe.getChaveAcesso());
			if(!cnpjsEmitentes.contains(cnpj)){
				cnpjsEmitentes.add(cnpj);
			}
		}
		
		return cnpjsEmitentes.size();
	}
	
	/**
	 * Removes any earlier "Procedimento efetuado" text up to the end of its line, then adds it
	 * once more with one separating space. Repeated saves therefore keep a single copy; for
	 * example, "Frágil" plus the old text becomes "Frágil" followed by the fixed procedure
	 * sentence. Because the regex dot stops at line breaks, text on later lines survives.
	 */
	private void inserirObservacoesGlobalizado(){
		if(cte.getObservacoesGerais() == null){
			cte.setObservacoesGerais("");
		}else{
			String regex = "Procedimento efetuado.*";
			cte.setObservacoesGerais(cte.getObservacoesGerais().replaceAll(regex, "").trim());
		}
		if(StringUtils.isNotEmpty(cte.getObservacoesGerais())){
			cte.setObservacoesGerais(cte.getObservacoesGerais().concat(" "));
		}
		cte.setObservacoesGerais(cte.getObservacoesGerais().concat("Procedimento efetuado conforme Resolução/SEFAZ n. 2.833/2017").trim());
	}
	
	/**
	 * Decides whether to transmit right after a save. A stored true preference transmits at once;
	 * a stored false or a missing preference asks with a toggle dialog, where only a return of 256
	 * goes on. Because saving the toggle can only happen after that check, this method can only
	 * store true. Without company preferences it returns CANCEL_STATUS.
	 */
	public IStatus transmitirAposSalvo() {
		PreferenciaService preferenciaService = new PreferenciaService();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if(pref == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		if (pref.getTransmitirAoSalvarCte() != null) {
			if (pref.getTransmitirAoSalvarCte()) {//caso seja sim entao emite
				transmitirCte(cte);
			} else {
				MessageDialogWithToggle dlg = MessageHelper.openToggle("Conhecimento de transporte salvo. Deseja emitir agora?");
				int ret = dlg.open();
				if(ret != 256){
					return Status.CANCEL_STATUS;
				}
				// se for yes emite
				transmitirCte(getCte());
				// pergunta se deve guardar isso, se sim entao salva no banco.
				if(dlg.getToggleState()){
					pref.setTransmitirAoSalvarCte((ret == 256) ? true : false);
					preferenciaService.setPreferencia(pref);
					preferenciaService.salvarPreferencia();
				}
			}
		} else {//caso nao tenha sido configurado
			MessageDialogWithToggle dlg = MessageHelper.openToggle("Conhecimento de transporte salvo. Deseja emitir agora?");
			int ret = dlg.open();
			if(ret != 256){
				return Status.CANCEL_STATUS;
			}
			//aqui emite.
			transmitirCte(cte);
			if(dlg.getToggleState()){ //pergunta se guarda no banco
				pref.setTransmitirAoSalvarCte((ret == 256) ? true : false);
				preferenciaService.setPreferencia(pref);
				preferenciaService.salvarPreferencia();
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Checks a party before it is used on a CT-e. Null, a failed ClienteFornecedorHelper check, a
	 * razão social or nome fantasia longer than 60 characters (exactly 60 passes), or an address
	 * number that is not an integer all return CANCEL_STATUS after a notification. Integer.valueOf
	 * also throws for null, so "S/N", "12A" or a missing number are rejected, while "123" passes.
	 */
	public IStatus validarClienteFornecedor(ClienteFornecedor clifor){
		if(clifor == null){
			return Status.CANCEL_STATUS;
		}
		
		if(!ClienteFornecedorHelper.validarCliForEmissao(clifor, "")){
			return Status.CANCEL_STATUS;
		}
		 
		if(clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60){
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
			return Status.CANCEL_STATUS;
		}
		
		if(clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60){
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
			return Status.CANCEL_STATUS;
		}
		
		try {
			Integer.valueOf(clifor.getNumero());
		} catch (NumberFormatException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Cliente com problemas no cadastro. O número do endereço é inválido!");
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Joins the base URL for the environment with "chCTe=<key>&tpAmb=<environment>". The base is
	 * used as CTeWebServicesFactory returns it, so any separator before "chCTe" has to come from
	 * that base.
	 */
	public String createQrCode(String numeroChaveAcesso, String codigoTipoAmbiente) {
		StringBuilder qrCodeBuild = new StringBuilder();

		qrCodeBuild.append(CTeWebServicesFactory.getUrlQrCode(codigoTipoAmbiente));
		qrCodeBuild.append("chCTe=").append(numeroChaveAcesso);
		qrCodeBuild.append("&");
		qrCodeBuild.append("tpAmb=").append(codigoTipoAmbiente);
		
		return qrCodeBuild.toString();
	}
	
	/**
	 * Saves each child list of a saved CT-e through a new service per list, pointing each child
	 * back at the cte first. Ordens de coleta point to the rodoviário modal instead, so
	 * getModalRodoviario() must be non-null. Null or empty lists are skipped.
	 */
	private static void salvarListasCte(Cte cte) {
		if (cte.getNotasFiscais() != null && !cte.getNotasFiscais().isEmpty()){
			NotaFiscalCteService nfcteService = new  NotaFiscalCteService();
			for (NotaFiscalCte nfcte : cte.getNotasFiscais()) {
				nfcte.setCte(cte);
				nfcteService.setNotaFiscalCte(nfcte);
				nfcteService.salvar();
			}			
		}
		if (cte.getNotasFiscaisProdutor() != null && !cte.getNotasFiscaisProdutor().isEmpty()){
			NotaProdutorCteService nfcteService = new  NotaProdutorCteService();
			for (NotaProdutorCte nfcte : cte.getNotasFiscaisProdutor()) {
				nfcte.setCte(cte);
				nfcteService.setNotaProdutor(nfcte);
				nfcteService.salvar();
			}
		}
		if (cte.getOutrosDocumentos() != null && !cte.getOutrosDocumentos().isEmpty()){
			OutroDocumentoService outroDocService = new  OutroDocumentoService();
			for (OutroDocumento doc : cte.getOutrosDocumentos()) {
				doc.setCte(cte);
				outroDocService.setOutroDocumento(doc);
				outroDocService.salvar();
			}
		}				
		if (cte.getItensServicos() != null && !cte.getItensServicos().isEmpty()){
			ItemServicoService itemService = new  ItemServicoService();
			for (ItemServico item : cte.getItensServicos()) {
				item.setCte(cte);
				itemService.setIntemServico(item);
				itemService.salvar();
			}
		}
		if (cte.getModalRodoviario().getOrdensColetas() != null && !cte.getModalRodoviario().getOrdensColetas().isEmpty()){
			OrdemColetaCteService occService = new  OrdemColetaCteService();
			for (OrdemColetaCte occ : cte.getModalRodoviario().getOrdensColetas()) {
				occ.setModalRodo(cte.getModalRodoviario());
				occService.setOrdemColetaCte(occ);
				occService.salvar();
			}
		}
		if (cte.getQuantidadesCargas() != null && !cte.getQuantidadesCargas().isEmpty()){
			QuantidadeCargaService qtdService = new  QuantidadeCargaService();
			for (QuantidadeCarga occ : cte.getQuantidadesCargas()) {
				occ.setCte(cte);
				qtdService.setQuantidadeCarga(occ);
				qtdService.salvar();
			}
		}
	}
	
	/**
	 * Only null values are replaced with zero; existing values, negative ones included, are left
	 * unchanged.
	 */
	private void verificarValoresDefault() {
		cte.setValorBcIcms(ObjectUtils.defaultIfNull(cte.getValorBcIcms(), BigDecimal.ZERO));
		cte.setAliquotaIcms(ObjectUtils.defaultIfNull(cte.getAliquotaIcms(), BigDecimal.ZERO));
		cte.setValorIcms(ObjectUtils.defaultIfNull(cte.getValorIcms(), BigDecimal.ZERO));
		cte.setPercRedBcIcms(ObjectUtils.defaultIfNull(cte.getPercRedBcIcms(), BigDecimal.ZERO));
		
		cte.setValorCreditoIcms(ObjectUtils.defaultIfNull(cte.getValorCreditoIcms(), BigDecimal.ZERO));
	
		cte.setValorPrestacaoServico(ObjectUtils.defaultIfNull(cte.getValorPrestacaoServico(), BigDecimal.ZERO));
		cte.setValorRecebido(ObjectUtils.defaultIfNull(cte.getValorRecebido(), BigDecimal.ZERO));
		cte.setValorCarga(ObjectUtils.defaultIfNull(cte.getValorCarga(), BigDecimal.ZERO));
	}

	/**
	 * Compares the state objects of the start and end municipalities with equals; both
	 * municipalities must be set.
	 */
	public boolean isCteInterestadual(){
		return !cte.getMunicipioInicio().getEstado().equals(cte.getMunicipioTermino().getEstado());
	}
	
	/**
	 * Builds up to three sentences from the non-null ICMS sharing values and replaces any earlier
	 * text that starts with "Valor do ICMS" up to the end of its line, so saving again does not
	 * stack copies. These amounts use the default-locale currency format, unlike the tooltip
	 * methods. When all three values are null, the observations are left unchanged.
	 */
	private void informarIcmsPartilha() {
		StringBuilder msg = new StringBuilder();
		
		if(cte.getValorFcpFim() != null)
			msg.append(" Valor do ICMS relativo ao FCP: ").append(NumberFormat.getCurrencyInstance().format(cte.getValorFcpFim())).append(".");
		if(cte.getValorICMSUfFimPart() != null)
			msg.append(" Valor do ICMS Interestadual para UF do término da prestação: ").append(NumberFormat.getCurrencyInstance().format(cte.getValorICMSUfFimPart())).append(".");
		if(cte.getValorICMSUfInicPart() != null)
			msg.append(" Valor do ICMS Interestadual para UF do início da prestação: ").append(NumberFormat.getCurrencyInstance().format(cte.getValorICMSUfInicPart())).append(".");
	
		if (msg.length() > 0) {
			if(cte.getObservacoesGerais() == null){
				cte.setObservacoesGerais("");
			}else{
				String regex = "Valor do ICMS.*";
				cte.setObservacoesGerais(cte.getObservacoesGerais().replaceAll(regex, "").trim());
			}
			if(cte.getObservacoesGerais().isEmpty() == false){
				cte.setObservacoesGerais(cte.getObservacoesGerais().concat(" "));
			}
			cte.setObservacoesGerais(cte.getObservacoesGerais().concat(msg.toString()).trim());
		}
	}
	
	/**
	 * Estimates tax as service value / 100 × (PIS + COFINS + ICMS rate), with the ICMS rate
	 * counted only when it is positive. For example, PIS 0.65, COFINS 3 and ICMS 12 on 1000 give a
	 * rate of 15.65 and a value of 156.50. The text is written to the "Valor dos impostos"
	 * contributor observation, which is created if missing. Missing company parameters notify and
	 * return; missing PIS or COFINS rates only log.
	 */
	public void calcularImposto() {
		
		BigDecimal aliquota = BigDecimal.ZERO;
		BigDecimal valorImposto = BigDecimal.ZERO;
		
		if(EmpresaHelper.getParametrosEmpresaLogada() == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi encontrado os parâmetros da empresa!");
			log.error("Não foi encontrado parametros para a empresa logada");
			return;
		}
		
		if(EmpresaHelper.getParametrosEmpresaLogada().getAliquotaPis() == null || EmpresaHelper.getParametrosEmpresaLogada().getAliquotaCofins() == null){
			log.error("Não foi calculado o valor aproximado dos impostos. Não foi encontrada as aliquotas de PIS e COFINS nos parametros da empresa");
			return;
		}
		
		aliquota = aliquota.add(EmpresaHelper.getParametrosEmpresaLogada().getAliquotaPis()).add(EmpresaHelper.getParametrosEmpresaLogada().getAliquotaCofins());
		
		if(cte.getAliquotaIcms() != null && cte.getAliquotaIcms().compareTo(BigDecimal.ZERO) > 0){
			aliquota = aliquota.add(cte.getAliquotaIcms());
		}
		
		valorImposto = MoneyHelper.dividir(cte.getValorPrestacaoServico(), MoneyHelper.ONE_HUNDRED).multiply(aliquota);

		
		String descricao = "O valor aproximado de tributos incidentes sobre o preço deste serviço é de " + NumberFormat.getCurrencyInstance().format(valorImposto) + " (" + aliquota + "%)";
		
		// The field name is matched ignoring case, and the first match is updated before
		// returning, so a single tax observation is maintained rather than one per save.
		if(cte.getObservacoesContribuinte() != null){
			for (ObsContribuinteCte o : cte.getObservacoesContribuinte()) {
				if(o.getCampo().equalsIgnoreCase("Valor dos impostos")){
					o.setTexto(descricao);
					return;
				}
			}
		}else{
			cte.setObservacoesContribuinte(new ArrayList<ObsContribuinteCte>());
		}
				
		ObsContribuinteCte obs = new ObsContribuinteCte();
		obs.setCampo("Valor dos impostos");
		obs.setTexto(descricao);
		obs.setCte(cte);
		cte.getObservacoesContribuinte().add(obs);
	}
	
	/**
	 * Creates the list on first use, so adding works on a CT-e whose observations were never
	 * loaded.
	 */
	public void adicionarObservacaoContribuinte(ObsContribuinteCte observacao) {
		if(cte.getObservacoesContribuinte() == null){
			cte.setObservacoesContribuinte(new ArrayList<ObsContribuinteCte>());
		}
		cte.getObservacoesContribuinte().add(observacao);
	}
	
	/**
	 * Unsaved entries (null id) are matched by both text and field. Saved entries are removed
	 * through the list's own equals-based remove. An empty or null list is left untouched.
	 */
	public void removeObservacaoContribuinte(ObsContribuinteCte observacao) {
		if(cte.getObservacoesContribuinte() != null && !cte.getObservacoesContribuinte().isEmpty()){
			if (observacao.getId() == null) {				
				for (int i = 0; i < cte.getObservacoesContribuinte().size(); i++) {
					if (observacao.getTexto().equals(cte.getObservacoesContribuinte().get(i).getTexto()) && observacao.getCampo().equals(cte.getObservacoesContribuinte().get(i).getCampo())) {
						cte.getObservacoesContribuinte().remove(i);							
					}
				}
			} else {
				cte.getObservacoesContribuinte().remove(observacao);				
			}
		}
	}

	/**
	 * Same lazy list creation as for contributor observations.
	 */
	public void adicionarObservacaoFisco(ObsFiscoCte observacao) {
		if(cte.getObservacoesFisco() == null){
			cte.setObservacoesFisco(new ArrayList<ObsFiscoCte>());
		}
		cte.getObservacoesFisco().add(observacao); 
	}
	
	/**
	 * Same matching rules as removeObservacaoContribuinte, applied to the fisco observations.
	 */
	public void removerObservacaoFisco(ObsFiscoCte observacao) {
		if(cte.getObservacoesFisco() != null && !cte.getObservacoesFisco().isEmpty()){
			if (observacao.getId() == null) {				
				for (int i = 0; i < cte.getObservacoesFisco().size(); i++) {
					if (observacao.getTexto().equals(cte.getObservacoesFisco().get(i).getTexto()) && observacao.getCampo().equals(cte.getObservacoesFisco().get(i).getCampo())) {
						cte.getObservacoesFisco().remove(i);							
					}
				}
			} else {
				cte.getObservacoesFisco().remove(observacao);				
			}
		}
	}

	/**
	 * Recomputes the names and CNPJs shown for remetente and destinatário after the globalized
	 * flag or tomador type changes. Both helpers run in a fixed order, and with a null cte nothing
	 * happens.
	 */
	public void atualizarRemetenteDestinatarioGlobalizado() {
		if(cte == null){
			return;
		}
		
		atualizarRemetenteGlobalizado();
		atualizarDestinatarioGlobalizado();
	}
	
	/**
	 * For a globalized CT-e with tomador REMETENTE, a missing destinatário becomes the issuer
	 * along with its municipality as the end point, and the destinatário is shown as "DIVERSOS"
	 * with the issuer's CNPJ. A non-globalized CT-e loses its globalized observations and shows
	 * the real remetente's data.
	 */
	private void atualizarRemetenteGlobalizado() {
		if(cte.isGlobalizado()){
			if(isTomadorRemetente()){
				if(cte.getDestinatario() == null){
					cte.setDestinatario(cte.getEmitente());
					cte.setMunicipioTermino(cte.getEmitente().getMunicipio());
				}
				cte.setRazaoSocialDestinatario("DIVERSOS");
				cte.setCnpjDestinatario(cte.getEmitente().getCpfCnpj());
				if(cte.getRemetente() != null){
					cte.setRazaoSocialRemetente(cte.getRemetente().getNomeRazao());
					cte.setCnpjRemetente(cte.getRemetente().getCpfCnpj());
				}
			}
		}else{
			cte.setObservacoesGlobalizado(null);
			if(cte.getRemetente() != null){
				cte.setRazaoSocialRemetente(cte.getRemetente().getNomeRazao());
				cte.setCnpjRemetente(cte.getRemetente().getCpfCnpj());
			}
		}
	}
	
	/**
	 * Mirror of atualizarRemetenteGlobalizado for tomador DESTINATARIO: a missing remetente
	 * becomes the issuer and its municipality becomes the start point, and the remetente is shown
	 * as "DIVERSOS" with the issuer's CNPJ.
	 */
	private void atualizarDestinatarioGlobalizado() {
		if(cte.isGlobalizado()){
			if(isTomadorDestinatario()){
				if(cte.getRemetente() == null){
					cte.setRemetente(cte.getEmitente());
					cte.setMunicipioInicio(cte.getEmitente().getMunicipio());
				}
				cte.setRazaoSocialRemetente("DIVERSOS");
				cte.setCnpjRemetente(cte.getEmitente().getCpfCnpj());
				if(cte.getDestinatario() != null){
					cte.setRazaoSocialDestinatario(cte.getDestinatario().getNomeRazao());
					cte.setCnpjDestinatario(cte.getDestinatario().getCpfCnpj());
				}
			}
		}else{
			cte.setObservacoesGlobalizado(null);
			if(cte.getDestinatario() != null){
				cte.setRazaoSocialDestinatario(cte.getDestinatario().getNomeRazao());
				cte.setCnpjDestinatario(cte.getDestinatario().getCpfCnpj());
			}
		}
	}
	
	/**
	 * False for a null cte. Otherwise the tomador type must be set, since equals is called on it.
	 */
	public boolean isTomadorDestinatario() {
		if(cte == null){
			return false;
		}
		return cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO);
	}

	public boolean isTomadorRemetente() {
		if(cte == null){
			return false;
		}
		return cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE);
	}
	
	/**
	 * Applies a status answer to cteSelecionado. Unknown records, answer "526" and answers for
	 * another key stop early with a warning. Otherwise return code, message, protocol number,
	 * authorization date and protocol XML are updated where they differ or are missing, and the
	 * record is saved only if something changed. Automatic integration sends and the optional
	 * dialog follow.
	 */
	private void processaRetornoConsultaStatus(Cte cteSelecionado, TRetConsSitCTe retConsulta, boolean sendXmlApi) {
		boolean alterou = false;

		if(CodigoRetornoHelper.isInexistente(retConsulta.getCStat())){
			MessageHelper.openWarningMultiStatus("Exemplo Sistemas PDV", "Este conhecimento de transporte não consta na base de dados da SEFAZ, não é possível consultá-lo.", 
				"Código do erro: " + retConsulta.getCStat(), 
				"Mensagem do erro: " + retConsulta.getXMotivo());				
			return;
		} else if("526".equals(retConsulta.getCStat())){
			MessageHelper.openWarningMultiStatus("Exemplo Sistemas PDV", "A SEFAZ somente permite consultar Chave de Acesso com atraso inferior a 6 meses.", 
					"Código do erro: " + retConsulta.getCStat(), 
					"Mensagem do erro: " + retConsulta.getXMotivo());
			return;
		}
		
		// A protocol whose key differs from the stored key is treated as a duplicate: nothing is
		// saved, nothing is sent, and no dialog opens.
		if(retConsulta.getProtCTe() != null && !retConsulta.getProtCTe().getInfProt().getChCTe().equals(cteSelecionado.getChaveAcesso())){
			NotifierHelper.notifyWarn("Atenção!", "Conhecimento de Transporte Duplicado");
			return;
			
		}

		// While the stored code is "102" the record is frozen and none of its fields change, but
		// the integration sends and the dialog below still run.
		if(cteSelecionado.getCodigoRetorno() == null ||!cteSelecionado.getCodigoRetorno().equals("102")){
				
			if(StringUtils.isEmpty(cteSelecionado.getCodigoRetorno()) || !cteSelecionado.getCodigoRetorno().equals(retConsulta.getCStat())){
				cteSelecionado.setCodigoRetorno(retConsulta.getCStat());
				alterou = true;
			}
			
			if(StringUtils.isEmpty(cteSelecionado.getMensagemRetorno()) || !cteSelecionado.getMensagemRetorno().equals(retConsulta.getXMotivo())){
				// This reads the code just updated above; in Minas Gerais with code "101" a fixed
				// text replaces the returned message.
				if(cteSelecionado.getEmitente().getMunicipio().getEstado().isMinasGerais() && cteSelecionado.getCodigoRetorno().equals("101")){
					cteSelecionado.setMensagemRetorno("Cancelamento de CT-e homologado");
					alterou = true;
				}else{
					cteSelecionado.setMensagemRetorno(retConsulta.getXMotivo());
					alterou = true;	
				}		
			}
	
			// Protocol data is read only for answers "100" or "110". The number is updated when it
			// differs, while the authorization date and protocol XML are filled only while empty,
			// so they are written once.
			if(Arrays.asList("100", "110").contains(retConsulta.getCStat())){
				if(StringUtils.isEmpty(cteSelecionado.getNumeroProtocolo()) || !cteSelecionado.getNumeroProtocolo().equals(retConsulta.getProtCTe().getInfProt().getNProt())){
					cteSelecionado.setNumeroProtocolo(retConsulta.getProtCTe().getInfProt().getNProt());
					alterou = true;	
				}
				
				if(CodigoRetornoHelper.isAutorizado(retConsulta.getCStat()) && cteSelecionado.getDataAutorizacao() == null){
					cteSelecionado.setDataAutorizacao(retConsulta.getProtCTe().getInfProt().getDhRecbto().toGregorianCalendar().getTime());
					alterou = true;	
				}				
				
				if(CodigoRetornoHelper.isAutorizado(retConsulta.getCStat()) && cteSelecionado.getProtocoloCte() == null){
					// A failure to serialize the protocol is only logged, and alterou still
					// becomes true, so the other changes are saved.
					try {
						cteSelecionado.setProtocoloCte(new AssinadorCte().getTProtCTeXml(retConsulta.getProtCTe()));
					} catch (Exception e) {
						log.error(e);
					}
					alterou = true;	
				}
			}

		}
		
		// salvar works on the inherited cte, so the record is put there, saved, and then the field
		// is set to null; after a changed status the view model has no current cte.
		if(alterou){
			setCte(cteSelecionado);
			salvar();
			setCte(null);
		}
		
	    // Runs whether or not anything changed, whenever integration parameters exist and the
	    // matching send-after-emission option is on.
	    if (EmpresaHelper.getParametroIntegracaoContabilidade() != null ){
	    	if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoCte()) {
	    		enviarXmlApiSieg(cteSelecionado);
			}
	    	if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva() && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoCte()) {
	    		enviarXmlApiDominio(cteSelecionado);
			}		
		}
	    
	    // Exibe o retorno da consulta ao usuario
		if(janela) {
			ConsultaStatusDialog dialog = new ConsultaStatusDialog(retConsulta);
			dialog.open();
		}
	}

	/**
	 * Filters by period and status only when all three are given; otherwise every record is
	 * fetched through findAllOptimized with null filters.
	 */
	public List<Cte> findConhecimentosPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
		if (dataInicial != null && dataFinal != null && status != null) {
			return findAllOptimized(dataInicial, dataFinal, status);
		}
		return findAllOptimized(null, null, null);
	}

	/**
	 * Unlike the other finders, a missing argument falls back to the unoptimized findAll.
	 */
	public List<Cte> findConhecimentosPorPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
		if (dataInicial != null && dataFinal != null && status != null) {
			return getCtesPeriodoStatusRetificacao(dataInicial, dataFinal, status);
		}
		return findAll();
	}

	/**
	 * Both dates are needed to filter; otherwise all records are returned.
	 */
	public List<Cte> findConhecimentosPorPeriodo(Date dataInicial, Date dataFinal) {
		if (dataInicial != null && dataFinal != null) {
			return findAllOptimized(dataInicial, dataFinal, null);
		}
		return findAllOptimized(null, null, null);
	}

	/**
	 * Adds up the component item values; items 100 and 50 give 150. A null item list gives zero.
	 */
	public BigDecimal getTotalizadorComponente() {
		BigDecimal totalItens = BigDecimal.ZERO;
		
		if(cte.getItensServicos() == null){
			return BigDecimal.ZERO;
		}
		
		for (ItemServico item : cte.getItensServicos()) {
			totalItens = totalItens.add(item.getValor());
		}
		
		return totalItens;
	}
	
	/**
	 * Service value minus the sum of the items; for example, 200 with items of 150 leaves 50. When
	 * the service value is null, the total itself is used, so the result is zero.
	 */
	public BigDecimal getSaldoComponente() {
		BigDecimal totalItens = BigDecimal.ZERO;

		if(cte.getItensServicos() == null){
			return BigDecimal.ZERO;
		}
		
		for (ItemServico item : cte.getItensServicos()) {
			totalItens = totalItens.add(item.getValor());
		}
				
		return ObjectUtils.defaultIfNull(cte.getValorPrestacaoServico(), totalItens).subtract(totalItens);
	}
	
	/**
	 * Builds a new, unsaved CT-e marked as a duplicate. Scalar fields, parties, municipalities and
	 * addresses are copied by reference. Child lists are rebuilt as new objects without ids or cte
	 * links, so every source list must be non-null. Only payments without a voucher and not of the
	 * boleto, credit card, crediário or debit card forms are copied. The user becomes the logged
	 * one.
	 */
	public static Cte duplicarCte(Cte cte) {
		Cte cteDuplicado = new Cte();
		
		cteDuplicado.setDuplicando(true);
		
		// Dados Basicos
		cteDuplicado.setAliquotaIcms(cte.getAliquotaIcms());
		cteDuplicado.setAmbiente(cte.getAmbiente());
		cteDuplicado.setCfop(cte.getCfop());
		cteDuplicado.setCstIcmsCte(cte.getCstIcmsCte());
		cteDuplicado.setDataEmissao(cte.getDataEmissao());
		cteDuplicado.setDestinatario(cte.getDestinatario());
		cteDuplicado.setRazaoSocialDestinatario(cte.getRazaoSocialDestinatario());
		cteDuplicado.setCnpjDestinatario(cte.getCnpjDestinatario());
		cteDuplicado.setEmitente(cte.getEmitente());
		cteDuplicado.setEmpresa(cte.getEmpresa());
		cteDuplicado.setFormaEmissao(cte.getFormaEmissao());
		cteDuplicado.setGlobalizado(cte.isGlobalizado());
		cteDuplicado.setObservacoesGlobalizado(cte.getObservacoesGlobalizado());
		// A source without a group falls back to the CT-e group from the company preferences.
		cteDuplicado.setGrupo(cte.getGrupo() != null ? cte.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoCte());
		cteDuplicado.setIdentProcesso(cte.getIdentProcesso());
		cteDuplicado.setInfoAdicionalFisco(cte.getInfoAdicionalFisco());
		cteDuplicado.setInfoAdicionalServico(cte.getInfoAdicionalServico());
		cteDuplicado.setModal(cte.getModal());	
		
		// A new modal object keeps the new CT-e from sharing the source's modal row, although the
		// list of ordens de coleta is reused as is.
		ModalRodoviario modal = new ModalRodoviario();
		modal.setOrdensColetas(cte.getModalRodoviario().getOrdensColetas());
		modal.setRntrc(cte.getModalRodoviario().getRntrc());
		
		cteDuplicado.setModalRodoviario(modal);
		cteDuplicado.setModelo(cte.getModelo());
		cteDuplicado.setMunicipioEnvio(cte.getMunicipioEnvio());
		cteDuplicado.setMunicipioInicio(cte.getMunicipioInicio());
		cteDuplicado.setMunicipioTermino(cte.getMunicipioTermino());
	
		cteDuplicado.setNatureza(cte.getNatureza());
		
		// Only field name and text are carried over, so the copies have no id and no cte link
		// until they are saved.
		List<ObsContribuinteCte> listaObsContribuit = Lists.newArrayList();
		for (ObsContribuinteCte tmp : cte.getObservacoesContribuinte()) {
			ObsContribuinteCte novo = new ObsContribuinteCte();
			novo.setCampo(tmp.getCampo());
			novo.setTexto(tmp.getTexto());
			listaObsContribuit.add(novo);
		}
		cteDuplicado.setObservacoesContribuinte(listaObsContribuit);
		
		List<ObsFiscoCte> listaObservacoesFisco = Lists.newArrayList();
		for (ObsFiscoCte tmp : cte.getObservacoesFisco()) {
			ObsFiscoCte novo = new ObsFiscoCte();
			novo.setCampo(tmp.getCampo());
			novo.setTexto(tmp.getTexto());
			listaObservacoesFisco.add(novo);
		}
		cteDuplicado.setObservacoesFisco(listaObservacoesFisco);
		
		cteDuplicado.setObservacoesGerais(cte.getObservacoesGerais());
		cteDuplicado.setOutrasInfCarga(cte.getOutrasInfCarga());
		cteDuplicado.setPercRedBcIcms(cte.getPercRedBcIcms());
		cteDuplicado.setProdutoPredominante(cte.getProdutoPredominante());
		
		List<QuantidadeCarga> listaQuantidadesCargas = Lists.newArrayList();
		for (QuantidadeCarga tmp : cte.getQuantidadesCargas()) {
			QuantidadeCarga novo = new QuantidadeCarga();
			novo.setCodigoMedida(tmp.getCodigoMedida());
			novo.setQuantidade(tmp.getQuantidade());
			novo.setTipoMedida(tmp.getTipoMedida());
			listaQuantidadesCargas.add(novo);
		}
		cteDuplicado.setQuantidadesCargas(listaQuantidadesCargas);
		
		cteDuplicado.setRemetente(cte.getRemetente());
		cteDuplicado.setRazaoSocialRemetente(cte.getRazaoSocialRemetente());
		cteDuplicado.setCnpjRemetente(cte.getCnpjRemetente());
		cteDuplicado.setRetirada(cte.getRetirada());
		cteDuplicado.setSerie(cte.getSerie());
		cteDuplicado.setTipoCTE(cte.getTipoCTE());
		cteDuplicado.setTipoDocumento(cte.getTipoDocumento());
		cteDuplicado.setTipoServico(cte.getTipoServico());
		cteDuplicado.setTipoTomador(cte.getTipoTomador());
		cteDuplicado.setTomador(cte.getTomador());
		cteDuplicado.setTomadorContribuinteIcms(cte.getTomadorContribuinteIcms());

		cteDuplicado.setUsuario(UsuarioHelper.getUsuarioLogado());

		cteDuplicado.setValorBcIcms(cte.getValorBcIcms());
		cteDuplicado.setValorCarga(cte.getValorCarga());
		cteDuplicado.setValorCreditoIcms(cte.getValorCreditoIcms());
		cteDuplicado.setValorDoc(cte.getValorDoc());
		cteDuplicado.setValorIcms(cte.getValorIcms());
		cteDuplicado.setValorPrestacaoServico(cte.getValorPrestacaoServico());
		cteDuplicado.setValorRecebido(cte.getValorRecebido());
		cteDuplicado.setVersaoModal(cte.getVersaoModal());
		// /Fim Dados Basicos
		
		//Documentos
			//OutrosDocumentos
		List<OutroDocumento> listaOutrosDocumentos = Lists.newArrayList();
		for (OutroDocumento tmp : cte.getOutrosDocumentos()) {
			OutroDocumento novo = new OutroDocumento();			
			novo.setDataEmissao(tmp.getDataEmissao());
			novo.setDescricaoOutros(tmp.getDescricaoOutros());
			novo.setNumero(tmp.getNumero());
			// Records without an origin type get one derived from their older document-type code
			// through findByCodigo.
			if(tmp.getTipoDocumentoOrigem() == null){
				novo.setTipoDocumentoOrigem(TipoDocumentoOriginarioCteEnum.findByCodigo(tmp.getTipoDocumento()));
			}else{
				novo.setTipoDocumentoOrigem(tmp.getTipoDocumentoOrigem());
			}
			novo.setValor(tmp.getValor());
			listaOutrosDocumentos.add(novo);
		}
		cteDuplicado.setOutrosDocumentos(listaOutrosDocumentos);

			//NotaFiscal
		List<NotaFiscalCte> listaNotasFiscais = Lists.newArrayList();
		// Only key and PIN are copied, so the note values used for cargo totals do not come along.
		for (NotaFiscalCte tmp : cte.getNotasFiscais()) {
			NotaFiscalCte novo = new NotaFiscalCte();			
			novo.setChaveAcesso(tmp.getChaveAcesso());
			novo.setPinSuframa(tmp.getPinSuframa());
			listaNotasFiscais.add(novo);
		}
		cteDuplicado.setNotasFiscais(listaNotasFiscais);
		
		
			//NotasFiscaisPRodutor
		List<NotaProdutorCte> listaNotasFiscaisProdutor = Lists.newArrayList();
		for (NotaProdutorCte tmp : cte.getNotasFiscaisProdutor()) {
			NotaProdutorCte novo = new NotaProdutorCte();
			novo.setCfop(tmp.getCfop());
			novo.setDataEmissao(tmp.getDataEmissao());
			novo.setEmpresa(tmp.getEmpresa());
			novo.setModelo(tmp.getModelo());
			novo.setNumero(tmp.getNumero());
			novo.setPesoTotalKg(tmp.getPesoTotalKg());
			novo.setPinSuframa(tmp.getPinSuframa());
			novo.setSerie(tmp.getSerie());
			novo.setValorBaseCalculoIcms(tmp.getValorBaseCalculoIcms());
			novo.setValorBcIcmsSt(tmp.getValorBcIcmsSt());
			novo.setValorIcms(tmp.getValorIcms());
			novo.setValorIcmsSt(tmp.getValorIcmsSt());
			novo.setValorProdutos(tmp.getValorProdutos());
			novo.setValorTotalNf(tmp.getValorTotalNf());
			listaNotasFiscaisProdutor.add(novo);
		}
		cteDuplicado.setNotasFiscaisProdutor(listaNotasFiscaisProdutor);
		
			//ItemServiços
		List<ItemServico> listaItensServicos = Lists.newArrayList();
		for (ItemServico tmp : cte.getItensServicos()) {
			ItemServico novo = new ItemServico();
			novo.setNomeServico(tmp.getNomeServico());
			novo.setValor(tmp.getValor());
			listaItensServicos.add(novo);
		}
		cteDuplicado.setItensServicos(listaItensServicos);
		//Fim Documentos

		//Pagamento
		// Formas de pagamentos
		if(cte.getFormasPagamento() != null){
			for (FormaPagamentoCTE pgto : cte.getFormasPagamento()) {
				// Vouchers and the excluded forms are left out; every other form is copied with
				// copy() and then linked to the new CT-e.
				if(pgto.getVale() == null && pgto.getForma() != FormaPagamentoEnum.BOLETO_BANCARIO && pgto.getForma() != FormaPagamentoEnum.CARTAOCREDITO && pgto.getForma() != FormaPagamentoEnum.CREDIARIO && pgto.getForma() != FormaPagamentoEnum.CARTAODEBITO){
					FormaPagamentoCTE pgtoNovo = pgto.copy();
					pgtoNovo.setCte(cteDuplicado);
					cteDuplicado.getFormasPagamento().add(pgtoNovo);
				}				
			}			
		}
		cteDuplicado.setValorTotalPago(cte.getValorTotalPago());
		cteDuplicado.setValorTroco(cte.getValorTroco());
		//Fim Pagamento		
		
		//Endereço
		cteDuplicado.setEnderecoDestinatario(cte.getEnderecoDestinatario_2());
		cteDuplicado.setEnderecoExpedidor(cte.getEnderecoExpedidor());
		cteDuplicado.setEnderecoRecebedor(cte.getEnderecoRecebedor());
		cteDuplicado.setEnderecoRemetente(cte.getEnderecoRemetente());
		cteDuplicado.setEnderecoTomador(cte.getEnderecoTomador());
		//Fim Endereço
		
		return cteDuplicado;
	}
	
	/**
	 * Retorna se o Cte está liberado para ser transmitido, corrigido ou ser cancelado.
	 * Caso o sistema esteja bloqueado ou o Cte esteja autorizado, cancelado, denegado, inutilizado ou em duplicidade retorna false;
	 */
	public static boolean isLiberadoTransmissaoCte(Cte cte) {
		// The system-wide block is checked before the null test, so a blocked system returns false
		// for any argument.
		if(BloqueioSistemaHelper.isSistemaBloquado()) return false;
		
		if(cte == null) 
			return false;
		
		boolean isLiberado = false;
		
		if(!CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno()) && 
		   !CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno()) && 
		   !CodigoRetornoHelper.isInutilizado(cte.getCodigoRetorno()) && 
		   !CodigoRetornoHelper.isDenegado(cte.getCodigoRetorno()) &&
		   !CodigoRetornoHelper.isDuplicidade(cte.getCodigoRetorno())){
			isLiberado = true;
		}
		
		return isLiberado;
	}

	/**
	 * execute(null) runs the report command without an execution event; any failure is logged and
	 * shown with its stack trace instead of being thrown.
	 */
	public static void gerarDACTE(Cte cte) {
		try {
			new DacteCommand(cte).execute(null);
		} catch (Exception e) {
			log.error("Erro ao gerar a DACTE", e);
			MessageHelper.openErrorStatus("Erro ao gerar a DACTE", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Parses a chosen NF-e XML file as a CT-e import and merges it into the current cte. Closing
	 * the dialog with anything other than OK returns CANCEL_STATUS. The dialog's
	 * isUtilizarEmitDest() value is passed on, and when true the party questions are skipped.
	 */
	public IStatus importarNfeXml() {
		ImportarNotaArquivoXmlDialog dialog = new ImportarNotaArquivoXmlDialog(true);
		if(dialog.open() != Window.OK) return Status.CANCEL_STATUS; 

		NotaFiscalEntrada notaImportada = new ConstrutorNfeImportada(ConstrutorNfeImportada.SolicitanteEnum.CTE).getNotaFiscalCompraFromXml(dialog.getConteudoXml());
		return setDadosNfeImportada(notaImportada, dialog.isUtilizarEmitDest());
	}
	
	/**
	 * Adds the NF-e by key and value, rejects a key already present, and adds its total to the
	 * cargo value; for example, 1000 plus a 250 note gives 1250. Each volume becomes a cargo
	 * quantity, and unknown measure types are registered in upper case. Unless the flag is true,
	 * the user then assigns the issuer and then the recipient: a dialog result of 0 makes that
	 * party the remetente, 3 makes it the destinatário, and any other result changes nothing.
	 */
	private IStatus setDadosNfeImportada(NotaFiscalEntrada notaImportada, boolean naoUtilizarEmitenteDestinatario) {
		//Cria NF-e com os dados da NF-e do XML
		NotaFiscalCte nfCte = new NotaFiscalCte();
		nfCte.setChaveAcesso(notaImportada.getChaveAcesso());
		nfCte.setCte(getCte());
		nfCte.setValorNota(notaImportada.getValorTotalNF());
		
		//Valida se a NF-e já foi inserida
		if(getCte().isNfeLancadaListaNotasFiscais(nfCte)){
			NotifierHelper.notifyErro("Ocorreu um erro", String.format("A NF-e [%s] já está vinculada as notas fiscais transportadas!", nfCte.getChaveAcesso()));
			return Status.CANCEL_STATUS;
		}
		
		getCte().adicionarNotaFiscalEletronica(nfCte);
		// The current cargo value must be non-null, because add is called on it.
		getCte().setValorCarga(getCte().getValorCarga().add(notaImportada.getValorTotalNF()));
		
		if(notaImportada.getVolumesNotaFiscalEntrada() != null && !notaImportada.getVolumesNotaFiscalEntrada().isEmpty()){
			QuantidadeCarga quantidadeCarga;
			for (VolumeNotaFiscalEntrada volume : notaImportada.getVolumesNotaFiscalEntrada()) {
				quantidadeCarga = new QuantidadeCarga();
				quantidadeCarga.setCte(getCte());
				
				if(StringUtils.isNotBlank(volume.getEspecieVolumes())){
					quantidadeCarga.setTipoMedida(volume.getEspecieVolumes());
				}else{
					// A volume with no species text is filed under the generic type "VOLUMES".
					quantidadeCarga.setTipoMedida("VOLUMES");
				}
				
				TipoMedidaCteService tipoMedidaService = new TipoMedidaCteService();
				if(!tipoMedidaService.containTipoInAutoComplete(quantidadeCarga.getTipoMedida())){
					TipoMedidaCte novoTipo = new TipoMedidaCte();
					novoTipo.setDescricao(quantidadeCarga.getTipoMedida().toUpperCase());
					tipoMedidaService.setTipoMedida(novoTipo);
					tipoMedidaService.salvar();
				}
				
				// Volume count takes priority, then gross weight, then net weight. intValue()
				// drops any fractional part of the count.
				if(volume.getQuantidadeVolumes() != null){
					quantidadeCarga.setQuantidade(new BigDecimal(volume.getQuantidadeVolumes().intValue()));
				}else if(volume.getPesoBruto() != null){
					quantidadeCarga.setQuantidade(volume.getPesoBruto());
				}else if(volume.getPesoLiquido() != null){
					quantidadeCarga.setQuantidade(volume.getPesoLiquido());
				}else{
					quantidadeCarga = null;
				}
				
				getCte().adicionarQuantidadeCarga(quantidadeCarga);
			}
		}
		
		// Sai do método se a opção remetente/destinatário estiver marcada
		if(naoUtilizarEmitenteDestinatario){
			return Status.OK_STATUS;
		}
		
		ClienteFornecedor emitente = notaImportada.getFornecedor();
		ClienteFornecedor destinatario = notaImportada.getCliente();
		
		// The recipient is asked after the issuer, so if both answers pick the same role the
		// recipient's answer is the one that stays.
		int remetenteDestinatario = MessageHelper.openQuestionRemetenteDestinatarioCancel(emitente.getNome(), emitente.getCpfCnpjFormatado(), emitente.getMunicipio().getMunicipioEstado());
		if(remetenteDestinatario == 0){ // Remetente
			getCte().setRemetente(emitente);
			getCte().setRazaoSocialRemetente(emitente.getNomeRazao());
			getCte().setCnpjRemetente(emitente.getCpfCnpj());	
			getCte().setMunicipioInicio(emitente.getMunicipio());
		}else if(remetenteDestinatario == 3){ // Destinatário
			getCte().setDestinatario(emitente);
			getCte().setRazaoSocialDestinatario(emitente.getNomeRazao());
			getCte().setCnpjDestinatario(emitente.getCpfCnpj());
			getCte().setMunicipioTermino(emitente.getMunicipio());
		}
		// Se for cancelar não faz nada
		
		if(destinatario == null){
			// A null recipient ends the import with OK after a warning; the NF-e and cargo data
			// already added are kept.
			NotifierHelper.notifyWarn("Cadastro não importado", "Não foi possível importar o destinatário da NF-e pois ele é estrangeiro");
			return Status.OK_STATUS;			
		}
		
		int destinatarioRemetente = MessageHelper.openQuestionRemetenteDestinatarioCancel(destinatario.getNome(), destinatario.getCpfCnpjFormatado(), destinatario.getMunicipio().getMunicipioEstado());
		if(destinatarioRemetente == 0){ // Remetente
			getCte().setRemetente(destinatario);
			getCte().setRazaoSocialRemetente(destinatario.getNomeRazao());
			getCte().setCnpjRemetente(destinatario.getCpfCnpj());
			getCte().setMunicipioInicio(destinatario.getMunicipio());
		}else if(destinatarioRemetente == 3){ // Destinatário
			getCte().setDestinatario(destinatario);
			getCte().setRazaoSocialDestinatario(destinatario.getNomeRazao());
			getCte().setCnpjDestinatario(destinatario.getCpfCnpj());
			getCte().setMunicipioTermino(destinatario.getMunicipio());
		}
		// Se for cancelar não faz nada
		return Status.OK_STATUS;
	}
	
	/**
	 * Removes an NF-e from the current cte. When the note has a value, the user must confirm and
	 * the value is subtracted from the cargo, never going below zero: 1000 minus 250 leaves 750,
	 * and 200 minus 250 leaves 0. Declining returns CANCEL_STATUS and keeps the note. Notes
	 * without a value are removed with no question, and a null argument is a no-op that returns
	 * OK.
	 */
	public IStatus removerDadosNfeImportada(NotaFiscalCte nfCte){
		if (nfCte != null) {
			if(nfCte.getValorNota() != null){
				boolean isOk = MessageHelper.openConfirm("O valor selecionado ".concat(FormatterHelper.getCurrencyFormatter().format(nfCte.getValorNota())).concat(" compõe o valor da carga informado e ao removê-lo o valor será subtraído. Deseja prosseguir?"));

				if (isOk) {
					if(getCte().getValorCarga().subtract(nfCte.getValorNota()).compareTo(BigDecimal.ZERO) < 0){
						getCte().setValorCarga(BigDecimal.ZERO);
					}else{
						getCte().setValorCarga(getCte().getValorCarga().subtract(nfCte.getValorNota()));
					}
				} else {
					return Status.CANCEL_STATUS;
				}
			}
			getCte().getNotasFiscais().remove(nfCte);
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Takes the configuration object from the CTeWebServiceManager singleton and sets its
	 * environment and emission mode from the cte's codes before returning it.
	 */
	public static CTeWebServiceManager.CTeConfig getConfiguracoesCTe(Cte cte) {
		CTeWebServiceManager.CTeConfig configuracoesCTe = CTeWebServiceManager.getInstance().getConfiguracoes();
		configuracoesCTe.setAmbiente(AmbienteConhecimentoTransporteEnum.findAmbienteByCodigo(cte.getAmbiente()));
		configuracoesCTe.setFormaEmissao(FormaEmissaoCteEnum.findFormaEmissaoByCodigo(cte.getFormaEmissao()));
		return configuracoesCTe;
	}
	
	/**
	 * Records an already-settled receivable for the CT-e, with today's dates, the received value
	 * as both value and amount paid, cash as the form, and the tomador client. After saving and
	 * reloading, a cash account gets a cash-register movement, provided a register is open or the
	 * user opens one. Otherwise a bank credit movement is prepared and saved at the end. Declining
	 * to open the register returns with the receivable already saved.
	 */
	public void baixarCte(Cte cte, Conta conta, Natureza natureza, GrupoDespesaReceita grupo) {
		contaService = new ContaPagarReceberService();
		List<ContaPagarReceber> contas = Lists.newArrayList();
		ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
		contaPagarReceber.setCte(cte);
		contaPagarReceber.setNatureza(natureza);
		contaPagarReceber.setContaBaixa(conta);
		contaPagarReceber.setDataVencimento(new Date());
		contaPagarReceber.setDataPagamento(new Date());
		contaPagarReceber.setDtEmissaoCte(new Date());
		contaPagarReceber.setNumeroCte(cte.getNumero());
		contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
		contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
		contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
		contaPagarReceber.setOrigem(new OrigemService().findByDescricao("CT-e"));
		contaPagarReceber.setGrupoDespesaReceita(grupo);
		contaPagarReceber.setObservacao("Conta recebida da emissão de conhecimento de transporte eletrônico");
		contaPagarReceber.setValor(cte.getValorRecebido());
		contaPagarReceber.setValorPago(cte.getValorRecebido());
		contaPagarReceber.setClienteFornecedor(cte.getClienteTomador());
		contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
		
		contaService.salvar(contaPagarReceber);
		// Reading the account back by id lets the cash-or-bank decision use the stored record
		// rather than the unsaved object.
		contaPagarReceber = contaService.find(contaPagarReceber.getId());
		
		if(contaPagarReceber.isCaixaContaBaixa()){
			movCaixaService = new MovimentacaoCaixaService();
			String motivo = "Recebimento de conta: Emissão CT-e Nº " + cte.getNumero() + ", Tomador do serviço: " + contaPagarReceber.getClienteFornecedor().getNome();
			if(UsuarioHelper.getCaixaUsuarioLogado() != null){
				movCaixaService.gerarMovimentacaoContaReceber(motivo, contaPagarReceber.getValorPago(), contaPagarReceber, null, FormaPagamentoEnum.DINHEIRO);
			}else{
				if(MessageHelper.openConfirm("Para lançar o frete ao contas é necessário abrir o caixa. Deseja abri-lo?")){
					AbrirFecharCaixaDialog dialog = new AbrirFecharCaixaDialog(UsuarioHelper.getUsuarioLogado());
					// If the register dialog is cancelled, no movement is created, but the
					// receivable stays saved.
					if(dialog.open() == Window.OK){
						movCaixaService.gerarMovimentacaoContaReceber(motivo, contaPagarReceber.getValorPago(), contaPagarReceber, null, FormaPagamentoEnum.DINHEIRO);
					}
				}else{
					return;
				}
			}
		}else{
			movBancariaService = new MovimentacaoBancariaService();
			MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
			movimentacaoBancaria.setDataMovimentacao(contaPagarReceber.getDataPagamento());
			movimentacaoBancaria.setObservacao(contaPagarReceber.getObservacao());
			movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
			movimentacaoBancaria.setTipoMovimentacao("C");
			movimentacaoBancaria.setClienteFornecedor(contaPagarReceber.getClienteFornecedor());
			movimentacaoBancaria.setConta(contaPagarReceber.getContaBaixa());
			movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
			movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
			movimentacaoBancaria.setObservacao(contaPagarReceber.getObservacao());
			movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
			
			movBancariaService.setMovimentacaoBancaria(movimentacaoBancaria);
		}
			
		contas.add(contaPagarReceber);
		
		// Only the bank branch fills this service, so the cash branches end without a second save
		// here.
		if(movBancariaService != null && movBancariaService.getMovimentacaoBancaria() != null){
			movBancariaService.salvar();
		}
	}
	
	/**
	 * Resolves the tomador, settles the payment through FormaPagamentoViewModel, marks the CT-e as
	 * provisioned and saves it. Only then is the success logged.
	 */
	public void baixarContaPagarReceber( FormaPagamentoCTE pgto) {
		verificarTomadorCte(cte);
		FormaPagamentoViewModel.baixarContas(pgto); 
		cte.setProvisionado(true);
		salvar(cte);
		log.info("Valor do CT-e lançado ao contas com sucesso!");

	}
	
	/**
	 * Creates an open receivable as parcel 1 due on dataProvisao, with no amount paid, no
	 * settlement account and no cash or bank movement, unlike baixarCte.
	 */
	public void provisionarCte(Cte cte, Natureza natureza, GrupoDespesaReceita grupo, Date dataProvisao) {
		ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
		contaPagarReceber.setCte(cte);
		contaPagarReceber.setNatureza(natureza);
		contaPagarReceber.setDataVencimento(dataProvisao);
		contaPagarReceber.setDtEmissaoCte(new Date());
		contaPagarReceber.setNumeroCte(cte.getNumero());
		contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
		contaPagarReceber.setNrParcela(1);
		contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
		contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
		contaPagarReceber.setOrigem(new OrigemService().findByDescricao("CT-e"));
		contaPagarReceber.setGrupoDespesaReceita(grupo);
		contaPagarReceber.setObservacao("Conta oriunda da emissão de conhecimento de transporte eletrônico");
		contaPagarReceber.setValor(cte.getValorRecebido());
		contaPagarReceber.setClienteFornecedor(cte.getClienteTomador());
		contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
		
		new ContaPagarReceberService().salvar(contaPagarReceber);
	}
	/**
	 * Marshals the status query for one CT-e with a new JAXBContext on each call. JAXB_FRAGMENT
	 * leaves out the XML declaration, so the result is just the element text that ConsultarCteJob
	 * sends.
	 */
	public static String getXmlConsultaSituacaoCte(Cte cteSelecionado) throws JAXBException {
		ObjectFactory objFactory = new ObjectFactory();
		TConsSitCTe consulta = ConstrutorCte.getTConsSitCTe(cteSelecionado);
		
		JAXBContext context = JAXBContext.newInstance(TConsSitCTe.class);
		StringWriter writer = new StringWriter();
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		JAXBElement<TConsSitCTe> jaxbElement = objFactory.createConsSitCTe(consulta);
		marshaller.marshal(jaxbElement, writer);
		return writer.toString();
	}
	
	/**
	 * Same send as enviarXmlApiVelvoNor, without the success notification; failures are still
	 * notified.
	 */
	public void enviarXmlApiVelvonorSilent(Cte cte) {
		enviarXmlApiVelvoNor(cte, false);
	}
	
	/**
	 * Reloads the record by id, then picks the XML: the stored content by default, the proc XML
	 * when authorized, and the cancel return when an event is processed or registered or the CT-e
	 * is canceled. The later check wins if both apply. The job result is shown on the display
	 * thread: success is logged, and failure shows the job's first error or a generic message.
	 */
	public void enviarXmlApiVelvoNor(Cte cte, boolean mostrarNotificacaoSucesso) {
		if(cte == null) return;

		cte = findCte(cte.getId()); // Substitui o conhecimento passado pela instance da base de dados
		
		String xml = cte.getConteudoXml();
		
		if(CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())){
			xml = cte.getXmlProcCTe();
		}
		
		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(cte.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())){
			xml = cte.getRetornoCancCte();	
		}
		
		final String xmlEnvio = xml;
		EnviarXmlApiJob job = new EnviarXmlApiJob( xmlEnvio);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da Exemplo Sistemas");
							
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da Exemplo Sistemas.");
							}
							return;
						}
						if(!job.getErros().isEmpty()){
							NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
						}else{
							NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da Exemplo Sistemas. Verifique os parâmetros de integração informados!");
						}
					}
				});
			}
		});
		// Shares ISchedulingRuleHelper's default rule with the other integration sends, so jobs
		// under conflicting rules do not run at the same time.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}

	/**
	 * Needs a resolved tomador and a non-zero total document value. Each non-null payment the user
	 * selects is linked to the cte and added. The totals are recalculated even when the selection
	 * is null.
	 */
	public void adicionarFormaPagamento() {
		if(!verificarTomadorCte(cte)){
			NotifierHelper.notifyWarn("Atenção!", "Informe o tomador do CT-e");
			return;
		}
		if(cte.getValorTotalDocumento() == null || cte.getValorTotalDocumento().compareTo(BigDecimal.ZERO) == 0) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o valor de prestação do serviço");
			return;
		}
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(getCte(), new FormaPagamentoCTE(), false, false,null, tomadorCte, false);
		if(iFormasPagamento != null) {
			FormaPagamentoCTE formaPagto;
			for (IFormaPagamento iForma : iFormasPagamento) {
				formaPagto = (FormaPagamentoCTE) iForma;
				if(formaPagto == null) {
					continue;
				}
				formaPagto.setCte(cte);
				cte.getFormasPagamento().add(formaPagto);
			}		
		}
		calcularTotalPago(cte);
	}
	
	/**
	 * Resolves tomadorCte from the party that the tomador type names and returns true. A missing
	 * party returns false and leaves the field unchanged. The type must be non-null, since
	 * switching on a null enum throws NullPointerException.
	 */
	public boolean verificarTomadorCte(Cte cte) {
		switch (cte.getTipoTomador()) {
			case REMETENTE:
				if(cte.getRemetente() != null)
					this.tomadorCte = cte.getRemetente();
				else
					return false;
				break;
			case EXPEDIDOR:
				if(cte.getExpeditor() != null)
					this.tomadorCte = cte.getExpeditor();
				else
					return false;
				break;
			case RECEBEDOR:
				if(cte.getRecebedor() != null)
					this.tomadorCte = cte.getRecebedor();
				else
					return false;
				break;
			case DESTINATARIO:
				if(cte.getDestinatario() != null)
					this.tomadorCte = cte.getDestinatario();
				else
					return false;
				break;
			case OUTROS:
				if(cte.getTomador() != null)
					this.tomadorCte = cte.getTomador();
				else
					return false;
				break;
			default:
				return false; 
		}
		return true;
	}
	
	/**
	 * Totals are recalculated even when the payment was not in the list.
	 */
	public void removerFormaPagamento(FormaPagamentoCTE forma) {
		if(cte.getFormasPagamento().contains(forma)){
			cte.getFormasPagamento().remove(forma);
		}
		calcularTotalPago(cte);		
	}
	
	/**
	 * Sums the amount paid of each payment, and every amount must be non-null; troco is then
	 * updated from that total.
	 */
	private void calcularTotalPago(Cte cte) {
		BigDecimal total = BigDecimal.ZERO;
		for (FormaPagamentoCTE forma : cte.getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}
		cte.setValorTotalPago(total);
		atualizarValorTroco(cte);
	}

	/**
	 * Change is updated only when the total paid reaches the service value: paying 200 on 150
	 * gives 50.00, rounded to two places, which is then written into the payments. When less is
	 * paid, any earlier change value is left as it was.
	 */
	public void atualizarValorTroco(Cte cte) {
		if(cte.getValorPrestacaoServico().compareTo(cte.getValorTotalPago()) > 0) return;

		cte.setValorTroco(MoneyHelper.arredondarDuasCasas(cte.getValorTotalPago().subtract(cte.getValorPrestacaoServico())));
		
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(cte, cte.getValorTroco());
	}
	
	public ClienteFornecedor getTomadorCte() {
		return tomadorCte;
	}

	public void setTomadorCte(ClienteFornecedor tomadorCte) {
		this.tomadorCte = tomadorCte;
	}
	
	/**
	 * Opens the address picker for tomadorCte. A null selection returns an empty list and leaves
	 * emailDestinatario untouched; otherwise all picked addresses are returned and the first
	 * becomes emailDestinatario.
	 */
	public List<String> getListaEmail() {
		List<String> listaEmails = Lists.newArrayList();
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(tomadorCte);
		
		if(listaEmailsSelecionados == null) {
			return listaEmails;
		}
		
		listaEmails.addAll(listaEmailsSelecionados);
		// Guarda o email do destinatario que foi escolhido pelo usuario 		
		emailDestinatario = listaEmailsSelecionados.get(0);
		
		return listaEmails;
	}

	/**
	 * Prefers the address remembered by getListaEmail; only when none was picked does it ask
	 * EmailHelper for an address of the given client.
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return emailDestinatario != null ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}
	
	/**
	 * Emails the correction letter report to addresses the user picks. This method neither checks
	 * the email preferences nor calls verificarTomadorCte, so the picker offers the addresses of
	 * whatever tomadorCte an earlier call resolved. The job logic and its success notice follow
	 * enviarXmlEmail.
	 */
	public void enviarCartaCorrecaoEmail(final Cte cte) {
		Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final List<File> dactes = Lists.newArrayList();
		List<Cte> cteList = Lists.newArrayList();
		cteList.add(cte);
		
		ShowCartaCorrecaoConhecimentoTransporteCommand command = new ShowCartaCorrecaoConhecimentoTransporteCommand(cte);
		dactes.add(command.exportarRelatorioParaArquivo());
		
		final List<String> listaEmails = getListaEmail(); 
		Job job = new Job("Enviando email...") {
			
			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				try {
					if(listaEmails == null || listaEmails.isEmpty() ) {
						return Status.OK_STATUS;
					}
					IStatus status = EmailHelper.enviarEmailCte(cte, preferencias, dactes, listaEmails, getEmailDestinatario(tomadorCte));
					
					if(status != Status.OK_STATUS){
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullCTException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: O conhecimento de transporte não foi informado", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: O conhecimento de transporte não foi informado", e);
				} catch (MessagingException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
				} catch (PreferenciasInvalidasException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: O destinatário do email não foi informado!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: O destinatário do email não foi informado!", e);
				} catch (NullAnexoException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: \nO código de retorno do conhecimento de transporte é inválido", e);
				} catch (OperationCanceledException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: Erro ao cancelar operação", e);
				} catch (GeneralSecurityException e) {
					log.error("Não foi possível enviar a carta de correção!\nMotivo: Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus("Não foi possível enviar a carta de correção!\nMotivo: Falha na segurança do envio do e-mail", e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		
		job.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(final IJobChangeEvent event) {
				if(event.getResult().equals(Status.OK_STATUS)){
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							NotifierHelper.notifySuccess("E-mail enviado com sucesso", "E-mail com o XML do conhecimento de transporte foi enviado com sucesso para o endereço: " + getEmailDestinatario(cte.getDestinatario()));
							
						}
					});
				}
			}
		});
		
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Numbers an unsaved CT-e as one after the last number in the chosen series and environment,
	 * but never below the initial number in the preferences. For example, with an initial number
	 * of 100, a last number of 41 gives 100, 150 gives 151, and no previous CT-e gives 100. A
	 * saved CT-e keeps its number and series.
	 */
	public void atualizarNumeroCTe(Integer serieSelecionada) {
		if(cte.isSalvo()) return;
		
		cte.setSerie(serieSelecionada);
		// Homologação is the environment used when there are no preferences or no CT-e environment
		// is set.
		AmbienteConhecimentoTransporteEnum ambiente = AmbienteConhecimentoTransporteEnum.HOMOLOGACAO;
		
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		
		if(prefs != null) {
			ambiente = prefs.getAmbienteCte() == null ? AmbienteConhecimentoTransporteEnum.HOMOLOGACAO : prefs.getAmbienteCte();
		}
		
		Cte ultimoCte = getUltimoCte(serieSelecionada, ambiente.getCodigo());
		if(ultimoCte == null){
			cte.setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialCte());
		} else{
			Long numeroCte = ultimoCte.getNumero() + 1L;
			if(numeroCte > PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialCte()){
				cte.setNumero(numeroCte);
			} else {
				cte.setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialCte());
			}
		}
	}
	
	public void enviarXmlApiSieg(Cte cte){
		enviarXmlApiSieg(cte, false);
	}
	
	public void enviarXmlApiDominio(Cte cte){
		enviarXmlApiDominio(cte, false);
	}
	
	/**
	 * Reloads the record by id with find and picks the XML the same way as the other sends, except
	 * for canceled or event records. The job returns the result of SiegApi directly, and the
	 * outcome is shown on the display thread, with success notified only when requested.
	 */
	public void enviarXmlApiSieg(Cte cte, boolean mostrarNotificacaoSucesso) {
		if(cte == null) return;

		cte = find(cte.getId()); // Substitui o conhecimento passado pela instance da base de dados
		
		String xml = cte.getConteudoXml();
		
		if(CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())){
			xml = cte.getXmlProcCTe();
		}
		
		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(cte.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())){
			// SIEG and DOMINIO receive the complete cancel proc XML, whereas
			// enviarXmlApiVelvoNor sends only the cancel return.
			xml = cte.getXmlProcCancCTeCompleto();	
		}
		
		final String xmlEnvio = xml;
		Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {

			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da CT-e para a API da SIEG.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
				return new SiegApi().enviarXmlApiSieg(xmlEnvio);
			}
		};
		
		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da SIEG");
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da SIEG.");
							}
							return;
						}
						NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
					}
				});
			}
		});
		
		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();
	}
	
	/**
	 * Delegates to DominioApi with the id of an earlier send; any result handling happens in that
	 * class.
	 */
	public void consultarEnvioApiDominio(String idEnvioApi){
		new DominioApi().consultarEnvioApiDominio(idEnvioApi);
	}
	
	/**
	 * Reloads the record and picks the XML like enviarXmlApiSieg, then sends both the XML and the
	 * reloaded entity to DominioApi. On the display thread, every OK result shows the success
	 * notice, and any other result shows a fixed error message.
	 */
	public void enviarXmlApiDominio(Cte cte, boolean mostrarNotificacaoSucesso) {
		if(cte == null) return;

		cte = find(cte.getId()); // Substitui o conhecimento passado pela instance da base de dados
		
		String xml = cte.getConteudoXml();
		
		if(CodigoRetornoHelper.isAutorizado(cte.getCodigoRetorno())){
			xml = cte.getXmlProcCTe();
		}
		
		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(cte.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(cte.getCodigoRetorno())){
			xml = cte.getXmlProcCancCTeCompleto();	
		}
		
		final String xmlEnvio = xml;
		final Cte conhecimento = cte;
		Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da CT-e para a API da DOMINIO.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");	
				return new DominioApi().enviarXmlApiDominio(xmlEnvio, conhecimento);
			}
		};
		
		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (event.getResult().isOK()) {
							NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da DOMINIO.");
							return;
						}
						NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
					}
				});
			}
		});
		
		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();
	}
		
}
