/*
 * Shows the screen the user sees while the system is blocked, with contact details and two ways to
 * unblock it. A key can be typed and confirmed with OK, where BloqueioSistemaHelper.isChaveValida
 * checks it. Or the user can ask for an automatic unblock, which queries a server in a background
 * Job. Both paths end in desbloquear, which unblocks the system through BloqueioSistemaHelper,
 * re-checks the menus and shows a success notification. The key field and the hyperlink are held
 * as fields so the OK handler, the link listener and the job callback can share them.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.utils.ContatosVelvonorEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class DesbloqueioSistemaDialog extends VelvonorDialog{

	/**
	 * Single toolkit used to give the labels, sections and hyperlink the forms look; it is built
	 * on the default display, the same one the job callback later posts to.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Key typed by the user; okPressed reads it, and the automatic path moves focus to it after a
	 * failure.
	 */
	private Text txtChave;
	/**
	 * Held as a field so the link listener can disable it and the job callback can enable it
	 * again.
	 */
	private ImageHyperlink linkSolicitarDesbloqueio;

	public DesbloqueioSistemaDialog() {
		// The boolean passed to the VelvonorDialog constructor is kept as it stands; its meaning
		// lies in the superclass.
		super(false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTextoOk("Liberar");
		setImagemOk(ResourceManager.getPluginImage("bloqueioSistema/desbloqueio16.png"));

		// The superclass area gets a one-column grid, so the two warning labels and the three
		// sections stack vertically, each filling the width.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Label lblAvisoBloqueio = new Label(container, SWT.NONE);
		lblAvisoBloqueio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblAvisoBloqueio.setText(BloqueioSistemaHelper.getMensagemBloqueioSistema());
		formToolkit.adapt(lblAvisoBloqueio, true, true);

		Label lblAvisoContatoFinanceiro = new Label(container, SWT.NONE);
		lblAvisoContatoFinanceiro.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblAvisoContatoFinanceiro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblAvisoContatoFinanceiro.setText("Para saber o motivo e mais informações, contate o setor financeiro!");
		formToolkit.adapt(lblAvisoContatoFinanceiro, true, true);

		Section sctnTelefonesDeContato = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTelefonesDeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTelefonesDeContato);
		sctnTelefonesDeContato.setText("Telefones");
		sctnTelefonesDeContato.setExpanded(true);

		Composite compositeTelefones = formToolkit.createComposite(sctnTelefonesDeContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeTelefones);
		sctnTelefonesDeContato.setClient(compositeTelefones);
		// Four columns hold two label/number pairs per row: Financeiro and Qualidade fill the
		// first row (4 cells), and Suporte Técnico takes the second row with its number spanning
		// three cells (1 + 3 = 4).
		compositeTelefones.setLayout(new GridLayout(4, false));

		Label lblFinanceiro = new Label(compositeTelefones, SWT.NONE);
		lblFinanceiro.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		lblFinanceiro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFinanceiro, true, true);
		lblFinanceiro.setText("Financeiro:");

		Label lblFoneFinanceiro = new Label(compositeTelefones, SWT.NONE);
		formToolkit.adapt(lblFoneFinanceiro, true, true);
		lblFoneFinanceiro.setText(ContatosVelvonorEnum.FINANCEIRO.getTelefone());

		Label lblSuporteTecnico2 = new Label(compositeTelefones, SWT.NONE);
		lblSuporteTecnico2.setText("Setor de Qualidade:");
		lblSuporteTecnico2.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblSuporteTecnico2, true, true);

		Label lblFoneQas = new Label(compositeTelefones, SWT.NONE);
		formToolkit.adapt(lblFoneQas, true, true);
		lblFoneQas.setText(ContatosVelvonorEnum.QUALIDADE.getTelefone());

		Label lblSuporteTecnico1 = new Label(compositeTelefones, SWT.NONE);
		lblSuporteTecnico1.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblSuporteTecnico1, true, true);
		lblSuporteTecnico1.setText("Suporte Técnico:");

		Label lblFoneSuporte1 = new Label(compositeTelefones, SWT.NONE);
		lblFoneSuporte1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblFoneSuporte1, true, true);
		lblFoneSuporte1.setText(ContatosVelvonorEnum.SUPORTE_TECNICO.getTelefone());

		// The icon label is set as the section's text client so it appears in the title bar; its
		// background is matched to the title-bar gradient so it blends into the bar.
		Label imagemTelefone = formToolkit.createLabel(sctnTelefonesDeContato, "", SWT.NONE);
		imagemTelefone.setImage(ImageCache.getImage("funcoes/telefone16.png"));
		imagemTelefone.setBackground(sctnTelefonesDeContato.getTitleBarGradientBackground());
		sctnTelefonesDeContato.setTextClient(imagemTelefone);

		Section sctnEmailsDeContato = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnEmailsDeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEmailsDeContato);
		sctnEmailsDeContato.setText("E-mails");
		sctnEmailsDeContato.setExpanded(true);

		Composite compositeEmail = formToolkit.createComposite(sctnEmailsDeContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmail);
		sctnEmailsDeContato.setClient(compositeEmail);
		// Same four-column pattern as the phones section: label/address pairs, two pairs per row.
		compositeEmail.setLayout(new GridLayout(4, false));

		Label lblEmailFinanceiro = new Label(compositeEmail, SWT.NONE);
		lblEmailFinanceiro.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		lblEmailFinanceiro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailFinanceiro, true, true);
		lblEmailFinanceiro.setText("Financeiro:");

		Label lblFinanceiroEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblFinanceiroEmail, true, true);
		lblFinanceiroEmail.setText(ContatosVelvonorEnum.FINANCEIRO.getEmail());

		Label lblEmailQualidade = new Label(compositeEmail, SWT.NONE);
		lblEmailQualidade.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		lblEmailQualidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailQualidade, true, true);
		lblEmailQualidade.setText("QAS:");

		Label lblQualidadeEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblQualidadeEmail, true, true);
		lblQualidadeEmail.setText(ContatosVelvonorEnum.QUALIDADE.getEmail());

		Label lblSuporteTecnicoEmail = new Label(compositeEmail, SWT.NONE);
		lblSuporteTecnicoEmail.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		lblSuporteTecnicoEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSuporteTecnicoEmail, true, true);
		lblSuporteTecnicoEmail.setText("Suporte Técnico:");

		Label lblSuportTecnicoEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblSuportTecnicoEmail, true, true);
		lblSuportTecnicoEmail.setText(ContatosVelvonorEnum.SUPORTE_TECNICO.getEmail());
		// These two empty labels fill the rest of the second row. Six labels in four columns leave
		// row two with only two cells used, and 2 + 2 = 4 completes it.
		new Label(compositeEmail, SWT.NONE);
		new Label(compositeEmail, SWT.NONE);

		Label lblImagemEmails = formToolkit.createLabel(sctnEmailsDeContato, "", SWT.NONE);
		lblImagemEmails.setImage(ImageCache.getImage("funcoes/enviar_email16.png"));
		sctnEmailsDeContato.setTextClient(lblImagemEmails);
		sctnEmailsDeContato.setBackground(sctnEmailsDeContato.getTitleBarGradientBackground());

		Section sctnDesbloqueioAutomtico = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDesbloqueioAutomtico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDesbloqueioAutomtico);
		sctnDesbloqueioAutomtico.setText("Desbloqueio automático via internet");

		Composite compositeDesbloqAutomatico = formToolkit.createComposite(sctnDesbloqueioAutomtico, SWT.NONE);
		formToolkit.paintBordersFor(compositeDesbloqAutomatico);
		sctnDesbloqueioAutomtico.setClient(compositeDesbloqAutomatico);
		compositeDesbloqAutomatico.setLayout(new GridLayout(1, false));

		Label lblSolicitarDesbloqueioAutomatico = new Label(compositeDesbloqAutomatico, SWT.WRAP);
		GridData gdLblPossvelSolicitar = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// A height hint of 32 pixels gives the wrapping label room for more than one line of its
		// long text.
		gdLblPossvelSolicitar.heightHint = 32;
		lblSolicitarDesbloqueioAutomatico.setLayoutData(gdLblPossvelSolicitar);
		lblSolicitarDesbloqueioAutomatico.setText("É possível solicitar o desbloqueio do sistema via internet. Será verificado se o cadastro da empresa está regular, permitindo o desbloqueio.");

		linkSolicitarDesbloqueio = formToolkit.createImageHyperlink(compositeDesbloqAutomatico, SWT.NONE);
		linkSolicitarDesbloqueio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkSolicitarDesbloqueio.setImage(ResourceManager.getPluginImage("internet/network32.png"));
		// Only activation is handled; enter and exit do nothing.
		linkSolicitarDesbloqueio.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) {
			}
			
			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				// The link is disabled before the query starts, so repeated clicks cannot launch
				// several server queries. It is enabled again only when the automatic unblock
				// fails; on success it stays disabled.
				linkSolicitarDesbloqueio.setEnabled(false);
				liberarAutomaticamente();
			}
		});
		formToolkit.paintBordersFor(linkSolicitarDesbloqueio);
		linkSolicitarDesbloqueio.setText("Solicitar desbloqueio");

		Label lblImagemDebloqAutomatico = new Label(sctnDesbloqueioAutomtico, SWT.NONE);
		lblImagemDebloqAutomatico.setImage(ResourceManager.getPluginImage("funcoes/globo16.png"));
		formToolkit.adapt(lblImagemDebloqAutomatico, true, true);
		sctnDesbloqueioAutomtico.setTextClient(lblImagemDebloqAutomatico);
		lblImagemDebloqAutomatico.setBackground(sctnDesbloqueioAutomtico.getTitleBarGradientBackground());
		return container;
	}

	@Override
	protected void okPressed() {
		// The dialog closes only after both checks pass. An empty key, or one rejected by
		// BloqueioSistemaHelper.isChaveValida, shows an error, puts focus back on the field and
		// returns, so the dialog stays open.
		String chave = txtChave.getText();
		if(chave.isEmpty()){
			setErrorMessage("Não foi informada a chave!");
			txtChave.forceFocus();
			return;
		}
		
		if(!BloqueioSistemaHelper.isChaveValida(chave)){
			setErrorMessage("Chave informada é inválida!");
			txtChave.forceFocus();
			// Selecting the whole invalid key lets the user type straight over it.
			txtChave.selectAll();
			return;
		}
		// Unblocking runs before super.okPressed, so the system is unlocked and the menus are
		// refreshed before the dialog closes.
		desbloquear();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size, in pixels, for the three sections and the warnings.
		return new Point(530, 590);
	}

	@Override
	public String getTitleDialog() {
		return "Desbloqueio do Sistema";
	}

	@Override
	public String getMessageDialog() {
		return "Tente a liberação automática ou informe a chave de desbloqueio";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("bloqueioSistema/desbloqueio48.png");
	}

	/**
	 * Shared by both unblock paths. The order matters: the system state is changed first, then
	 * ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus re-checks the menus against the new
	 * state, then the notification is shown. It is static because it uses no dialog field.
	 */
	private static void desbloquear(){
		BloqueioSistemaHelper.desbloquearSistema();
		ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
		NotifierHelper.notifySuccess("Sistema desbloqueado", "O sistema foi desbloqueado com sucesso e pode ser utilizado normalmente");
	}

	private void liberarAutomaticamente() {
		// The server query runs in an Eclipse Job so the UI thread is not held while waiting. The
		// integer reply becomes a status: 1 gives OK_STATUS and unblocks, while 0 or 4 gives
		// CANCEL_STATUS.
		Job job = new Job("Consultando status no servidor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				int inadimplente = BloqueioSistemaHelper.consultarBloquearSistemaApi();
				// Os retornos 0 e 4 mantêm o sistema bloqueado
				if(inadimplente != 0 && inadimplente != 4)
					return Status.OK_STATUS;
				else
					return Status.CANCEL_STATUS;
			}
		};
		
		job.schedule();
		
		// done is called from the job's thread, not the UI thread. The result handling is
		// therefore posted with Display.asyncExec, because SWT widgets may only be touched from
		// the display thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// OK_STATUS is a shared constant, so this matches exactly the status
						// returned by run. Any other result takes the failure branch: it shows an
						// error, focuses the key field and re-enables the link for another try.
						if(event.getResult().equals(Status.OK_STATUS)){
							desbloquear();
						}else{
							MessageHelper.openError("Não foi possível desbloquear o sistema automaticamente.\nEntre em contato com o suporte e solicite a chave de desbloqueio!");
							txtChave.forceFocus();
							linkSolicitarDesbloqueio.setEnabled(true);
						}
					}
				});
			}
		});
	}
}
