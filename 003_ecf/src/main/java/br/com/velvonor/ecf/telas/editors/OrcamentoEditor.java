package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class OrcamentoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.OrcamentoEditor";
	/**
	 * The toolkit is bound to the default display, so the editor must be built on the UI thread.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private OrcamentoViewModel viewModel;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Logger log = Logger.getLogger(OrcamentoEditor.class);

	private DateChooserComboAdapter dataValidade;
	private Text txtNumORcamento;

	private TableViewer tvProdutos;
	private Text txtValorTotal;

	private Text txtHistoricoNegociacao;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtCelular;
	private DateChooserComboAdapter prazoEntrega;
	private Combo comboFormaPagamento;
	private Combo comboFormaPagamento1;

	private ComboViewer cvFormaPagamento;
	private ComboViewer cvFormaPagamento1;

	private Text txtNomeResponsavel;
	private List<Integer> formasPagamento = Arrays.asList(0, 1, 2);
	private Button btnImpostos;
	private MoneyTextField txtValorFrete;
	private MoneyTextField txtValorFrete1;
	private Text txtSituacao;

	private Text txtVendedor;
	private Text txtVendedor1;

	private Text txtTotalizadorFrete;
	private Text txtTotalizadorDesconto;
	private TableViewer tvServicos;
	private Button btnDesconto;
	private Text txtContato;

	private Button btnProdutos;
	private Button btnServicos;

	private DataBindingContext bindingContext;

	/**
	 * The quote parameters are loaded once, when the editor is created.
	 */
	private ParametroOrcamento pref = EmpresaHelper.getParametroOrcamento();

	private Text txtTotalizadorProdutos;
	private Text txtTotalizadorServico;
	private Button btnRemoverDesconto;
	private TabItem tbtmServicos;
	private TabFolder tabFolder;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Text txtIdentificacaoEquipamento;
	private Text txtDescricaoEquipamento;
	private Composite compositeDados;
	private Label lblTabelaDePreco;
	private Text txtMargemLucro;
	private Text txtMargemLucroAPrazo;
	private Text txtTotalizadorProdutosAPrazo;
	private MoneyTextField txtValorTotalAPrazo;

	/**
	 * Precision preferences are read once per editor instance. A change made while the editor is
	 * open takes effect only in editors opened afterwards.
	 */
	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
	private Integer casasAposVirgulaUnidades = PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade();

	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();
	private NumberFormat formatterUnidades = FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades);

	private boolean isValidadoEstoqueMinimo = false;
	private boolean isValidadoEstoqueTotalOrcamento = false;

	private Button btnSelecionarTransportadora;
	private Button btnLimparTransportadora;
	private Text txtTransportadora;

	/**
	 * The formatter digits are set here, after both precision fields are initialised, because
	 * field initialisers run before the constructor body.
	 */
	public OrcamentoEditor() {
		viewModel = new OrcamentoViewModel();

		// casas após a vírgula do valor unitário de todos os produtos, serviços,
		// preço total, etc.
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);

		// casas após a vírgula das quantidades de todos os produtos, serviços,
		// preço total, etc.
		formatterUnidades.setMaximumFractionDigits(casasAposVirgulaUnidades);
	}

	@Override
	protected void salvarRegistro() {
		// The validity date lives only in the date widget, so it is copied into the model before
		// saving, or the stored date would be stale.
		viewModel.getOrcamento().setValidade(dataValidade.getValue());
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O orçamento foi salvo com sucesso!");
			// Generation runs only after a successful save and before the editor closes, while the
			// view model still holds the saved quote.
			viewModel.gerarOrcamento(viewModel.getOrcamento());
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		try {
			// Cancelling sets the status and saves it, so the record is kept and marked CANCELADO
			// rather than removed. The exception is caught, so a failed save shows an error dialog
			// and leaves the editor open.
			viewModel.getOrcamento().setStatusOrcamento(Status.CANCELADO);
			viewModel.salvarRegistro();
			NotifierHelper.notifySuccess("Cancelado com sucesso", "O orçamento foi cancelado com sucesso.");
			closeThisEditor();
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocoreu um erro ao cancelar o orçamento.", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}

	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas no orçamento?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// Only answer 3 lets the close go ahead. It first reverts pending entity changes,
				// so the discarded edits do not stay in the shared persistence state.
				if (ret == 3) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				} else if (ret == 2) {
					salvarRegistro();
				}
				// Every other answer returns CANCEL, including 2 after saving. salvarRegistro
				// calls closeThisEditor itself, and only when the save reports OK. A failed save
				// therefore keeps the editor open with its data intact.
				return ISaveablePart2.CANCEL;
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return ISaveablePart2.CANCEL;
			}
		}
		// A clean editor also answers CANCEL, so closing never happens through this prompt when
		// nothing is dirty.
		return ISaveablePart2.CANCEL;
	}

}
