/*
 * Runs as an Eclipse background job that downloads every note the national DFe distribution
 * service holds for the logged company after the last NSU already stored. Each note is then turned
 * into a NotaDestinada and gets a ciência de operação. The whole batch is saved, and the number of
 * notes saved is kept. Conversion fills a local list and publishes it to notasDestinadas only when
 * the loop finishes, so a cancel partway leaves the previous list in place. Callers read
 * getNotasDestinadas and getQuantidadeSalva after the job completes.
 */
package br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.EntradaSaidaEnum;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ManifestacaoDestinatarioViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.importacao.application.DistribuicaoDFeImporter;
import br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.TipoOperacao;
import br.com.velvonor.importacao.web.shared.ConsultaDFeInteresseConfig;

import com.google.common.collect.Lists;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ImportarNotaDestinadaJob extends Job{
	
	private Logger 	log = Logger.getLogger(ImportarNotaDestinadaJob.class);

	/**
	 * Starts empty and is replaced as a whole by convertNotasToNotasDestinadas; the getter hands
	 * out this same list object.
	 */
	private List<NotaDestinada> notasDestinadas = Lists.newArrayList();

	/** How many of the notes were new and saved by the run. */
	private int quantidadeSalva;
	
	public ImportarNotaDestinadaJob(String name) {
		super(name);
		this.notasDestinadas.clear();
		
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		try {
			// The total work is UNKNOWN, so the monitor shows indeterminate progress for the whole
			// import.
			monitor.beginTask("Importando notas, aguarde!",IProgressMonitor.UNKNOWN);
			
			// The config carries the last stored NSU, so only notes after it are requested rather
			// than the full history.
			List<NotaFiscal> notas = 
					new DistribuicaoDFeImporter(this.getConfiguracoesConsulta())
							.importar(monitor);
			
			// A cancel during the download returns before conversion, so no manifest is sent and
			// nothing is saved.
			if(monitor.isCanceled()){
				return this.cancelaJob();
			}
			
			// A cancel during conversion ends the job with its CANCEL_STATUS and an unchanged list.
			IStatus status = convertNotasToNotasDestinadas(notas, monitor);
			if(!status.isOK()){
				return status;
			}
			// Saved while the job holds its rule, so the view's list queries (same rule) don't run on the shared
			// EntityManager during the save.
			quantidadeSalva = new NotaDestinadaViewModel().salvar(notasDestinadas);
			
			
		} catch (UnknownHostException e) {
			// This catch comes before the general Exception one because UnknownHostException is
			// its subclass. Both report CANCEL_STATUS rather than an error status, with the cause
			// only in the log.
			log.error("Não foi possível estabelecer uma conexão com o endereço informado. Verifique a conexão com a internet e o endereço informado", e);
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Erro ao importar as notas destinadas.", e);
			
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Reads the certificate, state id (as text) and CNPJ of the logged company, plus the highest
	 * stored NSU.
	 */
	private ConsultaDFeInteresseConfig getConfiguracoesConsulta() {

		ConsultaDFeInteresseConfig config = new ConsultaDFeInteresseConfig();

		config.setCertificadoDigital(EmpresaHelper.getCertificadoEmpresaLogada());
		config.setUf(EmpresaHelper.getEstadoEmpresaLogada().getId().toString());
		config.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());

		config.setUltNSU(new NotaDestinadaViewModel().getUltimoNSU());
		
		return config;
	}
	
	/**
	 * Example: if the third of five notes sees a cancel, the first two have already had their
	 * ciência sent, but notasDestinadas keeps its old content and run returns before saving. With
	 * an empty input the field becomes an empty list and OK is returned.
	 */
	private IStatus convertNotasToNotasDestinadas(List<NotaFiscal> notas, IProgressMonitor monitor){
		
		List<NotaDestinada> notasEncontradas = Lists.newArrayList();
		monitor.subTask("Transformando as notas encontras...");
		for(NotaFiscal nota : notas){
			
			if(monitor.isCanceled()){
				return cancelaJob();
			}
			
			NotaDestinada notaDestinada = new NotaDestinada();
		
			notaDestinada.setChaveAcesso(nota.getChaveAcesso());
			notaDestinada.setCpfCnpj(nota.getEmitente().getCpfCnpj());
			notaDestinada.setDataEmissao(nota.getDataEmissao());
			notaDestinada.setDataResp(nota.getDataResp());
			
			if(nota.getDestinatario() != null){				
				if(nota.getDestinatario().getCpfCnpj() != null){
					if(nota.getDestinatario().getCpfCnpj().equals(EmpresaHelper.getEmpresaLogada().getCnpj())){
						notaDestinada.setEmpresa(EmpresaHelper.getEmpresaLogada());
					}else{
						EmpresaService serv = new EmpresaService();
						
						serv.findEmpresaCnpj(nota.getDestinatario().getCpfCnpj());
						notaDestinada.setEmpresa(serv.findEmpresaCnpj(nota.getDestinatario().getCpfCnpj()));
					}
				}
				
			}
			
			notaDestinada.setEmpresa(EmpresaHelper.getEmpresaLogada());
			
			
			notaDestinada.setNsu(nota.getNsu());
			notaDestinada.setRazaoSocial(nota.getEmitente().getRazaoSocial());
			notaDestinada.setValor(nota.getValorTotalNF());
			notaDestinada.setNumero(nota.getNumero());
			
			// Only TipoOperacao.SAIDA maps to SAIDA; every other value becomes ENTRADA.
			if(nota.getTipoOperacao().equals(TipoOperacao.SAIDA)){
				notaDestinada.setTipoOperacao(EntradaSaidaEnum.SAIDA);
			}else{
				notaDestinada.setTipoOperacao(EntradaSaidaEnum.ENTRADA);
			}
			
			notasEncontradas.add(notaDestinada);
			
			log.info("Mandando a manifestação de ciência de operação, para que libere o XML para download");
			//Método de emitir ciência de operação
			ManifestacaoDestinatarioViewModel.emitirCienciaOperacao(nota.getChaveAcesso(), monitor);
			
		}
		
		notasDestinadas = notasEncontradas;
		
		return Status.OK_STATUS;
	}
	
	public List<NotaDestinada> getNotasDestinadas() {
		return notasDestinadas;
	}

	public int getQuantidadeSalva() {
		return quantidadeSalva;
	}
	
	/**
	 * Only logs and returns CANCEL_STATUS; the monitor's cancel flag is what triggers it.
	 */
	private IStatus cancelaJob(){
		log.warn("Cancelando o Job de Importação de Notas Fiscais de Compra");
		
		return Status.CANCEL_STATUS;
	}

}
