package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Editor screen for a fiscal note; each widget is bound by JFace data binding to a property of the
 * note held by viewModel, and all screen logic lives in that view model.
 */
public class NotaFiscalEditor extends VelvonorEditor {

	// ViewModel com toda a logica para a tela
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;

	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	
	private ComboViewer cvUfSaida;
	private Text txtLocalDespacho;
	private Text txtLocalExportacao;
	
	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;
	private Text txtValorFcp;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private Text txtTotalOutrasDespesas;
	
	private MoneyTextField txtValorTotalPrazo;
	
	// Regra de Binding dos campos do totalizador de nota
	protected void bindingTotalizadorNota(DataBindingContext ctx) {

		// Valor do ICMS
		if(txtValorDoICMS != null) {			
			// SWT.Modify makes the binding push on every keystroke, so the note's value changes
			// while the user is still typing, not only when the field loses focus.
			IObservableValue<?> observeTextTxtValorICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
			// The property names are strings resolved by reflection on the note object, so
			// renaming a getter or setter on the model breaks this binding only at run time, never
			// at compile time.
			IObservableValue<?> notaFiscalNotaFiscalValorICMSObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getNotaFiscal());
			// Text is parsed into BigDecimal going to the model and shown back with two decimal
			// places, so a model value of 12.5 appears as 12.50 in the field.
			ctx.bindValue(observeTextTxtValorICMSObserveWidget, notaFiscalNotaFiscalValorICMSObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		
		// Valor total de IPI
		IObservableValue<?> observeTextTxtValorTotalIPIObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPI);
		IObservableValue<?> notaFiscalNotaFiscalTotalIPIObserveValue = PojoProperties.value("valorIpi").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalIPIObserveWidget, notaFiscalNotaFiscalTotalIPIObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Valor total de IPI devolvido
		IObservableValue<?> observeTextTxtValorTotalIPIDevolucaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPIDevolucao);
		IObservableValue<?> notaFiscalNotaFiscalValorIpiDevolucaoObserveValue = PojoProperties.value("valorIpiDevolucao").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalIPIDevolucaoObserveWidget, notaFiscalNotaFiscalValorIpiDevolucaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));	
		
		// Valor do Icms operacional
		if(txtValorIcmsOperacional != null) {			
			IObservableValue<?> observeTextTxtValorIcmsOperacionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacional);
			IObservableValue<?> notaFiscalValorIcmsOperacionalObserveWidget = PojoProperties.value("valorIcmsOperacional").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorIcmsOperacionalObserveWidget, notaFiscalValorIcmsOperacionalObserveWidget, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
	
	
		// Valor do Icms Diferido
		if(txtValorIcmsDiferido != null) {			
			IObservableValue<?> observeTextTxtValorIcmsDiferidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferido);
			IObservableValue<?> notaFiscalValorIcmsDiferidoObserveWidget = PojoProperties.value("valorIcmsDiferido").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorIcmsDiferidoObserveWidget, notaFiscalValorIcmsDiferidoObserveWidget, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		
		// The products total is bound to the property valorTotal, while the note total below uses
		// valorTotalNota; the two names must not be swapped.
		IObservableValue<?> observeTextTxtValorTotalProdutosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
		IObservableValue<?> notaFiscalNotaFiscalTotalProdutosObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalProdutosObserveWidget, notaFiscalNotaFiscalTotalProdutosObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Base de calculo do ICMS
		if(txtBaseDeCalculoICMS != null) {			
			IObservableValue<?> observeTextTxtBaseDeCalculoICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseDeCalculoICMS);
			IObservableValue<?> notaFiscalValorBaseCalculoICMSObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtBaseDeCalculoICMSObserveWidget, notaFiscalValorBaseCalculoICMSObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Base de calculo do ICMS ST
		if(txtBaseCalculoICMSST != null) {			
			IObservableValue<?> observeTextTxtBaseCalculoICMSSTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoICMSST);
			IObservableValue<?> notaFiscalValorBaseCalculoICMSSTObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtBaseCalculoICMSSTObserveWidget, notaFiscalValorBaseCalculoICMSSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Valor ICMS Subst
		if(txtValorICMSSubst != null) {			
			IObservableValue<?> observeTextTxtValorICMSSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorICMSSubst);
			// The variable name mentions the ST calculation base, but the property bound here is
			// valorIcmsST, the ICMS ST amount itself.
			IObservableValue<?> notaFiscalValorBaseCalculoICMSSTObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorICMSSubstObserveWidget, notaFiscalValorBaseCalculoICMSSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}

		// Valor do Frete
		IObservableValue<?> observeTextTxtValorFreteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue<?> notaFiscalNotaFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFreteObserveWidget, notaFiscalNotaFiscalValorFreteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor do seguro
		IObservableValue<?> observeTextTxtValorSeguroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSeguro);
		IObservableValue<?> notaFiscalNotaFiscalValorSeguroObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorSeguroObserveWidget, notaFiscalNotaFiscalValorSeguroObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Desconto
		IObservableValue<?> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<?> notaFiscalNotaFiscalValorDescontoObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtDescontoObserveWidget, notaFiscalNotaFiscalValorDescontoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Outras despesas
		IObservableValue<?> observeTextTxtOutrasDespesasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		// The single-expense field edits valorAvulsoOutrasDespesas, while the total-expenses field
		// below shows valorOutrasDespesas; these are two distinct properties.
		IObservableValue<?> notaFiscalNotaFiscalOutrasDespesasObserveValue = PojoProperties.value("valorAvulsoOutrasDespesas").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtOutrasDespesasObserveWidget, notaFiscalNotaFiscalOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Total de Outras despesas
		IObservableValue<?> observeTextTxtTotalOutrasDespesasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalOutrasDespesas);
		IObservableValue<?> notaFiscalNotaFiscalTotalOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtTotalOutrasDespesasObserveWidget, notaFiscalNotaFiscalTotalOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Total da nota
		IObservableValue<?> observeTextTxtValorTotalNotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
		IObservableValue<?> notaFiscalNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotalNota").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalNotaObserveWidget, notaFiscalNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Total da nota a prazo
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			// txtValorTotalPrazo is only needed when the company preference enables term values;
			// otherwise it may stay unbound.
			IObservableValue<?> observeTextTxtValorTotalNotaPrazoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalPrazo);
			IObservableValue<?> notaFiscalNotaFiscalValorTotalNotaPrazoObserveValue = PojoProperties.value("valorTotalNotaPrazo").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorTotalNotaPrazoObserveWidget, notaFiscalNotaFiscalValorTotalNotaPrazoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Valor do fundo de pobreza
		IObservableValue<?> observeTextTxtValorFcpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcp);
		IObservableValue<?> notaFiscalNotaFiscalValorFundoPobrezaObserveValue = PojoProperties.value("valorFundoPobreza").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
	
		// Valor do fundo de pobreza ST
		IObservableValue<?> observeTextTxtValorFcpStObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpSt);
		IObservableValue<?> notaFiscalNotaFiscalValorFundoPobrezaStObserveValue = PojoProperties.value("valorFundoPobrezaST").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpStObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaStObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Valor do fundo de pobreza ST retido
		IObservableValue<?> observeTextTxtValorFcpStRetObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpStRet);
		IObservableValue<?> notaFiscalNotaFiscalValorFundoPobrezaStRetObserveValue = PojoProperties.value("valorFundoPobrezaSTRet").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpStRetObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaStRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Valor do fundo de pobreza da UF de destino
		IObservableValue<?> observeTextTxtValorFcpUfDestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpUfDest);
		IObservableValue<?> notaFiscalNotaFiscalValorFundoPobrezaUfDestObserveValue = PojoProperties.value("valorFundoPobrezaUfDest").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpUfDestObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaUfDestObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Valor Total Pago
		IObservableValue<?> observeTextTxtValorTotalPagoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalPago);
		IObservableValue<?> notaFiscalNotaFiscalValorTotalPagoObserveValue = PojoProperties.value("valorTotalPago").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalPagoObserveWidget, notaFiscalNotaFiscalValorTotalPagoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Troco
		IObservableValue<?> observeTextTxtValorTrocoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTroco);
		IObservableValue<?> notaFiscalNotaFiscalValorTrocoObserveValue = PojoProperties.value("valorTroco").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTrocoObserveWidget, notaFiscalNotaFiscalValorTrocoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

	}
	
	// Regra de Binding dos campos da aba de Exportação de nota
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void bindingTabItemExportacao(DataBindingContext bindingContext) {
	
	
		// UF de saída do País
		IObservableValue singleSelectionCvUFObserveSingleSelection = ViewerProperties.singleSelection().observe(cvUfSaida);
		// The property name is UFSaidaPais with a capital first letter, so it must match the
		// model's accessor exactly for the reflective lookup.
		IObservableValue notaFiscalNFUFComboUnidadeObserveValue = PojoProperties.value("UFSaidaPais").observe(viewModel.getNotaFiscal());
		// The combo selection goes straight into the model with no converter, so the viewer's
		// elements must be of the same type as the UFSaidaPais property.
		bindingContext.bindValue(singleSelectionCvUFObserveSingleSelection, notaFiscalNFUFComboUnidadeObserveValue, null, null);
	
		// Local de despacho
		IObservableValue observeTextTxtLocalDespachoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalDespacho);
		// Despite its variable name, this observable binds the dispatch location property
		// locDespacho, not a seller name.
		IObservableValue notaFiscalNFNomeVendedorObserveValue = PojoProperties.value("locDespacho").observe(viewModel.getNotaFiscal());
		// Passing null for both strategies uses the default update behaviour, copying the text as
		// it is in both directions.
		bindingContext.bindValue(observeTextTxtLocalDespachoObserveWidget, notaFiscalNFNomeVendedorObserveValue, null, null);
	
		// Local de embarque do produto
		IObservableValue observeTextTxtLocalExportacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalExportacao);
		// Despite its variable name, this observable binds the export location property
		// locExporta, not a project.
		IObservableValue notaFiscalNFProjetoObserveValue = PojoProperties.value("locExporta").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtLocalExportacaoObserveWidget, notaFiscalNFProjetoObserveValue, null, null);
	
	}

}
