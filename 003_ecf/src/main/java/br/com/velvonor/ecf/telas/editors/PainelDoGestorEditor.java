/*
 * Builds a manager dashboard as an Eclipse editor. It has a form headed with the logged-in user's
 * name and photo, a left column of status notices, a tab folder with Financeiro, Documentos and
 * Informativos sections, and a footer checkbox. createPartControl creates the form once, and
 * criarPainelDoGestor fills one child composite that atualizarPainel disposes and rebuilds;
 * setFocus triggers that rebuild each time the editor gains focus. Data comes from a single
 * PainelDoGestorViewModel and from helpers for the logged user, company, cash register and role,
 * and most sections are skipped when the role lacks their permission. Closing goes through isDirty
 * and promptToSaveOnClose, which ask once whether the panel should keep opening at startup and
 * store the answer on the user.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.commands.AbrirFecharCaixaCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroProdutosCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPreferenciasCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelDoGestorViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.dialogs.CertificadoDigitalDialog;
import br.com.velvonor.ecf.telas.dialogs.CompromissoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.dialogs.TrocarChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import de.ralfebert.rcputils.properties.BaseValue;
import de.ralfebert.rcputils.tables.ColumnBuilder;
import de.ralfebert.rcputils.tables.ICellFormatter;
import de.ralfebert.rcputils.tables.TableViewerBuilder;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements ISaveablePart2 so that, while isDirty reports true, the workbench calls
 * promptToSaveOnClose instead of its default save prompt. Saving itself does nothing; the dirty
 * state only tracks whether the user has been asked about opening this panel at startup.
 */
public class PainelDoGestorEditor extends EditorPart implements ISaveablePart2 {

	/**
	 * Editor id used when the workbench opens this editor by id.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.PainelDoGestorEditor";
	/**
	 * Toolkit bound to the default display when the editor object is created; every control made
	 * through it, or passed to adapt and paintBordersFor, gets its form styling from it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Single view model for the editor's lifetime: each rebuild by atualizarPainel asks this same
	 * instance for lists, counts and flags, and click handlers such as the fiscal note links and
	 * the footer checkbox call into it.
	 */
	private PainelDoGestorViewModel viewModel = new PainelDoGestorViewModel();

	/**
	 * Created once in createPartControl and never replaced; atualizarPainel relies on it still
	 * existing to host the rebuilt body and to lay it out again.
	 */
	private Form formPainelDoGestor;
	/**
	 * Root of everything below the form header. atualizarPainel disposes it, which disposes all
	 * notices, tabs, tables and the footer with it, and criarPainelDoGestor then assigns a fresh
	 * one.
	 */
	private Composite compositePainelDoGestor;
	/**
	 * Reassigned by each boardTabFolder call; the createTabItem methods add their items to
	 * whatever folder this holds, so it must be set before they run.
	 */
	private TabFolder tabFolder;
	/**
	 * Reassigned on each rebuild that reaches boardRodape; its selection listener reads this field
	 * when it fires.
	 */
	private Button btnPainelDoGestorInicializacao;

	@Override
	public void createPartControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		// FillLayout makes the single form take the whole editor area.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		formPainelDoGestor = formToolkit.createForm(container);

		formPainelDoGestor.getHead().setFont(SWTResourceManager.getFont("Segoe UI Semibold", 16, SWT.BOLD));
		formPainelDoGestor.getHead().setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));

		formToolkit.paintBordersFor(formPainelDoGestor);
		// Greeting with the user's name, e.g. a user named Ana gives "Bem-Vindo, Ana"; it is set
		// only here, so a rebuild by atualizarPainel does not refresh it.
		formPainelDoGestor.setText("Bem-Vindo, " + UsuarioHelper.getUsuarioLogado().getNome());
		formPainelDoGestor.setImage(UsuarioHelper.getUsuarioLogado().getFotoUsuarioPequeno());
		// One-column grid so the single panel composite added by criarPainelDoGestor can take all
		// the body space.
		formPainelDoGestor.getBody().setLayout(new GridLayout(1, false));

		criarPainelDoGestor();
	}

	/**
	 * Fills the form body; called by createPartControl and again by atualizarPainel after the old
	 * composite is disposed. Each call creates a new composite, so calling it without disposing
	 * the previous one would stack two panels in the body.
	 */
	private void criarPainelDoGestor() {
		compositePainelDoGestor = new Composite(formPainelDoGestor.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositePainelDoGestor);
		compositePainelDoGestor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Two columns: the left one holds the notices and the footer, the right one the tab
		// folder, which spans two rows (see boardTabFolder).
		compositePainelDoGestor.setLayout(new GridLayout(2, false));
		compositePainelDoGestor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Call order decides grid placement: notices take column one of row one, the tab folder
		// column two of rows one and two, and the footer column one of row two. If boardRodape
		// returns early, that last cell stays empty.
		boardNotificacoes();
		boardTabFolder();
		boardRodape();
	}

	/**
	 * Builds the left notice column. Its two-column grid lets a notice be either a hyperlink
	 * spanning both cells or an icon label followed by a wrapping text label, so rows stay
	 * aligned. Notices appear in the order of the calls below, since the grid places children in
	 * creation order, and each helper may add nothing at all.
	 */
	private void boardNotificacoes() {

		Composite compositeNotificacoes = new Composite(compositePainelDoGestor, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotificacoes);
		GridData gd_compositeNotificacoes = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// Minimum size hints of 280 px wide and 230 px tall keep the column readable even when
		// only a few notices are present.
		gd_compositeNotificacoes.minimumHeight = 230;
		gd_compositeNotificacoes.minimumWidth = 280;
		compositeNotificacoes.setLayoutData(gd_compositeNotificacoes);
		compositeNotificacoes.setLayout(new GridLayout(2, false));
		compositeNotificacoes.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblLocalData = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		lblLocalData.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblLocalData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Today's date formatted by FormatterHelper with the given mask, in which quoted parts are
		// literal text; the label spans both columns as the title row.
		lblLocalData.setText(FormatterHelper.formatDataMask(new Date(), "EEEEEE',' dd 'de' MMMM 'de' yyyy"));

		// Two empty labels fill one whole row of two cells, leaving a blank line between the date
		// and the first notice.
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);

		mensagemPreferencia(compositeNotificacoes);
		mensagemCaixa(compositeNotificacoes);
		mensagemValidadeCertificado(compositeNotificacoes);
		mensagemBackupInativo(compositeNotificacoes);
		mensagemNfcePendenteTransmissao(compositeNotificacoes);
		mensagemDocumentosFiscaisInutilizacao(compositeNotificacoes);
		mensagemHistoricoBackup(compositeNotificacoes);
		mensagemModoHomologacao(compositeNotificacoes);
		mensagemErroEnvioBackupContabilidade(compositeNotificacoes);

	}

	/**
	 * Three outcomes, checked in order. With no preference record, a red link spans the row and
	 * runs OpenPreferenciasCommand. With a record but no image, a warning icon and text pair
	 * appears with no action. Otherwise nothing is added.
	 */
	private void mensagemPreferencia(Composite compositeNotificacoes) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			ImageHyperlink linkPreferenciaNaoEncontrada = formToolkit.createImageHyperlink(compositeNotificacoes,
					SWT.NONE);
			linkPreferenciaNaoEncontrada.setUnderlined(false);
			linkPreferenciaNaoEncontrada.setTouchEnabled(true);
			linkPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkPreferenciaNaoEncontrada.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkPreferenciaNaoEncontrada.setText("NÃO FORAM ENCONTRADAS AS PREFERÊNCIAS DO SISTEMA!");
			// IHyperlinkListener requires all three callbacks, so enter and exit are left empty
			// and only activation acts; the same pattern repeats in every notice link below.
			linkPreferenciaNaoEncontrada.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Runs the command; this notice is not redrawn here and stays as it is until
					// atualizarPainel rebuilds the panel, for example when the editor next takes
					// focus.
					OpenPreferenciasCommand openPreferencias = new OpenPreferenciasCommand();
					openPreferencias.executeCommand();
				}
			});
			linkPreferenciaNaoEncontrada.setToolTipText("Clique para cadastrar as preferências do sistema");

			// adapt with both flags set registers the link with the toolkit's colors and its focus
			// and keyboard tracking, like every other notice link.
			formToolkit.adapt(linkPreferenciaNaoEncontrada, true, true);
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getImagem() == null) {
			Label lblImagemLogoPreferencia = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
			lblImagemLogoPreferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblImagemLogoPreferencia.setImage(ImageEnum.ICONE_WARNING.getImage());

			Label lblLogoPreferenciaNaoEncontrada = formToolkit.createLabel(compositeNotificacoes, "", SWT.WRAP);
			lblLogoPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblLogoPreferenciaNaoEncontrada.setText("AINDA NÃO FOI CADASTRADA A LOGO DA EMPRESA.");
		}
	}

	/**
	 * Two outcomes. With an open cash register for the logged user, an info icon and text pair
	 * shows its id and opening date. Without one, a warning link spans the row and runs
	 * AbrirFecharCaixaCommand. The open branch calls getCaixaUsuarioLogado three times, so it must
	 * keep returning the same register within one build.
	 */
	private void mensagemCaixa(Composite compositeNotificacoes) {
		if (CaixaHelper.getCaixaUsuarioLogado() != null) {
			Label lblImagemStatusCaixa = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
			lblImagemStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblImagemStatusCaixa.setImage(ImageEnum.ICONE_INFO.getImage());

			Label lblStatusCaixa = formToolkit.createLabel(compositeNotificacoes, "", SWT.WRAP);
			lblStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			// Example: a register with id 12 gives "O CAIXA Nº 12 ESTÁ ABERTO DESDE: " followed by
			// its opening date as formatted by FormatterHelper.formatDate.
			lblStatusCaixa.setText(String.format("O CAIXA Nº %s ESTÁ ABERTO DESDE: %s", CaixaHelper.getCaixaUsuarioLogado().getId(),
					FormatterHelper.formatDate(CaixaHelper.getCaixaUsuarioLogado().getDataAbertura())));
		} else {
			ImageHyperlink linkCaixaFechado = formToolkit.createImageHyperlink(compositeNotificacoes, SWT.NONE);
			linkCaixaFechado.setUnderlined(false);
			linkCaixaFechado.setTouchEnabled(true);
			linkCaixaFechado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCaixaFechado.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkCaixaFechado.setText("O CAIXA ESTÁ FECHADO. ABRA-O PARA EFETUAR VENDAS!");
			linkCaixaFechado.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Runs the open/close command; the link text does not change afterwards until
					// the panel is rebuilt, which setFocus does when the editor regains focus.
					AbrirFecharCaixaCommand openCaixa = new AbrirFecharCaixaCommand();
					openCaixa.executeCommand();
				}
			});
			linkCaixaFechado.setToolTipText("Clique para abri o caixa!");

			formToolkit.adapt(linkCaixaFechado, true, true);
		}
	}

	/**
	 * Picks the first matching case. With no certificate on the company, a red link opens a blank
	 * CertificadoDigitalDialog. With an expired certificate, a red link opens it for editing.
	 * Otherwise a non-null message from the view model becomes a warning link that also edits it.
	 * With none of these, nothing is added.
	 */
	private void mensagemValidadeCertificado(Composite parent) {
		if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {

			ImageHyperlink linkCertificadoNaoCadastrado = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkCertificadoNaoCadastrado.setUnderlined(false);
			linkCertificadoNaoCadastrado.setTouchEnabled(true);
			linkCertificadoNaoCadastrado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCertificadoNaoCadastrado.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkCertificadoNaoCadastrado.setText("NÃO HÁ CERTIFICADO DIGITAL CADASTRADO.");
			linkCertificadoNaoCadastrado.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// No-argument constructor: the dialog opens without an existing certificate,
					// since none was found while building.
					final CertificadoDigitalDialog editar = new CertificadoDigitalDialog();
					editar.open();
				}
			});
			linkCertificadoNaoCadastrado.setToolTipText("Clique para cadastrar um certificado digital!");

			formToolkit.adapt(linkCertificadoNaoCadastrado, true, true);

		} else if (viewModel.isCertificadoVencido()) {

			ImageHyperlink linkCerftificadoVencido = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkCerftificadoVencido.setUnderlined(false);
			linkCerftificadoVencido.setTouchEnabled(true);
			linkCerftificadoVencido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCerftificadoVencido.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkCerftificadoVencido.setText("O CERTIFICADO DIGITAL ESTÁ VENCIDO!");
			linkCerftificadoVencido.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Reads the company certificate again at click time, instead of keeping the
					// one checked while building, and passes it to the dialog for editing.
					final CertificadoDigitalDialog editar = new CertificadoDigitalDialog(EmpresaHelper.getCertificadoEmpresaLogada());
					editar.open();
				}
			});
			linkCerftificadoVencido.setToolTipText("Clique para editar o certificado digital!");
			formToolkit.adapt(linkCerftificadoVencido, true, true);

		} else if (viewModel.getMensagemValidadeCertificado() != null) {

			// Reached when a certificate exists and is not expired but the view model still
			// supplies a validity message; the link shows that text as given.
			ImageHyperlink linkValidadeCertificado = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkValidadeCertificado.setUnderlined(false);
			linkValidadeCertificado.setTouchEnabled(true);
			linkValidadeCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkValidadeCertificado.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkValidadeCertificado.setText(viewModel.getMensagemValidadeCertificado());
			linkValidadeCertificado.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					final CertificadoDigitalDialog editar = new CertificadoDigitalDialog(EmpresaHelper.getCertificadoEmpresaLogada());
					editar.open();
				}
			});
			linkValidadeCertificado.setToolTipText("Clique para editar o certificado digital!");
			formToolkit.adapt(linkValidadeCertificado, true, true);
		}
	}

	/**
	 * Adds a red icon and text pair only when the automatic-backup property is false; a true
	 * property returns without adding anything. It is a plain label, so clicking it does nothing.
	 */
	private void mensagemBackupInativo(Composite parent) {
		if (PropertiesHelper.getPropertieGerarBkp()) {
			return;
		} else {
			Label lblImagemBackupInativo = formToolkit.createLabel(parent, "", SWT.NONE);
			lblImagemBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblImagemBackupInativo.setImage(ImageEnum.ICONE_REMOVER.getImage());

			Label lblBackupInativo = formToolkit.createLabel(parent, "", SWT.WRAP);
			lblBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			lblBackupInativo.setText("DESATIVADA FERRAMENTA DE BACKUPS AUTOMÁTICO.");
		}
	}

	/**
	 * Runs only when the consumer fiscal note module is enabled; otherwise it returns before
	 * asking the view model for the count.
	 */
	private void mensagemNfcePendenteTransmissao(Composite compositeNotificacoes) {
		if (!ModuloHelper.containsNotaFiscalConsumidor())
			return;

		Long quantidadeNfce = viewModel.getQuantidadeNotaFiscalContingenciaPendente();

		// The null check must come first: comparing a Long with the int 0 unboxes it, and a null
		// would throw NullPointerException. A null or zero count adds nothing.
		if (quantidadeNfce != null && quantidadeNfce != 0) {

			ImageHyperlink linkNfcePendentesTransmissao = formToolkit.createImageHyperlink(compositeNotificacoes,
					SWT.NONE);
			linkNfcePendentesTransmissao.setUnderlined(false);
			linkNfcePendentesTransmissao.setTouchEnabled(true);
			linkNfcePendentesTransmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkNfcePendentesTransmissao.setImage(ImageEnum.ICONE_WARNING.getImage());
			// Counts above 1 use the plural text with the number, e.g. 3 gives "HÁ 3 NOTAS FISCAIS
			// DE CONSUMIDOR EM CONTINGÊNCIA"; any other non-zero count takes the singular text
			// with a fixed 1. The \n splits the text over two lines.
			linkNfcePendentesTransmissao
					.setText(quantidadeNfce > 1 ? "HÁ " + quantidadeNfce + " NOTAS FISCAIS DE CONSUMIDOR EM CONTINGÊNCIA\n"
							+ "AINDA NÃO AUTORIZADAS" : "HÁ 1 NOTA FISCAL DE CONSUMIDOR EM CONTINGÊNCIA\n"
							+ "AINDA NÃO AUTORIZADA");
			linkNfcePendentesTransmissao.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Hands the check to the view model; the notice itself is not rebuilt here.
					viewModel.verificarNotasContingencia();
				}
			});
			linkNfcePendentesTransmissao.setToolTipText("Clique para transmitir as notas");

			formToolkit.adapt(linkNfcePendentesTransmissao, true, true);
		}
	}

	/**
	 * Checks each fiscal module separately, so with both enabled up to two links are added,
	 * consumer notes first.
	 */
	private void mensagemDocumentosFiscaisInutilizacao(Composite composite) {
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			mensagemNfceInulizavel(composite);
		}
		if (ModuloHelper.containsNotaFiscal()) {
			mensagemNfeInulizavel(composite);
		}
	}

	/**
	 * Same pattern as the contingency notice: a null or zero count from the view model adds
	 * nothing, a count above 1 uses the plural text with the number, any other count the singular.
	 * A click calls verificarNotasFiscaisConsumidorInutilizar.
	 */
	private void mensagemNfceInulizavel(Composite composite) {

		Long quantidadeNfce = viewModel.getQuantidadeNotasFiscaisConsumidorInutilizaveisPeriodo();
		if (quantidadeNfce != null && quantidadeNfce != 0) {

			ImageHyperlink linkNfceInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
			linkNfceInutilizaveis.setUnderlined(false);
			linkNfceInutilizaveis.setTouchEnabled(true);
			linkNfceInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkNfceInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkNfceInutilizaveis
					.setText(quantidadeNfce > 1
							? "HÁ " + quantidadeNfce + " NOTAS FISCAIS DE CONSUMIDOR QUE NÃO FORAM TRANSMITIDAS"
							: "HÁ 1 NOTA FISCAL DE CONSUMIDOR QUE NÃO FOI TRANSMITIDA");
			linkNfceInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					viewModel.verificarNotasFiscaisConsumidorInutilizar();
				}
			});
			linkNfceInutilizaveis.setToolTipText("Clique para verificar as notas");

			formToolkit.adapt(linkNfceInutilizaveis, true, true);
		}
	}

	/**
	 * Counterpart for the module checked by containsNotaFiscal, using
	 * getQuantidadeNotasFiscaisInutilizaveisPeriodo and verificarNotasFiscaisInutilizar; e.g. a
	 * count of 2 reads "HÁ 2 NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS".
	 */
	private void mensagemNfeInulizavel(Composite composite) {

		Long quantidadeNfe = viewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo();
		if (quantidadeNfe != null && quantidadeNfe != 0) {

			ImageHyperlink linkNfeInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
			linkNfeInutilizaveis.setUnderlined(false);
			linkNfeInutilizaveis.setTouchEnabled(true);
			linkNfeInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkNfeInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkNfeInutilizaveis.setText(quantidadeNfe > 1 ? "HÁ " + quantidadeNfe + " NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS"
					: "HÁ 1 NOTA FISCAL QUE NÃO FOI TRANSMITIDA");
			linkNfeInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkExited(HyperlinkEvent e) {
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
				}

				@Override
				public void linkActivated(HyperlinkEvent e) {
					viewModel.verificarNotasFiscaisInutilizar();
				}
			});
			linkNfeInutilizaveis.setToolTipText("Clique para verificar as notas");

			formToolkit.adapt(linkNfeInutilizaveis, true, true);
		}
	}

	/**
	 * Adds the red link only when verificaHistoricoBackup returns false; a true result returns
	 * before any control is created.
	 */
	private void mensagemHistoricoBackup(Composite composite) {
		if (viewModel.verificaHistoricoBackup())
			return;

		ImageHyperlink linkDocumentosFiscaisNaoEnviados = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkDocumentosFiscaisNaoEnviados.setUnderlined(false);
		linkDocumentosFiscaisNaoEnviados.setTouchEnabled(true);
		linkDocumentosFiscaisNaoEnviados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkDocumentosFiscaisNaoEnviados.setImage(ImageEnum.ICONE_REMOVER.getImage());
		linkDocumentosFiscaisNaoEnviados.setText("NÃO FORAM ENVIADOS OS DOCUMENTOS FISCAIS\nPARA SUA CONTABILIDADE!");
		linkDocumentosFiscaisNaoEnviados.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Builds a new backup manager with the company's backup parameters, read at click
				// time, and runs gerarBackupDocFiscal; the notice stays as it is until the next
				// rebuild.
				BackupDocumentosFiscaisManager backupDocFiscal = new BackupDocumentosFiscaisManager(
						EmpresaHelper.getParametrosBackup());
				backupDocFiscal.gerarBackupDocFiscal();
			}
		});
		linkDocumentosFiscaisNaoEnviados.setToolTipText("Clique para gerar e enviar o backup");

		formToolkit.adapt(linkDocumentosFiscaisNaoEnviados, true, true);
	}

	/**
	 * Shown only when the properties report homologation mode: a warning icon and a two-line text,
	 * with no click action.
	 */
	private void mensagemModoHomologacao(Composite parent) {

		if (!PropertiesHelper.isModeHomologacao())
			return;

		Label lblImagemModoHomologacao = formToolkit.createLabel(parent, "", SWT.NONE);
		lblImagemModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemModoHomologacao.setImage(ImageEnum.ICONE_WARNING.getImage());

		Label lblModoHomologacao = formToolkit.createLabel(parent, "", SWT.WRAP);
		lblModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblModoHomologacao.setText("O SISTEMA FOI INICIADO EM MODO HOMOLOGAÇÃO.\n"
				+ "OS DOCUMENTOS FISCAIS SERÃO EMITIDOS EM HOMOLOGAÇÃO");

	}

	/**
	 * Shown only when the view model reports backup history with errors. It can appear together
	 * with the not-sent link above, since the two checks are independent.
	 */
	private void mensagemErroEnvioBackupContabilidade(Composite parent) {

		if (!viewModel.isHistoricoBackupContabilidadeComErros())
			return;

		Label lblImagemBackupErros = formToolkit.createLabel(parent, "", SWT.NONE);
		lblImagemBackupErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemBackupErros.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblBackupErros = formToolkit.createLabel(parent, "", SWT.WRAP);
		lblBackupErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblBackupErros.setText("ERRO AO ENVIAR SEUS DOCUMENTOS FISCAIS\nPARA SUA CONTABILIDADE");

	}

	/**
	 * Creates the right-hand tab folder and fills it in a fixed order: Financeiro, Documentos,
	 * Informativos. The first two can be skipped by role, so the folder may hold only
	 * Informativos, which is always added.
	 */
	private void boardTabFolder() {

		tabFolder = new TabFolder(compositePainelDoGestor, SWT.NONE);
		// A vertical span of 2 lets the folder run beside both the notice column and the footer
		// below it.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		createTabItemFinanceiro();
		createTabItemDocumentos();
		createTabItemInformativos();

	}

	private void createTabItemFinanceiro() {
		// Adds the Financeiro tab only if the role has at least one of the three financial
		// permissions. Each inner section checks its own permission again, except the boleto
		// section, which is built whenever this tab exists.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario())
			return;

		TabItem tabItemFinanceiro = new TabItem(tabFolder, SWT.NONE);
		tabItemFinanceiro.setText("Financeiro");
		tabItemFinanceiro.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));

		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NONE);
		tabItemFinanceiro.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		// Sections fill this two-column grid left to right, two per row, in call order, so a
		// skipped section shifts the later ones up a cell.
		compositeFinanceiro.setLayout(new GridLayout(2, false));

		createSectionContasProvisionadas(compositeFinanceiro);
		createSectionContasCrediario(compositeFinanceiro);
		createSectionChequesBomParaHoje(compositeFinanceiro);
		createSectionBoletosVencemHoje(compositeFinanceiro);
	}

	private void createTabItemDocumentos() {
		// Shown when the role allows at least one of orders, quotes, consignments or service
		// orders. Each section then checks its own permission, so a role with only one of them
		// gets a tab with one section.
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico()) {
			return;
		}

		TabItem tabItemDocumentos = new TabItem(tabFolder, SWT.NONE);
		tabItemDocumentos.setText("Documentos");
		tabItemDocumentos.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		Composite compositeDocumentos = new Composite(tabFolder, SWT.NONE);
		tabItemDocumentos.setControl(compositeDocumentos);
		formToolkit.paintBordersFor(compositeDocumentos);
		compositeDocumentos.setLayout(new GridLayout(2, false));

		createSectionPedidosVencidos(compositeDocumentos);
		createSectionOrcamentosVencidos(compositeDocumentos);
		createSectionCondicionaisVencidas(compositeDocumentos);
		createSectionOrdensServicoVencidas(compositeDocumentos);
	}

	private void createTabItemInformativos() {
		// Always added, with no permission check on the tab itself; the birthday section is shown
		// to every role, while appointments and the two stock sections check permissions.
		TabItem tabItemInformativos = new TabItem(tabFolder, SWT.NONE);
		tabItemInformativos.setText("Informativos");
		tabItemInformativos.setImage(ResourceManager.getPluginImage("fornecedor/ficha_cliente16.png"));

		Composite compositeInformativos = new Composite(tabFolder, SWT.NONE);
		tabItemInformativos.setControl(compositeInformativos);
		formToolkit.paintBordersFor(compositeInformativos);
		compositeInformativos.setLayout(new GridLayout(2, false));

		createSectionAniversariantes(compositeInformativos);
		createSectionCompromissosHoje(compositeInformativos);
		createSectionProdutosAbaixoEstoqueMinimo(compositeInformativos);
		createSectionProdutosEstoqueZerado(compositeInformativos);
	}

	/**
	 * Orders section. Rows from getPedidosVincendos are Object[] with the id at 0, number at 1,
	 * total at 2, status constant name at 3 and client name at 4. An empty list shows a message
	 * label and returns before any table is built. The list is requested twice, once for the empty
	 * check and once as table input.
	 */
	private void createSectionPedidosVencidos(Composite compositeDocumentos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos())
			return;

		Section sctnPedidosVencidos = formToolkit.createSection(compositeDocumentos, Section.TITLE_BAR);
		final GridData gd_sctnPedidosVencidos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnPedidosVencidos.minimumHeight = 100;
		gd_sctnPedidosVencidos.minimumWidth = 280;
		sctnPedidosVencidos.setLayoutData(gd_sctnPedidosVencidos);
		formToolkit.paintBordersFor(sctnPedidosVencidos);
		sctnPedidosVencidos.setText("Pedidos vencendo (semana)");
		sctnPedidosVencidos.setExpanded(true);

		Composite compositePedidosVencidos = formToolkit.createComposite(sctnPedidosVencidos, SWT.NONE);
		formToolkit.paintBordersFor(compositePedidosVencidos);
		sctnPedidosVencidos.setClient(compositePedidosVencidos);
		compositePedidosVencidos.setLayout(new GridLayout(1, false));

		// Icon placed in the title bar as the section's text client, with the title bar gradient
		// as its background so it matches the heading.
		Label lblImagemPedido = new Label(sctnPedidosVencidos, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnPedidosVencidos.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		lblImagemPedido.setBackground(sctnPedidosVencidos.getTitleBarGradientBackground());

		// Empty case: the message label goes into the section client, and no double-click handler
		// or columns are created.
		if (viewModel.getPedidosVincendos().isEmpty()) {
			Label lblSemPedidosVencidos = new Label(compositePedidosVencidos, SWT.NONE);
			lblSemPedidosVencidos.setText("Não existem pedidos vencendo esta semana!");
			return;
		}

		final TableViewerBuilder tvPedidosVencidos = new TableViewerBuilder(compositePedidosVencidos,
				SWT.FULL_SELECTION);
		// ArrayContentProvider accepts the List directly, giving one table row per element.
		tvPedidosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvPedidosVencidos.setInput(viewModel.getPedidosVincendos());
		tvPedidosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// SelectionHelper.getObject returns the selected element, cast to the row array; a
				// null result ends the handler.
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				// Reloads the order by the id at index 0, e.g. a first value of 42 becomes "42"
				// and then Long 42. That value must print as a whole number or Long.valueOf throws
				// NumberFormatException; a null order quietly does nothing.
				Pedido pedido = new PedidoService().find(Long.valueOf(obj[0].toString()));
				if (pedido == null) {
					return;
				}
				// Opens the reloaded order in the editor registered under the given id, wrapped in
				// its editor input.
				VelvonorEditor.abrirEditor(new PedidoEditorInput(pedido),
						"br.com.velvonor.ecf.telas.editors.PedidoEditor");
			}
		});

		Table tablePedidosVendidos = tvPedidosVencidos.getTable();
		tablePedidosVendidos.setLinesVisible(false);
		tablePedidosVendidos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tablePedidosVendidos);

		ColumnBuilder cbCodigo = tvPedidosVencidos.createColumn("Número");
		cbCodigo.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				// This column has no null guard, so every row must have a value at index 1.
				return arg0[1].toString();
			}
		});
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbValorTotal = tvPedidosVencidos.createColumn("Vl. Total");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					// Currency format of the JVM's default locale, and the value must be a Number;
					// e.g. under a pt-BR default, 1234.5 prints roughly as R$ 1.234,50, with the
					// spacing depending on the JDK.
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbStatus = tvPedidosVencidos.createColumn("Status");
		cbStatus.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					// The stored status text must equal a Status constant name exactly, case
					// included, or valueOf throws IllegalArgumentException; the column shows that
					// constant's description.
					return Status.valueOf(arg0[3].toString()).getDescricao();
				}
				return "";
			}
		});
		cbStatus.setPixelWidth(80);
		cbStatus.build();

		ColumnBuilder cbCliente = tvPedidosVencidos.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[4] != null) {
					return arg0[4].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();

		// Refresh runs after all columns are built so the rows are drawn with the final column
		// set.
		tvPedidosVencidos.getTableViewer().refresh();

	}

	/**
	 * Quote section, mirroring the orders section: the same row layout (id 0, number 1, total 2,
	 * status name 3, client 4), the same empty-state return, and a double-click that reloads the
	 * Orcamento by id and opens its editor. Status names are decoded with the same Status enum
	 * used for orders.
	 */
	private void createSectionOrcamentosVencidos(Composite compositeDocumentos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento())
			return;

		Section sctnOrcamentosVencidos = formToolkit.createSection(compositeDocumentos, Section.TITLE_BAR);
		final GridData gd_sctnOrcamentosVencidos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnOrcamentosVencidos.minimumHeight = 100;
		gd_sctnOrcamentosVencidos.minimumWidth = 280;
		sctnOrcamentosVencidos.setLayoutData(gd_sctnOrcamentosVencidos);
		formToolkit.paintBordersFor(sctnOrcamentosVencidos);
		sctnOrcamentosVencidos.setText("Orçamentos vencendo (semana)");
		sctnOrcamentosVencidos.setExpanded(true);

		Composite compositeOrcamentosVencidos = formToolkit.createComposite(sctnOrcamentosVencidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrcamentosVencidos);
		sctnOrcamentosVencidos.setClient(compositeOrcamentosVencidos);
		compositeOrcamentosVencidos.setLayout(new GridLayout(1, false));

		Label lblImagemOrcamento = new Label(sctnOrcamentosVencidos, SWT.NONE);
		formToolkit.adapt(lblImagemOrcamento, true, true);
		sctnOrcamentosVencidos.setTextClient(lblImagemOrcamento);
		lblImagemOrcamento.setImage(ResourceManager.getPluginImage("orcamento/orcamento16.png"));
		lblImagemOrcamento.setBackground(sctnOrcamentosVencidos.getTitleBarGradientBackground());

		if (viewModel.getOrcamentosVincendos().isEmpty()) {
			Label lblSemOrcamentosVencidos = new Label(compositeOrcamentosVencidos, SWT.NONE);
			lblSemOrcamentosVencidos.setText("Não existem orçamentos vencendo esta semana!");
			return;
		}

		final TableViewerBuilder tvOrcamentosVencidos = new TableViewerBuilder(compositeOrcamentosVencidos,
				SWT.FULL_SELECTION);
		tvOrcamentosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvOrcamentosVencidos.setInput(viewModel.getOrcamentosVincendos());
		tvOrcamentosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				// Lookup by the id at index 0 through OrcamentoService; a null result leaves the
				// panel unchanged.
				Orcamento orcamento = new OrcamentoService().find(Long.valueOf(obj[0].toString()));
				if (orcamento == null) {
					return;
				}
				VelvonorEditor.abrirEditor(new OrcamentoEditorInput(orcamento),
						"br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
			}
		});

		Table tableOrcamentosVendidos = tvOrcamentosVencidos.getTable();
		tableOrcamentosVendidos.setLinesVisible(false);
		tableOrcamentosVendidos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOrcamentosVendidos);

		ColumnBuilder cbCodigo = tvOrcamentosVencidos.createColumn("Número");
		cbCodigo.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbValorTotal = tvOrcamentosVencidos.createColumn("Vl. Total");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbStatus = tvOrcamentosVencidos.createColumn("Status");
		cbStatus.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return Status.valueOf(arg0[3].toString()).getDescricao();
				}
				return "";
			}
		});
		cbStatus.setPixelWidth(80);
		cbStatus.build();

		ColumnBuilder cbCliente = tvOrcamentosVencidos.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[4] != null) {
					return arg0[4].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(180);
		cbCliente.build();

		tvOrcamentosVencidos.getTableViewer().refresh();

	}

	/**
	 * Overdue consignments. Rows are Object[] with the id at 0, also shown as the number, the
	 * planned return date at 1 and the client at 2. A double-click reloads the Consignacao by id
	 * and opens the editor registered under the id given below.
	 */
	private void createSectionCondicionaisVencidas(Composite compositeDocumentos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao())
			return;

		Section sctnCondicionaisVencidas = formToolkit.createSection(compositeDocumentos, Section.TITLE_BAR);
		final GridData gd_sctnCondicionaisVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnCondicionaisVencidas.minimumHeight = 100;
		gd_sctnCondicionaisVencidas.minimumWidth = 280;
		sctnCondicionaisVencidas.setLayoutData(gd_sctnCondicionaisVencidas);
		formToolkit.paintBordersFor(sctnCondicionaisVencidas);
		sctnCondicionaisVencidas.setText("Condicionais vencidas");
		sctnCondicionaisVencidas.setExpanded(true);

		Composite compositeCondicionaisVencidas = formToolkit.createComposite(sctnCondicionaisVencidas, SWT.NONE);
		formToolkit.paintBordersFor(compositeCondicionaisVencidas);
		sctnCondicionaisVencidas.setClient(compositeCondicionaisVencidas);
		compositeCondicionaisVencidas.setLayout(new GridLayout(1, false));

		Label lblImagemPedido = new Label(sctnCondicionaisVencidas, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnCondicionaisVencidas.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("consignacao/consig16.png"));
		lblImagemPedido.setBackground(sctnCondicionaisVencidas.getTitleBarGradientBackground());

		if (viewModel.getConsignacoesVencidas().isEmpty()) {
			Label lblSemCondicionaisVencidas = new Label(compositeCondicionaisVencidas, SWT.NONE);
			lblSemCondicionaisVencidas.setText("Não existem condicionais vencidas!");
			return;
		}

		final TableViewerBuilder tvCondicionaisVencidos = new TableViewerBuilder(compositeCondicionaisVencidas,
				SWT.FULL_SELECTION);
		tvCondicionaisVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvCondicionaisVencidos.setInput(viewModel.getConsignacoesVencidas());
		tvCondicionaisVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				Consignacao consignacao = new ConsignacaoService().find(Long.valueOf(obj[0].toString()));

				if (consignacao == null) {
					return;
				}

				VelvonorEditor.abrirEditor(new ConsignacaoEditorInput(consignacao),
						"br.com.velvonor.ecf.consignacaoEditor");
			}
		});

		Table tableOrcamentosVendidos = tvCondicionaisVencidos.getTable();
		tableOrcamentosVendidos.setLinesVisible(false);
		tableOrcamentosVendidos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOrcamentosVendidos);

		ColumnBuilder cbCodigo = tvCondicionaisVencidos.createColumn("Número");
		cbCodigo.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[0].toString();
			}
		});
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		// Besides the property path given to createColumn, a value binding reads the client from
		// index 2, which has no null guard.
		ColumnBuilder cbCliente = tvCondicionaisVencidos.createColumn("Cliente", "cliente.nome");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[2].toString();
			}
		});
		cbCliente.setPixelWidth(260);
		cbCliente.build();

		ColumnBuilder cbDataDevolucao = tvCondicionaisVencidos.createColumn("Dt. prevista", "dataPrevistaDevolucao");
		cbDataDevolucao.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[1] != null) {
					// DateFormat.getDateInstance uses the default locale's medium style, and the
					// value must be a Date or a Number.
					return DateFormat.getDateInstance().format(arg0[1]);
				}
				return "";
			}
		});
		cbDataDevolucao.setPixelWidth(80);
		cbDataDevolucao.build();

		tvCondicionaisVencidos.getTableViewer().refresh();
	}

	/**
	 * Unlike the array-based sections, getOrdensServicoVincendas supplies OrdemServico objects.
	 * Columns bind by property path (id, cliente.nome, prazoConclusao), and the double-click casts
	 * the selection straight to OrdemServico and opens its editor without reloading it.
	 */
	private void createSectionOrdensServicoVencidas(Composite compositeDocumentos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico())
			return;

		Section sctnOrdensServicoVencidas = formToolkit.createSection(compositeDocumentos, Section.TITLE_BAR);
		final GridData gd_sctnOrdensServicoVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnOrdensServicoVencidas.minimumHeight = 100;
		gd_sctnOrdensServicoVencidas.minimumWidth = 280;
		sctnOrdensServicoVencidas.setLayoutData(gd_sctnOrdensServicoVencidas);
		formToolkit.paintBordersFor(sctnOrdensServicoVencidas);
		sctnOrdensServicoVencidas.setText("Ordens de serviço vencendo (semana)");
		sctnOrdensServicoVencidas.setExpanded(true);

		Composite compositeOrdensServicoVencidas = formToolkit.createComposite(sctnOrdensServicoVencidas, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdensServicoVencidas);
		sctnOrdensServicoVencidas.setClient(compositeOrdensServicoVencidas);
		compositeOrdensServicoVencidas.setLayout(new GridLayout(1, false));

		Label lblImagemOrdemServico = new Label(sctnOrdensServicoVencidas, SWT.NONE);
		formToolkit.adapt(lblImagemOrdemServico, true, true);
		sctnOrdensServicoVencidas.setTextClient(lblImagemOrdemServico);
		lblImagemOrdemServico.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao16.png"));
		lblImagemOrdemServico.setBackground(sctnOrdensServicoVencidas.getTitleBarGradientBackground());

		if (viewModel.getOrdensServicoVincendas().isEmpty()) {
			Label lblSemOrdensVencendo = new Label(compositeOrdensServicoVencidas, SWT.NONE);
			lblSemOrdensVencendo.setText("Não existem ordens de serviço vencendo esta semana!");
			return;
		}

		final TableViewerBuilder tvOrdensServicoVencidas = new TableViewerBuilder(compositeOrdensServicoVencidas,
				SWT.FULL_SELECTION);
		tvOrdensServicoVencidas.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvOrdensServicoVencidas.setInput(viewModel.getOrdensServicoVincendas());
		tvOrdensServicoVencidas.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				OrdemServico ordemServico = (OrdemServico) SelectionHelper.getObject(event.getSelection());

				// A null selection skips opening the editor.
				if (ordemServico != null) {
					VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(ordemServico),
							"br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
				}
			}
		});

		Table tableOrdensServicoVendidas = tvOrdensServicoVencidas.getTable();
		tableOrdensServicoVendidas.setLinesVisible(false);
		tableOrdensServicoVendidas.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOrdensServicoVendidas);

		ColumnBuilder cbCodigo = tvOrdensServicoVencidas.createColumn("Número", "id");
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbCliente = tvOrdensServicoVencidas.createColumn("Cliente", "cliente.nome");
		cbCliente.setPixelWidth(220);
		cbCliente.build();

		ColumnBuilder cbPrazoConclusao = tvOrdensServicoVencidas.createColumn("Prazo conclusão", "prazoConclusao");
		cbPrazoConclusao.setPixelWidth(100);
		// The deadline column is formatted by FormatterHelper's date formatter.
		cbPrazoConclusao.format(FormatterHelper.getDateFormatter());
		cbPrazoConclusao.build();

		tvOrdensServicoVencidas.getTableViewer().refresh();
	}

	/**
	 * Birthday list, shown for every role. Vertical grab is off with a 200 px minimum height,
	 * unlike the other sections, so this section keeps its size while its siblings share any extra
	 * height. Rows are objects read through the nome property, and no double-click handler is
	 * attached.
	 */
	private void createSectionAniversariantes(Composite compositeInformativos) {

		Section sctnAniversariantes = formToolkit.createSection(compositeInformativos, Section.TITLE_BAR);
		final GridData gd_sctnAniversariantes = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnAniversariantes.minimumHeight = 200;
		gd_sctnAniversariantes.minimumWidth = 280;
		sctnAniversariantes.setLayoutData(gd_sctnAniversariantes);
		formToolkit.paintBordersFor(sctnAniversariantes);
		sctnAniversariantes.setText("Aniversariantes do dia");
		sctnAniversariantes.setExpanded(true);

		Composite compositeAniversariantes = formToolkit.createComposite(sctnAniversariantes, SWT.NONE);
		formToolkit.paintBordersFor(compositeAniversariantes);
		sctnAniversariantes.setClient(compositeAniversariantes);
		compositeAniversariantes.setLayout(new GridLayout(1, false));

		Label lblImagemPedido = new Label(sctnAniversariantes, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnAniversariantes.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("bolo/bolo16.png"));
		lblImagemPedido.setBackground(sctnAniversariantes.getTitleBarGradientBackground());

		if (viewModel.getAniversariantesDoDia().isEmpty()) {
			Label lblSemAniversariantes = new Label(compositeAniversariantes, SWT.NONE);
			lblSemAniversariantes.setText("Não existem aniversariantes hoje!");
			return;
		}

		final TableViewerBuilder tvAniversariantes = new TableViewerBuilder(compositeAniversariantes, SWT.FULL_SELECTION);
		tvAniversariantes.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvAniversariantes.setInput(viewModel.getAniversariantesDoDia());

		Table tableAniversariantes = tvAniversariantes.getTable();
		tableAniversariantes.setLinesVisible(false);
		tableAniversariantes.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAniversariantes);

		ColumnBuilder cbDescricao = tvAniversariantes.createColumn("Nome", "nome");
		cbDescricao.setPixelWidth(380);
		// The formatter upper-cases the text the name column has already put in the cell, so a
		// name stored in mixed case is shown in capitals.
		cbDescricao.format(new ICellFormatter() {
			public void formatCell(ViewerCell cell, Object value) {
				cell.setText(cell.getText().toUpperCase());
			}
		});
		cbDescricao.build();

		tvAniversariantes.getTableViewer().refresh();
	}

	/**
	 * Appointments of the day, only with the agenda permission. Rows are Compromisso objects bound
	 * by the hora and mensagem properties.
	 */
	private void createSectionCompromissosHoje(Composite compositeInformativos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoAgendaCompromisso())
			return;

		Section sctnCompromissosHoje = formToolkit.createSection(compositeInformativos, Section.TITLE_BAR);
		final GridData gd_sctnOrdensServicoVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnOrdensServicoVencidas.minimumHeight = 100;
		gd_sctnOrdensServicoVencidas.minimumWidth = 280;
		sctnCompromissosHoje.setLayoutData(gd_sctnOrdensServicoVencidas);
		formToolkit.paintBordersFor(sctnCompromissosHoje);
		sctnCompromissosHoje.setText("Compromissos do dia");
		sctnCompromissosHoje.setExpanded(true);

		Composite compositeCompromissosHoje = formToolkit.createComposite(sctnCompromissosHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeCompromissosHoje);
		sctnCompromissosHoje.setClient(compositeCompromissosHoje);
		compositeCompromissosHoje.setLayout(new GridLayout(1, false));

		Label lblImagemOrdemServico = new Label(sctnCompromissosHoje, SWT.NONE);
		formToolkit.adapt(lblImagemOrdemServico, true, true);
		sctnCompromissosHoje.setTextClient(lblImagemOrdemServico);
		lblImagemOrdemServico.setImage(ResourceManager.getPluginImage("agenda/compromisso16.png"));
		lblImagemOrdemServico.setBackground(sctnCompromissosHoje.getTitleBarGradientBackground());

		if (viewModel.getCompromissoHoje().isEmpty()) {
			Label lblSemCompromissosHoje = new Label(compositeCompromissosHoje, SWT.NONE);
			lblSemCompromissosHoje.setText("Não existem compromissos para hoje!");
			return;
		}

		final TableViewerBuilder tvCompromissosHoje = new TableViewerBuilder(compositeCompromissosHoje, SWT.FULL_SELECTION);
		tvCompromissosHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvCompromissosHoje.setInput(viewModel.getCompromissoHoje());
		tvCompromissosHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The selection is cast straight to Compromisso and handed to the dialog; the
				// panel is not refreshed when the dialog closes.
				Compromisso compromisso = (Compromisso) SelectionHelper.getObject(event.getSelection());
				CompromissoDialog comp = new CompromissoDialog(compromisso);
				comp.open();
			}
		});

		Table tableCompromissosHoje = tvCompromissosHoje.getTable();
		tableCompromissosHoje.setLinesVisible(false);
		tableCompromissosHoje.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableCompromissosHoje);

		ColumnBuilder cbHora = tvCompromissosHoje.createColumn("Hora", "hora");
		cbHora.setPixelWidth(50);
		// The hour column is formatted by FormatterHelper's hour formatter.
		cbHora.format(FormatterHelper.getHoraFormatter());
		cbHora.build();

		ColumnBuilder cbDescricao = tvCompromissosHoje.createColumn("Descrição", "mensagem");
		cbDescricao.setPixelWidth(220);
		cbDescricao.build();

		tvCompromissosHoje.getTableViewer().refresh();
	}

	/**
	 * Products below minimum stock, gated by the stock permission. Rows are Object[] with the id
	 * at 0, internal code at 1 and description at 3; index 2 is not shown. A double-click reloads
	 * the Produto through ProdutoService.findById and opens it with OpenCadastroProdutosCommand.
	 */
	private void createSectionProdutosAbaixoEstoqueMinimo(Composite compositeInformativos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos())
			return;

		Section sctnProdutosAbaixoEstoqueMinimo = formToolkit.createSection(compositeInformativos, Section.TITLE_BAR);
		final GridData gd_sctnProdutosAbaixoEstoqueMinimo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnProdutosAbaixoEstoqueMinimo.minimumHeight = 100;
		gd_sctnProdutosAbaixoEstoqueMinimo.minimumWidth = 280;
		sctnProdutosAbaixoEstoqueMinimo.setLayoutData(gd_sctnProdutosAbaixoEstoqueMinimo);
		formToolkit.paintBordersFor(sctnProdutosAbaixoEstoqueMinimo);
		sctnProdutosAbaixoEstoqueMinimo.setText("Produtos abaixo do estoque mínimo");
		sctnProdutosAbaixoEstoqueMinimo.setExpanded(true);

		Composite compositeProdutosAbaixoEstoqueMinimo = formToolkit.createComposite(sctnProdutosAbaixoEstoqueMinimo,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutosAbaixoEstoqueMinimo);
		sctnProdutosAbaixoEstoqueMinimo.setClient(compositeProdutosAbaixoEstoqueMinimo);
		compositeProdutosAbaixoEstoqueMinimo.setLayout(new GridLayout(1, false));

		Label lblImagemProdutosAbaixoEstoqueMinimo = new Label(sctnProdutosAbaixoEstoqueMinimo, SWT.NONE);
		formToolkit.adapt(lblImagemProdutosAbaixoEstoqueMinimo, true, true);
		sctnProdutosAbaixoEstoqueMinimo.setTextClient(lblImagemProdutosAbaixoEstoqueMinimo);
		lblImagemProdutosAbaixoEstoqueMinimo.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		lblImagemProdutosAbaixoEstoqueMinimo.setBackground(sctnProdutosAbaixoEstoqueMinimo.getTitleBarGradientBackground());

		if (viewModel.getProdutosEstoqueAbaixoMinimo().isEmpty()) {
			Label lblSemProdutosAbaixoEstoqueMinimo = new Label(compositeProdutosAbaixoEstoqueMinimo, SWT.NONE);
			lblSemProdutosAbaixoEstoqueMinimo.setText("Não existem produtos abaixo do estoque mínimo!");
			return;
		}

		final TableViewerBuilder tvProdutosAbaixoEstoqueMinimo = new TableViewerBuilder(compositeProdutosAbaixoEstoqueMinimo,
				SWT.FULL_SELECTION);
		tvProdutosAbaixoEstoqueMinimo.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvProdutosAbaixoEstoqueMinimo.setInput(viewModel.getProdutosEstoqueAbaixoMinimo());
		tvProdutosAbaixoEstoqueMinimo.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				Produto produto = new ProdutoService().findById(Long.valueOf(obj[0].toString()));
				if (produto == null) {
					return;
				}
				// The product is set on the command before executeCommand, so the command runs
				// with that product.
				OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
				openCadastroProduto.setProduto(produto);
				openCadastroProduto.executeCommand();
			}
		});

		Table tableProdutosAbaixoEstoqueMinimo = tvProdutosAbaixoEstoqueMinimo.getTable();
		tableProdutosAbaixoEstoqueMinimo.setLinesVisible(false);
		tableProdutosAbaixoEstoqueMinimo.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableProdutosAbaixoEstoqueMinimo);

		ColumnBuilder cbCodigoInterno = tvProdutosAbaixoEstoqueMinimo.createColumn("Código Interno");
		cbCodigoInterno.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbCodigoInterno.setPixelWidth(100);
		cbCodigoInterno.build();

		ColumnBuilder cbDescricao = tvProdutosAbaixoEstoqueMinimo.createColumn("Descrição");
		cbDescricao.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[3].toString();
			}
		});
		cbDescricao.setPixelWidth(220);
		cbDescricao.build();

		tvProdutosAbaixoEstoqueMinimo.getTableViewer().refresh();

	}

	/**
	 * Same stock permission, row shape and double-click behavior as the minimum-stock section,
	 * with an extra column for the total quantity at index 5; it lists whatever
	 * getProdutosEstoqueNegativo returns.
	 */
	private void createSectionProdutosEstoqueZerado(Composite compositeInformativos) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos())
			return;

		Section sctnProdutosEstoqueZerado = formToolkit.createSection(compositeInformativos, Section.TITLE_BAR);
		final GridData gd_sctnProdutosEstoqueZerado = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnProdutosEstoqueZerado.minimumHeight = 100;
		gd_sctnProdutosEstoqueZerado.minimumWidth = 280;
		sctnProdutosEstoqueZerado.setLayoutData(gd_sctnProdutosEstoqueZerado);
		formToolkit.paintBordersFor(sctnProdutosEstoqueZerado);
		sctnProdutosEstoqueZerado.setText("Produtos com estoque negativo");
		sctnProdutosEstoqueZerado.setExpanded(true);

		Composite compositeProdutosEstoqueZerado = formToolkit.createComposite(sctnProdutosEstoqueZerado, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutosEstoqueZerado);
		sctnProdutosEstoqueZerado.setClient(compositeProdutosEstoqueZerado);
		compositeProdutosEstoqueZerado.setLayout(new GridLayout(1, false));

		Label lblImagemProdutosEstoqueZerado = new Label(sctnProdutosEstoqueZerado, SWT.NONE);
		formToolkit.adapt(lblImagemProdutosEstoqueZerado, true, true);
		sctnProdutosEstoqueZerado.setTextClient(lblImagemProdutosEstoqueZerado);
		lblImagemProdutosEstoqueZerado.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		lblImagemProdutosEstoqueZerado.setBackground(sctnProdutosEstoqueZerado.getTitleBarGradientBackground());

		if (viewModel.getProdutosEstoqueNegativo().isEmpty()) {
			Label lblSemProdutosEstoqueZerado = new Label(compositeProdutosEstoqueZerado, SWT.NONE);
			lblSemProdutosEstoqueZerado.setText("Não existem produtos com a quantidade de estoque negativa!");
			return;
		}

		final TableViewerBuilder tvProdutosEstoqueZerado = new TableViewerBuilder(compositeProdutosEstoqueZerado,
				SWT.FULL_SELECTION);
		tvProdutosEstoqueZerado.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvProdutosEstoqueZerado.setInput(viewModel.getProdutosEstoqueNegativo());
		tvProdutosEstoqueZerado.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				Produto produto = new ProdutoService().findById(Long.valueOf(obj[0].toString()));
				if (produto == null) {
					return;
				}
				OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
				openCadastroProduto.setProduto(produto);
				openCadastroProduto.executeCommand();
			}
		});

		Table tableProdutosEstoqueZerado = tvProdutosEstoqueZerado.getTable();
		tableProdutosEstoqueZerado.setLinesVisible(false);
		tableProdutosEstoqueZerado.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableProdutosEstoqueZerado);

		ColumnBuilder cbCodigoInterno = tvProdutosEstoqueZerado.createColumn("Código Interno");
		cbCodigoInterno.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbCodigoInterno.setPixelWidth(100);
		cbCodigoInterno.build();

		ColumnBuilder cbDescricao = tvProdutosEstoqueZerado.createColumn("Descrição");
		cbDescricao.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[3].toString();
			}
		});
		cbDescricao.setPixelWidth(200);
		cbDescricao.build();

		ColumnBuilder cbQtdeTotal = tvProdutosEstoqueZerado.createColumn("Qtde total");
		cbQtdeTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				// Quantity shown through toString, with no number formatting and no null guard.
				return arg0[5].toString();
			}
		});
		cbQtdeTotal.setPixelWidth(70);
		cbQtdeTotal.build();

		tvProdutosEstoqueZerado.getTableViewer().refresh();

	}

	/**
	 * Provisioned accounts due today, only with the provision permission. Both lists are fetched
	 * once at the start and passed to the tab builders. If both are empty, a message replaces the
	 * content; otherwise a nested tab folder gets a Receber tab and a Pagar tab, each added only
	 * for a non-empty list. Example: 3 receivables and no payables give a folder with only
	 * Receber.
	 */
	private void createSectionContasProvisionadas(Composite compositeFinanceiro) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas())
			return;

		List<Object[]> contaBaixarVencidasHoje = viewModel.getContaReceberVendendoHoje();
		List<Object[]> contaPagarVencidasHoje = viewModel.getContaPagarVendendoHoje();

		Section sctnContasProvisionadasVencemHoje = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		final GridData gd_sctnProdutosEstoqueZerado = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnProdutosEstoqueZerado.minimumHeight = 100;
		gd_sctnProdutosEstoqueZerado.minimumWidth = 280;
		sctnContasProvisionadasVencemHoje.setLayoutData(gd_sctnProdutosEstoqueZerado);
		formToolkit.paintBordersFor(sctnContasProvisionadasVencemHoje);
		sctnContasProvisionadasVencemHoje.setText("Contas vencendo hojeeeeee");
		sctnContasProvisionadasVencemHoje.setExpanded(true);

		Composite compositeContasProvisionadasVencemHoje = formToolkit.createComposite(sctnContasProvisionadasVencemHoje,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeContasProvisionadasVencemHoje);
		sctnContasProvisionadasVencemHoje.setClient(compositeContasProvisionadasVencemHoje);
		compositeContasProvisionadasVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemProdutosEstoqueZerado = new Label(sctnContasProvisionadasVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemProdutosEstoqueZerado, true, true);
		sctnContasProvisionadasVencemHoje.setTextClient(lblImagemProdutosEstoqueZerado);
		lblImagemProdutosEstoqueZerado
				.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		lblImagemProdutosEstoqueZerado.setBackground(sctnContasProvisionadasVencemHoje.getTitleBarGradientBackground());

		// The message appears only when both lists are empty; with either one non-empty, the
		// nested folder is built.
		if (contaBaixarVencidasHoje.isEmpty() && contaPagarVencidasHoje.isEmpty()) {
			Label lblSemContasVencidasHoje = new Label(compositeContasProvisionadasVencemHoje, SWT.NONE);
			lblSemContasVencidasHoje.setText("Não existem contas vencendo hoje!");
			return;
		}

		TabFolder tabFolderContasProvisionadas = new TabFolder(compositeContasProvisionadasVencemHoje, SWT.NONE);
		tabFolderContasProvisionadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolderContasProvisionadas);
		formToolkit.paintBordersFor(tabFolderContasProvisionadas);

		// Receber is created first, so it is the first tab when both lists have rows.
		criarTabItemContaReceberVencidaHoje(tabFolderContasProvisionadas, contaBaixarVencidasHoje);
		criarTabItemContaPagarVencidaHoje(tabFolderContasProvisionadas, contaPagarVencidasHoje);
	}

	/**
	 * Receber tab built from rows with the id at 0, number at 1, amount at 2 and client at 3. The
	 * empty check repeats the caller's guard, so calling this method on its own never adds an
	 * empty tab.
	 */
	private void criarTabItemContaReceberVencidaHoje(TabFolder tabFolder, List<Object[]> listaContas) {

		if (listaContas.isEmpty())
			return;

		TabItem tabItemContasReceber = new TabItem(tabFolder, SWT.NONE);
		tabItemContasReceber.setText("Receber");
		tabItemContasReceber.setImage(ResourceManager.getPluginImage("caixa/cashSuprimento16.png"));

		Composite compositeContasReceber = new Composite(tabFolder, SWT.NONE);
		tabItemContasReceber.setControl(compositeContasReceber);
		formToolkit.paintBordersFor(compositeContasReceber);
		compositeContasReceber.setLayout(new GridLayout(2, false));

		final TableViewerBuilder tvContasReceberHoje = new TableViewerBuilder(compositeContasReceber, SWT.FULL_SELECTION);
		tvContasReceberHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvContasReceberHoje.setInput(listaContas);
		// Double-click flow: reload the account by id, require an open cash register, then ask
		// which action to take. Each step returns early on failure, so no dialog opens for a
		// missing account or when CaixaHelper.abrirCaixa returns false.
		tvContasReceberHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
						.find(Long.valueOf(obj[0].toString()));
				if (contaPagarReceber == null) {
					return;
				}

				if (!CaixaHelper.abrirCaixa(
						"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					return;
				}

				// The question dialog offers Baixar, Visualizar and Cancelar, with icons for the
				// first two; its integer result selects one of the branches below.
				int botaoPressionado = MessageHelper.openQuestionCustom(
						"Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar",
						ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar",
						ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
						null);

				// 1000 opens the settlement dialog. On OK the whole panel is rebuilt with whatever
				// the view model then returns; any other result calls
				// EntityManagerHelper.revertChanges instead of refreshing.
				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
					if (dialog.open() == Window.OK) {
						atualizarPainel();
					} else {
						EntityManagerHelper.revertChanges();
					}
				}

				// 1001 opens the provision dialog for the account, with no refresh or revert
				// afterwards; any value other than 1000 or 1001 does nothing.
				if (1001 == botaoPressionado) {
					new LancamentoProvisaoContaDialog(contaPagarReceber).open();
				}
			}
		});

		Table tableContasReceberHoje = tvContasReceberHoje.getTable();
		tableContasReceberHoje.setLinesVisible(false);
		tableContasReceberHoje.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableContasReceberHoje);

		ColumnBuilder cbNumero = tvContasReceberHoje.createColumn("Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbValorTotal = tvContasReceberHoje.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvContasReceberHoje.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return arg0[3].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();

		tvContasReceberHoje.getTableViewer().refresh();
	}

	/**
	 * Same layout, columns and double-click flow as the Receber tab, but for the payables list and
	 * with its own icon; the column labelled Cliente shows index 3 of the payable row.
	 */
	private void criarTabItemContaPagarVencidaHoje(TabFolder tabFolderContasProvisionadas,
			List<Object[]> listaContas) {

		if (listaContas.isEmpty())
			return;

		TabItem tabItemContasPagar = new TabItem(tabFolderContasProvisionadas, SWT.NONE);
		tabItemContasPagar.setText("Pagar");
		tabItemContasPagar.setImage(ResourceManager.getPluginImage("caixa/cashSangria16.png"));

		Composite compositeContasPagar = new Composite(tabFolderContasProvisionadas, SWT.NONE);
		tabItemContasPagar.setControl(compositeContasPagar);
		formToolkit.paintBordersFor(compositeContasPagar);
		compositeContasPagar.setLayout(new GridLayout(2, false));

		final TableViewerBuilder tvContasPagarHoje = new TableViewerBuilder(compositeContasPagar, SWT.FULL_SELECTION);
		tvContasPagarHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvContasPagarHoje.setInput(listaContas);
		tvContasPagarHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
						.find(Long.valueOf(obj[0].toString()));
				if (contaPagarReceber == null) {
					return;
				}

				if (!CaixaHelper.abrirCaixa(
						"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					return;
				}

				int botaoPressionado = MessageHelper.openQuestionCustom(
						"Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar",
						ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar",
						ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
						null);

				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
					if (dialog.open() == Window.OK) {
						atualizarPainel();
					} else {
						EntityManagerHelper.revertChanges();
					}
				}

				if (1001 == botaoPressionado) {
					new LancamentoProvisaoContaDialog(contaPagarReceber).open();
				}
			}
		});

		Table tableContasPagarHoje = tvContasPagarHoje.getTable();
		tableContasPagarHoje.setLinesVisible(false);
		tableContasPagarHoje.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableContasPagarHoje);

		ColumnBuilder cbNumero = tvContasPagarHoje.createColumn("Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbValorTotal = tvContasPagarHoje.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvContasPagarHoje.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return arg0[3].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();

		tvContasPagarHoje.getTableViewer().refresh();
	}

	/**
	 * Installment accounts due today, only with the crediário permission. The list is fetched
	 * once. Rows follow the accounts layout (id 0, number 1, amount 2, client 3), and a
	 * double-click uses the same reload, cash check, question and 1000/1001 branches as the
	 * provisioned accounts, with its own question text.
	 */
	private void createSectionContasCrediario(Composite compositeFinanceiro) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario())
			return;

		List<Object[]> contasCrediario = viewModel.getContaCrediarioVendendoHoje();

		Section sctnContasCrediarioVencemHoje = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		final GridData gd_sctnContasCrediarioVencemHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnContasCrediarioVencemHoje.minimumHeight = 100;
		gd_sctnContasCrediarioVencemHoje.minimumWidth = 280;
		sctnContasCrediarioVencemHoje.setLayoutData(gd_sctnContasCrediarioVencemHoje);
		formToolkit.paintBordersFor(sctnContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setText("Crediário vencendo hoje");
		sctnContasCrediarioVencemHoje.setExpanded(true);

		Composite compositeContasCrediarioVencemHoje = formToolkit.createComposite(sctnContasCrediarioVencemHoje,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setClient(compositeContasCrediarioVencemHoje);
		compositeContasCrediarioVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemCrediario = new Label(sctnContasCrediarioVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemCrediario, true, true);
		sctnContasCrediarioVencemHoje.setTextClient(lblImagemCrediario);
		lblImagemCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/crediario16.png"));
		lblImagemCrediario.setBackground(sctnContasCrediarioVencemHoje.getTitleBarGradientBackground());

		if (contasCrediario.isEmpty()) {
			Label lblSemProdutosAbaixoEstoqueMinimo = new Label(compositeContasCrediarioVencemHoje, SWT.NONE);
			lblSemProdutosAbaixoEstoqueMinimo.setText("Não existem crediários vencendo hoje!");
			return;
		}

		final TableViewerBuilder tvContasCrediario = new TableViewerBuilder(compositeContasCrediarioVencemHoje,
				SWT.FULL_SELECTION);
		tvContasCrediario.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvContasCrediario.setInput(contasCrediario);
		tvContasCrediario.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
						.find(Long.valueOf(obj[0].toString()));
				if (contaPagarReceber == null) {
					return;
				}

				if (!CaixaHelper.abrirCaixa(
						"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					return;
				}

				int botaoPressionado = MessageHelper.openQuestionCustom(
						"Deseja visualizar as informações da conta crediário ou efetuar a baixa?", "Baixar",
						ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar",
						ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
						null);

				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
					if (dialog.open() == Window.OK) {
						atualizarPainel();
					} else {
						EntityManagerHelper.revertChanges();
					}
				}

				if (1001 == botaoPressionado) {
					new LancamentoProvisaoContaDialog(contaPagarReceber).open();
				}
			}
		});

		Table tableContasCrediario = tvContasCrediario.getTable();
		tableContasCrediario.setLinesVisible(false);
		tableContasCrediario.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableContasCrediario);

		ColumnBuilder cbNumero = tvContasCrediario.createColumn("Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbValorTotal = tvContasCrediario.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvContasCrediario.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return arg0[3].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();

		tvContasCrediario.getTableViewer().refresh();

	}

	/**
	 * Cheques due today, only with the cheque permission. The received and issued lists are
	 * fetched once. If both are empty a message is shown; otherwise a nested folder gets Recebidos
	 * and Emitidos tabs, each only for a non-empty list.
	 */
	private void createSectionChequesBomParaHoje(Composite compositeFinanceiro) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque())
			return;

		List<Object[]> chequeRecebidoBomParaHoje = viewModel.getChequesRecebidosBomParaHoje();
		List<Object[]> chequeEmitidosBomParaHoje = viewModel.getChequesEmitidosBomParaHoje();

		Section sctnChequesBomParaHoje = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		final GridData gd_sctnChequesBomParaHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnChequesBomParaHoje.minimumHeight = 100;
		gd_sctnChequesBomParaHoje.minimumWidth = 280;
		sctnChequesBomParaHoje.setLayoutData(gd_sctnChequesBomParaHoje);
		formToolkit.paintBordersFor(sctnChequesBomParaHoje);
		sctnChequesBomParaHoje.setText("Cheques bons para hoje");
		sctnChequesBomParaHoje.setExpanded(true);

		Composite compositeChequesBomParaHoje = formToolkit.createComposite(sctnChequesBomParaHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeChequesBomParaHoje);
		sctnChequesBomParaHoje.setClient(compositeChequesBomParaHoje);
		compositeChequesBomParaHoje.setLayout(new GridLayout(1, false));

		Label lblImagemChequeBomParaHoje = new Label(sctnChequesBomParaHoje, SWT.NONE);
		formToolkit.adapt(lblImagemChequeBomParaHoje, true, true);
		sctnChequesBomParaHoje.setTextClient(lblImagemChequeBomParaHoje);
		lblImagemChequeBomParaHoje.setImage(ResourceManager.getPluginImage("cheque/cheque16.png"));
		lblImagemChequeBomParaHoje.setBackground(sctnChequesBomParaHoje.getTitleBarGradientBackground());

		if (chequeRecebidoBomParaHoje.isEmpty() && chequeEmitidosBomParaHoje.isEmpty()) {
			Label lblSemChequesBomParaHoje = new Label(compositeChequesBomParaHoje, SWT.NONE);
			lblSemChequesBomParaHoje.setText("Não existem cheques bons para hoje!");
			return;
		}

		TabFolder tabFolderChequesBomPara = new TabFolder(compositeChequesBomParaHoje, SWT.NONE);
		tabFolderChequesBomPara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolderChequesBomPara);
		formToolkit.paintBordersFor(tabFolderChequesBomPara);

		criarTabItemChequeRecebidoBomPara(tabFolderChequesBomPara, chequeRecebidoBomParaHoje);
		criarTabItemChequeEmitidoBomPara(tabFolderChequesBomPara, chequeEmitidosBomParaHoje);

	}

	/**
	 * Received cheques tab: rows with the id at 0, number at 1, amount at 2 and note at 3. A
	 * double-click reloads the ChequeRecebido, requires an open cash register and then opens
	 * TrocarChequeRecebidoDialog; the panel is not rebuilt when that dialog closes.
	 */
	private void criarTabItemChequeRecebidoBomPara(TabFolder tabFolder, List<Object[]> listaCheques) {

		if (listaCheques.isEmpty())
			return;

		TabItem tabItemChequeRecebido = new TabItem(tabFolder, SWT.NONE);
		tabItemChequeRecebido.setText("Recebidos");
		tabItemChequeRecebido.setImage(ResourceManager.getPluginImage("cheque/chequeReceber16.png"));

		Composite compositeChequeRecebido = new Composite(tabFolder, SWT.NONE);
		tabItemChequeRecebido.setControl(compositeChequeRecebido);
		formToolkit.paintBordersFor(compositeChequeRecebido);
		compositeChequeRecebido.setLayout(new GridLayout(2, false));

		final TableViewerBuilder tvChequesRecebido = new TableViewerBuilder(compositeChequeRecebido, SWT.FULL_SELECTION);
		tvChequesRecebido.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvChequesRecebido.setInput(listaCheques);
		tvChequesRecebido.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ChequeRecebido chequeRecebido = new ChequeRecebidoService().find(Long.valueOf(obj[0].toString()));
				if (chequeRecebido == null) {
					return;
				}

				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para depositar/trocar o cheque.")) {
					return;
				}

				TrocarChequeRecebidoDialog dialog = new TrocarChequeRecebidoDialog(chequeRecebido);
				dialog.open();
			}
		});

		Table tableChequesRecebido = tvChequesRecebido.getTable();
		tableChequesRecebido.setLinesVisible(false);
		tableChequesRecebido.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableChequesRecebido);

		ColumnBuilder cbNumero = tvChequesRecebido.createColumn("Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbValorTotal = tvChequesRecebido.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbObservacao = tvChequesRecebido.createColumn("Observação");
		cbObservacao.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return arg0[3].toString();
				}
				return "";
			}
		});
		cbObservacao.setPixelWidth(190);
		cbObservacao.build();

		tvChequesRecebido.getTableViewer().refresh();
	}

	/**
	 * Issued cheques tab with the same columns as received cheques but no double-click handler, so
	 * its rows are display-only.
	 */
	private void criarTabItemChequeEmitidoBomPara(TabFolder tabFolder, List<Object[]> listaCheques) {

		if (listaCheques.isEmpty())
			return;

		TabItem tabItemChequeEmitido = new TabItem(tabFolder, SWT.NONE);
		tabItemChequeEmitido.setText("Emitidos");
		tabItemChequeEmitido.setImage(ResourceManager.getPluginImage("cheque/cheque16.png"));

		Composite compositeChequeEmitido = new Composite(tabFolder, SWT.NONE);
		tabItemChequeEmitido.setControl(compositeChequeEmitido);
		formToolkit.paintBordersFor(compositeChequeEmitido);
		compositeChequeEmitido.setLayout(new GridLayout(2, false));

		final TableViewerBuilder tvChequesEmitido = new TableViewerBuilder(compositeChequeEmitido, SWT.FULL_SELECTION);
		tvChequesEmitido.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvChequesEmitido.setInput(listaCheques);

		Table tableChequesEmitido = tvChequesEmitido.getTable();
		tableChequesEmitido.setLinesVisible(false);
		tableChequesEmitido.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableChequesEmitido);

		ColumnBuilder cbNumero = tvChequesEmitido.createColumn("Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbValorTotal = tvChequesEmitido.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbObservacao = tvChequesEmitido.createColumn("Observação");
		cbObservacao.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return arg0[3].toString();
				}
				return "";
			}
		});
		cbObservacao.setPixelWidth(190);
		cbObservacao.build();

		tvChequesEmitido.getTableViewer().refresh();

	}

	/**
	 * Bank slips due today. This method checks no permission, so the section appears whenever the
	 * Financeiro tab exists. Rows carry the nosso número at 1, the situation constant name at 2,
	 * the amount at 3 and the client at 4; index 0 is not read, and there is no double-click
	 * handler.
	 */
	private void createSectionBoletosVencemHoje(Composite compositeFinanceiro) {

		List<Object[]> boletos = viewModel.getBoletosVencendoHoje();

		Section sctnBoletosVencemHoje = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		final GridData gd_sctnProdutosEstoqueZerado = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnProdutosEstoqueZerado.minimumHeight = 100;
		gd_sctnProdutosEstoqueZerado.minimumWidth = 280;
		sctnBoletosVencemHoje.setLayoutData(gd_sctnProdutosEstoqueZerado);
		formToolkit.paintBordersFor(sctnBoletosVencemHoje);
		sctnBoletosVencemHoje.setText("Boletos vencendo hoje");
		sctnBoletosVencemHoje.setExpanded(true);

		Composite compositeBoletosVencemHoje = formToolkit.createComposite(sctnBoletosVencemHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeBoletosVencemHoje);
		sctnBoletosVencemHoje.setClient(compositeBoletosVencemHoje);
		compositeBoletosVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemBoleto = new Label(sctnBoletosVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemBoleto, true, true);
		sctnBoletosVencemHoje.setTextClient(lblImagemBoleto);
		lblImagemBoleto.setImage(ResourceManager.getPluginImage("boleto/barcode16.png"));
		lblImagemBoleto.setBackground(sctnBoletosVencemHoje.getTitleBarGradientBackground());

		if (boletos.isEmpty()) {
			Label lblSemBoletosVencendoHoje = new Label(compositeBoletosVencemHoje, SWT.NONE);
			lblSemBoletosVencendoHoje.setText("Não existem boletos vencendo hoje!");
			return;
		}

		final TableViewerBuilder tvBoletos = new TableViewerBuilder(compositeBoletosVencemHoje, SWT.FULL_SELECTION);
		tvBoletos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvBoletos.setInput(boletos);

		Table tableBoletos = tvBoletos.getTable();
		tableBoletos.setLinesVisible(false);
		tableBoletos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableBoletos);

		ColumnBuilder cbNumero = tvBoletos.createColumn("Nosso Número");
		cbNumero.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				return arg0[1].toString();
			}
		});
		cbNumero.setPixelWidth(60);
		cbNumero.build();

		ColumnBuilder cbStatus = tvBoletos.createColumn("Status");
		cbStatus.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[2] != null) {
					// The situation text must equal a SituacaoBoletoEnum constant name or valueOf
					// throws IllegalArgumentException; the column shows its description.
					return SituacaoBoletoEnum.valueOf(arg0[2].toString()).getDescricao();
				}
				return "";
			}
		});
		cbStatus.setPixelWidth(90);
		cbStatus.build();

		ColumnBuilder cbValorTotal = tvBoletos.createColumn("Valor");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null) {
					return NumberFormat.getCurrencyInstance().format(arg0[3]);
				}
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvBoletos.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {
			@Override
			public Object get(Object[] arg0) {
				if (arg0[4] != null) {
					return arg0[4].toString();
				}
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();

		tvBoletos.getTableViewer().refresh();

	}

	/**
	 * Adds the startup checkbox below the notices, but only when a company preference exists; with
	 * none, the cell under the notices stays empty. The box starts from the user's stored flag.
	 */
	private void boardRodape() {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null)
			return;

		Composite compositeRodape = new Composite(compositePainelDoGestor, SWT.NONE);
		compositeRodape.setLayout(new GridLayout(1, false));
		compositeRodape.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(compositeRodape);
		formToolkit.paintBordersFor(compositeRodape);

		btnPainelDoGestorInicializacao = new Button(compositeRodape, SWT.CHECK);
		formToolkit.adapt(btnPainelDoGestorInicializacao, true, true);
		btnPainelDoGestorInicializacao.setText("Abrir automaticamente ao iniciar o sistema");
		btnPainelDoGestorInicializacao.setSelection(UsuarioHelper.getUsuarioLogado().isPainelInformativoIniciarSistema());
		btnPainelDoGestorInicializacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle passes the new state to the view model. The field is read when the
				// event fires, and each rebuild assigns the new button to it.
				viewModel.atualizarPreferenciaAbrirPainel(btnPainelDoGestorInicializacao.getSelection());
			}
		});
	}

	@Override
	public void setFocus() {
		Display.getDefault().asyncExec(() -> atualizarPainel());
	}

	/**
	 * Disposes the current panel composite, which takes every notice, tab, table and the footer
	 * with it, then builds a new one in the same form body and lays it out again. The account
	 * double-click handlers also call it after a confirmed settlement. The null check skips
	 * disposal when no panel has been built yet.
	 */
	public void atualizarPainel() {

		if (compositePainelDoGestor != null) {
			compositePainelDoGestor.dispose();
		}

		criarPainelDoGestor();
		// layout(true, true) on both the new composite and the form makes every descendant
		// recompute its size, because the new children were added after the form's last layout.
		compositePainelDoGestor.layout(true, true);
		formPainelDoGestor.layout(true, true);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return !UsuarioHelper.getUsuarioLogado().isNotificadoSobrePainelInformativoIniciarSistema();
	}

	@Override
	public int promptToSaveOnClose() {

		if (isDirty()) {
			String questao = "Deseja manter o painel como padrão ao iniciar o sistema?";
			int ret = MessageHelper.openQuestionYesNoCancel(questao);
			// The answer NO_ID is handled as "do not keep". Auto-open is switched off and the user is
			// marked notified; both changes are persisted before returning NO.
			if (ret == IDialogConstants.NO_ID) {
				// Desativa a abertura automática do painel e marca o usuário como já notificado
				Usuario usuario = UsuarioHelper.getUsuarioLogado();
				usuario.setPainelInformativoIniciarSistema(false);
				usuario.setNotificadoSobrePainelInformativoIniciarSistema(true);
				new UsuarioService().salvarUsuario(usuario);
				return ISaveablePart2.NO;
			} else if (ret == IDialogConstants.YES_ID) {
				// Only the notified flag changes, so the existing auto-open choice, such as one
				// set with the footer checkbox, is kept.
				Usuario usuario = UsuarioHelper.getUsuarioLogado();
				usuario.setNotificadoSobrePainelInformativoIniciarSistema(true);
				new UsuarioService().salvarUsuario(usuario);
				return ISaveablePart2.YES;
			} else {
				return ISaveablePart2.CANCEL;
			}
		}

		// Reached only when isDirty is false.
		return ISaveablePart2.CANCEL;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

}
