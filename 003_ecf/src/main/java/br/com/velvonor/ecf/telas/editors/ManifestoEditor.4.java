package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.services.DocumentoFiscalManifestoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXml;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;

import com.google.common.collect.Lists;
import java.util.List;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for an electronic transport manifest. Its widgets are bound to the manifest held by the
 * view model, to the fiscal document being edited through the service, and to the single
 * authorized-XML and seal entries kept in the fields below.
 */
public class ManifestoEditor extends VelvonorEditor {

	private DataBindingContext bindingContext;
	
	private Text txtNumeroMDFe;
	private Text txtDataHoraSaida;
	private Text txtDataHoraInicioViagem;
	
	private Text txtRntrc;
	private Text txtPlaca;
	private Text txtRenavam;
	private Text txtTara;
	private Text txtCpfCnpjProprietario;
	private Text txtInscricaoEstadualProprietario;
	private Text txtNomeProprietarioTracao;
	private Text txtUfVeiculos;

	private Text txtChaveAcesso;

	private Text txtInformacaoInteresseFisco;
	private Text txtInformacaoInteresseContribuinte;
	private Text txtTotalCteRelacionados;
	private Text txtTotalNfRelacionado;
	private Text txtTotalMdfeRelacionada;
	private Text txtValorTotalCargaMercadoria;
	private Text txtPesoBrutoTotalCarga;
	
	private Text txtCpfCnpj;
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private TableViewer tvAutorizadoXml;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUFEnderecoEmpresa;
	
	private Text txtNumeroLacre;
	private TableViewer tvReboques;
	private TableViewer tvCondutores;
	private TableViewer tvMunicipioCarregamento;
	private TableViewer tvUfPercurso;
	private TableViewer tvMunicipiosDescarregamento;
	private TableViewer tvMunicipiosInfDoc;
	private TableViewer tvDocumentosManifesto;

	private Text txtSerie;

	private ComboViewer cvTipoEmitente;

	private ComboViewer cvTipoRodado;

	private ComboViewer cvTipoCarroceria;

	private ComboViewer cvUfCarregamento;

	private ComboViewer cvUfDescarregamento;

	private TableViewer tvUnidadeTransporte;

	private Text txtMunicipioSelecionadoDoc;

	private ComboViewer cvTipoDoc;

	private ComboViewer cvUnidadeMedidaPesoBrutoCarga;

	private TableViewer tvLacresMdfe;
	
	private ManifestoEletronicoViewModel viewModel;
	
	private DocumentoFiscalManifestoService serviceDocumentoFiscal = new DocumentoFiscalManifestoService();
	private AutorizacaoXml autorizadoXml = new AutorizacaoXml();
	private LacresMDFe lacresMDFe = new LacresMDFe();
	private List<DocumentoFiscalManifesto> documentosList = Lists.newArrayList();

	private TabItem tbtmSeguros;
	private TableViewer tvSeguros;
	private TableViewer tvContratantes;
	private TableViewer tvCiots;
	private Text txtDescricaoProdutoPredominante;
	private Text txtNcmProduto;
	private Text txtEanProduto;
	private ComboViewer cvTipoCarga;
	private Text txtCepCarregamento;
	private Text txtCepDescarregamento;
	private Label lblInfoEnderecoCepCarregamento;
	private Label lblInfoEnderecoCepDescarregamento;
	private TabItem tbtmValesPedagios;
	private TableViewer tvVales;
	private ComboViewer cvCategoria;

	/**
	 * Builds a new binding context and wires every widget to the model. It reads
	 * viewModel.getManifesto() and its nested objects once, while it runs. Widgets and the view
	 * model must already exist, because any null here fails at once. Bindings made through
	 * PojoProperties do not hear setter calls made elsewhere on the model. After the model is
	 * changed in code, the widgets show the new values only after the context updates its targets
	 * or the viewers are refreshed.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();


		// SWT.Modify pushes every keystroke into the model. A half-typed value therefore reaches
		// the model at once, with no wait for the field to lose focus.
		IObservableValue observeTextTxtNumeroMDFeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroMDFe);
		IObservableValue numeroServiceManifestogetManifestoObserveValue = PojoProperties.value("numero").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtNumeroMDFeObserveWidget, numeroServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtDataHoraSaidaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraSaida);
		IObservableValue dataEmissaoServiceManifestogetManifestoObserveValue = PojoProperties.value("dataEmissao").observe(viewModel.getManifesto());
		// The text is converted to a timestamp on the way into the model and formatted back on the
		// way out. Text that the helper cannot convert does not update the model.
		bindingContext.bindValue(observeTextTxtDataHoraSaidaObserveWidget, dataEmissaoServiceManifestogetManifestoObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());

		IObservableValue observeTextTxtDataHoraInicioViagemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraInicioViagem);
		IObservableValue dataInicioViagemServiceManifestogetManifestoObserveValue = PojoProperties.value("dataInicioViagem").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtDataHoraInicioViagemObserveWidget, dataInicioViagemServiceManifestogetManifestoObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());

		// Observing text with SWT.NONE listens to no widget event, so typing never reaches the
		// model. The emitter fields act as a display of the manifest's values. A nested path such
		// as "emitente.nome" reads through each link, and a null link gives an empty value instead
		// of an error.
		IObservableValue observeTextTxtRazaoSocialEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresa);
		IObservableValue emitentecodigoDescricaoServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRazaoSocialEmpresaObserveWidget, emitentecodigoDescricaoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpj);
		IObservableValue emitentecpfCnpjServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.cpfCnpj").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, emitentecpfCnpjServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadual);
		IObservableValue emitenteinscricaoEstadualServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.inscricaoEstadual").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualObserveWidget, emitenteinscricaoEstadualServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue emitenteenderecoServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.endereco").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, emitenteenderecoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue emitentebairroServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.bairro").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, emitentebairroServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue emitentecepServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.cep").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, emitentecepServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCidade);
		IObservableValue emitentemunicipionomeServiceManifestogetManifestoObserveValue = PojoProperties.value("emitente.municipio.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, emitentemunicipionomeServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtUFEnderecoEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresa);
		// The bean class is given explicitly here so the nested path is resolved against
		// Manifesto's declared properties rather than the runtime object.
		IObservableValue emitentemunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue = PojoProperties.value(Manifesto.class, "emitente.municipio.estado.sigla").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtUFEnderecoEmpresaObserveWidget, emitentemunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue, null, null);


		IObservableValue observeTextTxtInformacaoInteresseFiscoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoInteresseFisco);
		IObservableValue informacaoAdicionalFiscoServiceManifestogetManifestoObserveValue = PojoProperties.value("informacaoAdicionalFisco").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInformacaoInteresseFiscoObserveWidget, informacaoAdicionalFiscoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtInformacaoInteresseContribuinteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoInteresseContribuinte);
		IObservableValue informacaoComplementarContribuinteServiceManifestogetManifestoObserveValue = PojoProperties.value("informacaoComplementarContribuinte").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInformacaoInteresseContribuinteObserveWidget, informacaoComplementarContribuinteServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtRntrcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRntrc);
		IObservableValue modalRodoviarioRNTRCServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.RNTRC").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRntrcObserveWidget, modalRodoviarioRNTRCServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtPlacaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtPlaca);
		IObservableValue modalRodoviarioveiculoplacaServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.placa").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtPlacaObserveWidget, modalRodoviarioveiculoplacaServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtRenavamObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRenavam);
		IObservableValue modalRodoviarioveiculoTracaorenavamServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.renavam").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtRenavamObserveWidget, modalRodoviarioveiculoTracaorenavamServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtTaraObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTara);
		IObservableValue modalRodoviarioveiculoTracaotaraServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tara").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtTaraObserveWidget, modalRodoviarioveiculoTracaotaraServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtUfVeiculosObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUfVeiculos);
		// This is display-only like the other SWT.NONE bindings. The path ends in
		// siglaEstadoMunicipio on the vehicle's municipio, which is not the same path the
		// emitter's UF field uses.
		IObservableValue modalRodoviarioveiculoTracaomunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue = PojoProperties.value(Manifesto.class, "modalRodoviario.veiculoTracao.municipio.siglaEstadoMunicipio").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtUfVeiculosObserveWidget, modalRodoviarioveiculoTracaomunicipiosiglaEstadoMuncipioServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtNomeProprietarioTracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNomeProprietarioTracao);
		IObservableValue modalRodoviarioveiculoTracaoproprietarionomeServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.nome").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtNomeProprietarioTracaoObserveWidget, modalRodoviarioveiculoTracaoproprietarionomeServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtCPFCNPJObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCpfCnpjProprietario);
		IObservableValue modalRodoviarioveiculoTracaoproprietariocpfCnpjServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.cpfCnpj").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtCPFCNPJObserveWidget, modalRodoviarioveiculoTracaoproprietariocpfCnpjServiceManifestogetManifestoObserveValue, null, null);
		
		IObservableValue observeTextTxtInscricaoEstadualProprietarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadualProprietario);
		IObservableValue modalRodoviarioveiculoTracaoproprietarioinscricaoEstadualServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.proprietario.inscricaoEstadual").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualProprietarioObserveWidget, modalRodoviarioveiculoTracaoproprietarioinscricaoEstadualServiceManifestogetManifestoObserveValue, null, null);
		
		// The selected item of the category combo is written directly into
		// modalRodoviario.categCombVeic. The combo's elements must therefore be values of that
		// property's type.
		IObservableValue observeTextComboCategoriaObserveWidget = ViewerProperties.singleSelection().observe(cvCategoria);
		IObservableValue CategoriaCombinacaoVeiculoObserveValue = PojoProperties.value("modalRodoviario.categCombVeic").observe(viewModel.getManifesto());
		bindingContext.bindValue(observeTextComboCategoriaObserveWidget, CategoriaCombinacaoVeiculoObserveValue, null, null);

		IObservableValue observeTextTxtValorTotalCargaMercadoriaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalCargaMercadoria);

		IObservableValue valorCargaServiceManifestogetManifestoObserveValue = PojoProperties.value("valorCarga").observe(viewModel.getManifesto());

		// The four BigDecimal amounts and counts below share the same converters. Display
		// formatting uses the helper with the arguments 2 and 14.
		bindingContext.bindValue(observeTextTxtValorTotalCargaMercadoriaObserveWidget, valorCargaServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtPesoBrutoTotalCargaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBrutoTotalCarga);

		IObservableValue quantidadeCargaServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeCarga").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtPesoBrutoTotalCargaObserveWidget, quantidadeCargaServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalMdfeRelacionadaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalMdfeRelacionada);

		IObservableValue quantidadeMDFeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeMDFe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalMdfeRelacionadaObserveWidget, quantidadeMDFeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalNfRelacionadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalNfRelacionado);

		IObservableValue quantidadeNFeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeNFe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalNfRelacionadoObserveWidget, quantidadeNFeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtTotalCteRelacionadosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalCteRelacionados);

		IObservableValue quantidadeCTeServiceManifestogetManifestoObserveValue = PojoProperties.value("quantidadeCTe").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtTotalCteRelacionadosObserveWidget, quantidadeCTeServiceManifestogetManifestoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);

		IObservableValue serieServiceManifestogetManifestoObserveValue = PojoProperties.value("serie").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieServiceManifestogetManifestoObserveValue, null, null);

		// Combo selections bind the selected element itself to the model property. An empty
		// selection writes null to the model.
		IObservableValue observeSingleSelectionCvTipoEmitente = ViewerProperties.singleSelection().observe(cvTipoEmitente);

		IObservableValue tipoEmissorServiceManifestogetManifestoObserveValue = PojoProperties.value("tipoEmissor").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoEmitente, tipoEmissorServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoRodado = ViewerProperties.singleSelection().observe(cvTipoRodado);

		IObservableValue modalRodoviarioveiculoTracaotipoRodadoServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tipoRodado").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoRodado, modalRodoviarioveiculoTracaotipoRodadoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoCarroceria = ViewerProperties.singleSelection().observe(cvTipoCarroceria);

		IObservableValue modalRodoviarioveiculoTracaotipoCarroceriaServiceManifestogetManifestoObserveValue = PojoProperties.value("modalRodoviario.veiculoTracao.tipoCarroceria").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoCarroceria, modalRodoviarioveiculoTracaotipoCarroceriaServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvUfCarregamento = ViewerProperties.singleSelection().observe(cvUfCarregamento);

		IObservableValue ufCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("ufCarregamento").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUfCarregamento, ufCarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvUfDescarregamento = ViewerProperties.singleSelection().observe(cvUfDescarregamento);

		IObservableValue ufDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("ufDescarregamento").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUfDescarregamento, ufDescarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);

		// The fiscal document fields bind to the object that serviceDocumentoFiscal returns at
		// this moment. The service builds that object once, when this editor is created. Replacing
		// the document inside the service leaves these bindings on the previous instance.
		IObservableValue chaveAcessoDocumentoFiscalModelObserveValue = PojoProperties.value("chaveAcesso").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeTextTxtMunicipioSelecionadoDocObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipioSelecionadoDoc);

		IObservableValue municipioDescarregamentomunicipiomunicipioSiglaEstadoDocumentoFiscalModelObserveValue = PojoProperties.value("municipioDescarregamento.municipio.municipioSiglaEstado").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeTextTxtMunicipioSelecionadoDocObserveWidget, municipioDescarregamentomunicipiomunicipioSiglaEstadoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoDoc = ViewerProperties.singleSelection().observe(cvTipoDoc);

		IObservableValue tipoDocumentoDocumentoFiscalModelObserveValue = PojoProperties.value("tipoDocumento").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto());

		bindingContext.bindValue(observeSingleSelectionCvTipoDoc, tipoDocumentoDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeSingleSelectionCvUnidadeMedidaPesoBrutoCarga = ViewerProperties.singleSelection().observe(cvUnidadeMedidaPesoBrutoCarga);

		IObservableValue unidadeMedidaServiceManifestogetManifestoObserveValue = PojoProperties.value("unidadeMedida").observe(viewModel.getManifesto());

		bindingContext.bindValue(observeSingleSelectionCvUnidadeMedidaPesoBrutoCarga, unidadeMedidaServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtDescricaoProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoProdutoPredominante);

		// This observes the produtoPredominante instance that exists right now, not a path from
		// the manifest. If the manifest later gets a new produtoPredominante object, these fields
		// stay bound to the old one. The same applies to every binding below that observes
		// getInformacaoLotacao(), getModalRodoviario() or getDocumentosFiscais().
		IObservableValue produtoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("descricaoProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtDescricaoProdutoPredominanteObserveWidget, produtoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeSingleSelectionCvTipoCarga = ViewerProperties.singleSelection().observe(cvTipoCarga);

		IObservableValue tipoCargaDocumentoFiscalModelObserveValue = PojoProperties.value("tipoCarga").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeSingleSelectionCvTipoCarga, tipoCargaDocumentoFiscalModelObserveValue, null, null);

		IObservableValue observeTextTxtNcmProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNcmProduto);

		IObservableValue ncmProdutoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("ncmProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtNcmProdutoPredominanteObserveWidget, ncmProdutoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtEanProdutoPredominanteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanProduto);

		IObservableValue eanProdutoPredominanteServiceManifestogetManifestoObserveValue = PojoProperties.value("eanProduto").observe(viewModel.getManifesto().getProdutoPredominante());

		bindingContext.bindValue(observeTextTxtEanProdutoPredominanteObserveWidget, eanProdutoPredominanteServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepCarregamentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCepCarregamento);

		IObservableValue cepCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("cepLocalCarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		// The CEP uses helper converters in both directions. The address labels that follow only
		// show the model's enderecoCarregamento and enderecoDescarregamento. Label text cannot be
		// edited, so nothing flows back from them.
		bindingContext.bindValue(observeTextTxtCepCarregamentoObserveWidget, cepCarregamentoServiceManifestogetManifestoObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());

		IObservableValue observeTextLblEnderecoCepCarregamentoObserveWidget = WidgetProperties.text().observe(lblInfoEnderecoCepCarregamento);

		IObservableValue enderecoCepCarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("enderecoCarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextLblEnderecoCepCarregamentoObserveWidget, enderecoCepCarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCepDescarregamentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCepDescarregamento);

		IObservableValue cepDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("cepLocalDescarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextTxtCepDescarregamentoObserveWidget, cepDescarregamentoServiceManifestogetManifestoObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());

		IObservableValue observeTextLblEnderecoCepDescarregamentoObserveWidget = WidgetProperties.text().observe(lblInfoEnderecoCepDescarregamento);

		IObservableValue enderecoCepDescarregamentoServiceManifestogetManifestoObserveValue = PojoProperties.value("enderecoDescarregamento").observe(viewModel.getManifesto().getInformacaoLotacao());

		bindingContext.bindValue(observeTextLblEnderecoCepDescarregamentoObserveWidget, enderecoCepDescarregamentoServiceManifestogetManifestoObserveValue, null, null);

		IObservableValue observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);

		// The CPF/CNPJ field edits the standalone autorizadoXml buffer, not an entry in the
		// manifest's autorizacaoXml list. Whatever code adds it to the list decides when it
		// becomes part of the manifest.
		IObservableValue cpfCnpjAutorizadoXmlObserveValue = PojoProperties.value("cpfCnpj").observe(autorizadoXml);

		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfCnpjAutorizadoXmlObserveValue, null, null);

		IObservableValue observeTextTxtNumeroLacreObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLacre);

		// The seal number edits the standalone lacresMDFe buffer in the same way, apart from the
		// manifest's lacresMDFe list.
		IObservableValue numeroLacreLacresMDFeObserveValue = PojoProperties.value("numeroLacre").observe(lacresMDFe);

		bindingContext.bindValue(observeTextTxtNumeroLacreObserveWidget, numeroLacreLacresMDFeObserveValue, null, null);

		// ObservableListContentProvider needs an IObservableList as input. The table then follows
		// additions and removals made through that observable list. It does not follow changes
		// made directly on the underlying POJO list.
		tvAutorizadoXml.setContentProvider(new ObservableListContentProvider());

		tvAutorizadoXml.setInput(PojoProperties.list("autorizacaoXml").observe(viewModel.getManifesto()));

		tvMunicipioCarregamento.setContentProvider(new ObservableListContentProvider());
		
		
		tvMunicipioCarregamento.setInput(PojoProperties.list("municipioCarregamento").observe(viewModel.getManifesto()));
		
		tvMunicipiosDescarregamento.setContentProvider(new ObservableListContentProvider());

		// Both tables below observe the same municipioDescarregamento list of the same
		// documentosFiscais object. A change made through one observable is not seen by the other,
		// because each call creates its own observable.
		tvMunicipiosDescarregamento.setInput(PojoProperties.list("municipioDescarregamento").observe(viewModel.getManifesto().getDocumentosFiscais()));
		
		tvMunicipiosInfDoc.setContentProvider(new ObservableListContentProvider());

		tvMunicipiosInfDoc.setInput(PojoProperties.list("municipioDescarregamento").observe(viewModel.getManifesto().getDocumentosFiscais()));

		tvCondutores.setContentProvider(new ObservableListContentProvider());
		
		tvCondutores.setInput(PojoProperties.list("condutor").observe(viewModel.getManifesto().getModalRodoviario()));
		
		tvReboques.setContentProvider(new ObservableListContentProvider());
		
		tvReboques.setInput(PojoProperties.list("veiculoReboque").observe(viewModel.getManifesto().getModalRodoviario()));

		tvUfPercurso.setContentProvider(new ObservableListContentProvider());

		tvUfPercurso.setInput(PojoProperties.list("percursoManifesto").observe(viewModel.getManifesto()));
		
		tvUnidadeTransporte.setContentProvider(new ObservableListContentProvider());

		// The transport units come from the service's current fiscal document, not from the
		// manifest.
		tvUnidadeTransporte.setInput(PojoProperties.list("unidadeTransporte").observe(serviceDocumentoFiscal.getDocumentoFiscalManifesto()));
		
		// documentosList is a plain list under ArrayContentProvider. The table shows its contents
		// as they are at setInput, in the order set by ordenarDocsLista. Later additions need the
		// list re-sorted if the order matters, and also a viewer refresh.
		tvDocumentosManifesto.setContentProvider(ArrayContentProvider.getInstance());
		
		// Sorting must happen before setInput, so the first display is already in order.
		ordenarDocsLista(documentosList);
		
		tvDocumentosManifesto.setInput(documentosList);

		// ArrayContentProvider takes the observable list as a plain collection. Seals added later
		// do not appear until the viewer is refreshed.
		tvLacresMdfe.setContentProvider(ArrayContentProvider.getInstance());

		tvLacresMdfe.setInput(PojoProperties.list("lacresMDFe").observe(viewModel.getManifesto()));

		// The insurance tab may not exist or may already be disposed. tvSeguros gets input only
		// when the tab is alive, so a disposed table is never touched.
		if (tbtmSeguros != null && !tbtmSeguros.isDisposed()) {

			tvSeguros.setInput(PojoProperties.list("seguros").observe(viewModel.getManifesto()));

		}
		
		// Unlike the tables above, these two calls set no content provider here. They depend on
		// whatever provider the viewer already has when this method runs.
		tvContratantes.setInput(PojoProperties.list("contratantes").observe(viewModel.getManifesto().getModalRodoviario()));

		tvCiots.setInput(PojoProperties.list("contasFrete").observe(viewModel.getManifesto().getModalRodoviario()));

		// The toll voucher table is guarded the same way, by the state of its tab.
		if (tbtmValesPedagios != null && !tbtmValesPedagios.isDisposed()) {

			tvVales.setInput(PojoProperties.list("valePedagio").observe(viewModel.getManifesto().getModalRodoviario()));

		}
		

		// The context is returned and also stored in bindingContext. Each call replaces the stored
		// reference with a new context.
		return bindingContext;
	}
}
