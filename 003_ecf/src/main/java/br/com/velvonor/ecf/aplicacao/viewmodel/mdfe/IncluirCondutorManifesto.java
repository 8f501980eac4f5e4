/*
 * Sends an event that adds a driver to an MDF-e manifesto. A dialog collects the driver's name and
 * CPF, ConstrutorMdfe builds the event for the held Manifesto, and an EventoIncluirCondutorMDFeJob
 * sends it in the background. When the job ends with OK status, the returned TRetEvento is handled
 * on the SWT UI thread. A registered status copies the return into the manifesto, saves it, shows
 * a success message and queries its status; any other status shows a warning.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEvento;
import br.com.velvonor.ecf.telas.dialogs.IncluirCondutorManifestoDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.mdfe.EventoIncluirCondutorMDFeJob;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class IncluirCondutorManifesto {
	private Logger log = Logger.getLogger(getClass());
	private Manifesto manifesto;
	private ManifestoEletronicoViewModel viewModel;
	
	/**
	 * Leaves manifesto null. incluirCondutor reads it, so it needs the Manifesto constructor.
	 */
	public IncluirCondutorManifesto() {
		this.viewModel = new ManifestoEletronicoViewModel();
	}
	
	public IncluirCondutorManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
		this.viewModel = new ManifestoEletronicoViewModel();
	}
	
	public void incluirCondutor(){
					
			IncluirCondutorManifestoDialog icm = new IncluirCondutorManifestoDialog();
			// Any dialog result other than OK is a cancel, and no event is sent.
			if(icm.open() != Window.OK){
				return;
			}			
			IncluirCondutorManifestoDialog.CondutorManifesto  condutor = icm.getCondutor();
					
			// The job gets the configuration derived from this manifesto and an event built from
			// the manifesto plus the driver's name and CPF taken from the dialog.
			final EventoIncluirCondutorMDFeJob job = new EventoIncluirCondutorMDFeJob("Enviando solicitação de Inclusão de Condutor no Manifesto",
					ManifestoEletronicoViewModel.getConfiguracoesMDFe(this.manifesto),
					ConstrutorMdfe.getTEventoInclusaoCondutor(manifesto, condutor.getNomeCondutor(), condutor.getCpfCondutor())
			);					
			
			// Under the shared default rule, this job never overlaps other jobs that hold the same
			// rule.
			job.setRule(ISchedulingRuleHelper.getDefaultRule());					
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// A result not equal to Status.OK_STATUS is only logged. No dialog is shown
					// and the manifesto is not touched.
					if(!event.getResult().equals(Status.OK_STATUS)){
						IncluirCondutorManifesto.this.log.error("Ocorreu um erro: "+event.getResult().getMessage());
						return;
					}
					
					// The listener can run off the UI thread, so message boxes and the save are
					// posted to the SWT display thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							TRetEvento ret = job.getRetorno();
							
							// On a registered status, the return's code, reason and event are
							// copied onto the manifesto and saved. A failure converting the return
							// to XML is only logged and does not stop the save.
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								try {
									IncluirCondutorManifesto.this.manifesto.setRetornoEncerramentoMDFe(AbstractAssinador.converterJaxbToString(ret));
								} catch (Exception e) {
									IncluirCondutorManifesto.this.log.error(e);
								}
								IncluirCondutorManifesto.this.manifesto.setCodigoRetorno(ret.getInfEvento().getCStat());
								IncluirCondutorManifesto.this.manifesto.setMensagemRetorno(ret.getInfEvento().getXMotivo());
								IncluirCondutorManifesto.this.manifesto.setRetornoEvento(ret.getInfEvento().getXEvento());
								
								IncluirCondutorManifesto.this.viewModel.salvar(IncluirCondutorManifesto.this.manifesto);
							}else{
								IncluirCondutorManifesto.this.log.error("Houve um erro ao incluir o condutor no manifesto");
								IncluirCondutorManifesto.this.log.info(ret);
								MessageHelper.openWarningMultiStatus( "Inclusão de MDF-e",
																	   "Erro ao incluir condutor",
																	   "Resposta da Inclusão: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
							}
							
							// The same status test is repeated, so the success message and the
							// status query follow the save. On any other status, only the warning
							// above is shown.
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								IncluirCondutorManifesto.this.log.debug("Retorno da inclusão do condutor ["+ret.getInfEvento().getChMDFe()+"]:"+ret);
								MessageHelper.openInfoMultiStatus( "Inclusão de Condutor no MDF-e",
																    "Condutor incluido com sucesso.",
																    "Resposta da inclusão do condutor: "+ret.getInfEvento().getCStat()+"/"+ret.getInfEvento().getXMotivo());
								
								IncluirCondutorManifesto.this.viewModel.consultarStatusManifesto(IncluirCondutorManifesto.this.manifesto, false);
							}
						}
					});
				}
			});
			job.setUser(true);
			job.schedule();		
	}

}
