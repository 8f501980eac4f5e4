package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PedidoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.PedidoEditor";

	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private static Logger log = Logger.getLogger(PedidoEditor.class);

	private PedidoViewModel viewModel = new PedidoViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	private List<Situacao> situacao = new ArrayList<Situacao>();

	private Composite compositeDados;

	private ComboViewer cvSituacao;
	private ComboViewer cvTipoFrete;
	private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter prazoEntrega;
	private TableViewer tvProdutos;
	private TableViewer tvPagamento;
	private MenuItem mntmRemover;
	private Section sctnPagamentos;

	private Text txtNumPedido;
	private Text txtValorAvista;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtNomeResponsavel;
	private Text txtValorFrete;
	private Text txtSituacao;
	private Text txtVendedor;
	private Text txtTransportador;
	private Text txtTotalizadorFrete;
	private Text txtTotalizadorProdutos;
	private Text txtContato;
	private Text txtNaturezaOperacao;
	private Text txtHistoricoNegociacao;
	private Text txtCodProduto;
	private Text txtValorPrazo;
	private Text txtTotalizadorProdutosAPrazo;
	private Text txtTotalizadorDesconto;
	private Text txtCelular;

	private Button btnSelecionarNatureza;
	private Button btnCliente;
	private Button btnDesconto;
	private Button btnPagamento;
	private Button btnProdutos;
	private Button btnObservacoes;
	private Button btnRemoverDesconto;
	private Button btnLimparVendedor;
	private Button btnLimparTransportador;
	private Button btnSelecionarvendedor;
	private Button btnSelecionarTransportador;
	private Button btnInformarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparCfop;
	private Button btnNFe;
	private Button btnNFCe;
	private Button btnAuxVenda;
	private Button btnEmissaoCfeSat;

	private ControleValidadeProdutoService serviceControleValidade = new ControleValidadeProdutoService();
	private Integer diasRes = 0;
	private Label diasRestantes;

	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm");

	Composite cardDias;

	Label lblDataEmissao;

	Label txtUsuarioPedido;

	public PedidoEditor() {
		this.viewModel = new PedidoViewModel();
	}

	@Override
	protected void salvarRegistro() {
		try {
			// A saved order that the view model reports as closed is never saved again; the editor
			// is closed instead of writing over a finalized order.
			if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
				NotifierHelper.notifyErro("O pedido de número " + viewModel.getPedido().getNumeroPedido()
						+ " já foi finalizado!");
				closeThisEditor();
			} else {
				// Totals, payment button state, amount paid and change are recalculated in this
				// order before persisting, so the saved order carries current values rather than
				// those from the last UI event.
				atualizarValoresTotais();
				verificaBtnPagamento();
				calcularTotalPago();
				calcularTroco();

				if (viewModel.salvarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Salvo com sucesso", "O pedido foi salvo com sucesso!");

					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isEnviarEmailPedidoAutomaticamente())
						viewModel.enviarEmail();

					// E-mail, order generation and label generation run only after a successful
					// save, so they always work from the persisted order.
					viewModel.gerarPedido();
					viewModel.gerarEtiqueta();

					closeThisEditor();
				}

				// This runs whether or not the save succeeded, so a label can be printed for an
				// order that was not stored.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaPedido10X6_5())
					viewModel.imprimirEtiquetaPedido8X4_2(Arrays.asList(viewModel.getPedido()));
			}
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o pedido", e.toString(),
					ExceptionHelper.getStackTrace(e));
			log.error(e);
		}
	}

	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas no pedido?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);

				// 3: discard the changes, 2: save them
				if (ret == 3) {
					EntityManagerHelper.revertChanges();
					return 1;
				}

				if (ret == 2) {
					salvarRegistro();
				}

				// Answers other than discard, including a failed or refused save inside
				// salvarRegistro, fall through to 2.
				return 2;
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return 2;
			}

		} else
			return 2;
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Only an order with an id can be cancelled; a new, unsaved order has nothing to cancel.
		if (viewModel.getPedido().getId() == null) {
			NotifierHelper.notifyWarn("Atenção!", "O pedido não está salvo para ser cancelado, Verifique!");
			return;
		}

		// A partially completed order with linked products is blocked because its sales must be
		// cancelled first.
		if (viewModel.getPedido().getStatusPedido().equals(Status.PARCIAL_CONCLUIDO)
				&& !viewModel.getPedido().getProdutosPedido().isEmpty()) {
			NotifierHelper
					.notifyWarn("Atenção!",
							"O pedido não pode ser cancelado.\nFaça o cancelamento da venda dos produtos vinculados!");
			return;
		}

		try {
			// The status is persisted as cancelled before the quote is reopened; if reopening
			// throws, the order stays cancelled and only the reopen error is reported.
			viewModel.getPedido().setStatusPedido(Status.CANCELADO);
			viewModel.saveOrUpdate();
			NotifierHelper.notifySuccess("Cancelado com sucesso!", "O pedido foi cancelado com sucesso.");
			new OrcamentoViewModel().reabrirOrcamento(viewModel.getPedido());
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao reabrir o orçamento", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Occoreu um erro ao reabrir o orçamento.");
		}
	}
}
