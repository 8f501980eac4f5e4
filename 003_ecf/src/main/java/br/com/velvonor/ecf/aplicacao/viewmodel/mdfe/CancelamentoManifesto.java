/*
 * Cancels electronic freight manifests by asking the user for a justification and then, per
 * manifest, scheduling a background job that sends a cancellation event built from that manifest
 * and justification. When a job ends with OK status, a UI-thread callback checks the returned
 * event code. On a registered code it stores the return data on the manifest and saves it;
 * otherwise it shows a warning. Either way it then queries the manifest's status.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEvento;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.mdfe.EventoCancelamentoMDFeJob;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

public class CancelamentoManifesto {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private Manifesto manifesto;
	private ManifestoEletronicoViewModel viewModel;
	
	
	public CancelamentoManifesto() {
		viewModel = new ManifestoEletronicoViewModel();
	}
	
	public CancelamentoManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
		viewModel = new ManifestoEletronicoViewModel();
	}
	
	/**
	 * The justification is asked once and reused for every manifest, each getting its own job;
	 * dismissing the dialog cancels none.
	 */
	public void cancelarManifestos(List<Manifesto> manifestos) {
		
		CancelamentoInputDialog cid = new CancelamentoInputDialog(true);
		if(cid.open() == InputDialog.OK) {
			for(Manifesto mdfe : manifestos) {
				this.cancelarManifesto(mdfe, cid.getJustificativa());
			}
		}
		
	}
	
	/**
	 * Acts on the manifest passed to the one-argument constructor; the no-argument constructor
	 * leaves it null.
	 */
	public void cancelarManifesto() {
		
		CancelamentoInputDialog cid = new CancelamentoInputDialog(true);
		if(cid.open() == InputDialog.OK) {
			cancelarManifesto(manifesto, cid.getJustificativa());
		}
		
	}
	
	protected void cancelarManifesto(final Manifesto manifesto, String just) {
		
		final EventoCancelamentoMDFeJob job = new EventoCancelamentoMDFeJob(
				"Enviando solicitação de Cancelamento de Manifesto", 
				ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto),
				ConstrutorMdfe.getTEventoCancelamento(manifesto, just), 
				manifesto.getDataEmissao()
		);
		
		// Under Eclipse job rules, this job will not run at the same time as another job holding a
		// conflicting rule.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// A non-OK result, whether an error or a cancellation, is only logged: the
				// manifest is neither changed nor re-queried.
				if (!event.getResult().equals(Status.OK_STATUS)) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
				} else {
					// done() runs off the UI thread, so the dialogs, notifications and save are
					// posted to the SWT display thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							
							TRetEvento ret = job.getRetorno();
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								try {
									// If serializing the return fails, this is only logged; the
									// code, message and event text are still stored and saved.
									manifesto.setRetornoCancelamentoMDFe(AbstractAssinador.converterJaxbToString(ret));
								} catch (Exception e) {
									log.error(e);
								}
								manifesto.setCodigoRetorno(ret.getInfEvento().getCStat());
								manifesto.setMensagemRetorno(ret.getInfEvento().getXMotivo());
								manifesto.setRetornoEvento(ret.getInfEvento().getXEvento());
								
								viewModel.salvar(manifesto);
							} else {
								log.error("Houve um erro ao cancelar o manifesto");
								log.info(ret);
								MessageHelper.openWarningMultiStatus(
										"Cancelamento de MDF-e",
										"Erro ao cancelar o manifesto", "Resposta do cancelamento: " + ret.getInfEvento().getCStat() + "/" + ret.getInfEvento().getXMotivo());
							}
							
							// Repeats the check so the success notice appears only after the save
							// above.
							if(CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())){
								log.debug("Retorno da cancelamento [" + ret.getInfEvento().getChMDFe() + "]:" + ret);
								NotifierHelper.notifySuccess("Cancelado com sucesso", "Manifesto de documento fiscal eletrônico cancelada com sucesso. [Retorno: " + ret.getInfEvento().getCStat() + "/" + ret.getInfEvento().getXMotivo() + "]");
							}
							viewModel.consultarStatusManifesto(manifesto, false);
						}
					});

				}
			}
		});
		// Marks the job as user-initiated, so Eclipse shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

}
