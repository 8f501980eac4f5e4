package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Date;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for an orcamento that binds its widgets to the object returned by
 * viewModel.getOrcamento(). All bindings go into one DataBindingContext, which initDataBinding
 * builds and returns.
 */
public class OrcamentoEditor extends VelvonorEditor {
	
	private OrcamentoViewModel viewModel;	
	
	private DateChooserComboAdapter dataValidade;
	private Text txtNumORcamento;
	private TableViewer tvProdutos;	
	private Text txtValorTotal;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtCelular;
	private DateChooserComboAdapter prazoEntrega;
	private ComboViewer cvFormaPagamento;
	private ComboViewer cvFormaPagamento1;
	private Text txtNomeResponsavel;
	private Button btnImpostos;
	private MoneyTextField txtValorFrete;
	private MoneyTextField txtValorFrete1;
	private Text txtSituacao;
	private Text txtVendedor;
	private Text txtVendedor1;
	private Text txtTotalizadorServico;
	private Text txtTotalizadorProdutos;
	private Text txtTotalizadorDesconto;
	private Text txtContato;
	private TableViewer tvServicos;
	private Text txtHistoricoNegociacao;
	private DataBindingContext bindingContext;
	private Text txtIdentificacaoEquipamento;
	private Text txtDescricaoEquipamento;
	private Text txtTotalizadorProdutosAPrazo;
	private MoneyTextField txtValorTotalAPrazo;
	private Text txtTransportadora;
	
	/**
	 * amarra os totalizadores
	 */
	protected void bindingsTotalizadores(final DataBindingContext bindingContext) {
		
		// valor desconto
		IObservableValue<String> valorDesconto = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorDesconto);
		IObservableValue<Object> beanValorDesconto = PojoProperties.value("valorTotalDescontos").observe(
				viewModel.getOrcamento());
		// The money formatter for discounts gets (2, 14) while the other totals get (2, 2); keep
		// these arguments unchanged unless DataBindHelper is checked.
		bindingContext.bindValue(valorDesconto, beanValorDesconto, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		
		// valor produtos
		IObservableValue<String> valorProdutos = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutos);
		IObservableValue<Object> beanValorProdutos = PojoProperties.value("valorProdutos").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(valorProdutos, beanValorProdutos, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor produtos a prazo
		if(txtTotalizadorProdutosAPrazo != null && !txtTotalizadorProdutosAPrazo.isDisposed()){
			IObservableValue<String> valorProdutosAPrazo = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutosAPrazo);
			IObservableValue<Object> beanValorProdutosAPrazo = PojoProperties.value("valorProdutosAPrazo").observe(
					viewModel.getOrcamento());
			bindingContext.bindValue(valorProdutosAPrazo, beanValorProdutosAPrazo, DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}
		
		// valor servicos
		IObservableValue<String> valorServicos = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorServico);
		IObservableValue<Object> beanValorServicos = PojoProperties.value("valorTotalServicos")
				.observe(viewModel.getOrcamento());
		bindingContext.bindValue(valorServicos, beanValorServicos, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor final
		IObservableValue<String> txtValor = WidgetProperties.text(SWT.NONE).observe(txtValorTotal);
		IObservableValue<Object> valor = PojoProperties.value("valorTotal").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValor, valor, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor frete
		IObservableValue<String> txtValorFreteString = WidgetProperties.text(SWT.NONE).observe(txtValorFrete);
		IObservableValue<Object> valorFrete = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// valor frete 1
		IObservableValue<String> txtValorFreteString1 = WidgetProperties.text(SWT.NONE).observe(txtValorFrete1);
		PojoProperties.value("valorFrete1").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString1, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		//valor total a prazo
		if (txtValorTotalAPrazo != null && !txtValorTotalAPrazo.isDisposed()) {
			IObservableValue<String> txtValorTotalAPartir = WidgetProperties.text(SWT.NONE).observe(txtValorTotalAPrazo);
			IObservableValue<Object> valorTotalAPartir = PojoProperties.value("valorTotalAPrazo").observe(
					viewModel.getOrcamento());
			bindingContext.bindValue(txtValorTotalAPartir, valorTotalAPartir,
					DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}

	}
	
	@Override
	protected DataBindingContext initDataBinding() {
		
		bindingContext = new DataBindingContext();

		// numero
		IObservableValue<String> numOrcamento = WidgetProperties.text(SWT.Modify).observe(txtNumORcamento);
		IObservableValue<Object> beanNumOrcamento = PojoProperties.value("numeroOrcamento").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(numOrcamento, beanNumOrcamento, null, null);

		// data validade
		IObservableValue<Date> validade = new DateChooserComboAdapterObservableValue(dataValidade);
		IObservableValue<Object> beanValidade = PojoProperties.value("validade").observe(viewModel.getOrcamento());
		bindingContext.bindValue(validade, beanValidade, null, null);
		
		// observacao
		IObservableValue<String> observacao = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> beanObservacao = PojoProperties.value("observacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(observacao, beanObservacao, null, null);
				
		// data entrega
		IObservableValue<Date> dataEntrega = new DateChooserComboAdapterObservableValue(prazoEntrega);
		IObservableValue<Object> beanDataEntrega = PojoProperties.value("prazoEntrega").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(dataEntrega, beanDataEntrega, null, null);

		// tipo pagamento
		IObservableValue<Object> tipoPgtoWidget = ViewerProperties.singleSelection().observe(cvFormaPagamento);
		IObservableValue<Object> tipoPgtoBean = PojoProperties.value("formaPagamento").observe(viewModel.getOrcamento());
		bindingContext.bindValue(tipoPgtoWidget, tipoPgtoBean, null, null);
		
		// tipo pagamento
		IObservableValue<Object> tipoPgtoWidget1 = ViewerProperties.singleSelection().observe(cvFormaPagamento1);
		IObservableValue<Object> tipoPgtoBean1 = PojoProperties.value("formaPagamento").observe(viewModel.getOrcamento());
		bindingContext.bindValue(tipoPgtoWidget1, tipoPgtoBean1, null, null);

		
		// responsavel
		IObservableValue<String> responsavel = WidgetProperties.text(SWT.Modify).observe(txtNomeResponsavel);
		IObservableValue<Object> beanResponsavel = PojoProperties.value("nomeResponsavel").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(responsavel, beanResponsavel, null, null);

		// valor frete
		IObservableValue<String> txtValorFreteString = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue<Object> valorFrete = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
	    // valor frete
			IObservableValue<String> txtValorFreteString1 = WidgetProperties.text(SWT.Modify).observe(txtValorFrete1);
			IObservableValue<Object> valorFrete1 = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
			bindingContext.bindValue(txtValorFreteString1, valorFrete1, DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// impostos
		IObservableValue<Boolean> impostos = WidgetProperties.selection().observe(btnImpostos);
		IObservableValue<Object> beanImpostos = PojoProperties.value("impostos").observe(viewModel.getOrcamento());
		bindingContext.bindValue(impostos, beanImpostos, null, null);
		
		// descricao da situacao
		IObservableValue<String> situacao = WidgetProperties.text(SWT.Modify).observe(txtSituacao);
		// Dotted paths observe a chain of properties. If statusOrcamento is null, the observed
		// value is null instead of throwing.
		IObservableValue<Object> beanSituacao = PojoProperties.value("statusOrcamento.descricao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(situacao, beanSituacao, null, null);
		
		// vendedor
		IObservableValue<String> vendedor = WidgetProperties.text(SWT.None).observe(txtVendedor);
		IObservableValue<Object> beanVendedor = PojoProperties.value("vendedor.codigoNome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(vendedor, beanVendedor, null, null);
		
		// vendedor
		IObservableValue<String> vendedor1 = WidgetProperties.text(SWT.None).observe(txtVendedor1);
		IObservableValue<Object> beanVendedor1 = PojoProperties.value("vendedor.codigoNome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(vendedor1, beanVendedor1, null, null);
		
		// cliente
		// nome
		IObservableValue<String> nomeCliente = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> beanNome = PojoProperties.value("nome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(nomeCliente, beanNome, null, null);
		
		// cpf
		IObservableValue<String> cpfCliente = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue<Object> beanCpf = PojoProperties.value("cpf").observe(viewModel.getOrcamento());
		bindingContext.bindValue(cpfCliente, beanCpf, null, null);
		
		// telefone
		IObservableValue<String> telefoneCliente = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> beanTelefone = PojoProperties.value("telefone").observe(viewModel.getOrcamento());
		bindingContext.bindValue(telefoneCliente, beanTelefone, null, null);
		
		// celular
		IObservableValue<String> celularCliente = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> beanCelular = PojoProperties.value("celular").observe(viewModel.getOrcamento());
		bindingContext.bindValue(celularCliente, beanCelular, null, null);
		
		// contato
		IObservableValue<String> contatoOrcamento = WidgetProperties.text(SWT.Modify).observe(txtContato);
		IObservableValue<Object> beanContato = PojoProperties.value("contato").observe(viewModel.getOrcamento());
		bindingContext.bindValue(contatoOrcamento, beanContato, null, null);
		
		// lista de produtos
		tvProdutos.setInput(PojoProperties.list("produtosOrcamento").observe(viewModel.getOrcamento()));

		// lista de servicos
		tvServicos.setInput(PojoProperties.list("servicosOrcamento").observe(viewModel.getOrcamento()));

		// historico de negociacao
		IObservableValue<String> historico = WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao);
		IObservableValue<Object> beanHistorico = PojoProperties.value("historicoNegociacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(historico, beanHistorico, null, null);

		// identificacao do equipamento
		IObservableValue<String> identificacao = WidgetProperties.text(SWT.None).observe(txtIdentificacaoEquipamento);
		IObservableValue<Object> beanIdentificao = PojoProperties.value("equipamento.identificacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(identificacao, beanIdentificao, null, null);

		// descricao do equipamento
		IObservableValue<String> descricao = WidgetProperties.text(SWT.None).observe(txtDescricaoEquipamento);
		IObservableValue<Object> beanDescricao = PojoProperties.value("equipamento.descricao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(descricao, beanDescricao, null, null);
		
		// transportadora
		IObservableValue<String> txtTransportadora1 = WidgetProperties.text(SWT.None).observe(txtTransportadora);
		IObservableValue<Object> beantxtTransportadora1 = PojoProperties.value("transportadora.razaoSocial").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtTransportadora1, beantxtTransportadora1, null, null);
		
		// habilita desabilita
		bindEnabled(bindingContext);
		
		// enable e disable para o cliente
		bindEnabledCliente(bindingContext);
		
		// totalizadores
		bindingsTotalizadores(bindingContext);
		
		// The same context is also stored in the bindingContext field.
		return bindingContext;

	}

	

}
