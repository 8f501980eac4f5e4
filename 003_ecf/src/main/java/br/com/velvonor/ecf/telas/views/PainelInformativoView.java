/*
 * Builds a welcome dashboard view with four parts: a heading showing the logged-in user's name and
 * photo, a column of status notices, a tab folder of lists due today or this week, and an optional
 * footer checkbox. createPartControl creates the form and heading once. criarPainelInformativo
 * then builds everything under it in one pass, reading data from the shared
 * PainelInformativoViewModel and permissions and settings from static helpers. Each notice and
 * section uses that data to decide whether to render, so the layout depends on role permissions,
 * installed modules and company preferences. Listeners open dialogs, editors or commands, and
 * atualizarPainel disposes and rebuilds the whole panel after a successful write-off.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.commands.AbrirDashboardClienteCommand;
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
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelInformativoViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.dialogs.CertificadoDigitalDialog;
import br.com.velvonor.ecf.telas.dialogs.CompromissoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.dialogs.TrocarChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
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

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Tela que exibe alguns alertas e conta vencidas
 *
 */
public class PainelInformativoView extends ViewPart {

	/**
	 * Per-instance log4j logger. Only the two stock-product double-click handlers write to it, and
	 * they record which user opened the product registration form.
	 */
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Workbench id of this view part. It repeats the class's fully qualified name, and other code
	 * uses it to look up or open this part.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.PainelInformativoView";
	/**
	 * One toolkit is bound to the default display when the field is created. It is reused for
	 * every widget in every rebuild, and all adapt and paintBordersFor calls go through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * A single view-model object lives as long as the view. Every notice, section and listener
	 * reads from it and writes through it, including those rebuilt by atualizarPainel.
	 */
	private PainelInformativoViewModel viewModel = new PainelInformativoViewModel();
	/**
	 * Assigned once in createPartControl. Its body is the parent that criarPainelInformativo
	 * builds into, so atualizarPainel only works after createPartControl has run.
	 */
	private Form formPainelInformativo;
	/**
	 * Root composite of everything below the heading. atualizarPainel disposes it and
	 * criarPainelInformativo replaces it, so after a rebuild the field points at the new
	 * composite.
	 */
	private Composite compositePainelInformativo;
	/**
	 * Reassigned on each build by boardTabFolder. The createTabItem methods read this field
	 * instead of taking a parameter, so they must run after it is set.
	 */
	private TabFolder tabFolder;
	/**
	 * Stays null when the company has no preferences, because boardRodape returns before creating
	 * it. Its selection listener reads it only after it exists.
	 */
	private Button btnPainelInformativoInicializacao;

	/**
	 * Create contents of the view part.
	 */
	public void createPartControl(Composite parent) {

		// FillLayout gives the whole view area to the single form created inside this container.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The form supplies the heading bar, with its title and image, and a body composite that
		// holds the rest of the panel.
		formPainelInformativo = formToolkit.createForm(container);
		// Heading font and colour are set once here and are not touched by later rebuilds, because
		// atualizarPainel only replaces what sits under the body.
		formPainelInformativo.getHead().setFont(SWTResourceManager.getFont("Segoe UI Semibold", 16, SWT.BOLD));
		formPainelInformativo.getHead().setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		formToolkit.paintBordersFor(formPainelInformativo);
		// Heading text is "Bem-Vindo, " followed by the user's name. A logged-in user is required,
		// because getUsuarioLogado is dereferenced here and on the next line with no null check.
		formPainelInformativo.setText(new StringBuilder("Bem-Vindo, ").append(UsuarioHelper.getUsuarioLogado().getNome()).toString());
		// The user's small photo sits beside the heading text. Like the title, it is read only
		// when the view is created.
		formPainelInformativo.setImage(UsuarioHelper.getUsuarioLogado().getFotoUsuarioPequeno());
		// One-column grid so the root composite created by criarPainelInformativo takes the full
		// width of the form body.
		formPainelInformativo.getBody().setLayout(new GridLayout(1, false));

		// The content lives in its own method so atualizarPainel can recreate it without
		// rebuilding the form and heading.
		criarPainelInformativo();
	}

	/**
	 * Creates the white two-column root under the form body and fills it. The order of the three
	 * board calls decides where each block lands, because GridLayout places children left to right
	 * and top to bottom.
	 */
	private void criarPainelInformativo() {

		compositePainelInformativo = new Composite(formPainelInformativo.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositePainelInformativo);
		// Fills and grabs both directions, so the root stretches with the view and its children
		// share all the space.
		compositePainelInformativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Two columns: notices on the left, tab folder on the right. Because the tab folder spans
		// two rows, the third child, the footer, falls into row two, column one, under the
		// notices.
		compositePainelInformativo.setLayout(new GridLayout(2, false));
		compositePainelInformativo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Call order fixes placement: notices take row 1 column 1, the tab folder takes column 2
		// for rows 1 and 2, and the footer takes row 2 column 1. Swapping these calls would move
		// the blocks around.
		boardNotificacoes();
		boardTabFolder();
		boardRodape();
	}

	/**
	 * Builds the left column of notices in a two-column grid. Each notice adds either one widget
	 * spanning both columns or an icon label plus a text label, so every notice fills exactly one
	 * row and later notices stay aligned.
	 */
	private void boardNotificacoes() {

		Composite compositeNotificacoes = new Composite(compositePainelInformativo, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotificacoes);
		// Grabs vertical but not horizontal space, so spare width goes to the tab folder in the
		// other column while this column stretches down.
		GridData gdCompositeNotificacoes = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// Minimum sizes of 230 by 280 pixels keep the notice column readable when the window is
		// small.
		gdCompositeNotificacoes.minimumHeight = 230;
		gdCompositeNotificacoes.minimumWidth = 280;
		compositeNotificacoes.setLayoutData(gdCompositeNotificacoes);
		compositeNotificacoes.setLayout(new GridLayout(2, false));
		compositeNotificacoes.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Date label spans both columns and so takes a full row on its own.
		Label lblLocalData = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		lblLocalData.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblLocalData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// FormatterHelper formats today's date with a mask whose quoted parts are literal text.
		// The result is one long line with the weekday, the day, the month name and the year.
		lblLocalData.setText(FormatterHelper.formatDataMask(new Date(), "EEEEEE',' dd 'de' MMMM 'de' yyyy"));

		// Two empty labels fill one full row of the two-column grid and act as a spacer between
		// the date and the first notice.
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);

		// Notices appear top to bottom in this call order. Each method may add nothing, and the
		// rows close up with no gap when it does.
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

	private void mensagemPreferencia(Composite composite) {

		// Three outcomes. Missing preferences give a link that opens the preferences command.
		// Preferences with no image give a warning row. Preferences with an image give nothing.
		// The helper is called again in the else branch, not cached.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			// Não foram encontradas as preferências do sistema. Direcionar para tela de preferências!
			ImageHyperlink linkPreferenciaNaoEncontrada = formToolkit.createImageHyperlink(composite, SWT.NONE);
			// Same setup as every other link notice: no underline, touch enabled, and spanning
			// both grid columns so the link takes a whole row.
			linkPreferenciaNaoEncontrada.setUnderlined(false);
			linkPreferenciaNaoEncontrada.setTouchEnabled(true);
			linkPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkPreferenciaNaoEncontrada.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkPreferenciaNaoEncontrada.setText("NÃO FORAM ENCONTRADAS AS PREFERÊNCIAS DO SISTEMA!");
			// Only linkActivated does any work. The enter and exit handlers are empty because
			// IHyperlinkListener requires all three methods.
			linkPreferenciaNaoEncontrada.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {

					// Runs the preferences command. Nothing in this listener rebuilds the panel,
					// so this notice stays until atualizarPainel runs or the view is recreated.
					new OpenPreferenciasCommand().executeCommand();
				}

				public void linkEntered(HyperlinkEvent e) {

				}

				public void linkExited(HyperlinkEvent e) {

				}
			});
			linkPreferenciaNaoEncontrada.setToolTipText("Clique para cadastrar as preferências do sistema");
			// Registers the link with the toolkit's focus and keyboard tracking, as every other
			// link notice in this column does.
			formToolkit.adapt(linkPreferenciaNaoEncontrada, true, true);
		}
		else {

			// Reached only when preferences exist. A registered logo adds nothing, so in that case
			// the notice takes no row at all.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getImagem() == null) {

				// The icon label and the wrapping text label take one column each and together
				// fill the row.
				Label lblImagemLogoPreferencia = formToolkit.createLabel(composite, "", SWT.NONE);
				lblImagemLogoPreferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				lblImagemLogoPreferencia.setImage(ImageEnum.ICONE_WARNING.getImage());

				Label lblLogoPreferenciaNaoEncontrada = formToolkit.createLabel(composite, "", SWT.WRAP);
				lblLogoPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
				lblLogoPreferenciaNaoEncontrada.setText("AINDA NÃO FOI CADASTRADA A LOGO DA EMPRESA.");
			}
		}
	}

	private void mensagemCaixa(Composite composite) {

		// Open caixa: an icon and text row with its number and opening date. Closed: a link that
		// runs AbrirFecharCaixaCommand. getCaixaUsuarioLogado is called three times while building
		// the open case.
		if (CaixaHelper.getCaixaUsuarioLogado() != null) {

			Label lblImagemStatusCaixa = formToolkit.createLabel(composite, "", SWT.NONE);
			lblImagemStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblImagemStatusCaixa.setImage(ResourceManager.getPluginImage("caixa/caixa16.png"));

			Label lblStatusCaixa = formToolkit.createLabel(composite, "", SWT.WRAP);
			lblStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			// %s turns the id into text, so caixa 12 gives "O CAIXA Nº 12 ESTÁ ABERTO DESDE: "
			// followed by the opening date formatted by FormatterHelper.formatDate.
			lblStatusCaixa.setText(String.format("O CAIXA Nº %s ESTÁ ABERTO DESDE: %s", CaixaHelper.getCaixaUsuarioLogado().getId(), FormatterHelper
					.formatDate(CaixaHelper.getCaixaUsuarioLogado().getDataAbertura())));
		}
		else {
			// O caixa está fechado. Abra-o para realizar vendas!
			ImageHyperlink linkCaixaFechado = formToolkit.createImageHyperlink(composite, SWT.NONE);
			linkCaixaFechado.setUnderlined(false);
			linkCaixaFechado.setTouchEnabled(true);
			linkCaixaFechado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCaixaFechado.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkCaixaFechado.setText("O CAIXA ESTÁ FECHADO. ABRA-O PARA EFETUAR VENDAS!");
			linkCaixaFechado.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {

					// Runs the open/close caixa command. This listener does not rebuild the panel,
					// so the closed notice stays visible until a rebuild.
					new AbrirFecharCaixaCommand().executeCommand();
				}

				public void linkEntered(HyperlinkEvent e) {

				}

				public void linkExited(HyperlinkEvent e) {

				}
			});
			linkCaixaFechado.setToolTipText("Clique para abri o caixa!");
			formToolkit.adapt(linkCaixaFechado, true, true);
		}
	}

	private void mensagemValidadeCertificado(Composite parent) {

		// Three cases. No certificate gives a link to register one. An expired certificate gives a
		// link to edit it. Otherwise a warning link appears only when the view model returns an
		// expiry message.
		if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
			// Não foi cadastrado certificado digital
			ImageHyperlink linkCertificadoNaoCadastrado = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkCertificadoNaoCadastrado.setUnderlined(false);
			linkCertificadoNaoCadastrado.setTouchEnabled(true);
			linkCertificadoNaoCadastrado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCertificadoNaoCadastrado.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkCertificadoNaoCadastrado.setText("NÃO HÁ CERTIFICADO DIGITAL CADASTRADO.");
			linkCertificadoNaoCadastrado.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {

					// The no-argument dialog constructor is used because there is no certificate
					// to pass in yet.
					new CertificadoDigitalDialog().open();
				}

				public void linkEntered(HyperlinkEvent e) {

				}

				public void linkExited(HyperlinkEvent e) {

				}
			});
			linkCertificadoNaoCadastrado.setToolTipText("Clique para cadastrar um certificado digital!");
			formToolkit.adapt(linkCertificadoNaoCadastrado, true, true);
		}
		else {

			// The expiry test is entirely up to the view model. This method only branches on the
			// boolean it returns.
			if (viewModel.isCertificadoVencido()) {
				// O certificado está vencido
				ImageHyperlink linkCerftificadoVencido = formToolkit.createImageHyperlink(parent, SWT.NONE);
				linkCerftificadoVencido.setUnderlined(false);
				linkCerftificadoVencido.setTouchEnabled(true);
				linkCerftificadoVencido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
				linkCerftificadoVencido.setImage(ImageEnum.ICONE_REMOVER.getImage());
				linkCerftificadoVencido.setText("O CERTIFICADO DIGITAL ESTÁ VENCIDO!");
				linkCerftificadoVencido.addHyperlinkListener(new IHyperlinkListener() {

					public void linkActivated(HyperlinkEvent e) {

						// The certificate is fetched again when the link is clicked, not captured
						// when the panel was built, so the dialog always gets the current one.
						CertificadoDigitalDialog editar = new CertificadoDigitalDialog(EmpresaHelper.getCertificadoEmpresaLogada());
						editar.open();
					}

					public void linkEntered(HyperlinkEvent e) {

					}

					public void linkExited(HyperlinkEvent e) {

					}
				});
				linkCerftificadoVencido.setToolTipText("Clique para editar o certificado digital!");
				formToolkit.adapt(linkCerftificadoVencido, true, true);
			}
			else {
				// Mensagem de alerta que o certificado expira e solicitação de um novo
				if (viewModel.getMensagemValidadeCertificado() == null) {
					// A null message means no expiry warning is due. Returning here adds no row.
					// The message is read twice, once for this test and once for the link text.
					return;
				}
				ImageHyperlink linkValidadeCertificado = formToolkit.createImageHyperlink(parent, SWT.NONE);
				linkValidadeCertificado.setUnderlined(false);
				linkValidadeCertificado.setTouchEnabled(true);
				linkValidadeCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
				linkValidadeCertificado.setImage(ImageEnum.ICONE_WARNING.getImage());
				linkValidadeCertificado.setText(viewModel.getMensagemValidadeCertificado());
				linkValidadeCertificado.addHyperlinkListener(new IHyperlinkListener() {

					public void linkActivated(HyperlinkEvent e) {

						// Same edit dialog as in the expired case, also given the certificate
						// fetched at click time.
						CertificadoDigitalDialog editar = new CertificadoDigitalDialog(EmpresaHelper.getCertificadoEmpresaLogada());
						editar.open();
					}

					public void linkEntered(HyperlinkEvent e) {

					}

					public void linkExited(HyperlinkEvent e) {

					}
				});
				linkValidadeCertificado.setToolTipText("Clique para editar o certificado digital!");
				formToolkit.adapt(linkValidadeCertificado, true, true);
			}
		}
	}

	private void mensagemBackupInativo(Composite parent) {

		// This notice appears only when the automatic-backup property is false. When it is true
		// the method returns before creating any widget.
		if (PropertiesHelper.getPropertieGerarBkp()) {
			return;
		}
		Label lblImagemBackupInativo = formToolkit.createLabel(parent, "", SWT.NONE);
		lblImagemBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemBackupInativo.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblBackupInativo = formToolkit.createLabel(parent, "", SWT.WRAP);
		// The text label grabs horizontal space, so its SWT.WRAP style can wrap long text inside
		// the notice column.
		lblBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblBackupInativo.setText("DESATIVADA FERRAMENTA DE BACKUPS AUTOMÁTICO.");
	}

	private void mensagemNfcePendenteTransmissao(Composite composite) {

		// Applies only when the consumer-invoice module is present, so companies without it never
		// query the pending count.
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			return;
		}
		Long quantidadeNfce = viewModel.getQuantidadeNotaFiscalContingenciaPendente();

		// Null and zero both mean nothing is pending, and neither adds a row.
		if (quantidadeNfce == null || quantidadeNfce.longValue() == 0) {
			return;
		}
		// Notas em contingência ainda não autorizadas
		ImageHyperlink linkNfcePendentesTransmissao = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfcePendentesTransmissao.setUnderlined(false);
		linkNfcePendentesTransmissao.setTouchEnabled(true);
		linkNfcePendentesTransmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfcePendentesTransmissao.setImage(ImageEnum.ICONE_WARNING.getImage());
		// Chooses singular or plural text. With null and zero already filtered out, a count of 1
		// takes the fixed singular text and a count of 5 gives "HÁ 5 NOTAS ...". The "\n" splits
		// the link onto two lines.
		linkNfcePendentesTransmissao.setText(quantidadeNfce.longValue() > 1l ? new StringBuilder().append("HÁ ").append(quantidadeNfce)
				.append(" NOTAS FISCAIS DE CONSUMIDOR EM CONTINGÊNCIA\nAINDA NÃO AUTORIZADAS").toString() : "HÁ 1 NOTA FISCAL DE CONSUMIDOR EM CONTINGÊNCIA\nAINDA NÃO AUTORIZADA");
		linkNfcePendentesTransmissao.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {

				// Transmission is left to the view model. The panel is not rebuilt afterwards, so
				// the count shown stays the same until a rebuild.
				viewModel.verificarNotasContingencia();
			}

			public void linkEntered(HyperlinkEvent e) {

			}

			public void linkExited(HyperlinkEvent e) {

			}
		});
		linkNfcePendentesTransmissao.setToolTipText("Clique para transmitir as notas");
		formToolkit.adapt(linkNfcePendentesTransmissao, true, true);
	}

	private void mensagemDocumentosFiscaisInutilizacao(Composite composite) {

		// The two module checks are independent. A company with both modules can get two rows, one
		// for consumer notes and one for regular notes.
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			mensagemNfceInulizavel(composite);
		}

		if (ModuloHelper.containsNotaFiscal()) {
			mensagemNfeInulizavel(composite);
		}
	}

	private void mensagemNfceInulizavel(Composite composite) {

		// Same filter as the pending-transmission notice: a null or zero count produces no row.
		Long quantidadeNfce = viewModel.getQuantidadeNotasFiscaisConsumidorInutilizaveisPeriodo();

		if (quantidadeNfce == null || quantidadeNfce.longValue() == 0) {
			return;
		}
		// Notas de consumidor que não foram transmitidas
		ImageHyperlink linkNfceInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfceInutilizaveis.setUnderlined(false);
		linkNfceInutilizaveis.setTouchEnabled(true);
		linkNfceInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfceInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
		// Example: a count of 3 gives "HÁ 3 NOTAS FISCAIS DE CONSUMIDOR QUE NÃO FORAM
		// TRANSMITIDAS", and a count of 1 gives the fixed singular sentence.
		linkNfceInutilizaveis.setText(quantidadeNfce.longValue() > 1l ? new StringBuilder().append("HÁ ").append(quantidadeNfce)
				.append(" NOTAS FISCAIS DE CONSUMIDOR QUE NÃO FORAM TRANSMITIDAS").toString() : "HÁ 1 NOTA FISCAL DE CONSUMIDOR QUE NÃO FOI TRANSMITIDA");
		linkNfceInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {

				// The check behind this link is delegated to the view model, and nothing here
				// refreshes the notice.
				viewModel.verificarNotasFiscaisConsumidorInutilizar();
			}

			public void linkEntered(HyperlinkEvent e) {

			}

			public void linkExited(HyperlinkEvent e) {

			}
		});
		linkNfceInutilizaveis.setToolTipText("Clique para verificar as notas");
		formToolkit.adapt(linkNfceInutilizaveis, true, true);
	}

	private void mensagemNfeInulizavel(Composite composite) {

		// Count of regular invoices, read only when ModuloHelper reports that module. Null or zero
		// returns without a row.
		Long quantidadeNfe = viewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo();

		if (quantidadeNfe == null || quantidadeNfe.longValue() == 0) {
			return;
		}
		// Notas fiscais que não foram transmitidas
		ImageHyperlink linkNfeInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfeInutilizaveis.setUnderlined(false);
		linkNfeInutilizaveis.setTouchEnabled(true);
		linkNfeInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfeInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
		// Builds the plural text from a StringBuilder seeded with "HÁ ". For example, 2 gives "HÁ
		// 2 NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS".
		linkNfeInutilizaveis.setText(quantidadeNfe.longValue() > 1l ? new StringBuilder("HÁ ").append(quantidadeNfe).append(" NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS")
				.toString() : "HÁ 1 NOTA FISCAL QUE NÃO FOI TRANSMITIDA");
		linkNfeInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {

				// Delegates to the view model, matching the consumer-note notice above.
				viewModel.verificarNotasFiscaisInutilizar();
			}

			public void linkEntered(HyperlinkEvent e) {

			}

			public void linkExited(HyperlinkEvent e) {

			}
		});
		linkNfeInutilizaveis.setToolTipText("Clique para verificar as notas");
		formToolkit.adapt(linkNfeInutilizaveis, true, true);
	}

	private void mensagemHistoricoBackup(Composite composite) {

		// A true result from the view model means there is nothing to report. False adds a red
		// link row that offers to generate and send the backup.
		if (viewModel.verificaHistoricoBackup()) {
			return;
		}
		// Ainda não foram enviados os documentos fiscais para sua contabilidade
		ImageHyperlink linkDocumentosFiscaisNaoEnviados = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkDocumentosFiscaisNaoEnviados.setUnderlined(false);
		linkDocumentosFiscaisNaoEnviados.setTouchEnabled(true);
		linkDocumentosFiscaisNaoEnviados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkDocumentosFiscaisNaoEnviados.setImage(ImageEnum.ICONE_REMOVER.getImage());
		linkDocumentosFiscaisNaoEnviados.setText("NÃO FORAM ENVIADOS OS DOCUMENTOS FISCAIS\nPARA SUA CONTABILIDADE!");
		linkDocumentosFiscaisNaoEnviados.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {

				// A new manager is built on every click, using the company backup parameters read
				// at that moment. gerarBackupDocFiscal runs, and this notice is not refreshed
				// afterwards.
				new BackupDocumentosFiscaisManager(EmpresaHelper.getParametrosBackup()).gerarBackupDocFiscal();
			}

			public void linkEntered(HyperlinkEvent e) {

			}

			public void linkExited(HyperlinkEvent e) {

			}
		});
		linkDocumentosFiscaisNaoEnviados.setToolTipText("Clique para gerar e enviar o backup");
		formToolkit.adapt(linkDocumentosFiscaisNaoEnviados, true, true);
	}

	private void mensagemModoHomologacao(Composite composite) {

		// Shown only when the properties report homologation mode. The row is an icon and text
		// pair, not a link, so there is nothing to click.
		if (!PropertiesHelper.isModeHomologacao()) {
			return;
		}
		Label lblImagemModoHomologacao = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemModoHomologacao.setImage(ImageEnum.ICONE_WARNING.getImage());

		Label lblModoHomologacao = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The "\n" splits the message across two lines inside the wrapping label.
		lblModoHomologacao.setText("O SISTEMA FOI INICIADO EM MODO HOMOLOGAÇÃO.\nOS DOCUMENTOS FISCAIS SERÃO EMITIDOS EM HOMOLOGAÇÃO");
	}

	private void mensagemErroEnvioBackupContabilidade(Composite composite) {

		// Adds an icon and text pair when the view model reports errors in the accounting backup
		// history. There is no link, so the user gets no action from here.
		if (!viewModel.isHistoricoBackupContabilidadeComErros()) {
			return;
		}
		Label lblImagemBackupErros = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemBackupErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemBackupErros.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblBackupErros = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblBackupErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblBackupErros.setText("ERRO AO ENVIAR SEUS DOCUMENTOS FISCAIS\nPARA SUA CONTABILIDADE");
	}

	private void boardTabFolder() {

		// The tab folder is the second child of the root composite, so it lands in column two of
		// row one.
		tabFolder = new TabFolder(compositePainelInformativo, SWT.NONE);
		// A vertical span of 2 makes the folder take column two for both rows. This is what lets
		// the footer sit under the notices instead of beside them.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Tab order on screen follows these calls. Financeiro and Documentos can be skipped by
		// permissions, Informativos is always created, and Clientes depends on the check below.
		createTabItemFinanceiro();
		createTabItemDocumentos();
		createTabItemInformativos();

		// The Clientes tab needs preferences and a configured number of inactive-client days.
		// createSectionClientesInertes reads that value for its title without checking it, so this
		// guard is its precondition.
		if ((PreferenciaHelper.getPreferenciaEmpresaLogada() != null) && (PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() != null)) {
			createTabItemClientes();
		}
	}

	private void createTabItemFinanceiro() {

		// The tab appears if the role holds at least one of three financial permissions, and each
		// section then checks its own. A cheque-only role sees just the cheque and boleto
		// sections, because the boleto section has no permission check.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario()) {
			return;
		}
		// Aba de financeiro
		TabItem tabItemFinanceiro = new TabItem(tabFolder, SWT.NONE);
		tabItemFinanceiro.setText("Financeiro");
		tabItemFinanceiro.setImage(ResourceManager.getPluginImage("contaPagarReceber/contas16.png"));

		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NULL);
		tabItemFinanceiro.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		// Two-column grid: sections fill left to right and top to bottom. With all four present
		// they form a 2x2 grid, and when a section is skipped the later ones shift one cell
		// earlier.
		compositeFinanceiro.setLayout(new GridLayout(2, false));

		// Section order here decides grid position: provisioned accounts, credit accounts,
		// cheques, then boletos.
		createSectionContasProvisionadas(compositeFinanceiro);
		createSectionContasCrediario(compositeFinanceiro);
		createSectionChequesBomParaHoje(compositeFinanceiro);
		createSectionBoletosVencemHoje(compositeFinanceiro);
	}

	private void createTabItemDocumentos() {

		// The tab appears if the role may manage at least one of orders, quotes, consignments or
		// service orders. Each section below repeats its own check, so only the allowed ones
		// render.
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico()) {
			return;
		}
		// Aba de documentos
		TabItem tabItemDocumentos = new TabItem(tabFolder, SWT.NONE);
		tabItemDocumentos.setText("Documentos");
		tabItemDocumentos.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		Composite compositeDocumentos = new Composite(tabFolder, SWT.NULL);
		tabItemDocumentos.setControl(compositeDocumentos);
		formToolkit.paintBordersFor(compositeDocumentos);
		compositeDocumentos.setLayout(new GridLayout(2, false));

		// Same two-column grid as the financial tab, filled in this order.
		createSectionPedidosVencidos(compositeDocumentos);
		createSectionOrcamentosVencidos(compositeDocumentos);
		createSectionCondicionaisVencidas(compositeDocumentos);
		createSectionOrdensServicoVencidas(compositeDocumentos);
	}

	/**
	 * Always created, whatever the permissions. The birthday section always renders inside it,
	 * while the appointment and stock sections check their permissions.
	 */
	private void createTabItemInformativos() {

		TabItem tabItemInformativos = new TabItem(tabFolder, SWT.NONE);
		tabItemInformativos.setText("Informativos");
		tabItemInformativos.setImage(ResourceManager.getPluginImage("fornecedor/ficha_cliente16.png"));

		Composite compositeInformativos = new Composite(tabFolder, SWT.NULL);
		tabItemInformativos.setControl(compositeInformativos);
		formToolkit.paintBordersFor(compositeInformativos);
		compositeInformativos.setLayout(new GridLayout(2, false));

		createSectionAniversariantes(compositeInformativos);
		createSectionCompromissosHoje(compositeInformativos);
		createSectionProdutosAbaixoEstoqueMinimo(compositeInformativos);
		createSectionProdutosEstoqueZerado(compositeInformativos);
	}

	/**
	 * Called only after boardTabFolder has confirmed preferences and a days value. It holds the
	 * ranking and inactive-client sections side by side.
	 */
	private void createTabItemClientes() {

		// Aba de clientes
		TabItem tabItemClientes = new TabItem(tabFolder, SWT.NONE);
		tabItemClientes.setText("Clientes");
		tabItemClientes.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));

		Composite compositeClientes = new Composite(tabFolder, SWT.NULL);
		tabItemClientes.setControl(compositeClientes);
		formToolkit.paintBordersFor(compositeClientes);
		compositeClientes.setLayout(new GridLayout(2, false));

		createSectionRankingClientes(compositeClientes);
		createSectionClientesInertes(compositeClientes);
	}

	/**
	 * Every section method follows the same pattern: a permission gate, a titled Section, a client
	 * composite, an icon in the title bar, and then either an empty-list label or a table with
	 * columns and a double-click action.
	 */
	private void createSectionPedidosVencidos(Composite parent) {

		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos()) {
			return;
		}
		// TITLE_BAR without TWISTIE gives the section no expand toggle, so setExpanded(true) keeps
		// the content visible at all times.
		Section sctnPedidosVencidos = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnPedidosVencidos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Minimum height 100 and width 280 stop the grid from squeezing a section below a usable
		// size.
		gdSctnPedidosVencidos.minimumHeight = 100;
		gdSctnPedidosVencidos.minimumWidth = 280;
		sctnPedidosVencidos.setLayoutData(gdSctnPedidosVencidos);
		formToolkit.paintBordersFor(sctnPedidosVencidos);
		sctnPedidosVencidos.setText("Pedidos vencendo (semana)");
		sctnPedidosVencidos.setExpanded(true);

		Composite compositePedidosVencidos = formToolkit.createComposite(sctnPedidosVencidos, SWT.NONE);
		formToolkit.paintBordersFor(compositePedidosVencidos);
		// setClient makes this composite the body that the section shows under its title bar.
		sctnPedidosVencidos.setClient(compositePedidosVencidos);
		compositePedidosVencidos.setLayout(new GridLayout(1, false));

		// The icon label is parented to the section and set as its text client, which places it in
		// the title bar. It copies the bar's gradient colour so it blends in.
		Label lblImagemPedido = new Label(sctnPedidosVencidos, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnPedidosVencidos.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		lblImagemPedido.setBackground(sctnPedidosVencidos.getTitleBarGradientBackground());

		// An empty list adds a single message label and returns, so no table, listener or columns
		// are created. The view-model getter is called again below to supply the input.
		if (viewModel.getPedidosVincendos().isEmpty()) {

			Label lblSemPedidosVencidos = new Label(compositePedidosVencidos, SWT.NONE);
			lblSemPedidosVencidos.setText("Não existem pedidos vencendo esta semana!");
			return;
		}
		// Rows are Object arrays. Index 0 is the id used for loading, 1 is shown as the number, 2
		// as the total, 3 as the status name and 4 as the client.
		TableViewerBuilder tvPedidosVencidos = new TableViewerBuilder(compositePedidosVencidos, SWT.FULL_SELECTION);
		tvPedidosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvPedidosVencidos.setInput(viewModel.getPedidosVincendos());
		tvPedidosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				// SelectionHelper returns the selected row or null. Index 0 goes through toString
				// and then Long.valueOf, so it must be decimal digit text, or a
				// NumberFormatException is thrown.
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				// Loads the full order from the service instead of using the array row. A null
				// result quietly does nothing.
				Pedido pedido = new PedidoService().find(Long.valueOf(obj[0].toString()));

				if (pedido == null) {
					return;
				}
				// Opens the order editor by its string id, passing the loaded order through
				// PedidoEditorInput.
				VelvonorEditor.abrirEditor(new PedidoEditorInput(pedido), "br.com.velvonor.ecf.telas.editors.PedidoEditor");
			}
		});
		Table tablePedidosVendidos = tvPedidosVencidos.getTable();
		tablePedidosVendidos.setLinesVisible(false);
		tablePedidosVendidos.setHeaderVisible(true);
		tablePedidosVendidos.setToolTipText("Dê duplo clique sobre um item para edita-lo");
		formToolkit.paintBordersFor(tablePedidosVendidos);

		// createColumn is given no property path here, so the cell text comes only from the
		// bindToValue function below.
		ColumnBuilder cbCodigo = tvPedidosVencidos.createColumn("Número");
		cbCodigo.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {

				// Index 1 is rendered with toString and no null test, unlike the other columns of
				// this table.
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
					// Formats the total as currency in the default locale. For example, 1234.5
					// under a pt-BR locale prints as R$ 1.234,50. A null total shows an empty
					// cell.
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
					// The text in index 3 must match a Status constant name exactly, because enum
					// valueOf throws IllegalArgumentException otherwise. getDescricao then
					// supplies the display label.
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

		// Refreshes once every column is built, so the rows are drawn with all their cells.
		tvPedidosVencidos.getTableViewer().refresh();
	}

	private void createSectionOrcamentosVencidos(Composite parent) {

		// Same layout as the orders section: index 0 id, then number, total, status name and
		// client. Double-click loads the quote through OrcamentoService.
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento()) {
			return;
		}
		Section sctnOrcamentosVencidos = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnOrcamentosVencidos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnOrcamentosVencidos.minimumHeight = 100;
		gdSctnOrcamentosVencidos.minimumWidth = 280;
		sctnOrcamentosVencidos.setLayoutData(gdSctnOrcamentosVencidos);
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
		TableViewerBuilder tvOrcamentosVencidos = new TableViewerBuilder(compositeOrcamentosVencidos, SWT.FULL_SELECTION);
		tvOrcamentosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Second call to the view model for the same list that the empty test above used.
		tvOrcamentosVencidos.setInput(viewModel.getOrcamentosVincendos());
		tvOrcamentosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				Orcamento orcamento = new OrcamentoService().find(Long.valueOf(obj[0].toString()));

				if (orcamento == null) {
					return;
				}
				// Opens the quote editor with the freshly loaded quote. A null result from the
				// service returns before this point.
				VelvonorEditor.abrirEditor(new OrcamentoEditorInput(orcamento), "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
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
					// Quote status is resolved through the same pedido Status enum, so quote
					// status names must match its constants.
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

	private void createSectionCondicionaisVencidas(Composite parent) {

		// Consignment rows differ from orders: index 0 is both the id and the displayed number, 1
		// is the expected return date and 2 is the client.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao()) {
			return;
		}
		Section sctnCondicionaisVencidas = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnCondicionaisVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnCondicionaisVencidas.minimumHeight = 100;
		gdSctnCondicionaisVencidas.minimumWidth = 280;
		sctnCondicionaisVencidas.setLayoutData(gdSctnCondicionaisVencidas);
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
		TableViewerBuilder tvCondicionaisVencidos = new TableViewerBuilder(compositeCondicionaisVencidas, SWT.FULL_SELECTION);
		tvCondicionaisVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvCondicionaisVencidos.setInput(viewModel.getConsignacoesVencidas());
		tvCondicionaisVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				// Loads the consignment by the id in index 0 and opens it in the consignment
				// editor when found.
				Consignacao consignacao = new ConsignacaoService().find(Long.valueOf(obj[0].toString()));

				if (consignacao == null) {
					return;
				}
				VelvonorEditor.abrirEditor(new ConsignacaoEditorInput(consignacao), "br.com.velvonor.ecf.consignacaoEditor");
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

				// The number column shows index 0, the same value the double-click handler parses
				// as the id.
				return arg0[0].toString();
			}
		});
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbCliente = tvCondicionaisVencidos.createColumn("Cliente", "cliente.nome");
		cbCliente.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {

				// The client text is taken from index 2 of the array row through this binding.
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
					// Uses DateFormat's default style and locale. A null date gives an empty cell
					// instead of an exception.
					return DateFormat.getDateInstance().format(arg0[1]);
				}
				return "";
			}
		});
		cbDataDevolucao.setPixelWidth(80);
		cbDataDevolucao.build();

		tvCondicionaisVencidos.getTableViewer().refresh();
	}

	private void createSectionOrdensServicoVencidas(Composite parent) {

		// Service orders are the only document section whose rows are entity objects instead of
		// arrays, so its columns bind by property path.
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico()) {
			return;
		}
		Section sctnOrdensServicoVencidas = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnOrdensServicoVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnOrdensServicoVencidas.minimumHeight = 100;
		gdSctnOrdensServicoVencidas.minimumWidth = 280;
		sctnOrdensServicoVencidas.setLayoutData(gdSctnOrdensServicoVencidas);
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
		TableViewerBuilder tvOrdensServicoVencidas = new TableViewerBuilder(compositeOrdensServicoVencidas, SWT.FULL_SELECTION);
		tvOrdensServicoVencidas.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvOrdensServicoVencidas.setInput(viewModel.getOrdensServicoVincendas());
		tvOrdensServicoVencidas.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				// The selection is cast straight to OrdemServico and passed to the editor without
				// reloading. A null selection does nothing.
				OrdemServico ordemServico = (OrdemServico) SelectionHelper.getObject(event.getSelection());

				if (ordemServico != null) {
					VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(ordemServico), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
				}
			}
		});
		Table tableOrdensServicoVendidas = tvOrdensServicoVencidas.getTable();
		tableOrdensServicoVendidas.setLinesVisible(false);
		tableOrdensServicoVendidas.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOrdensServicoVendidas);

		// Property paths are read from each row object by the table builder. "cliente.nome" walks
		// from the order to its client's name.
		ColumnBuilder cbCodigo = tvOrdensServicoVencidas.createColumn("Número", "id");
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbCliente = tvOrdensServicoVencidas.createColumn("Cliente", "cliente.nome");
		cbCliente.setPixelWidth(220);
		cbCliente.build();

		ColumnBuilder cbPrazoConclusao = tvOrdensServicoVencidas.createColumn("Prazo conclusão", "prazoConclusao");
		cbPrazoConclusao.setPixelWidth(100);
		// The deadline is formatted with FormatterHelper's shared date formatter instead of a
		// per-column DateFormat.
		cbPrazoConclusao.format(FormatterHelper.getDateFormatter());
		cbPrazoConclusao.build();

		tvOrdensServicoVencidas.getTableViewer().refresh();
	}

	private void createSectionAniversariantes(Composite parent) {

		// The birthday section has no permission check and no double-click action. Unlike the
		// other sections it does not grab vertical space, and its minimum height is 200.
		Section sctnAniversariantes = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnAniversariantes = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnAniversariantes.minimumHeight = 200;
		gdSctnAniversariantes.minimumWidth = 280;
		sctnAniversariantes.setLayoutData(gdSctnAniversariantes);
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
		TableViewerBuilder tvAniversariantes = new TableViewerBuilder(compositeAniversariantes, SWT.FULL_SELECTION);
		tvAniversariantes.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// The view model supplies row objects that expose a "nome" property, which the single
		// column reads.
		tvAniversariantes.setInput(viewModel.getAniversariantesDoDia());

		Table tableAniversariantes = tvAniversariantes.getTable();
		tableAniversariantes.setLinesVisible(false);
		tableAniversariantes.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAniversariantes);

		ColumnBuilder cbDescricao = tvAniversariantes.createColumn("Nome", "nome");
		cbDescricao.setPixelWidth(380);
		// The formatter runs on text the column has already rendered and rewrites it in upper
		// case, so "abc" shows as "ABC". toUpperCase uses the default locale.
		cbDescricao.format(new ICellFormatter() {

			@Override
			public void formatCell(ViewerCell cell, Object value) {

				cell.setText(cell.getText().toUpperCase());
			}
		});
		cbDescricao.build();

		tvAniversariantes.getTableViewer().refresh();
	}

	private void createSectionCompromissosHoje(Composite parent) {

		// Shown only to roles with the agenda appointment permission. Without it the Informativos
		// tab starts with the birthday section followed by the stock sections.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoAgendaCompromisso()) {
			return;
		}
		Section sctnCompromissosHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnOrdensServicoVencidas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnOrdensServicoVencidas.minimumHeight = 100;
		gdSctnOrdensServicoVencidas.minimumWidth = 280;
		sctnCompromissosHoje.setLayoutData(gdSctnOrdensServicoVencidas);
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
		TableViewerBuilder tvCompromissosHoje = new TableViewerBuilder(compositeCompromissosHoje, SWT.FULL_SELECTION);
		tvCompromissosHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvCompromissosHoje.setInput(viewModel.getCompromissoHoje());
		// The lambda casts the selection to Compromisso and opens CompromissoDialog with it. The
		// dialog's result is ignored and the list is not refreshed.
		tvCompromissosHoje.getTableViewer().addDoubleClickListener(event -> {
			Compromisso compromisso = (Compromisso) SelectionHelper.getObject(event.getSelection());
			CompromissoDialog comp = new CompromissoDialog(compromisso);
			comp.open();
		});

		Table tableCompromissosHoje = tvCompromissosHoje.getTable();
		tableCompromissosHoje.setLinesVisible(false);
		tableCompromissosHoje.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableCompromissosHoje);

		// The hour column reads the "hora" property and formats it with FormatterHelper's hour
		// formatter.
		ColumnBuilder cbHora = tvCompromissosHoje.createColumn("Hora", "hora");
		cbHora.setPixelWidth(50);
		cbHora.format(FormatterHelper.getHoraFormatter());
		cbHora.build();

		// The description column shows the "mensagem" property without a formatter.
		ColumnBuilder cbDescricao = tvCompromissosHoje.createColumn("Descrição", "mensagem");
		cbDescricao.setPixelWidth(220);
		cbDescricao.build();

		tvCompromissosHoje.getTableViewer().refresh();
	}

	private void createSectionProdutosAbaixoEstoqueMinimo(Composite parent) {

		// Requires the stock permission, as the negative-stock section below does, so both stock
		// sections appear together or not at all.
		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos()) {
			return;
		}
		Section sctnProdutosAbaixoEstoqueMinimo = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnProdutosAbaixoEstoqueMinimo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnProdutosAbaixoEstoqueMinimo.minimumHeight = 100;
		gdSctnProdutosAbaixoEstoqueMinimo.minimumWidth = 280;
		sctnProdutosAbaixoEstoqueMinimo.setLayoutData(gdSctnProdutosAbaixoEstoqueMinimo);
		formToolkit.paintBordersFor(sctnProdutosAbaixoEstoqueMinimo);
		sctnProdutosAbaixoEstoqueMinimo.setText("Produtos abaixo do estoque mínimo");
		sctnProdutosAbaixoEstoqueMinimo.setExpanded(true);

		Composite compositeProdutosAbaixoEstoqueMinimo = formToolkit.createComposite(sctnProdutosAbaixoEstoqueMinimo, SWT.NONE);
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
		// Rows are Object arrays. Index 0 is the id, 1 is the internal code and 3 is the
		// description. Index 2 is not shown in this section.
		TableViewerBuilder tvProdutosAbaixoEstoqueMinimo = new TableViewerBuilder(compositeProdutosAbaixoEstoqueMinimo, SWT.FULL_SELECTION);
		tvProdutosAbaixoEstoqueMinimo.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvProdutosAbaixoEstoqueMinimo.setInput(viewModel.getProdutosEstoqueAbaixoMinimo());
		tvProdutosAbaixoEstoqueMinimo.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				// Loads the product through findById, the method this file uses for products,
				// where the other services use find.
				Produto produto = new ProdutoService().findById(Long.valueOf(obj[0].toString()));

				if (produto == null) {
					return;
				}
				// The command is given the product before executeCommand, so it opens the
				// registration form on that product. The log line is written after the command
				// returns.
				OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
				openCadastroProduto.setProduto(produto);
				openCadastroProduto.executeCommand();
				log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de cadastro de produtos");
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

	private void createSectionProdutosEstoqueZerado(Composite parent) {

		// Same permission gate as the minimum-stock section. The rows come from the view model's
		// negative-stock list.
		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos()) {
			return;
		}
		Section sctnProdutosEstoqueZerado = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnProdutosEstoqueZerado = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnProdutosEstoqueZerado.minimumHeight = 100;
		gdSctnProdutosEstoqueZerado.minimumWidth = 280;
		sctnProdutosEstoqueZerado.setLayoutData(gdSctnProdutosEstoqueZerado);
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
		TableViewerBuilder tvProdutosEstoqueZerado = new TableViewerBuilder(compositeProdutosEstoqueZerado, SWT.FULL_SELECTION);
		tvProdutosEstoqueZerado.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvProdutosEstoqueZerado.setInput(viewModel.getProdutosEstoqueNegativo());
		// Same flow as the minimum-stock table: parse the id from index 0, reload the product, and
		// run the registration command. Here the log line is written before the command runs.
		tvProdutosEstoqueZerado.getTableViewer().addDoubleClickListener(event -> {

			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
			if (obj == null) {
				return;
			}
			Produto produto = new ProdutoService().findById(Long.valueOf(obj[0].toString()));
			if (produto == null) {
				return;
			}
			log.info("Usuário [" + UsuarioHelper.getUsuarioLogado().getNome() + "] abriu a tela de cadastro de produtos");
			OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
			openCadastroProduto.setProduto(produto);
			openCadastroProduto.executeCommand();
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

				// Index 5 is the total quantity and is rendered with toString with no null test.
				return arg0[5].toString();
			}
		});
		cbQtdeTotal.setPixelWidth(70);
		cbQtdeTotal.build();

		tvProdutosEstoqueZerado.getTableViewer().refresh();
	}

	private void createSectionContasProvisionadas(Composite parent) {

		// Both receivable and payable lists are fetched before the section is built, because the
		// empty message depends on both of them together.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()) {
			return;
		}
		List<Object[]> contaBaixarVencidasHoje = viewModel.getContaReceberVendendoHoje();
		List<Object[]> contaPagarVencidasHoje = viewModel.getContaPagarVendendoHoje();

		Section sctnContasProvisionadasVencemHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnProdutosEstoqueZerado = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnProdutosEstoqueZerado.minimumHeight = 100;
		gdSctnProdutosEstoqueZerado.minimumWidth = 280;
		sctnContasProvisionadasVencemHoje.setLayoutData(gdSctnProdutosEstoqueZerado);
		formToolkit.paintBordersFor(sctnContasProvisionadasVencemHoje);
		sctnContasProvisionadasVencemHoje.setText("Contas vencendo hoje");
		sctnContasProvisionadasVencemHoje.setExpanded(true);

		Composite compositeContasProvisionadasVencemHoje = formToolkit.createComposite(sctnContasProvisionadasVencemHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasProvisionadasVencemHoje);
		sctnContasProvisionadasVencemHoje.setClient(compositeContasProvisionadasVencemHoje);
		compositeContasProvisionadasVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemProdutosEstoqueZerado = new Label(sctnContasProvisionadasVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemProdutosEstoqueZerado, true, true);
		sctnContasProvisionadasVencemHoje.setTextClient(lblImagemProdutosEstoqueZerado);
		lblImagemProdutosEstoqueZerado.setImage(ResourceManager.getPluginImage("contaPagarReceber/consultarPendentes16.png"));
		lblImagemProdutosEstoqueZerado.setBackground(sctnContasProvisionadasVencemHoje.getTitleBarGradientBackground());

		// The message shows only when both lists are empty. Otherwise an inner tab folder holds
		// one tab per non-empty list. For example, 0 receivables and 3 payables give only the
		// Pagar tab.
		if (contaBaixarVencidasHoje.isEmpty() && contaPagarVencidasHoje.isEmpty()) {

			Label lblSemContasVencidasHoje = new Label(compositeContasProvisionadasVencemHoje, SWT.NONE);
			lblSemContasVencidasHoje.setText("Não existem contas vencendo hoje!");
			return;
		}
		TabFolder tabFolderContasProvisionadas = new TabFolder(compositeContasProvisionadasVencemHoje, SWT.NONE);
		tabFolderContasProvisionadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolderContasProvisionadas);
		formToolkit.paintBordersFor(tabFolderContasProvisionadas);

		// The receivable tab is created first, so when both exist it comes before Pagar in the
		// inner folder.
		criarTabItemContaReceberVencidaHoje(tabFolderContasProvisionadas, contaBaixarVencidasHoje);
		criarTabItemContaPagarVencidaHoje(tabFolderContasProvisionadas, contaPagarVencidasHoje);
	}

	private void criarTabItemContaReceberVencidaHoje(TabFolder tabFolder, List<Object[]> listaContas) {

		// An empty list adds no tab, which lets the caller pass both lists without testing each
		// one.
		if (listaContas.isEmpty()) {
			return;
		}
		TabItem tabItemContasReceber = new TabItem(tabFolder, SWT.NONE);
		tabItemContasReceber.setText("Receber");
		tabItemContasReceber.setImage(ResourceManager.getPluginImage("caixa/cashSuprimento16.png"));

		Composite compositeContasReceber = new Composite(tabFolder, SWT.NONE);
		tabItemContasReceber.setControl(compositeContasReceber);
		formToolkit.paintBordersFor(compositeContasReceber);
		// Two-column grid holding only the table, following the same pattern as the other tab
		// pages.
		compositeContasReceber.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvContasReceberHoje = new TableViewerBuilder(compositeContasReceber, SWT.FULL_SELECTION);
		tvContasReceberHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Rows are Object arrays. Index 0 is the account id, 1 the number, 2 the value, 3 the
		// client and 4 the origin.
		tvContasReceberHoje.setInput(listaContas);
		tvContasReceberHoje.getTableViewer().addDoubleClickListener(event -> {

			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

			if (obj == null) {
				return;
			}
			// Reloads the account by the id in index 0. A missing account ends the handler before
			// any caixa prompt appears.
			ContaPagarReceber contaPagarReceber = new ContaPagarReceberService().find(Long.valueOf(obj[0].toString()));

			if (contaPagarReceber == null) {
				return;
			}
			// abrirCaixa returns false when the caixa stays closed, and that stops the operation.
			// Any write-off below therefore needs an open caixa.
			if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
				return;
			}
			// The custom dialog offers Baixar, Visualizar and Cancelar and returns an int. Any
			// value other than 1000 or 1001 fails both tests below and does nothing.
			int botaoPressionado = MessageHelper.openQuestionCustom("Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar", ResourceManager
					.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar", ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
					null);

			// 1000: botão "Baixar"
			if (1000 == botaoPressionado) {
				BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);

				// OK rebuilds the whole panel, so every notice and section reloads from the view
				// model, including this table. Any other result calls
				// EntityManagerHelper.revertChanges instead of rebuilding.
				if (dialog.open() == Window.OK) {
					atualizarPainel();
				}
				else {
					EntityManagerHelper.revertChanges();
				}
			}
			// 1001: botão "Visualizar"
			if (1001 == botaoPressionado) {
				// Visualizar only opens the provisioning dialog. The panel is not rebuilt and no
				// changes are reverted.
				new LancamentoProvisaoContaDialog(contaPagarReceber).open();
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

		ColumnBuilder cbOrigem = tvContasReceberHoje.createColumn("Origem");
		cbOrigem.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {

				// Index 4, the origin, is shown only in this receivable table. The payable table
				// reads index 5 instead.
				if (arg0[4] != null) {
					return arg0[4].toString();
				}
				return "";
			}
		});
		cbOrigem.setPixelWidth(120);
		cbOrigem.build();

		tvContasReceberHoje.getTableViewer().refresh();
	}

	private void criarTabItemContaPagarVencidaHoje(TabFolder tabFolderContasProvisionadas, List<Object[]> listaContas) {

		// Same early return as the receivable tab, so an empty payable list adds no tab.
		if (listaContas.isEmpty()) {
			return;
		}
		TabItem tabItemContasPagar = new TabItem(tabFolderContasProvisionadas, SWT.NONE);
		tabItemContasPagar.setText("Pagar");
		tabItemContasPagar.setImage(ResourceManager.getPluginImage("caixa/cashSangria16.png"));

		Composite compositeContasPagar = new Composite(tabFolderContasProvisionadas, SWT.NONE);
		tabItemContasPagar.setControl(compositeContasPagar);
		formToolkit.paintBordersFor(compositeContasPagar);
		compositeContasPagar.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvContasPagarHoje = new TableViewerBuilder(compositeContasPagar, SWT.FULL_SELECTION);
		tvContasPagarHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvContasPagarHoje.setInput(listaContas);
		// Same double-click flow as the receivable tab: reload the account, require an open caixa,
		// ask, then write off or view.
		tvContasPagarHoje.getTableViewer().addDoubleClickListener(event -> {

			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

			if (obj == null) {
				return;
			}
			ContaPagarReceber contaPagarReceber = new ContaPagarReceberService().find(Long.valueOf(obj[0].toString()));

			if (contaPagarReceber == null) {
				return;
			}
			if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
				return;
			}
			int botaoPressionado = MessageHelper.openQuestionCustom("Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar", ResourceManager
					.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar", ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
					null);

			// 1000: botão "Baixar"
			if (1000 == botaoPressionado) {
				BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);

				if (dialog.open() == Window.OK) {
					atualizarPainel();
				}
				else {
					EntityManagerHelper.revertChanges();
				}
			}
			// 1001: botão "Visualizar"
			if (1001 == botaoPressionado) {
				new LancamentoProvisaoContaDialog(contaPagarReceber).open();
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

		ColumnBuilder cbNatureza = tvContasPagarHoje.createColumn("Natureza");
		cbNatureza.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {

				// The Natureza column reads index 5, so payable rows must carry at least six
				// elements. Index 4 is not read here.
				if (arg0[5] != null) {
					return arg0[5].toString();
				}
				return "";
			}
		});
		cbNatureza.setPixelWidth(120);
		cbNatureza.build();

		tvContasPagarHoje.getTableViewer().refresh();
	}

	private void createSectionContasCrediario(Composite parent) {

		// Gated by the credit-account consultation permission. Rows are Object arrays: index 0 id,
		// 1 number, 2 value, 3 client.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario()) {
			return;
		}
		List<Object[]> contasCrediario = viewModel.getContaCrediarioVendendoHoje();

		Section sctnContasCrediarioVencemHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnContasCrediarioVencemHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnContasCrediarioVencemHoje.minimumHeight = 100;
		gdSctnContasCrediarioVencemHoje.minimumWidth = 280;
		sctnContasCrediarioVencemHoje.setLayoutData(gdSctnContasCrediarioVencemHoje);
		formToolkit.paintBordersFor(sctnContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setText("Crediário vencendo hoje");
		sctnContasCrediarioVencemHoje.setExpanded(true);

		Composite compositeContasCrediarioVencemHoje = formToolkit.createComposite(sctnContasCrediarioVencemHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setClient(compositeContasCrediarioVencemHoje);
		compositeContasCrediarioVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemCrediario = new Label(sctnContasCrediarioVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemCrediario, true, true);
		sctnContasCrediarioVencemHoje.setTextClient(lblImagemCrediario);
		lblImagemCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/crediario16.png"));
		lblImagemCrediario.setBackground(sctnContasCrediarioVencemHoje.getTitleBarGradientBackground());

		// An empty credit list shows its own message and returns before any table exists.
		if (contasCrediario.isEmpty()) {
			Label lblSemProdutosAbaixoEstoqueMinimo = new Label(compositeContasCrediarioVencemHoje, SWT.NONE);
			lblSemProdutosAbaixoEstoqueMinimo.setText("Não existem crediários vencendo hoje!");
			return;
		}
		TableViewerBuilder tvContasCrediario = new TableViewerBuilder(compositeContasCrediarioVencemHoje, SWT.FULL_SELECTION);
		tvContasCrediario.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvContasCrediario.setInput(contasCrediario);
		tvContasCrediario.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService().find(Long.valueOf(obj[0].toString()));

				if (contaPagarReceber == null) {
					return;
				}
				if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					return;
				}
				// Same three-button flow as the provisioned accounts, with a prompt that mentions
				// credit accounts. A successful write-off also rebuilds the whole panel.
				int botaoPressionado = MessageHelper.openQuestionCustom("Deseja visualizar as informações da conta crediário ou efetuar a baixa?", "Baixar", ResourceManager
						.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar", ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"),
						"Cancelar", null);

				// 1000: botão "Baixar"
				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);

					if (dialog.open() == Window.OK) {
						atualizarPainel();
					}
					else {
						EntityManagerHelper.revertChanges();
					}
				}
				// 1001: botão "Visualizar"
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

	private void createSectionChequesBomParaHoje(Composite parent) {

		// Gated by the cheque permission. Received and issued lists are fetched up front, because
		// the empty message depends on both.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque()) {
			return;
		}
		List<Object[]> chequeRecebidoBomParaHoje = viewModel.getChequesRecebidosBomParaHoje();
		List<Object[]> chequeEmitidosBomParaHoje = viewModel.getChequesEmitidosBomParaHoje();

		Section sctnChequesBomParaHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnChequesBomParaHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnChequesBomParaHoje.minimumHeight = 100;
		gdSctnChequesBomParaHoje.minimumWidth = 280;
		sctnChequesBomParaHoje.setLayoutData(gdSctnChequesBomParaHoje);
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

		// The message appears only when both lists are empty. Otherwise each non-empty list gets
		// its own tab inside the inner folder.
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

	private void criarTabItemChequeRecebidoBomPara(TabFolder tabFolder, List<Object[]> listaCheques) {

		// An empty received list adds no tab.
		if (listaCheques.isEmpty()) {
			return;
		}
		TabItem tabItemChequeRecebido = new TabItem(tabFolder, SWT.NONE);
		tabItemChequeRecebido.setText("Recebidos");
		tabItemChequeRecebido.setImage(ResourceManager.getPluginImage("cheque/chequeReceber16.png"));

		Composite compositeChequeRecebido = new Composite(tabFolder, SWT.NONE);
		tabItemChequeRecebido.setControl(compositeChequeRecebido);
		formToolkit.paintBordersFor(compositeChequeRecebido);
		compositeChequeRecebido.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvChequesRecebido = new TableViewerBuilder(compositeChequeRecebido, SWT.FULL_SELECTION);
		tvChequesRecebido.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvChequesRecebido.setInput(listaCheques);
		tvChequesRecebido.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				if (obj == null) {
					return;
				}
				// Loads the received cheque by the id in index 0. Null ends the handler.
				ChequeRecebido chequeRecebido = new ChequeRecebidoService().find(Long.valueOf(obj[0].toString()));

				if (chequeRecebido == null) {
					return;
				}
				// The caixa must be open before depositing or exchanging the cheque. A false
				// result from abrirCaixa stops here.
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para depositar/trocar o cheque.")) {
					return;
				}
				// TrocarChequeRecebidoDialog opens on the loaded cheque. Its result is ignored and
				// the panel is not rebuilt.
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

				// Cheque rows: index 1 number, 2 value, 3 note. The value column formats currency
				// and turns null into an empty cell.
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

	private void criarTabItemChequeEmitidoBomPara(TabFolder tabFolder, List<Object[]> listaCheques) {

		// The issued-cheque tab is skipped when its list is empty. Unlike received cheques, it has
		// no double-click action.
		if (listaCheques.isEmpty()) {
			return;
		}
		TabItem tabItemChequeEmitido = new TabItem(tabFolder, SWT.NONE);
		tabItemChequeEmitido.setText("Emitidos");
		tabItemChequeEmitido.setImage(ResourceManager.getPluginImage("cheque/cheque16.png"));

		Composite compositeChequeEmitido = new Composite(tabFolder, SWT.NONE);
		tabItemChequeEmitido.setControl(compositeChequeEmitido);
		formToolkit.paintBordersFor(compositeChequeEmitido);
		compositeChequeEmitido.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvChequesEmitido = new TableViewerBuilder(compositeChequeEmitido, SWT.FULL_SELECTION);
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

	private void createSectionBoletosVencemHoje(Composite parent) {

		// The boleto section has no permission check of its own. It is shown whenever the
		// Financeiro tab exists.
		List<Object[]> boletos = viewModel.getBoletosVencendoHoje();

		Section sctnBoletosVencemHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdBoletosVencemHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdBoletosVencemHoje.minimumHeight = 100;
		gdBoletosVencemHoje.minimumWidth = 280;
		sctnBoletosVencemHoje.setLayoutData(gdBoletosVencemHoje);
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

		// No boletos gives a message label. Otherwise a read-only table with no double-click
		// listener is built.
		if (boletos.isEmpty()) {
			Label lblSemBoletosVencendoHoje = new Label(compositeBoletosVencemHoje, SWT.NONE);
			lblSemBoletosVencendoHoje.setText("Não existem boletos vencendo hoje!");
			return;
		}
		TableViewerBuilder tvBoletos = new TableViewerBuilder(compositeBoletosVencemHoje, SWT.FULL_SELECTION);
		tvBoletos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Boleto rows: index 1 "nosso número", 2 status name, 3 value, 4 client.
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
		cbNumero.setPixelWidth(100);
		cbNumero.build();

		ColumnBuilder cbStatus = tvBoletos.createColumn("Status");
		cbStatus.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {

				if (arg0[2] != null) {
					// The status text must match a SituacaoBoletoEnum constant exactly, or valueOf
					// throws. getDescricao supplies the label.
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
		cbCliente.setPixelWidth(300);
		cbCliente.build();

		tvBoletos.getTableViewer().refresh();
	}

	private void createSectionRankingClientes(Composite parent) {

		// The ranking is built with a plain TableViewer instead of the builder, so the table needs
		// the explicit layout data set below.
		Section sctnRankingClientes = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnClientesInertes = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnClientesInertes.minimumHeight = 200;
		gdSctnClientesInertes.minimumWidth = 280;
		sctnRankingClientes.setLayoutData(gdSctnClientesInertes);
		formToolkit.paintBordersFor(sctnRankingClientes);
		sctnRankingClientes.setText("Ranking clientes (últimos 30 dias)");
		sctnRankingClientes.setExpanded(true);

		Composite compositeRankingClientes = formToolkit.createComposite(sctnRankingClientes, SWT.NONE);
		formToolkit.paintBordersFor(compositeRankingClientes);
		sctnRankingClientes.setClient(compositeRankingClientes);
		compositeRankingClientes.setLayout(new GridLayout(1, false));

		Label lblImagemRankingCliente = new Label(sctnRankingClientes, SWT.NONE);
		formToolkit.adapt(lblImagemRankingCliente, true, true);
		sctnRankingClientes.setTextClient(lblImagemRankingCliente);
		lblImagemRankingCliente.setImage(ResourceManager.getPluginImage("rank/rank16.png"));
		lblImagemRankingCliente.setBackground(sctnRankingClientes.getTitleBarGradientBackground());

		TableViewer tvRankingClientes = new TableViewer(compositeRankingClientes, SWT.FULL_SELECTION);
		tvRankingClientes.setContentProvider(ArrayContentProvider.getInstance());
		// Row order comes from the view model list as given. No sorting happens here, so the
		// medals follow that order.
		tvRankingClientes.setInput(viewModel.getRankingClientesUltimoMes());
		// Double-click loads the client by the id in index 0 and opens its dashboard through
		// AbrirDashboardClienteCommand.
		tvRankingClientes.addDoubleClickListener(event -> {

			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

			if (obj == null) {
				return;
			}
			ClienteFornecedor clienteFornecedor = new ClienteFornecedorService().find(Long.valueOf(obj[0].toString()));

			if (clienteFornecedor == null) {
				return;
			}
			AbrirDashboardClienteCommand abrirDashboardCliente = new AbrirDashboardClienteCommand();
			abrirDashboardCliente.setCliente(clienteFornecedor);
			abrirDashboardCliente.executeCommand();
		});
		Table tableRankingClientes = tvRankingClientes.getTable();
		tableRankingClientes.setLinesVisible(false);
		tableRankingClientes.setHeaderVisible(true);
		// Fill-and-grab layout data lets the table stretch inside the section's one-column
		// composite.
		tableRankingClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableRankingClientes);

		// Medalhas para os três primeiros colocados
		TableViewerColumn tvcImagem = new TableViewerColumn(tvRankingClientes, SWT.NONE);
		// update runs for each cell of the medal column. It finds the row's position in the table:
		// position 0 gets gold, 1 silver and 2 bronze. For example, the second row gets the silver
		// medal, and rows from position 3 get only empty text.
		tvcImagem.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public void update(ViewerCell cell) {

				// Overriding update replaces the provider's default text handling, so the text is
				// cleared here and the column shows only the image.
				cell.setText("");

				if (tvRankingClientes.getTable().indexOf((TableItem) cell.getItem()) == 0) {
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaOuro16.png"));
				}
				if (tvRankingClientes.getTable().indexOf((TableItem) cell.getItem()) == 1) {
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaPrata16.png"));
				}
				if (tvRankingClientes.getTable().indexOf((TableItem) cell.getItem()) == 2) {
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaBronze16.png"));
				}
			}
		});
		TableColumn tblclmnImagem = tvcImagem.getColumn();
		tblclmnImagem.setWidth(25);
		tblclmnImagem.setText("");

		TableViewerColumn tvcNomeCliente = new TableViewerColumn(tvRankingClientes, SWT.NONE);
		tvcNomeCliente.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// Ranking rows: index 0 id, 1 name, 2 last sale date, 3 sales total.
				Object[] obj = (Object[]) element;
				return obj[1].toString();
			}
		});
		TableColumn tblclmnDescricao = tvcNomeCliente.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Nome");

		TableViewerColumn tvcUltimaVenda = new TableViewerColumn(tvRankingClientes, SWT.NONE);
		tvcUltimaVenda.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				// DateFormat.format accepts a Date or a Number, so index 2 must hold one of them.
				return DateFormat.getDateInstance().format(obj[2]);
			}
		});
		TableColumn tblclmnUltimaVenda = tvcUltimaVenda.getColumn();
		tblclmnUltimaVenda.setWidth(80);
		tblclmnUltimaVenda.setText("Última venda");

		TableViewerColumn tvcValorVenda = new TableViewerColumn(tvRankingClientes, SWT.NONE);
		tvcValorVenda.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				// The sales total from index 3 is formatted as currency in the default locale.
				return NumberFormat.getCurrencyInstance().format(obj[3]);
			}
		});
		TableColumn tblclmnValorVenda = tvcValorVenda.getColumn();
		tblclmnValorVenda.setWidth(80);
		tblclmnValorVenda.setText("Total vendas");

		tvRankingClientes.refresh();
	}

	private void createSectionClientesInertes(Composite parent) {

		// Requires non-null preferences, because the title reads diasClienteInerte directly.
		// boardTabFolder only calls this method when both the preferences and that value exist.
		Section sctnClientesInertes = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnClientesInertes = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnClientesInertes.minimumHeight = 200;
		gdSctnClientesInertes.minimumWidth = 280;
		sctnClientesInertes.setLayoutData(gdSctnClientesInertes);
		formToolkit.paintBordersFor(sctnClientesInertes);
		// The title carries the configured days. A value of 90 gives "Clientes inertes (90 dias)".
		sctnClientesInertes.setText(
				new StringBuilder("Clientes inertes (").append(PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte()).append(" dias)").toString());
		sctnClientesInertes.setExpanded(true);

		Composite compositeClientesInertes = formToolkit.createComposite(sctnClientesInertes, SWT.NONE);
		formToolkit.paintBordersFor(compositeClientesInertes);
		sctnClientesInertes.setClient(compositeClientesInertes);
		compositeClientesInertes.setLayout(new GridLayout(1, false));

		Label lblImagemClienteInerte = new Label(sctnClientesInertes, SWT.NONE);
		formToolkit.adapt(lblImagemClienteInerte, true, true);
		sctnClientesInertes.setTextClient(lblImagemClienteInerte);
		lblImagemClienteInerte.setImage(ResourceManager.getPluginImage("fornecedor/clientesInertes16.png"));
		lblImagemClienteInerte.setBackground(sctnClientesInertes.getTitleBarGradientBackground());

		TableViewer tvClientesInertes = new TableViewer(compositeClientesInertes, SWT.FULL_SELECTION);
		tvClientesInertes.setContentProvider(ArrayContentProvider.getInstance());
		// Inactive-client rows: index 0 id, 1 last sale date, 2 sale value, 3 name, 4 inactive
		// time text.
		tvClientesInertes.setInput(viewModel.getClientesInertes());
		// Same action as the ranking: reload the client by the id in index 0 and open its
		// dashboard.
		tvClientesInertes.addDoubleClickListener(event -> {

			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

			if (obj == null) {
				return;
			}
			ClienteFornecedor clienteFornecedor = new ClienteFornecedorService().find(Long.valueOf(obj[0].toString()));

			if (clienteFornecedor == null) {
				return;
			}
			AbrirDashboardClienteCommand abrirDashboardCliente = new AbrirDashboardClienteCommand();
			abrirDashboardCliente.setCliente(clienteFornecedor);
			abrirDashboardCliente.executeCommand();
		});
		Table tableClientesInertes = tvClientesInertes.getTable();
		tableClientesInertes.setLinesVisible(false);
		tableClientesInertes.setHeaderVisible(true);
		tableClientesInertes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableClientesInertes);

		TableViewerColumn tvcNomeCliente = new TableViewerColumn(tvClientesInertes, SWT.NONE);
		tvcNomeCliente.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				return obj[3].toString();
			}
		});
		TableColumn tblclmnDescricao = tvcNomeCliente.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Nome");

		TableViewerColumn tvcUltimaVenda = new TableViewerColumn(tvClientesInertes, SWT.NONE);
		tvcUltimaVenda.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				// The last sale date in index 1 goes through DateFormat's default date style and
				// locale.
				return DateFormat.getDateInstance().format(obj[1]);
			}
		});
		TableColumn tblclmnUltimaVenda = tvcUltimaVenda.getColumn();
		tblclmnUltimaVenda.setWidth(80);
		tblclmnUltimaVenda.setText("Última venda");

		TableViewerColumn tvcValorVenda = new TableViewerColumn(tvClientesInertes, SWT.NONE);
		tvcValorVenda.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				return NumberFormat.getCurrencyInstance().format(obj[2]);
			}
		});
		TableColumn tblclmnValorVenda = tvcValorVenda.getColumn();
		tblclmnValorVenda.setWidth(80);
		tblclmnValorVenda.setText("Valor venda");

		TableViewerColumn tvcTempoInerte = new TableViewerColumn(tvClientesInertes, SWT.NONE);
		tvcTempoInerte.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				Object[] obj = (Object[]) element;
				// Index 4 is shown exactly as its toString gives it, with no formatting.
				return obj[4].toString();
			}
		});
		TableColumn tblclmnTempoInerte = tvcTempoInerte.getColumn();
		tblclmnTempoInerte.setWidth(140);
		tblclmnTempoInerte.setText("Tempo inerte");

		tvClientesInertes.refresh();
	}

	private void boardRodape() {

		// Without company preferences there is no footer, and the checkbox field stays unset.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}
		Composite compositeRodape = new Composite(compositePainelInformativo, SWT.NONE);
		compositeRodape.setLayout(new GridLayout(1, false));
		// Grabs no space, so the footer stays at its natural height under the notices in row two,
		// column one.
		compositeRodape.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(compositeRodape);
		formToolkit.paintBordersFor(compositeRodape);

		btnPainelInformativoInicializacao = new Button(compositeRodape, SWT.CHECK);
		formToolkit.adapt(btnPainelInformativoInicializacao, true, true);
		btnPainelInformativoInicializacao.setText("Abrir automaticamente ao iniciar o sistema");
		// The checkbox starts from the logged-in user's flag for opening the panel at startup.
		btnPainelInformativoInicializacao.setSelection(UsuarioHelper.getUsuarioLogado().isPainelInformativoIniciarSistema());
		btnPainelInformativoInicializacao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Each toggle passes the new checked state to the view model right away. There is
				// no separate save step.
				viewModel.atualizarPreferenciaAbrirPainel(btnPainelInformativoInicializacao.getSelection());
			}
		});
	}

	/**
	 * Required by ViewPart. It moves focus to no control.
	 */
	public void setFocus() {

	}

	/**
	 * Rebuilds the panel by disposing the current root composite, which also disposes every
	 * notice, tab and table under it. criarPainelInformativo then builds again, querying the view
	 * model and helpers afresh.
	 */
	public void atualizarPainel() {

		if (compositePainelInformativo != null) {
			compositePainelInformativo.dispose();
		}
		criarPainelInformativo();
		// layout(true, true) discards cached sizes and lays out all descendants, so the new
		// widgets get positions. The form is laid out next so its body fits the new content.
		compositePainelInformativo.layout(true, true);
		formPainelInformativo.layout(true, true);
	}
}
