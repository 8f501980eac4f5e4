package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroImpressaoEditorInput;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Editor for the print parameters. For each printed document it holds a printer group text field,
 * an automatic-print checkbox and a copy-count spinner. All of them are backed by the view model's
 * parameter object.
 */
public class ParametroImpressaoEditor extends VelvonorEditor{

	/**
	 * Holds the parameter object being edited. It is assigned in init and read by every limpar
	 * method and by isDirty.
	 */
	private ParametroImpressaoViewModel viewModel;
	private Button btnImpressoAutomaticaCondicional;
	private Button btnImpressoAutomaticaOrdemServico;
	private Button btnImpressoAutomticaAps;
	private Button btnImpressoAutomaticaDevolucaoTroca;
	private Button btnImpressoAutomaticaCreditoCliente;
	private Button btnImpressoAutomaticaOrcamento;
	private Button btnImpressoAutomaticaExtratoCfe;
	private Button btnImpressaoAutomaticaVale;
	private Button btnImprimirResumoVendas;
	private Button btnImprimirAutomaticamenteDelivery;
	private Button btnImpressoAutomaticaNFCe;
	private Button btnImpressaoAutomaticaNFe;
	private Button btnImpressoAutomaticaAuxiliarVenda;
	private Button btnImpressoAutomaticaPedido;
	private Button btnImpressoAutomaticaRecibo;
	private Button btnImpressoAutomaticaParcelas;
	private Button btnImpressoAutomaticaPromissoria;
	private Button btnImprimirComprovanteSangria;
	private Button btnImprimirProdutosVendidosAposFecharCaixa;
	private Button btnAutoAuxServico;
	
	private Spinner spinnerQuantidadeGeradaComprovanteAuxiliarVenda;
	private Spinner spinnerQuantidadeGeradaDanfe;
	private Spinner spinnerQuantidadeGeradaCfe;
	private Spinner spinnerQuantidadeGeradaCondicional;
	private Spinner spinnerQuantidadeGeradaDevolucao;
	private Spinner spinnerValeCompra;
	private Spinner spinnerQuantidadeGeradaPedido;
	private Spinner spinnerQuantidadeGeradaOrdemServico;
	private Spinner spinnerQuantidadeDanfeNfc;
	private Spinner spinnerQuantidadeGeradaCreditoCliente;
	private Spinner spinnerQuantidadeGeradaOrcamento;
	private Spinner spinnerQuantidadeGeradaDelivery;
	private Spinner spinnerQuantidadeGeradaMovCaixa;
	private Spinner spinnerQuantidadeGeradaProdutosVendidos;
	private Spinner spinnerQuantidadeGeradaResumoVendas;
	private Spinner spinnerQuantidadeGeradaSangria;
	private Spinner spinnerComprovanteRecibo;
	private Spinner spinnerComprovanteParcelas;
	private Spinner spinnerQuantidadeGeradaComprovantePromissoria;
	private Spinner spinnerQuantidadeAuxServico;

	private Text txtImpressoraDanfeNfce;
	private Text txtImpressoraDanfe;
	private Text txtImpressoraAuxVenda;
	private Text txtImpressoraExtratoCfe;
	private Text txtImpressoraTermoCondicional;
	private Text txtImpressoraDevolucaoTroca;
	private Text txtImpressoraValeCompras;
	private Text txtImpressoraPedido;
	private Text txtImpressoraPedidoEtiquetaProduto;
	private Text txtImpressoraOrdemServico;
	private Text txtImpressoraOrcamento;
	private Text txtImpressoraCreditoCliente;
	private Text txtImpressoraMovimentacaoCaixa;
	private Text txtImpressoraRelatorioResumoVendas;
	private Text txtImpressoraRecibo;
	private Text txtImpressoraParcelas;
	private Text txtImpressoraPromissoria;
	private Text txtProdutosVendidos;
	private Text txtImpressoraRelatorioComprovanteSangria;
	private Text txtGrupoImpressaoDelivery;
	private Text txtImpressoraAuxServico;
	
	/* -------------------------------- */
	/* ---- LIMPAR DADOS LOCALMENTE --- */
	/* -------------------------------- */

	private void limparImpressoraDanfeNfc() {
		// Each limpar method follows the same rule. It sets the group to null on the parameter
		// object and empties the matching text field. The quantity spinner is enabled only while
		// its automatic-print checkbox is selected, and its value goes back to 1. Clearing the
		// printer therefore never leaves a quantity of 0, even when the spinner stays disabled.
		viewModel.getParametroImpressao().setGrupoImpressaoDanfeNfce(null);
		txtImpressoraDanfeNfce.setText("");
		spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
		spinnerQuantidadeDanfeNfc.setSelection(1);
	}
	
	private void limparImpressoraDanfeNf() {
		viewModel.getParametroImpressao().setGrupoImpressaoDanfe(null);
		txtImpressoraDanfe.setText("");
		spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
		spinnerQuantidadeGeradaDanfe.setSelection(1);
	}
	
	private void limparImpressoraExtratoCfe() {
		viewModel.getParametroImpressao().setGrupoImpressaoExtratoCfe(null);
		txtImpressoraExtratoCfe.setText("");
		spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
		spinnerQuantidadeGeradaCfe.setSelection(1);
	}
	
	private void limparImpressoraAuxiliarVendas() {
		viewModel.getParametroImpressao().setGrupoImpressaoAuxiliarVenda(null);
		txtImpressoraAuxVenda.setText("");
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setSelection(1);
	}
	
	private void limparImpressoraGeradaCondicional() {
		viewModel.getParametroImpressao().setGrupoImpressaoTermoCondicional(null);
		txtImpressoraTermoCondicional.setText("");
		spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
		spinnerQuantidadeGeradaCondicional.setSelection(1);
	}
	
	private void limparImpressoraDevolucao() {
		viewModel.getParametroImpressao().setGrupoImpressaoDevolucaoTroca(null);
		txtImpressoraDevolucaoTroca.setText("");
		spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
		spinnerQuantidadeGeradaDevolucao.setSelection(1);
	}
	
	private void limparImpressoraValeCompra() {
		viewModel.getParametroImpressao().setGrupoImpressaoValeCompras(null);
		txtImpressoraValeCompras.setText("");
		// The voucher quantity spinner is spinnerValeCompra and follows
		// btnImpressaoAutomaticaVale.
		spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
		spinnerValeCompra.setSelection(1);
	}
	
	private void limparImpressoraAuxiliarServico() {
		viewModel.getParametroImpressao().setGrupoImpressaoAuxServico(null);
		txtImpressoraAuxServico.setText("");
		// The auxiliary-service quantity follows btnAutoAuxServico.
		spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
		spinnerQuantidadeAuxServico.setSelection(1);
	}
	
	private void limparImpressoraPedido() {
		viewModel.getParametroImpressao().setGrupoImpressaoPedido(null);
		txtImpressoraPedido.setText("");
		spinnerQuantidadeGeradaPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
		spinnerQuantidadeGeradaPedido.setSelection(1);
	}
	
	/**
	 * The product-label printer has no quantity spinner or automatic-print checkbox, so only the
	 * group and the text field are cleared here.
	 */
	private void limparImpressoraPedidoEtiquetaProduto() {
		viewModel.getParametroImpressao().setGrupoImpressaoPedidoEtiqueta(null);
		txtImpressoraPedidoEtiquetaProduto.setText("");
	}
	
	
	private void limparImpressoraOrdemServico() {
		viewModel.getParametroImpressao().setGrupoImpressaoOrdemServico(null);
		txtImpressoraOrdemServico.setText("");
		spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());
		spinnerQuantidadeGeradaOrdemServico.setSelection(1);
	}
	
	private void limparImpressoraOrcamento() {
		viewModel.getParametroImpressao().setGrupoImpressaoOrcamento(null);
		txtImpressoraOrcamento.setText("");
		spinnerQuantidadeGeradaOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
		spinnerQuantidadeGeradaOrcamento.setSelection(1);
	}
	
	private void limparImpressoraCreditoCliente() {
		viewModel.getParametroImpressao().setGrupoImpressaoCreditoCliente(null);
		txtImpressoraCreditoCliente.setText("");
		spinnerQuantidadeGeradaCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
		spinnerQuantidadeGeradaCreditoCliente.setSelection(1);
	}
	
	private void limparImpressoraDelivey() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(null);
		txtGrupoImpressaoDelivery.setText("");
		// The delivery quantity follows btnImprimirAutomaticamenteDelivery. The text field here is
		// txtGrupoImpressaoDelivery, not a txtImpressora field.
		spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
		spinnerQuantidadeGeradaDelivery.setSelection(1);
	}
	
	private void limparImpressoraMovimentacaoCaixa() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioMovimentacaoCaixa(null);
		txtImpressoraMovimentacaoCaixa.setText("");
		// The cash-movement quantity follows btnImpressoAutomticaAps, so a change to that checkbox
		// also changes whether this spinner is enabled after clearing.
		spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
		spinnerQuantidadeGeradaMovCaixa.setSelection(1);
	}
	
	private void limparImpressoraResumoVendas() {
		// This clears the group shared by the sales-summary and cash report, as the setter name
		// shows, not only the sales summary.
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioResumoVendasAndCaixa(null);
		txtImpressoraRelatorioResumoVendas.setText("");
		spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
		spinnerQuantidadeGeradaResumoVendas.setSelection(1);
	}
	
	private void limparImpressoraSangria() {
		viewModel.getParametroImpressao().setGrupoImpressaoComprovanteSangria(null);
		txtImpressoraRelatorioComprovanteSangria.setText("");
		spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
		spinnerQuantidadeGeradaSangria.setSelection(1);
	}
	
	private void limparImpressoraProdutosVendidos() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioProdutosVendidos(null);
		txtProdutosVendidos.setText("");
		// The products-sold quantity follows btnImprimirProdutosVendidosAposFecharCaixa. Its text
		// field is txtProdutosVendidos.
		spinnerQuantidadeGeradaProdutosVendidos.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
		spinnerQuantidadeGeradaProdutosVendidos.setSelection(1);
	}
	
	private void limparImpressoraRecibo() {
		viewModel.getParametroImpressao().setGrupoImpressaoRecibo(null);
		txtImpressoraRecibo.setText("");
		// The receipt quantity spinner is spinnerComprovanteRecibo and follows
		// btnImpressoAutomaticaRecibo.
		spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
		spinnerComprovanteRecibo.setSelection(1);
	}
	
	private void limparImpressoraParcelas() {
		viewModel.getParametroImpressao().setGrupoImpressaoParcelas(null);
		txtImpressoraParcelas.setText("");
		// The installment quantity spinner is spinnerComprovanteParcelas and follows
		// btnImpressoAutomaticaParcelas.
		spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
		spinnerComprovanteParcelas.setSelection(1);
	}
	
	private void limparImpressoraPromissoria() {
		viewModel.getParametroImpressao().setGrupoImpressaoPromissoria(null);
		txtImpressoraPromissoria.setText("");
		spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
		spinnerQuantidadeGeradaComprovantePromissoria.setSelection(1);
	}
	
	/* ---------------------------- */
	/* ------------ MISC. --------- */
	/* ---------------------------- */
	

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ParametroImpressaoEditorInput; any other IEditorInput fails here
		// with a ClassCastException before the site or input is set.
		ParametroImpressaoEditorInput editorInput = (ParametroImpressaoEditorInput) input;
		// The view model takes the object held by the input, so every limpar method below clears
		// fields on that same object, not on a separate copy made here.
		viewModel.setParametroImpressao(editorInput.getParametroImpressao());
		// This editor never offers the delete action.
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}
	@Override
	public boolean isDirty() {
		// Dirty state comes only from the view model, so widget changes that never reach the view
		// model do not mark the editor as needing a save.
		return viewModel.isDirty();
	}
	
}
