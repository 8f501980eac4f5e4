package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SimNaoCancelarDialog;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalEditor extends VelvonorEditor
{
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	private Long origemOrdemServico;

	/*
	 * Services
	 */
	private NotaFiscalEntradaService serviceNotaEntrada = new NotaFiscalEntradaService();

	/*
	 * View Model
	 */
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	/*
	 * Services
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	/*
	 * Widget
	 */
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private ComboViewer cvTipoEmissao;

	private DateChooserComboAdapter dtEmissao;

	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtOutrasDespesas;

	private TableViewer tvDuplicatas;
	private TableViewer tvProdutos;
	public ComboViewer cvTipoTaxa;
	private Button btnProduto;

	private TableViewer tvPagamento;
	private Button btnPagamento;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Button btnDesconto;

	public void visualizarDanfe()
	{
		try
		{
			// Import data must be replicated to every product before the save below, so the stored
			// note carries it.
			replicarInformacoesDadosImportacaoParaTodosProdutos();

			// An unsaved note is saved first, and the preview is abandoned if saving fails.
			if (!viewModel.getNotaFiscal().isSalva())
			{
				if (!viewModel.salvarRegistro().isOK())
					return;

				NotifierHelper.notifySuccess("NF-e salva com sucesso",
						"A nota fiscal foi salva com sucesso!");
			}

			SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(
					"Você está entrando em uma tela de pré-visualização da nota fiscal.\n\n"
							+ "Lembrando que não se trata do documento fiscal transmitido, apenas uma SIMULAÇÃO de como as informações estarão dispostas, "
							+ "portanto ele NÃO POSSUI VALIDADE FISCAL.\n\n"
							+ "Você concorda com os termos?", 8, false, 250, 105, "Sim", "Não");

			simNaoCancelarDialog.open();

			// Only dialog id 2 continues to the preview; any other answer leaves silently.
			if (simNaoCancelarDialog.getId() != 2)
				return;

			// Reloads the note by id so the preview uses the persisted state rather than the
			// in-editor object.
			NotaFiscalViewModel.visualizarDANFE(viewModel.findNotaFiscal(viewModel.getNotaFiscal()
					.getNotaFiscalId()));
		}
		catch (Exception e)
		{
			log.info(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exibir a DANFE", e.toString(),
					ExceptionHelper.getStackTrace(e));

		}
	}

	private void atualizarCamposVeiculo()
	{
		Veiculo v = viewModel.getNotaFiscal().getVeiculo();

		if (v != null)
		{
			// The ANTT code is optional and shown empty when absent. Plate and state come from a
			// vehicle assumed to have a municipality and state.
			txtAntt.setText((v.getCodigoAntt() != null ? v.getCodigoAntt() : ""));
			txtPlacaVeiculo.setText(v.getPlaca());
			txtUfVeiculo.setText(v.getMunicipio().getEstado().getSigla());
		}
		else
		{
			txtAntt.setText("");
			txtPlacaVeiculo.setText("");
			txtUfVeiculo.setText("");
		}
	}

	public void atualizarFormasPagamento()
	{
		// Viewers may already be disposed when this runs after the editor closed, so each is
		// checked before refreshing.
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed())
			tvPagamento.refresh();

		if (tvDuplicatas != null && !tvDuplicatas.getTable().isDisposed())
			tvDuplicatas.refresh();

		bloquearBtnSalvar();
		bloquearProdutos();
		atualizarCamposCliFor();
		bloquearFormaPagamento();
		verificaBtnDescontoCancelarItem();
	}

	public boolean bloquearFormaPagamento()
	{
		if (btnPagamento == null || btnPagamento.isDisposed())
			return false;

		// A note allowed to have no payment always keeps the payment button enabled and reports
		// false.
		if (viewModel.getNotaFiscal().isPermitirSemPagamento())
		{
			btnPagamento.setEnabled(true);
			return false;
		}

		// With no items there is nothing to cover yet, so payment stays available and false is
		// returned.
		if (viewModel.getNotaFiscal().getItensNotaFiscal() == null
				|| viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty())
		{
			btnPagamento.setEnabled(true);
			return false;
		}

		BigDecimal valorNota = BigDecimal.ZERO;

		for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal())
		{
			// Items whose CFOP is a remittance without financial movement are left out of the
			// amount that payments must cover.
			if (!item.getCfop().isRemessaSemMovimentacaoFinanceira())
				valorNota = valorNota.add(item.getValorTotal());
		}

		// The button stays enabled only while the non-remittance item total exceeds the amount
		// already paid. For example, items of 100.00 and 50.00 against 150.00 paid disable it,
		// while 120.00 paid leaves it enabled and returns true.
		if (valorNota.compareTo(viewModel.getNotaFiscal().getValorTotalPago()) <= 0)
		{
			btnPagamento.setEnabled(false);
			return false;
		}
		else
		{
			btnPagamento.setEnabled(true);
			// Re-checks the discount controls only when payment is still owed.
			verificaBtnDescontoCancelarItem();
			return true;
		}
	}

	public boolean bloquearBtnSalvar()
	{
		// Free-gift notes and notes allowed without payment can be saved with no payment entered.
		if (viewModel.getNotaFiscal().isPermitirSemPagamento()
				|| viewModel.getNotaFiscal().isBrinde())
		{
			btnSalvar.setEnabled(true);
			return true;
		}

		// Otherwise saving requires at least one payment.
		if (viewModel.getNotaFiscal().getFormasPagamento() != null
				&& !viewModel.getNotaFiscal().getFormasPagamento().isEmpty())
		{
			btnSalvar.setEnabled(true);
			return true;
		}

		btnSalvar.setEnabled(false);
		return false;
	}

	private void bloquearProdutos()
	{
		// Products, price table and service fee are editable only while no payment has been
		// entered, so amounts cannot drift from what was paid. The payment list must not be null
		// here.
		boolean bloquear = viewModel.getNotaFiscal().getFormasPagamento().isEmpty();
		btnProduto.setEnabled(bloquear);

		// The price table buttons are only touched when the company preference uses price tables.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
		{
			btnSelecionarTabPreco.setEnabled(bloquear);
			btnLimparTabPreco.setEnabled(bloquear);
		}

		txtTaxaServico.setEnabled(bloquear);
		btnLimparTaxaServico.setEnabled(bloquear);
	}

	@SuppressWarnings("unused")
	private void desativarCamposValores(List<FormaPagamentoNF> formaPgto)
	{
		// Any non-null payment with a paid value of zero or more locks the value fields, price
		// table, service fee and product table.
		if (formaPgto != null && !formaPgto.isEmpty())
		{
			for (FormaPagamentoNF forma : formaPgto)
			{
				if (forma != null)
				{
					if (forma.getValorPago().compareTo(BigDecimal.ZERO) >= 0)
					{
						txtValorFrete.setEnabled(false);
						txtValorFrete.setEditable(false);
						txtValorSeguro.setEnabled(false);
						txtValorSeguro.setEditable(false);
						txtOutrasDespesas.setEnabled(false);
						txtOutrasDespesas.setEditable(false);
						if (PreferenciaHelper.getPreferenciaEmpresaLogada()
								.isUtilizarTabelaPreco())
						{
							btnSelecionarTabPreco.setEnabled(false);
							btnLimparTabPreco.setEnabled(false);
						}

						txtTaxaServico.setEnabled(false);
						btnLimparTaxaServico.setEnabled(false);

						tvProdutos.getTable().setEnabled(false);

						Menu menuProdutos = tvProdutos.getTable().getMenu();
						if (menuProdutos != null)
							for (MenuItem item : menuProdutos.getItems())
							{
								System.out.println("Menu Item: " + item.getText());
								item.setEnabled(false);
							}

					}

				}
			}
		}
		else
		{
			txtValorFrete.setEnabled(true);
			txtValorFrete.setEditable(true);
			txtValorSeguro.setEnabled(true);
			txtValorSeguro.setEditable(true);
			txtOutrasDespesas.setEnabled(true);
			txtOutrasDespesas.setEditable(true);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
			{
				btnSelecionarTabPreco.setEnabled(true);
				btnLimparTabPreco.setEnabled(true);
			}

			txtTaxaServico.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);

			tvProdutos.getTable().setEnabled(true);

			Menu menuProdutos = tvProdutos.getTable().getMenu();
			if (menuProdutos != null)
				for (MenuItem item : menuProdutos.getItems())
				{
					System.out.println("Menu Item: " + item.getText());
					item.setEnabled(true);
				}

			boolean resultado = Math.random() < 0.5;
			System.out.println("Fulano é gay ou não é? " + (resultado));
			System.out.println("Beltrano é gay ou não é? " + (!resultado));

		}
	}

	private void verificarTabelaPadraoSelecionada()
	{
		// A missing preference does not stop the check; only an explicit preference to not use
		// price tables does.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
			return;

		ClienteFornecedor cliente = viewModel.getNotaFiscal().getDestinatario();
		TabelaPreco tabelaPreco = viewModel.getNotaFiscal().getTabelaPreco();

		if (cliente == null || tabelaPreco == null)
			return;

		List<TabelaPreco> lTabelas = serviceTabelaPreco.findAll(cliente);

		// Nothing to do when the chosen table is already linked to the recipient.
		if (lTabelas.contains(tabelaPreco))
			return;

		if (MessageHelper.openQuestionYesNo("A tabela de preço selecionada não está vinculada com o destinatário. Deseja vincular agora?") == 2)
		{
			// The newly linked table becomes the recipient's only default, so every existing link
			// is cleared first.
			for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco())
				cliforTabPreco.setPadrao(false);

			ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente,
					tabelaPreco);
			cftp.setPadrao(true);
			cliente.getCliforTabelasPreco().add(cftp);

			// Persists the client with its new link right away, independently of saving the note.
			new ClienteFornecedorService().salvar(cliente);
		}
	}

	@Override
	public int promptToSaveOnClose()
	{
		String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?";

		if (viewModel.getNotaFiscal().isSalva())
			questao = "A nota fiscal foi alterada. Deseja salvar?";

		// Id 2 saves and still returns 2. Id 3 discards pending entity changes and returns 1. Any
		// other id returns 2 without saving.
		int ret = MessageHelper.openQuestionYesNoCancel(questao);

		if (ret == 2)
			salvarRegistro();

		if (ret == 3)
		{
			EntityManagerHelper.revertChanges();

			return 1;
		}

		return 2;
	}

	@SuppressWarnings("unused")
	private void bindDataEmissao(DataBindingContext bindingContext)
	{
		// Binds the date widget two ways to the note's dataEmissao property.
		IObservableValue<Date> dateTimeDataEmissao = new DateChooserComboAdapterObservableValue(
				dtEmissao);
		IObservableValue<Object> dtEmissaoObservableValue = PojoProperties.value("dataEmissao")
				.observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(dateTimeDataEmissao, dtEmissaoObservableValue, null, null);

	}

	public void abrirDialogDesconto()
	{
		// The discount may be applied only while items exist and no payment has been entered.
		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscal()))
			return;

		// Authorization is recorded on the note before the dialog, so it stays set even if the
		// dialog is cancelled.
		viewModel.getNotaFiscal().setDescontoAutorizado(true);

		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
				viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel
						.getValorTroco() : BigDecimal.ZERO);

		if (dlg.open() == 0)
		{
			try
			{
				// The last argument is the note value minus its current discount.
				VendasHelper.lancarDescontoItem(dlg.getValor(),
						dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel
								.getNotaFiscal().getValor(), viewModel.getNotaFiscal()
								.getItensNotaFiscal(), viewModel.getNotaFiscal().getValor()
								.subtract(viewModel.getNotaFiscal().getValorDesconto()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// If any item fell below its minimum value, the whole discount is undone rather than
			// partly kept.
			if (!viewModel.validarItensValorAbaixoMinimo())
			{
				viewModel.zerarDesconto();
			}

			try
			{
				// Totals are recalculated after the discount or its reversal, and before the table
				// refresh that reads them.
				viewModel.calcularValores();
				viewModel.calcularTotalPago(viewModel.getNotaFiscal());
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
			}

			atualizarDadosTabela();

			btnSalvar.forceFocus();
		}
	}

	public boolean verificaBtnDescontoCancelarItem()
	{
		// Returns false without touching any control when there are no items.
		if (viewModel.getNotaFiscal().getItensNotaFiscal() == null
				|| viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty())
			return false;

		// Once any payment exists the discount button is disabled; the service fee controls keep
		// their state.
		if (!viewModel.getNotaFiscal().getFormasPagamento().isEmpty())
		{
			btnDesconto.setEnabled(false);
			return false;
		}
		else
		{
			btnDesconto.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);
			txtTaxaServico.setEnabled(true);

			return true;
		}
	}

	private void atualizarDadosTabela()
	{
		initDataBinding();
		calcularValores();
		viewModel.calcularTotalPago(viewModel.getNotaFiscal());
	}

	/*
	 * *****************************************
	 * Gets e Sets.
	 * ******************************************
	 */

	public ComboViewer getCvTipoEmissao()
	{
		return cvTipoEmissao;
	}

	public void setCvTipoEmissao(ComboViewer cvTipoEmissao)
	{
		this.cvTipoEmissao = cvTipoEmissao;
	}

	public NotaFiscalEntradaService getServiceNotaEntrada()
	{
		return serviceNotaEntrada;
	}

	public NotaFiscalViewModel getViewModel()
	{
		return viewModel;
	}

	public Long getOrigemOrdemServico()
	{
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico)
	{
		this.origemOrdemServico = origemOrdemServico;
	}

	public String getCvTipoTaxa()
	{
		// Returns the combo's visible text, not its selected element.
		return cvTipoTaxa.getCombo().getText().toString();
	}

	public void verificarTipoTaxaVenda()
	{
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null)
		{
			// Index 0 is chosen for a percentage default and index 1 for every other type, so the
			// combo's item order must match.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao()
					.equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL))
				cvTipoTaxa.getCombo().select(0);
			else
				cvTipoTaxa.getCombo().select(1);
		}
	}

	public void refreshInitDataBinding()
	{
		initDataBinding();
	}

}
