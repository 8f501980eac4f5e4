/*
 * Shows whether the NF-e web services answer, in production and in homologation, for normal
 * emission (the SEFAZ of the logged-in company's state) and for SCAN contingency. createDialogArea
 * lays out one row per environment with a status icon and a status text, then starts the
 * normal-emission check. The SCAN check runs only when its refresh link is clicked. Each check
 * first validates the digital certificate, then runs a background DisponibilidadeWsNfeJob for
 * homologation. When that job finishes, a UI-thread callback writes the result and starts the
 * production job, so the two environments are queried one after the other.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.jobs.nfe.DisponibilidadeWsNfeJob;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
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

public class DisponibilidadeWebServiceNfeDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Built from Display.getCurrent(), which returns a display only on a UI thread, so the dialog
	 * has to be created on that thread; the sections and composites come from this toolkit and
	 * every label is adapted to it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());
	/**
	 * The image and status labels for each environment are kept as fields because the job
	 * callbacks write to them after createDialogArea has returned; the production pair is reached
	 * only through these fields, when a homologation check chains on to production.
	 */
	private Label labelImageProdSEFAZ;
	private Label labelStatusProdSEFAZ;
	private Label labelImageHomoSEFAZ;
	private Label labelStatusHomoSEFAZ;
	private Label labelStatusHomoSCAN;
	private Label labelImageHomoSCAN;
	private Label labelStatusProdSCAN;
	private Label labelImageProdSCAN;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Normal-emission section, always expanded; its title names the state of the logged-in
		// company.
		Section sctnSefaz = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnSefaz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnSefaz);
		sctnSefaz.setText("SEFAZ " + EmpresaHelper.getEstadoEmpresaLogada().getNome());
		sctnSefaz.setExpanded(true);

		Composite compositeSefaz = formToolkit.createComposite(sctnSefaz, SWT.NONE);
		formToolkit.paintBordersFor(compositeSefaz);
		sctnSefaz.setClient(compositeSefaz);
		// Each row has three columns: a caption, a status icon that shows the loading image until
		// a check runs, and a status text that takes the spare width.
		compositeSefaz.setLayout(new GridLayout(3, false));

		Label lblProducaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblProducaoSEFAZ.setText("Produ\u00E7\u00E3o");
		formToolkit.adapt(lblProducaoSEFAZ, true, true);

		labelImageProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelImageProdSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageProdSEFAZ, true, true);

		labelStatusProdSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusProdSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusProdSEFAZ, true, true);

		Label lblHomologaoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		lblHomologaoSEFAZ.setText("Homologa\u00E7\u00E3o");
		formToolkit.adapt(lblHomologaoSEFAZ, true, true);

		labelImageHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelImageHomoSEFAZ.setImage(ResourceManager.getPluginImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageHomoSEFAZ, true, true);

		labelStatusHomoSEFAZ = new Label(compositeSefaz, SWT.NONE);
		labelStatusHomoSEFAZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusHomoSEFAZ, true, true);

		// The refresh link sits in the section title bar, not in the grid, and re-runs the whole
		// homologation-then-production check.
		ImageHyperlink linkAtualizarSefaz = formToolkit.createImageHyperlink(sctnSefaz, SWT.NONE);
		formToolkit.paintBordersFor(linkAtualizarSefaz);
		sctnSefaz.setTextClient(linkAtualizarSefaz);
		linkAtualizarSefaz.setUnderlined(false);
		linkAtualizarSefaz.setTouchEnabled(true);
		linkAtualizarSefaz.setImage(ImageCache.getImage("funcoes/refresh16.png"));
		linkAtualizarSefaz.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {

			}

			@Override
			public void linkEntered(HyperlinkEvent e) {

			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				verificarSefaz();
			}
		});
		linkAtualizarSefaz.setToolTipText("Verifica novamente a disponibilidade do webservice da SEFAZ");
		formToolkit.adapt(linkAtualizarSefaz, true, true);

		// Three empty labels fill one more full row of the three-column grid, leaving blank space
		// below the two environment rows.
		new Label(compositeSefaz, SWT.NONE);
		new Label(compositeSefaz, SWT.NONE);
		new Label(compositeSefaz, SWT.NONE);


		// SCAN contingency section, collapsed by default; unlike SEFAZ it is not queried when the
		// dialog opens, so its icons keep the loading image until its refresh link is clicked.
		Section sctnScan = formToolkit.createSection(area, Section.TITLE_BAR | Section.TWISTIE);
		sctnScan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnScan);
		sctnScan.setText("SCAN");
		sctnScan.setExpanded(false);

		Composite compositeScan = formToolkit.createComposite(sctnScan, SWT.NONE);
		formToolkit.paintBordersFor(compositeScan);
		sctnScan.setClient(compositeScan);
		compositeScan.setLayout(new GridLayout(3, false));

		Label lblProduocaoSCAN = new Label(compositeScan, SWT.NONE);
		lblProduocaoSCAN.setText("Produ\u00E7\u00E3o");
		formToolkit.adapt(lblProduocaoSCAN, true, true);

		labelImageProdSCAN = new Label(compositeScan, SWT.NONE);
		labelImageProdSCAN.setImage(ImageCache.getImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageProdSCAN, true, true);

		labelStatusProdSCAN = new Label(compositeScan, SWT.NONE);
		labelStatusProdSCAN.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusProdSCAN, true, true);

		Label lblProducaoSCAN = new Label(compositeScan, SWT.NONE);
		lblProducaoSCAN.setText("Homologa\u00E7\u00E3o");
		formToolkit.adapt(lblProducaoSCAN, true, true);

		labelImageHomoSCAN = new Label(compositeScan, SWT.NONE);
		labelImageHomoSCAN.setImage(ImageCache.getImage("funcoes/loading.png"));
		formToolkit.adapt(labelImageHomoSCAN, true, true);

		labelStatusHomoSCAN = new Label(compositeScan, SWT.NONE);
		labelStatusHomoSCAN.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(labelStatusHomoSCAN, true, true);

		ImageHyperlink linkAtualizarScan = formToolkit.createImageHyperlink(sctnScan, SWT.NONE);
		formToolkit.paintBordersFor(linkAtualizarScan);
		sctnScan.setTextClient(linkAtualizarScan);
		linkAtualizarScan.setUnderlined(false);
		linkAtualizarScan.setTouchEnabled(true);
		linkAtualizarScan.setImage(ImageCache.getImage("funcoes/refresh16.png"));
		linkAtualizarScan.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {

			}

			@Override
			public void linkEntered(HyperlinkEvent e) {

			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				verificarScan();
			}
		});
		linkAtualizarScan.setToolTipText("Verifica novamente a disponibilidade do webservice da SEFAZ");
		formToolkit.adapt(linkAtualizarScan, true, true);

		// Only the normal-emission check starts automatically; it writes to the labels created
		// above, so this call has to stay after them.
		verificarSefaz();

		return area;
	}

	/**
	 * The certificate is validated before any network job is scheduled; if it is expired or
	 * missing, the error is logged and shown and no job runs, so the icons keep what they showed
	 * before. Starting from homologation is what makes the production check follow.
	 */
	private void verificarSefaz() {
		try {
			CertificadoHelper.validarCertificado();
			atualizarNormal(AmbienteEnum.HOMOLOGACAO, labelImageHomoSEFAZ, labelStatusHomoSEFAZ);

		} catch (ExpiredCertificateException ex) {
			log.error("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		} catch (NoCertificateException ex) {
			log.error("Não encontrado o certificado digital", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
		}
	}

	private void verificarScan() {
		try {
			CertificadoHelper.validarCertificado();
			atualizarScan(AmbienteEnum.HOMOLOGACAO, labelImageHomoSCAN, labelStatusHomoSCAN);

		} catch (ExpiredCertificateException ex) {
			log.error("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		} catch (NoCertificateException ex) {
			log.error("Não encontrado o certificado digital", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
		}
	}

	/**
	 * Switches the icon to the progress image, then runs the availability query off the UI thread
	 * as a user job for the given environment, with the normal emission type. Called with
	 * HOMOLOGACAO, it chains one call with PRODUCAO when done; called with PRODUCAO, it stops
	 * there.
	 */
	protected void atualizarNormal(AmbienteEnum ambiente, final Label image, final Label labelStatus) {
		image.setImage(ImageCache.getImage("funcoes/progress16.png"));

		final DisponibilidadeWsNfeJob jobConsulta = new DisponibilidadeWsNfeJob("Verificando disponibilidade", ambiente, TipoEmissaoEnum.NORMAL);
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {

			public void done(final IJobChangeEvent event) {
				// Job listeners run on the job's thread, so widget updates are posted to the UI
				// thread; the dispose check covers the dialog being closed while the query was
				// still running.
				Display.getDefault().asyncExec(() -> {
					if (image.isDisposed() || labelStatus.isDisposed()) {
						return;
					}
					// Only a result equal to Status.OK_STATUS reads the job's return; any other
					// result, including a failed job, shows the generic error text with the remove
					// icon.
					if (event.getResult().equals(Status.OK_STATUS)) {
						IRetornoDisponibilidadeWebservice retorno = jobConsulta.getRetornoDisponibilidade();

						// The status text starts with the returned code and gets a suffix. For
						// example, a code the helper treats as in operation gives the code
						// followed by " - Serviço em operação" and the OK icon, while an
						// unrecognised code gives the code plus the service's own message and the
						// remove icon.
						String mensagemRetorno = retorno.getCodigoRetorno();

						if (CodigoRetornoHelper.isWebserviceServicoEmOperacao(retorno.getCodigoRetorno())) {
							image.setImage(ImageEnum.ICONE_OK.getImage());
							mensagemRetorno += " - Servi\u00E7o em opera\u00E7\u00E3o";
						} else {
							image.setImage(ImageEnum.ICONE_REMOVER.getImage());

							// Both paused cases, with or without a forecast, produce the same
							// text.
							if (CodigoRetornoHelper.isWebserviceServicoParalisado(retorno.getCodigoRetorno())) {
								mensagemRetorno += " - Servi\u00E7o paralisado temporariamente";
							} else if (CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(retorno.getCodigoRetorno())) {
								mensagemRetorno += " - Servi\u00E7o paralisado temporariamente";
							} else {
								mensagemRetorno += " - " + retorno.getMensagemRetorno();
							}
						}

						labelStatus.setText(mensagemRetorno);
					} else {
						image.setImage(ImageEnum.ICONE_REMOVER.getImage());
						labelStatus.setText("Erro ao consultar o status");
					}

					// The production check starts here, after homologation has finished, whether
					// homologation succeeded or not; it is started from the UI thread, which the
					// progress-icon change at the top of this method requires.
					if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
						atualizarNormal(AmbienteEnum.PRODUCAO, labelImageProdSEFAZ, labelStatusProdSEFAZ);
					}
				});
			}
		});
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}

	/**
	 * Same flow as atualizarNormal, but the query uses the SCAN contingency emission type and
	 * chains into the SCAN production labels.
	 */
	protected void atualizarScan(AmbienteEnum ambiente, final Label image, final Label labelStatus) {
		image.setImage(ImageCache.getImage("funcoes/progress16.png"));

		final DisponibilidadeWsNfeJob jobConsulta = new DisponibilidadeWsNfeJob("Verificando disponibilidade", ambiente, TipoEmissaoEnum.CONTINGENCIA_SCAN);
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {

			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					if (image.isDisposed() || labelStatus.isDisposed()) {
						return;
					}
					if (event.getResult().equals(Status.OK_STATUS)) {
						IRetornoDisponibilidadeWebservice retorno = jobConsulta.getRetornoDisponibilidade();
						String mensagemRetorno = retorno.getCodigoRetorno();

						if (CodigoRetornoHelper.isWebserviceServicoEmOperacao(retorno.getCodigoRetorno())) {
							image.setImage(ImageEnum.ICONE_OK.getImage());
							mensagemRetorno += " - Servi\u00E7o em opera\u00E7\u00E3o";
						} else {
							image.setImage(ImageEnum.ICONE_REMOVER.getImage());

							if (CodigoRetornoHelper.isWebserviceServicoParalisado(retorno.getCodigoRetorno())) {
								mensagemRetorno += " - Servi\u00E7o paralisado temporariamente";
							} else if (CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(retorno.getCodigoRetorno())) {
								mensagemRetorno += " - Servi\u00E7o paralisado temporariamente";
							} else {
								mensagemRetorno += " - " + retorno.getMensagemRetorno();
							}
						}

						labelStatus.setText(mensagemRetorno);
					} else {
						image.setImage(ImageEnum.ICONE_REMOVER.getImage());
						labelStatus.setText("Erro ao consultar o status");
					}

					if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
						atualizarScan(AmbienteEnum.PRODUCAO, labelImageProdSCAN, labelStatusProdSCAN);
					}
				});
			}
		});

		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(520, 370);
	}

	@Override
	public String getTitleDialog() {
		return "Disponibilidade dos servidores da NF-e";
	}

	@Override
	public String getMessageDialog() {
		return "Verificar a disponibilidade dos servidores da SEFAZ para operações com Nota Fiscal Eletrônica";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("funcoes/webserver48.png");
	}
}
