/*
 * Shows a toolbar label whose icon and tooltip report whether the S@T fiscal device is working,
 * and keeps that label current with a background job. createControl builds the label, paints a
 * first status straight away when the SAT coupon module is present, and then starts the recurring
 * job. After each run, a done listener on the UI thread reads the job's result and switches the
 * label between the operating and not-operating images. The label and the job are static fields,
 * so every instance and every static caller share the same label and at most one tracked job.
 */
package br.com.velvonor.ecf.telas.widgets.widget;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr.ACBrMonitor;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.wb.swt.ResourceManager;

public class VerificarStatusSATControlContribuition extends WorkbenchWindowControlContribution {
	
	/**
	 * Reassigned by each createControl call through newLabel, so the static setters always paint
	 * the most recently created label; setOperante and setInoperante need a label to exist first.
	 */
	private static Label control;
	private static Job jobVerificarSat = null;
	
	public VerificarStatusSATControlContribuition() {
		this("br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition");
	}

	public VerificarStatusSATControlContribuition(String id) {
		super(id);
	}
	
	/**
	 * The ACBrMonitor service is connected, initialized if it is not active, and then counted as
	 * operating; any other service counts as operating only when isAtivo says so. An exception is
	 * logged and shown as not operating.
	 */
	@Override
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		
		newLabel(parent);

		if(ModuloHelper.containsCupomFiscalSAT()) {

			try {
				AbstractCFeSATService cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();
				
				if(cfeSATService instanceof ACBrMonitor) {
					cfeSATService.conectar();
					
					if(!cfeSATService.isAtivo()) {
						cfeSATService.inicializar();
					}
					
					setOperante();
					
				} else if(cfeSATService.isAtivo()) {
					setOperante();
				} else {
					setInoperante();
				}

			} catch (Exception e) {
				Logger.getLogger(VerificarStatusSATControlContribuition.class).error("Ocorreu um erro ao verificando status do SAT",e);
				setInoperante();
			}
			
			// Starts or restarts the recurring check only after the first status has been painted.
			doVerificacaoStatusSAT();
		}
		
		return control;
	}

	
	private synchronized static void newLabel(Composite parent) {
		control = new Label(parent, SWT.CENTER);
	}
	
	public static void setOperante() {
		control.setToolTipText("Equipamento S@T em operação.");
		control.setImage(ResourceManager.getPluginImage("funcoes/correct16.png"));
	}
	
	public static void setInoperante() {
		control.setImage(ResourceManager.getPluginImage("funcoes/refuse16.png"));
		control.setToolTipText("Equipamento S@T não está em operação. Verifique isso imediatamente!");
	}

	/**
	 * Cancels any earlier job first so only one recurring check is tracked. A new job is created
	 * only when the logged company's preferences exist and have automatic checking enabled.
	 */
	public static void doVerificacaoStatusSAT() {

		if(getJobVerificarSat() != null) {
			jobVerificarSat.cancel();
		}
			
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isConsultaAutomaticaStatusSat()) {
			
			// Intervals below 1 fall back to 10 seconds. For example, a preference of 0 gives 10,
			// scheduled as 10 * 1000L = 10000 ms, while 30 gives 30000 ms.
			final Integer intervalo =  PreferenciaHelper.getPreferenciaEmpresaLogada().getTempoIntervaloConsultaSat() < 1 ? 
										10 : PreferenciaHelper.getPreferenciaEmpresaLogada().getTempoIntervaloConsultaSat();

			// The run's status drives the label: OK_STATUS means operating and CANCEL_STATUS means
			// not operating.
			jobVerificarSat = new Job("Verificando conexão do SAT") {
				protected IStatus run(IProgressMonitor monitor) {

					// reagenda a próxima verificação antes de executar esta
					schedule(intervalo * 1000L);
					
					try {
						Logger.getLogger(VerificarStatusSATControlContribuition.class).info("Verificando status do SAT [rotina "+intervalo+" seg]");
						AbstractCFeSATService cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();
						
						if(cfeSATService instanceof ACBrMonitor) {
							

							if(!cfeSATService.isAtivo()) {
								cfeSATService.inicializar();
							}
							
							return Status.OK_STATUS;
						} else if(cfeSATService.isAtivo()) {
							return Status.OK_STATUS;
						} else {
							return Status.CANCEL_STATUS;
						}

					} catch (Exception e) {
						setInoperante();
						return Status.CANCEL_STATUS;
					} 
				}
			};
			
			// done fires after every run, including each rescheduled one. syncExec moves the label
			// update onto the SWT UI thread, and the result is read from the shared static job
			// field.
			jobVerificarSat.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					Display.getDefault().syncExec(() -> {
						if(jobVerificarSat.getResult().isOK()) {
							setOperante();
						} else {
							setInoperante();
						}
					});
				}
			});
			
			jobVerificarSat.schedule();
		}
	}
	


	/**
	 * Marks the contribution as dynamic so the workbench may rebuild it and call createControl
	 * again, which replaces the static label and restarts the job.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	public static Job getJobVerificarSat() {
		return jobVerificarSat;
	}


}
