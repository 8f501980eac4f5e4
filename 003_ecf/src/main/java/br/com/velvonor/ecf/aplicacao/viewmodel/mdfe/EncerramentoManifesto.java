/*
 * Sends an MDF-e closing event from the UI in one of two ways. For a loaded Manifesto, the user
 * picks one of its unloading municipalities; for a manual close, a dialog supplies the access key,
 * protocol, issuer, environment, municipality and issue date. Each path builds a TEvento with
 * ConstrutorMdfe, passes it to an EventoEncerramentoMDFeJob and schedules the job. A job-change
 * listener then moves the returned TRetEvento onto the SWT UI thread to report it. Only the
 * manifesto-based path writes the return back into the Manifesto and saves it.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEvento;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.telas.dialogs.EncerrarManifestoDialog;
import br.com.velvonor.ecf.telas.dialogs.EncerrarManifestoManualDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.mdfe.EventoEncerramentoMDFeJob;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class EncerramentoManifesto {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Target of the close. Only the one-argument constructor sets it, and encerrarManifesto and
	 * getMunicipiosParaEncerramento read it.
	 */
	private Manifesto manifesto;
	private ManifestoEletronicoViewModel viewModel;
	
	/**
	 * Leaves manifesto null. That suits encerrarManifestoManualmente, which never reads it, but
	 * encerrarManifesto needs the other constructor.
	 */
	public EncerramentoManifesto() {
		this.viewModel = new ManifestoEletronicoViewModel();
	}
	
	public EncerramentoManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
		this.viewModel = new ManifestoEletronicoViewModel();
	}
	
	/**
	 * Opens a modal dialog, so it is called from the UI thread. It returns once the job is
	 * scheduled, and the outcome is handled later in the listener.
	 */
	public void encerrarManifesto(){
					
			// Offers only the municipalities listed in the manifesto's unloading entries, so the
			// closing municipality is always one the manifesto already names.
			final EncerrarManifestoDialog emd = new br.com.velvonor.ecf.telas.dialogs.EncerrarManifestoDialog(getMunicipiosParaEncerramento());
			// Any dialog result other than OK is a cancel, so no job is created and nothing is
			// sent.
			if(emd.open() != Window.OK){
				return;
			}			
			Municipio municipio = emd.getMunicipioEncerramento();
					
			// The job gets the MDF-e configuration derived from this manifesto, the built closing
			// event and the manifesto's issue date.
			final EventoEncerramentoMDFeJob job = new EventoEncerramentoMDFeJob("Enviando solicitação de Encerramento de Manifesto",
					ManifestoEletronicoViewModel.getConfiguracoesMDFe(this.manifesto),
					ConstrutorMdfe.getTEventoEncerramento(manifesto, municipio ),
					this.manifesto.getDataEmissao()
			);					
			
			// Scheduling under the shared default rule keeps this job from running at the same
			// time as other jobs that hold that rule.
			job.setRule(ISchedulingRuleHelper.getDefaultRule());					
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// A result not equal to Status.OK_STATUS is only logged. No message is shown
					// and the manifesto is left unchanged.
					if(!event.getResult().equals(Status.OK_STATUS)){
						EncerramentoManifesto.this.log.error("Ocorreu um erro: "+event.getResult().getMessage());
						return;
					}
					
					// done may run off the UI thread, so the message dialogs and the save below
					// are posted to the SWT display thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							TRetEvento ret = job.getRetorno();
							
							// A registered-event status is the only case that updates the
							// manifesto. The full return is stored as XML; if that conversion
							// throws, the error is logged and the status code, reason and event
							// are still set and saved.
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								try {
									EncerramentoManifesto.this.manifesto.setRetornoEncerramentoMDFe(AbstractAssinador.converterJaxbToString(ret));
								} catch (Exception e) {
									EncerramentoManifesto.this.log.error(e);
								}
								EncerramentoManifesto.this.manifesto.setCodigoRetorno(ret.getInfEvento().getCStat());
								EncerramentoManifesto.this.manifesto.setMensagemRetorno(ret.getInfEvento().getXMotivo());
								EncerramentoManifesto.this.manifesto.setRetornoEvento(ret.getInfEvento().getXEvento());
								
								EncerramentoManifesto.this.viewModel.salvar(EncerramentoManifesto.this.manifesto);
							}else{
								EncerramentoManifesto.this.log.error("Houve um erro ao encerrar o manifesto");
								EncerramentoManifesto.this.log.info(ret);
								MessageHelper.openWarningMultiStatus( "Encerramento de MDF-e",
																	   "Erro ao encerrar o manifesto",
																	   "Resposta do encerramento: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
							}
							
							// Repeats the same status test, so the success message appears only
							// after the save above. After that, consultarStatusManifesto runs on
							// the saved manifesto.
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								EncerramentoManifesto.this.log.debug("Retorno da encerramento ["+ret.getInfEvento().getChMDFe()+"]:"+ret);
								MessageHelper.openInfoMultiStatus( "Encerramento de MDF-e",
																    "MDF-e encerrado com sucesso.",
																    "Resposta do encerramento: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
								
								EncerramentoManifesto.this.viewModel.consultarStatusManifesto(EncerramentoManifesto.this.manifesto, false);
							}
						}
					});
				}
			});
			job.setUser(true);
			job.schedule();		
	}
	
	/**
	 * Closes a manifesto that need not be held here. Every value comes from the dialog, and no
	 * Manifesto is read or saved, so the no-argument constructor is enough.
	 */
	public void encerrarManifestoManualmente(){
		  MDFeWebServiceManager.MDFeConfig cfg = MDFeWebServiceManager.getInstance().getConfiguracoes();
		
			final EncerrarManifestoManualDialog emd = new EncerrarManifestoManualDialog();
			if(emd.open() != Window.OK){
				return;
			}
			EncerrarManifestoManualDialog.EncerraManifestoManual encerrarManual = emd.getEncerrarManual();
					
			TEvento tEvento = ConstrutorMdfe.getTEventoEncerramentoManual(encerrarManual.getChaveAcesso(), encerrarManual.getNumeroProtocolo(), 
													encerrarManual.getEmitente(), encerrarManual.getAmbiente(), encerrarManual.getMunicipioEncerramento() );
			// The environment chosen in the dialog and the NORMAL emission type are written into
			// the configuration before it is handed to the job.
			cfg.setAmbiente(encerrarManual.getAmbiente());
			cfg.setTipoEmissao(TipoEmissaoManifestoEnum.NORMAL);
			
			final EventoEncerramentoMDFeJob job = new EventoEncerramentoMDFeJob("Enviando solicitação de Encerramento de Manifesto",
					cfg,
					tEvento,
					encerrarManual.getDataEmissao()
			);					
					
			// The listener here only reports the result to the user. A registered status shows a
			// success message and any other status shows a warning; nothing is stored.
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					if(!event.getResult().equals(Status.OK_STATUS)){
						EncerramentoManifesto.this.log.error("Ocorreu um erro: "+event.getResult().getMessage());
						return;
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							TRetEvento ret = job.getRetorno();
							
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								EncerramentoManifesto.this.log.debug("Retorno da encerramento ["+ret.getInfEvento().getChMDFe()+"]:"+ret);
								MessageHelper.openInfoMultiStatus( "Encerramento de MDF-e",
																	"MDF-e encerrado com sucesso.",
																	"Resposta do encerramento: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
							}else{
								EncerramentoManifesto.this.log.error("Houve um erro ao encerrar o manifesto");
								EncerramentoManifesto.this.log.info(ret);
								MessageHelper.openWarningMultiStatus( "Encerramento de MDF-e",
																	   "Erro ao encerrar o manifesto",
																	   "Resposta do encerramento: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
							}

						}
					});
				}
			});
			job.setUser(true);
			job.schedule();		
	}
		
	/**
	 * Collects one Municipio per unloading entry, in document order. Duplicates are kept, and an
	 * empty list reaches the dialog as it is.
	 */
	private List<Municipio> getMunicipiosParaEncerramento(){
		List<Municipio> municipios = Lists.newArrayList();
		for(MunicipioDescarregamento md : this.manifesto.getDocumentosFiscais().getMunicipioDescarregamento()){
			municipios.add(md.getMunicipio());
		}
		return municipios;
	}

}
