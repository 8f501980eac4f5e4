/*
 * Shows a dialog that checks whether the SEFAZ NFC-e web services of the logged company's state
 * are available in production and homologation. createDialogArea builds a section with one row per
 * environment and a refresh link, then calls verificarSefaz. verificarSefaz validates the
 * certificate and CSC and starts only the homologation check. atualizar runs a
 * DisponibilidadeWsNfceJob in the background and writes its result into that row on the UI thread.
 * When the finished check was homologation, atualizar then starts the production check, so the two
 * never run at the same time within one chain.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.jobs.nfce.DisponibilidadeWsNfceJob;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class DisponibilidadeWebServiceNfceDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Creates or adapts the section, composite, labels and link so they take the forms look.
	 */
	private final FormToolkit formToolkit;
	/**
	 * Icon and text labels of each row; the production pair is read from these fields inside the
	 * done callback, when the chain moves on to production.
	 */
	private Label labelImageProdSEFAZ, labelStatusProdSEFAZ, labelImageHomoSEFAZ, labelStatusHomoSEFAZ;
	

	public DisponibilidadeWebServiceNfceDialog() {
				
		// Display.getCurrent() returns null off the SWT UI thread, so the dialog has to be
		// constructed on that thread.
		formToolkit = new FormToolkit(Display.getCurrent());
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		
		Section sctnSefaz = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnSefaz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnSefaz);
		sctnSefaz.setText("SEFAZ " + EmpresaHelper.getEstadoEmpresaLogada().getNome());
		sctnSefaz.setExpanded(true);
		
		Composite compositeSefaz = formToolkit.createComposite(sctnSefaz, SWT.NONE);
		formToolkit.paintBordersFor(compositeSefaz);
		sctnSefaz.setClient(compositeSefaz);
		// Three columns: environment name, status icon, and status text filling the remaining
		// width.
		compositeSefaz.setLayout(new GridLayout(3, false));
		
		Label lblProducaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblProducaoSEFAZ.setText("Produção");
		formToolkit.adapt(lblProducaoSEFAZ, true, true);
		
		labelImageProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelImageProdSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageProdSEFAZ, true, true);
		
		labelStatusProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusProdSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusProdSEFAZ, true, true);
		
		Label lblHomologaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblHomologaoSEFAZ.setText("Homologação");
		formToolkit.adapt(lblHomologaoSEFAZ, true, true);
		
		labelImageHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		// Placeholder icons stay until each row's job finishes, because atualizar sets no busy
		// icon; the production row waits for the whole homologation check.
		labelImageHomoSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageHomoSEFAZ, true, true);
		
		labelStatusHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusHomoSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusHomoSEFAZ, true, true);
		
		ImageHyperlink linkAtualizarSefaz = formToolkit.createImageHyperlink(sctnSefaz, SWT.NONE);
		formToolkit.paintBordersFor(linkAtualizarSefaz);
		sctnSefaz.setTextClient(linkAtualizarSefaz);
		linkAtualizarSefaz.setUnderlined(false);
		
		
		linkAtualizarSefaz.setTouchEnabled(true);
		linkAtualizarSefaz.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		linkAtualizarSefaz.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkEntered(HyperlinkEvent e) {}
			
			@Override
			public void linkExited(HyperlinkEvent e) {}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Each click starts another homologation-then-production chain even while one is
				// running; every chain writes the same labels, so the last result to arrive stays.
				verificarSefaz();
			}
		});
		linkAtualizarSefaz.setToolTipText("Verifica novamente a disponibilidade do webservice da SEFAZ");
		formToolkit.adapt(linkAtualizarSefaz, true, true);
		// Two empty cells added after the six row labels of the three-column grid.
		new Label(compositeSefaz, SWT.NONE);
		new Label(compositeSefaz, SWT.NONE);
		
		verificarSefaz();
		
		return area;
	}
	
	private void verificarSefaz() {
		
		try {
			
			// An ExpiredCertificateException or NoCertificateException thrown here stops the
			// method before any job is scheduled, and is only logged and shown; other exceptions
			// are not caught.
			CertificadoHelper.validarCertificadoAndCsc();
			
			// produção é consultada ao terminar a consulta de homologação
			atualizar(AmbienteEnum.HOMOLOGACAO, labelImageHomoSEFAZ, labelStatusHomoSEFAZ);
		
		} catch (ExpiredCertificateException ex) {
			
			log.error("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		
		} catch (NoCertificateException ex) {
			
			log.error("Não encontrado o certificado digital", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
			
		}
		
	}
	
	protected void atualizar(final AmbienteEnum ambiente, final Label image, final Label labelStatus) {
		
		// No icon changes while this job runs; only the done listener below updates the row.
		final DisponibilidadeWsNfceJob jobConsulta = new DisponibilidadeWsNfceJob("Verificando disponibilidade", ambiente);
		jobConsulta.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(final IJobChangeEvent event) {
				// done may run on a worker thread, so the update is posted to the UI thread.
				Display.getDefault().asyncExec(() -> {
						// Touching a disposed widget throws; returning here also skips the
						// chaining below, so closing the dialog during homologation means
						// production is never checked.
						if (image.isDisposed() || labelStatus.isDisposed()) {
							return;
						}
						// verifica se terminou corretamente a tarefa
						if (event.getResult().equals(Status.OK_STATUS)) {
							IRetornoDisponibilidadeWebservice retorno = jobConsulta.getRetornoDisponibilidade();
							// pega o código de retorno
							String mensagemRetorno = retorno.getCodigoRetorno();
							
							// The text always starts with the status code; a code counted as in
							// operation gets the OK icon and becomes "<code> - Serviço em
							// operação".
							if (CodigoRetornoHelper.isWebserviceServicoEmOperacao(retorno.getCodigoRetorno())) {
								
								image.setImage(ImageEnum.ICONE_OK.getImage());
								mensagemRetorno += " - Serviço em operação";
								
							} else {
								
								// Any other code gets the remove icon; both paused checks append
								// the same suffix, and any other code appends the return's message
								// and observation.
								image.setImage(ImageEnum.ICONE_REMOVER.getImage());
								
								if (CodigoRetornoHelper.isWebserviceServicoParalisado(retorno.getCodigoRetorno())) {
									
									mensagemRetorno += " - Serviço paralisado temporariamente";
									
								} else if (CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(retorno.getCodigoRetorno())) {
									
									mensagemRetorno += " - Serviço paralisado temporariamente";
									
								} else {
									
									mensagemRetorno += " - " + retorno.getMensagemRetorno() + " - " + retorno.getObservacao();
									
								}
								
							}
							
							labelStatus.setText(mensagemRetorno);
							
						} else {
							// Taken for any job result not equal to Status.OK_STATUS, such as an
							// error or cancellation.
							image.setImage(ImageEnum.ICONE_REMOVER.getImage());
							labelStatus.setText("Erro ao consultar o status");
						}
						
						// Chains the checks. Trace: HOMOLOGACAO finishes, which calls
						// atualizar(PRODUCAO); when that finishes, ambiente is PRODUCAO, so the
						// chain stops. This sits outside the result checks, so production is
						// checked even when homologation failed.
						if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
							atualizar(AmbienteEnum.PRODUCAO, labelImageProdSEFAZ, labelStatusProdSEFAZ);
						}
				});
			}
			
		});
		// Marks the job as user-initiated for the Eclipse progress UI; schedule() returns at once.
		jobConsulta.setUser(true);
		jobConsulta.schedule();
		
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(530, 340);
	}

	@Override
	public String getTitleDialog() {
		return "Disponibilidade dos servidores da NFC-e";
	}

	@Override
	public String getMessageDialog() {
		return "Verificar a disponibilidade dos servidores da SEFAZ para operações com Nota Fiscal de Consumidor Eletrônica";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("funcoes/webserver48.png");
	}

}
