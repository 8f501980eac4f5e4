/*
 * Builds, stores and exports inutilization records (Inutilizacao) for the NFE, NFCE and CTE
 * models. One record is held as editing state: novaInutilizacao creates it with the logged-in
 * company and that model's environment, and salvar and isDirty act on it. The getInutilizacaoBy...
 * methods build separate unsaved records from existing documents and leave that state alone.
 * exportarInutilizacaoXml writes stored XML to a folder the user picks, and enviarXmlApiVelvoNor
 * reloads a record and sends its XML through an Eclipse background job whose result is reported on
 * the SWT display thread.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.InutilizacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class InutilizacaoService extends VelvonorService<Inutilizacao>{

	private Inutilizacao inutilizacao;
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Fetches the repository from the injector on every call instead of caching it. The narrowed
	 * return type lets callers reach the NFE, NFCE and CTE queries without a cast.
	 */
	@Override
	protected InutilizacaoRepository getRepository() {
		return getInjector().getInstance(InutilizacaoRepository.class);
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(inutilizacao);
	}
	
	public List<Inutilizacao> findAll() {
		return getRepository().findAll();
	}

	public Inutilizacao find(Long id){
		return getRepository().find(id);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(inutilizacao);
	}

	public Inutilizacao getInutilizacao() {
		return inutilizacao;
	}

	public void setInutilizacao(Inutilizacao inutilizacao) {
		this.inutilizacao = inutilizacao;
	}
	
	public boolean isInutilizada(Inutilizacao inut){
		return getRepository().isInutilizada(inut);
	}
	
	public List<Inutilizacao> getInulizacoesNFE(){
		return getRepository().getInutilizacoesNFE();
	}
	
	public List<Inutilizacao> getInulizacoesNFCE(){
		return getRepository().getInutilizacoesNFCE();
	}
	
	public List<Inutilizacao> getInutilizacoesCTE(){
		return getRepository().getInutilizacoesCTE();
	}

	/**
	 * Replaces the held record with a fresh one for the given model, stamped with the logged-in
	 * company. Each model reads a different preference field: NFE uses getAmbiente, NFCE uses
	 * getAmbienteNfc and CTE uses getAmbienteCte. Any other model leaves the environment null.
	 * Series, numbers and reason are left for the caller to fill.
	 */
	public void novaInutilizacao(ModeloEnum modelo){
		inutilizacao = new Inutilizacao();
		inutilizacao.setModeloInutilizacao(modelo);
		inutilizacao.setEmpresa(EmpresaHelper.getEmpresaLogada());
		switch (modelo) {
		case NFE:
			inutilizacao.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo());
			break;
		case NFCE:
			inutilizacao.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo());
			break;
		case CTE:
			inutilizacao.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteCte().getCodigo());
			break;
		default:
			inutilizacao.setAmbiente(null);
			break;
		}
	}
	
	/**
	 * Builds an unsaved single-number record for one NF-e: numeroInicial and numeroFinal both take
	 * the note's number, so note 150 gives the range 150 to 150. Environment, number and series
	 * come from the note's id, and the date is the current time. The local variable shadows the
	 * field, so the held record is untouched.
	 */
	public Inutilizacao getInutilizacaoByNFE(NotaFiscal nf){
		Inutilizacao inutilizacao = new Inutilizacao();
		inutilizacao.setAmbiente(nf.getNotaFiscalId().getAmbiente());
		inutilizacao.setEmpresa(nf.getEmpresa());
		inutilizacao.setModeloInutilizacao(ModeloEnum.NFE);
		inutilizacao.setMotivoInutilizacao(nf.getMotivoInutilizacao());
		inutilizacao.setNotafiscal(nf);
		inutilizacao.setNumeroFinal(nf.getNotaFiscalId().getNumero());
		inutilizacao.setNumeroInicial(nf.getNotaFiscalId().getNumero());
		inutilizacao.setSerie(nf.getNotaFiscalId().getSerie());
		inutilizacao.setDataInutilizacao(new Date());
		return inutilizacao;
	}
	
	/**
	 * Applies the same single-number mapping to consumer notes, reading environment, number and
	 * series directly from each note. It returns one record per note in input order, or an empty
	 * list for empty input.
	 */
	public List<Inutilizacao> getInutilizacaoByNFCE(List<NotaFiscalConsumidor> lista){

		List<Inutilizacao> inutilizacoes = Lists.newArrayList();
		
		for(NotaFiscalConsumidor nfe : lista){
			Inutilizacao inutilizacao = new Inutilizacao();
			inutilizacao.setAmbiente(nfe.getAmbiente());
			inutilizacao.setEmpresa(nfe.getEmpresa());
			inutilizacao.setModeloInutilizacao(ModeloEnum.NFCE);
			inutilizacao.setMotivoInutilizacao(nfe.getMotivoInutilizacao());
			inutilizacao.setNotaFiscalConsumidor(nfe);
			inutilizacao.setNumeroFinal(nfe.getNumero());
			inutilizacao.setNumeroInicial(nfe.getNumero());
			inutilizacao.setSerie(nfe.getSerie());
			inutilizacao.setDataInutilizacao(new Date());
			inutilizacoes.add(inutilizacao);
		}
		return inutilizacoes;
	}
	
	/**
	 * Reuses getInutilizacaoByNFE for each note, so every record follows that single-number rule
	 * and gets its own timestamp.
	 */
	public List<Inutilizacao> getInutilizacaoByNotasFiscais(List<NotaFiscal> lista){
		List<Inutilizacao> inutilizacoes = Lists.newArrayList();
		for(NotaFiscal nfe : lista){
			inutilizacoes.add(getInutilizacaoByNFE(nfe));
		}
		return inutilizacoes;
	}
	
	/**
	 * Does for CT-e what getInutilizacaoByNFCE does for consumer notes, linking each record
	 * through setConhecimentoTransporte.
	 */
	public List<Inutilizacao> getInutilizacaoByCte(List<Cte> ctes){
		List<Inutilizacao> inutilizacoes = Lists.newArrayList();
		
		for(Cte cte : ctes){
			Inutilizacao inutilizacao = new Inutilizacao();
			inutilizacao.setAmbiente(cte.getAmbiente());
			inutilizacao.setEmpresa(cte.getEmpresa());
			inutilizacao.setModeloInutilizacao(ModeloEnum.CTE);
			inutilizacao.setMotivoInutilizacao(cte.getMotivoInutilizacao());
			inutilizacao.setConhecimentoTransporte(cte);
			inutilizacao.setNumeroFinal(cte.getNumero());
			inutilizacao.setNumeroInicial(cte.getNumero());
			inutilizacao.setSerie(cte.getSerie());
			inutilizacao.setDataInutilizacao(new Date());
			inutilizacoes.add(inutilizacao);
		}
		
		return inutilizacoes;
	}
	
	/**
	 * Writes a file only for records that have both non-empty XML and a return code; any other
	 * record is skipped and not counted. If the dialog is cancelled, the method returns without
	 * showing any message.
	 */
	public void exportarInutilizacaoXml(final List<Inutilizacao> inutilizacoes) {

		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		if (caminho == null || caminho.isEmpty()) {
			return;
		}
		Integer cont = 0;
		String xml = null;
		try {
			for (Inutilizacao inut : inutilizacoes) {
				if (inut.getConteudoXml() != null
						&& !inut.getConteudoXml().equals("")
						&& !StringUtils.isEmpty(inut.getCodigoRetorno())) {
					String pasta = ("Inutilizadas");
					xml = inut.getConteudoXml();
					File file = new File(caminho + File.separator + pasta);
					// Creates the Inutilizadas subfolder on demand. If that fails, the export
					// stops after a notification, files already written stay on disk and no count
					// is shown.
					if (!file.exists() && !file.mkdirs()) {
						NotifierHelper
								.notifyErro("Ocorreu um erro",
										"Não foi possivel criar o diretório");
						return;
					}
					String pathname = null;
					// The file name is the record's key plus a fixed "-nfe.xml" suffix for every
					// model, so records that share a key map to the same path.
					pathname = file.getPath() + File.separator
							+ inut.getIdChave() + "-nfe.xml";
					file = new File(pathname);
					FileHelper.writeInFile(file, xml);
					cont += 1;
				}
			}
			// This is reached only if the loop completes. For example, if three of five records
			// qualify, the message reports 3 files.
			MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso.");
		} catch (Exception ex) {
			// Any exception ends the loop at the current record. Files written before it remain,
			// and only the error dialog is shown.
			log.error("Ocorreu um erro ao exportar XML da Inutilização: " + ex.getMessage(), ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML da Inutilização", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}

	}
	
	public void enviarXmlApiVelvonorSilent(final Inutilizacao inutilizacao){
		enviarXmlApiVelvoNor(inutilizacao, false);
	}
	
	/**
	 * A null record is ignored. The listener is attached before schedule() so that done() is seen
	 * even if the job finishes quickly. The silent variant passes false, which suppresses only the
	 * success notice; failures are always notified.
	 */
	public void enviarXmlApiVelvoNor(final Inutilizacao inutilizacao, final boolean mostrarNotificacaoSucesso){
		
		if (inutilizacao == null) {
			return;
		}
		
		// Recarrega a inutilização pelo id antes de ler o XML
		Inutilizacao inut = find(inutilizacao.getId());
		
		final String xmlEnvio = inut.getConteudoXml();
		
		final EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done() runs on the job's worker thread, so logging and notifications are handed
				// to the SWT display thread through asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da Vertex Sistemas");
							if (mostrarNotificacaoSucesso) {
								NotifierHelper.notifySuccess(
										"Enviado com sucesso",
										"O XML foi enviado com sucesso para a API da Vertex Sistemas.");
							}
						} else {
							// On failure, the first error the job collected is shown if there is
							// one; otherwise a generic message points to the integration
							// parameters.
							if (!job.getErros().isEmpty()) {
								NotifierHelper
										.notifyErro(
												"XML não foi enviado à API",
												job.getErros().get(0));
							} else {
								NotifierHelper
										.notifyErro(
												"XML não foi enviado à API",
												"O XML não foi enviado para a API da Vertex Sistemas. Verifique os parâmetros de integração informados!");
							}
						}

					}
				});
			};
		});
	              
        // Jobs that share the default scheduling rule conflict with each other, so the platform
        // runs them one at a time.
        job.setRule(ISchedulingRuleHelper.getDefaultRule());
        job.schedule();    
	}
}
