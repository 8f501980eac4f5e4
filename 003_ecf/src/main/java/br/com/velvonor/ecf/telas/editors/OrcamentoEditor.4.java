package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPedidoDialog;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import com.ibm.icu.util.Calendar;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class OrcamentoEditor extends VelvonorEditor {
	
	private OrcamentoViewModel viewModel;
	private Logger log = Logger.getLogger(OrcamentoEditor.class);
	private DateChooserComboAdapter dataValidade;
	private Text txtNumORcamento;
	private TableViewer tvProdutos;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtCelular;
	private DateChooserComboAdapter prazoEntrega;
	private Combo comboFormaPagamento;
	private Combo comboFormaPagamento1;
	private Text txtNomeResponsavel;
	private Button btnImpostos;
	private MoneyTextField txtValorFrete;
	private MoneyTextField txtValorFrete1;
	private Text txtContato;
	private TableViewer tvServicos;
	private Button btnProdutos;
	private Button btnServicos;
	private Button btnDesconto;
	private Text txtHistoricoNegociacao;
	private DataBindingContext bindingContext;
	private ParametroOrcamento pref = EmpresaHelper.getParametroOrcamento();
	private Button btnRemoverDesconto;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Text txtMargemLucro;
	private Text txtMargemLucroAPrazo;
	
	/**
	 * A saved order defers to the view model's dirty flag. A new order counts as dirty once it has
	 * at least one product or service, so an empty new order can be closed without a prompt.
	 */
	public boolean isDirty() {
		Orcamento orcamento = getViewModel().getOrcamento();
		if(orcamento == null) {
			return false;
		}else if(orcamento.getId() != null){    
			return viewModel.isDirty();
		}else{
			
			if(orcamento.getProdutos().isEmpty()
			&& orcamento.getServicosOrcamento().isEmpty() 
			) {
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Opens the discount dialog only when the discount is authorised for this order, and marks the
	 * order as authorised before the dialog opens. The dialog starts with the current product
	 * discount, or zero when that discount is not positive.
	 */
	public void abrirDialogDesconto() {
		if (!VendasHelper.isDescontoAutorizado(getViewModel().getOrcamento())) {
			return;
		}
		getViewModel().getOrcamento().setDescontoAutorizado(true);
		try {
			LancarDescontoPedidoDialog dlg = new LancarDescontoPedidoDialog(
					getViewModel().getOrcamento().getValorDescontoProdutos().compareTo(BigDecimal.ZERO) > 0 ? getViewModel().getOrcamento().getValorDescontoProdutos() : BigDecimal.ZERO);
			if (dlg.open() == Dialog.OK) {
				// A service discount is spread over the service items, using the service total and
				// the service value net of its discount. Otherwise the discount goes to the
				// products, but only when the order has product items.
				if (dlg.isServicoSelecionado()) {
					 br.com.velvonor.ecf.aplicacao.helpers.VendasHelper.lancarDescontoItem(dlg.getValor(),
							 Boolean.valueOf(dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)), 
							 getViewModel().getOrcamento().getValorServico(),
							 getViewModel().getOrcamento().getServicosOrcamento(), 
							 getViewModel().getOrcamento().getValorServico().subtract(getViewModel().getOrcamento().getValorDescontoServico()));
				} else if (!getViewModel().getOrcamento().getProdutosOrcamento().isEmpty()) {
					br.com.velvonor.ecf.aplicacao.helpers.VendasHelper.lancarDescontoItem(dlg.getValor(),
							 Boolean.valueOf(dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)), 
							 getViewModel().getOrcamento().getValorProdutos(),
							 getViewModel().getOrcamento().getProdutosOrcamento(), 
							 getViewModel().getOrcamento().getValorProdutos().subtract(getViewModel().getOrcamento().getValorDescontoProdutos()));
				} 
				
				
				// If any item would fall below its minimum value after the discount, the whole
				// discount is cleared instead of being kept in part.
				if (!getViewModel().validarValorAbaixoMinimoItensOrcamento()) {
					getViewModel().zerarDesconto();
				}
				
				// Totals are recomputed before the bindings are rebuilt, so the rebuilt bindings
				// pick up the new values.
				atualizarTotalizador();
				updateDataBind();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Null service values are set to zero before the totals are recomputed, so the totaliser works
	 * on a defined BigDecimal. A failure there is logged and not passed on.
	 */
	private void calcularValoresServico() {
		if (getViewModel().getOrcamento().getValorDescontoServico() == null) {
			getViewModel().getOrcamento().setValorDescontoServico(BigDecimal.ZERO);
		}
		if (getViewModel().getOrcamento().getValorServico() == null) {
			getViewModel().getOrcamento().setValorServico(BigDecimal.ZERO);
		}
		try {
			atualizarTotalizador();
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * A saved order keeps its stored validity date. A new order is valid for the configured number
	 * of days from now, or from today when that setting is null or zero. For example, 15 days
	 * gives today plus 15 calendar days.
	 */
	private Date setarValidadePreferencia() {
		if(getViewModel().getOrcamento().getId()!= null) {
			return getViewModel().getOrcamento().getValidade();
		}else if(pref.getDiasVencimentoOrcamento() == null || pref.getDiasVencimentoOrcamento() == 0) {
			return new Date();
		}
		
		Calendar dtValidade = Calendar.getInstance();
		dtValidade.add(Calendar.DATE, pref.getDiasVencimentoOrcamento());
		
		return dtValidade.getTime();
	}
	
	/**
	 * Does nothing unless the quotation settings ask for the profit margin to be shown. Each field
	 * shows the margin as currency followed by its percentage of the matching total, rounded to
	 * two places.
	 */
	public void calcularMargemLucro() {
		if(!pref.isMostrarMargemLucroOrcamento()) {
			return;
		}
		
		BigDecimal margemLucro = BigDecimal.ZERO;
		BigDecimal margemLucroAPrazo = BigDecimal.ZERO;
		
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalAPrazo = BigDecimal.ZERO;
		BigDecimal porcentagem = BigDecimal.ZERO;
		
		
		// An order with no products shows a zero margin in both fields and leaves the loop; the
		// on-credit field is written only while it exists and is not disposed.
		if(getViewModel().getOrcamento() == null || getViewModel().getOrcamento().getProdutosOrcamento().isEmpty() || getViewModel().getOrcamento().getProdutosOrcamento() == null) {
			txtMargemLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+BigDecimal.ZERO+"%)");
			if(txtMargemLucroAPrazo != null && !txtMargemLucroAPrazo.isDisposed()) {
				txtMargemLucroAPrazo.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+BigDecimal.ZERO+"%)");
			}
			return;
		}
		
		try {
			// If the loop fails, the error is shown and logged, and the totals gathered before the
			// failure are still displayed.
			for (ItemOrcamento item : getViewModel().getOrcamento().getProdutosOrcamento()) {
				
				// Items without a unit value are skipped entirely.
				if(item.getValorItem() == null ) {
					continue;
				}
				
				// An item with any missing total, cost or quantity adds nothing to either margin
				// or either total, so it drops out of the percentage base as well.
				if(item.getValorTotalItemCalculado() == null || item.getValorTotalItemAPrazoCalculado() == null || item.getProduto().getValorCompra() == null || item.getQuantidade() == null) {
					margemLucro = margemLucro.add(BigDecimal.ZERO);
					margemLucroAPrazo = margemLucroAPrazo.add(BigDecimal.ZERO);
				}else {
					valorTotal = valorTotal.add(item.getValorTotalItemCalculado());
					valorTotalAPrazo = valorTotalAPrazo.add(item.getValorTotalItemAPrazoCalculado());
					
					// Margin is the item total less cost times quantity. For example, a total of
					// 150.00 for 3 units costing 40.00 each adds 150.00 - 120.00 = 30.00.
					margemLucro = margemLucro.add(item.getValorTotalItemCalculado().subtract(((item.getProduto().getValorCompra()).multiply(item.getQuantidade()))));
					
					margemLucroAPrazo = margemLucroAPrazo.add((item.getValorTotalItemAPrazoCalculado().subtract(((item.getProduto().getValorCompra()).multiply(item.getQuantidade())))));
				}
			}
		} catch (Exception e) {
			MessageHelper.openError(e.getMessage());
			log.error(e.getMessage());
		}
		
		
		// The percentage is worked out only for a positive margin; a zero or negative margin shows
		// 0%.
		if(margemLucro.compareTo(BigDecimal.ZERO) > 0) {
			porcentagem = MoneyHelper.calcularPercentualMargemLucro(valorTotal, margemLucro);
		}
		
		txtMargemLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+(MoneyHelper.arredondarDuasCasas(porcentagem))+"%)");
		
		// The on-credit field may be absent or already disposed; in that case only the cash margin
		// is shown.
		if(txtMargemLucroAPrazo==null || txtMargemLucroAPrazo.isDisposed()) {
			return;
		}
		
		// If the on-credit margin is not positive, this keeps the cash percentage from above, so
		// the on-credit field shows that figure rather than 0%.
		if(margemLucroAPrazo.compareTo(BigDecimal.ZERO) > 0) {
			porcentagem = MoneyHelper.calcularPercentualMargemLucro(valorTotalAPrazo, margemLucroAPrazo);
		}
		
		txtMargemLucroAPrazo.setText(NumberFormat.getCurrencyInstance().format(margemLucroAPrazo) + " ("+(MoneyHelper.arredondarDuasCasas(porcentagem))+"%)");
	}
	
	/**
	 * Without preferences for the logged-in company, on-credit prices are treated as off.
	 */
	private boolean isUtilizaPrecoAPrazo() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null)
			return false;
		return PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo();
	}
	
	public OrcamentoViewModel getViewModel() {
		return this.viewModel;
	}
	
	/**
	 * The old context is disposed before a new one is built, so each widget is bound only once and
	 * does not stay tied to an earlier order object.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	/**
	 * Checks minimum stock only for a quantity of at least one. It returns true when the check ran
	 * and false for null or fractional quantities below one.
	 */
	public boolean validarEstoqueMinimo(ItemOrcamento item, BigDecimal qtVezesProduto) {
		if ((qtVezesProduto != null) && (qtVezesProduto.compareTo(BigDecimal.ONE) >= 0)) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueMinimo(item.getProduto(), qtVezesProduto);
			return true;
		}
		return false;
	}
	
	/**
	 * Quantities of at least one are always checked. Below that, the check still runs whenever an
	 * item is given, with the quantity passed through unchanged, possibly null. It returns false
	 * only when the quantity is under one or null and the item is null.
	 */
	public boolean validarEstoqueProdutoOrcamento(ItemOrcamento item, BigDecimal quantidadeProduto) {
		if ((quantidadeProduto != null) && (quantidadeProduto.compareTo(BigDecimal.ONE) >= 0)) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueProduto(item.getProduto(), quantidadeProduto);
			return true;
		}
		if(item != null) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueProduto(item.getProduto(), quantidadeProduto);
			return true;
		}
		return false;
	}
	
	/**
	 * Copies only the non-null health-agency and batch fields from the product, so values already
	 * on the item are not overwritten with null.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrcamento(Produto produto, ItemOrcamento itemOrcamento) {
		if (produto.getCodigoProdutoAnvisa() != null)
			itemOrcamento.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		if (produto.getPrecoMaximoConsumidor() != null)
			itemOrcamento.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		if (produto.getMotivoInsencaoAnvisa() != null)
			itemOrcamento.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		if (produto.getNumeroLote() != null)
			itemOrcamento.setNumeroLote(produto.getNumeroLote());
		if (produto.getQuantidadeLote() != null)
			itemOrcamento.setQuantidadeLote(produto.getQuantidadeLote());
		if (produto.getCodigoAgregacao() != null)
			itemOrcamento.setCodigoAgregacao(produto.getCodigoAgregacao());
		if (produto.getDataFabricacaoProdutoMedicamento() != null)
			itemOrcamento.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
		if (produto.getDataValidadeProdutoMedicamento() != null)
			itemOrcamento.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
	}
	
	/**
	 * The name and tax-ID fields follow the order's "isCliente" property. bindEnabled binds these
	 * same two widgets again.
	 */
	private void bindEnabledCliente(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueClienteEnabeldObserveDetailValue =  
			    PojoProperties.value("isCliente").observe(getViewModel().getOrcamento());
		
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNome), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCpf), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
	}
	
	/**
	 * Every editable widget and action button follows the order's "isFechado" property, so one
	 * property turns the whole form on or off together.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueIsVencidaObserveDetailValue =  
			    PojoProperties.value("isFechado").observe(getViewModel().getOrcamento());
		
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtObservacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(dataValidade), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNumORcamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(tvProdutos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSalvar), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnProdutos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnServicos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(getBotaoExcluir()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNome), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCpf), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnRemoverDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtTelefone), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCelular), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(prazoEntrega), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(comboFormaPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(comboFormaPagamento1), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNomeResponsavel), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtValorFrete), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtValorFrete1), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtContato), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnImpostos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(tvServicos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtHistoricoNegociacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSelecionarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSelecionarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnLimparTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
	}

}
