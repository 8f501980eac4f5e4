/*
 * Builds a read-only support-contact dialog on top of VelvonorDialog and launches helper programs
 * or web pages when its links are clicked. createDialogArea stacks two centred text lines and four
 * titled sections (phones, e-mails, internet links, on-call hours) in the dialog area, adapting
 * every widget through one shared FormToolkit. Phone and e-mail text comes from
 * ContatosVelvonorEnum, and section icons come from ImageCache. The first internet link and
 * okPressed both call executarQuickSuport and fall back to baixarQuickSuport only when it reports
 * failure. The other links hand an address to the desktop browser and report any failure through
 * MessageHelper and the logger.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.utils.ContatosVelvonorEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Tela de contato com o suporte tecnico
 * @see VelvonorDialog
 */
public class ContatoSuporteDialog extends VelvonorDialog {

	/**
	 * Created with the dialog on the default Display and shared by every section, composite and
	 * label, so all of them get the same form colours and border painting.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Instance logger used by the launch helpers and by the link listeners, which log each failure
	 * next to the error dialog.
	 */
	private Logger log = Logger.getLogger(ContatoSuporteDialog.class);
	/**
	 * Assigned only in getImageDialog, where it receives the superclass's title image label.
	 */
	Label label;
	/**
	 * Holds that label's FormData; getImageDialog changes it in place rather than replacing it.
	 */
	FormData data;

	/**
	 * Constructor do ContatoSuporteDialog
	 */
	public ContatoSuporteDialog() {
		// The super constructor receives false. What that flag controls is defined in
		// VelvonorDialog.
		super(false);
	}

	/**
	 * Fills the dialog area from top to bottom; the order of widget creation is the on-screen
	 * order. Every child of container gets GridData, so the composite returned by the superclass
	 * is expected to use a GridLayout.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass builds and returns the area composite; the cast relies on
		// createDialogArea returning a Composite, as the JFace Dialog contract does.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$

		{
			// Braces only limit the scope of this label; it is laid out the same way as the
			// Brasília label below it.
			Label lblHorrioDeAtendimento = new Label(container, SWT.NONE);
			// Fonts come from SWTResourceManager's shared cache, so these labels never dispose
			// them.
			lblHorrioDeAtendimento.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
			lblHorrioDeAtendimento.setLayoutData(
					new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			// The two true arguments make the toolkit track focus and keyboard for the label, in
			// the same way as every other adapt call in this method.
			formToolkit.adapt(lblHorrioDeAtendimento, true, true);
			lblHorrioDeAtendimento.setText("Atendimento de segunda a sexta das 8h às 18h, sábado das 8h às 12h"); //$NON-NLS-1$
		}

		Label lblHorarioBrasilia = new Label(container, SWT.NONE);
		lblHorarioBrasilia.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHorarioBrasilia.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblHorarioBrasilia, true, true);
		lblHorarioBrasilia.setText("Horário oficial de Brasília"); //$NON-NLS-1$

		// Sessão de telefones
		Section sctnTelefonesDeContato = formToolkit.createSection(container, Section.TITLE_BAR);
		// The phones section grabs extra horizontal space and fills it, so it stretches to the
		// container's width.
		sctnTelefonesDeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTelefonesDeContato);
		sctnTelefonesDeContato.setText("Telefones"); //$NON-NLS-1$
		sctnTelefonesDeContato.setExpanded(true);

		// A Section shows only the composite set with setClient; widgets created directly under
		// the Section show only when set as its text client, as the icon below is.
		Composite compositeTelefones = formToolkit.createComposite(sctnTelefonesDeContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeTelefones);
		sctnTelefonesDeContato.setClient(compositeTelefones);
		// Four columns let the layout put two label/value pairs in one row. Row one has the label
		// in one cell and the support number spanning three (1+3=4). Row two has Financeiro, its
		// number, Setor de Qualidade and its number (1+1+1+1=4).
		compositeTelefones.setLayout(new GridLayout(4, false));

		Label lblSuporteTecnico1 = new Label(compositeTelefones, SWT.NONE);
		lblSuporteTecnico1.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblSuporteTecnico1, true, true);
		lblSuporteTecnico1.setText("Suporte Técnico:"); //$NON-NLS-1$

		Label lblFoneSuporte1 = new Label(compositeTelefones, SWT.NONE);
		// Spanning three columns makes this number take the whole rest of row one, so Financeiro
		// starts a new row.
		lblFoneSuporte1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblFoneSuporte1, true, true);
		lblFoneSuporte1.setText(ContatosVelvonorEnum.SUPORTE_TECNICO.getTelefone());

		// Right-aligned in its cell, so it sits next to the number that follows it.
		Label lblFinanceiro = new Label(compositeTelefones, SWT.NONE);
		lblFinanceiro.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		lblFinanceiro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFinanceiro, true, true);
		lblFinanceiro.setText("Financeiro:"); //$NON-NLS-1$

		Label lblFoneFinanceiro = new Label(compositeTelefones, SWT.NONE);
		formToolkit.adapt(lblFoneFinanceiro, true, true);
		lblFoneFinanceiro.setText(ContatosVelvonorEnum.FINANCEIRO.getTelefone());

		Label lblSuporteTecnico2 = new Label(compositeTelefones, SWT.NONE);
		lblSuporteTecnico2.setText("Setor de Qualidade:"); //$NON-NLS-1$
		lblSuporteTecnico2.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblSuporteTecnico2, true, true);

		Label lblFoneQas = new Label(compositeTelefones, SWT.NONE);
		formToolkit.adapt(lblFoneQas, true, true);
		lblFoneQas.setText(ContatosVelvonorEnum.QUALIDADE.getTelefone());

		// Set as the section's text client below, so the icon is drawn in the title bar instead of
		// the body.
		Label imagemTelefone = formToolkit.createLabel(sctnTelefonesDeContato, "", SWT.NONE);
		imagemTelefone.setImage(ImageCache.getImage("funcoes/telefone16.png")); //$NON-NLS-1$
		// Only the phone icon copies the title bar's gradient background, so its pixels blend with
		// the bar; the e-mail and internet icons keep their default background.
		imagemTelefone.setBackground(sctnTelefonesDeContato.getTitleBarGradientBackground());
		sctnTelefonesDeContato.setTextClient(imagemTelefone);

		// Sessão de emails
		Section sctnEmailsDeContato = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnEmailsDeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEmailsDeContato);
		sctnEmailsDeContato.setText("E-mails"); //$NON-NLS-1$
		sctnEmailsDeContato.setExpanded(true);

		Composite compositeEmail = formToolkit.createComposite(sctnEmailsDeContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmail);
		sctnEmailsDeContato.setClient(compositeEmail);
		// Two columns: each row is a bold right-aligned caption followed by the address from
		// ContatosVelvonorEnum, giving three rows.
		compositeEmail.setLayout(new GridLayout(2, false));

		Label lblSuporteTecnicoEmail = new Label(compositeEmail, SWT.NONE);
		lblSuporteTecnicoEmail.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		lblSuporteTecnicoEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSuporteTecnicoEmail, true, true);
		lblSuporteTecnicoEmail.setText("Suporte Técnico:"); //$NON-NLS-1$

		Label lblSuportTecnicoEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblSuportTecnicoEmail, true, true);
		lblSuportTecnicoEmail.setText(ContatosVelvonorEnum.SUPORTE_TECNICO.getEmail());

		Label lblEmailFinanceiro = new Label(compositeEmail, SWT.NONE);
		lblEmailFinanceiro.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		lblEmailFinanceiro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailFinanceiro, true, true);
		lblEmailFinanceiro.setText("Financeiro:"); //$NON-NLS-1$

		Label lblFinanceiroEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblFinanceiroEmail, true, true);
		lblFinanceiroEmail.setText(ContatosVelvonorEnum.FINANCEIRO.getEmail());

		Label lblEmailQualidade = new Label(compositeEmail, SWT.NONE);
		lblEmailQualidade.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		lblEmailQualidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailQualidade, true, true);
		lblEmailQualidade.setText("Setor de Qualidade:"); //$NON-NLS-1$

		Label lblQualidadeEmail = new Label(compositeEmail, SWT.NONE);
		formToolkit.adapt(lblQualidadeEmail, true, true);
		lblQualidadeEmail.setText(ContatosVelvonorEnum.QUALIDADE.getEmail());

		Label lblImagemEmails = formToolkit.createLabel(sctnEmailsDeContato, "", SWT.NONE);
		lblImagemEmails.setImage(ImageCache.getImage("funcoes/enviar_email16.png")); //$NON-NLS-1$
		sctnEmailsDeContato.setTextClient(lblImagemEmails);

		// Sessão dos links e internet
		Section sctnInternet = formToolkit.createSection(container, Section.TITLE_BAR);
		// Unlike the two sections above, this one does not grab extra horizontal space.
		sctnInternet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnInternet);
		sctnInternet.setText("Internet"); //$NON-NLS-1$
		sctnInternet.setExpanded(true);

		Composite compositeInternet = formToolkit.createComposite(sctnInternet, SWT.NONE);
		formToolkit.paintBordersFor(compositeInternet);
		sctnInternet.setClient(compositeInternet);
		// Two columns with four links gives two rows: the remote-support and remote-access links
		// on the first, the social page and the chat link on the second.
		compositeInternet.setLayout(new GridLayout(2, false));

		ImageHyperlink linkWebsite = formToolkit.createImageHyperlink(compositeInternet, SWT.NONE);
		linkWebsite.setUnderlined(false);
		linkWebsite.setTouchEnabled(true);
		linkWebsite.setImage(ImageCache.getImage("acessoRemoto/khelpdesk32.png")); //$NON-NLS-1$
		linkWebsite.setText("KHelpDesk"); //$NON-NLS-1$
		// IHyperlinkListener is an interface, so all three methods must be written even though
		// only linkActivated does anything.
		linkWebsite.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// First tries the locally installed executable. Only when that start fails and
				// CANCEL_STATUS comes back does it open the download page, so a user who already
				// has the program is not sent to the browser.
				if (!executarQuickSuport().isOK()) {
					baixarQuickSuport();
				}
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}
		});
		linkWebsite.setToolTipText("Inicia o KHelpDesk pelo suporte da Exemplo Sistemas"); //$NON-NLS-1$
		formToolkit.adapt(linkWebsite, true, true);

		// Unlike the first link, this one tries no local executable; activating it always goes
		// straight to the installer download.
		ImageHyperlink linkAnyDesk = formToolkit.createImageHyperlink(compositeInternet, SWT.NONE);
		linkAnyDesk.setUnderlined(false);
		linkAnyDesk.setTouchEnabled(true);
		linkAnyDesk.setImage(ImageCache.getImage("teamviewer/anydesk32.png")); //$NON-NLS-1$
		linkAnyDesk.setText("AnyDesk"); //$NON-NLS-1$
		linkAnyDesk.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				baixarAnyDesk();
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}
		});
		linkAnyDesk.setToolTipText("Inicia o controle remoto pelo AnyDesk"); //$NON-NLS-1$
		formToolkit.adapt(linkAnyDesk, true, true);

		ImageHyperlink linkFacebookVelvonor = formToolkit.createImageHyperlink(compositeInternet, SWT.NONE);
		linkFacebookVelvonor.setUnderlined(false);
		linkFacebookVelvonor.setTouchEnabled(true);
		linkFacebookVelvonor.setImage(ImageCache.getImage("redesSociais/facebook32.png")); //$NON-NLS-1$
		linkFacebookVelvonor.setText("Página da Exemplo Sistemas"); //$NON-NLS-1$
		// Opens a fixed page in the default browser through java.awt.Desktop.
		linkFacebookVelvonor.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				Desktop desktop = Desktop.getDesktop();
				try {
					// The URI constructor can throw URISyntaxException and browse can throw
					// IOException. This listener catches only those two checked types, while the
					// download helpers below catch Exception.
					desktop.browse(new URI("https://www.facebook.com/exemplosistemas")); //$NON-NLS-1$
				} catch (IOException ioe) {
					MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet"); //$NON-NLS-1$
					log.error("Não foi possível abrir a página! Verifique a conexão com a internet", ioe); //$NON-NLS-1$
				} catch (URISyntaxException ex) {
					MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet"); //$NON-NLS-1$
					log.error("Não foi possível abrir a página! Verifique a conexão com a internet", ex); //$NON-NLS-1$
				}
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}
		});
		linkFacebookVelvonor.setToolTipText("Abre a página da Exemplo Sistemas no Facebook"); //$NON-NLS-1$
		formToolkit.adapt(linkFacebookVelvonor, true, true);

		ImageHyperlink linkWhatsapp = formToolkit.createImageHyperlink(compositeInternet, SWT.NONE);
		linkWhatsapp.setUnderlined(false);
		linkWhatsapp.setTouchEnabled(true);
		linkWhatsapp.setImage(ImageCache.getImage("redesSociais/whatsapp32.png")); //$NON-NLS-1$
		linkWhatsapp.setText("+55 (00) 9 0000-0000"); //$NON-NLS-1$
		// Same browse-and-report pattern as the social-page link, with a fixed chat address; the
		// displayed number is literal text, not read from ContatosVelvonorEnum.
		linkWhatsapp.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.browse(new URI("https://wa.me/5500900000000")); //$NON-NLS-1$
				} catch (IOException ioe) {
					MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet"); //$NON-NLS-1$
					log.error("Não foi possível abrir a página! Verifique a conexão com a internet", ioe); //$NON-NLS-1$
				} catch (URISyntaxException ex) {
					MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet"); //$NON-NLS-1$
					log.error("Não foi possível abrir a página! Verifique a conexão com a internet", ex); //$NON-NLS-1$
				}
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}
		});
		linkWhatsapp.setToolTipText("Inicia uma conversa via Whatsapp"); //$NON-NLS-1$
		formToolkit.adapt(linkWhatsapp, true, true);

		// Icon for the internet section's title bar, placed through setTextClient as in the other
		// sections.
		Label lblImagemInternet = formToolkit.createLabel(sctnInternet, "", SWT.NONE); //$NON-NLS-1$
		lblImagemInternet.setImage(ImageCache.getImage("funcoes/globe16.png")); //$NON-NLS-1$
		sctnInternet.setTextClient(lblImagemInternet);

		// Sessão de Horários de plantão
		Section sctnTelefonePlantao = formToolkit.createSection(container, Section.TITLE_BAR);
		// Unlike the other three sections, setExpanded is not called on this one.
		sctnTelefonePlantao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTelefonePlantao);
		sctnTelefonePlantao.setText("Plantão"); //$NON-NLS-1$

		Label imagemPlantao = formToolkit.createLabel(sctnTelefonePlantao, "", SWT.NONE);
		imagemPlantao.setImage(ImageCache.getImage("funcoes/telefone16.png")); //$NON-NLS-1$
		sctnTelefonePlantao.setTextClient(imagemPlantao);

		Composite compositePlantao = formToolkit.createComposite(sctnTelefonePlantao, SWT.NONE);
		formToolkit.paintBordersFor(compositePlantao);
		sctnTelefonePlantao.setClient(compositePlantao);
		// Two columns: caption or blank cell on the left, value on the right. The empty label
		// keeps the weekend hours in the right column; the long notice spans both columns, and the
		// final pair puts the caption beside the number.
		compositePlantao.setLayout(new GridLayout(2, false));

		Label lblHorario = new Label(compositePlantao, SWT.NONE);
		lblHorario.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblHorario, true, true);
		lblHorario.setText("Horários:");

		Label lblPlantao1 = new Label(compositePlantao, SWT.NONE);
		formToolkit.adapt(lblPlantao1, true, true);
		lblPlantao1.setText("Segunda a sexta: 18h às 22h");

		new Label(compositePlantao, SWT.NONE); // célula vazia para alinhar a grade

		Label lblPlantao2 = new Label(compositePlantao, SWT.NONE);
		formToolkit.adapt(lblPlantao2, true, true);
		lblPlantao2.setText("Sábado, Domingo e feriado: 08h às 22h"); //$NON-NLS-1$

		Label lblCasoNecessiteDe = new Label(compositePlantao, SWT.NONE);
		// A horizontal span of two keeps the long sentence on its own row, so the Telefone caption
		// that follows starts in the first column.
		lblCasoNecessiteDe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblCasoNecessiteDe.setText("Caso necessite de atendimento em horário de plantão contate-nos pelo telefone:"); //$NON-NLS-1$
		lblCasoNecessiteDe.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblCasoNecessiteDe, true, true);

		Label lblTelefonesPlantao = new Label(compositePlantao, SWT.NONE);
		lblTelefonesPlantao.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblTelefonesPlantao, true, true);
		lblTelefonesPlantao.setText("Telefone:"); //$NON-NLS-1$

		Label lblTelefonePlantao = new Label(compositePlantao, SWT.NONE);
		formToolkit.adapt(lblTelefonePlantao, true, true);
		lblTelefonePlantao.setText("(00) 9 0000-0000 TIM");

		return container;
	}

	/**
	 * Returns a fixed size in pixels, 560 wide by 620 high, instead of a size computed from the
	 * content.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(560, 620);
	}

	/**
	 * Does not call super, so the button bar gets only this one button and no OK button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// It uses CANCEL_ID, so pressing it closes the dialog with the cancel return code. The
		// true flag makes it the default button, so Enter also triggers it.
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Fechar", true);
		button.setImage(ImageEnum.ICONE_REMOVER.getImage());
	}

	/**
	 * Runs the same launch-then-download sequence as the first internet link, then lets the
	 * superclass close the dialog with the OK code.
	 */
	@Override
	protected void okPressed() {
		if (!executarQuickSuport().isOK()) {
			baixarQuickSuport();
		}

		// Reached whether or not the launch or the download worked, because both helpers report
		// failure themselves instead of throwing.
		super.okPressed();
	}

	/**
	 * Executa o programa de suporte remoto instalado na pasta do sistema.
	 * Retorna CANCEL_STATUS se nao for possivel inicia-lo.
	 */
	private IStatus executarQuickSuport() {
		try {
			// The executable is looked up under PropertiesHelper.SYSTEM_PATH joined with the
			// platform separator. On Windows, a SYSTEM_PATH of C:\Sistema gives
			// C:\Sistema\Suporte-VelvoNor.exe.
			String quickSuport = PropertiesHelper.SYSTEM_PATH + File.separator + "Suporte-VelvoNor.exe"; //$NON-NLS-1$
			// Passing an array with one element runs the path as a single program name with no
			// shell parsing, so spaces in SYSTEM_PATH do not split it. exec returns once the
			// process has started and does not wait for it to end.
			Runtime.getRuntime().exec(new String[] { quickSuport });
			log.info("Abrindo o QuickSuport"); //$NON-NLS-1$
		} catch (IOException e) {
			log.error("Erro ao iniciar o QuickSuport: " + e.getMessage());
			return Status.CANCEL_STATUS;
		}
		// OK_STATUS means only that the process was started, not that the program ran
		// successfully.
		return Status.OK_STATUS;
	}

	/**
	 * Abre no navegador o download do programa de suporte remoto KHelpDesk
	 */
	private void baixarQuickSuport() {
		// Hands a fixed download address to the default browser; the browser, not this code, does
		// the actual download.
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(new URI("https://files.example/downloads/teamviewer/KHelpDesk.exe")); //$NON-NLS-1$
			log.info("Baixando o QuickSuport");
		} catch (Exception e) {
			MessageHelper.openError("Não foi possível iniciar o donwload! Verifique a conexão com a internet"); //$NON-NLS-1$
			log.error("Não foi possível iniciar o donwload! Verifique a conexão com a internet", e); //$NON-NLS-1$
		}
	}

	/**
	 * Inicia o download do programa AnyDesk a partir do site oficial
	 */
	private void baixarAnyDesk() {
		// Same pattern as baixarQuickSuport, pointing at the remote-access installer.
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(new URI("https://download.anydesk.com/AnyDesk.exe"));
			log.info("Baixando o AnyDesk");
		} catch (Exception e) {
			MessageHelper.openError("Não foi possível iniciar o donwload! Verifique a conexão com a internet"); //$NON-NLS-1$
			log.error("Não foi possível iniciar o donwload! Verifique a conexão com a internet", e); //$NON-NLS-1$
		}
	}

	/**
	 * Title text that VelvonorDialog shows for this dialog.
	 */
	@Override
	public String getTitleDialog() {
		return "Contatos Exemplo Sistemas"; //$NON-NLS-1$
	}

	/**
	 * No message text is supplied for this dialog.
	 */
	@Override
	public String getMessageDialog() {
		return null;
	}

	/**
	 * Besides returning the image, changes the layout of the superclass's title image label as a
	 * side effect and stores that label and its FormData in the fields.
	 */
	@Override
	public Image getImageDialog() {
		label = getTitleImageLabel();
		data = (FormData) label.getLayoutData();
		// In a FormAttachment the numerator is a percentage of the parent's width and the second
		// value is an offset in pixels. For a parent 500 pixels wide, the left edge goes to -20 -
		// 4 = -24 pixels, which moves the image slightly past the parent's left edge.
		data.left = new FormAttachment(-4, -4);
		return ImageCache.getImage("about/velvonor250.png"); //$NON-NLS-1$
	}

}
