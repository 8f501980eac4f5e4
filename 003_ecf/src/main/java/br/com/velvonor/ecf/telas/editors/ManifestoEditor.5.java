package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for the electronic manifesto. Holds the widget fields and the helpers
 * that enable or disable the manifesto's controls, both directly and through
 * data bindings to the manifesto's editable state.
 */
@SuppressWarnings("unused")
public class ManifestoEditor extends VelvonorEditor {

	private Text txtDataHoraInicioViagem;
	private Text txtCiot;
	private Table tableCondutores;
	private Table tableReboques;
	private Table tableUfPercurso;
	private Table table;
	private Table tableMunicipiosDescarregamento;
	private Table tableMunicipiosInfDoc;
	private Text txtChaveAcesso;
	private Text txtInformacaoInteresseFisco;
	private Text txtInformacaoInteresseContribuinte;
	private Text txtTotalCteRelacionados;
	private Text txtTotalNfRelacionado;
	private Text txtTotalMdfeRelacionada;
	private Text txtValorTotalCargaMercadoria;
	private Text txtPesoBrutoTotalCarga;
	private Text txtCpfCnpj;
	private Table tableAutorizadoDownloadXml;
	private Text txtNumeroLacre;
	private Table tableLacresMdfe;
	private TableViewer tvUnidadeTransporte;
	private Text txtMunicipioSelecionadoDoc;
	private ManifestoEletronicoViewModel viewModel;
	private Combo comboTipoEmitente;
	private Button btnRemoverAutorizado;
	private Button btnAdicionarautorizadoxml;
	private Button btnSelecionarReboque;
	private Button btnSelecionarCondutores;
	private Button btnRemoverCondutores;
	private Button btnRemoverReboque;
	private Button btnRemoverVeiculo;
	private Button btnSelecionarVeiculoTracao;
	private Combo comboUfCarregamento;
	private Combo comboUfDescarregamento;
	private Combo comboTipoDoc;
	private Button btnRemoverDocumento;
	private Button btnAdicionarDocumento;
	private Button btnRemoverUnidadeTransporte;
	private Button btnAdicionarUnidadeTransporte;
	private Button btnRemoverLacre;
	private Button btnAdicionarlacre;
	private Combo comboUnidadeMedidaPesoBrutoCarga;
	private Table tableSeguros;
	private Button btnAdicionarSeguro;
	private Text txtCpfCnpjContratante;
	private Table tableContratantes;
	private Button btnAdicionarContratante;
	private Text txtNomeContratante;
	private Text txtCpfCnpjRespCiot;
	private Button btnAdicionarCiot;
	private Table tableCiots;
	private Text txtDescricaoProdutoPredominante;
	private Text txtNcmProduto;
	private Text txtEanProduto;
	private ComboViewer cvTipoCarga;
	private Text txtCepCarregamento;
	private Text txtCepDescarregamento;
	
	/**
	 * Enables or disables the document entry controls, including the transport unit table, without
	 * going through any binding. estado true enables them and false disables them. Every field
	 * used here must already hold its widget, or this throws a NullPointerException.
	 */
	protected void editarDocumento(boolean estado) {
		comboTipoDoc.setEnabled(estado);
		btnRemoverDocumento.setEnabled(estado);
		btnAdicionarDocumento.setEnabled(estado);
		txtChaveAcesso.setEnabled(estado);
		
		btnRemoverUnidadeTransporte.setEnabled(estado);
		txtMunicipioSelecionadoDoc.setEnabled(estado);
		btnAdicionarUnidadeTransporte.setEnabled(estado);
		// The table is reached through the TableViewer, because the viewer itself has no enabled
		// state.
		tvUnidadeTransporte.getTable().setEnabled(estado);
	}
	
	/**
	 * Binds the enabled state of every manifesto control to the manifesto's "manifestoEditable"
	 * property, so one change to that flag enables or disables the whole form. The returned
	 * context owns all these bindings; it must be kept and disposed by the caller, or the bindings
	 * keep listening to the manifesto after the editor closes.
	 */
	protected DataBindingContext initDataBindingsEnable() {
		DataBindingContext bindingContext = new DataBindingContext();
		// A single observable is shared by every binding below, so all widgets follow the same
		// property. The property is looked up by name through reflection on the object returned by
		// viewModel.getManifesto() at this moment; if the view model later swaps in another
		// manifesto, these bindings still watch the old one.
		IObservableValue<Object> ObserveEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoEditable").observe(viewModel.getManifesto());
		// Passing null for both update strategies uses the default policies, so the value is also
		// pushed from the widget back to the model. Enabling a widget by hand therefore may write
		// back to "manifestoEditable".
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDataHoraInicioViagem),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoEmitente),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverAutorizado),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarautorizadoxml),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInformacaoInteresseFisco),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInformacaoInteresseContribuinte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarReboque),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverReboque),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverVeiculo),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarVeiculoTracao),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// The two UF combos are also bound in bindingsEnableCarregamento to other properties. When
		// both contexts are active, each combo's enabled state follows whichever property changed
		// last, not both together.
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfCarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// These document widgets are also toggled directly by editarDocumento, so a later change
		// to "manifestoEditable" can override a state set there, and the reverse.
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDocumento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarDocumento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtChaveAcesso),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverUnidadeTransporte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtMunicipioSelecionadoDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarUnidadeTransporte),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableMunicipiosInfDoc),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverLacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotalCargaMercadoria),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalMdfeRelacionada),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalNfRelacionado),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarlacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUnidadeMedidaPesoBrutoCarga),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableLacresMdfe),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtPesoBrutoTotalCarga),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumeroLacre),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTotalCteRelacionados),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpj),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableAutorizadoDownloadXml),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableReboques),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableCondutores),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableMunicipiosDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableUfPercurso),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// The field named table is bound like the other tables; its role is not shown here.
		bindingContext.bindValue(WidgetProperties.enabled().observe(table),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarSeguro),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableSeguros),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpjContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarContratante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableContratantes),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);

		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpjRespCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarCiot),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableCiots),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescricaoProdutoPredominante),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEanProduto),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNcmProduto),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		// ComboViewer is not a widget, so the binding observes the underlying Combo it wraps.
		// cvTipoCarga must already be created, or getCombo fails here.
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvTipoCarga.getCombo()),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		
		// The CEP fields are bound here to "manifestoEditable" and also in
		// bindingsEnableCarregamento to "manifestoCargaLotacao". With both contexts active, the
		// last change of either property decides whether the field is enabled.
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepCarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepDescarregamento),
				ObserveEnableviewModelGetManifestoObserveValue, null, null);
		
		
		return bindingContext;
	}
	
	/**
	 * Builds a separate context whose bindings enable the UF and CEP controls from per-field
	 * properties of the manifesto instead of the general editable flag. The caller owns the
	 * returned context and must dispose it along with the one from initDataBindingsEnable.
	 */
	protected DataBindingContext bindingsEnableCarregamento() {
		DataBindingContext bindingContext = new DataBindingContext();
		// "estadoCarregamentoEnable" must exist as a readable property on the manifesto class,
		// because PojoProperties finds it by name at runtime. A misspelled name compiles fine and
		// only shows up when the binding runs.
		IObservableValue<Object> ObserveUfCarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("estadoCarregamentoEnable").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfCarregamento),
				ObserveUfCarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		IObservableValue<Object> ObserveUfDescarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("estadoDescarregamentoEnable").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboUfDescarregamento),
				ObserveUfDescarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		// The CEP fields are only enabled for a full-load (lotacao) manifesto
		IObservableValue<Object> ObserveCepCarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoCargaLotacao").observe(viewModel.getManifesto());
		// Both CEP fields observe the same "manifestoCargaLotacao" property through two separate
		// observables, so they are always enabled or disabled together.
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepCarregamento),
				ObserveCepCarregamentoEnableviewModelGetManifestoObserveValue, null, null);
		
		// A second observable of the same property adds one more listener on the manifesto but
		// behaves the same as reusing the one above.
		IObservableValue<Object> ObserveCepDescarregamentoEnableviewModelGetManifestoObserveValue = PojoProperties
				.value("manifestoCargaLotacao").observe(viewModel.getManifesto());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCepDescarregamento),
				ObserveCepDescarregamentoEnableviewModelGetManifestoObserveValue, null, null);

		// Unlike initDataBindingsEnable, this context binds only four widgets, so it can be
		// disposed and rebuilt on its own without touching the rest of the form.
		return bindingContext;
	}

}
