package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.VendasFinalizadaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor da venda auxiliar.
 */
public class AuxiliarVendaEditor extends VelvonorEditor {
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);
	
	public static final String ID = "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor";
	private DataBindingContext bindingContext;
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private AuxiliarVendaViewModel viewModel;
	
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	private Long origemOrdemServico;
	private boolean isOrigem;
	
	private ProdutoAuxiliarVenda itemSelecionado;
	
	private final Integer sizeLabelGroup = 9;
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtQuantidadeItensVenda;
	private Text txtSubTotal;
	private ImageHyperlink btnLimparCliente;
	private Text txtCliente;
	private Label lblLogo;
	private Text txtNumeroNfd;
	private Text txtVendedor;
	private Button btnLimparVendedor;
	private Label lblTotalPago;
	private Label lblValorJuros;
	private Section sctnCliente;
	private Label lblTroco;
	private Button btnDesconto;
	private Button btnCancelarItem;
	private Button btnProdutos;
	private static Button btnPagamento;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabelaPreco;
	private Button btnLimparTabelaPreco;
	private Text txtCnpj;
	private Text txtValorTotal;
	private Text txtTabelaPreco;
	private boolean nfceEmEmissao;
	private Button btnEmissaoNFCeSat;
	private Composite compositeRodape;
	private Button btnRemoverDescontos;
	private ImageHyperlink btnInfCliente;
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();
	private Button btnValeTroco;
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblValorVista;
	private Label lblValorPrazo;
	private Label lblTotalDescontos;
	private Button btnEmissaoCfeSat;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Label lblTaxaDeEntrega;
	private Control btnAlinhar;
	private boolean firstTime = true;
	private BigDecimal totalAPrazoComDesconto = BigDecimal.ZERO;
	public PreferenciaHelper preferenciaHelper;
	public ComboViewer cvTipoTaxa;
	private Image imagemAtual = ResourceManager.getPluginImage("produto/produtoGenerico.png");
	private TableViewerColumn tvcDescricao;
	private TableViewerColumn tvcValorUnitario;
	private TableViewerColumn tvcValorPrazo;
	private TableViewerColumn tvcQuantidade;
	private TableViewerColumn tvcDesconto;
	private Label lblTroco_1;
	private Composite compositeLogo;
	private GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	private Composite compositeDetalhesIndiv_1;
	private Composite compositeTotalPrazo;
	private Composite cmpTotalPago;
	private Label lblTotalPago_1;
	private Composite cmpTroco;
	private Composite cmpDescontos;
	private Composite compositeInfoCliente;
	private Label lblDescontos;
	private Label lblJurosacrscimo;
	private Label lblSeparator;
	private Label lblTotalItens;
	private Label lblTotalItensValor;
	private Label lblClienteCad;
	private Label lblSeparador;
	private Label lblCnpj;
	private ImageHyperlink linkIconRemoverDesconto;
	private Composite compositeProdutos;
	
	public AuxiliarVendaEditor() {
		viewModel = new AuxiliarVendaViewModel();
	}

	@Override
	public void dispose() {
		// After this editor is disposed, focus moves to the editor that is still active, if any.
		super.dispose();
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null)
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus(); 
	}

	/**
	 * Metodo para salvar uma venda auxiliar
	 */
	@Override
	protected void salvarRegistro() {
		
		//A taxa de serviço em percentual deve estar entre 0% e 100%
		if(cvTipoTaxa.getCombo().getText().contains("%")) {
			// The text is read with a comma decimal separator, so "12,5" becomes 12.5 before
			// parsing. Only values above 100 are rejected here; with two decimals, 100.004 rounds
			// to 100.00 and passes, while 100.005 rounds to 100.01 and fails.
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, RoundingMode.HALF_UP);
			
			if(valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}
			
		//Verificação na preferência, regra para não permitir vendas para produtos com o estoque insuficiente
		if((!validarQuantidadeEstoque(viewModel.getAuxiliarVenda()))){
			ativarDesativarAtalhos(false);
			ativarCamposVenda();
			ativarTabela();
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			btnRemoverPagto.setEnabled(false);
			return;
		} else {
			
			// The same percentage check runs again on this path, so a save never goes ahead with a
			// percentage above 100.
			if(cvTipoTaxa.getCombo().getText().contains("%")) {
				BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
				valorTaxa = valorTaxa.setScale(2, RoundingMode.HALF_UP);
				
				if(valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
					NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
					return;
				}
			}
			
			// Shortcuts stay off while the save runs. Every early return below turns them back on
			// and re-enables the table.
			ativarDesativarAtalhos(false);

			// A sale that comes from an order that is already closed is refused before any state
			// is changed.
			if (!ValidatorHelper
					.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda())
					.isOK()) {
				NotifierHelper.notifyWarn("Venda já concluída",
						"Venda já concluída anteriormente!");
				ativarDesativarAtalhos(true);

				ativarTabela();

				return;
			}

			// Clears the "closing order" or "closing service order" flags held by the logged-in
			// user before the save continues.
			atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico();

			// A failure while setting the change is only logged, so the save goes on without it.
			try {
				viewModel.setarTroco();
			} catch(Exception e){
				log.error("Ocorreu um erro ao inserir o troco.", e);
			}
			
			viewModel.getAuxiliarVenda().setValeTroco(valeTroco);
			viewModel.getAuxiliarVenda().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			
			if(StringUtils.isNotBlank(viewModel.getAuxiliarVenda().getCpfCliente())){
				if(!ValidatorHelper.isCpfCnpjValido(viewModel.getAuxiliarVenda().getCpfCliente())){
					ativarDesativarAtalhos(true);
					ativarTabela();
					return;
				}
			}
			
			// Sums every payment. The sale total rounded to two places must not be greater than
			// this sum; paying more than the total is allowed.
			BigDecimal totalPago = BigDecimal.ZERO;
			for (FormaPagamentoAuxiliarVenda pgto : viewModel.getAuxiliarVenda().getFormasPagamento()) {
				totalPago = totalPago.add(pgto.getValorPago());
			}
	
			if (MoneyHelper.arredondarDuasCasas(viewModel.getAuxiliarVenda().getValor()).compareTo(totalPago) > 0) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Valor total pago é diferente do total da venda!");
				ativarDesativarAtalhos(true);
	
				ativarTabela();
	
				return;
			}
			
			// The steps below run only after the sale was saved successfully.
			if (viewModel.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Venda concluída",
						"Venda efetuada e concluída com sucesso!");
				
				ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();
				TabelaPreco tabelaPreco = viewModel.getAuxiliarVenda().getTabelaPreco();
				
				// Offered only when both a customer and a price table are set and the table is not
				// yet linked to that customer. Confirming makes the new link the customer's only
				// default.
				if(cliente != null && tabelaPreco != null && 
						(!serviceTabelaPreco.findAll(cliente).contains(tabelaPreco)) && 
						MessageHelper.openConfirm("A tabela de preço selecionada não está vinculada com o cliente. Deseja vincular agora?")) {
					
					for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco()) {
						cliforTabPreco.setPadrao(false);
					}
					
					ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente, tabelaPreco);
					cftp.setPadrao(true);
					cliente.getCliforTabelasPreco().add(cftp);
					new ClienteFornecedorService().salvar(cliente);
				}
				
				// Accounts, order closing, the change voucher and the receipt share one try block.
				// A failure is only logged, and any later steps in that block are skipped.
				try {
					viewModel.gerarContaPagamento();
					new PedidoViewModel().fecharPedidos(viewModel.getAuxiliarVenda());
					// A change voucher movement is created only for a positive voucher value.
					if(valeTroco != null && valeTroco.getValor() != null && 
							valeTroco.getValor().compareTo(BigDecimal.ZERO) > 0) {
						MovimentacaoCreditoEntradaViewModel viewModelMovCredito = new MovimentacaoCreditoEntradaViewModel();
						viewModelMovCredito.createMovimentacaoTrocoEmVale(valeTroco, "o Auxiliar "+viewModel.getAuxiliarVenda().getId());
					}
					SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();
					
					imprimirRecibo();
	
				} catch (Exception e) {
					log.error("Ocorreu um erro ao gerar movimentação e/ou fechar pedido.", e);
				}
				// Runs even when the steps in the try block above failed.
				reabrirOrdemServico(viewModel.getAuxiliarVenda());
			} else {
				ativarDesativarAtalhos(true);
			}
			ativarTabela();
		}
	}

	/**
	 * Valida se a quantidade vendida de cada produto não excede o estoque disponível.
	 */
	public static boolean validarQuantidadeEstoque(AuxiliarVenda auxiliarVenda) {
		
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		
		boolean naoPermitirVendaEstoqueReservado = PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoPermitirVendaEstoqueReservado();
		
		if(validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			
			for (ProdutoAuxiliarVenda itemVenda : auxiliarVenda.getProdutos()) {
				
				Produto produto = itemVenda.getProduto();
				BigDecimal quantidadeVendida = itemVenda.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();
				
				// Equal quantities pass. For example, selling 5 with 5 available is allowed, but
				// selling 6 is not.
				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					auxiliarVenda.getFormasPagamento().clear();
					auxiliarVenda.setFormasPagamento(new ArrayList<FormaPagamentoAuxiliarVenda>());
					return false;
				}
			}
					
		}
		
		return true;
		
    }	

	/**
	 * Acts only when the first origin of the sale has an order or a service order. Among the user
	 * and company finalized sales, it resets the matching flag only on records that belong to the
	 * logged-in user. Only the origin at index 0 is checked.
	 */
	private void atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico() {

		if ((viewModel.getAuxiliarVenda()
				.getOrigemVenda() != null)
				&& ((((VendasOrigem) viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0)).getPedido() != null)
						|| (((VendasOrigem) viewModel.getAuxiliarVenda()
								.getOrigemVenda().get(0))
								.getOrdemServico() != null))) {
			VendasFinalizadaService vendasFinalService = new VendasFinalizadaService();
			List<VendasFinalizada> listaVendFinalUsuarioEmpresa = new ArrayList<VendasFinalizada>();
			listaVendFinalUsuarioEmpresa = vendasFinalService
					.findVendasFinalizadasUsuarioEmpresa();
			for (VendasFinalizada vendaFinalizada : listaVendFinalUsuarioEmpresa) {
				if (((VendasOrigem) viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0)).getPedido() != null) {
					if ((vendaFinalizada.isAuxVendaFechandoPedido())
							&& (vendaFinalizada.getUsuario()
									.equals(UsuarioHelper.getUsuarioLogado()))) {
						vendaFinalizada
								.setAuxVendaFechandoPedido(false);
						vendasFinalService
								.saveOrUpdate(vendaFinalizada);
					}
				}
				if (((VendasOrigem) viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0)).getOrdemServico() != null) {
					if ((vendaFinalizada.isAuxVendaFechandoOS())
							&& (vendaFinalizada.getUsuario()
									.equals(UsuarioHelper.getUsuarioLogado()))) {
						vendaFinalizada
								.setAuxVendaFechandoOS(false);
						vendasFinalService
								.saveOrUpdate(vendaFinalizada);
					}
				}
			}
	
		}
		
	}
	
	private void imprimirRecibo(){
		
		// Loads the sale again by id, so the receipt is built from the stored record.
		AuxiliarVenda aux = viewModel.find(viewModel.getAuxiliarVenda().getId());
		
		// Without a printer type set for this sale type, nothing is printed or previewed and the
		// editor is only reloaded. With one set, the sale is printed automatically or shown for
		// preview, depending on the setting.
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.getTipoImpressoraAuxVenda() != null) {
			
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteAuxiliarVenda())
			{
				viewModel.imprimirComprovante(aux);
				recarregarEditor();
			}
			else
			{
				viewModel.visualizarComprovante(aux);
				recarregarEditor();
			}
			
		}
		else
		{
			recarregarEditor();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {
		MessageHelper.openInformation("Não existe exclusão de venda auxiliar!)");
	}

	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			String questao = "A venda foi alterada. Deseja salvar?";
			
			// Resets the selected sale date before the question is asked, whatever the user
			// answers.
			SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();
			
			int ret = MessageHelper.openQuestionYesNoCancel(questao);
			
			if (ret == 2)
			{
				salvarRegistro();
			}
			
			if (ret == 3) {
				// The changes are reverted before the flags are cleared, so the flag updates are
				// not dropped by the revert.
				EntityManagerHelper.revertChanges();
				
				atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico();
				
				return ISaveablePart2.NO;
			}

			return ISaveablePart2.CANCEL;
		} else {
			return ISaveablePart2.DEFAULT;
		}
	}

	
}
