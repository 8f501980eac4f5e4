/*
 * Builds an Eclipse editor that greets the logged-in user and lays out a dashboard from
 * PainelInformativoViewModel, helper classes and services. createPartControl creates the outer
 * form once. criarPainelInformativo then fills a two-column composite in a fixed order:
 * notifications on the left, a tab folder of financial, document and informational tables on the
 * right, and an optional footer checkbox. Every focus rebuilds that composite through
 * atualizarPainel, so its widgets are short-lived and lasting state sits in the view model and
 * helpers. The dirty flag and close prompt ask once whether the panel should keep opening at
 * startup.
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
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelInformativoViewModel;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

@Deprecated
public class PainelInformativoEditor extends EditorPart implements ISaveablePart2 {
	/**
	 * Editor id string, written as the package plus class name; the workbench opens this editor by
	 * the id it is registered under, so the two must stay equal.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.PainelInformativoEditor";

	/**
	 * Created with the default display when the editor object is constructed, before any widget
	 * exists. Every control in the panel is created or adapted through this one toolkit, and the
	 * toolkit outlives each rebuild of the panel composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * One view model instance for the editor's whole life. Every rebuild asks it again for
	 * notification data and table rows, and several click handlers call into it to act on notes,
	 * backup history and the startup preference.
	 */
	private PainelInformativoViewModel viewModel = new PainelInformativoViewModel();

	/**
	 * Created once in createPartControl and never disposed by atualizarPainel; its body is the
	 * parent of every rebuilt panel, and its title and image stay as set at creation.
	 */
	private Form formPainelInformativo;
	/**
	 * Root of everything that is rebuilt: atualizarPainel disposes it and criarPainelInformativo
	 * replaces it, so every widget created under it, including the tab folder and the footer
	 * button, is disposed on each refresh.
	 */
	private Composite compositePainelInformativo;
	/**
	 * Reassigned on every rebuild by boardTabFolder; the three createTabItem methods add their
	 * items to whatever folder this field holds at that moment, so boardTabFolder must assign it
	 * before calling them.
	 */
	private TabFolder tabFolder;

	/**
	 * Set only when company preferences exist and boardRodape gets past its early return; the
	 * selection listener reads this field, so it must point at the button built in the same
	 * rebuild.
	 */
	private Button btnPainelInformativoInicializacao;

	/**
	 * Create contents of the editor.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// FillLayout makes the single form stretch over the whole editor area; the container holds
		// nothing else.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The form head gets a larger bold font and dark blue text; the toolkit also paints flat
		// borders for the form's children.
		formPainelInformativo = formToolkit.createForm(container);
		formPainelInformativo.getHead().setFont(SWTResourceManager.getFont("Segoe UI Semibold", 16, SWT.BOLD));
		formPainelInformativo.getHead().setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		formToolkit.paintBordersFor(formPainelInformativo);
		// getUsuarioLogado is read here for the name and on the next line for the photo, and again
		// in the footer and close prompt, so a logged-in user must exist before the editor is
		// created. The title is not touched by later rebuilds.
		formPainelInformativo.setText("Bem-Vindo, " + UsuarioHelper.getUsuarioLogado().getNome());
		formPainelInformativo.setImage(UsuarioHelper.getUsuarioLogado().getFotoUsuarioPequeno());
		// One column in the body, so the panel composite created in criarPainelInformativo is its
		// only cell and fills it.
		formPainelInformativo.getBody().setLayout(new GridLayout(1, false));

		// First build of the panel; later builds come from atualizarPainel, which repeats this
		// same call after disposing the previous composite.
		criarPainelInformativo();
	}

	/**
	 * Criar painel e exibir os dados de acordo com o usuário logado
	 */
	private void criarPainelInformativo() {
		// A new root composite is created under the form body on every call, so the previous one
		// must be disposed first, as atualizarPainel does, or the panels would pile up in the
		// body's single column.
		compositePainelInformativo = new Composite(formPainelInformativo.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositePainelInformativo);
		compositePainelInformativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Two columns, filled by GridLayout in creation order: notifications go to column one, the
		// tab folder to column two spanning two rows, and the footer then falls into column one of
		// the second row. The white background sits behind the notification board.
		compositePainelInformativo.setLayout(new GridLayout(2, false));
		compositePainelInformativo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// The order of these three calls decides the grid placement; calling boardRodape before
		// boardTabFolder would put the footer in the top right cell and push the folder into the
		// second row.
		boardNotificacoes();
		boardTabFolder();
		boardRodape();
	}

	/**
	 * Criar a area de notificações do sistema no lado esquerdo da tela
	 */
	private void boardNotificacoes() {
		Composite compositeNotificacoes = new Composite(compositePainelInformativo, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotificacoes);
		// Grabs vertical space but not horizontal, so the tab folder in the other column takes the
		// extra width when the editor is resized.
		GridData gdCompositeNotificacoes = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gdCompositeNotificacoes.minimumHeight = 230;
		gdCompositeNotificacoes.minimumWidth = 280;
		compositeNotificacoes.setLayoutData(gdCompositeNotificacoes);
		// Each message below must fill exactly two cells per row: either a hyperlink whose layout
		// data spans both columns, or an icon label in the first cell and a text label in the
		// second. A message that added only one cell would shift every later message by half a
		// row.
		compositeNotificacoes.setLayout(new GridLayout(2, false));
		compositeNotificacoes.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblLocalData = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		lblLocalData.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblLocalData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// The pattern quotes its literal parts, the comma and the word de, and is applied to the
		// current time on each rebuild, so the date shown changes on the first rebuild after
		// midnight.
		lblLocalData.setText(FormatterHelper.formatDataMask(new Date(), "EEEEEE',' dd 'de' MMMM 'de' yyyy"));
		// Two empty labels fill one full row of the two-column grid, which leaves a blank line
		// between the date heading and the first message.
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);

		// Each message method decides on its own whether to add anything; when one adds nothing
		// the next moves up, so the order of these calls is the order the user sees on the board.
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
	 * Mostrar a mensagem informando que ainda não foram cadastradas as preferências ou a logo da empresa.
	 * 
	 * @param composite
	 *            Container board notificações
	 */
	private void mensagemPreferencia(Composite composite) {
		// Three outcomes: no preferences at all gives a clickable link to the preferences command,
		// preferences without an image give a plain warning icon and text, and preferences with an
		// image add nothing. getPreferenciaEmpresaLogada is called again in the else-if rather
		// than kept in a local.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			ImageHyperlink linkPreferenciaNaoEncontrada = formToolkit.createImageHyperlink(composite, SWT.NONE);
			linkPreferenciaNaoEncontrada.setUnderlined(false);
			linkPreferenciaNaoEncontrada.setTouchEnabled(true);
			// Horizontal span 2 makes this single link fill the whole row of the two-column board.
			linkPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkPreferenciaNaoEncontrada.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkPreferenciaNaoEncontrada.setText("NÃO FORAM ENCONTRADAS AS PREFERÊNCIAS DO SISTEMA!");
			linkPreferenciaNaoEncontrada.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {
					// Clicking runs the preferences command; the panel is not rebuilt here, so the
					// link stays until the next rebuild triggered by focus.
					new OpenPreferenciasCommand().executeCommand();
				}

				// IHyperlinkListener requires the enter and exit callbacks as well; none of the
				// links in this class react to hovering.
				public void linkEntered(HyperlinkEvent e) {
				}

				public void linkExited(HyperlinkEvent e) {
				}
			});
			linkPreferenciaNaoEncontrada.setToolTipText("Clique para cadastrar as preferências do sistema");
			// Adapting with both flags true lets the toolkit track focus and keyboard on the link
			// so the form scrolls it into view, as with the other form controls.
			formToolkit.adapt(linkPreferenciaNaoEncontrada, true, true);
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getImagem() == null) {
			// The icon label takes the first cell and the wrapping text label the second, so the
			// pair fills one row.
			Label lblImagemLogoPreferencia = formToolkit.createLabel(composite, "", SWT.NONE);
			lblImagemLogoPreferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblImagemLogoPreferencia.setImage(ImageEnum.ICONE_WARNING.getImage());
			Label lblLogoPreferenciaNaoEncontrada = formToolkit.createLabel(composite, "", SWT.WRAP);
			lblLogoPreferenciaNaoEncontrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblLogoPreferenciaNaoEncontrada.setText("AINDA NÃO FOI CADASTRADA A LOGO DA EMPRESA.");
		}
	}

	/**
	 * Mostrar mensagem informando o status do caixa...
	 * 
	 * @param composite
	 *            Container do board de notificações
	 */
	private void mensagemCaixa(Composite composite) {
		// Verificar se o caixa esta aberto ou fechado para o usuário logado...
		if (CaixaHelper.getCaixaUsuarioLogado() != null) {
			// Open branch: an info icon plus text. The caixa is fetched from CaixaHelper three
			// times, once for the test and twice for the text; with an id of 12 the label reads O
			// CAIXA Nº 12 ESTÁ ABERTO DESDE: followed by the opening date formatted by
			// FormatterHelper.formatDate.
			Label lblImagemStatusCaixa = formToolkit.createLabel(composite, "", SWT.NONE);
			lblImagemStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblImagemStatusCaixa.setImage(ImageEnum.ICONE_INFO.getImage());
			Label lblStatusCaixa = formToolkit.createLabel(composite, "", SWT.WRAP);
			lblStatusCaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblStatusCaixa.setText(String.format("O CAIXA Nº %s ESTÁ ABERTO DESDE: %s",
					CaixaHelper.getCaixaUsuarioLogado().getId(),
					FormatterHelper.formatDate(CaixaHelper.getCaixaUsuarioLogado().getDataAbertura())));
		} else {
			// Closed branch: a full-width warning link instead of a label pair, so the user can
			// start opening the caixa from the board itself.
			ImageHyperlink linkCaixaFechado = formToolkit.createImageHyperlink(composite, SWT.NONE);
			linkCaixaFechado.setUnderlined(false);
			linkCaixaFechado.setTouchEnabled(true);
			linkCaixaFechado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCaixaFechado.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkCaixaFechado.setText("O CAIXA ESTÁ FECHADO. ABRA-O PARA EFETUAR VENDAS!");
			linkCaixaFechado.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {
					// The command runs without rebuilding the panel; the status text changes only
					// when setFocus next rebuilds everything.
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

	/**
	 * Verificar se existe certificado digital cadastrado ou não no sistema e se ele está vencido ou perto de vencer.
	 * 
	 * @param parent
	 *            Contêiner do board de notificações
	 */
	private void mensagemValidadeCertificado(Composite parent) {
		// Checks run in a fixed order: no certificate, expired certificate, no validity message,
		// and otherwise a warning link. The expiry and message checks are only reached when the
		// company has a certificate, so the view model is never asked about expiry without one.
		if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
			ImageHyperlink linkCertificadoNaoCadastrado = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkCertificadoNaoCadastrado.setUnderlined(false);
			linkCertificadoNaoCadastrado.setTouchEnabled(true);
			linkCertificadoNaoCadastrado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCertificadoNaoCadastrado.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkCertificadoNaoCadastrado.setText("NÃO HÁ CERTIFICADO DIGITAL CADASTRADO.");
			linkCertificadoNaoCadastrado.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {
					// With no certificate the dialog is built with its no-argument constructor, so
					// it opens for registering a new certificate.
					new CertificadoDigitalDialog().open();
				}

				public void linkEntered(HyperlinkEvent e) {
				}

				public void linkExited(HyperlinkEvent e) {
				}
			});
			linkCertificadoNaoCadastrado.setToolTipText("Clique para cadastrar um certificado digital!");
			formToolkit.adapt(linkCertificadoNaoCadastrado, true, true);

		} else if (viewModel.isCertificadoVencido()) {
			// Expired branch: the red remover icon marks it as more severe than the near-expiry
			// warning further down, and the click opens the dialog with the current certificate.
			ImageHyperlink linkCerftificadoVencido = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkCerftificadoVencido.setUnderlined(false);
			linkCerftificadoVencido.setTouchEnabled(true);
			linkCerftificadoVencido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkCerftificadoVencido.setImage(ImageEnum.ICONE_REMOVER.getImage());
			linkCerftificadoVencido.setText("O CERTIFICADO DIGITAL ESTÁ VENCIDO!");
			linkCerftificadoVencido.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {
					// The certificate is read again when the link is clicked, not captured while
					// the link was built, so the dialog gets whatever EmpresaHelper returns at
					// that moment.
					CertificadoDigitalDialog editar = new CertificadoDigitalDialog(
							EmpresaHelper.getCertificadoEmpresaLogada());
					editar.open();
				}

				public void linkEntered(HyperlinkEvent e) {
				}

				public void linkExited(HyperlinkEvent e) {
				}
			});
			linkCerftificadoVencido.setToolTipText("Clique para editar o certificado digital!");
			formToolkit.adapt(linkCerftificadoVencido, true, true);

		} else if (viewModel.getMensagemValidadeCertificado() == null) {
			// A certificate that is neither expired nor accompanied by a validity message adds
			// nothing to the board.
			return;
		} else {
			// Warning branch: a yellow warning icon, with the text taken directly from
			// viewModel.getMensagemValidadeCertificado, which is called a second time to fill the
			// link.
			ImageHyperlink linkValidadeCertificado = formToolkit.createImageHyperlink(parent, SWT.NONE);
			linkValidadeCertificado.setUnderlined(false);
			linkValidadeCertificado.setTouchEnabled(true);
			linkValidadeCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			linkValidadeCertificado.setImage(ImageEnum.ICONE_WARNING.getImage());
			linkValidadeCertificado.setText(viewModel.getMensagemValidadeCertificado());
			linkValidadeCertificado.addHyperlinkListener(new IHyperlinkListener() {

				public void linkActivated(HyperlinkEvent e) {
					// Same edit action as the expired branch: the current certificate is read at
					// click time and handed to the dialog.
					CertificadoDigitalDialog editar = new CertificadoDigitalDialog(
							EmpresaHelper.getCertificadoEmpresaLogada());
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

	/**
	 * Verifica se o backup de documentos fiscais está ou não desativado.
	 * Caso esteja desativado, informar no painel informativo.
	 * 
	 * @param parent
	 */
	private void mensagemBackupInativo(Composite parent) {
		// When the properties say backups are generated nothing is shown; only the disabled case
		// adds the red icon and the wrapping text label.
		if (PropertiesHelper.getPropertieGerarBkp()) {
			return;
		} else {
			Label lblImagemBackupInativo = formToolkit.createLabel(parent, "", SWT.NONE);
			lblImagemBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblImagemBackupInativo.setImage(ImageEnum.ICONE_REMOVER.getImage());
			Label lblBackupInativo = formToolkit.createLabel(parent, "", SWT.WRAP);
			// This text label grabs horizontal space, unlike the preference and caixa labels, so a
			// long text wraps within the width left by the icon.
			lblBackupInativo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			lblBackupInativo.setText("DESATIVADA FERRAMENTA DE BACKUPS AUTOMÁTICO.");
		}
	}

	/**
	 * Informar se existem notas fiscais de consumidor em contingência pendentes de transmissão.
	 * 
	 * @param composite
	 *            Container Bord Notificações
	 */
	private void mensagemNfcePendenteTransmissao(Composite composite) {
		// Se não tiver acesso ao módulo de NFC-e...
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			// Without the NFC-e module the pending count is not queried at all.
			return;
		}

		// A null or zero count hides the message, so either value from the view model means
		// nothing pending.
		Long quantidadeNfce = viewModel.getQuantidadeNotaFiscalContingenciaPendente();
		if (quantidadeNfce == null || quantidadeNfce == 0) {
			return;
		}
		ImageHyperlink linkNfcePendentesTransmissao = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfcePendentesTransmissao.setUnderlined(false);
		linkNfcePendentesTransmissao.setTouchEnabled(true);
		linkNfcePendentesTransmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfcePendentesTransmissao.setImage(ImageEnum.ICONE_WARNING.getImage());
		// The text switches on the count: 3 gives HÁ 3 NOTAS FISCAIS DE CONSUMIDOR EM
		// CONTINGÊNCIA, a line break, then AINDA NÃO AUTORIZADAS, while 1 uses the fixed singular
		// wording. The embedded line break makes the link two lines tall.
		linkNfcePendentesTransmissao.setText(quantidadeNfce > 1
				? "HÁ " + quantidadeNfce + " NOTAS FISCAIS DE CONSUMIDOR EM CONTINGÊNCIA\nAINDA NÃO AUTORIZADAS"
				: "HÁ 1 NOTA FISCAL DE CONSUMIDOR EM CONTINGÊNCIA\nAINDA NÃO AUTORIZADA");
		linkNfcePendentesTransmissao.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) {
				// Clicking hands the transmission check to the view model; the link stays on the
				// board until the next rebuild, even if all notes go through.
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

	/**
	 * Verificar se existem documentos fiscais para serem inutilizados.
	 * 
	 * @param composite
	 *            Container do board de notificações
	 */
	private void mensagemDocumentosFiscaisInutilizacao(Composite composite) {
		// The NFC-e and NF-e checks are independent, so a user with both modules can get two
		// messages, one per document type, in this order.
		if (ModuloHelper.containsNotaFiscalConsumidor())
			mensagemNfceInulizavel(composite);

		if (ModuloHelper.containsNotaFiscal())
			mensagemNfeInulizavel(composite);

	}

	/**
	 * Informar as notas fiscais de consumidor que não foram transmitidas.
	 * 
	 * @param composite
	 */
	private void mensagemNfceInulizavel(Composite composite) {
		// Same shape as the contingency message: null or zero hides it, and 2 gives HÁ 2 NOTAS
		// FISCAIS DE CONSUMIDOR QUE NÃO FORAM TRANSMITIDAS while 1 uses the singular text.
		Long quantidadeNfce = viewModel.getQuantidadeNotasFiscaisConsumidorInutilizaveisPeriodo();
		if (quantidadeNfce == null || quantidadeNfce == 0) {
			return;
		}
		ImageHyperlink linkNfceInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfceInutilizaveis.setUnderlined(false);
		linkNfceInutilizaveis.setTouchEnabled(true);
		linkNfceInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfceInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
		linkNfceInutilizaveis.setText(quantidadeNfce > 1
				? "HÁ " + quantidadeNfce + " NOTAS FISCAIS DE CONSUMIDOR QUE NÃO FORAM TRANSMITIDAS"
				: "HÁ 1 NOTA FISCAL DE CONSUMIDOR QUE NÃO FOI TRANSMITIDA");
		linkNfceInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {
				// The click delegates to viewModel.verificarNotasFiscaisConsumidorInutilizar;
				// nothing on the board changes until the next rebuild.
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

	/**
	 * Informar as notas fiscais que não foram transmitidas.
	 * 
	 * @param composite
	 */
	private void mensagemNfeInulizavel(Composite composite) {
		// NF-e counterpart of the method above, reached only when the NF-e module is present; a
		// null or zero count adds nothing.
		Long quantidadeNfe = viewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo();
		if (quantidadeNfe == null || quantidadeNfe == 0) {
			return;
		}
		ImageHyperlink linkNfeInutilizaveis = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkNfeInutilizaveis.setUnderlined(false);
		linkNfeInutilizaveis.setTouchEnabled(true);
		linkNfeInutilizaveis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkNfeInutilizaveis.setImage(ImageEnum.ICONE_WARNING.getImage());
		// With 5 notes the link reads HÁ 5 NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS; with 1 it
		// reads HÁ 1 NOTA FISCAL QUE NÃO FOI TRANSMITIDA.
		linkNfeInutilizaveis.setText(quantidadeNfe > 1 ? "HÁ " + quantidadeNfe + " NOTAS FISCAIS QUE NÃO FORAM TRANSMITIDAS"
				: "HÁ 1 NOTA FISCAL QUE NÃO FOI TRANSMITIDA");
		linkNfeInutilizaveis.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {
				// Delegates to viewModel.verificarNotasFiscaisInutilizar; the count shown is
				// recomputed only on the next rebuild.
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

	/**
	 * Verificar o histórico de backup e avisar se os documentos fiscais não foram enviados para a contabilidade.
	 * 
	 * @param composite
	 *            Composite do board de exibição de notificações
	 */
	private void mensagemHistoricoBackup(Composite composite) {
		// A true result from the history check means there is nothing to report; only a false
		// result builds the red link.
		if (viewModel.verificaHistoricoBackup()) {
			return;
		}

		ImageHyperlink linkDocumentosFiscaisNaoEnviados = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkDocumentosFiscaisNaoEnviados.setUnderlined(false);
		linkDocumentosFiscaisNaoEnviados.setTouchEnabled(true);
		linkDocumentosFiscaisNaoEnviados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		linkDocumentosFiscaisNaoEnviados.setImage(ImageEnum.ICONE_REMOVER.getImage());
		linkDocumentosFiscaisNaoEnviados.setText("NÃO FORAM ENVIADOS OS DOCUMENTOS FISCAIS\nPARA SUA CONTABILIDADE!");
		linkDocumentosFiscaisNaoEnviados.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {
				// Clicking builds a new BackupDocumentosFiscaisManager with the backup parameters
				// read from EmpresaHelper at click time and calls gerarBackupDocFiscal from inside
				// the UI event handler; the link remains until the next rebuild.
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

	/**
	 * Verificar se o sistema foi iniciado em modo Homologação ou não. Caso esteja sendo executado em modo Homologação,
	 * avisa que os documentos fiscais serão emitidos em Homologação.
	 * 
	 * @param composite
	 */
	private void mensagemModoHomologacao(Composite composite) {
		// Shown only when the properties report homologation mode; in production mode this adds
		// nothing to the board.
		if (!PropertiesHelper.isModeHomologacao()) {
			return;
		}

		Label lblImagemModoHomologacao = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemModoHomologacao.setImage(ImageEnum.ICONE_WARNING.getImage());
		Label lblModoHomologacao = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblModoHomologacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The embedded line break splits the warning over two lines inside the wrapping label of
		// the second cell.
		lblModoHomologacao.setText(
				"O SISTEMA FOI INICIADO EM MODO HOMOLOGAÇÃO.\nOS DOCUMENTOS FISCAIS SERÃO EMITIDOS EM HOMOLOGAÇÃO");
	}

	/**
	 * Avisar quando houve erro ao enviar os documentos fiscais para a contabilidade.
	 * 
	 * @param composite
	 *            Composite do board de notificações
	 */
	private void mensagemErroEnvioBackupContabilidade(Composite composite) {
		// Independent of mensagemHistoricoBackup, so the not-sent link and this error pair can
		// both appear on the same board.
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

	/**
	 * Carrega o board de informações
	 */
	private void boardTabFolder() {
		// A fresh folder is stored in the field on every rebuild. Its layout data spans one column
		// and two rows, which is what leaves column one of the second row free for the footer.
		tabFolder = new TabFolder(compositePainelInformativo, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Tabs are added in this order and a new folder starts on the first tab added, so each
		// rebuild returns the user to it; a user without finance or document permissions sees only
		// Informativos.
		createTabItemFinanceiro();
		createTabItemDocumentos();
		createTabItemInformativos();
	}

	/**
	 * Criar TabItem financeiro
	 */
	private void createTabItemFinanceiro() {
		// Verifica se o usuário logado tem permissão para acessar...
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario())
			return;

		// The tab exists when any of the three finance permissions is present; each section below
		// checks its own permission again, except the boleto section, which shows to everyone who
		// reached this tab.
		TabItem tabItemFinanceiro = new TabItem(tabFolder, SWT.NONE);
		tabItemFinanceiro.setText("Financeiro");
		tabItemFinanceiro.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));

		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NONE);
		tabItemFinanceiro.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		// Sections fill the two-column grid in call order: provisioned accounts and crediário
		// share the first row, cheques and boletos the second; a section that returns early shifts
		// the later ones one cell to the left.
		compositeFinanceiro.setLayout(new GridLayout(2, false));

		createSectionContasProvisionadas(compositeFinanceiro);

		createSectionContasCrediario(compositeFinanceiro);

		createSectionChequesBomParaHoje(compositeFinanceiro);

		createSectionBoletosVencemHoje(compositeFinanceiro);
	}

	/**
	 * Criar TabItem para exibir os documentos como orçamento, pedido, ordens de servico ...
	 */
	private void createTabItemDocumentos() {
		// Se o usuário logado não tiver nenhuma permissão de acesso a documentos...
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento()
				&& !UsuarioHelper.getPapelUsuarioLogado().isPermissaoEcfConsignacao()
				&& !UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico()) {
			return;
		}
		// Any one of the four document permissions creates the tab; each section repeats its own
		// check, so only the lists the user may manage appear.
		TabItem tabItemDocumentos = new TabItem(tabFolder, SWT.NONE);
		tabItemDocumentos.setText("Documentos");
		tabItemDocumentos.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		Composite compositeDocumentos = new Composite(tabFolder, SWT.NONE);
		tabItemDocumentos.setControl(compositeDocumentos);
		formToolkit.paintBordersFor(compositeDocumentos);
		compositeDocumentos.setLayout(new GridLayout(2, false));

		// Same two-column flow as the finance tab: pedidos and orçamentos on the first row,
		// condicionais and ordens de serviço on the second, shifting left when one is skipped.
		createSectionPedidosVencidos(compositeDocumentos);
		createSectionOrcamentosVencidos(compositeDocumentos);
		createSectionCondicionaisVencidas(compositeDocumentos);
		createSectionOrdensServicoVencidas(compositeDocumentos);
	}

	/**
	 * Criar TabItem para exibir informações na aba Tabitem Aniversariantes, Compromissos e Produtos...
	 */
	private void createTabItemInformativos() {
		// Created with no permission check, and the birthday section inside is unconditional too,
		// so this tab always has at least one section.
		TabItem tabItemInformativos = new TabItem(tabFolder, SWT.NONE);
		tabItemInformativos.setText("Informativos");
		tabItemInformativos.setImage(ResourceManager.getPluginImage("fornecedor/ficha_cliente16.png"));
		Composite compositeInformativos = new Composite(tabFolder, SWT.NONE);
		tabItemInformativos.setControl(compositeInformativos);
		formToolkit.paintBordersFor(compositeInformativos);
		compositeInformativos.setLayout(new GridLayout(2, false));

		// Birthdays and appointments share the first row, the two stock lists the second; the
		// appointment and stock sections each check their own permission.
		createSectionAniversariantes(compositeInformativos);
		createSectionCompromissosHoje(compositeInformativos);
		createSectionProdutosAbaixoEstoqueMinimo(compositeInformativos);
		createSectionProdutosEstoqueZerado(compositeInformativos);
	}

	// -----------------------------------------------------------------------------------------------------------
	// TABITEM DOCUMENTOS
	// -----------------------------------------------------------------------------------------------------------

	/**
	 * Exibir uma lista de pedidos a vencer na semana atual ...
	 * 
	 * @param parent
	 */
	private void createSectionPedidosVencidos(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar pedidos, não mostra
		// este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarPedidos())
			return;

		// Every list section follows the same frame: a title-bar section, a one-column client
		// composite, and an image label set as the title bar's text client.
		Section sctnPedidosVencidos = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnPedidosVencidos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnPedidosVencidos.minimumHeight = 100;
		gdSctnPedidosVencidos.minimumWidth = 280;
		sctnPedidosVencidos.setLayoutData(gdSctnPedidosVencidos);
		formToolkit.paintBordersFor(sctnPedidosVencidos);
		sctnPedidosVencidos.setText("Pedidos vencendo (semana)");
		sctnPedidosVencidos.setExpanded(true);
		Composite compositePedidosVencidos = formToolkit.createComposite(sctnPedidosVencidos, SWT.NONE);
		formToolkit.paintBordersFor(compositePedidosVencidos);
		sctnPedidosVencidos.setClient(compositePedidosVencidos);
		compositePedidosVencidos.setLayout(new GridLayout(1, false));

		// The icon label is parented to the section itself rather than the client composite,
		// because a section's text client must be its direct child; its background copies the
		// title bar gradient so the icon blends into the bar.
		Label lblImagemPedido = new Label(sctnPedidosVencidos, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnPedidosVencidos.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		lblImagemPedido.setBackground(sctnPedidosVencidos.getTitleBarGradientBackground());

		// An empty list shows a single text label and returns before any table is built. The view
		// model is asked for the list twice, once for this test and once for the table input.
		if (viewModel.getPedidosVincendos().isEmpty()) {
			Label lblSemPedidosVencidos = new Label(compositePedidosVencidos, SWT.NONE);
			lblSemPedidosVencidos.setText("Não existem pedidos vencendo esta semana!");
			return;
		}

		TableViewerBuilder tvPedidosVencidos = new TableViewerBuilder(compositePedidosVencidos,
				SWT.FULL_SELECTION);
		// Rows are Object[] arrays, and ArrayContentProvider turns the list into one table row per
		// array. Index 0 is the pedido id used on double-click, 1 the number, 2 the total, 3 the
		// status name and 4 the client.
		tvPedidosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvPedidosVencidos.setInput(viewModel.getPedidosVincendos());
		tvPedidosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				// SelectionHelper returns the clicked row array; null means no usable selection,
				// and the handler then does nothing.
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}
				// Buscar o pedido no banco de dados...
				Pedido pedido = new PedidoService().find(Long.valueOf(obj[0].toString()));
				// The id goes through its text form before Long.valueOf, so an integral id of any
				// numeric type works. A pedido that no longer exists in the database leaves the
				// double-click without effect.
				if (pedido == null) {
					return;
				}

				// Opens the pedido editor by its id string, with a new input wrapping the entity
				// just loaded rather than the row array.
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
				// Index 1 is read with no null check, so every row is expected to carry a number.
				return arg0[1].toString();
			}
		});
		cbCodigo.setPixelWidth(60);
		cbCodigo.build();

		ColumnBuilder cbValorTotal = tvPedidosVencidos.createColumn("Vl. Total");
		cbValorTotal.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				// getCurrencyInstance uses the default locale; under pt_BR a total of 1234.5 shows
				// as R$ 1.234,50. A null total shows as an empty cell.
				if (arg0[2] != null)
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbStatus = tvPedidosVencidos.createColumn("Status");
		cbStatus.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				// Index 3 holds the status as text; Status.valueOf maps it back and the cell shows
				// its description. A null status shows as an empty cell.
				if (arg0[3] != null)
					return Status.valueOf(arg0[3].toString()).getDescricao();
				return "";
			}
		});
		cbStatus.setPixelWidth(80);
		cbStatus.build();

		ColumnBuilder cbCliente = tvPedidosVencidos.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				if (arg0[4] != null)
					return arg0[4].toString();
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();
		// Refreshing after every column has been built makes the viewer render the rows with the
		// final column set.
		tvPedidosVencidos.getTableViewer().refresh();
	}

	/**
	 * Exibir uma lista de orçamentos a vencer na semana atual...
	 * 
	 * @param parent
	 */
	private void createSectionOrcamentosVencidos(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar orçamentos, não
		// mostra este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrcamento())
			return;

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

		// Same frame as the pedido section, but written as if/else instead of an early return. The
		// rows use the same index layout and even decode their status through the pedido Status
		// type.
		if (viewModel.getOrcamentosVincendos().isEmpty()) {
			Label lblSemOrcamentosVencidos = new Label(compositeOrcamentosVencidos, SWT.NONE);
			lblSemOrcamentosVencidos.setText("Não existem orçamentos vencendo esta semana!");
		} else {
			TableViewerBuilder tvOrcamentosVencidos = new TableViewerBuilder(compositeOrcamentosVencidos,
					SWT.FULL_SELECTION);
			tvOrcamentosVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			tvOrcamentosVencidos.setInput(viewModel.getOrcamentosVincendos());
			// The double-click reloads the orçamento by the id in index 0 before opening its
			// editor, so the editor works on the current entity.
			tvOrcamentosVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null) {
						return;
					}
					// Buscar o orçamento no banco de dados...
					Orcamento orcamento = new OrcamentoService().find(Long.valueOf(obj[0].toString()));
					// An orçamento that is not found leaves the double-click without effect.
					if (orcamento == null) {
						return;
					}

					// Opens the orçamento editor by its id string with a fresh input for the
					// entity just loaded.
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
					if (arg0[2] != null)
						return NumberFormat.getCurrencyInstance().format(arg0[2]);
					return "";
				}
			});
			cbValorTotal.setPixelWidth(80);
			cbValorTotal.build();

			ColumnBuilder cbStatus = tvOrcamentosVencidos.createColumn("Status");
			cbStatus.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					if (arg0[3] != null)
						return Status.valueOf(arg0[3].toString()).getDescricao();
					return "";
				}
			});
			cbStatus.setPixelWidth(80);
			cbStatus.build();

			ColumnBuilder cbCliente = tvOrcamentosVencidos.createColumn("Cliente");
			cbCliente.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					if (arg0[4] != null)
						return arg0[4].toString();
					return "";
				}
			});
			cbCliente.setPixelWidth(180);
			cbCliente.build();
			tvOrcamentosVencidos.getTableViewer().refresh();
		}
	}

	/**
	 * Exibir uma lista de condicionais vencidas...
	 * 
	 * @param parent
	 */
	private void createSectionCondicionaisVencidas(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar consignações, não mostra este painel ...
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

		// The condicional rows use their own layout: index 0 is both the id and the number shown,
		// 1 the expected return date and 2 the client name.
		if (viewModel.getConsignacoesVencidas().isEmpty()) {
			Label lblSemCondicionaisVencidas = new Label(compositeCondicionaisVencidas, SWT.NONE);
			lblSemCondicionaisVencidas.setText("Não existem condicionais vencidas!");
		} else {
			TableViewerBuilder tvCondicionaisVencidos = new TableViewerBuilder(compositeCondicionaisVencidas,
					SWT.FULL_SELECTION);
			tvCondicionaisVencidos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			tvCondicionaisVencidos.setInput(viewModel.getConsignacoesVencidas());
			tvCondicionaisVencidos.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null) {
						return;
					}
					// Buscar a consignação no banco de dados...
					Consignacao consignacao = new ConsignacaoService().find(Long.valueOf(obj[0].toString()));
					// A consignação that is not found ends the handler without opening anything.
					if (consignacao == null) {
						return;
					}
					// The id string for this editor follows a different naming pattern from the
					// other editor ids in this class.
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
					// The number column shows the id itself from index 0, with no null check.
					return arg0[0].toString();
				}
			});
			cbCodigo.setPixelWidth(60);
			cbCodigo.build();

			ColumnBuilder cbCliente = tvCondicionaisVencidos.createColumn("Cliente", "cliente.nome");
			cbCliente.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					// Index 2 is read with no null check, so every row must carry a client name.
					return arg0[2].toString();
				}
			});
			cbCliente.setPixelWidth(260);
			cbCliente.build();

			ColumnBuilder cbDataDevolucao = tvCondicionaisVencidos.createColumn("Dt. prevista",
					"dataPrevistaDevolucao");
			cbDataDevolucao.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					// getDateInstance uses the default style and locale; a null date shows as an
					// empty cell.
					if (arg0[1] != null)
						return DateFormat.getDateInstance().format(arg0[1]);
					return "";
				}
			});
			cbDataDevolucao.setPixelWidth(80);
			cbDataDevolucao.build();
			tvCondicionaisVencidos.getTableViewer().refresh();
		}
	}

	private void createSectionOrdensServicoVencidas(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar Ordem de serviço, não mostra este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isGerenciarOrdemServico())
			return;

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

		// Same frame and empty-message pattern as the other document sections, with the wording
		// for ordens de serviço.
		if (viewModel.getOrdensServicoVincendas().isEmpty()) {
			Label lblSemOrdensVencendo = new Label(compositeOrdensServicoVencidas, SWT.NONE);
			lblSemOrdensVencendo.setText("Não existem ordens de serviço vencendo esta semana!");
		} else {
			TableViewerBuilder tvOrdensServicoVencidas = new TableViewerBuilder(compositeOrdensServicoVencidas,
					SWT.FULL_SELECTION);
			tvOrdensServicoVencidas.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Unlike the Object[] lists, these rows are OrdemServico entities: the columns bind by
			// property path, and the double-click opens the selected object as it is, without
			// reloading it by id.
			tvOrdensServicoVencidas.setInput(viewModel.getOrdensServicoVincendas());
			tvOrdensServicoVencidas.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					// A null selection skips the editor; otherwise the selected entity goes
					// straight into the editor input.
					OrdemServico ordemServico = (OrdemServico) SelectionHelper.getObject(event.getSelection());
					if (ordemServico != null)
						VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(ordemServico),
								"br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
				}
			});
			Table tableOrdensServicoVendidas = tvOrdensServicoVencidas.getTable();
			tableOrdensServicoVendidas.setLinesVisible(false);
			tableOrdensServicoVendidas.setHeaderVisible(true);
			formToolkit.paintBordersFor(tableOrdensServicoVendidas);

			// Property paths are resolved on each row object: id for the number and cliente.nome
			// through the client relation.
			ColumnBuilder cbCodigo = tvOrdensServicoVencidas.createColumn("Número", "id");
			cbCodigo.setPixelWidth(60);
			cbCodigo.build();

			ColumnBuilder cbCliente = tvOrdensServicoVencidas.createColumn("Cliente", "cliente.nome");
			cbCliente.setPixelWidth(220);
			cbCliente.build();

			ColumnBuilder cbPrazoConclusao = tvOrdensServicoVencidas.createColumn("Prazo conclusão",
					"prazoConclusao");
			cbPrazoConclusao.setPixelWidth(100);
			// The deadline is passed through the shared date formatter from FormatterHelper rather
			// than a locale default.
			cbPrazoConclusao.format(FormatterHelper.getDateFormatter());
			cbPrazoConclusao.build();
			tvOrdensServicoVencidas.getTableViewer().refresh();
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// TABITEM INFORMATIVOS
	// ------------------------------------------------------------------------------------------------------------
	/**
	 * Lista de aniversariantes do dia ...
	 * 
	 * @param parent
	 */
	private void createSectionAniversariantes(Composite parent) {
		Section sctnAniversariantes = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		// This section does not grab vertical space, unlike the other sections, so it keeps its
		// natural height instead of stretching with the tab.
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

		// No birthdays gives a single text label and an early return before any table exists.
		if (viewModel.getAniversariantesDoDia().isEmpty()) {
			Label lblSemAniversariantes = new Label(compositeAniversariantes, SWT.NONE);
			lblSemAniversariantes.setText("Não existem aniversariantes hoje!");
			return;
		}

		TableViewerBuilder tvAniversariantes = new TableViewerBuilder(compositeAniversariantes,
				SWT.FULL_SELECTION);
		tvAniversariantes.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		tvAniversariantes.setInput(viewModel.getAniversariantesDoDia());

		Table tableAniversariantes = tvAniversariantes.getTable();
		tableAniversariantes.setLinesVisible(false);
		tableAniversariantes.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAniversariantes);

		// Elements expose a nome property; no double-click listener is attached, so this list is
		// view-only.
		ColumnBuilder cbDescricao = tvAniversariantes.createColumn("Nome", "nome");
		cbDescricao.setPixelWidth(380);
		cbDescricao.format(new ICellFormatter() {

			public void formatCell(ViewerCell cell, Object value) {
				// The formatter runs after the cell already has its text and rewrites it in upper
				// case, so a value abc shows as ABC.
				cell.setText(cell.getText().toUpperCase());
			}
		});
		cbDescricao.build();
		tvAniversariantes.getTableViewer().refresh();
	}

	/**
	 * Compromissos do dia ...
	 * 
	 * @param parent
	 */
	private void createSectionCompromissosHoje(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar, não mostra este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoAgendaCompromisso())
			return;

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

		// Same empty-message pattern; appointments come from viewModel.getCompromissoHoje, queried
		// twice like the other lists.
		if (viewModel.getCompromissoHoje().isEmpty()) {
			Label lblSemCompromissosHoje = new Label(compositeCompromissosHoje, SWT.NONE);
			lblSemCompromissosHoje.setText("Não existem compromissos para hoje!");
		} else {
			TableViewerBuilder tvCompromissosHoje = new TableViewerBuilder(compositeCompromissosHoje,
					SWT.FULL_SELECTION);
			tvCompromissosHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Rows are Compromisso entities, bound by the hora and mensagem properties.
			tvCompromissosHoje.setInput(viewModel.getCompromissoHoje());
			tvCompromissosHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				@Override
				public void doubleClick(DoubleClickEvent event) {
					// The selected Compromisso goes straight into the dialog, and the panel is not
					// rebuilt after the dialog closes.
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
			// Hour values use the shared hour formatter from FormatterHelper.
			cbHora.format(FormatterHelper.getHoraFormatter());
			cbHora.build();

			ColumnBuilder cbDescricao = tvCompromissosHoje.createColumn("Descrição", "mensagem");
			cbDescricao.setPixelWidth(220);
			cbDescricao.build();
			tvCompromissosHoje.getTableViewer().refresh();
		}
	}

	/**
	 * Produtos com o estoque abaixo do estoque mínimo...
	 * 
	 * @param parent
	 */
	private void createSectionProdutosAbaixoEstoqueMinimo(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar estoque, não mostra este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos())
			return;

		Section sctnProdutosAbaixoEstoqueMinimo = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnProdutosAbaixoEstoqueMinimo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnProdutosAbaixoEstoqueMinimo.minimumHeight = 100;
		gdSctnProdutosAbaixoEstoqueMinimo.minimumWidth = 280;
		sctnProdutosAbaixoEstoqueMinimo.setLayoutData(gdSctnProdutosAbaixoEstoqueMinimo);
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

		// Shown only with the stock permission; an empty list gives a single text label.
		if (viewModel.getProdutosEstoqueAbaixoMinimo().isEmpty()) {
			Label lblSemProdutosAbaixoEstoqueMinimo = new Label(compositeProdutosAbaixoEstoqueMinimo, SWT.NONE);
			lblSemProdutosAbaixoEstoqueMinimo.setText("Não existem produtos abaixo do estoque mínimo!");
		} else {
			TableViewerBuilder tvProdutosAbaixoEstoqueMinimo = new TableViewerBuilder(
					compositeProdutosAbaixoEstoqueMinimo, SWT.FULL_SELECTION);
			tvProdutosAbaixoEstoqueMinimo.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Rows are Object[]: index 0 is the product id, 1 the internal code and 3 the
			// description; index 2 is not shown in this table.
			tvProdutosAbaixoEstoqueMinimo.setInput(viewModel.getProdutosEstoqueAbaixoMinimo());
			tvProdutosAbaixoEstoqueMinimo.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null) {
						return;
					}

					// The product is reloaded with findById, not find as in the other sections,
					// before anything opens.
					Produto produto = new ProdutoService().findById(Long.valueOf(obj[0].toString()));
					if (produto == null) {
						return;
					}
					// The command must receive the product before executeCommand so the
					// registration screen opens on that item.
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
					// Index 3 is read with no null check, so every row must carry a description.
					return arg0[3].toString();
				}
			});
			cbDescricao.setPixelWidth(220);
			cbDescricao.build();
			tvProdutosAbaixoEstoqueMinimo.getTableViewer().refresh();
		}
	}

	/**
	 * Produtos com estoque negativo...
	 * 
	 * @param parent
	 */
	private void createSectionProdutosEstoqueZerado(Composite parent) {
		// Se o usuário logado não tiver acesso de gerenciar estoque, não mostra este painel ...
		if (!UsuarioHelper.getPapelUsuarioLogado().isEstoqueProdutos())
			return;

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

		// Same frame as the stock-minimum section, with its own list from
		// viewModel.getProdutosEstoqueNegativo.
		if (viewModel.getProdutosEstoqueNegativo().isEmpty()) {
			Label lblSemProdutosEstoqueZerado = new Label(compositeProdutosEstoqueZerado, SWT.NONE);
			lblSemProdutosEstoqueZerado.setText("Não existem produtos com a quantidade de estoque negativa!");
		} else {
			TableViewerBuilder tvProdutosEstoqueZerado = new TableViewerBuilder(compositeProdutosEstoqueZerado,
					SWT.FULL_SELECTION);
			tvProdutosEstoqueZerado.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Rows share the stock-minimum layout and add index 5, the total quantity.
			tvProdutosEstoqueZerado.setInput(viewModel.getProdutosEstoqueNegativo());
			tvProdutosEstoqueZerado.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null) {
						return;
					}

					// Double-click follows the same path as the stock-minimum table: reload by id,
					// then open the product registration command on it.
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
					// Index 5 is shown through toString with no number formatting, so the quantity
					// appears exactly as the query returned it.
					return arg0[5].toString();
				}
			});
			cbQtdeTotal.setPixelWidth(70);
			cbQtdeTotal.build();
			tvProdutosEstoqueZerado.getTableViewer().refresh();
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// TABITEM FINANCEIRO
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Contas provisionadas (contas a pagar/receber)...
	 * 
	 * @param parent
	 */
	private void createSectionContasProvisionadas(Composite parent) {
		// Se o usuário logado não tiver acesso a tabela de contas provisionadas...
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroProvisaoContas()) {
			return;
		}

		// Both lists are fetched once up front and reused for the empty test and for the two tabs,
		// so each is queried only once per rebuild here.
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

		Composite compositeContasProvisionadasVencemHoje = formToolkit
				.createComposite(sctnContasProvisionadasVencemHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasProvisionadasVencemHoje);
		sctnContasProvisionadasVencemHoje.setClient(compositeContasProvisionadasVencemHoje);
		compositeContasProvisionadasVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemProdutosEstoqueZerado = new Label(sctnContasProvisionadasVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemProdutosEstoqueZerado, true, true);
		sctnContasProvisionadasVencemHoje.setTextClient(lblImagemProdutosEstoqueZerado);
		lblImagemProdutosEstoqueZerado.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		lblImagemProdutosEstoqueZerado.setBackground(sctnContasProvisionadasVencemHoje.getTitleBarGradientBackground());
		// The inner folder is built when at least one list has rows; each tab helper skips its own
		// empty list, so with 2 receivables and 0 payables only the Receber tab appears.
		if (contaBaixarVencidasHoje.isEmpty() && contaPagarVencidasHoje.isEmpty()) {
			Label lblSemContasVencidasHoje = new Label(compositeContasProvisionadasVencemHoje, SWT.NONE);
			lblSemContasVencidasHoje.setText("Não existem contas vencendo hoje!");
		} else {
			// This nested folder lives inside the section's client composite and fills it in both
			// directions.
			TabFolder tabFolderContasProvisionadas = new TabFolder(compositeContasProvisionadasVencemHoje, SWT.NONE);
			tabFolderContasProvisionadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.adapt(tabFolderContasProvisionadas);
			formToolkit.paintBordersFor(tabFolderContasProvisionadas);

			criarTabItemContaReceberVencidaHoje(tabFolderContasProvisionadas, contaBaixarVencidasHoje);
			criarTabItemContaPagarVencidaHoje(tabFolderContasProvisionadas, contaPagarVencidasHoje);
		}
	}

	/**
	 * Criar um tabItem com a tabela de contas a receber que vencem hoje.
	 * 
	 * @param tabFolder
	 * @param listaContas
	 */
	private void criarTabItemContaReceberVencidaHoje(TabFolder tabFolder, List<Object[]> listaContas) {
		// The early return keeps an empty list from producing an empty tab in the nested folder.
		if (listaContas.isEmpty()) {
			return;
		}

		TabItem tabItemContasReceber = new TabItem(tabFolder, SWT.NONE);
		tabItemContasReceber.setText("Receber");
		tabItemContasReceber.setImage(ResourceManager.getPluginImage("caixa/cashSuprimento16.png"));
		Composite compositeContasReceber = new Composite(tabFolder, SWT.NONE);
		tabItemContasReceber.setControl(compositeContasReceber);
		formToolkit.paintBordersFor(compositeContasReceber);
		compositeContasReceber.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvContasReceberHoje = new TableViewerBuilder(compositeContasReceber,
				SWT.FULL_SELECTION);
		tvContasReceberHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Rows are Object[]: index 0 is the account id, 1 the number, 2 the value and 3 the client
		// name.
		tvContasReceberHoje.setInput(listaContas);
		tvContasReceberHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
						.find(Long.valueOf(obj[0].toString()));
				// The account is reloaded by id so the dialogs get the current entity rather than
				// the row array; a missing account ends the handler.
				if (contaPagarReceber == null)
					return;

				// Verificar se o caixa está aberto para poder baixar a conta
				if (!CaixaHelper.abrirCaixa(
						"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					// A false result from CaixaHelper.abrirCaixa ends the handler before the
					// choice dialog is shown.
					return;
				}
				// Three buttons, Baixar, Visualizar and Cancelar, each with its own icon; the
				// returned int is compared with 1000 and 1001 below, and any other value does
				// nothing.
				int botaoPressionado = MessageHelper.openQuestionCustom(
						"Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar",
						ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar",
						ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
						null);
				// Significa que foi clicado no botão de baixar...
				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
					if (dialog.open() == Window.OK) {
						// A confirmed write-off rebuilds the whole panel, disposing this table as
						// well, so every list is queried again.
						atualizarPainel();
					} else {
						// When the dialog is not confirmed, EntityManagerHelper.revertChanges is
						// called instead of rebuilding.
						EntityManagerHelper.revertChanges();
					}
				}
				// Significa que foi clicado no botão de visualizar as informações do lançamento...
				if (1001 == botaoPressionado) {
					// The view choice opens the account dialog and refreshes nothing afterwards.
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
				if (arg0[2] != null)
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvContasReceberHoje.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null)
					return arg0[3].toString();
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();
		tvContasReceberHoje.getTableViewer().refresh();
	}

	/**
	 * Criar um Tab para mostrar as contas a pagar que vencem hoje..
	 * 
	 * @param tabFolderContasProvisionadas
	 * @param listaContas
	 */
	private void criarTabItemContaPagarVencidaHoje(TabFolder tabFolderContasProvisionadas,
			List<Object[]> listaContas) {
		// Same early return as the Receber tab, so the folder can hold a single tab.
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

		TableViewerBuilder tvContasPagarHoje = new TableViewerBuilder(compositeContasPagar,
				SWT.FULL_SELECTION);
		tvContasPagarHoje.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Same row layout and double-click path as the Receber tab: reload by id, require the
		// caixa, then choose between the write-off dialog and the view dialog.
		tvContasPagarHoje.setInput(listaContas);
		tvContasPagarHoje.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}

				ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
						.find(Long.valueOf(obj[0].toString()));
				if (contaPagarReceber == null)
					return;

				// Verificar se o caixa está aberto para poder baixar a conta
				if (!CaixaHelper.abrirCaixa(
						"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
					return;
				}
				int botaoPressionado = MessageHelper.openQuestionCustom(
						"Deseja visualizar as informações da conta ou efetuar a baixa?", "Baixar",
						ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"), "Visualizar",
						ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"), "Cancelar",
						null);
				// Significa que foi clicado no botão de baixar...
				if (1000 == botaoPressionado) {
					BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
					if (dialog.open() == Window.OK) {
						// A confirmed write-off rebuilds the panel, as in the Receber tab.
						atualizarPainel();
					} else {
						// A write-off dialog that is not confirmed leads to
						// EntityManagerHelper.revertChanges and no rebuild.
						EntityManagerHelper.revertChanges();
					}
				}
				// Significa que foi clicado no botão de visualizar as informações do lançamento...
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
				if (arg0[2] != null)
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbCliente = tvContasPagarHoje.createColumn("Cliente");
		cbCliente.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null)
					return arg0[3].toString();
				return "";
			}
		});
		cbCliente.setPixelWidth(190);
		cbCliente.build();
		tvContasPagarHoje.getTableViewer().refresh();
	}

	/**
	 * Contas a receber de cliente, crediário ...
	 * 
	 * @param parent
	 */
	private void createSectionContasCrediario(Composite parent) {
		// Se o usuário logado não tiver acesso a tela de consultar contas do crédiario de clientes...
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroConsultaContasCrediario()) {
			return;
		}

		// The list is fetched once and used for both the empty test and the table input.
		List<Object[]> contasCrediario = viewModel.getContaCrediarioVendendoHoje();

		Section sctnContasCrediarioVencemHoje = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		GridData gdSctnContasCrediarioVencemHoje = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnContasCrediarioVencemHoje.minimumHeight = 100;
		gdSctnContasCrediarioVencemHoje.minimumWidth = 280;
		sctnContasCrediarioVencemHoje.setLayoutData(gdSctnContasCrediarioVencemHoje);
		formToolkit.paintBordersFor(sctnContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setText("Crediário vencendo hoje");
		sctnContasCrediarioVencemHoje.setExpanded(true);

		Composite compositeContasCrediarioVencemHoje = formToolkit
				.createComposite(sctnContasCrediarioVencemHoje, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasCrediarioVencemHoje);
		sctnContasCrediarioVencemHoje.setClient(compositeContasCrediarioVencemHoje);
		compositeContasCrediarioVencemHoje.setLayout(new GridLayout(1, false));

		Label lblImagemCrediario = new Label(sctnContasCrediarioVencemHoje, SWT.NONE);
		formToolkit.adapt(lblImagemCrediario, true, true);
		sctnContasCrediarioVencemHoje.setTextClient(lblImagemCrediario);
		lblImagemCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/crediario16.png"));
		lblImagemCrediario.setBackground(sctnContasCrediarioVencemHoje.getTitleBarGradientBackground());

		// No crediário accounts give a single text label; the label variable reuses a name from
		// the stock section.
		if (contasCrediario.isEmpty()) {
			Label lblSemProdutosAbaixoEstoqueMinimo = new Label(compositeContasCrediarioVencemHoje, SWT.NONE);
			lblSemProdutosAbaixoEstoqueMinimo.setText("Não existem crediários vencendo hoje!");
		} else {
			TableViewerBuilder tvContasCrediario = new TableViewerBuilder(compositeContasCrediarioVencemHoje,
					SWT.FULL_SELECTION);
			tvContasCrediario.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Rows share the provisioned-account layout: 0 id, 1 number, 2 value, 3 client.
			tvContasCrediario.setInput(contasCrediario);
			tvContasCrediario.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

				public void doubleClick(DoubleClickEvent event) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null) {
						return;
					}
					// Buscar a conta no banco de dados...
					ContaPagarReceber contaPagarReceber = new ContaPagarReceberService()
							.find(Long.valueOf(obj[0].toString()));
					if (contaPagarReceber == null) {
						return;
					}

					// Verificar se o caixa está aberto para poder baixar a conta
					if (!CaixaHelper.abrirCaixa(
							"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) {
						return;
					}

					// Only the question text differs from the provisioned-account tables; the
					// buttons, icons and returned codes match them.
					int botaoPressionado = MessageHelper.openQuestionCustom(
							"Deseja visualizar as informações da conta crediário ou efetuar a baixa?", "Baixar",
							ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"),
							"Visualizar",
							ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"),
							"Cancelar", null);

					// Significa que foi clicado no botão de baixar...
					if (1000 == botaoPressionado) {
						BaixaContaPagarReceberDialog dialog = new BaixaContaPagarReceberDialog(contaPagarReceber);
						if (dialog.open() == Window.OK) {
							// A confirmed write-off rebuilds the panel; otherwise the handler
							// calls EntityManagerHelper.revertChanges below.
							atualizarPainel();
						} else {
							EntityManagerHelper.revertChanges();
						}
					}
					// Significa que foi clicado no botão de visualizar as informações do lançamento...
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
					if (arg0[2] != null)
						return NumberFormat.getCurrencyInstance().format(arg0[2]);
					return "";
				}
			});
			cbValorTotal.setPixelWidth(80);
			cbValorTotal.build();

			ColumnBuilder cbCliente = tvContasCrediario.createColumn("Cliente");
			cbCliente.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					if (arg0[3] != null)
						return arg0[3].toString();
					return "";
				}
			});
			cbCliente.setPixelWidth(190);
			cbCliente.build();
			tvContasCrediario.getTableViewer().refresh();
		}
	}

	/**
	 * Cheques recebidos e emitidos bons para hoje...
	 * 
	 * @param parent
	 *            composite do painel informativo
	 */
	private void createSectionChequesBomParaHoje(Composite parent) {
		// Se o usuário logado não tiver acesso a área de cheques...
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroCheque()) {
			return;
		}

		// Both cheque lists are fetched once and reused for the empty test and for the two tabs.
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
		// The nested folder appears when either list has rows; each tab helper skips its own empty
		// list.
		if (chequeRecebidoBomParaHoje.isEmpty() && chequeEmitidosBomParaHoje.isEmpty()) {
			Label lblSemChequesBomParaHoje = new Label(compositeChequesBomParaHoje, SWT.NONE);
			lblSemChequesBomParaHoje.setText("Não existem cheques bons para hoje!");
		} else {
			TabFolder tabFolderChequesBomPara = new TabFolder(compositeChequesBomParaHoje, SWT.NONE);
			tabFolderChequesBomPara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.adapt(tabFolderChequesBomPara);
			formToolkit.paintBordersFor(tabFolderChequesBomPara);

			criarTabItemChequeRecebidoBomPara(tabFolderChequesBomPara, chequeRecebidoBomParaHoje);
			criarTabItemChequeEmitidoBomPara(tabFolderChequesBomPara, chequeEmitidosBomParaHoje);
		}
	}

	/**
	 * Criar um tabItem com os cheques recebidos bons para hoje.
	 * 
	 * @param tabFolder
	 * @param listaCheques
	 */
	private void criarTabItemChequeRecebidoBomPara(TabFolder tabFolder, List<Object[]> listaCheques) {
		// An empty list adds no Recebidos tab.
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

		TableViewerBuilder tvChequesRecebido = new TableViewerBuilder(compositeChequeRecebido,
				SWT.FULL_SELECTION);
		tvChequesRecebido.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Rows are Object[]: index 0 is the cheque id, 1 the number, 2 the value and 3 the note.
		tvChequesRecebido.setInput(listaCheques);
		tvChequesRecebido.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				if (obj == null) {
					return;
				}
				// Buscar o cheque no banco de dados...
				ChequeRecebido chequeRecebido = new ChequeRecebidoService().find(Long.valueOf(obj[0].toString()));
				if (chequeRecebido == null) {
					return;
				}

				// Verificar se o caixa está aberto para poder depositar o cheque
				if (!CaixaHelper.abrirCaixa(
						"O caixa está fechado. É necessário abri-lo para depositar/trocar o cheque.")) {
					// Depositing or exchanging needs an open caixa; a false result from abrirCaixa
					// ends the handler.
					return;
				}

				TrocarChequeRecebidoDialog dialog = new TrocarChequeRecebidoDialog(chequeRecebido);
				// The dialog result is not checked and the panel is not rebuilt, so the cheque
				// stays listed until the next focus rebuild.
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
				if (arg0[2] != null)
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbObservacao = tvChequesRecebido.createColumn("Observação");
		cbObservacao.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null)
					return arg0[3].toString();
				return "";
			}
		});
		cbObservacao.setPixelWidth(190);
		cbObservacao.build();
		tvChequesRecebido.getTableViewer().refresh();
	}

	/**
	 * Criar um tabItem com os cheques emitidos bons para hoje.
	 * 
	 * @param tabFolderChequesBomPara
	 * @param listaCheques
	 */
	private void criarTabItemChequeEmitidoBomPara(TabFolder tabFolderChequesBomPara, List<Object[]> listaCheques) {
		// An empty list adds no Emitidos tab.
		if (listaCheques.isEmpty()) {
			return;
		}

		TabItem tabItemChequeEmitido = new TabItem(tabFolderChequesBomPara, SWT.NONE);
		tabItemChequeEmitido.setText("Emitidos");
		tabItemChequeEmitido.setImage(ResourceManager.getPluginImage("cheque/cheque16.png"));
		Composite compositeChequeEmitido = new Composite(tabFolderChequesBomPara, SWT.NONE);
		tabItemChequeEmitido.setControl(compositeChequeEmitido);
		formToolkit.paintBordersFor(compositeChequeEmitido);
		compositeChequeEmitido.setLayout(new GridLayout(2, false));

		TableViewerBuilder tvChequesEmitido = new TableViewerBuilder(compositeChequeEmitido,
				SWT.FULL_SELECTION);
		tvChequesEmitido.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
		// Emitted cheques get no double-click listener, so this tab is view-only; rows use the
		// same index layout as the received cheques.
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
				if (arg0[2] != null)
					return NumberFormat.getCurrencyInstance().format(arg0[2]);
				return "";
			}
		});
		cbValorTotal.setPixelWidth(80);
		cbValorTotal.build();

		ColumnBuilder cbObservacao = tvChequesEmitido.createColumn("Observação");
		cbObservacao.bindToValue(new BaseValue<Object[]>() {

			@Override
			public Object get(Object[] arg0) {
				if (arg0[3] != null)
					return arg0[3].toString();
				return "";
			}
		});
		cbObservacao.setPixelWidth(190);
		cbObservacao.build();
		tvChequesEmitido.getTableViewer().refresh();
	}

	/**
	 * Bloquetos vencendo hoje ...
	 * 
	 * @param parent
	 */
	private void createSectionBoletosVencemHoje(Composite parent) {
		// No permission check of its own: anyone who can see the Financeiro tab also sees this
		// section.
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

		if (boletos.isEmpty()) {
			Label lblSemBoletosVencendoHoje = new Label(compositeBoletosVencemHoje, SWT.NONE);
			lblSemBoletosVencendoHoje.setText("Não existem boletos vencendo hoje!");
		} else {
			TableViewerBuilder tvBoletos = new TableViewerBuilder(compositeBoletosVencemHoje,
					SWT.FULL_SELECTION);
			tvBoletos.getTableViewer().setContentProvider(ArrayContentProvider.getInstance());
			// Rows are Object[]: index 1 is the nosso número, 2 the situação as text, 3 the value
			// and 4 the client; index 0 is not used, since there is no double-click.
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
					// The stored text is mapped back with SituacaoBoletoEnum.valueOf and shown by
					// its description; a null situação shows as an empty cell.
					if (arg0[2] != null)
						return SituacaoBoletoEnum.valueOf(arg0[2].toString()).getDescricao();
					return "";
				}
			});
			cbStatus.setPixelWidth(90);
			cbStatus.build();

			ColumnBuilder cbValorTotal = tvBoletos.createColumn("Valor");
			cbValorTotal.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					if (arg0[3] != null)
						return NumberFormat.getCurrencyInstance().format(arg0[3]);
					return "";
				}
			});
			cbValorTotal.setPixelWidth(80);
			cbValorTotal.build();

			ColumnBuilder cbCliente = tvBoletos.createColumn("Cliente");
			cbCliente.bindToValue(new BaseValue<Object[]>() {

				@Override
				public Object get(Object[] arg0) {
					if (arg0[4] != null)
						return arg0[4].toString();
					return "";
				}
			});
			cbCliente.setPixelWidth(190);
			cbCliente.build();
			tvBoletos.getTableViewer().refresh();
		}
	}

	/**
	 * Criar o rodapé do painel informativo.
	 */
	private void boardRodape() {
		// Without company preferences no footer is built, which leaves column one of the second
		// row empty and the button field unchanged.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}

		Composite compositeRodape = new Composite(compositePainelInformativo, SWT.NONE);
		compositeRodape.setLayout(new GridLayout(1, false));
		// Does not grab space, so the footer stays as small as its checkbox below the notification
		// board.
		compositeRodape.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(compositeRodape);
		formToolkit.paintBordersFor(compositeRodape);

		btnPainelInformativoInicializacao = new Button(compositeRodape, SWT.CHECK);
		formToolkit.adapt(btnPainelInformativoInicializacao, true, true);
		btnPainelInformativoInicializacao.setText("Abrir automaticamente ao iniciar o sistema");
		// The initial check state mirrors the flag stored on the logged-in user.
		btnPainelInformativoInicializacao.setSelection(UsuarioHelper.getUsuarioLogado().isPainelInformativoIniciarSistema());
		btnPainelInformativoInicializacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle goes straight to the view model with the new state; nothing waits
				// for doSave.
				viewModel.atualizarPreferenciaAbrirPainel(btnPainelInformativoInicializacao.getSelection());
			}
		});
	}

	/**
	 * Atualiza o painel sempre que o editor recebe o foco.
	 */
	@Override
	public void setFocus() {
		// The rebuild is posted with asyncExec instead of running inline, so it happens after the
		// focus call returns. Every activation of the editor therefore rebuilds the whole panel
		// once more.
		Display.getDefault().asyncExec(() -> {
			atualizarPainel();
		});
	}

	/**
	 * Recria o painel informativo com os dados atualizados.
	 */
	public void atualizarPainel() {
		// The null check covers a call before any panel exists; normally the composite from the
		// previous build is disposed together with all its children.
		if (compositePainelInformativo != null) {
			compositePainelInformativo.dispose();
		}

		// The new composite is added as the only child left in the form body, since the old one
		// was disposed just above.
		criarPainelInformativo();
		// Laying out with both flags true recomputes sizes for the whole new tree, and laying out
		// the form lets its body resize to the new content.
		compositePainelInformativo.layout(true, true);
		formPainelInformativo.layout(true, true);
	}

	/**
	 * Do save.
	 * 
	 * @param monitor
	 *            the monitor
	 * 
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Não irá ser utilizado...
	}

	/**
	 * Do save as.
	 * 
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	@Override
	public void doSaveAs() {
		// Não irá ser utilizado...
	}

	/**
	 * Inicia a classe com a definição do site e input.
	 * 
	 * @param site
	 *            the site
	 * @param input
	 *            the input
	 * @throws PartInitException
	 *             the part init exception
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Site and input are stored as given, with no type check on the input, so any IEditorInput
		// opens the panel.
		setSite(site);
		setInput(input);
	}

	/**
	 * O editor fica marcado enquanto o usuário não foi notificado sobre abrir o painel ao iniciar o sistema.
	 * 
	 * @return true, se o usuário ainda não foi notificado
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	@Override
	public boolean isDirty() {
		// Dirty while the user has not yet been asked about opening at startup; this makes the
		// workbench show the dirty marker and consult promptToSaveOnClose when the editor closes.
		return !UsuarioHelper.getUsuarioLogado().isNotificadoSobrePainelInformativoIniciarSistema();
	}

	/**
	 * Pergunta ao usuário se o painel deve continuar abrindo ao iniciar o sistema.
	 * 
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			// Three answers: NO turns off auto-open and marks the user notified, YES only marks
			// the user notified, and any other answer cancels the close. Each decided answer saves
			// the user through UsuarioService.
			String questao = "Deseja manter o painel como padrão ao iniciar o sistema?";
			int ret = MessageHelper.openQuestionYesNoCancel(questao);
			if (ret == IDialogConstants.NO_ID) {
				Usuario usuario = UsuarioHelper.getUsuarioLogado();
				// Both flags are set on the same user object before saving, so the next isDirty
				// check reads the notified flag from it.
				usuario.setPainelInformativoIniciarSistema(false);
				usuario.setNotificadoSobrePainelInformativoIniciarSistema(true);
				new UsuarioService().salvarUsuario(usuario);
				// Under ISaveablePart2, NO closes without calling doSave, YES lets the workbench
				// call doSave, which does nothing here, and then close, and CANCEL keeps the
				// editor open.
				return ISaveablePart2.NO;
			}
			else if (ret == IDialogConstants.YES_ID) {
				Usuario usuario = UsuarioHelper.getUsuarioLogado();
				usuario.setNotificadoSobrePainelInformativoIniciarSistema(true);
				new UsuarioService().salvarUsuario(usuario);
				return ISaveablePart2.YES;
			}
			else {
				return ISaveablePart2.CANCEL;
			}
		} else {
			return ISaveablePart2.CANCEL;
		}
	}

	/**
	 * Is save as allowed.
	 * 
	 * @return true, if is save as allowed
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed() {
		// Save As is never offered for this editor.
		return false;
	}
}
