package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);

	private NotaFiscalConsumidorViewModel viewModel;

	private Long origemOrdemServico;

	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();

	/**
	 * Componentes
	 */
	private Text txtProdutoEan;

	private Text txtTotalItens;

	private Section sctnTroco;

	private Label lblTroco;

	private Label lblTotalPago;

	private Button btnProdutos;

	private Label lblValorVista;

	private Label lblValorPrazo;

	private boolean firstTime = true;

	private ComboViewer cvTipoTaxa;

	//####################################################################################################################
	//############################################ METODOS ################################################################
	//####################################################################################################################
	
	private void atualizarValorItens(){
		String simboloTipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		BigDecimal valorTaxa = BigDecimal.ZERO;
		// If the combo text is neither "%" nor "R$", no item's fee changes.
		int i = 0;
		if (viewModel.getNotaFiscalConsumidor().isVendaAPrazo()){
			for (ItemNotaFiscalConsumidor itemNf : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
				if (simboloTipoTaxaSelecionado.equals("%")){
					// Each item gets a percentage fee on its unit value and a separate one on its
					// term value. The inner isVendaAPrazo check reads the item's own note, not the
					// view model's.
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getValorUnitario(), viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServico(valorTaxa);
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getNotaFiscalConsumidor().isVendaAPrazo() ? itemNf.getValorPrazo() : BigDecimal.ZERO, viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServicoPrazo(valorTaxa);
				} else if (simboloTipoTaxaSelecionado.equals("R$")){
					// The counter starts at 1 for the first item, so the helper can tell each
					// item's position when splitting the fixed fee over all items.
					i++;
					valorTaxa = MoneyHelper.ratearValorEntreProdutos(viewModel.getNotaFiscalConsumidor().getTaxaServico(), viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size(), i);
					itemNf.setValorTaxaServico(valorTaxa);
					// With a fixed "R$" fee the same split share goes to both the cash fee and the
					// term fee.
					itemNf.setValorTaxaServicoPrazo(valorTaxa);
				}
			}
		}else{
			for (ItemNotaFiscalConsumidor itemNf : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
				if (simboloTipoTaxaSelecionado.equals("%")){
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getValorUnitario(), viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServico(valorTaxa);					
				} else if (simboloTipoTaxaSelecionado.equals("R$")){
					i++;
					valorTaxa = MoneyHelper.ratearValorEntreProdutos(viewModel.getNotaFiscalConsumidor().getTaxaServico(), viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size(), i);
					itemNf.setValorTaxaServico(valorTaxa);
				}
			}
		}
	}
	
	private void atualizarTributacaoItens(){
		for (ItemNotaFiscalConsumidor itemNota : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			try {
				// The tax date is the current time, not the note's date. Each item is handled on
				// its own, so one failure is logged and the loop goes on with the rest.
				AbstractTributacaoVenda tributacaoVenda = TributacaoVendaFactory.getAbstractTributacaoVenda(itemNota.getProduto(), new Date(), itemNota.getNotaFiscalConsumidor().getNatureza(), null);
				//seta os CSTs e alíquotas das tributações
				ImpostoHelper.setCstsAliquotasProduto(tributacaoVenda, itemNota);
				ImpostoHelper.calcularImpostoNota(itemNota, null);
			} catch (Exception e) {
				log.error("Erro ao calcular valores dos itens", e);
			}
		}
	}

	public void abrirSelecaoProdutos() {
		// Product selection is blocked while the button is disabled, even when called from a
		// shortcut.
		if (!btnProdutos.isEnabled())
			return;
		Produto p = DialogHelper.openProdutoSelectionDialog(true);
		if (p != null) {

			// The commercial EAN is used when present and non-empty. Otherwise the internal code
			// is used.
			if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
				// A text ending in "*" or "x" keeps what is already typed (such as a quantity
				// prefix) and appends the code. Otherwise the text is replaced.
				if (txtProdutoEan.getText().endsWith("*")
						|| txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText()
							+ p.getEanComercial());
				} else {
					txtProdutoEan.setText(p.getEanComercial());
				}
			} else {
				if (txtProdutoEan.getText().endsWith("*")
						|| txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText()
							+ p.getCodigoInterno());
				} else {
					txtProdutoEan.setText(p.getCodigoInterno());
				}
			}
			try {
				this.buscarAdicionarProduto();
			} catch (NullTributacaoException eNcm) {
				log.error(eNcm);
				ProdutoHelper.beepMensagem();
				MessageHelper
						.openErrorStatus(
								"Não encontrado parâmetros de tributação para o produto",
								eNcm.getMessage());
			} catch (Exception e2) {
				log.error(e2);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus(
						"Ocorreu um erro ao adicionar o produto (ex)",
						e2.getMessage(),
						ExceptionHelper.getStackTrace(e2));
				setFocus();
			}
		}
	}

	private void calcularTotalVista(String... taxaServicoSelecionado) {
		String taxaSelecionada = cvTipoTaxa.getCombo().getText();
		
		BigDecimal valorNotaFiscal = calcularTotalItens();
		BigDecimal valorDescontos = calcularTotalDescontos();

		String ultimaSelecionada = obterUltimoTaxaSelecionado(taxaServicoSelecionado);
		valorNotaFiscal = aplicarTaxaServico(valorNotaFiscal, ultimaSelecionada, taxaSelecionada);
		valorNotaFiscal = adicionarFrete(valorNotaFiscal);
		// The cash total subtracts discounts after the fee and freight, while the term total takes
		// off term discounts before freight. Each total keeps its own order.
		valorNotaFiscal = valorNotaFiscal.subtract(valorDescontos);
		
		atualizarInterfaceVista(valorNotaFiscal);
	}

	private BigDecimal calcularTotalItens() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(item -> item.getValorUnitario().multiply(item.getQuantidade()))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private BigDecimal calcularTotalDescontos() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(ItemNotaFiscalConsumidor::getValorDesconto)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private void atualizarInterfaceVista(BigDecimal valorNotaFiscal) {
		// With no items the label always shows "R$ 0,00", whatever freight or service fee the
		// total would carry.
		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			lblValorVista.setText("R$ 0,00");
		} else {
			lblValorVista.setText(NumberFormat.getCurrencyInstance().format(valorNotaFiscal));
		}
	}

	private void calcularTotalPrazo(String... taxaServicoSelecionado) {
		String taxaSelecionada = cvTipoTaxa.getCombo().getText();
		BigDecimal valorNotaFiscal = calcularTotalItensNotaFiscal();

		String ultimaSelecionada = obterUltimoTaxaSelecionado(taxaServicoSelecionado);
		valorNotaFiscal = aplicarTaxaServico(valorNotaFiscal, ultimaSelecionada, taxaSelecionada);
		valorNotaFiscal = aplicarDescontos(valorNotaFiscal);
		valorNotaFiscal = adicionarFrete(valorNotaFiscal);

		atualizarInterface(valorNotaFiscal);
		// Only the term total is stored on the note. The cash total is only shown on screen.
		viewModel.getNotaFiscalConsumidor().setValorTotalPrazo(valorNotaFiscal);
	}

	private BigDecimal calcularTotalItensNotaFiscal() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(item -> obterValorPrazo(item).multiply(item.getQuantidade()))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	// valor a prazo do item, senão o do produto, senão o valor unitário
	private BigDecimal obterValorPrazo(ItemNotaFiscalConsumidor item) {
		// Falls back from the item's term value to the product's term value to the unit value, so
		// items with no term price still count in the term total.
		return item.getValorPrazo() != null ? item.getValorPrazo() :
				item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() :
						item.getValorUnitario();
	}

	private String obterUltimoTaxaSelecionado(String... taxaServicoSelecionado) {
		// Only the last vararg counts. With no args this gives "", and the combo text alone
		// decides.
		return taxaServicoSelecionado.length > 0 ? taxaServicoSelecionado[taxaServicoSelecionado.length - 1] : "";
	}

	private BigDecimal aplicarTaxaServico(BigDecimal valor, String ultimaSelecionada, String taxaSelecionada) {
		// A null fee leaves the value unchanged, so a missing fee never counts as zero or breaks
		// the sum.
		if (viewModel.getNotaFiscalConsumidor().getTaxaServico() == null) {
			return valor;
		}
		BigDecimal taxaServico = viewModel.getNotaFiscalConsumidor().getTaxaServico();
		// "%" in either the last vararg or the combo wins over "R$". With a value of 100 and a fee
		// of 10, "%" adds the fee as a percentage of 100, while "R$" adds 10 as a flat amount.
		if ("%".equals(ultimaSelecionada) || "%".equals(taxaSelecionada)) {
			return valor.add(MoneyHelper.calcularValorPercentual(valor, taxaServico));
		} else if ("R$".equals(ultimaSelecionada) || "R$".equals(taxaSelecionada)) {
			return MoneyHelper.somar(valor, taxaServico);
		}
		return valor;
	}

	private BigDecimal aplicarDescontos(BigDecimal valor) {
		// A term discount equal to the item's term value is skipped and not subtracted. A null one
		// is skipped as well.
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.filter(item -> item.getValorDescontoPrazo() != null && !item.getValorDescontoPrazo().equals(item.getValorPrazo()))
				.map(ItemNotaFiscalConsumidor::getValorDescontoPrazo)
				.reduce(valor, BigDecimal::subtract);
	}

	private BigDecimal adicionarFrete(BigDecimal valor) {
		BigDecimal valorFrete = viewModel.getNotaFiscalConsumidor().getValorFrete();
		return valorFrete != null ? MoneyHelper.somar(valor, valorFrete) : valor;
	}

	private void atualizarInterface(BigDecimal valorNotaFiscal) {
		// With no items the label always shows "R$ 0,00", so freight or a fee alone never shows as
		// a term total.
		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			lblValorPrazo.setText("R$ 0,00");
		} else {
			lblValorPrazo.setText(NumberFormat.getCurrencyInstance().format(valorNotaFiscal));
		}
	}

	/**
	 * responsavel por atualizar os valores no status
	 */
	public void calcularTotalPago(String... taxaServicoSelecionado) {
		//Calculo valor Total Pago
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoNFC pagamento : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {
			totalPago = totalPago.add(pagamento.getValorPago());
		}
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(totalPago));

		// The cash and term totals are recalculated only when the company preference uses term
		// values. The change is recalculated every time.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			calcularTotalVista(taxaServicoSelecionado);
			calcularTotalPrazo(taxaServicoSelecionado);
		}

		//Calculo Troco ou Saldo
		calcularTroco(totalPago);
	}
	
	private void calcularTroco(BigDecimal totalPago){
		viewModel.atualizarValorTroco(totalPago);
		// A positive amount means the payment is still short, so it is shown as "SALDO" and
		// finishing is disabled. Zero or less is change: it is shown negated and finishing is
		// enabled.
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			sctnTroco.setForeground(SWTResourceManager.getColor(9));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco()));
			btnSalvar.setEnabled(false);
			txtProdutoEan.forceFocus();
		} else {
			sctnTroco.setText("TROCO");
			sctnTroco.setForeground(SWTResourceManager.getColor(3));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco().negate()));
			btnSalvar.setEnabled(true);
			btnSalvar.forceFocus();
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a PontoDeVendaNfcEditorInput, or the cast throws.
		PontoDeVendaNfcEditorInput inputEditor = ((PontoDeVendaNfcEditorInput) input);
		NotaFiscalConsumidor nfc = inputEditor.getNfc();
		// This replaces any additional data on the note with the company's complementary info text
		// every time the editor opens.
		nfc.setDadosAdicionais(pref.getInfComplementarNfce());
		
		viewModel.setNotaFiscalConsumidor(nfc);
		origemOrdemServico = ((PontoDeVendaNfcEditorInput) input)
				.getOrigemOrdemServico();
		setSite(site);
		setInput(input);
		setShowExcluir(false);
		setTextoSalvar("Finalizar | F12");
	}

	@Override
	public boolean isDirty() {
		NotaFiscalConsumidor notaFiscal = viewModel.getNotaFiscalConsumidor();
		if (notaFiscal == null)
			return false;
		// A saved note defers to the view model's own dirty state.
		if (notaFiscal.isSalva())
			return viewModel.isDirty();
		// An unsaved note reports dirty on the first call only, and after that only while it has
		// items or a recipient.
		if (firstTime) {
			firstTime = !firstTime;
			return true;
		}
		if (notaFiscal.getItensNotaFiscalConsumidor().isEmpty() && notaFiscal.getDestinatario() == null)
			return false;
		return true;
	}

	@Override
	protected void setAsyncFocus() {
		if (txtProdutoEan != null && !txtProdutoEan.isDisposed())
			txtProdutoEan.setFocus();

	}

	public void atualizarDadosTabela(String... taxaServicoSelecionado) {
		// Bindings and counts are refreshed before the totals, so the payment and change totals
		// see the current items.
		initDataBinding();
		atualizaQuantidadeItens();
		calcularValorTotal();
		calcularTotalPago(taxaServicoSelecionado);

		// When the list is empty this is -1, which is why it is only used after the isEmpty check.
		int ultimo = viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() - 1;

		if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty())
			setDadosProdutos((ItemNotaFiscalConsumidor) viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().get(ultimo));
		
	}

	private void atualizaQuantidadeItens(){
		txtTotalItens.setText(String.valueOf(viewModel.getQuantidadeItens()));
	}
	
}
