/*
 * Shows a dialog that checks whether the SEFAZ CT-e web services of the logged company's state are
 * available, in both production and homologation. createDialogArea builds a titled section with
 * one row per environment (name, status icon, status text) and a refresh link in the title bar,
 * then calls verificarSefaz. verificarSefaz validates the certificate and passes one configuration
 * per environment to atualizar. atualizar schedules a background DisponibilidadeWsCteJob, and when
 * the job ends it posts an update of that row's icon and text to the UI thread. The two checks run
 * side by side, so either row may be filled first.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.telas.jobs.cte.DisponibilidadeWsCteJob;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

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

public class DisponibilidadeWebServiceCteDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Creates or adapts the section, composite, labels and link so they all take the forms look.
	 */
	private final FormToolkit formToolkit;
	/**
	 * The icon and text labels of each environment row; createDialogArea has to create them before
	 * it calls verificarSefaz, because atualizar rewrites them.
	 */
	private Label labelImageProdSEFAZ, labelStatusProdSEFAZ, labelImageHomoSEFAZ, labelStatusHomoSEFAZ;
	

	public DisponibilidadeWebServiceCteDialog() {
				
		// Display.getCurrent() returns null off the SWT UI thread, so this dialog has to be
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
		// Three columns: environment name, status icon, and status text, which takes the remaining
		// width; the labels below are added in that order, three per row.
		compositeSefaz.setLayout(new GridLayout(3, false));
		
		Label lblProducaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblProducaoSEFAZ.setText("Produção");
		formToolkit.adapt(lblProducaoSEFAZ, true, true);
		
		labelImageProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		// Placeholder icon shown until a check starts; it stays if certificate validation fails
		// and no job is scheduled.
		labelImageProdSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageProdSEFAZ, true, true);
		
		labelStatusProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusProdSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusProdSEFAZ, true, true);
		
		Label lblHomologaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblHomologaoSEFAZ.setText("Homologação");
		formToolkit.adapt(lblHomologaoSEFAZ, true, true);
		
		labelImageHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelImageHomoSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageHomoSEFAZ, true, true);
		
		labelStatusHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusHomoSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusHomoSEFAZ, true, true);
		
		ImageHyperlink linkAtualizarSefaz = formToolkit.createImageHyperlink(sctnSefaz, SWT.NONE);
		formToolkit.paintBordersFor(linkAtualizarSefaz);
		// Places the refresh link in the section's title bar rather than in the grid.
		sctnSefaz.setTextClient(linkAtualizarSefaz);
		linkAtualizarSefaz.setUnderlined(false);
		
		
		linkAtualizarSefaz.setTouchEnabled(true);
		linkAtualizarSefaz.setImage(ImageCache.getImage("funcoes/refresh16.png"));
		linkAtualizarSefaz.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkEntered(HyperlinkEvent e) {}
			
			@Override
			public void linkExited(HyperlinkEvent e) {}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Each click schedules a new pair of jobs even while earlier ones still run; all
				// of them write the same labels, so whichever finishes last leaves its result.
				verificarSefaz();
			}
		});
		linkAtualizarSefaz.setToolTipText("Verifica novamente a disponibilidade do webservice da SEFAZ");
		formToolkit.adapt(linkAtualizarSefaz, true, true);
		// Three empty labels fill one whole extra row of the three-column grid.
		new Label(compositeSefaz, SWT.NONE);
		new Label(compositeSefaz, SWT.NONE);
		new Label(compositeSefaz, SWT.NONE);
		
		// Checks start as soon as the area is built, so the rows are already being filled when the
		// dialog opens.
		verificarSefaz();
		
		return area;
	}
	
	private void verificarSefaz() {
		
		try {
		
			// A missing or expired certificate throws here, before any job is scheduled, and the
			// catches below only log and show an error, leaving the row icons unchanged; other
			// exceptions are not caught.
			CertificadoHelper.validarCertificado();
			
			// Each check gets its own config object, so switching the environment for the second
			// job cannot change what the first job, still running, reads.
			CTeWebServiceManager.CTeConfig cfg = CTeWebServiceManager.getInstance().getConfiguracoes();
			cfg.setFormaEmissao(FormaEmissaoCteEnum.NORMAL);
			// atualizar only schedules the job, so the production check starts right after this
			// without waiting for homologation.
			cfg.setAmbiente(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO);
			atualizar(cfg, labelImageHomoSEFAZ, labelStatusHomoSEFAZ);
			
			cfg = CTeWebServiceManager.getInstance().getConfiguracoes();
			cfg.setFormaEmissao(FormaEmissaoCteEnum.NORMAL);
			cfg.setAmbiente(AmbienteConhecimentoTransporteEnum.PRODUCAO);
			atualizar(cfg, labelImageProdSEFAZ, labelStatusProdSEFAZ);
		
		} catch (ExpiredCertificateException ex) {
			
			log.error("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		
		} catch (NoCertificateException ex) {
			
			log.error("Não encontrado o certificado digital", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
			
		}
		
	}
	
	protected void atualizar(final CTeWebServiceManager.CTeConfig cfg, final Label image, final Label labelStatus) {
		
		// Marks the row as busy; the done listener replaces this icon with the result.
		image.setImage(ImageCache.getImage("funcoes/progress16.png"));
		final DisponibilidadeWsCteJob jobConsulta = new DisponibilidadeWsCteJob("Verificando disponibilidade", cfg);
		jobConsulta.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(final IJobChangeEvent event) {
				// done may run on a worker thread, so widget updates are posted to the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The dialog may close before the job ends, and touching a disposed widget
						// throws, so a late result is dropped.
						if (image.isDisposed() || labelStatus.isDisposed()) {
							return;
						}
						// verifica se terminou corretamente a tarefa
						if (event.getResult().equals(Status.OK_STATUS)) {
							// pega o código de retorno
							String mensagemRetorno = jobConsulta.getRetornoRecepcao().getCStat();
							
							// The text always starts with the status code from the job's return; a
							// code counted as in operation gets the OK icon and becomes "<code> -
							// Serviço em operação".
							if (CodigoRetornoHelper.isWebserviceServicoEmOperacao(jobConsulta.getRetornoRecepcao().getCStat())) {
								
								image.setImage(ImageEnum.ICONE_OK.getImage());
								mensagemRetorno += " - Serviço em operação";
								
							} else {
								
								// Any other code gets the remove icon; both paused checks append
								// the same fixed suffix, and a code matching neither appends
								// getXMotivo() from the return.
								image.setImage(ImageEnum.ICONE_REMOVER.getImage());
								
								if (CodigoRetornoHelper.isWebserviceServicoParalisado(jobConsulta.getRetornoRecepcao().getCStat())) {
									
									mensagemRetorno += " - Serviço paralisado temporariamente";
									
								} else if (CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(jobConsulta.getRetornoRecepcao().getCStat())) {
									
									mensagemRetorno += " - Serviço paralisado temporariamente";
									
								} else {
									
									mensagemRetorno += " - " + jobConsulta.getRetornoRecepcao().getXMotivo();
									
								}
								
							}
							
							labelStatus.setText(mensagemRetorno);
							
						} else {
							// Taken for any job result not equal to Status.OK_STATUS, such as an
							// error or a cancellation; the return object is not read then.
							image.setImage(ImageEnum.ICONE_REMOVER.getImage());
							labelStatus.setText("Erro ao consultar o status");
						}
					}
					
				});
			}
			
		});
		// Marks the job as user-initiated for the Eclipse progress UI; schedule() returns at once
		// and the job runs in the background.
		jobConsulta.setUser(true);
		jobConsulta.schedule();
		
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(520, 340);
	}

	@Override
	public String getTitleDialog() {
		return "Disponibilidade dos servidores do CT-e";
	}

	@Override
	public String getMessageDialog() {
		return "Verificar a disponibilidade dos servidores da SEFAZ para operações com Conhecimento de Transporte Eletrônico";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("funcoes/webserver48.png");
	}

}
